/*
 * Shows every crew member from the database as an expandable list, with each member's tour results
 * as child rows. newInstance stores an integer in the arguments, onCreate copies it into mParam1,
 * and onCreateView inflates the layout and starts CrewDataTask. The task loads the members and,
 * for each one, the tour results, stored in _crewListDetail under the member's full name. Back on
 * the UI thread it builds a Crew_List_Adapter and expands the group at position mParam1 if that
 * group has children. If there are no members yet, it opens a dialog to enter the first one, and
 * saving that member calls MainActivity.setCrewListView(-1).
 */
package de.dorravia.bordkasse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.dorravia.bordkasse.model.Crew;
import de.dorravia.bordkasse.model.Crew_Data;
import de.dorravia.bordkasse.model.ToernCrew_Data;
import de.dorravia.bordkasse.model.Toern_Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrewFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    // Parameter wird initialisiert
    private static final String ARG_PARAM1 = "param1";

    // Variablen Deklaration
    private Integer mParam1;

    ExpandableListView _crewListView;
    /**
     * Maps each member's full name to that member's tour results. CrewDataTask.doInBackground
     * rebuilds it and the adapter reads it. Because the key is the full name, two members with the
     * same full name share one entry, and the later member's list replaces the earlier one.
     */
    Map<String, List<Toern_Result>> _crewListDetail;
    /**
     * Set in onCreateView. It is passed to inputNewCrew so that a saved member triggers a reload
     * through setCrewListView.
     */
    MainActivity mainActivity;

    /**
     * The integer is kept as the fragment argument ARG_PARAM1 and later read by onPostExecute as
     * the group position to expand. A negative value, such as -1, expands no group.
     */
    public static CrewFragment newInstance (Integer param1) {
        CrewFragment fragment = new CrewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Diese Methode wird automatisch beim Start des Fragmentes aufgerufen
     * @param savedInstanceState
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mParam1 keeps its default value.
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        // Mit Parametern in der statischen Methode newInstance lässt sich das Fragment beeinflussen.
        switch (mParam1) {
            default:
                // In diesem Beispiel ist zur Zeit niks zu tun, da Einstellungen im Fragment gar nicht oder nur über das Menü vorgenommen werden.
                break;
        }

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.crew_fragment, container, false);

        _crewListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        // Ermittelt die Crewliste und die Toern_Result_List
        CrewDataTask taskCrewData = new CrewDataTask();
        // Loading runs off the UI thread, so the view returned below is still empty and gets its
        // adapter in onPostExecute.
        taskCrewData.execute();


        return rootView;
    }

    /**
     * Builds a dialog from crew_edit for entering a new member, used by onPostExecute when the
     * database holds no members. OK builds a Crew with id 0 from the four fields, saves it through
     * Crew_Data and reloads the list with -1, so no group is expanded. Cancel only closes the
     * dialog. Because the dialog is not cancelable, it closes only through one of its two buttons.
     */
    private void inputNewCrew(MainActivity mainActivity) {
        View promptView = LayoutInflater.from(getContext()).inflate(R.layout.crew_edit, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptView);
        TextView view = (TextView) promptView.findViewById(R.id.lblCrewId);
        final EditText edtVorname = (EditText) promptView.findViewById(R.id.edtVorname);
        final EditText edtNachname = (EditText) promptView.findViewById(R.id.edtNachname);
        final EditText edtGeburtstag = (EditText) promptView.findViewById(R.id.edtGeburtstag);
        SetDate setDate = new SetDate(getContext(), edtGeburtstag);
        final EditText edtEmail = (EditText) promptView.findViewById(R.id.edtEmail);


        alertDialogBuilder.setTitle(getContext().getString(R.string.txtCrewNeu));

        alertDialogBuilder.setCancelable(false)
            .setPositiveButton(getContext().getString(R.string.txtOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    Crew_Data data = new Crew_Data(getContext());
                    // The id stays 0 for a new member, whereas the edit dialog in
                    // Crew_List_Adapter sets the existing id before saving.
                    Crew crew = new Crew(0);
                    crew.setVorname(edtVorname.getText().toString());
                    crew.setNachname(edtNachname.getText().toString());
                    // The birthday is passed on exactly as it was typed into the field.
                    crew.setGeburtstag(edtGeburtstag.getText().toString());
                    crew.setEmail(edtEmail.getText().toString());
                    data.save(crew);
                    mainActivity.setCrewListView(-1);

                    dialog.dismiss();
                }
            })
            .setNegativeButton(getContext().getString(R.string.txtAbbrechen), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int id){
                    dialog.cancel();
                }
            });

        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * Loads members and their tours in four stages. onPreExecute shows a horizontal progress
     * dialog, doInBackground reads the data and reports one step per member, onProgressUpdate
     * moves the bar, and onPostExecute attaches the adapter and dismisses the dialog. The String
     * parameters are not read.
     */
    private class CrewDataTask extends AsyncTask <String, Integer, List<Crew>> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute () {
            // The dialog must exist before doInBackground starts, because that method sets its
            // maximum.
            dialog = new ProgressDialog(getContext());
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
        }

        @Override
        protected List doInBackground (String... params) {

            Crew_Data crewData = new Crew_Data(getActivity());

            // Liest alle Crewmitglieder aus der Datenbank
            List<Crew> crewList = crewData.getCrewList();

            // The maximum is the member count, so with 4 members the bar moves through 1, 2, 3 and
            // 4 of 4.
            dialog.setMax(crewList.size());

            // Hashmap für die Detaildaten wird aufgebaut
            _crewListDetail = new HashMap<String, List<Toern_Result>>();

            ToernCrew_Data toernCrewData = new ToernCrew_Data(getActivity());
            List<Toern_Result> toernList;
            int i=0;

            for (Crew c: crewList) {
                // The counter is incremented before it is published, so the first member reports 1
                // and the last reports crewList.size(), which fills the bar completely.
                ++i;
                // Dialog wird aktualisiert
                publishProgress(i);
                // Ermittelt alle Toerndaten eines Crewmitgliedes
                toernList = toernCrewData.getToernDataList(c.getCrew_id());
                // Fuellt die Hashmap mit den Crewdaten
                _crewListDetail.put(c.getVollname(), toernList);
            }

            // The same list goes to onPostExecute, where its size decides between showing the
            // adapter and opening the input dialog.
            return crewList;
        }


        @Override
        protected void onPostExecute (List<Crew> crewList) {
            super.onPostExecute(crewList);
            // This value comes from the fragment argument, for example -1 after a member is added,
            // edited or deleted.
            int groupExpand = mParam1;
            // Wenn die Liste keine Daten enthält, soll ein Alertdialog zum Neuaufnahme eines Crewmitgliedes aufgebaut werden.
            if (crewList.size() != 0) {
                // Crew_List_Adapter wird instantiiert
                Crew_List_Adapter crewListAdapter = new Crew_List_Adapter(getActivity(), crewList, _crewListDetail, getActivity());
                _crewListView.setAdapter(crewListAdapter);

                // Wenn eine Child Gruppe gefunden wird
                if (groupExpand >= 0) {
                    // Asking for the child count has a side effect.
                    // Crew_List_Adapter.getChildrenCount opens the tour selection dialog for a
                    // member without tours, so this check can open that dialog.
                    int i= crewListAdapter.getChildrenCount(groupExpand);
                    // Es werden nur Gruppen vollständig geöffnet, die mindestens 1 Eintrag aufweisen
                    if (i>0) {
                        // For example, if mParam1 is 2 and the member at position 2 has 3 tours,
                        // group 2 opens. With 0 tours it stays closed.
                        _crewListView.expandGroup(groupExpand);
                    }
                }
            }
            else {
                // Es existieren noch keine Crewdaten, deshalb kommt der Eingabedialog
                inputNewCrew(mainActivity);
            }

            // The dialog closes in both branches, after the adapter has been attached or after the
            // input dialog has been opened.
            dialog.dismiss();
        }

        @Override
        protected void onProgressUpdate (Integer... values) {
            // values[0] ist der laufende Zähler, nicht die Schrittweite
            dialog.setProgress(values[0]);
        }
    }
}
