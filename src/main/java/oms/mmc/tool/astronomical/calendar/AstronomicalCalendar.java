/*
 * Computes a day's sunrise, sunset, solar transit, civil twilight, moonrise, moonset and lunar
 * transit for a place, returned as HH:mm strings in a LunarInfoList. calculate finds the Julian
 * day of local midnight, then events samples the body's altitude every five minutes across the day
 * and interpolates where it crosses its horizon limit. sun and moon give ecliptic positions from
 * short series, equatorial converts them to right ascension and declination, and altitude applies
 * sidereal time and the observer's place.
 */
package oms.mmc.tool.astronomical.calendar;

import java.util.Locale;

/**
 * Rise, set and transit times of the sun and moon, from low-precision positions (about a minute
 * for the sun, a few minutes for the moon), found by stepping through the local day.
 */
public class AstronomicalCalendar {

    /**
     * Degrees-to-radians factor; dividing by it converts back to degrees.
     */
    private static final double RAD = Math.PI / 180;
    /**
     * Crossings are found between samples this far apart, so an event that starts and ends between
     * two samples is not seen.
     */
    private static final int STEP_MINUTES = 5;

    /**
     * @param month     Calendar's 0-based month
     * @param longitude east longitude in radians
     * @param latitude  latitude in radians
     * @param timeZone  hours east of Greenwich
     */
    public static LunarInfoList calculate(int year, int month, int day, double longitude, double latitude, int timeZone) {
        // Julian day of local midnight in UT: e.g. 2000-01-01 with timeZone 8 gives 2451544.5 -
        // 8/24 = 2451544.1667.
        double jd0 = julianDay(year, month + 1, day) - timeZone / 24.0;
        // Sidereal time is in degrees, so longitude is converted; latitude stays in radians for
        // the trig.
        double lon = longitude / RAD;
        double lat = latitude;

        LunarInfoList info = new LunarInfoList();
        // -0.833 degrees puts the sun's upper limb on the horizon after refraction; -6 degrees
        // marks civil twilight.
        int[] sun = events(jd0, lon, lat, false, -0.833);
        int[] twilight = events(jd0, lon, lat, false, -6);
        // The moon's limit is worked out per sample from its parallax inside events, so h0 is not
        // used for it.
        int[] moon = events(jd0, lon, lat, true, 0);
        // hm turns each minute count into text and -1 into "--:--".
        info.s = hm(sun[0]);
        info.j = hm(sun[1]);
        info.z = hm(sun[2]);
        // Twilight uses only the dawn and dusk crossings of the -6 degree line.
        info.c = hm(twilight[0]);
        info.h = hm(twilight[1]);
        // Rise and set joined as one string, e.g. "06:05-17:40".
        info.sj = hm(sun[0]) + "-" + hm(sun[1]);
        // Day length only when both exist and set follows rise: rise 365 and set 1060 give 695
        // minutes, "11:35"; otherwise "--:--".
        info.ch = sun[0] >= 0 && sun[1] > sun[0] ? hm(sun[1] - sun[0]) : hm(-1);
        info.Ms = hm(moon[0]);
        info.Mj = hm(moon[1]);
        info.Mz = hm(moon[2]);
        return info;
    }

    /** Minutes after local midnight of rising, setting and transit; -1 when there is none. */
    private static int[] events(double jd0, double lon, double lat, boolean moon, double h0) {
        int[] result = {-1, -1, -1};
        // Starting value for the running maximum: only minutes where the body is less than 2
        // degrees below its limit can become the transit, so a body that stays lower all day keeps
        // transit -1.
        double best = -2;
        double prev = 0;
        // Samples 0 through 1440 inclusive, 289 points, so a crossing just before the next
        // midnight is still bracketed.
        for (int m = 0; m <= 24 * 60; m += STEP_MINUTES) {
            double[] pos = moon ? moon(jd0 + m / 1440.0) : sun(jd0 + m / 1440.0);
            // Moon limit from parallax p in degrees: e.g. p = 0.9508 gives 0.7275*0.9508 - 0.5667
            // = 0.1250 degrees.
            double limit = moon ? (0.7275 * pos[2] - 0.5667) : h0;
            double alt = altitude(pos, jd0 + m / 1440.0, lon, lat) - limit;
            if (m > 0) {
                // Upward crossing between the last two samples; only the first of the day is kept.
                if (prev < 0 && alt >= 0 && result[0] < 0) {
                    // Linear interpolation back from m to where alt reached 0: prev -1 and alt 0.5
                    // at m 360 give 360 - 5*0.5/1.5 = 358.33, rounded to 358.
                    result[0] = (int) Math.round(m - STEP_MINUTES * alt / (alt - prev));
                } else if (prev >= 0 && alt < 0 && result[1] < 0) {
                    result[1] = (int) Math.round(m - STEP_MINUTES * alt / (alt - prev));
                }
            }
            // m < 1440 keeps the next midnight from being chosen; the transit is the highest
            // sample, so it is accurate only to the step.
            if (alt > best && m < 24 * 60) {
                best = alt;
                result[2] = m;
            }
            prev = alt;
        }
        return result;
    }

    private static double altitude(double[] pos, double jd, double lon, double lat) {
        // Greenwich mean sidereal time in degrees, left unreduced because only the cosine of the
        // hour angle is used.
        double gmst = 280.46061837 + 360.98564736629 * (jd - 2451545.0);
        // Hour angle in radians: sidereal time plus east longitude, minus right ascension.
        double ha = (gmst + lon) * RAD - pos[0];
        double sinAlt = Math.sin(lat) * Math.sin(pos[1]) + Math.cos(lat) * Math.cos(pos[1]) * Math.cos(ha);
        // Altitude in degrees, the unit events compares against its limit.
        return Math.asin(sinAlt) / RAD;
    }

    /** Right ascension and declination (radians) of the sun. */
    private static double[] sun(double jd) {
        // Days since the J2000.0 epoch; mean longitude and mean anomaly follow, then the ecliptic
        // longitude with the equation of centre.
        double n = jd - 2451545.0;
        double l = 280.460 + 0.9856474 * n;
        double g = (357.528 + 0.9856003 * n) * RAD;
        double lambda = (l + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) * RAD;
        // The sun's ecliptic latitude and parallax are taken as 0.
        return equatorial(lambda, 0, (23.439 - 0.0000004 * n) * RAD, 0);
    }

    /** Right ascension, declination (radians) and horizontal parallax (degrees) of the moon. */
    private static double[] moon(double jd) {
        // Julian centuries since J2000.0; the sin and cos helpers below take degrees.
        double t = (jd - 2451545.0) / 36525;
        double lambda = 218.32 + 481267.881 * t
                + 6.29 * sin(134.9 + 477198.85 * t) - 1.27 * sin(259.2 - 413335.38 * t)
                + 0.66 * sin(235.7 + 890534.23 * t) + 0.21 * sin(269.9 + 954397.70 * t)
                - 0.19 * sin(357.5 + 35999.05 * t) - 0.11 * sin(186.6 + 966404.05 * t);
        double beta = 5.13 * sin(93.3 + 483202.03 * t) + 0.28 * sin(228.2 + 960400.87 * t)
                - 0.28 * sin(318.3 + 6003.18 * t) - 0.17 * sin(217.6 - 407332.20 * t);
        // events uses this value to raise or lower the moon's horizon limit.
        double parallax = 0.9508 + 0.0518 * cos(134.9 + 477198.85 * t) + 0.0095 * cos(259.2 - 413335.38 * t)
                + 0.0078 * cos(235.7 + 890534.23 * t) + 0.0028 * cos(269.9 + 954397.70 * t);
        return equatorial(lambda * RAD, beta * RAD, (23.439 - 0.013 * t) * RAD, parallax);
    }

    private static double[] equatorial(double lambda, double beta, double eps, double parallax) {
        // atan2 keeps right ascension in the right quadrant, in the range -pi to pi.
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps), Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(eps) + Math.cos(beta) * Math.sin(eps) * Math.sin(lambda));
        return new double[]{ra, dec, parallax};
    }

    private static double sin(double deg) {
        return Math.sin(deg * RAD);
    }

    private static double cos(double deg) {
        return Math.cos(deg * RAD);
    }

    /** Julian day of 0h UT of a Gregorian date. */
    private static double julianDay(int y, int m, int d) {
        // January and February count as months 13 and 14 of the previous year.
        if (m <= 2) {
            y--;
            m += 12;
        }
        // Gregorian correction: 2000-01-01 becomes y 1999, m 13, a 19, b -13, giving 2451544.5.
        int a = y / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
    }

    private static String hm(int minutes) {
        if (minutes < 0) {
            return "--:--";
        }
        // Hours wrap at 24, so an interpolated time of 1440 prints as "00:00".
        return String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }
}
