/*
 * Orders TableItems by a list of properties, comparing each property's string value without regard
 * to case; the first property whose values differ decides the order.
 */
package com.calterix.android.meplan.tableview;

import java.util.Comparator;

/***
 * Comparator to compare two TableItems
 *
 */
public class TableItemComparator implements Comparator<TableItem>
{
	private final TableItemProperty[] keys;

	public TableItemComparator( TableItemProperty key )
	{
		this.keys = new TableItemProperty[]{ key };					
	}


	public TableItemComparator( TableItemProperty[] keys )
	{
		this.keys = keys;
	}
				

	@Override
	public int compare( TableItem ti1, TableItem ti2 )
	{
		int comp = 0;
		
		for( TableItemProperty key : keys )
		{
			// With the empty-string default, an item without this value sorts before any item
			// whose value is non-empty.
			String item1 = ti1.getString( key, "" );
			String item2 = ti2.getString( key, "" );
		
			comp = item1.toLowerCase().compareTo( item2.toLowerCase() );
		
			if( comp != 0 )
			{
				return comp;
			}
		}
		
		// Reaching here means every key matched or the key array was empty, so the items rank
		// equal.
		return comp;		
	}

}
