/*
 * Drives the GPS screen and the coordinate converter under Robolectric. The first test enables the
 * shadow GPS provider and sets knots as the speed unit. It then opens the screen, pushes fixes
 * through the shadow LocationManager and checks the formatted text, including that leaving the
 * screen stops updates. The second test calls GpsKonverter directly for hemisphere letters, degree
 * padding, rounding of seconds and speed units.
 */
package de.dorravia.bordkasse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsTest extends AppTest {

    @Test
    public void gpsScreenShowsFedPositionAltitudeAndSpeedInChosenUnit() {
        MainActivity activity = start();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_key_speed", "node").commit();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        nav(activity, R.id.nav_gps);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.1194);
        fix.setLongitude(15.2314);
        fix.setAltitude(12.4);
        fix.setSpeed(3.0f);
        shadowOf(lm).simulateLocation(fix);
        idle();
        View root = screen(activity).getView();
        // 0.1194° × 60 = 7.164', and 0.164' × 60 = 9.84", shown as 7' 9.8"; for longitude, 0.2314
        // × 60 = 13.884' and 0.884 × 60 = 53.04", with the degrees shown as 015.
        assertEquals("N 44° 7' 9.8\"", text(root, R.id.txtLatitude));
        assertEquals("E 015° 13' 53.0\"", text(root, R.id.txtLongitude));
        assertEquals("12 m", text(root, R.id.txtAltitude));
        // 3.0 m/s × 1.94384 ≈ 5.83 kt is shown with one decimal, while the altitude of 12.4 m is
        // shown without decimals.
        assertEquals("5.8 kt", text(root, R.id.txtSpeed));

        // Once the screen is gone it no longer listens.
        nav(activity, R.id.nav_info);
        // root still refers to the old view, so an unchanged latitude after this fix shows that
        // the listener was removed.
        fix.setLatitude(10);
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals("N 44° 7' 9.8\"", text(root, R.id.txtLatitude));
    }

    @Test
    public void konverterWritesHemispheresLeadingZeroAndRoundedSeconds() {
        start();
        GpsKonverter gps = new GpsKonverter(-33.8568, -151.2153);
        // For -33.8568, 0.8568 × 60 = 51.408' and 0.408 × 60 = 24.48", which rounds to 24.5"; the
        // sign picks S or W and is dropped from the digits.
        assertEquals("S 33° 51' 24.5\"", gps.getDMSS_Latitude());
        assertEquals("W 151° 12' 55.1\"", gps.getDMSS_Longitude());
        gps.setLatLon(54.5, 9.05);
        assertEquals("N 54° 30' 0.0\"", gps.getDMSS_Latitude());
        // Longitude degrees below 10 get a leading zero (09, 08, 00), but latitude degrees do not,
        // as the later S 0° case shows.
        assertEquals("E 09° 3' 0.0\"", gps.getDMSS_Longitude());
        gps.setLatLon(47.123456, -8.25);
        assertEquals("N 47° 7' 24.4\"", gps.getDMSS_Latitude());
        assertEquals("W 08° 15' 0.0\"", gps.getDMSS_Longitude());
        gps.setLatLon(54.00001, -0.0005);
        // 54.00001 leaves 0.036", which rounds to 0.0; -0.0005 × 3600 = 1.8" and still counts as
        // W.
        assertEquals("N 54° 0' 0.0\"", gps.getDMSS_Latitude());
        assertEquals("W 00° 0' 1.8\"", gps.getDMSS_Longitude());
        gps.setLatLon(-0.5, 0);
        assertEquals("S 0° 30' 0.0\"", gps.getDMSS_Latitude());
        gps.setSpeed(10);
        // 10 m/s is about 22.4 mph and exactly 36 km/h, both shown without decimals; an unknown
        // unit key falls back to m/s with one decimal.
        assertEquals("22 mph", gps.getSpeed("imperial"));
        assertEquals("36 km/h", gps.getSpeed("metric_km"));
        assertEquals("10.0 m/s", gps.getSpeed("unbekannt"));
    }
}
