package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad library, which is not rebuilt: only its shared instance, which the SDK reaches by reflection
 */
public class Chartboost {

	private static final Chartboost shared = new Chartboost();

	public static Chartboost sharedChartboost() {
		return shared;
	}
}
