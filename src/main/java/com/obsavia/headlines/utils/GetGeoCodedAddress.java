/*
 * Reverse-geocodes one LatLng into a single Address on a background thread and reports the result
 * to an optional GetPlaceAddress listener. The listener is read inside doInBackground, so it has
 * to be set before execute. Its callbacks run on the worker thread, not the UI thread, and no
 * onPostExecute reacts to the result.
 */
package com.obsavia.headlines.utils;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.obsavia.headlines.interfaces.GetPlaceAddress;
import com.obsavia.headlines.models.LatLng;

import java.io.IOException;
import java.util.List;

public class GetGeoCodedAddress extends AsyncTask<Geocoder, Void, Boolean> {

    private LatLng latLng;
    private GetPlaceAddress getPlaceAddress;

    public void setGetPlaceAddress(GetPlaceAddress getPlaceAddress) {
        this.getPlaceAddress = getPlaceAddress;
    }

    public GetGeoCodedAddress(LatLng latLng){
        this.latLng = latLng;
    }

    @Override
    protected Boolean doInBackground(Geocoder... params) {

        // Only the first Geocoder passed to execute is used.
        Geocoder mGeocoder = params[0];
        try {
            // Asks for at most one address; a null or empty list or an IOException all report "No
            // Address" to the listener, if one is set.
            List<Address> addresses = mGeocoder.getFromLocation(latLng.getLat(), latLng.getLng(), 1);
            if (getPlaceAddress != null) {
                if (addresses != null && addresses.size() != 0) {
                    getPlaceAddress.getPlaceAddress(addresses.get(0));
                } else {
                    getPlaceAddress.onError("No Address");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (getPlaceAddress != null) {
                getPlaceAddress.onError("No Address");
            }
        }
        // Always returns null; success or failure is signalled only through the listener.
        return null;
    }
}
