/*
 * Runs the weather screen against a local HTTP stub under Robolectric. Before each test the stub
 * starts on a free port, and a system property points the app's weather base URL at it; after each
 * test both are undone. Tests pick the location source and units through default shared
 * preferences and open the screen from the drawer. They answer the city dialog where asked and
 * poll until the weather is shown. Further tests cover the no-data message, the progress dialog on
 * leaving, the settings activity, the no-network alert and the JSON parser called directly.
 */
package de.dorravia.bordkasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.dorravia.bordkasse.wetter.JSONWeatherParser;
import de.dorravia.bordkasse.wetter.Weather;
import de.dorravia.bordkasse.wetter.WeatherForecast;
import weatherstub.WeatherStub;

@RunWith(RobolectricTestRunner.class)
public class WetterTest extends AppTest {

    private HttpServer stub;

    @Before
    public void startStub() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back to build the
        // base URL.
        stub = WeatherStub.start(0);
        System.setProperty("bordkasse.weather.url", "http://127.0.0.1:" + stub.getAddress().getPort() + "/data/2.5/");
    }

    @After
    public void stopStub() {
        stub.stop(0);
        // The property is cleared so it does not outlive this test's stopped stub.
        System.clearProperty("bordkasse.weather.url");
    }

    /**
     * commit writes synchronously, so the value is stored before the next step opens the screen.
     */
    private static void setting(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /** Waits until the current weather and the forecast are shown, and returns the screen. */
    private static View wetter(MainActivity activity) {
        // Polls until the weather fragment is current, its view exists, the city line is non-empty
        // and the day list has an adapter, so callers never read a half-filled screen.
        waitFor(() -> screen(activity) instanceof WetterFragment && screen(activity).getView() != null
                && !text(screen(activity).getView(), R.id.cityText).isEmpty()
                && ((ExpandableListView) screen(activity).getView().findViewById(R.id.wetter_list)).getExpandableListAdapter() != null);
        return screen(activity).getView();
    }

    @Test
    public void typedCityShowsCurrentWeatherAndFiveForecastDays() {
        MainActivity activity = start();
        // With this value the screen asks for a city in an input dialog instead of using a
        // position, as the next steps show.
        setting(activity, "pref_key_setLocation", "1");
        setting(activity, "pref_key_speed", "node");
        nav(activity, R.id.nav_wetter);
        AlertDialog input = waitForDialog(R.id.edtInputText);
        type(input, R.id.edtInputText, "Kiel");
        ok(input);
        View root = wetter(activity);
        assertEquals("Wetter in Kiel", text(root, R.id.cityText));
        assertEquals("light rain", text(root, R.id.wetterDescr));
        // The temperature is checked only by pattern (optional minus, digits, one decimal, °C), so
        // the exact value sent by the stub does not matter.
        assertTrue(text(root, R.id.aktTemp), text(root, R.id.aktTemp).matches("-?\\d+\\.\\d °C"));
        assertEquals("14.6 kt", text(root, R.id.windGeschwindigkeit));
        assertEquals("250°", text(root, R.id.windRichtung));
        assertEquals("1009 hPa", text(root, R.id.pressure));
        assertEquals("84%", text(root, R.id.humidity));
        assertEquals("0.3 mm", text(root, R.id.rain));
        // For this response the rain row is shown and the snow row stays hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlRain).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rlSnow).getVisibility());

        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.wetter_list);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(5, days.getGroupCount());
        // Group 1 is the second day; passing null as the old view makes the adapter build a fresh
        // one.
        View day = days.getGroupView(1, false, null, list);
        assertTrue(text(day, R.id.tempTag), text(day, R.id.tempTag).endsWith(" °C"));
        assertEquals("14.6 kt", text(day, R.id.windGeschwindigkeit));
        View hours = days.getChildView(1, 0, true, null, list);
        // One row for each three-hour slot from 00 to 21; all eight must be visible for this day.
        int[] slots = {R.id.rl00, R.id.rl03, R.id.rl06, R.id.rl09, R.id.rl12, R.id.rl15, R.id.rl18, R.id.rl21};
        for (int slot : slots) {
            assertEquals(View.VISIBLE, hours.findViewById(slot).getVisibility());
        }
        assertEquals("03:00", text(hours, R.id.zeit03));
        assertEquals(View.VISIBLE, hours.findViewById(R.id.regen03).getVisibility());

        // The typed city is offered again next time.
        nav(activity, R.id.nav_wetter);
        assertEquals("Kiel", text(waitForDialog(R.id.edtInputText), R.id.edtInputText));
    }

    @Test
    public void unknownPlaceShowsTheNoDataMessage() {
        MainActivity activity = start();
        setting(activity, "pref_key_setLocation", "1");
        nav(activity, R.id.nav_wetter);
        AlertDialog input = waitForDialog(R.id.edtInputText);
        type(input, R.id.edtInputText, "Atlantis");
        ok(input);
        View root = screen(activity).getView();
        // Waits for the message row, then checks that the current-weather block is hidden and the
        // fixed no-data text is shown.
        waitFor(() -> root.findViewById(R.id.rlMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.rlWetterAktuell).getVisibility());
        assertEquals("Es konnten keine Wetterdaten abgerufen werden.", text(root, R.id.msgWetter));
    }

    @Test
    public void leavingWhileTheForecastLoadsClosesItsProgressDialog() {
        MainActivity activity = start();
        setting(activity, "pref_key_setLocation", "1");
        // The loads never finish.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        nav(activity, R.id.nav_wetter);
        AlertDialog input = waitForDialog(R.id.edtInputText);
        type(input, R.id.edtInputText, "Kiel");
        ok(input);
        // The latest dialog after confirming is the progress dialog; because the executor drops
        // every task, it stays open until the screen goes away.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Switching to the overview must dismiss the dialog.
        nav(activity, R.id.nav_uebersicht);
        assertFalse(progress.isShowing());
    }

    @Test
    public void networkPositionShowsWeatherInUnitsChosenInSettings() {
        MainActivity activity = start();
        // No location setting is stored, so the screen uses the network position, which is enabled
        // and fed before the screen opens.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location position = new Location(LocationManager.NETWORK_PROVIDER);
        position.setLatitude(45.1);
        position.setLongitude(13.7);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(position);

        nav(activity, R.id.nav_wetter);
        wetter(activity);
        ((WetterFragment) screen(activity)).onOptionsItemSelected(new RoboMenuItem(R.id.weather_settings));
        // Selecting the settings item starts WeatherSettingsActivity, and the recorded intent is
        // used to build it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its preferences can be
        // looked up.
        PreferenceActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class, intent).setup().get();
        ListPreference temperature = (ListPreference) settings.findPreference("pref_key_temperature");
        // Temperature defaults to metric; setValue stores the new choice in the shared preferences
        // that the screen reads on its next load.
        assertEquals("metric", temperature.getValue());
        temperature.setValue("imperial");
        ((ListPreference) settings.findPreference("pref_key_speed")).setValue("imperial");
        assertEquals(2, ((ListPreference) settings.findPreference("pref_key_setLocation")).getEntries().length);

        // Opening the screen again shows the changed units: °F in the current weather and the
        // first day's night temperature, and mph for wind.
        nav(activity, R.id.nav_wetter);
        View root = wetter(activity);
        assertEquals("Wetter in Rovinj", text(root, R.id.cityText));
        assertTrue(text(root, R.id.aktTemp), text(root, R.id.aktTemp).matches("\\d+\\.\\d °F"));
        assertEquals("9 mph", text(root, R.id.windGeschwindigkeit));
        assertEquals(View.GONE, root.findViewById(R.id.rlRain).getVisibility());
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.wetter_list);
        assertTrue(text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.tempNacht).endsWith(" °F"));
    }

    @Test
    public void withoutNetworkTheAlertShows() {
        MainActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both wifi and mobile are reported disconnected and no network is active, so no
        // connection type reports connected.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        nav(activity, R.id.nav_wetter);
        DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NetworkAlert");
        assertNotNull(alert);
        assertTrue(alert.getDialog().isShowing());
        // The title stays Übersicht, so the weather screen was not opened.
        assertEquals("Übersicht", activity.getTitle().toString());
    }

    @Test
    public void parserAppliesUnitsAndRainSnowRules() throws Exception {
        start();
        String current = "{\"name\":\"Kiel\",\"dt\":0,\"weather\":[{\"id\":500,\"main\":\"Rain\",\"description\":\"rain\"}],"
                + "\"main\":{\"temp\":50,\"pressure\":1000.4,\"humidity\":80},\"wind\":{\"speed\":10},"
                + "\"rain\":{\"1h\":0.5,\"3h\":2.46},\"snow\":{\"1h\":0.7}}";
        // With imperial units and knots, 50 stays 50.0 °F, and the wind speed 10 is read as mph
        // and converted: 10 × 0.869 ≈ 8.7 kt. With no deg field, the direction shows as --.
        Weather w = JSONWeatherParser.getWeather(current, "imperial", "node");
        assertEquals("50.0 °F", w.temperature.getTempStr());
        assertEquals("8.7 kt", w.wind.getSpeedStr());
        assertEquals("--", w.wind.getDegStr());
        // With 1h 0.5 and 3h 2.46, the rain amount is 2.5, so the three-hour value is used,
        // rounded to one decimal; snow has only 1h and gives 0.7.
        assertEquals(2.5f, w.rain.getAmmount(), 0.001);
        assertEquals(0.7f, w.snow.getAmmount(), 0.001);
        assertEquals("1000 hPa", w.currentCondition.getPressureStr());
        // Without rain and snow the amount is 0; standard shows the raw value in K, and 10 m/s ×
        // 3.6 = 36 km/h.
        w = JSONWeatherParser.getWeather(current.replace(",\"rain\":{\"1h\":0.5,\"3h\":2.46},\"snow\":{\"1h\":0.7}", ""), "standard", "metric_km");
        assertEquals(0f, w.rain.getAmmount(), 0.001);
        assertEquals("50.0 K", w.temperature.getTempStr());
        assertEquals("36 km/h", w.wind.getSpeedStr());

        String daily = "{\"list\":[{\"dt\":1786968000,\"temp\":{\"day\":20,\"min\":15,\"max\":24,\"night\":14,\"eve\":19,\"morn\":16},"
                + "\"pressure\":1015,\"humidity\":60,\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"klar\"}],\"speed\":3,\"rain\":1.5}]}";
        // Three hourly entries: one at 21:00 on the earlier date, then 00:00 and 03:00 on the next
        // date.
        String hours = "{\"list\":[" + hour("2026-08-16 21:00:00") + "," + hour("2026-08-17 00:00:00") + "," + hour("2026-08-17 03:00:00") + "]}";
        WeatherForecast forecast = JSONWeatherParser.getForecastWeather(daily, hours, "metric", "metric");
        assertEquals(1, forecast.size());
        assertEquals("14.0 °C", forecast.getForecast(0).forecastTemp.getTempNightStr());
        assertEquals(1.5f, forecast.getForecast(0).weather.rain.getAmmount(), 0.001);
        // Only two hourly entries are attached to the day, with the 21:00 one left out, and index
        // 1 is the 03:00 entry.
        assertEquals(2, forecast.getForecast(0).hourForecastList.size());
        assertEquals("03:00", forecast.getForecast(0).hourForecastList.get(1).getHourStrFromTxt());
        try {
            // A null response string must throw JSONException rather than return a weather object.
            JSONWeatherParser.getWeather(null, "metric", "metric");
            fail();
        } catch (JSONException expected) {
        }
    }

    /**
     * Builds one hourly forecast entry with the given dt_txt; every other field is fixed,
     * including 0.2 rain per three hours.
     */
    private static String hour(String dtTxt) {
        return "{\"dt\":0,\"dt_txt\":\"" + dtTxt + "\",\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"klar\"}],"
                + "\"main\":{\"temp\":18,\"pressure\":1015,\"humidity\":60},\"wind\":{\"speed\":3,\"deg\":90},\"rain\":{\"3h\":0.2}}";
    }
}
