package com.renbedor.Promotion;

import renbedor.LiCore.LiCoreManager;

public class LiPromoManager {

	public static final String PROMOTION_VIEW_TODAY_COUNTER = "PromotionViewTodayCounter";

	/**
	 * The promotions viewed today, kept in prefs, back to 0
	 */
	public static void resetPromotionViewTodayCounter() {
		LiCoreManager.getSharedPrefrences().putLongValueToSharedPref(PROMOTION_VIEW_TODAY_COUNTER, 0);
	}
}
