/*
 * Each check reads and parses the stored app settings again and compares their gateway id with one
 * AppConstants id, so the answers follow the latest saved settings.
 */
package com.lanritro.utils;

import android.content.Context;

/**
 * Tells which payment gateway the stored app settings choose.
 */
public class PaymentGatewayUtils {

    private static int getPaymentGatewayId(Context context) {
        // Missing settings give an empty model, whose id is that model's default value.
        return CommonUtils.getSettingsApiModel(new AppPreferenceManager(context).getAppSettingsData())
                .getPaymentGatewayId();
    }

    public static boolean isStripeAsPaymentProvider(Context context) {
        return getPaymentGatewayId(context) == AppConstants.PAYMENT_GATEWAY_ID_STRIPE;
    }

    public static boolean isCCAvenueAsPaymentProvider(Context context) {
        return getPaymentGatewayId(context) == AppConstants.PAYMENT_GATEWAY_ID_CCAVENUE;
    }

    public static boolean isMobileMoneyAsPaymentProvider(Context context) {
        return getPaymentGatewayId(context) == AppConstants.PAYMENT_GATEWAY_ID_MOBILE_MONEY;
    }
}
