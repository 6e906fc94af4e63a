/*
 * Orders Driver objects by ascending distanceDouble; both arguments must be Driver instances with
 * non-null distanceDouble, or the cast or compareTo throws.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.util.Comparator;

public class ComparatorDistance implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		Driver driver1 = (Driver) arg0;
		Driver driver2 = (Driver) arg1;

		int flag = driver1.getDistanceDouble().compareTo(
				driver2.getDistanceDouble());

		return flag;
	}
}
