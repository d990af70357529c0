/*
 * Array adapter over crew members that draws each row in one of two layouts, chosen once in the
 * constructor from adapterTyp. In CREW_LIST_INPUT mode a row shows the id, a checkbox labelled
 * with the full name, and the birthday text, and the checkbox writes its state into checked. Any
 * other type shows id, full name, a birthday formatted as day.month.year, and email. Every getView
 * call inflates a new row, and convertView is not reused.
 */
package de.dorravia.bordkasse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.dorravia.bordkasse.model.Crew;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Crew_Adapter extends ArrayAdapter <Crew> {

    private Context context;
    private List<Crew> crewlist;
    private int resource;
    GlobalParam.ToernAdapter adapterTyp;
    // Ticks by position, so a row drawn again after scrolling shows its tick and OK reads every row.
    private boolean[] checked;

    public Crew_Adapter(Context context, List<Crew> crew_list, GlobalParam.ToernAdapter adapterTyp) {
        super(context, R.layout.crew_list_row, crew_list);
        this.context = context;
        this.crewlist = crew_list;
        this.adapterTyp = adapterTyp;
        // There is one flag per position of the list as it is at construction, and all start as
        // false, so every row starts unticked.
        this.checked = new boolean[crew_list.size()];
        switch (adapterTyp) {
            case CREW_LIST_INPUT:
                this.resource = R.layout.input_list_crew_row;
                break;
            default:
                this.resource = R.layout.crew_list_row;
        }
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        // With this pattern, a birthday on 5 March 1990 is shown as 05.03.1990.
        SimpleDateFormat sdf =  new SimpleDateFormat("dd.MM.yyyy");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each listener set below belongs only to this
        // row.
        View row = inflater.inflate(resource, parent, false);

        switch (adapterTyp) {
            case CREW_LIST_INPUT:
                // Die Crewliste_Zum wählen
                TextView toernCrewId = (TextView)row.findViewById(R.id.lblCrewId);
                toernCrewId.setText(""+crewlist.get(position).getCrew_id());
                CheckBox chkVollName = (CheckBox) row.findViewById(R.id.chkVollName);
                chkVollName.setText(crewlist.get(position).getVollname());
                // The tick is restored before the listener is attached, so restoring it does not
                // write back into checked.
                chkVollName.setChecked(checked[position]);
                chkVollName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener stores into the slot of the position this row was built
                        // for.
                        checked[position] = isChecked;
                    }
                });
                TextView lblGeburtstag = (TextView)row.findViewById(R.id.lblGeburtstag);
                lblGeburtstag.setText(crewlist.get(position).getGeburtstagAsString());
                break;
            default:
                // Die normale Anzeige
                TextView crew_id = (TextView)row.findViewById(R.id.toern_crew_id);
                TextView vollname = (TextView)row.findViewById(R.id.vollname);
                TextView geburtstag = (TextView)row.findViewById(R.id.geburtstag);
                TextView email = (TextView)row.findViewById(R.id.email);

                crew_id.setText(""+crewlist.get(position).getCrew_id());
                vollname.setText(crewlist.get(position).getVollname());
                Date date = crewlist.get(position).getGeburtstag();
                // Only this branch formats the Date itself, while the input branch uses the text
                // from getGeburtstagAsString.
                geburtstag.setText(sdf.format(date));
                email.setText(crewlist.get(position).getEmail());
        }

        return row;
    }
}
