package com.obsavia.headlines.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The countries whose top headlines the news API serves.
 */
public class Populate {

    /**
     * These are two-letter lower-case country codes.
     */
    private static final Set<String> CODES = new HashSet<>(Arrays.asList(
            "ae", "ar", "at", "au", "be", "bg", "br", "ca", "ch", "cn", "co", "cu", "cz", "de", "eg",
            "fr", "gb", "gr", "hk", "hu", "id", "ie", "il", "in", "it", "jp", "kr", "lt", "lv", "ma",
            "mx", "my", "ng", "nl", "no", "nz", "ph", "pl", "pt", "ro", "rs", "ru", "sa", "se", "sg",
            "si", "sk", "th", "tr", "tw", "ua", "us", "ve", "za"));

    /** Whether the news API has top headlines for this lower-case country code. */
    public static boolean checkCodePresense(String code) {
        // The lookup is case-sensitive: "DE" returns false and "de" returns true. null returns
        // false.
        return CODES.contains(code);
    }
}
