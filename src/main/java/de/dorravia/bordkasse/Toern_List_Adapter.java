/*
 * Shows trips as expandable groups with their crew as children, and lets the user add, edit and
 * delete trips, add and delete crew, and set the skipper. Children are looked up in
 * toernListDetail by trip name, so that map needs an entry for every trip name in toernList. Each
 * dialog writes its change through a data class and then calls mainActivity.setToernListView to
 * rebuild the list, so this adapter never edits its own lists. getCrewInputDialog serves both the
 * add-crew button and groups with no crew, and dialogCount keeps it from stacking dialogs.
 */
package de.dorravia.bordkasse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.dorravia.bordkasse.model.Crew;
import de.dorravia.bordkasse.model.Crew_Data;
import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew;
import de.dorravia.bordkasse.model.ToernCrew_Data;
import de.dorravia.bordkasse.model.ToernCrew_Result;
import de.dorravia.bordkasse.model.Toern_Data;

import java.util.List;
import java.util.Map;

public class Toern_List_Adapter extends BaseExpandableListAdapter{
	
	Context context;
	
	List<Toern> toernList;
	/**
	 * Keyed by trip name, so two trips with the same name would share one crew list.
	 */
	Map<String, List<ToernCrew_Result>> toernListDetail;
	
	MainActivity mainActivity;
	AlertDialog alertD;
	/**
	 * 0 when no crew dialog is open and 1 while one is; it is set by getCrewInputDialog and reset
	 * by both of that dialog's buttons.
	 */
	int dialogCount;
	
	public Toern_List_Adapter(Context context, List<Toern> toernList,
			Map<String, List<ToernCrew_Result>> toernListDetail, Activity activity) {
		
		this.context = context;
		this.toernList = toernList;
		this.toernListDetail = toernListDetail;
		
		mainActivity = (MainActivity) activity;
	}

	public int getGroupCount() {
		return toernList.size(); 
	}

	public int getChildrenCount(int groupPosition) {
		// Throws if the map has no list for this trip name, so a trip without crew must still have
		// an empty list stored.
		int i = toernListDetail.get(((Toern)getGroup(groupPosition)).getToern_name()).size();
		int toernId = toernList.get(groupPosition).getToern_id();
		
		// a trip without crew immediately asks for crew members
		if (i == 0)
		{			
			// Passes 0 as toernCrewId because the trip has no crew row yet. The list may ask for
			// this count more than once, and dialogCount keeps that from opening more than one
			// dialog.
			getCrewInputDialog(groupPosition, 0, toernId);
		}
		
		return i;
	}
 
	public Object getGroup(int groupPosition) {
		return toernList.get(groupPosition);
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return toernListDetail.get(((Toern)getGroup(groupPosition)).getToern_name()).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public long getChildId(int groupPosition, int childPosition){
	return childPosition;
	}
	
	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup viewGroup) {

		// Captured as final for the edit and delete handlers below, which run after this method
		// has returned.
		final int toernId = toernList.get(groupPosition).getToern_id();
		String toernName = ((Toern)getGroup(groupPosition)).getToern_name();

		String toernStart = toernList.get(groupPosition).getStartAsString();
		String toernEnde = toernList.get(groupPosition).getEndeAsString();


		// A recycled row is reused as it is; every field and all three click handlers are set
		// again below, so nothing from its old trip remains.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.toern_list_row, null);
		}

		TextView tvToernName = (TextView) convertView
				.findViewById(R.id.toern_name);
		tvToernName.setTypeface(null, Typeface.BOLD);
		tvToernName.setText(toernName);

		TextView tvToernId = (TextView) convertView
				.findViewById(R.id.lblToernId);
		tvToernId.setText("" + toernId);

		TextView tvToernStart = (TextView) convertView
				.findViewById(R.id.start);
		tvToernStart.setText(toernStart);

		TextView tvToernEnde = (TextView) convertView
				.findViewById(R.id.ende);
		tvToernEnde.setText(toernEnde);
		
		ImageView btnAddToern = (ImageView) convertView.findViewById(R.id.btnAddToern);
		btnAddToern.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {      
				
				LayoutInflater inflater = LayoutInflater.from(context);
				View promptView = inflater.inflate(R.layout.toern_edit, null); 

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptView);

				final EditText edtToernName = (EditText) promptView.findViewById(R.id.edtToernName);
				final EditText edtToernStart = (EditText) promptView.findViewById(R.id.edtToernStart);
				new SetDate(context, edtToernStart);
				final EditText edtToernEnde = (EditText) promptView.findViewById(R.id.edtToernEnde);
				new SetDate(context, edtToernEnde);
				final CheckBox chkSkipperZahltMit = (CheckBox) promptView.findViewById(R.id.chkSkipperZahltMit);
				final CheckBox chkIstAbgerechnet = (CheckBox) promptView.findViewById(R.id.chkIstAbgerechnet);
				final EditText edtBeschreibung = (EditText) promptView.findViewById(R.id.edtBeschreibung);

				alertDialogBuilder.setTitle(context.getString(R.string.txtToernNeu));
				
				// set dialog message
				alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.txtOk),
						new DialogInterface.OnClickListener() {
					// Builds a new Toern from the dialog fields with no id set and saves it, then
					// passes -1 to setToernListView instead of a group position.
					public void onClick(DialogInterface dialog,int id) {

						Toern_Data data = new Toern_Data(context);

						Toern toern = new Toern(0);
						toern.setToern_name(edtToernName.getText().toString());
						toern.setStart(edtToernStart.getText().toString());
						toern.setEnde(edtToernEnde.getText().toString());
						toern.setSkipper_zahlt_mit(chkSkipperZahltMit.isChecked());
						toern.setIst_abgerechnet(chkIstAbgerechnet.isChecked());
						toern.setBeschreibung(edtBeschreibung.getText().toString());

						data.save(toern);

						mainActivity.setToernListView(-1);
						dialog.dismiss();
						
					}
				}).setNegativeButton(context.getString(R.string.txtAbbrechen),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertD = alertDialogBuilder.create();
				alertD.show();								
			}
		});
		
		// Fills the same toern_edit layout used for adding with the current trip values, so one
		// dialog serves both cases.
		ImageView btnEditToern = (ImageView) convertView.findViewById(R.id.btnEditToern);
		btnEditToern.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {      

				LayoutInflater inflater = LayoutInflater.from(context);
				View promptView = inflater.inflate(R.layout.toern_edit, null); 

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptView);
				
				final TextView lblToernId = (TextView) promptView.findViewById(R.id.lblToernId); 
				// Carries the trip id through the dialog so the OK handler can read it back into
				// the saved Toern.
				lblToernId.setText("" + toernId);
				
				final EditText edtToernName = (EditText) promptView.findViewById(R.id.edtToernName);
				edtToernName.setText(toernList.get(groupPosition).getToern_name());
				final EditText edtToernStart = (EditText) promptView.findViewById(R.id.edtToernStart);
				edtToernStart.setText(toernList.get(groupPosition).getStartAsString());
				new SetDate(context, edtToernStart);
				final EditText edtToernEnde = (EditText) promptView.findViewById(R.id.edtToernEnde);
				edtToernEnde.setText(toernList.get(groupPosition).getEndeAsString());
				new SetDate(context, edtToernEnde);
				final CheckBox chkSkipperZahltMit = (CheckBox) promptView.findViewById(R.id.chkSkipperZahltMit);
				chkSkipperZahltMit.setChecked(toernList.get(groupPosition).getSkipper_zahlt_mit());
				final CheckBox chkIstAbgerechnet = (CheckBox) promptView.findViewById(R.id.chkIstAbgerechnet);
				chkIstAbgerechnet.setChecked(toernList.get(groupPosition).getIst_abgerechnet());
				final EditText edtBeschreibung = (EditText) promptView.findViewById(R.id.edtBeschreibung);
				edtBeschreibung.setText(toernList.get(groupPosition).getBeschreibung());
				
				alertDialogBuilder.setTitle(context.getString(R.string.txtToernEdit));

				// set dialog message
				alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.txtOk),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							Toern_Data data = new Toern_Data(context);
							
							Toern toern = new Toern(0);
							// The id read back from lblToernId, which was set from toernId above,
							// ties the saved Toern to the trip being edited.
							toern.setToern_id(Integer.parseInt(lblToernId.getText().toString()));
							toern.setToern_name(edtToernName.getText().toString());
							toern.setStart(edtToernStart.getText().toString());
							toern.setEnde(edtToernEnde.getText().toString());
							// Uses the String setters, passing "true" or "false", where the add
							// dialog uses the boolean ones.
							toern.setSkipper_zahlt_mit("" + chkSkipperZahltMit.isChecked());
							toern.setIst_abgerechnet("" + chkIstAbgerechnet.isChecked());
							toern.setBeschreibung(edtBeschreibung.getText().toString());
							
							data.save(toern);
							
							// Passes this group's position, where the add and delete handlers pass
							// -1.
							mainActivity.setToernListView(groupPosition);
						
							dialog.dismiss();
						}
					}).setNegativeButton(context.getString(R.string.txtAbbrechen),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});

					AlertDialog alertD = alertDialogBuilder.create();
					alertD.show();
				}
		});
		
		ImageView btnDelToern = (ImageView) convertView.findViewById(R.id.btnDelToern);		
		btnDelToern.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {      
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.txtLoeschenTitel));
				builder.setMessage(context.getString(R.string.txtLoeschenText))
				.setPositiveButton(context.getString(R.string.txtJa),
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int id) {

						Toern_Data toern = new Toern_Data(context);
						// Uses the id captured when the row was drawn, so the dialog deletes the
						// trip the row showed at that time.
						toern.delete(toernId);

						mainActivity.setToernListView(-1);

						dialog.dismiss();

					}
				}).setNegativeButton(context.getString(R.string.txtNein),
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show(); 
			}
		});

		return convertView;
	}

	public View getChildView(final int groupPosition, int childPosition, 
			boolean isLastChild, View convertView, final ViewGroup viewGroup) {
		Boolean chkExists=false;
		
		// All four values come from the same ToernCrew_Result; each getChild call repeats the map
		// lookup by trip name.
		final int toernCrewId = ((ToernCrew_Result)getChild(groupPosition, childPosition)).getToern_crew_id();
		final int toernId = ((ToernCrew_Result)getChild(groupPosition, childPosition)).getToern_fk();
		String crewName = ((ToernCrew_Result)getChild(groupPosition, childPosition)).getVollname();
		boolean istSkipper = ((ToernCrew_Result)getChild(groupPosition, childPosition)).getIst_skipper();
		
			
		
		if (convertView == null) {
	 
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.toern_list_crew_row, null);
		}
		
		TextView tvToernCrewId = (TextView) convertView
				.findViewById(R.id.toern_crew_id);
			tvToernCrewId.setText("" + toernCrewId);
		
		TextView txtCrewName = (TextView) convertView
				.findViewById(R.id.vollname);
			txtCrewName.setText(crewName);	
		
		// Set from the data on every call, since a recycled row may still carry another crew
		// member's tick.
		final CheckBox ckIstSkipper = (CheckBox) convertView.findViewById(R.id.ist_skipper);
		ckIstSkipper.setChecked(istSkipper);
		ckIstSkipper.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				ToernCrew_Data data = new ToernCrew_Data(context);

				boolean isChecked = ckIstSkipper.isChecked();
				
				// only one skipper per trip
				if (isChecked)
					data.setAllIstSkipper(toernId, false);
				
				// Runs after the reset so that the clicked crew member is the one left set. For
				// example, with A as skipper, ticking B clears both A and B and then sets B.
				// Unticking only clears this row.
				data.setIstSkipper(toernCrewId, isChecked);
				mainActivity.setToernListView(groupPosition);
			}
		});		

		ImageView btnAddCrew = (ImageView) convertView.findViewById(R.id.btnAddCrew);
		btnAddCrew.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {      
				// Passes this row's toernCrewId and trip id, so the dialog offers crew for the
				// same trip and saves new rows for it.
				getCrewInputDialog(groupPosition, toernCrewId, toernId);
			}
		});
		
		ImageView btnDelImage = (ImageView) convertView.findViewById(R.id.btnDelCrew);
		btnDelImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {      
				
				// Uses the list view's context for this dialog and for ToernCrew_Data, where the
				// trip dialogs use the adapter's context.
				AlertDialog.Builder builder = new AlertDialog.Builder(viewGroup.getContext());
				builder.setTitle(context.getString(R.string.txtLoeschenTitel));
				builder.setMessage(context.getString(R.string.txtLoeschenText))
				.setPositiveButton(context.getString(R.string.txtJa),
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int id) {

						ToernCrew_Data toernCrew = new ToernCrew_Data(viewGroup.getContext());
						toernCrew.delete(toernCrewId);

						mainActivity.setToernListView(groupPosition);

						dialog.dismiss();
					}
				}).setNegativeButton(context.getString(R.string.txtNein),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();  
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
				
			}
		});

		return convertView;
	}
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Builds a dialog that lists crew from Crew_Data.getCrewListVerfuegbar for this trip, each
	 * with a checkbox. On OK it saves one ToernCrew for each ticked row and then rebuilds the list
	 * at groupPosition. When the crew list is empty, the list view gets no adapter and the no-data
	 * message is shown instead.
	 */
	private void getCrewInputDialog(final int groupPosition, final int toernCrewId, final int toernId)
	{					
		LayoutInflater inflater = LayoutInflater.from(context);
	
		View promptView = inflater.inflate(R.layout.input_list, null); 

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setView(promptView);			

		final ListView inputListView = (ListView) promptView.findViewById(R.id.inputListView);
		final TextView msg = (TextView) promptView.findViewById(R.id.msgKeineDaten);

		Crew_Data data = new Crew_Data(context);
		List<Crew> crewList = data.getCrewListVerfuegbar(toernId);
		
		if (crewList.size() != 0)
		{
			Crew_Adapter crew_adapter = new Crew_Adapter(context, 
					crewList, GlobalParam.ToernAdapter.CREW_LIST_INPUT); 
		
			inputListView.setAdapter(crew_adapter);
		}
		else
		{
			msg.setVisibility(View.VISIBLE);
		}
		
		alertDialogBuilder.setTitle(context.getString(R.string.txtCrewSelect));				     
			
			
		// set dialog message
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(context.getString(R.string.txtOk),
	  			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {

						// Reads checkboxes from a row view of every list position, also rows
						// scrolled out of view. With no rows, OK just cancels.
						int cnt = inputListView.getCount();
						if (cnt > 0) {

							for(int i = 0; i < cnt; i++){
	
								ToernCrew_Data data = new 
										ToernCrew_Data(context);
						
								View v = inputListView.getAdapter().getView(i, null, inputListView);
										
								CheckBox ck = (CheckBox) v.findViewById(R.id.chkVollName);
		
								boolean isChecked = ck.isChecked();
								
								if (isChecked){
																										
									TextView tvCrewId = (TextView) v.findViewById(R.id.lblCrewId);
													
									// The crew id comes from the row's hidden lblCrewId label; the
									// trip id is the one this dialog was opened for.
									ToernCrew toernCrew = new ToernCrew(toernId, Integer.parseInt(tvCrewId.getText().toString()));
									data.save(toernCrew);
								}
								
							}
							
							// Runs after the loop, so the list is rebuilt once for all saved crew.
							mainActivity.setToernListView(groupPosition);
							
							dialog.dismiss();
						
						} else {
							dialog.cancel();
						}
						
						// Reset on both branches so that the next call can show its dialog again.
						dialogCount = 0;
					}
				}).setNegativeButton(context.getString(R.string.txtAbbrechen),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialogCount = 0;
						dialog.cancel();
					}
				});

		// Built on every call, even when the guard below keeps it from showing; the field then
		// holds a dialog that is never shown.
		alertD = alertDialogBuilder.create();
		// show at most one crew selection dialog at a time
		if (dialogCount == 0)
		{
			dialogCount ++;
			alertD.show();
		}
	}
}
