/*
 * Keeps walk items as a first-in, first-out queue. add appends and getNext removes from the front,
 * both synchronized on the walk. merge drains two walks into one, and toXML wraps each item's XML
 * in a measure element.
 */
package com.calterix.android.locator.walksimu;

import java.util.ArrayList;

public class SimuWalk {

	private ArrayList<SimuWalkItem> items;
	
	public SimuWalk(){
		items = new ArrayList<SimuWalkItem>();
	}
	
	synchronized int size(){
		return items.size();
	}
	
	public synchronized void add(SimuWalkItem item){
		items.add(item);
	}
	
	public static SimuWalk merge(SimuWalk walk1, SimuWalk walk2){
		SimuWalk result = new SimuWalk();
		SimuWalkItem item1, item2;
		
		item1 = walk1.getNext();
		item2 = walk2.getNext();
		
		while(item1 != null && item2 != null){
			// Equal timestamps take the else branch, so walk2's item goes first: for timestamps 5
			// and 5, walk2's item is added before walk1's. Both input walks end up empty.
			if(item1.getTimestamp() < item2.getTimestamp()){
				result.add(item1);
				item1 = walk1.getNext();
			}else{
				result.add(item2);
				item2 = walk2.getNext();
			}
		}
		
		while(item1 != null){
			result.add(item1);
			item1 = walk1.getNext();
		}
		
		while(item2 != null){
			result.add(item2);
			item2 = walk2.getNext();
		}
		
		return result;
	}
	
	public synchronized SimuWalkItem getNext(){
		SimuWalkItem item;
		
		if(items.size() > 0){
			item = items.get(0);
			// The item is taken off the front, so each one is handed out only once, and null
			// signals an empty walk.
			items.remove(0);
		}else{
			item =  null;
		}
		return item;
	}
	
	public String toXML(){
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("<measure>");
		
		for(SimuWalkItem item : items){
			strBuilder.append(item.toXML());
		}
		
		strBuilder.append("</measure>");
		
		return strBuilder.toString();
	}
	
}
