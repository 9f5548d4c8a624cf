/*
 * Plane geometry on Pos2D points: straight-line distance, total length of a polyline, and
 * resampling a polyline into points evenly spaced along its path.
 */
package com.calterix.android.locator.math;

import java.util.ArrayList;

public class GeoMath
{
	public static float distance(Pos2D pos1, Pos2D pos2)
	{
		float x = pos1.getX() - pos2.getX();
		float y = pos1.getY() - pos2.getY();
		
		return  (float)Math.sqrt((x*x) + (y*y));
	}
	
	/**
	 * Sums the segment lengths between consecutive points; empty and single-point arrays give 0.
	 */
	public static float getLength( Pos2D[] posA)
	{
		float retval = 0.0f;
		int count = posA.length;
		int i;
		
		if( count>=1)
		{
			Pos2D act;
			Pos2D last = posA[0];
			for( i=1; i<count; i++)
			{
				act = posA[i];
				retval += distance( act, last);
				last = act; 
			}
		}
		return retval;
	}
	
	/**
	 * Walks the polyline, carrying fillDistance, the path length still needed before the next
	 * output point. A vertex within reach is consumed and the remainder shrinks; otherwise a point
	 * is interpolated along the segment, emitted, and the budget resets. Only the first source
	 * vertex is emitted as is, and detailLevel must be positive to move along a segment. Example:
	 * (0,0),(10,0) with 4 yields (0,0),(4,0),(8,0).
	 */
	public static ArrayList<Pos2D> detail(Pos2D[] srcArray, float detailLevel)
	{
		ArrayList<Pos2D> retlist = new ArrayList<Pos2D>();
		int sourceIndex=0;
		int count = srcArray.length;
		if( count>=1)
		{
			// <editor-fold defaultstate="collapsed" desc=" perepare ">
			Pos2D actSourcePos = srcArray[0];
			Pos2D lastSourcePos = actSourcePos;
			float fillDistance=detailLevel;
			retlist.add( lastSourcePos);
			// </editor-fold>
			while( sourceIndex<count)
			{
				actSourcePos = srcArray[sourceIndex];
				// <editor-fold defaultstate="collapsed" desc=" detailing ">
				float sourceDistance = distance(lastSourcePos, actSourcePos);
				if( sourceDistance<=fillDistance)
				{
					fillDistance-=sourceDistance;
					
					lastSourcePos = new Pos2D(actSourcePos);
					sourceIndex++;
				}
				else
				{
					// get a point between fillDistance 
					// if the fillDistance<=sourceDistance
					float dx = actSourcePos.getX() - lastSourcePos.getX();
					float dy = actSourcePos.getY() - lastSourcePos.getY();
					// Scales the segment vector by fillDistance/sourceDistance; this branch has
					// sourceDistance > fillDistance ≥ 0, so the divisor is nonzero.
					float ddx = (fillDistance*dx) / sourceDistance;
					float ddy = (fillDistance*dy) / sourceDistance; 
					float newX = lastSourcePos.getX() + ddx;
					float newY = lastSourcePos.getY() + ddy;
					
					// save a new Pos
					lastSourcePos = new Pos2D( newX, newY );
					retlist.add( lastSourcePos);
					
					fillDistance=detailLevel;
				}
				// </editor-fold>
			}
		}
		
		return retlist;
	}
}
