/*
 * Builds one list row for each trip in a Toern list, using one of three layouts picked by the
 * adapter type given at construction: a plain trip list, a crew's trip list with a skipper
 * checkbox, or a pick list with a checkbox per trip. Each call to getView inflates a fresh row,
 * ignoring convertView, and fills it from the trip at that position. The id label and start date,
 * which every layout shares, are filled after the switch. Skipper clicks are written to the
 * database at once, while pick-list ticks live only in the checked array.
 */
package de.dorravia.bordkasse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew_Data;

import java.text.SimpleDateFormat;
import java.util.List;

public class Toern_Adapter extends ArrayAdapter<Toern>{

	
		private Context context;
		private List<Toern> toernlist;
		/**
		 * Set to 0 in the constructor and not changed in this file; getView copies it for the
		 * skipper click handler.
		 */
		private int crewId;
		// Ticks by position, so a row drawn again after scrolling shows its tick and OK reads every row.
		private boolean[] checked;
	
		GlobalParam.ToernAdapter adapterTyp;
	
		public Toern_Adapter(Context context, List<Toern> toern_list,
				GlobalParam.ToernAdapter adapterTyp) {
			super(context, R.layout.toern_list_row, toern_list);
			this.context = context;
			this.toernlist = toern_list;
			this.crewId = 0;
			// Sized once from the list, so the list must not grow while this adapter is in use, or
			// a new position would index past the end.
			this.checked = new boolean[toern_list.size()];
	
			this.adapterTyp = adapterTyp;
		}
	
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Dates show as day, month and four-digit year, separated by dots.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
	
			View row = null;
			final int toernId = toernlist.get(position).getToern_id();
			// Copied into a final local so the anonymous click handler below can capture it.
			final int crewId = this.crewId;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			// Only these three types are handled here; any other type leaves row null, and the
			// shared fields below would then throw.
			switch (adapterTyp) {
			case TOERN_LIST:
			{
				row = inflater.inflate(R.layout.toern_list_row, parent, false);
	
				TextView ende = (TextView) row.findViewById(R.id.ende);
				ende.setText(sdf.format(toernlist.get(position).getEnde()));
	
				TextView toern_name = (TextView) row.findViewById(R.id.toern_name);
				toern_name.setText(toernlist.get(position).getToern_name());
			}
				break;
			case CREW_DETAIL_TOERN_LIST:
			{
				row = inflater.inflate(R.layout.crew_detail_toern_list_row, parent, false);
	
				TextView toern_name = (TextView) row.findViewById(R.id.toern_name);
				toern_name.setText(toernlist.get(position).getToern_name());
	
				final CheckBox istSkipper = (CheckBox) row.findViewById(R.id.chkIstSkipper);
				istSkipper.setChecked(toernlist.get(position).getIst_skipper());
				istSkipper.setVisibility(View.VISIBLE);
				// Each click writes the new state straight to the database and to the Toern in
				// toernlist, so a redrawn row shows it.
				istSkipper.setOnClickListener(new View.OnClickListener() {
	
					public void onClick(View arg0) {
						boolean isChecked = istSkipper.isChecked();
	
						ToernCrew_Data data = new ToernCrew_Data(context);
						data.setIstSkipper(toernId, crewId, isChecked);
						toernlist.get(position).setIst_skipper(isChecked);
					}
				});
	
				TextView beschreibung = (TextView) row
						.findViewById(R.id.beschreibung);
				beschreibung.setText(toernlist.get(position).getBeschreibung());
			}
				break;
			case TOERN_LIST_INPUT:
			{
				row = inflater.inflate(R.layout.input_list_toern_row, parent, false);
	
				CheckBox chkToernName = (CheckBox) row.findViewById(R.id.chkToernName);
				chkToernName.setText(toernlist.get(position).getToern_name());
				chkToernName.setChecked(checked[position]);
				chkToernName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						checked[position] = isChecked;
					}
				});
	
				TextView ende = (TextView) row.findViewById(R.id.ende);
				ende.setText(sdf.format(toernlist.get(position).getEnde()));
			}
				break;
			}
	
			// Every layout used above must contain lblToernId and start views, since these are
			// filled for all three cases.
			TextView toern_id = (TextView) row.findViewById(R.id.lblToernId);
			toern_id.setText(String.valueOf(toernId));
	
			TextView toern_start = (TextView) row.findViewById(R.id.start);
			toern_start.setText(sdf.format(toernlist.get(position).getStart()));
	
			return row;
		}
	}
