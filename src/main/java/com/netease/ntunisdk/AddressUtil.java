package com.netease.ntunisdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

/**
 * The address of a fix, through Android's Geocoder: its address lines joined by ", ", or "" when
 * the device has no geocoder or finds none.
 */
public class AddressUtil {

    public static String getAddress(Context ctx, double lat, double lng) {
        StringBuilder sb = new StringBuilder();
        try {
            // Only the first match is read. Geocoder failures, such as having no backend or no
            // network, leave the result empty.
            List<Address> addresses = new Geocoder(ctx).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // The index is inclusive, and getMaxAddressLineIndex is -1 when there are no
                // lines, so then nothing is added.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(address.getAddressLine(i));
                }
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }
}
