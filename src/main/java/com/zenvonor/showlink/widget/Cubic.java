/*
 * Cubic easing curves that map elapsed time t over duration d onto start value b plus change c;
 * for example, easeIn at t=d/2 gives b+c/8.
 */
package com.zenvonor.showlink.widget;

public class Cubic implements Easing{
	public double easeIn(double t,double b , double c, double d) {
		return c*(t/=d)*t*t + b;
	}
	public double easeOut(double t,double b , double c, double d) {
		return c*((t=t/d-1)*t*t + 1) + b;
	}
	public double easeInOut(double t,double b , double c, double d) {
		if ((t/=d/2) < 1) return c/2*t*t*t + b;
		return c/2*((t-=2)*t*t + 2) + b;
	}
}
