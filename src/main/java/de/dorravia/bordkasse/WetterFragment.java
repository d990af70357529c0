/*
 * Shows the current weather and a multi-day forecast for one city, with language and units, inside
 * a fragment, and fetches both through two background tasks. newInstance or the arguments bundle
 * read in onCreate supply city, language and units, and onCreateView inflates the layout and fills
 * in context and activity when they are missing. Each onResume calls setLocation, which checks
 * connectivity and then starts the current-weather task and the forecast task, or shows a network
 * alert instead. The weather task writes its result straight into the header views, while the
 * forecast task hands its result to WetterListAdapter, which shows one group per day and one
 * detail child listing that day's three-hour slots. Two running flags shared with the tasks decide
 * whether setLocation launches a task: they start true, each task clears its own flag when it
 * finishes, and onSaveInstanceState stores them as true so a recreated fragment fetches again.
 */
package de.dorravia.bordkasse;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dorravia.bordkasse.wetter.DayForecast;
import de.dorravia.bordkasse.wetter.HourForecast;
import de.dorravia.bordkasse.wetter.JSONWeatherParser;
import de.dorravia.bordkasse.wetter.Weather;
import de.dorravia.bordkasse.wetter.WeatherForecast;
import de.dorravia.bordkasse.wetter.WeatherHttpClient;

import java.util.List;

import org.json.JSONException;

public class WetterFragment extends Fragment {
    /**
     * Simple class name used as a prefix in the debug and exception log messages.
     */
    private final String TAG = this.getClass().getSimpleName();
    private View rootView;

    // Stadt, in der Wetter und Vorhersage angezeigt werden
    private String _city;
    // Wird für die Wettervorhersage benutzt.
    private static String _forcastDays = "5";
    /**
     * Language and unit settings are passed to both tasks as execute parameters in the order city,
     * language, temperature unit, speed unit, and doInBackground reads them back by index 0 to 3.
     */
    private String _lang;
    private String _tempEinheit;
    private String _speedEinheit;
    /**
     * Assigned by getGroupView for each forecast row it binds, so it refers to the image view of
     * the row bound last.
     */
    private ImageView imgView;
    /**
     * Reference to the current-weather task while it exists; onPostExecute sets it back to null
     * and onDestroy cancels it if it is still set.
     */
    private JSONWeatherTask taskWeather = null;
    /**
     * Starts true so the first onResume launches the current-weather task; the task's
     * onPostExecute sets it to false, after which later resumes skip the fetch.
     */
    private boolean taskWeatherIsRunning = true;
    /**
     * Forecast counterpart of taskWeather, cleared in its onPostExecute and cancelled in
     * onDestroy.
     */
    private JSONForecastWeatherTask taskForecastWeather = null;
    /**
     * Same rule as taskWeatherIsRunning, but for the forecast task. Both flags are saved as true
     * and read back in onCreateView.
     */
    private boolean taskForecastWeatherIsRunning = true;
    /**
     * Arguments-bundle key for the section number; the other arguments use the literal keys city,
     * lang, tempEinheit and speedEinheit.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Section number read from the arguments in onCreate.
     */
    private Integer mParam1;
    /**
     * Several of the view fields from here on are reassigned by the adapter's getGroupView for
     * every row it binds, so they hold the views of the row bound last; the weather task's
     * onPostExecute looks up its own local views instead.
     */
    private TextView cityText;
    private TextView aktDate;
    private TextView aktTime;
    private TextView condDescr;
    private ImageView imgCurrentWeather;
    private TextView aktTemp;
    private TextView minTemp;
    private TextView maxTemp;
    private TextView hum;
    private TextView press;
    private TextView windSpeed;
    private TextView windDeg;
    private TextView forecastDate;
    private TextView wetterDecr;
    private TextView rain;
    private TextView snow;
    private TextView humidity;
    private TextView pressure;
    /**
     * Progress dialog created by the forecast task's onPreExecute and dismissed either by that
     * task's onPostExecute or by onDestroy.
     */
    private ProgressDialog pd;
    /**
     * Used by setLocation for the connectivity check, the fragment manager that shows the network
     * alert, and the log tag.
     */
    private Activity _activity;
    /**
     * Context for the progress dialog and for the forecast list adapter and its inflater.
     */
    private Context _context;
    private TextView tempMin;
    private TextView tempMax;
    private TextView tempMorgen;
    private TextView tempTag;
    private TextView tempAbend;
    private TextView tempNacht;

    /**
     * City, language and units go into the arguments bundle too, so onCreate reads them back when
     * the framework recreates the fragment. Activity and context are plain fields set only on this
     * path; onCreateView fills them for an instance built by the default constructor.
     */
    public static WetterFragment newInstance(Integer sectionNumber, Activity activity, Context context,
                                             String city, String lang, String tempEinheit,
                                             String speedEinheit) {
        WetterFragment fragment = new WetterFragment();
        Bundle args = new Bundle();
        fragment._activity = activity;
        fragment._context = context;
        fragment._city = city;
        fragment._lang = lang;
        fragment._tempEinheit = tempEinheit;
        fragment._speedEinheit = speedEinheit;
        // The section number is stored under ARG_PARAM1 and read back into mParam1 in onCreate.
        args.putInt(ARG_PARAM1, sectionNumber);
        args.putString("city", city);
        args.putString("lang", lang);
        args.putString("tempEinheit", tempEinheit);
        args.putString("speedEinheit", speedEinheit);
        // Arguments set here survive recreation of the fragment, unlike the plain field
        // assignments above.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A public no-argument constructor is required so the framework can recreate the fragment.
     * Creating it this way leaves the plain fields null until onCreate and onCreateView.
     */
    public WetterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework doesn't invoke onPrepareOptionsMenu and
        // onOptionsItemSelected for this fragment, and the weather settings entry never appears.
        setHasOptionsMenu(true);
        // The argument values overwrite the fields set by newInstance, which holds the same values
        // on that path; after recreation by the default constructor the bundle is their only
        // source, and without arguments the fields stay null and are passed to the tasks as null.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            _city = getArguments().getString("city");
            _lang = getArguments().getString("lang");
            _tempEinheit = getArguments().getString("tempEinheit");
            _speedEinheit = getArguments().getString("speedEinheit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.wetter_fragment, container, false);
        // Wenn _context gleich null ist, wurde das Fragment per Standardkonstruktor erzeugt.
        // Kontext und Activity müssen nachträglich geholt werden
        if (_context == null) {
            // The inflated view's context takes the place of the context normally passed in
            // through newInstance.
            _context = rootView.getContext();
        }
        if (_activity == null) {
            // getActivity is non-null here because onCreateView runs while the fragment is
            // attached.
            _activity = getActivity();
        }
        // The restored flags decide whether onResume fetches again after the fragment is
        // recreated. They are saved as true, because the new view holds no data yet.
        if (savedInstanceState != null) {
            taskWeatherIsRunning = savedInstanceState.getBoolean("taskWeatherIsRunning");
            taskForecastWeatherIsRunning = savedInstanceState.getBoolean("taskForecastWeatherIsRunning");
        }
        return rootView;
    }

    /**
     * Called from onResume. With a connection it starts only the tasks whose flag is still true;
     * without one it shows the network alert and leaves both flags unchanged, so the next resume
     * tries again. Any exception raised here is logged and swallowed.
     */
    private void setLocation() {
        try {
            try {
                // The connectivity result decides between launching the tasks and showing the
                // alert; either of the two branches below runs, never both.
                Boolean isNetworkAvailable = CheckConnectivity.checkNow(_activity.getApplicationContext());
                if (isNetworkAvailable) {
                    // Wetterdaten und Wettervorhersagen abrufen
                    if (taskWeatherIsRunning) {
                        // An AsyncTask can be executed at most once, so a fresh instance is
                        // created for each launch.
                        taskWeather = new JSONWeatherTask();
                        // Four parameters: city, language, temperature unit, speed unit.
                        taskWeather.execute(_city, _lang, _tempEinheit, _speedEinheit);
                    }
                    if (taskForecastWeatherIsRunning) {
                        taskForecastWeather = new JSONForecastWeatherTask();
                        // The fifth parameter, index 4, is the number of forecast days, taken from
                        // _forcastDays, which is "5".
                        taskForecastWeather.execute(_city, _lang, _tempEinheit, _speedEinheit, _forcastDays);
                    }
                } else if (!isNetworkAvailable) {
                    // Anzeigen, dass keine Internet-Verbindung zur Verfügung steht.
                    DialogFragment networkFragment = new NetworkAlertDialogFragment();
                    // The alert is shown through the activity's framework fragment manager under
                    // the tag NetworkAlert.
                    networkFragment.show(_activity.getFragmentManager(), "NetworkAlert");
                }
            } catch (Exception exc) {
                // Exceptions from starting the tasks or showing the dialog are logged at debug
                // level rather than rethrown, so onResume completes normally.
                Log.d(_activity.getString(R.string.logTag), TAG + ": " + exc.toString());
            }
        } finally {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key names must match the ones read in onCreateView, or the flags fall back to false.
        // The loaded data is not saved, so the recreated fragment has to fetch both again.
        outState.putBoolean("taskWeatherIsRunning", true);
        // Both values are written unconditionally, regardless of whether the tasks have finished.
        outState.putBoolean("taskForecastWeatherIsRunning", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Only the weather settings item is handled here; it opens WeatherSettingsActivity and
        // returns true to mark the event as consumed.
        if (id == R.id.weather_settings) {
            // Einstellungsbildschirm anzeigen.
            Intent intent = new Intent(getContext(), WeatherSettingsActivity.class);
            startActivity(intent);
            result = true;
        } else {
            // Other items go to the superclass, which returns false, so the activity or other
            // fragments can handle them.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first removes items already in the menu, including any added by the activity,
        // so after inflation the menu holds just the weather options and repeated preparation adds
        // no duplicates.
        menu.clear();
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.weather_options_menu, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the running flags keep a finished fetch from being repeated while
        // this fragment instance lives.
        setLocation();
    }

    /**
     * Cancels any task that is still running, drops the references and closes the progress
     * dialog, which a cancelled task no longer reaches. The flags are left unchanged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskWeather != null) {
            // cancel(true) also interrupts the background thread; a cancelled task does not run
            // onPostExecute, so its flag and reference are not reset there.
            taskWeather.cancel(true);
        }
        taskWeather = null;
        if (taskForecastWeather != null) {
            taskForecastWeather.cancel(true);
        }
        taskForecastWeather = null;
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Fetches the daily and the three-hour forecast in the background, shows a blocking progress
     * dialog while it runs, and builds the expandable list from the parsed result.
     */
    private class JSONForecastWeatherTask extends AsyncTask<String, Void, WeatherForecast> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Zeigt einen Dialog an, solange das Laden der Daten andauert.
            taskForecastWeatherIsRunning = true;
            pd = new ProgressDialog(_context);
            pd.setTitle(getString(R.string.txtBitteWartenTitel));
            pd.setMessage(getString(R.string.txtBitteWartenText));
            // Not cancelable, so the user can't dismiss it by back press while the data loads;
            // indeterminate because the task reports no progress.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        /**
         * Parameters by index: 0 city, 1 language, 2 temperature unit, 3 speed unit, 4 number of
         * days.
         */
        @Override
        protected WeatherForecast doInBackground(String... params) {
            // wird im Hintergrund ausgeführt
            WeatherForecast forecast = null;
            String data;
            String data3Hour;
            try {
                // Both requests send city, language, temperature unit and day count; the speed
                // unit at index 3 is not sent and is used only by the parser.
                data = (new WeatherHttpClient()).getForecastWeatherData(params[0], params[1], params[2], params[4]);
                // Second request for the three-hour data, which the parser combines with the daily
                // data into DayForecast entries with their hourForecastList.
                data3Hour = (new WeatherHttpClient()).getForecast3HourWeatherData(params[0], params[1], params[2], params[4]);
                // The parser receives both answers together with temperature and speed units and
                // yields the WeatherForecast the adapter reads by position.
                forecast = JSONWeatherParser.getForecastWeather(data, data3Hour, params[2], params[3]);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(
                        getString(R.string.logTag) + " " + DateTime.getAktLogDateTimeString(getContext()),
                        "JSON Exception: " + e.getMessage());
            }
            // If parsing throws, null is returned and onPostExecute hides the list.
            return forecast;
        }

        @Override
        protected void onPostExecute(WeatherForecast forecast) {
            // wird von UI-Thread ausgeführt
            super.onPostExecute(forecast);
            // The finally block resets the flag, clears the reference and dismisses the dialog
            // even when finding the list or building the adapter throws.
            try {
                // Adapter für die Anzeige der Wettervorhersage über ein View-Element erzeugen
                ExpandableListView wetterListView = (ExpandableListView) rootView.findViewById(R.id.wetter_list);
                // The list is hidden when the fetch or the parse failed.
                if (forecast != null) {
                    // The adapter takes the whole forecast; its group count becomes the forecast's
                    // size.
                    WetterListAdapter wetter_adapter = new WetterListAdapter(_context, forecast);
                    wetterListView.setAdapter(wetter_adapter);
                } else {
                    // Es konnten keine Wetterdaten abgerufen werden.
                    wetterListView.setVisibility(View.GONE);
                }
            } finally {
                // From now on setLocation no longer starts the forecast task for this fragment
                // instance.
                taskForecastWeatherIsRunning = false;
                taskForecastWeather = null;
                // Verwendeter Dialog muss am Ende geschlossen werden
                if (pd != null) {
                    pd.dismiss();
                }
            }
        }
    }

    /**
     * Fetches current conditions for the header area without a progress dialog and writes them
     * into the views in onPostExecute.
     */
    private class JSONWeatherTask extends AsyncTask<String, Void, Weather> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set again when the task starts; setLocation only launches it while this flag is
            // already true.
            taskWeatherIsRunning = true;
        }

        @Override
        protected Weather doInBackground(String... params) {
            // wird im Hintergrund ausgeführt
            Weather weather = null;
            // The request runs outside the try block and sends city, language and temperature
            // unit; the speed unit is handed only to the parser.
            String data = (new WeatherHttpClient()).getWeatherData(params[0], params[1], params[2]);
            try {
                // A JSONException is caught below and leaves weather null.
                weather = JSONWeatherParser.getWeather(data, params[2], params[3]);
                if (weather != null) {
                    System.out.println("Weather [" + weather + "]");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When the fetch fails or the answer can't be parsed, null is returned, and
            // onPostExecute shows the message instead of the report.
            return weather;
        }

        @Override
        protected void onPostExecute(Weather weather) {
            super.onPostExecute(weather);
            try {
                // On success the views are looked up fresh from rootView each time rather than
                // taken from the fields, then filled from the parsed location, condition,
                // temperature, wind, rain and snow.
                if (weather != null) {
                    TextView cityText = (TextView) rootView.findViewById(R.id.cityText);
                    TextView aktDate = (TextView) rootView.findViewById(R.id.aktDate);
                    TextView aktTime = (TextView) rootView.findViewById(R.id.aktTime);
                    TextView wetterDecr = (TextView) rootView.findViewById(R.id.wetterDescr);
                    ImageView imgCurrentWeather = (ImageView) rootView.findViewById(R.id.imgCurrentWeather);
                    TextView aktTemp = (TextView) rootView.findViewById(R.id.aktTemp);
                    TextView minTemp = (TextView) rootView.findViewById(R.id.minTemp);
                    TextView maxTemp = (TextView) rootView.findViewById(R.id.maxTemp);
                    TextView windSpeed = (TextView) rootView.findViewById(R.id.windGeschwindigkeit);
                    TextView windDeg = (TextView) rootView.findViewById(R.id.windRichtung);
                    TextView pressure = (TextView) rootView.findViewById(R.id.pressure);
                    TextView humidity = (TextView) rootView.findViewById(R.id.humidity);
                    TextView rain = (TextView) rootView.findViewById(R.id.rain);
                    RelativeLayout rlRain = (RelativeLayout) rootView.findViewById(R.id.rlRain);
                    TextView snow = (TextView) rootView.findViewById(R.id.snow);
                    RelativeLayout rlSnow = (RelativeLayout) rootView.findViewById(R.id.rlSnow);
                    // txtCity is a format string into which the city name is inserted.
                    cityText.setText(String.format(getActivity().getString(R.string.txtCity), weather.location.getCity()));
                    aktDate.setText(weather.currentCondition.getStrDate());
                    // txtAktTime is likewise a format string that wraps the observation time.
                    aktTime.setText(String.format(getString(R.string.txtAktTime), weather.currentCondition.getStrTime()));
                    wetterDecr.setText(weather.currentCondition.getDescr());
                    aktTemp.setText(weather.temperature.getTempStr());
                    minTemp.setText(weather.temperature.getTempMinStr());
                    maxTemp.setText(weather.temperature.getTempMaxStr());
                    windSpeed.setText(weather.wind.getSpeedStr());
                    windDeg.setText(weather.wind.getDegStr());
                    pressure.setText(weather.currentCondition.getPressureStr());
                    humidity.setText(weather.currentCondition.getHumidityStr());
                    // A rain amount of zero or less hides the rain row, otherwise it is shown: 0.0
                    // gives GONE, 0.3 gives VISIBLE. The amount text is set either way.
                    float mm = weather.rain.getAmmount();
                    rain.setText(weather.rain.getAmmountStr());
                    if (mm <= 0) {
                        rlRain.setVisibility(View.GONE);
                    } else {
                        rlRain.setVisibility(View.VISIBLE);
                    }
                    // The same variable is reused for the snow amount, with the same rule for the
                    // snow row.
                    mm = weather.snow.getAmmount();
                    snow.setText(weather.snow.getAmmountStr());
                    if (mm <= 0) {
                        rlSnow.setVisibility(View.GONE);
                    } else {
                        rlSnow.setVisibility(View.VISIBLE);
                    }
                    // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                    if (weather.iconData != null && weather.iconData.length > 0) {
                        // If the bytes can't be decoded, decodeByteArray returns null and
                        // setImageBitmap clears the image.
                        Bitmap img = BitmapFactory.decodeByteArray(weather.iconData, 0, weather.iconData.length);
                        imgCurrentWeather.setImageBitmap(img);
                    }
                } else {
                    // Without data the current-weather block is hidden and the message panel is
                    // shown in its place.
                    RelativeLayout  msg = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
                    RelativeLayout wetterAktuell = (RelativeLayout) rootView.findViewById(R.id.rlWetterAktuell);
                    wetterAktuell.setVisibility(View.GONE);
                    msg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception while filling the views, for example a missing view or a null
                // sub-object, is logged at debug level and the rest of the update is skipped.
                Log.d(getString(R.string.logTag), TAG + " Exception: " + e.getMessage());
            } finally {
                // Reached on both success and failure, so a failed fetch is not retried until the
                // fragment is recreated.
                taskWeatherIsRunning = false;
                taskWeather = null;
            }
        }
    }

    /**
     * Expandable list over the forecast: one group per day from WeatherForecast.getForecast, and
     * one child per group whose view shows that day's hourly entries grouped into eight three-hour
     * slots.
     */
    private class WetterListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private WeatherForecast listData;
        private LayoutInflater layoutInflater;

        public WetterListAdapter(Context aContext, WeatherForecast listData) {
            this.context = aContext;
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Detail rows can't be selected; groups still expand and collapse.
            return false;
        }

        @Override
        public int getGroupCount() {
            // One group per forecast day; with the five-day request this is normally five groups.
            return listData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // All hourly entries of a day are shown in a single child view, so the child count is
            // fixed at one.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the DayForecast at that position; getGroupView and getChild rely on that
            // type.
            return listData.getForecast(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the whole hourly list of the day instead of a single entry; childPosition is
            // ignored because it can only be 0.
            DayForecast df = (DayForecast) getGroup(groupPosition);
            return df.hourForecastList;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are their positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Position ids count as stable because listData is assigned only in the constructor
            // and never replaced.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused as is; only a new one is inflated, with a null parent.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.wetter_list_row, null);
            }
            // Views are looked up on every bind and stored in the fragment's fields rather than in
            // a view holder.
            forecastDate = (TextView) convertView.findViewById(R.id.aktDate);
            condDescr = (TextView) convertView.findViewById(R.id.txtWetterDescription);
            tempMorgen = (TextView) convertView.findViewById(R.id.tempMorgen);
            tempTag = (TextView) convertView.findViewById(R.id.tempTag);
            tempAbend = (TextView) convertView.findViewById(R.id.tempAbend);
            tempNacht = (TextView) convertView.findViewById(R.id.tempNacht);
            hum = (TextView) convertView.findViewById(R.id.luftfeuchtigkeit);
            press = (TextView) convertView.findViewById(R.id.luftdruck);
            windSpeed = (TextView) convertView.findViewById(R.id.windGeschwindigkeit);
            windDeg = (TextView) convertView.findViewById(R.id.windRichtung);
            imgView = (ImageView) convertView.findViewById(R.id.img_wetter);

            // Individual Values.
            forecastDate.setText(listData.getForecast(groupPosition).getStringDate());
            // The day's description, pressure, humidity and wind come from the weather object
            // nested in the DayForecast, the four day-part temperatures from its forecastTemp.
            condDescr.setText(listData.getForecast(groupPosition).weather.currentCondition.getDescr());
            tempMorgen.setText(listData.getForecast(groupPosition).forecastTemp.getTempMorningStr());
            tempTag.setText(listData.getForecast(groupPosition).forecastTemp.getTempDayStr());
            tempAbend.setText(listData.getForecast(groupPosition).forecastTemp.getTempEveningStr());
            tempNacht.setText(listData.getForecast(groupPosition).forecastTemp.getTempNightStr());
            press.setText(listData.getForecast(groupPosition).weather.currentCondition.getPressureStr());
            hum.setText(listData.getForecast(groupPosition).weather.currentCondition.getHumidityStr());
            windSpeed.setText(listData.getForecast(groupPosition).weather.wind.getSpeedStr());
            windDeg.setText(listData.getForecast(groupPosition).weather.wind.getDegStr());
            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
            if (listData.getForecast(groupPosition).weather.iconData != null &&
                    (listData.getForecast(groupPosition).weather.iconData).length > 0) {
                // Decodes the day's icon bytes; rows with no icon data skip this step.
                Bitmap img = BitmapFactory.decodeByteArray(
                        listData.getForecast(groupPosition).weather.iconData, 0,
                        (listData.getForecast(groupPosition).weather.iconData).length
                );
                imgView.setImageBitmap(img);
            }
            return convertView;
        }

        /**
         * Builds the detail view of one day: it hides all eight slot rows, fills and shows the
         * slot for each hourly entry, and then shows or hides the rain and snow columns for the
         * whole day.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // The inflater is obtained from the context's system service, which gives the same
                // kind of inflater as the adapter's own field.
                LayoutInflater layoutInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                convertView = layoutInflater.inflate(R.layout.wetter_list_row_detail, null);
            }
            // Regen und Schnee
            TextView tvSchnee = (TextView) convertView.findViewById(R.id.txtSchnee);
            TextView tvRegen = (TextView) convertView.findViewById(R.id.txtRegen);
            // 00:00
            RelativeLayout rl00 = (RelativeLayout) convertView.findViewById(R.id.rl00);
            // Hiding each slot row first means a recycled view shows only the slots filled for
            // this day.
            rl00.setVisibility(View.GONE);
            TextView zeit00 = (TextView) convertView.findViewById(R.id.zeit00);
            ImageView img00 = (ImageView) convertView.findViewById(R.id.img00);
            TextView temp00 = (TextView) convertView.findViewById(R.id.temp00);
            TextView druck00 = (TextView) convertView.findViewById(R.id.druck00);
            TextView feucht00 = (TextView) convertView.findViewById(R.id.feucht00);
            TextView regen00 = (TextView) convertView.findViewById(R.id.regen00);
            TextView wind00 = (TextView) convertView.findViewById(R.id.wind00);
            TextView richt00 = (TextView) convertView.findViewById(R.id.richt00);
            TextView schnee00 = (TextView) convertView.findViewById(R.id.schnee00);
            // 03:00
            RelativeLayout rl03 = (RelativeLayout) convertView.findViewById(R.id.rl03);
            rl03.setVisibility(View.GONE);
            TextView zeit03 = (TextView) convertView.findViewById(R.id.zeit03);
            ImageView img03 = (ImageView) convertView.findViewById(R.id.img03);
            TextView temp03 = (TextView) convertView.findViewById(R.id.temp03);
            TextView druck03 = (TextView) convertView.findViewById(R.id.druck03);
            TextView feucht03 = (TextView) convertView.findViewById(R.id.feucht03);
            TextView regen03 = (TextView) convertView.findViewById(R.id.regen03);
            TextView wind03 = (TextView) convertView.findViewById(R.id.wind03);
            TextView richt03 = (TextView) convertView.findViewById(R.id.richt03);
            TextView schnee03 = (TextView) convertView.findViewById(R.id.schnee03);
            // 06:00
            RelativeLayout rl06 = (RelativeLayout) convertView.findViewById(R.id.rl06);
            rl06.setVisibility(View.GONE);
            TextView zeit06 = (TextView) convertView.findViewById(R.id.zeit06);
            ImageView img06 = (ImageView) convertView.findViewById(R.id.img06);
            TextView temp06 = (TextView) convertView.findViewById(R.id.temp06);
            TextView druck06 = (TextView) convertView.findViewById(R.id.druck06);
            TextView feucht06 = (TextView) convertView.findViewById(R.id.feucht06);
            TextView regen06 = (TextView) convertView.findViewById(R.id.regen06);
            TextView wind06 = (TextView) convertView.findViewById(R.id.wind06);
            TextView richt06 = (TextView) convertView.findViewById(R.id.richt06);
            TextView schnee06 = (TextView) convertView.findViewById(R.id.schnee06);
            // 09:00
            RelativeLayout rl09 = (RelativeLayout) convertView.findViewById(R.id.rl09);
            rl09.setVisibility(View.GONE);
            TextView zeit09 = (TextView) convertView.findViewById(R.id.zeit09);
            ImageView img09 = (ImageView) convertView.findViewById(R.id.img09);
            TextView temp09 = (TextView) convertView.findViewById(R.id.temp09);
            TextView druck09 = (TextView) convertView.findViewById(R.id.druck09);
            TextView feucht09 = (TextView) convertView.findViewById(R.id.feucht09);
            TextView regen09 = (TextView) convertView.findViewById(R.id.regen09);
            TextView wind09 = (TextView) convertView.findViewById(R.id.wind09);
            TextView richt09 = (TextView) convertView.findViewById(R.id.richt09);
            TextView schnee09 = (TextView) convertView.findViewById(R.id.schnee09);
            // 12:00
            RelativeLayout rl12 = (RelativeLayout) convertView.findViewById(R.id.rl12);
            rl12.setVisibility(View.GONE);
            TextView zeit12 = (TextView) convertView.findViewById(R.id.zeit12);
            ImageView img12 = (ImageView) convertView.findViewById(R.id.img12);
            TextView temp12 = (TextView) convertView.findViewById(R.id.temp12);
            TextView druck12 = (TextView) convertView.findViewById(R.id.druck12);
            TextView feucht12 = (TextView) convertView.findViewById(R.id.feucht12);
            TextView regen12 = (TextView) convertView.findViewById(R.id.regen12);
            TextView wind12 = (TextView) convertView.findViewById(R.id.wind12);
            TextView richt12 = (TextView) convertView.findViewById(R.id.richt12);
            TextView schnee12 = (TextView) convertView.findViewById(R.id.schnee12);
            // 15:00
            RelativeLayout rl15 = (RelativeLayout) convertView.findViewById(R.id.rl15);
            rl15.setVisibility(View.GONE);
            TextView zeit15 = (TextView) convertView.findViewById(R.id.zeit15);
            ImageView img15 = (ImageView) convertView.findViewById(R.id.img15);
            TextView temp15 = (TextView) convertView.findViewById(R.id.temp15);
            TextView druck15 = (TextView) convertView.findViewById(R.id.druck15);
            TextView feucht15 = (TextView) convertView.findViewById(R.id.feucht15);
            TextView regen15 = (TextView) convertView.findViewById(R.id.regen15);
            TextView wind15 = (TextView) convertView.findViewById(R.id.wind15);
            TextView richt15 = (TextView) convertView.findViewById(R.id.richt15);
            TextView schnee15 = (TextView) convertView.findViewById(R.id.schnee15);
            // 18:00
            RelativeLayout rl18 = (RelativeLayout) convertView.findViewById(R.id.rl18);
            rl18.setVisibility(View.GONE);
            TextView zeit18 = (TextView) convertView.findViewById(R.id.zeit18);
            ImageView img18 = (ImageView) convertView.findViewById(R.id.img18);
            TextView temp18 = (TextView) convertView.findViewById(R.id.temp18);
            TextView druck18 = (TextView) convertView.findViewById(R.id.druck18);
            TextView feucht18 = (TextView) convertView.findViewById(R.id.feucht18);
            TextView regen18 = (TextView) convertView.findViewById(R.id.regen18);
            TextView wind18 = (TextView) convertView.findViewById(R.id.wind18);
            TextView richt18 = (TextView) convertView.findViewById(R.id.richt18);
            TextView schnee18 = (TextView) convertView.findViewById(R.id.schnee18);
            // 21:00
            RelativeLayout rl21 = (RelativeLayout) convertView.findViewById(R.id.rl21);
            rl21.setVisibility(View.GONE);
            TextView zeit21 = (TextView) convertView.findViewById(R.id.zeit21);
            ImageView img21 = (ImageView) convertView.findViewById(R.id.img21);
            TextView temp21 = (TextView) convertView.findViewById(R.id.temp21);
            TextView druck21 = (TextView) convertView.findViewById(R.id.druck21);
            TextView feucht21 = (TextView) convertView.findViewById(R.id.feucht21);
            TextView regen21 = (TextView) convertView.findViewById(R.id.regen21);
            TextView wind21 = (TextView) convertView.findViewById(R.id.wind21);
            TextView richt21 = (TextView) convertView.findViewById(R.id.richt21);
            TextView schnee21 = (TextView) convertView.findViewById(R.id.schnee21);

            // Unchecked cast; it holds because getChild returns the day's hourForecastList.
            List<HourForecast> hourList = (List<HourForecast>) getChild(groupPosition, childPosition);
            // These flags collect whether any entry of the day has rain or snow above zero; they
            // decide the column visibility after the loop.
            boolean isRain = false;
            boolean isSnow = false;
            // Each entry is assigned to a slot by its hour string; for example "13:00" falls into
            // the 12 slot. If two entries land in one slot, the later one overwrites the earlier,
            // and a string matching no case leaves no visible trace.
            for (HourForecast hf : hourList) {
                // Individual Values.
                switch (hf.getHourStrFromTxt()) {
                    case "00:00":
                    case "01:00":
                    case "02:00":
                        // 00 - 02 Uhr
                        zeit00.setText(hf.getHourStrFromTxt());
                        // The icon is set only when bytes exist; otherwise the image view keeps
                        // whatever it showed before.
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img00.setImageBitmap(img);
                        }
                        temp00.setText(hf.weather.temperature.getTempStr());
                        druck00.setText(hf.weather.currentCondition.getPressureStr());
                        feucht00.setText(hf.weather.currentCondition.getHumidityStr());
                        // One entry with rain above zero is enough to show the rain column for the
                        // whole day.
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen00.setText(hf.weather.rain.getAmmountStr());
                        wind00.setText(hf.weather.wind.getSpeedStr());
                        richt00.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee00.setText(hf.weather.snow.getAmmountStr());
                        // The slot row becomes visible only after its values are set.
                        rl00.setVisibility(View.VISIBLE);
                        break;
                    // Hours 03, 04 and 05 share the 03 slot; the label shows the entry's own hour
                    // string, so a 04:00 entry reads 04:00.
                    case "03:00":
                    case "04:00":
                    case "05:00":
                        // 03 - 05 Uhr
                        zeit03.setText(hf.getHourStrFromTxt());
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img03.setImageBitmap(img);
                        }
                        temp03.setText(hf.weather.temperature.getTempStr());
                        druck03.setText(hf.weather.currentCondition.getPressureStr());
                        feucht03.setText(hf.weather.currentCondition.getHumidityStr());
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen03.setText(hf.weather.rain.getAmmountStr());
                        wind03.setText(hf.weather.wind.getSpeedStr());
                        richt03.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee03.setText(hf.weather.snow.getAmmountStr());
                        rl03.setVisibility(View.VISIBLE);
                        break;
                    // Hours 06 to 08 go to the 06 slot, with the same fields and rain and snow
                    // checks as the slots before.
                    case "06:00":
                    case "07:00":
                    case "08:00":
                        // 06 - 08 Uhr
                        zeit06.setText(hf.getHourStrFromTxt());
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img06.setImageBitmap(img);
                        }
                        temp06.setText(hf.weather.temperature.getTempStr());
                        druck06.setText(hf.weather.currentCondition.getPressureStr());
                        feucht06.setText(hf.weather.currentCondition.getHumidityStr());
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen06.setText(hf.weather.rain.getAmmountStr());
                        wind06.setText(hf.weather.wind.getSpeedStr());
                        richt06.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee06.setText(hf.weather.snow.getAmmountStr());
                        rl06.setVisibility(View.VISIBLE);
                        break;
                    // Hours 09 to 11 go to the 09 slot.
                    case "09:00":
                    case "10:00":
                    case "11:00":
                        // 09 - 11 Uhr
                        zeit09.setText(hf.getHourStrFromTxt());
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img09.setImageBitmap(img);
                        }
                        temp09.setText(hf.weather.temperature.getTempStr());
                        druck09.setText(hf.weather.currentCondition.getPressureStr());
                        feucht09.setText(hf.weather.currentCondition.getHumidityStr());
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen09.setText(hf.weather.rain.getAmmountStr());
                        wind09.setText(hf.weather.wind.getSpeedStr());
                        richt09.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee09.setText(hf.weather.snow.getAmmountStr());
                        rl09.setVisibility(View.VISIBLE);
                        break;
                    // Hours 12 to 14 go to the 12 slot.
                    case "12:00":
                    case "13:00":
                    case "14:00":
                        // 12 - 14 Uhr
                        zeit12.setText(hf.getHourStrFromTxt());
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img12.setImageBitmap(img);
                        }
                        temp12.setText(hf.weather.temperature.getTempStr());
                        druck12.setText(hf.weather.currentCondition.getPressureStr());
                        feucht12.setText(hf.weather.currentCondition.getHumidityStr());
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen12.setText(hf.weather.rain.getAmmountStr());
                        wind12.setText(hf.weather.wind.getSpeedStr());
                        richt12.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee12.setText(hf.weather.snow.getAmmountStr());
                        rl12.setVisibility(View.VISIBLE);
                        break;
                    // Hours 15 to 17 go to the 15 slot.
                    case "15:00":
                    case "16:00":
                    case "17:00":
                        // 15 - 17 Uhr
                        zeit15.setText(hf.getHourStrFromTxt());
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img15.setImageBitmap(img);
                        }
                        temp15.setText(hf.weather.temperature.getTempStr());
                        druck15.setText(hf.weather.currentCondition.getPressureStr());
                        feucht15.setText(hf.weather.currentCondition.getHumidityStr());
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen15.setText(hf.weather.rain.getAmmountStr());
                        wind15.setText(hf.weather.wind.getSpeedStr());
                        richt15.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee15.setText(hf.weather.snow.getAmmountStr());
                        rl15.setVisibility(View.VISIBLE);
                        break;
                    // Hours 18 to 20 go to the 18 slot.
                    case "18:00":
                    case "19:00":
                    case "20:00":
                        // 18 - 20 Uhr
                        zeit18.setText(hf.getHourStrFromTxt());
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img18.setImageBitmap(img);
                        }
                        temp18.setText(hf.weather.temperature.getTempStr());
                        druck18.setText(hf.weather.currentCondition.getPressureStr());
                        feucht18.setText(hf.weather.currentCondition.getHumidityStr());
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen18.setText(hf.weather.rain.getAmmountStr());
                        wind18.setText(hf.weather.wind.getSpeedStr());
                        richt18.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee18.setText(hf.weather.snow.getAmmountStr());
                        rl18.setVisibility(View.VISIBLE);
                        break;
                    // Hours 21 to 23 go to the 21 slot, the last of the eight.
                    case "21:00":
                    case "22:00":
                    case "23:00":
                        // 21 - 23 Uhr
                        zeit21.setText(hf.getHourStrFromTxt());
                        if (hf.weather.iconData != null && hf.weather.iconData.length > 0) {
                            // Im Byte-Array weather.iconData liegt nun das Bild als Byte-Array vor.
                            Bitmap img = BitmapFactory.decodeByteArray(hf.weather.iconData, 0, hf.weather.iconData.length);
                            img21.setImageBitmap(img);
                        }
                        temp21.setText(hf.weather.temperature.getTempStr());
                        druck21.setText(hf.weather.currentCondition.getPressureStr());
                        feucht21.setText(hf.weather.currentCondition.getHumidityStr());
                        if (hf.weather.rain.getAmmount() > 0) {
                            isRain = true;
                        }
                        regen21.setText(hf.weather.rain.getAmmountStr());
                        wind21.setText(hf.weather.wind.getSpeedStr());
                        richt21.setText(hf.weather.wind.getDegStr());
                        if (hf.weather.snow.getAmmount() > 0) {
                            isSnow = true;
                        }
                        schnee21.setText(hf.weather.snow.getAmmountStr());
                        rl21.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // The rain column is shown or hidden for all eight slots together: with one slot at
            // 0.5 mm and the rest at 0, the header and every rain cell are visible, zeros
            // included.
            if (!isRain) {
                tvRegen.setVisibility(View.GONE);
                regen00.setVisibility(View.GONE);
                regen03.setVisibility(View.GONE);
                regen06.setVisibility(View.GONE);
                regen09.setVisibility(View.GONE);
                regen12.setVisibility(View.GONE);
                regen15.setVisibility(View.GONE);
                regen18.setVisibility(View.GONE);
                regen21.setVisibility(View.GONE);
            } else {
                tvRegen.setVisibility(View.VISIBLE);
                regen00.setVisibility(View.VISIBLE);
                regen03.setVisibility(View.VISIBLE);
                regen06.setVisibility(View.VISIBLE);
                regen09.setVisibility(View.VISIBLE);
                regen12.setVisibility(View.VISIBLE);
                regen15.setVisibility(View.VISIBLE);
                regen18.setVisibility(View.VISIBLE);
                regen21.setVisibility(View.VISIBLE);
            }
            // Same rule for the snow header and cells, driven by isSnow.
            if (!isSnow) {
                tvSchnee.setVisibility(View.GONE);
                schnee00.setVisibility(View.GONE);
                schnee03.setVisibility(View.GONE);
                schnee06.setVisibility(View.GONE);
                schnee09.setVisibility(View.GONE);
                schnee12.setVisibility(View.GONE);
                schnee15.setVisibility(View.GONE);
                schnee18.setVisibility(View.GONE);
                schnee21.setVisibility(View.GONE);
            } else {
                tvSchnee.setVisibility(View.VISIBLE);
                schnee00.setVisibility(View.VISIBLE);
                schnee03.setVisibility(View.VISIBLE);
                schnee06.setVisibility(View.VISIBLE);
                schnee09.setVisibility(View.VISIBLE);
                schnee12.setVisibility(View.VISIBLE);
                schnee15.setVisibility(View.VISIBLE);
                schnee18.setVisibility(View.VISIBLE);
                schnee21.setVisibility(View.VISIBLE);
            }
            // The recycled or new view is returned with its slots and columns set for this day.
            return convertView;
        }
    }
}
