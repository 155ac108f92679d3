package com.obsavia.headlines.interfaces;

import android.location.Address;

/**
 * Receives the address found for a coordinate, or an error message.
 */
public interface GetPlaceAddress {

    void getPlaceAddress(Address address);
    void onError(String message);
}
