/*
 * Expandable list adapter in which crew members are the groups and their tour results are the
 * children, looked up in crewListDetail by the member's full name. Group rows have buttons to add,
 * edit and delete members, and child rows have buttons to add and delete tour assignments. Each
 * change is written through Crew_Data or ToernCrew_Data and then followed by
 * MainActivity.setCrewListView: member changes pass -1 and tour changes pass the group position.
 * getToernInputDialog lists the tours available to a member and saves the ticked ones.
 * getChildrenCount opens that dialog for a member without tours, and dialogCount keeps a second
 * copy from being shown while one is open.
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
import de.dorravia.bordkasse.model.Toern_Data;
import de.dorravia.bordkasse.model.Toern_Result;

import java.util.List;
import java.util.Map;

public class Crew_List_Adapter extends BaseExpandableListAdapter {

    Context context;
    List<Crew> crewList;
    /**
     * Keyed by full name, in the same way CrewFragment builds it. Group and child lookups both go
     * through getVollname of the group's Crew.
     */
    Map<String, List<Toern_Result>> crewListDetail;
    MainActivity mainActivity;

    /**
     * Holds the tour selection dialog built most recently by getToernInputDialog, whether or not
     * it was shown.
     */
    AlertDialog alertD;
    /**
     * Is 0 when no tour selection dialog is open and 1 while one is. getToernInputDialog raises
     * it, and either button of that dialog sets it back to 0.
     */
    int dialogCount;

    public Crew_List_Adapter(Context context, List<Crew> crewList, Map<String, List<Toern_Result>> crewListDetail, Activity activity) {
        this.context = context;
        this.crewList = crewList;
        this.crewListDetail = crewListDetail;
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public int getGroupCount() {
        return crewList.size();
    }

    @Override
    public int getChildrenCount (int groupPosition) {
        int i=0;
        int crewId = crewList.get(groupPosition).getCrew_id();
        if (crewListDetail != null)
            i = crewListDetail.get(((Crew)getGroup(groupPosition)).getVollname()).size();
        if (i==0) {
            // Passes 0 as the assignment id, since this member has no child row to take one from.
            getToernInputDialog(groupPosition, 0, crewId);
        }
        return i;
    }

    @Override
    public Object getGroup (int groupPosition) {
        return crewList.get(groupPosition);
    }

    @Override
    public Object getChild (int groupPosition, int childPodition) {
        return crewListDetail.get(((Crew)getGroup(groupPosition)).getVollname()).get(childPodition);
    }

    @Override
    public long getGroupId (int groupPosition) {
        // Group and child ids are their positions, so an id always describes a position in the
        // current data.
        return groupPosition;
    }

    @Override
    public long getChildId (int groupPosition, int childPodition) {
        return childPodition;
    }

    @Override
    public boolean hasStableIds () {
        return true;
    }

    @Override
    public boolean isChildSelectable (int groupPosiition, int childPosition) {
        // Children cannot be selected, so any action on a tour row goes through its add and delete
        // icons.
        return false;
    }

    @Override
    public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Declared final because the delete listener captures it when the row is drawn.
        final int crewId = crewList.get(groupPosition).getCrew_id();
        // Der Crewvollname
        final String vollName = ((Crew) getGroup(groupPosition)).getVollname();
        // Das Geburtsdatum
        String geburtstag = crewList.get(groupPosition).getGeburtstagAsString();
        // Die EMail Adresse
        String email = crewList.get(groupPosition).getEmail();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, and the list view sizes it when the row is
            // added.
            convertView = layoutInflater.inflate(R.layout.crew_list_row, null);
        }

        // Einfügen des Vollnames in die View
        final TextView listTitleTextView = (TextView) convertView.findViewById(R.id.vollname);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(vollName);

        // Einfügen der CrewId in die View
        TextView crewIdTextView = (TextView) convertView.findViewById(R.id.lblCrewId);
        crewIdTextView.setText(""+crewId);

        // Einfügen des Geburtsdatums in die View
        TextView geburtstagTextView = (TextView) convertView.findViewById(R.id.geburtstag);
        geburtstagTextView.setText(geburtstag);

        // Einfügen der Email Adresse in eine Textview
        TextView emailTextView = (TextView) convertView.findViewById(R.id.email);
        emailTextView.setText(email);

        // Das Icon zum hinzufügen gewünschter Datensätze wird erzeugt
        ImageView btnAddCrew = (ImageView) convertView.findViewById(R.id.btnAddCrew);
        // OnClick-Event
        btnAddCrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same new-member dialog as CrewFragment.inputNewCrew. OK saves a Crew
                // with id 0 and reloads with -1, and Cancel only closes the dialog.
                View promptView = LayoutInflater.from(context).inflate(R.layout.crew_edit, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptView);

                TextView view = (TextView) promptView.findViewById(R.id.lblCrewId);
                final EditText edtVorname = (EditText) promptView.findViewById(R.id.edtVorname);
                final EditText edtNachname = (EditText) promptView.findViewById(R.id.edtNachname);
                final EditText edtGeburtstag = (EditText) promptView.findViewById(R.id.edtGeburtstag);
                SetDate setDate = new SetDate(context, edtGeburtstag);
                final EditText edtEmail = (EditText) promptView.findViewById(R.id.edtEmail);

                alertDialogBuilder.setTitle(context.getString(R.string.txtCrewNeu));

                alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(context.getString(R.string.txtOk), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int id) {
                            Crew_Data data = new Crew_Data(context);
                            Crew crew = new Crew(0);
                            crew.setVorname(edtVorname.getText().toString());
                            crew.setNachname(edtNachname.getText().toString());
                            crew.setGeburtstag(edtGeburtstag.getText().toString());
                            crew.setEmail(edtEmail.getText().toString());
                            data.save(crew);
                            mainActivity.setCrewListView(-1);

                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton(context.getString(R.string.txtAbbrechen), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int id){
                            dialog.cancel();
                        }
                    });

                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
            }
        });


        // Das Icon zum editieren gewünschter Datensätze wird erzeugt
        ImageView btnEditCrew = (ImageView) convertView.findViewById(R.id.btnEditCrew);
        // OnClick-Event
        btnEditCrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the crew_edit dialog from crewList at groupPosition when the button is
                // clicked. The id is shown in lblCrewId and read back from there on OK.
                View promptView = LayoutInflater.from(context).inflate(R.layout.crew_edit, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptView);

                final TextView lblCrewId = (TextView) promptView.findViewById(R.id.lblCrewId);
                lblCrewId.setText("" + crewId);

                final EditText edtVorname = (EditText) promptView.findViewById(R.id.edtVorname);
                edtVorname.setText(crewList.get(groupPosition).getVorname());
                final EditText edtNachname = (EditText) promptView.findViewById(R.id.edtNachname);
                edtNachname.setText(crewList.get(groupPosition).getNachname());
                final EditText edtGeburtstag = (EditText) promptView.findViewById(R.id.edtGeburtstag);
                edtGeburtstag.setText(crewList.get(groupPosition).getGeburtstagAsString());
                SetDate setDate = new SetDate(context, edtGeburtstag);
                final EditText edtEmail = (EditText) promptView.findViewById(R.id.edtEmail);
                edtEmail.setText(crewList.get(groupPosition).getEmail());


                alertDialogBuilder.setTitle(context.getString(R.string.txtCrewEdit));

                alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(context.getString(R.string.txtOk), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            Crew_Data data = new Crew_Data(context);
                            Crew crew = new Crew(0);
                            // The existing id is parsed back from the label and set on the Crew.
                            // For example, editing member 7 shows "7", and the Crew saved has id
                            // 7. The add path keeps the id at 0 instead.
                            crew.setCrew_id(Integer.parseInt(lblCrewId.getText().toString()));
                            crew.setVorname(edtVorname.getText().toString());
                            crew.setNachname(edtNachname.getText().toString());
                            crew.setGeburtstag(edtGeburtstag.getText().toString());
                            crew.setEmail(edtEmail.getText().toString());
                            data.save(crew);
                            // The list is reloaded with -1, so no group stays expanded after an
                            // edit.
                            mainActivity.setCrewListView(-1);

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.txtAbbrechen), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int id){
                            dialog.cancel();
                        }
                    });

                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
            }
        });

        // Das Icon zum löschen gewünschter Datensätze wird erzeugt
        final ImageView btnDelCrew = (ImageView) convertView.findViewById(R.id.btnDelCrew);
        // OnClick-Event

        btnDelCrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation first. Yes deletes the member by crewId and reloads with
                // -1, and No only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.txtLoeschenTitel));
                builder.setMessage(context.getString(R.string.txtLoeschenText));

                builder.setPositiveButton(context.getString(R.string.txtJa), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Crew_Data crew = new Crew_Data(context);
                        crew.delete(crewId);
                        // Crewliste wird neu aufgebaut.
                        mainActivity.setCrewListView(-1);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(context.getString(R.string.txtNein), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        return convertView;
    }

    @Override
    public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Die Toern_Crew_Id des Eintrags
        final int toernCrewId = ((Toern_Result) getChild(groupPosition, childPosition)).getToern_crew_id();
        //Hole CrewId
        int crewId = ((Toern_Result) getChild(groupPosition, childPosition)).getCrew_fk();
        String toernname = ((Toern_Result) getChild(groupPosition, childPosition)).getToern_name();
        String startDatum = ((Toern_Result) getChild(groupPosition, childPosition)).getStartAsString();
        String endeDatum = ((Toern_Result) getChild(groupPosition, childPosition)).getEndeAsString();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.crew_list_toern_row, null);
        }

        // Einfügen der Toern_Crew_Id in die View
        TextView toernCrewIdTextView = (TextView) convertView.findViewById(R.id.toern_crew_id);
        toernCrewIdTextView.setText(""+toernCrewId);

        // Einfügen des Toernnames in die Textview
        TextView toernNameTextView = (TextView) convertView.findViewById(R.id.toern_name);
        toernNameTextView.setText(toernname);

        // Einfügen des Startdatums in die Textview
        TextView startTextView = (TextView) convertView.findViewById(R.id.start);
        startTextView.setText(startDatum);

        // Einfügen des Endedatum in die Textview
        TextView endeTextView = (TextView) convertView.findViewById(R.id.ende);
        endeTextView.setText(endeDatum);

        // Das Icon zum hinzufügen gewünschter Datensätze wird erzeugt
        ImageView btnAddImage = (ImageView) convertView.findViewById(R.id.btnAddToern);
        // OnClick-Event
        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member id comes from the result's crew_fk, so new tours are offered for the
                // member who owns this row.
                getToernInputDialog(groupPosition, toernCrewId, crewId);
            }
        });

        // Das Icon zum löschen gewünschter Datensätze wird erzeugt
        ImageView btnDelImage = (ImageView) convertView.findViewById(R.id.btnDelToern);
        // OnClick-Event
        btnDelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is built from the parent view's context, whereas the member dialogs
                // use the adapter's context.
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                builder.setTitle(context.getString(R.string.txtLoeschenTitel));
                builder.setMessage(context.getString(R.string.txtLoeschenText));

                builder.setPositiveButton(context.getString(R.string.txtJa), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ToernCrew_Data toernCrew = new ToernCrew_Data(parent.getContext());
                        toernCrew.delete(toernCrewId);
                        // This passes the group position, unlike the -1 used after member changes.
                        mainActivity.setCrewListView(groupPosition);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(context.getString(R.string.txtNein), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return convertView;
    }

    /**
     * Builds a dialog from input_list showing the tours that Toern_Data.getToernListVerfuegbar
     * returns for crewId, in a Toern_Adapter in TOERN_LIST_INPUT mode. If there are none, the
     * msgKeineDaten text is shown instead. OK saves one ToernCrew for each ticked row and reloads
     * with the group position, and both buttons reset dialogCount. The dialog is shown only when
     * dialogCount is 0.
     */
    private void getToernInputDialog (int groupPosition, int toernCrewId, int crewId) {

        // erzeugen des Dialograhmens für die Eingabe
        View promptView = LayoutInflater.from(context).inflate(R.layout.input_list, null);
        // bereitstellen des Kontext
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Schreiben des vorbereiteten Layout in den Dialog
        alertDialogBuilder.setView(promptView);

        final ListView inputListView = (ListView) promptView.findViewById(R.id.inputListView);
        TextView msg = (TextView) promptView.findViewById(R.id.msgKeineDaten);

        Toern_Data data = new Toern_Data(context);
        List<Toern> toernList = data.getToernListVerfuegbar(crewId);

        // Wenn toernList Daten enthält
        if (toernList.size() != 0) {
            // erzeugen des Listenadapters und füllen der View
            Toern_Adapter toern_adapter = new Toern_Adapter(context, toernList, GlobalParam.ToernAdapter.TOERN_LIST_INPUT);
            // Füllen des der ListView
            inputListView.setAdapter(toern_adapter);
        } else {
            // No adapter is set in this case, so the list stays empty and OK finds 0 rows and only
            // cancels.
            msg.setVisibility(View.VISIBLE);
        }

        alertDialogBuilder.setTitle(context.getString(R.string.txtToernSelect));

        alertDialogBuilder.setCancelable(false)
            .setPositiveButton(context.getString(R.string.txtOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int id) {
                    TextView tvToernId;
                    // Checkboxstatus wird abgefragt
                    boolean isChecked;
                    // Abfragen wieviele Zeilen die Liste enthält, auch die nicht sichtbaren
                    int cnt = inputListView.getCount();
                    // Durchlaufen aller Zeilen der Liste. Wenn mindestens eine Zeile vorhanden.
                    if (cnt > 0) {
                        // getCount counts every row of the adapter, including rows that have been
                        // scrolled out of view.
                        for (int i = 0; i < cnt; i++) {
                            // Speicherobjekt erzeugen
                            ToernCrew_Data data = new ToernCrew_Data(context);
                            // A new row is built for position i to read its checkbox. Its tick
                            // therefore has to come from state the adapter keeps per position, not
                            // from a row on screen.
                            final View v = inputListView.getAdapter().getView(i, null, inputListView);
                            final CheckBox ck = (CheckBox) v.findViewById(R.id.chkToernName);
                            // Abfragen des Status der CheckBox
                            isChecked = ck.isChecked();
                            // Wenn ein Eintrag gesetzt ist
                            if (isChecked) {
                                tvToernId = (TextView) v.findViewById(R.id.lblToernId);
                                // The tour id is parsed from the row label and paired with the
                                // member. For example, label "12" and crewId 5 save ToernCrew(12,
                                // 5).
                                ToernCrew toernCrew = new ToernCrew(Integer.parseInt(tvToernId.getText().toString()), crewId);
                                data.save(toernCrew);
                            }
                        }
                        // The list is reloaded once, after all ticked tours have been saved.
                        mainActivity.setCrewListView(groupPosition);
                        dialog.dismiss();
                    } else {
                        dialog.cancel();
                    }
                    // Set back to 0 after either outcome, so that a later call can show a dialog
                    // again.
                    dialogCount=0;
                }
            })
            .setNegativeButton(context.getString(R.string.txtAbbrechen), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int id) {
                    dialogCount=0;
                    dialog.cancel();
                }
            });

        // The dialog is built on every call but shown only when none is open. For example, a
        // second call while the first dialog is up finds dialogCount at 1 and shows nothing.
        alertD = alertDialogBuilder.create();
        if (dialogCount == 0) {
            ++dialogCount;
            alertD.show();
        }

    }
}
