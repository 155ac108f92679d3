package com.obsavia.headlines.utils;

import com.obsavia.headlines.R;

/**
 * Maps the weather API's icon codes (01d ... 50n) to the app's weather drawables.
 */
public class WeatherUtils {

    /**
     * code needs at least two characters; a shorter or null code throws.
     */
    public static int getIcon(String code) {
        // The first two characters name the condition; the last tells day from night.
        switch (code.substring(0, 2)) {
            case "01":
                return R.drawable.weather_clear;
            case "02":
                return R.drawable.weather_few_clouds;
            // "09d" and "10n" both map to the rain drawable.
            case "09":
            case "10":
                return R.drawable.weather_rain;
            case "11":
                return R.drawable.weather_thunderstorm;
            case "13":
                return R.drawable.weather_snow;
            case "50":
                return R.drawable.weather_mist;
            // "03" and "04", and any unknown code, show generic clouds.
            default:
                return R.drawable.weather_clouds;
        }
    }
}
