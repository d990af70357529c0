/*
 * Shows, for the toern picked in a spinner, the total expenses, the share per person and an
 * expandable list of each crew member with their payments. onCreate reads the start position from
 * the arguments, and onCreateView fills the spinner from the stored toerns and then registers this
 * fragment as its listener. Each selection saves the chosen position as a setting, queries the
 * totals and crew data by that toern's id and builds a fresh adapter for the expandable list. The
 * target views are found through the activity, so the layout must already be part of the
 * activity's view hierarchy when a selection arrives.
 */
package de.dorravia.bordkasse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.dorravia.bordkasse.model.Kasse;
import de.dorravia.bordkasse.model.Kasse_Data;
import de.dorravia.bordkasse.model.Settings;
import de.dorravia.bordkasse.model.Settings_Data;
import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew_Data;
import de.dorravia.bordkasse.model.ToernCrew_Result;
import de.dorravia.bordkasse.model.Toern_Data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UebersichtFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UebersichtFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private final String TAG = getClass().getSimpleName();

    private static final String ARG_PARAM1 = "param1";

    /**
     * Spinner position to preselect; it stays null without arguments, and onCreateView unboxes it,
     * so the fragment has to be created through newInstance.
     */
    private Integer mParam1;

    ExpandableListView crewListView;
    /**
     * Rebuilt on every selection; the adapter receives these same instances.
     */
    List<ToernCrew_Result> crewList;
    /**
     * Payments per crew member, keyed by the full name returned by getVollname.
     */
    HashMap<String, List<Kasse>> kasseListDetail;
    int spinnerSelectedIndex;

    public UebersichtFragment() {
    }

    /**
     * The position goes into the argument bundle so it is still there when the system re-creates
     * the fragment; a null param1 fails when unboxed for putInt.
     */
    public static UebersichtFragment newInstance(Integer param1) {
        UebersichtFragment fragment = new UebersichtFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        spinnerSelectedIndex = mParam1;
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.uebersicht_fragment, container, false);
        Spinner spinner = rootView.findViewById(R.id.spinner);

        Toern_Data toernData = new Toern_Data(getActivity());
        List<Toern> toernList = toernData.getToernList(false);
        List<SimpleObject> simpleList = new ArrayList<>();
        // With no toerns the spinner gets no adapter and no listener, so the totals and the list
        // stay as the layout defines them.
        if(toernList.size() != 0) {
            for (Toern t : toernList) {
                SimpleObject so = new SimpleObject();
                so.id = t.getToern_id();
                so.name = t.getToern_name();
                simpleList.add(so);
            }

            ArrayAdapter<SimpleObject> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, simpleList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // The listener is attached right after the selection is set; the spinner reports the
            // initial selection once it is laid out, which fills the overview for the preselected
            // toern, or for the first one when the list no longer holds the remembered position.
            spinner.setSelection(spinnerSelectedIndex < simpleList.size() ? spinnerSelectedIndex : 0);
            spinner.setOnItemSelectedListener(this);
        }

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long selectedIndex) {
        // The two-decimal pattern comes from a string resource, so every amount on this screen is
        // formatted the same way.
        DecimalFormat df = new DecimalFormat(getString(R.string.dezimal_format_2));

        Settings_Data settings_data = new Settings_Data(getActivity());
        Settings settings = new Settings();
        settings.setKey(getActivity().getString(R.string.uebersicht_last_toern));
        // For an ArrayAdapter the row id equals the position, so the stored value is the index of
        // the chosen toern in the spinner.
        settings.setValue(selectedIndex);
        settings_data.save(settings);

        // The selected SimpleObject carries the toern id that every query below uses.
        SimpleObject o = (SimpleObject)  adapterView.getSelectedItem();

        ToernCrew_Data data = new ToernCrew_Data(adapterView.getContext());

        TextView summeAusgaben = getActivity().findViewById(R.id.lblSummeAusgaben);
        summeAusgaben.setText(df.format(data.getGesamtAusgabe(o.id)));

        TextView summeProPerson = getActivity().findViewById(R.id.lblSummeProPerson);
        summeProPerson.setText(df.format(data.getAnteilProPerson(o.id)));

        crewList =  data.getCrewDataList(o.id);
        // A new map on each selection, so payments of the previously shown toern do not remain.
        kasseListDetail = new HashMap<>();
        crewListView = getActivity().findViewById(R.id.expandableListView);

        Kasse_Data kasseData = new Kasse_Data(getContext());
        // One payment query per crew member; if two members have the same full name, the later
        // list replaces the earlier one under that key.
        for(ToernCrew_Result tc : crewList) {
            List<Kasse> kasseList = kasseData.getKasseList(tc.getToern_crew_id());
            kasseListDetail.put(tc.getVollname(), kasseList);
        }

        Uebersicht_List_Adapter uebersichtListAdapter = new Uebersicht_List_Adapter(
                getActivity(),
                crewList,
                kasseListDetail,
                getActivity());

        uebersichtListAdapter.notifyDataSetChanged();
        crewListView.setAdapter(uebersichtListAdapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
