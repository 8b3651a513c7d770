package com.renbedor.Chartboost;

import renbedor.LiCore.LiLogger;

/**
 * Keeps the Chartboost library's shared instance, reached by reflection so that the SDK does not depend on it
 */
public class LiChartboostManager {

	public static Object chartboost;

	public static void init() {
		try {
			chartboost = Class.forName("com.chartboost.sdk.Chartboost").getMethod("sharedChartboost").invoke(null);
		} catch (ReflectiveOperationException e) {
			LiLogger.logWarning("LiChartboostManager", "Chartboost not started: " + e);
		}
	}
}
