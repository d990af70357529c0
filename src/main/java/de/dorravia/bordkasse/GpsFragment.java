/*
 * Shows a live GPS reading. newInstance keeps the activity and context it is given, and
 * onCreateView fills them from the view and getActivity when the fragment was built without them,
 * for example after the system recreates it. onCreateView must run before onResume, because it
 * finds the four text views and the LocationManager that later calls use. onResume subscribes to
 * GPS updates and replays the last known fix; onPause unsubscribes. Each fix goes through
 * onLocationChanged, which runs it through one shared converter and writes the converted texts
 * into the views.
 */
package de.dorravia.bordkasse;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the device's GPS position in degrees, minutes and seconds, with altitude and speed. It
 * listens to the GPS provider only while it is shown.
 */
public class GpsFragment extends Fragment implements LocationListener {

    private static final String ARG_PARAM1 = "param1";
    /**
     * Null after the system recreates the fragment through its no-argument constructor, until
     * onCreateView sets them.
     */
    private Activity _activity;
    private Context _context;
    private LocationManager locationManager;
    /**
     * One converter reused for every fix; each update overwrites position, altitude and speed
     * before any of them is read.
     */
    private final GpsKonverter gpsKonverter = new GpsKonverter();
    private TextView txtLatitude;
    private TextView txtLongitude;
    private TextView txtAltitude;
    private TextView txtSpeed;

    public static GpsFragment newInstance(Integer sectionNumber, Activity activity, Context context) {
        GpsFragment fragment = new GpsFragment();
        fragment._activity = activity;
        fragment._context = context;
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gps_fragment, container, false);
        if (_context == null) {
            _context = rootView.getContext();
        }
        if (_activity == null) {
            _activity = getActivity();
        }
        txtLatitude = (TextView) rootView.findViewById(R.id.txtLatitude);
        txtLongitude = (TextView) rootView.findViewById(R.id.txtLongitude);
        txtAltitude = (TextView) rootView.findViewById(R.id.txtAltitude);
        txtSpeed = (TextView) rootView.findViewById(R.id.txtSpeed);
        locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fixes about once a second with no minimum distance, so the display refreshes
        // even while the boat lies still.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        // Without this replay the fields stay empty until the first new fix arrives, which can
        // take a while after the GPS starts.
        Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnown != null) {
            onLocationChanged(lastKnown);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the registration made in onResume; the same listener object identifies it.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Read on every fix, so a change of the speed unit shows on the next update; "metric" is
        // used when the setting was never saved.
        String speedEinheit = PreferenceManager.getDefaultSharedPreferences(_context).getString("pref_key_speed", "metric");
        gpsKonverter.setLatLon(location.getLatitude(), location.getLongitude());
        gpsKonverter.setAltitude(location.getAltitude());
        gpsKonverter.setSpeed(location.getSpeed());
        txtLatitude.setText(gpsKonverter.getDMSS_Latitude());
        txtLongitude.setText(gpsKonverter.getDMSS_Longitude());
        txtAltitude.setText(getString(R.string.txtHoehe, GlobalParam.DECIMAL_FORMAT_0.format(gpsKonverter.getAltitude())));
        txtSpeed.setText(gpsKonverter.getSpeed(speedEinheit));
    }

    /**
     * Status and provider changes are ignored, so after GPS is turned off the fields keep the last
     * values shown.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
