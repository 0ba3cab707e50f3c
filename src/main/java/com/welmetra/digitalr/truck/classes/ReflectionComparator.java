package com.welmetra.digitalr.truck.classes;

import java.util.Comparator;

/**
 * Strongest reflections come first whatever the direction. The flag only decides how
 * equal-strength reflections are ordered.
 */
public class ReflectionComparator implements Comparator<Reflection> {
	
	private int sign;

	public ReflectionComparator(boolean mDescending) {
		sign = mDescending ? -1 : 1;
	}
	
	public int compareStrength(Reflection a, Reflection b) {
		// Reflection does not override equals, so this is an identity test.
		if ( a.equals(b) )
			return 0;
		else {
			if (a.getOverallPercent() > b.getOverallPercent()) {
				return -1; // Greater overall means lower index => higher in list => higher priority
			}
			else {
				if ( a.getOverallPercent() == b.getOverallPercent() ) {
					// On equal strength, the larger end comes first when descending and last when
					// ascending; an equal end ranks the two alike.
					if ( a.getEnd() > b.getEnd() ) { // Establish non-contradictory order
						return -1 * sign;
					} 
					else if ( a.getEnd() < b.getEnd() ) {
						return 1 * sign;
					}
					else {
						return 0;
					}
				}
				else {
					return 1;
				}
			}  			
		}			
	}
	
	@Override
	public int compare(Reflection lhs, Reflection rhs) {
		return compareStrength(lhs, rhs);
	}

}
