package com.lanritro.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.model.AppSettingsModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shared helpers: app settings, money and distance figures, country codes and toasts.
 */
public class CommonUtils {

    private static CommonUtils commonUtils;

    public static CommonUtils getInstance() {
        if (commonUtils == null) {
            commonUtils = new CommonUtils();
        }
        return commonUtils;
    }

    /**
     * Parses the stored app settings. Without stored settings an empty model is returned, whose
     * currency symbol and distance type are empty.
     */
    public static AppSettingsModel getSettingsApiModel(String appSettingsData) {
        AppSettingsModel appSettingsModel = null;
        if (!TextUtils.isEmpty(appSettingsData)) {
            appSettingsModel = new Gson().fromJson(appSettingsData, AppSettingsModel.class);
        }
        return appSettingsModel != null ? appSettingsModel : new AppSettingsModel();
    }

    /**
     * Two decimal places with a dot, e.g. 5 gives "5.00", so the text parses back as a double.
     */
    public static String formatFigureToTwoPlaces(double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        return new DecimalFormat("0.00", symbols).format(value);
    }

    /**
     * Converts a distance in metres to the unit that is distanceUnits metres long, e.g. 2500 metres
     * with 1000 gives 2.5 (km).
     */
    public static double convertDistance(double distance, double distanceUnits) {
        return distanceUnits > 0 ? distance / distanceUnits : distance;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static int getTextViewHeight(TextView textView) {
        return textView.getLineCount() * textView.getLineHeight();
    }

    /**
     * Rounds to the nearest whole amount, e.g. 10.5 gives 11.
     */
    public long getRoundOffValue(double value) {
        return Math.round(value);
    }

    /**
     * The position of a country code in the country code list, or 0 when it is not there.
     */
    public int getCountryCodePosition(String countryCode, Activity activity) {
        String[] countryCodes = activity.getResources().getStringArray(com.lanritro.R.array.array_country_code);
        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].equalsIgnoreCase(countryCode)) {
                return i;
            }
        }
        return 0;
    }
}
