/*
 * Shows all tours as an expandable list whose children are each tour's crew rows. onCreateView
 * starts an AsyncTask that loads the tours and, for each tour, its crew list into a map keyed by
 * tour name, while a horizontal progress dialog counts up. When loading ends, the adapter is set
 * and the group given to newInstance is expanded if it has children. With no tours, a new-tour
 * dialog opens instead, and saving it makes MainActivity replace this fragment with a new tour
 * list.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew_Data;
import de.dorravia.bordkasse.model.ToernCrew_Result;
import de.dorravia.bordkasse.model.Toern_Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToernFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Index of the group to expand after loading, or -1 for none; it is read from the arguments in
     * onCreate.
     */
    private Integer mParam1;

    ExpandableListView _toernListView;
    /**
     * Crew rows per tour, keyed by tour name, so two tours with the same name share one key and
     * the later tour's list overwrites the earlier one.
     */
    Map<String, List<ToernCrew_Result>> _toernListDetail;
    /**
     * Set in onCreateView by casting the host activity, so this fragment needs MainActivity as its
     * host.
     */
    MainActivity mainActivity;

    private final String TAG = this.getClass().getSimpleName();

    public ToernFragment() {
        // Required empty public constructor
    }
    /**
     * The index is stored in the argument Bundle so that it survives recreation of the fragment; a
     * null param1 throws when it is unboxed for putInt.
     */
    public static ToernFragment newInstance(Integer param1) {
        ToernFragment fragment = new ToernFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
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
        mainActivity = (MainActivity) getActivity();
        final View rootView = inflater.inflate(R.layout.toern_fragment, container, false);
        _toernListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        ToernFragment.ToernDataTask taskToernData = new ToernFragment.ToernDataTask();
        // Loading runs off the UI thread: the empty view is returned at once and filled in
        // onPostExecute.
        taskToernData.execute();

        return rootView;
    }


    /**
     * Builds a tour with id 0 from the dialog fields and saves it; both date fields get a SetDate
     * picker. After saving, MainActivity replaces this fragment with a new tour list in which no
     * group is expanded.
     */
    private void inputNewToern(final MainActivity mainActivity ){
        AlertDialog.Builder alertDialogBuilder;
        final CheckBox chkSkipperZahltMit,chkIstAbgerechnet;
        final EditText edtBeschreibung;

        LayoutInflater li = LayoutInflater.from(getContext());
        View promptView = li.inflate(R.layout.toern_edit, null);

        alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptView);

        // setup a dialog window
        final EditText edtToernName = (EditText) promptView.findViewById(R.id.edtToernName);
        final EditText edtToernStart = (EditText) promptView.findViewById(R.id.edtToernStart);
        // The SetDate instance stays reachable through its focus-listener registration on the
        // field.
        new SetDate(getContext(), edtToernStart);
        final EditText edtToernEnde = (EditText) promptView.findViewById(R.id.edtToernEnde);
        new SetDate(getContext(), edtToernEnde);

        chkSkipperZahltMit = (CheckBox) promptView.findViewById(R.id.chkSkipperZahltMit);
        chkIstAbgerechnet = (CheckBox) promptView.findViewById(R.id.chkIstAbgerechnet);
        edtBeschreibung = (EditText) promptView.findViewById(R.id.edtBeschreibung);

        alertDialogBuilder.setTitle(getContext().getString(R.string.txtToernNeu));
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getContext().getString(R.string.txtOk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //get user input

                                Toern_Data data = new Toern_Data(getContext());
                                Toern toern = new Toern(0);
                                toern.setToern_name(edtToernName.getText().toString());
                                // Start and end are stored as the field text, which SetDate fills
                                // in dd.MM.yyyy form; they are not parsed here.
                                toern.setStart(edtToernStart.getText().toString());
                                toern.setEnde(edtToernEnde.getText().toString());
                                toern.setSkipper_zahlt_mit(chkSkipperZahltMit.isChecked());
                                toern.setIst_abgerechnet(chkIstAbgerechnet.isChecked());
                                toern.setBeschreibung(edtBeschreibung.getText().toString());
                                data.save(toern);
                                // Replacing the fragment reloads the list, so the new tour appears
                                // in it.
                                mainActivity.setToernListView(-1);
                                dialog.dismiss();

                            }
                        })
                .setNegativeButton(getContext().getString(R.string.txtAbbrechen),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();

    }

    /**
     * Loads the data in three AsyncTask steps: the progress dialog opens on the UI thread, tours
     * and crew lists are loaded in the background, and the adapter is set up back on the UI
     * thread.
     */
    private class ToernDataTask extends AsyncTask<String, Integer, List<Toern>> {
        ProgressDialog dialog;

        protected void onPreExecute() {              // 1. Darf auf die UI zugreifen
            dialog = new ProgressDialog(getContext());
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
        }

        @Override
        protected List doInBackground(String... args) {          // 2.

            Toern_Data toernData = new Toern_Data(getActivity());
            List<Toern> toernList = toernData.getToernList();
            // The maximum is the tour count, and publishProgress reports 1 to n, one step per
            // tour; for example, 3 tours give 1, 2 and 3 of 3.
            dialog.setMax(toernList.size());

            // Prepare list data
            _toernListDetail = new HashMap<>();

            // The detail map is rebuilt on every run, replacing the one from any earlier run.
            ToernCrew_Data toernCrewData = new ToernCrew_Data(getActivity());
            int i = 0;
            for (Toern t:toernList){
                i++;
                publishProgress(i);
                List<ToernCrew_Result> crewList = toernCrewData.getCrewDataList(t.getToern_id());
                _toernListDetail.put(t.getToern_name(),crewList);
            }

            return toernList;
        }
        @Override
        protected void onPostExecute(List<Toern> toernList){        // 3.Darf auf die UI zugreifen

            super.onPostExecute(toernList);
            // mParam1 is unboxed here, so it must have been set from the arguments in onCreate.
            final int groupExpand = mParam1;
            if(toernList.size()!=0){
                // Adapter initialisieren
                final Toern_List_Adapter toernListAdapter = new Toern_List_Adapter(getActivity(), toernList, _toernListDetail, getActivity());

                // ListView entsprechend setzen
                _toernListView.setAdapter(toernListAdapter);
                // A group is expanded only for a non-negative index whose group has children; for
                // example, -1 or a tour with no crew leaves every group collapsed.
                if (groupExpand>=0) {
                    int i =toernListAdapter.getChildrenCount(groupExpand);
                    if (i>0){
                        _toernListView.expandGroup(groupExpand);
                    }
                }

            }else{
                // With no tours at all, the new-tour dialog opens instead of an empty list.
                inputNewToern(mainActivity);
            }
            // The progress dialog is closed in both branches.
            dialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {         // Darf auf die UI zugreifen
            // values[0] is the 1-based number of the tour being processed.
            dialog.setProgress(values[0]);
        }
    }
}
