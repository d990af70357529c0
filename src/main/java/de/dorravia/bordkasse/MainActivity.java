/*
 * Hosts the app's only screen: a toolbar, a navigation drawer and one container that each drawer
 * entry or menu action fills by replacing its fragment. On creation it opens and closes the
 * database once, then shows the overview. The options menu opens the preferences and can insert or
 * delete demo data. Its demo items follow the demo flag in the settings table and the tour and
 * crew counts. For weather, setWetter reads the language and unit preferences and builds a
 * location query in _city, either from the network location or from a city dialog, and
 * startWetterFragment then passes these four fields to WetterFragment.
 */
package de.dorravia.bordkasse;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import de.dorravia.bordkasse.model.Crew_Data;
import de.dorravia.bordkasse.model.Settings;
import de.dorravia.bordkasse.model.Settings_Data;
import de.dorravia.bordkasse.model.Toern_Data;

import java.net.URLEncoder;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	public static final String LOG_TAG = MainActivity.class.getSimpleName();
	/**
	 * Set to the application context in onCreate, so it is null until the first activity is
	 * created; the application context lives longer than this activity.
	 */
	public static Context CONTEXT = null;
    /**
     * Request code used when the preferences activity is started from the options menu.
     */
    private static final int EMAIL_SETTINGS = 1;
	/**
	 * Holds the last city-input dialog that getLocationInputDialog created, whether or not it was
	 * shown.
	 */
	private AlertDialog alertD;
	/**
	 * Guards the city dialog: getLocationInputDialog shows a dialog only while this is 0 and then
	 * sets it to 1, and both dialog buttons set it back to 0.
	 */
	private int dialogCount;
    /**
     * _city holds a query part, either "q=" plus a URL-encoded city name or "lon=..&lat=..". The
     * other three are filled by setWetter, and WetterFragment receives all four.
     */
    private String _city,_lang,_tempEinheit,_speedEinheit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.CONTEXT = getApplicationContext();

		// Db erzeugen falls noch nicht erfolgt
		Log.d(LOG_TAG + " " + DateTime.getAktLogDateTimeString(this),"SEEFAHRT Bordkasse 2.5 ist gestartet!");
		// Only the side effect of opening the database is needed here, so the handle and the
		// helper are closed right after the path is logged.
		DbHelper _dbHelper = new DbHelper(this);
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		Log.d(LOG_TAG, "Datenbank-Referenz erhalten. Pfad zur Datenbank: "+ db.getPath());
		db.close();
		_dbHelper.close();

		setContentView(R.layout.activity_main);

        // From API level 10 up, the main thread's StrictMode policy is replaced by one that
        // permits everything, so disk and network calls made on the UI thread are not reported as
        // violations.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Taps on drawer entries arrive in onNavigationItemSelected of this activity.
        navigationView.setNavigationItemSelectedListener(this);

		// Each time the activity is created it starts with the overview, showing the tour saved as
		// the last one.
		setUebersicht();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the default back handling runs only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The demo flag and both table counts are read again each time the menu is prepared, so
        // the items reflect inserts or deletes made since the menu was last shown.
        Settings_Data setData = new Settings_Data(this);
        Settings setDaten = setData.getValue(getString(R.string.inserted_demo_data));
        boolean demoDatenEingefügt = setDaten.getValueAsBoolean();
        // prüfen ob demodaten eingefügt werden sollten und ob bereits Daten vorhanden sind
        Toern_Data toernData = new Toern_Data(this);
        int countToern =toernData.getCount();
        Crew_Data crewData = new Crew_Data(this);
        int countCrew = crewData.getCount();
        MenuItem demoInsert= menu.findItem(R.id.menu_insert_demo_data);
        MenuItem demoDelete=menu.findItem(R.id.menu_delete_demo_data);
        // findItem returns null if the inflated menu has no such item, and then the demo items are
        // left as they are.
        if (demoInsert!=null) {
            // Three states. Demo flag set: only delete is enabled. User data without the flag:
            // both items are hidden. Empty tables: only insert is enabled.
            // Both are shown first, because the menu keeps what an earlier call hid.
            demoInsert.setVisible(true);
            demoDelete.setVisible(true);
            if (demoDatenEingefügt) {
                demoInsert.setEnabled(false);
                demoDelete.setEnabled(true);
            } else if (countToern>0 || countCrew>0){
                // es sind schon Daten vorhanden, dann Demodaten löschen und einfügen nicht möglich
                demoDelete.setVisible(false);
                demoInsert.setVisible(false);
            } else{
                demoInsert.setEnabled(true);
                demoDelete.setEnabled(false);
            }
        }
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
		int id = item.getItemId();

		//Create our alert dialog


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // One builder with the demo-data title serves both demo cases; the preferences case never
        // uses it.
        builder.setTitle(getString(R.string.txtDemodatenTitel));

        switch (id) {
            case R.id.menu_email_settings:
                // Launch preference activity
                Intent i = new Intent(getApplicationContext(), AppPreferences.class);
                // Opens AppPreferences under the EMAIL_SETTINGS request code.
                startActivityForResult(i, EMAIL_SETTINGS);
                break;
            case R.id.menu_insert_demo_data:
                // The counts are read again here instead of relying on the menu state, so
                // insertion is refused whenever any tour or crew row exists.
                int countToern = new Toern_Data(getApplication()).getCount();
                int countCrew = new Crew_Data(getApplicationContext()).getCount();

                if(countCrew==0 && countToern ==0){
                    // es sind keine Daten vorhanden
                    builder.setMessage(getString(R.string.txtDemodatenText));

                    builder.setPositiveButton(getString(R.string.txtJa), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DbHelper dbHelper = new DbHelper(getApplication());
                            // Demo rows are inserted through a new writable database, then the
                            // overview is rebuilt so that it shows them.
                            dbHelper.insertDemoDaten(dbHelper.getWritableDatabase());
                            setUebersicht();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.txtNein), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                }else {
                    // With existing data only a message with an OK button appears, and nothing is
                    // inserted.
                    builder.setMessage(getString(R.string.txtKeineDemodatenText));
                    builder.setPositiveButton(getString(R.string.txtOk), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                // The dialog is built after the branch, so it shows whichever message and buttons
                // were chosen above.
                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.menu_delete_demo_data:
                builder.setMessage(getString(R.string.txtDeleteDemodatenText));
                builder.setPositiveButton(getString(R.string.txtJa), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DbHelper dbHelper = new DbHelper(getApplication());
                        // deleteDemoDaten takes no database handle, unlike insertDemoDaten. The
                        // overview is rebuilt afterwards so the removed rows disappear.
                        dbHelper.deleteDemoDaten();
                        setUebersicht();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.txtNein), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The alert variable declared in the insert case is in scope here because all
                // cases share one switch block; on this path it is assigned before it is used.
                alert = builder.create();
                alert.show();
                break;
            default:
                // Any id not handled above goes to the superclass, and its result is returned.
                ret = super.onOptionsItemSelected(item);
        }
		return ret;
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Each drawer entry maps to one set method that replaces the container fragment. An
		// unknown id changes nothing, but the drawer still closes and the tap counts as handled.
		int id = item.getItemId();

		if (id == R.id.nav_uebersicht) {
			setUebersicht();
		} else if (id == R.id.nav_toern) {
			// -1 tells the list fragment to expand no group.
			setToernListView(-1);
		} else if (id == R.id.nav_crew) {
			setCrewListView(-1);
		} else if (id == R.id.nav_cash) {
			setAbrechnen();
		} else if (id == R.id.nav_wizard) {
			setInsertWizard();
        } else if (id == R.id.nav_gps) {
            setGpsDaten();
        } else if (id == R.id.nav_wetter) {
            setWetter();
		} else if (id == R.id.nav_info) {
			setInfo();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Rebuilds the overview for the tour index saved under uebersicht_last_toern.
	 */
	public void setUebersicht() {
        Integer lastIndex = 0;

        Settings_Data setDaten = new Settings_Data(this);
        Settings letzterTurn = setDaten.getValue(getString(R.string.uebersicht_last_toern));
        // An empty stored value means no tour has been chosen yet, so the default index 0 is kept;
        // any other value is parsed by getValueAsInteger.
        if (!"".equals(letzterTurn.getValue())){
            lastIndex = letzterTurn.getValueAsInteger();
        }

		setTitle(getString(R.string.title_uebersicht));

        UebersichtFragment fragment = UebersichtFragment.newInstance(lastIndex);
		// Create new fragment and transaction
        FragmentManager fragementManager = getSupportFragmentManager();
        // replace removes whatever fragment the container holds and adds the new one. The same
        // pattern is used by every other screen method below.
        FragmentTransaction transaction = fragementManager.beginTransaction();

        // replacing the fragment
        transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
	}

	/**
	 * groupExpand is the index of the tour group that ToernFragment expands after loading, or -1
	 * for none.
	 */
	public void setToernListView(int groupExpand) {
		setTitle(getString(R.string.title_toern));
		// Create new fragment and transaction
		ToernFragment fragment = ToernFragment.newInstance(groupExpand);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replacing the fragment
		transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
	}

	/**
	 * groupExpand is passed unchanged to CrewFragment; the drawer passes -1.
	 */
	public void setCrewListView(int groupExpand) {
		setTitle(getString(R.string.title_crew));
		CrewFragment fragment = CrewFragment.newInstance(groupExpand);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replacing the fragment
		transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
	}

	public void setAbrechnen() {
		setTitle(getString(R.string.title_abrechnen));
		// Create new fragment and transaction
		AbrechnenFragment fragment = AbrechnenFragment.newInstance(0);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replacing the fragment
		transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
	}

	public void setInsertWizard(){
		setTitle(getString(R.string.title_wizard));
		// Unlike most screens, the wizard fragment also receives this activity.
		InsertWizardFragment fragment = InsertWizardFragment.newInstance(0, this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
	}

    public void setGpsDaten(){
        setTitle(getString(R.string.title_gps));
        // GpsFragment receives this activity twice, once in each of its last two parameters.
        GpsFragment fragment = GpsFragment.newInstance(0,this,this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
    }

    /**
     * Routes by location mode: mode 0 uses the last network location and shows the weather at
     * once, mode 1 first asks for a city, and any other mode only sets a fixed city query. Without
     * a connection a network alert is shown instead.
     */
    public void setWetter() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With false, the defaults from wetter_settings are written only if they were never
        // applied before, so the keys read below are normally set.
        PreferenceManager.setDefaultValues(this, R.xml.wetter_settings, false);

        _lang = Locale.getDefault().getLanguage();
        _tempEinheit = prefs.getString("pref_key_temperature", "metric");
        _speedEinheit = prefs.getString("pref_key_speed", "metric");
        // The mode is stored as a string, for example "1" becomes 1. A value that is not a number
        // makes parseInt throw NumberFormatException.
        int locationTyp = Integer.parseInt(prefs.getString("pref_key_setLocation","0"));

        Boolean isNetworkAvailable = CheckConnectivity.checkNow(getApplicationContext());
        if (isNetworkAvailable) {
            switch (locationTyp) {
                // Mode 0 fills _city synchronously, so the fragment can start right after it.
                case 0: getLocationLanLon();
                    startWetterFragment();
                    break;
                // Mode 1 only shows the dialog; the weather fragment is started from the dialog's
                // OK handler.
                case 1: getLocationInputDialog();
                    break;
                default:
                    try {
                        _city = "q=" + URLEncoder.encode("München", "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        else if(!isNetworkAvailable){
            // This alert uses the framework DialogFragment and fragment manager, not the support
            // versions used for the content fragments.
            DialogFragment networkFragment = new NetworkAlertDialogFragment();
            networkFragment.show(this.getFragmentManager(),"NetworkAlert");
        }
    }
    /**
     * Builds the query from the network provider's last cached fix, for example longitude 11.5 and
     * latitude 48.1 give "lon=11.5&lat=48.1". No new fix is requested. Without a cached fix it
     * falls back to the encoded name München.
     */
    private void getLocationLanLon(){
        LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
        String locationProvider = LocationManager.NETWORK_PROVIDER;
        Location lastKnowLocation = locationManager.getLastKnownLocation(locationProvider);
        if (lastKnowLocation!=null) {
            _city = "lon=" + lastKnowLocation.getLongitude() + "&lat=" + lastKnowLocation.getLatitude();
        } else {
            try {
                // UTF-8 encoding turns the umlaut into a percent-escaped byte pair. If encode
                // throws, the exception is only printed and _city keeps its earlier value.
                _city = "q=" + URLEncoder.encode("München", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows a dialog prefilled with the last city from the settings table. OK with text saves the
     * plain name, encodes it as a "q=" query and starts the weather fragment, while OK on empty
     * text or Cancel closes the dialog without weather.
     */
    private void getLocationInputDialog(){
        AlertDialog.Builder alertDialogBuilder;

        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.input_text_view, null);
        // init Settings_Data() und hole Name der letzten Stadt
        Settings_Data setData = new Settings_Data(this);
        // setData and setDaten are captured by the OK handler below, so that handler can store the
        // new city in this same settings row.
        Settings setDaten = setData.getValue(getString(R.string.last_city_name));
        String lastCity = setDaten.getValue();
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        // setup a dialog window
        final EditText inputText = (EditText) promptView.findViewById(R.id.edtInputText);
        inputText.requestFocus();
        inputText.setText(lastCity);
        alertDialogBuilder.setTitle(getString(R.string.dlgInputOrtTitle));
        // Because the dialog is not cancelable, the back key and taps outside do not close it;
        // only the two buttons do, and both reset dialogCount.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.txtOk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // get user input
                                _city = inputText.getText().toString();
                                // _city has already been overwritten with the raw text before this
                                // check, so an empty entry leaves _city empty.
                                if (!_city.isEmpty()) {
                                    // speichere neue Stadt
                                    setDaten.setValue(_city);
                                    // The plain name is saved before encoding, so the next prefill
                                    // shows it readable.
                                    setData.save(setDaten);

                                    try {
                                        // For example "Kiel" becomes "q=Kiel", and a space in a
                                        // name becomes '+'.
                                        _city = "q=" + URLEncoder.encode(_city, "UTF-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // weiter
                                    startWetterFragment();
                                    dialog.dismiss();
                                } else {
                                    dialog.cancel();
                                }

                                // Resetting the counter lets the next setWetter call show a dialog
                                // again.
                                dialogCount = 0;
                            }
                        })
                .setNegativeButton(getString(R.string.txtAbbrechen),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogCount = 0;
                                dialog.cancel();
                            }
                        });

        alertD = alertDialogBuilder.create();

        // Only a call made while no dialog is pending shows the dialog. Later calls still build a
        // dialog and store it in alertD, but do not show it.
        if (dialogCount == 0) {
            dialogCount = dialogCount + 1;
            alertD.show();
        }
    }

    /**
     * Depends on _city, _lang, _tempEinheit and _speedEinheit having been set earlier by setWetter
     * and the location step.
     */
    private void startWetterFragment(){
        setTitle(getString(R.string.title_wetter));
        WetterFragment fragment = WetterFragment.newInstance(0, this,this,_city,_lang,_tempEinheit, _speedEinheit);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
    }

	public void setInfo(){
		setTitle(getString(R.string.title_info));
		// InfoFragment always gets index 0.
		InfoFragment fragment = InfoFragment.newInstance(0);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).commit();
	}
}
