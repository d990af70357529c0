/*
 * Runs a two-step wizard that records a new trip and then its crew, using a TabHost whose tab
 * indicators are shown and hidden to move the user forward and back. The first tab's Weiter button
 * saves the trip through Toern_Data and keeps the returned id in the shared toern field. On the
 * crew tab, both dialogs link crew members to that id through ToernCrew_Data: one picks from
 * members not yet assigned, one creates a new member. loadCrewList then rebuilds the list of
 * assigned members from the same id, and Ende hands control back to MainActivity.
 */
package de.dorravia.bordkasse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.dorravia.bordkasse.model.Crew;
import de.dorravia.bordkasse.model.Crew_Data;
import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew;
import de.dorravia.bordkasse.model.ToernCrew_Data;
import de.dorravia.bordkasse.model.Toern_Data;

import java.util.List;

public class InsertWizardFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private final String TAG = getClass().getSimpleName();
    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    /**
     * Tab indices, matching the order in which the two tabs are added in onCreateView.
     */
    private static final int TOERN_VIEW = 0;
    private static final int CREW_VIEW = 1;
    private Integer mParam1;
    MainActivity mainActivity;
    int spinnerSelectedIndex;
    View rootView;
    AlertDialog alertD;
    /**
     * Filled from the form and given its saved id when Weiter is pressed; the crew dialogs and
     * loadCrewList read that id, so they depend on Weiter having run first.
     */
    Toern toern = new Toern(0);
    Crew crew = new Crew(0);

    public InsertWizardFragment() {
        // Required empty public constructor
    }

    /**
     * The activity reference is set directly on the instance and is not part of the argument
     * bundle, so it does not survive re-creation by the system.
     */
    public static InsertWizardFragment newInstance(Integer param1, MainActivity mainActivity) {
        InsertWizardFragment fragment = new InsertWizardFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_PARAM1, param1);

        fragment.setArguments(args);

        fragment.mainActivity = mainActivity;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Unboxes the argument read in onCreate.
        spinnerSelectedIndex =  mParam1;
        final Context context = getContext();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.insert_wizard_fragment, container, false);
        // Null when the system recreated the fragment through the empty constructor.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        // controls
        final TabHost tabHost = (TabHost) rootView.findViewById(R.id.tab_host);
        Button btnTabToernWeiter = (Button)  rootView.findViewById(R.id.btnTabToernWeiter);
        Button btnTabCrewZurueck = (Button)  rootView.findViewById(R.id.btnTabCrewZurueck);
        Button btnTabCrewNeu     = (Button)  rootView.findViewById(R.id.btnTabCrewNeu);
        Button btnTabCrewAuswahl = (Button)  rootView.findViewById(R.id.btnTabCrewAuswahl);
        Button btnTabEnde        = (Button)  rootView.findViewById(R.id.btnTabEnde);
        // Setup Tabs
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec("toern");
        spec.setContent(R.id.tabToern);
        spec.setIndicator(getString(R.string.tabToernText));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec("crew");
        spec.setContent(R.id.tabCrew);
        spec.setIndicator(getString(R.string.tabCrewText));
        tabHost.addTab(spec);
        // Hides the crew tab indicator so the user cannot reach the crew tab before the trip
        // exists in the database.
        tabHost.getTabWidget().getChildAt(CREW_VIEW).setVisibility(View.GONE);
        final EditText edtToernName = (EditText) rootView.findViewById(R.id.edtToernName);
        edtToernName.requestFocus();
        final EditText edtToernStart = (EditText) rootView.findViewById(R.id.edtToernStart);
        new SetDate(context, edtToernStart);
        final EditText edtToernEnde = (EditText) rootView.findViewById(R.id.edtToernEnde);
        new SetDate(context, edtToernEnde);
        final CheckBox chkSkipperZahltMit = (CheckBox) rootView.findViewById(R.id.chkSkipperZahltMit);
        final CheckBox chkIstAbgerechnet = (CheckBox) rootView.findViewById(R.id.chkIstAbgerechnet);
        final EditText edtBeschreibung = (EditText) rootView.findViewById(R.id.edtBeschreibung);

        /*
            Tab Toern
         */
        btnTabToernWeiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tabHost.getTabWidget().getChildAt(CREW_VIEW).setVisibility(View.VISIBLE);
                // The current tab is still the trip tab here, so this hides its indicator before
                // the data is saved.
                tabHost.getCurrentTabView().setVisibility(View.GONE);
                // speichere Datensatz
                Toern_Data data = new Toern_Data(context);
                toern.setToern_name(edtToernName.getText().toString());
                toern.setStart(edtToernStart.getText().toString());
                toern.setEnde(edtToernEnde.getText().toString());
                toern.setSkipper_zahlt_mit(chkSkipperZahltMit.isChecked());
                toern.setIst_abgerechnet(chkIstAbgerechnet.isChecked());
                toern.setBeschreibung(edtBeschreibung.getText().toString());
                // The id returned by save is kept on the same object; everything done later on the
                // crew tab uses it.
                toern.setToern_id(data.save(toern));
                // Tabs Reihenfolge anpassen
                tabHost.getTabWidget().getChildAt(TOERN_VIEW).setVisibility(View.GONE);
                // Switches to CREW_VIEW, the only indicator still visible.
                tabHost.setCurrentTab(1);
            }
        });

        /*
            Tab Crew
         */
        btnTabCrewZurueck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reverses Weiter's visibility changes so the trip form can be edited again; the
                // toern object keeps its id from the earlier save.
                tabHost.getTabWidget().getChildAt(TOERN_VIEW).setVisibility(View.VISIBLE);
                tabHost.getTabWidget().getChildAt(CREW_VIEW).setVisibility(View.GONE);
                tabHost.setCurrentTab(0);
            }
        });
        btnTabCrewAuswahl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // show() inside the dialog method does not wait for the user, so loadCrewList runs
                // at once; the dialog's OK handler refreshes the list again after saving.
                getCrewSelectDialog();
                loadCrewList(context);
            }
        });
        btnTabCrewNeu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // get edit crew layout
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View promptView = layoutInflater.inflate(R.layout.crew_edit, null);
                // create alert dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptView);
                // find views by id
                TextView tvCrewId = (TextView) promptView.findViewById(R.id.lblCrewId);
                final EditText edtVorname = (EditText) promptView.findViewById(R.id.edtVorname);
                final EditText edtNachname = (EditText) promptView.findViewById(R.id.edtNachname);
                final EditText edtGeburtstag = (EditText) promptView.findViewById(R.id.edtGeburtstag);
                new SetDate(context, edtGeburtstag);
                final EditText edtEmail = (EditText) promptView.findViewById(R.id.edtEmail);
                final CheckBox chkIstSkipper = (CheckBox) promptView.findViewById(R.id.ist_skipper);
                // Only this dialog shows the skipper check box; its value goes onto the trip-crew
                // link, not onto the crew record.
                chkIstSkipper.setVisibility(View.VISIBLE);
                // setup a dialog window
                alertDialogBuilder.setTitle(context.getString(R.string.txtCrewNeu));
                // Not cancelable, so the dialog closes only through OK or Abbrechen.
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton(context.getString(R.string.txtOk), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Crew_Data data = new Crew_Data(context);
                                // A local object that shadows the crew field; each OK press saves
                                // a new member.
                                Crew crew = new Crew(0);
                                crew.setVorname(edtVorname.getText().toString());
                                crew.setNachname(edtNachname.getText().toString());
                                crew.setGeburtstag(edtGeburtstag.getText().toString());
                                crew.setEmail(edtEmail.getText().toString());
                                crew.setCrew_id(data.save(crew));
                                // assign the new crew member to the current toern
                                ToernCrew_Data tc_data = new ToernCrew_Data(context);
                                // Links the saved member to the trip using both ids returned by
                                // the save calls.
                                ToernCrew tc = new ToernCrew(toern.getToern_id(), crew.getCrew_id());
                                tc.setIst_skipper(chkIstSkipper.isChecked());
                                tc_data.save(tc);
                                loadCrewList(context);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.txtAbbrechen), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // A local variable, separate from the alertD field used by the selection dialog.
                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();

            }
        });
        btnTabEnde.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves the wizard; nothing is saved here, since the trip and crew links were
                // written when their buttons were pressed.
                mainActivity.setUebersicht();
            }
        });
        return rootView;
    }

    /**
     * Listener methods with empty bodies; selecting an item has no effect here.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Queries the members assigned to the current trip and shows them in the crew tab's list. For
     * an empty result no adapter is set, so any list shown before stays as it was.
     */
    private void loadCrewList(Context context) {
        Crew_Data data = new Crew_Data(context);
        List<Crew> crewList = data.getCrewList(toern.getToern_id());
        ListView crewListView = (ListView) rootView.findViewById(R.id.crew_list);
        if (crewList.size() != 0) {
            CrewListAdapter crew_adapter = new CrewListAdapter(context, crewList);
            crewListView.setAdapter(crew_adapter);
        }
    }

    /**
     * Builds and shows a dialog listing members not yet assigned to the current trip; on OK each
     * checked member is linked to the trip. The trip id is copied into a final local so the click
     * handler can use it.
     */
    private void getCrewSelectDialog() {
        final Context context = getContext();
        final int toernId = toern.getToern_id();
        // get input list layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View promptView = layoutInflater.inflate(R.layout.input_list, null);
        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);
        // find views by id
        final ListView inputListView = (ListView) promptView.findViewById(R.id.inputListView);
        Crew_Data data = new Crew_Data(context);
        List<Crew> crewList = data.getCrewListVerfuegbar(toernId);
        // With no available members no adapter is set, so the list count is zero and OK saves
        // nothing.
        if (crewList.size() != 0) {
            Crew_Adapter crew_adapter = new Crew_Adapter(context, crewList, GlobalParam.ToernAdapter.CREW_LIST_INPUT);
            inputListView.setAdapter(crew_adapter);
        }
        // setup a dialog window
        alertDialogBuilder.setTitle(context.getString(R.string.txtCrewNeu));
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(context.getString(R.string.txtOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Every row is read from the adapter, also rows scrolled out of view.
                        for (int i=0; i<inputListView.getCount(); i++) {
                            // A new data object is created for every row, whether or not that row
                            // is checked.
                            ToernCrew_Data data = new ToernCrew_Data(context);
                            // Passing null as the recycled view asks the adapter for a new row
                            // view for index i. The check state is then read from that returned
                            // view.
                            View v = inputListView.getAdapter().getView(i, null, inputListView);
                            final CheckBox ck = (CheckBox) v.findViewById(R.id.chkVollName);
                            boolean isChecked = ck.isChecked();
                            if (isChecked) {
                                final TextView tvCrewId = (TextView) v.findViewById(R.id.lblCrewId);
                                // The member id is taken from the row's label text, so
                                // Integer.parseInt throws if that text is not a whole number.
                                ToernCrew toernCrew = new ToernCrew(toernId, Integer.parseInt(tvCrewId.getText().toString()));
                                data.save(toernCrew);
                            }
                        }
                        loadCrewList(context);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.txtAbbrechen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Kept in a field, so it refers to the most recently shown selection dialog.
        alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * Read-only list adapter for assigned crew members that shows only each member's full name.
     */
    private class CrewListAdapter extends BaseAdapter {
        private List<Crew> listData;
        private LayoutInflater layoutInflater;

        public CrewListAdapter(Context aContext, List<Crew> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id, so ids are only stable while the list stays
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String vollName = ((Crew)getItem(position)).getVollname();
            String geburtstagStr = listData.get(position).getGeburtstagAsString();
            // Rows are inflated only when there is no view to reuse; the visibility settings below
            // run on every call, so reused rows come out the same.
            if (convertView == null)
                convertView = layoutInflater.inflate(R.layout.crew_list_row, null);
            // The row layout has edit, add and delete buttons plus email and birthday fields; all
            // of them are hidden here so the row shows just the name.
            final View v = (View) convertView.findViewById(R.id.btnEditCrew);
            v.setVisibility(View.GONE);
            final View w = (View) convertView.findViewById(R.id.btnAddCrew);
            w.setVisibility(View.GONE);
            final View x = (View) convertView.findViewById(R.id.btnDelCrew);
            x.setVisibility(View.GONE);
            final View y = (View) convertView.findViewById(R.id.email);
            y.setVisibility(View.GONE);
            final View z = (View) convertView.findViewById(R.id.geburtstag);
            z.setVisibility(View.GONE);
            TextView listTitleTextView = (TextView) convertView.findViewById(R.id.vollname);
            // A null family with BOLD selects the default typeface in bold.
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(vollName);
            return convertView;
        }
    }
}
