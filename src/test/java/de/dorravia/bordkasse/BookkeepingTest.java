package de.dorravia.bordkasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dorravia.bordkasse.model.Crew;
import de.dorravia.bordkasse.model.Crew_Data;
import de.dorravia.bordkasse.model.Kasse;
import de.dorravia.bordkasse.model.Kasse_Data;
import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew;
import de.dorravia.bordkasse.model.ToernCrew_Data;
import de.dorravia.bordkasse.model.Toern_Data;

@RunWith(RobolectricTestRunner.class)
public class BookkeepingTest extends AppTest {

    @Test
    public void overviewShowsTotalsShareAndCrewRows() {
        MainActivity activity = start();
        int toern = trip(activity, "Ostsee", false);
        int anna = member(activity, toern, "Anna", true);
        int ben = member(activity, toern, "Ben", false);
        int carl = member(activity, toern, "Carl", false);
        pay(activity, ben, 100);
        pay(activity, carl, 50);
        nav(activity, R.id.nav_uebersicht);
        View root = screen(activity).getView();
        waitFor(() -> !text(root, R.id.lblSummeAusgaben).isEmpty());
        assertEquals("150.00", text(root, R.id.lblSummeAusgaben));
        assertEquals("75.00", text(root, R.id.lblSummeProPerson));
        ExpandableListView list = expandableList(activity);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals("Ben", text(row, R.id.vollname));
        assertEquals("Ist: 100.00", text(row, R.id.ist_betrag));
        assertEquals("Div: 25.00", text(row, R.id.div_betrag));
    }


    @Test
    public void paymentIsAddedByDialogAndDeleted() {
        MainActivity activity = start();
        int toern = trip(activity, "Ostsee", false);
        member(activity, toern, "Anna", false);
        pay(activity, member(activity, toern, "Ben", false), 50);
        nav(activity, R.id.nav_uebersicht);
        waitFor(() -> "50.00".equals(text(screen(activity).getView(), R.id.lblSummeAusgaben)));

        // Anna has no payment yet: opening her row asks for one.
        expandableList(activity).expandGroup(0);
        AlertDialog input = waitForDialog(R.id.edtText2);
        type(input, R.id.edtText1, "03.08.2026");
        type(input, R.id.edtText2, "12.5");
        ok(input);
        waitFor(() -> "62.50".equals(text(screen(activity).getView(), R.id.lblSummeAusgaben)));
        assertEquals("31.25", text(screen(activity).getView(), R.id.lblSummeProPerson));

        ExpandableListView list = expandableList(activity);
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("03.08.2026", text(child, R.id.inDatum));
        assertEquals("12.50", text(child, R.id.inBetrag));
        check(child, R.id.btnDelBetrag);
        ok(dialogTitled("Löschen"));
        waitFor(() -> "50.00".equals(text(screen(activity).getView(), R.id.lblSummeAusgaben)));
    }

    @Test
    public void tripsAreAddedEditedAndDeleted() {
        MainActivity activity = start();
        nav(activity, R.id.nav_toern);
        AlertDialog neu = waitForDialog(R.id.edtToernName);
        type(neu, R.id.edtToernName, "Adria");
        type(neu, R.id.edtToernStart, "06.08.2026");
        type(neu, R.id.edtToernEnde, "13.08.2026");
        ok(neu);
        waitFor(() -> expandableList(activity).getExpandableListAdapter() != null);
        ExpandableListView list = expandableList(activity);
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Adria", text(row, R.id.toern_name));
        assertEquals("06.08.2026", text(row, R.id.start));

        check(row, R.id.btnEditToern);
        AlertDialog edit = dialogWith(R.id.edtToernName);
        assertEquals("13.08.2026", text(edit.findViewById(R.id.edtToernEnde).getRootView(), R.id.edtToernEnde));
        type(edit, R.id.edtToernName, "Adria Süd");
        ok(edit);
        waitFor(() -> new Toern_Data(activity).getToernList().get(0).getToern_name().equals("Adria Süd"));

        waitFor(() -> expandableList(activity).getExpandableListAdapter() != null);
        list = expandableList(activity);
        check(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.btnDelToern);
        ok(dialogTitled("Löschen"));
        assertEquals(0, new Toern_Data(activity).getCount());
        // With no trip left the new-trip dialog opens again.
        waitFor(() -> dialogTitled("Neuer Törn") != null && dialogTitled("Neuer Törn") != neu);
    }

    static int trip(MainActivity activity, String name, boolean skipperZahltMit) {
        Toern t = new Toern(0);
        t.setToern_name(name);
        t.setStart("01.08.2026");
        t.setEnde("08.08.2026");
        t.setBeschreibung("");
        t.setSkipper_zahlt_mit(skipperZahltMit);
        return new Toern_Data(activity).save(t);
    }

    static int member(MainActivity activity, int toern, String name, boolean skipper) {
        Crew c = new Crew(0, name, "", new java.util.Date(), name.toLowerCase() + "@crew.example", false);
        int crew = new Crew_Data(activity).save(c);
        ToernCrew tc = new ToernCrew(toern, crew);
        tc.setIst_skipper(skipper);
        return new ToernCrew_Data(activity).save(tc);
    }

    static void pay(MainActivity activity, int toernCrew, double betrag) {
        Kasse k = new Kasse(0, toernCrew, betrag);
        k.setEingezahltAm("02.08.2026");
        new Kasse_Data(activity).save(k);
    }
}
