/*
 * Feeds an expandable list in which each group is a crew member of a toern, showing the paid
 * amount and the difference, and each child is one payment booked for that member. Groups are read
 * from the crew list by position, while children are found by looking up the member's full name in
 * the payment map, so both collections must be built together. New payments are entered through an
 * input dialog and removed through a confirmation dialog. Both dialogs write through Kasse_Data
 * and then call setUebersicht on the main activity instead of changing the lists held here. A
 * counter keeps more than one input dialog from showing at a time.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorravia.bordkasse.model.Kasse;
import de.dorravia.bordkasse.model.Kasse_Data;
import de.dorravia.bordkasse.model.ToernCrew_Result;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>Uebersicht_List_Adapter</h1>
 *  Adapter für ExpandableListView
 */


public class Uebersicht_List_Adapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ToernCrew_Result> crewList;
    private HashMap<String, List<Kasse>> kasseListDetail;

    /**
     * The activity passed in is cast here, so building the adapter with any other activity type
     * throws a ClassCastException.
     */
    MainActivity mainActivity;
    /**
     * 0 while no input dialog is open and 1 while one is; both buttons of that dialog set it back
     * to 0.
     */
    int dialogCount;

    /**Constructor*/
    public Uebersicht_List_Adapter(Context context, List<ToernCrew_Result> crewList, HashMap<String, List<Kasse>> kasseListDetail, Activity activity) {
        this.context = context;
        mainActivity = (MainActivity) activity;
        this.crewList = crewList;
        this.kasseListDetail = kasseListDetail;
    }

    /**
     * Anzahl der übergeordneten Elemente.
     */
    @Override
    public int getGroupCount() {
        return crewList.size();
    }

    /**
     * Anzahl der Unterelemente für das Element groupPosition.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The name lookup needs each group's full name to be a key of the map, or get returns null
        // and size throws. A member without any payment opens the input dialog as soon as the list
        // asks for the child count. Because the list can ask several times, dialogCount keeps the
        // dialog from stacking.
        int childCount = kasseListDetail.get(((ToernCrew_Result) getGroup(groupPosition)).getVollname()).size();
        int toernCrewId = crewList.get(groupPosition).getToern_crew_id();
        if(childCount == 0) getKasseInputDialog(groupPosition, toernCrewId);

        return childCount;
    }

    /**
     * Gibt das Objekt in der groupPosition-ten Zeile zurück.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return crewList.get(groupPosition);
    }

    /**
     * Gibt das Unterobjekt an der Position zurück: childPosition im Bereich: groupPosition.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return kasseListDetail.get(((ToernCrew_Result) getGroup(groupPosition)).getVollname()).get(childPosition);
    }

    /**
     * Gibt die ID des groupPosition-ten Objekts zurück.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply the positions, both for groups and for children.
        return groupPosition;
    }

    /**
     * Gibt die ID des childPosition-ten Unterobjekts zurück.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Zeigt an, ob die Elemente, auf die von der ID verwiesen wird, stabil sind oder nicht.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     *  Gibt eine Ansicht für das Erweiterungselement zurück.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Grouping with two fixed decimals, using the default locale's symbols: 1234.5 becomes
        // "1,234.50" in an English locale and "1.234,50" in a German one.
        DecimalFormat df = new DecimalFormat("###,##0.00");

        final String vollname = crewList.get(groupPosition).getVollname();
        final float istBetrag = crewList.get(groupPosition).getIst();
        float divBetrag = crewList.get(groupPosition).getDiv();
        final int toernCrewId = crewList.get(groupPosition).getToern_crew_id();
        final int toernId = crewList.get(groupPosition).getToern_fk();
        final int crewId = crewList.get(groupPosition).getCrew_fk();

        // A recycled row is reused as is; every text, colour and listener below is set again so
        // nothing from its previous group remains.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.toerncrew_list_row, null);
        }
        TextView listTitleTextView = convertView.findViewById(R.id.vollname);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(vollname);

        TextView istBetragTextView = convertView.findViewById(R.id.ist_betrag);
        istBetragTextView.setText(context.getString(R.string.txtIst) + ": " + df.format(istBetrag));

        TextView divBetragTextView = convertView.findViewById(R.id.div_betrag);
        divBetragTextView.setText(context.getString(R.string.txtDiv) + ": " + df.format(divBetrag));

        // The colour follows the sign of the difference: 12.50 shows dark blue, -3.00 red and 0.00
        // grey.
        if(divBetrag > 0)
            divBetragTextView.setTextColor(context.getResources().getColor(R.color.color_dark_blue));
        else
        if(divBetrag < 0)
            divBetragTextView.setTextColor(context.getResources().getColor(R.color.color_red));
        else
            divBetragTextView.setTextColor(context.getResources().getColor(R.color.color_grey));

        TextView toernCrewIdTextView = convertView.findViewById(R.id.toerncrew_id);
        toernCrewIdTextView.setText(toernCrewId + "");

        TextView toernIdTextView = convertView.findViewById(R.id.lblToernId);
        toernIdTextView.setText(toernId + "");

        TextView crewIdTextView = convertView.findViewById(R.id.toern_crew_id);
        crewIdTextView.setText(crewId + "");

        ImageView btnAddImage = convertView.findViewById(R.id.btnAddBetrag);
        // The listener captures this position's toernCrewId, so a recycled view always adds the
        // payment to the member it currently shows.
        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            getKasseInputDialog(groupPosition, toernCrewId);

            }
        });

        return convertView;
    }

    /**
     *  Gibt eine Ansicht für die Unterelemente zurück.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        DecimalFormat df = new DecimalFormat("#,##0.00");

        // getChild is called three times and returns the same Kasse each time; the final id is
        // captured by the delete dialog below.
        final int kasseId = ((Kasse) getChild(groupPosition, childPosition)).getKasse_id();
        String inDatum = ((Kasse) getChild(groupPosition, childPosition)).getEingezahltAmAsString();
        double inBetrag = ((Kasse) getChild(groupPosition, childPosition)).getBetrag();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.kasse_list_row, null);
        }

        TextView kasseIdTextView = convertView.findViewById(R.id.kasse_id);
        kasseIdTextView.setText("" + kasseId);

        TextView expandedListTextView = convertView.findViewById(R.id.inDatum);
        expandedListTextView.setText(inDatum);

        TextView betragTextView = convertView.findViewById(R.id.inBetrag);
        betragTextView.setText(df.format(inBetrag));

        ImageView btnDeleteImage = convertView.findViewById(R.id.btnDelBetrag);
        // A new listener is set on each bind, so the delete always targets the payment of the
        // row's current position.
        btnDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                builder.setTitle(context.getString(R.string.txtLoeschenTitel));
                builder.setMessage(context.getString(R.string.txtLoeschenText));

                builder.setPositiveButton(context.getString(R.string.txtJa), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After deleting, the main activity rebuilds the overview so the totals
                        // and lists reflect the removal.
                        Kasse_Data kasse = new Kasse_Data(parent.getContext());
                        kasse.delete(kasseId);
                        mainActivity.setUebersicht();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(context.getString(R.string.txtNein), new DialogInterface.OnClickListener() {
                    @Override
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
     * Geben Sie zurück, ob die Elemente in den angegebenen Positionen ausgewählt werden können oder nicht.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holt einen Dialog um Beträge einzugeben
     */
    private void getKasseInputDialog(final int groupPosition, final int toernCrewId) {
        // The dialog is built on every call, even when the counter stops it from being shown
        // further down.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.input_view, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        final EditText edtBetragDatum = promptView.findViewById(R.id.edtText1);
        new SetDate(context, edtBetragDatum);

        final EditText edtBetrag = promptView.findViewById(R.id.edtText2);

        TextView text1 = promptView.findViewById(R.id.lblText1);
        text1.setText(context.getString(R.string.txtDatum)); //Datum

        TextView text2 = promptView.findViewById(R.id.lblText2);
        text2.setText(context.getString(R.string.txtBetrag)); //Betrag

        alertDialogBuilder.setTitle(context.getString(R.string.txtKasseInsertTitel));
        alertDialogBuilder.setMessage(context.getString(R.string.txtKasseInsertText));

        // Back presses and outside taps cannot close the dialog, so it only closes through OK or
        // Cancel, and both reset dialogCount. If it could close any other way, the counter would
        // stay at 1 and no further input dialog would appear.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.txtOk),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String in;
                        Kasse_Data data = new Kasse_Data(context);
                        // The date and the amount are passed on as the entered text, with no
                        // checks in this method; the new payment is tied to the member through
                        // toernCrewId.
                        Kasse kasse = new Kasse(0);
                        kasse.setToern_crew_fk(toernCrewId);
                        kasse.setEingezahltAm(edtBetragDatum.getText().toString());
                        in = edtBetrag.getText().toString();
                        kasse.setBetrag(in);
                        data.save(kasse);
                        // Rebuild the overview first so the new payment appears, then free the
                        // counter for the next dialog.
                        mainActivity.setUebersicht();
                        dialogCount=0;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.txtAbbrechen),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialogCount=0;
                                dialog.cancel();
                            }
                        });

        AlertDialog alertD = alertDialogBuilder.create();

        // Nur einen Eingabedialog gleichzeitig anzeigen
        if(dialogCount == 0) {
                dialogCount++;
                alertD.show();
        }
    }
}
