package com.renbedor.Promotion;

public class Promotion {

	/**
	 * Set when the Chartboost library is found
	 */
	public static boolean isChartboostEnabled = false;
}
