/*
 * Static shortcuts over LocationClientManager for the current coordinates, in degrees or radians,
 * and for a time-zone offset.
 */
package oms.mmc.app.almanac.module.lbs;

import android.content.Context;

public class LocationHelper {
    public static final double[] DEFAULT_COORDINATES = {1.9770391, 0.4034687};

    /**
     * Divides by PI/12, so the longitude is read in radians. Adding 0.5 before truncation rounds
     * positive input, then the sign is flipped: 2.0 gives 7.64 + 0.5 = 8.14, which becomes -8.
     */
    public static int longitudeToTimeZone(double longitude) {
        return -(int) (longitude / (Math.PI / 12) + 0.5);
    }

    public static boolean isLocationCached(Context context) {
        return getClient(context).hasCache();
    }

    public static double[] getCoordinates(Context context) {
        double[] coordinates;
        ILocation location = getClient(context).getLocation();
        // Without a location, an update is requested and {0, 0} is returned at once.
        if (location == null) {
            getClient(context).requestLocationUpdate(context);
            coordinates = new double[]{0, 0};
        } else {
            coordinates = new double[]{location.getLongitude(), location.getLatitude()};
        }
        return coordinates;
    }

    public static double[] getCoordinatesInRadians(Context context) {
        double[] coordinates = getCoordinates(context);
        double[] result;
        // A zero on either axis is passed through unconverted, so the {0, 0} placeholder stays
        // zero. Otherwise 116.4 degrees becomes about 2.032.
        if ((coordinates[0] == 0) || (coordinates[1] == 0)) {
            result = coordinates;
        } else {
            result = new double[]{Math.toRadians(coordinates[0]), Math.toRadians(coordinates[1])};
        }
        return result;
    }

    private static LocationClientManager getClient(Context context) {
        return LocationClientManager.getInstance(context);
    }
}
