/*
 * A contract for easing curves; each method takes time t, start b, change c and duration d, and
 * returns the eased value.
 */
package com.zenvonor.showlink.widget;

/**
 * Easing equations
 */
public interface Easing {
	public double easeIn(double t,double b , double c, double d);
	public double easeOut(double t,double b , double c, double d);
	public double easeInOut(double t,double b , double c, double d);
}
