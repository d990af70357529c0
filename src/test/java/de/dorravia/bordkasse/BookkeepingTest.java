/*
 * Robolectric tests of the bookkeeping, mostly through MainActivity's screens and some directly
 * through the data classes. They cover the overview's totals, share and crew rows, the remembered
 * trip choice, payment input and deletion, adding, editing and deleting trips and crew, the
 * assignment dialogs, the setup wizard, cascading deletes, the share rule for a skipper who does
 * or does not pay, and the parsing of dates and amounts. The static helpers trip, member and pay
 * at the end are also used by AbrechnenTest; member returns the trip-crew link id that pay
 * expects.
 */
package de.dorravia.bordkasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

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
        // Skipper not paying and payments of 100 and 50: total 150, share 150 / 2 = 75.
        int toern = trip(activity, "Ostsee", false);
        int anna = member(activity, toern, "Anna", true);
        int ben = member(activity, toern, "Ben", false);
        int carl = member(activity, toern, "Carl", false);
        pay(activity, ben, 100);
        pay(activity, carl, 50);
        nav(activity, R.id.nav_uebersicht);
        View root = screen(activity).getView();
        // The overview loads in the background, so the test polls until the total is filled in.
        waitFor(() -> !text(root, R.id.lblSummeAusgaben).isEmpty());
        assertEquals("150.00", text(root, R.id.lblSummeAusgaben));
        assertEquals("75.00", text(root, R.id.lblSummeProPerson));
        ExpandableListView list = expandableList(activity);
        // The skipper gets a row too, even though the skipper is left out of the share.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals("Ben", text(row, R.id.vollname));
        assertEquals("Ist: 100.00", text(row, R.id.ist_betrag));
        // Difference of the member who paid 100: 100 − 75 = 25.
        assertEquals("Div: 25.00", text(row, R.id.div_betrag));

        // The chosen trip is shown again next time.
        pay(activity, member(activity, trip(activity, "Westsee", true), "Dora", false), 40);
        // The second trip has a single payment of 40, so its total tells the two trips apart.
        nav(activity, R.id.nav_uebersicht);
        pickTrip(activity, 1);
        waitForTotal(activity, "40.00");
        nav(activity, R.id.nav_crew);
        // Leaving the overview and opening it again must bring back spinner position 1 and its
        // total.
        nav(activity, R.id.nav_uebersicht);
        waitForTotal(activity, "40.00");
        assertEquals(1, ((android.widget.Spinner) screen(activity).getView().findViewById(R.id.spinner)).getSelectedItemPosition());
    }


    @Test
    public void overviewFallsBackToTheFirstTripWhenTheRememberedOneIsSettled() {
        MainActivity activity = start();
        // Two trips with totals of 30 and 70; position 1 holds the second one.
        pay(activity, member(activity, trip(activity, "Adria", false), "Anna", false), 30);
        pay(activity, member(activity, trip(activity, "Zeeland", false), "Ben", false), 70);
        nav(activity, R.id.nav_uebersicht);
        pickTrip(activity, 1);
        waitForTotal(activity, "70.00");
        // Settles the remembered trip; afterwards the overview shows the first trip's 30.00.
        AbrechnenTest.settle(activity, 1, false, false);
        nav(activity, R.id.nav_uebersicht);
        waitForTotal(activity, "30.00");
        // A new activity on the same stored data must come to the same fallback.
        MainActivity again = start();
        waitForTotal(again, "30.00");
    }

    @Test
    public void overviewShowsNoRowsForATripWithoutCrew() {
        MainActivity activity = start();
        pay(activity, member(activity, trip(activity, "Adria", false), "Anna", false), 30);
        // A trip without crew: the overview shows total 0.00 and no rows for it.
        trip(activity, "Leer", false);
        nav(activity, R.id.nav_uebersicht);
        assertEquals(1, loadedList(activity).getExpandableListAdapter().getGroupCount());
        pickTrip(activity, 1);
        waitForTotal(activity, "0.00");
        assertEquals(0, expandableList(activity).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void paymentIsAddedByDialogAndDeleted() {
        MainActivity activity = start();
        int toern = trip(activity, "Ostsee", false);
        // This member has no payment yet; the first row belongs to this member.
        int anna = member(activity, toern, "Anna", false);
        pay(activity, member(activity, toern, "Ben", false), 50);
        nav(activity, R.id.nav_uebersicht);
        waitForTotal(activity, "50.00");

        // Anna has no payment yet: opening her row asks for one.
        expandableList(activity).expandGroup(0);
        // edtText2 is the amount field, which tells the payment dialog apart from other dialogs.
        AlertDialog input = waitForDialog(R.id.edtText2);
        type(input, R.id.edtText1, "03.08.2026");
        type(input, R.id.edtText2, "12.5");
        ok(input);
        // 50 + 12.5 = 62.50; neither member is skipper, so the share is 62.50 / 2 = 31.25.
        waitForTotal(activity, "62.50");
        assertEquals("31.25", text(screen(activity).getView(), R.id.lblSummeProPerson));

        // Payments are listed by date, also across months.
        Kasse july = new Kasse(0, anna, 10);
        july.setEingezahltAm("15.07.2026");
        new Kasse_Data(activity).save(july);
        nav(activity, R.id.nav_uebersicht);
        waitForTotal(activity, "72.50");
        ExpandableListView list = expandableList(activity);
        // The earlier payment comes first although its day of month is higher, so a plain text
        // sort of dd.MM.yyyy would have put it second.
        assertEquals("15.07.2026", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.inDatum));
        View child = list.getExpandableListAdapter().getChildView(0, 1, true, null, list);
        assertEquals("03.08.2026", text(child, R.id.inDatum));
        assertEquals("12.50", text(child, R.id.inBetrag));
        check(child, R.id.btnDelBetrag);
        ok(dialogTitled("Löschen"));
        // Deleting the 12.50 payment leaves 72.50 − 12.50 = 60.00.
        waitForTotal(activity, "60.00");
    }

    @Test
    public void tripsAreAddedEditedAndDeleted() {
        MainActivity activity = start();
        nav(activity, R.id.nav_toern);
        // With no trip stored, the trips screen opens the new-trip dialog by itself.
        AlertDialog neu = waitForDialog(R.id.edtToernName);
        type(neu, R.id.edtToernName, "Adria");
        type(neu, R.id.edtToernStart, "06.08.2026");
        type(neu, R.id.edtToernEnde, "13.08.2026");
        ok(neu);
        ExpandableListView list = loadedList(activity);
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Adria", text(row, R.id.toern_name));
        assertEquals("06.08.2026", text(row, R.id.start));

        check(row, R.id.btnEditToern);
        AlertDialog edit = dialogWith(R.id.edtToernName);
        // The edit dialog comes prefilled with the stored trip, including its end date.
        assertEquals("13.08.2026", text(edit, R.id.edtToernEnde));
        type(edit, R.id.edtToernName, "Adria Süd");
        ok(edit);
        // The data is polled because the rename is not necessarily saved by the time ok returns.
        waitFor(() -> new Toern_Data(activity).getToernList().get(0).getToern_name().equals("Adria Süd"));

        list = loadedList(activity);
        check(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.btnDelToern);
        ok(dialogTitled("Löschen"));
        assertEquals(0, new Toern_Data(activity).getCount());
        // With no trip left the new-trip dialog opens again.
        waitFor(() -> dialogTitled("Neuer Törn") != null && dialogTitled("Neuer Törn") != neu);
    }


    @Test
    public void tripCrewIsAddedSkipperMarkedAndRemoved() {
        MainActivity activity = start();
        int toern = trip(activity, "Adria", false);
        for (String name : new String[]{"Anna", "Ben", "Carl"}) {
            // Stored as crew only, not yet linked to the trip.
            new Crew_Data(activity).save(new Crew(0, name, "", new java.util.Date(), "", false));
        }
        nav(activity, R.id.nav_toern);
        // A trip without crew asks for crew when it is opened.
        loadedList(activity).expandGroup(0);
        AlertDialog select = waitForDialog(R.id.inputListView);
        ListView rows = inputList(select);
        // One row for each of the three stored crew members.
        assertEquals(3, rows.getChildCount());
        // A tick scrolled out of view is saved too.
        tickFirstAndLast(rows, R.id.chkVollName);
        ok(select);
        waitFor(() -> expandableList(activity).getExpandableListAdapter() != null
                && expandableList(activity).isGroupExpanded(0));
        ToernCrew_Data data = new ToernCrew_Data(activity);
        // First and last ticked: two links.
        assertEquals(2, data.getCrewDataList(toern).size());

        ExpandableListView list = expandableList(activity);
        View anna = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Anna", text(anna, R.id.vollname));
        // The first member is ticked as skipper and then the second; afterwards only the second
        // one is marked.
        check(anna, R.id.ist_skipper);
        // The list is fetched again after each change because the screen reloads its data.
        list = loadedList(activity);
        check(list.getExpandableListAdapter().getChildView(0, 1, true, null, list), R.id.ist_skipper);
        assertEquals(false, data.getCrewDataList(toern).get(0).getIst_skipper());
        assertEquals(true, data.getCrewDataList(toern).get(1).getIst_skipper());

        list = loadedList(activity);
        check(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.btnDelCrew);
        ok(dialogTitled("Löschen"));
        // Deleting the first link leaves only the last-ticked member.
        assertEquals("Carl", data.getCrewDataList(toern).get(0).getVollname());
        assertEquals(1, data.getCrewDataList(toern).size());
    }

    @Test
    public void crewIsAddedEditedAndDeleted() {
        MainActivity activity = start();
        nav(activity, R.id.nav_crew);
        // With no crew stored, the crew screen opens the new-member dialog by itself.
        AlertDialog neu = waitForDialog(R.id.edtNachname);
        type(neu, R.id.edtVorname, "Anna");
        type(neu, R.id.edtNachname, "Vogel");
        type(neu, R.id.edtGeburtstag, "22.12.1967");
        type(neu, R.id.edtEmail, "anna@crew.example");
        ok(neu);
        ExpandableListView list = loadedList(activity);
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The full name is shown as "last name, first name".
        assertEquals("Vogel, Anna", text(row, R.id.vollname));
        assertEquals("22.12.1967", text(row, R.id.geburtstag));
        assertEquals("anna@crew.example", text(row, R.id.email));

        check(row, R.id.btnEditCrew);
        AlertDialog edit = dialogWith(R.id.edtNachname);
        assertEquals("Vogel", text(edit, R.id.edtNachname));
        type(edit, R.id.edtEmail, "anna.vogel@crew.example");
        ok(edit);
        assertEquals("anna.vogel@crew.example", new Crew_Data(activity).getCrewList().get(0).getEmail());

        list = loadedList(activity);
        check(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.btnDelCrew);
        ok(dialogTitled("Löschen"));
        assertEquals(0, new Crew_Data(activity).getCount());
        // As with trips, deleting the last member opens a fresh new-member dialog.
        waitFor(() -> dialogTitled("Neues Crewmitglied") != null && dialogTitled("Neues Crewmitglied") != neu);
    }

    @Test
    public void crewTripsAreAssignedAndRemoved() {
        MainActivity activity = start();
        trip(activity, "Adria", false);
        trip(activity, "Ostsee", false);
        int anna = new Crew_Data(activity).save(new Crew(0, "Vogel", "Anna", new java.util.Date(), "", false));
        nav(activity, R.id.nav_crew);
        loadedList(activity).expandGroup(0);
        AlertDialog select = waitForDialog(R.id.inputListView);
        ListView rows = inputList(select);
        // One row for each of the two stored trips.
        assertEquals(2, rows.getChildCount());
        tickFirstAndLast(rows, R.id.chkToernName);
        ok(select);
        ToernCrew_Data data = new ToernCrew_Data(activity);
        assertEquals(2, data.getToernDataList(anna).size());
        // Index 1 is the trip that was saved second.
        assertEquals("Ostsee", data.getToernDataList(anna).get(1).getToern_name());

        waitFor(() -> expandableList(activity).getExpandableListAdapter() != null
                && expandableList(activity).isGroupExpanded(0));
        ExpandableListView list = expandableList(activity);
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("Adria", text(child, R.id.toern_name));
        check(child, R.id.btnDelToern);
        ok(dialogTitled("Löschen"));
        // Only the link is removed; the other assigned trip is kept.
        assertEquals(1, data.getToernDataList(anna).size());
    }

    @Test
    public void wizardSavesTripThenCrewAndFinishesOnOverview() {
        MainActivity activity = start();
        new Crew_Data(activity).save(new Crew(0, "Vogel", "Anna", new java.util.Date(), "", false));
        new Crew_Data(activity).save(new Crew(0, "Berg", "Ute", new java.util.Date(), "", false));
        nav(activity, R.id.nav_wizard);
        View root = screen(activity).getView();
        type(root, R.id.edtToernName, "Kvarner");
        type(root, R.id.edtToernStart, "01.09.2026");
        type(root, R.id.edtToernEnde, "08.09.2026");
        check(root, R.id.chkSkipperZahltMit);
        // "Weiter" saves the trip, including the skipper-pays flag ticked just before.
        check(root, R.id.btnTabToernWeiter);
        Toern toern = new Toern_Data(activity).getToernList().get(0);
        assertEquals("Kvarner", toern.getToern_name());
        assertTrue(toern.getSkipper_zahlt_mit());

        check(root, R.id.btnTabCrewNeu);
        AlertDialog neu = dialogWith(R.id.edtNachname);
        // The wizard's new-member dialog offers the skipper checkbox.
        assertEquals(View.VISIBLE, neu.findViewById(R.id.ist_skipper).getVisibility());
        type(neu, R.id.edtNachname, "Haas");
        type(neu, R.id.edtVorname, "Tim");
        ((android.widget.CheckBox) neu.findViewById(R.id.ist_skipper)).setChecked(true);
        ok(neu);

        check(root, R.id.btnTabCrewAuswahl);
        AlertDialog select = waitForDialog(R.id.inputListView);
        ListView rows = inputList(select);
        assertEquals(2, rows.getChildCount());
        tickFirstAndLast(rows, R.id.chkVollName);
        ok(select);
        // One new member plus two selected existing ones: three in the wizard's crew list.
        assertEquals(3, ((ListView) root.findViewById(R.id.crew_list)).getAdapter().getCount());
        java.util.List<de.dorravia.bordkasse.model.ToernCrew_Result> crew = new ToernCrew_Data(activity).getCrewDataList(toern.getToern_id());
        // The crew comes back in alphabetical order of the full name, although the new member was
        // linked first.
        assertEquals("Berg, Ute", crew.get(0).getVollname());
        assertEquals("Haas, Tim", crew.get(1).getVollname());
        assertTrue(crew.get(1).getIst_skipper());
        assertEquals("Vogel, Anna", crew.get(2).getVollname());

        check(root, R.id.btnTabEnde);
        // "Ende" leaves the wizard for the overview.
        assertTrue(screen(activity) instanceof UebersichtFragment);
    }

    @Test
    public void deletingCrewOrTripRemovesLinksAndPayments() {
        MainActivity activity = start();
        int toern = trip(activity, "Ostsee", false);
        pay(activity, member(activity, toern, "Anna", false), 30);
        int ben = member(activity, toern, "Ben", false);
        pay(activity, ben, 90);
        ToernCrew_Data data = new ToernCrew_Data(activity);
        // Deletes the crew record behind the second link; its 90 payment no longer counts, leaving
        // total and share at 30 with one member.
        new Crew_Data(activity).delete(data.getToernCrew(ben).getCrew_fk());
        assertEquals(30f, data.getGesamtAusgabe(toern), 0.001);
        assertEquals(30f, data.getAnteilProPerson(toern), 0.001);
        // Deleting the trip also removes its remaining links and payments.
        new Toern_Data(activity).delete(toern);
        assertEquals(0, data.getCrewDataList(toern).size());
        assertEquals(0, new Kasse_Data(activity).getKasseListForToern(toern).size());
        assertEquals(0f, data.getGesamtAusgabe(toern), 0.001);
    }

    @Test
    public void shareAndDifferenceFollowWhetherTheSkipperPays() {
        MainActivity activity = start();
        for (boolean zahltMit : new boolean[]{false, true}) {
            int toern = trip(activity, "Törn " + zahltMit, zahltMit);
            member(activity, toern, "Anna", true);
            pay(activity, member(activity, toern, "Ben", false), 100);
            pay(activity, member(activity, toern, "Carl", false), 50);
            ToernCrew_Data data = new ToernCrew_Data(activity);
            java.util.List<de.dorravia.bordkasse.model.ToernCrew_Result> rows = data.getCrewDataList(toern);
            // Skipper not paying: 150 / 2 = 75, differences 0, +25 and −25. Skipper paying: 150 /
            // 3 = 50, differences −50, +50 and 0.
            float share = zahltMit ? 50f : 75f;
            assertEquals(share, data.getAnteilProPerson(toern), 0.001);
            assertEquals(zahltMit ? -50f : 0f, rows.get(0).getDiv(), 0.001);
            assertEquals(100f - share, rows.get(1).getDiv(), 0.001);
            assertEquals(50f - share, rows.get(2).getDiv(), 0.001);
        }
        // A trip without crew gives share 0.
        assertEquals(0f, new ToernCrew_Data(activity).getAnteilProPerson(trip(activity, "leer", false)), 0.001);
    }

    @Test
    public void dialogInputIsReadAsDateAndLocaleAmount() {
        Kasse kasse = new Kasse(0);
        kasse.setEingezahltAm("03.08.2026");
        // Input as dd.MM.yyyy is stored as yyyy-MM-dd.
        assertEquals("2026-08-03", kasse.getEingezahltAmAsSQLString());
        kasse.setEingezahltAm("kein Datum");
        // An unreadable date falls back to today.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), kasse.getEingezahltAmAsSQLString());
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            // Amounts follow the default locale: in German "1.234,50" is 1234.5, unreadable text
            // keeps the previous amount, and in US format "12.50" is 12.5.
            kasse.setBetrag("1.234,50");
            assertEquals(1234.5, kasse.getBetrag(), 0.001);
            kasse.setBetrag("abc");
            assertEquals(1234.5, kasse.getBetrag(), 0.001);
            java.util.Locale.setDefault(java.util.Locale.US);
            kasse.setBetrag("12.50");
            assertEquals(12.5, kasse.getBetrag(), 0.001);
        } finally {
            // Restores the default locale so that later tests parse amounts as before.
            java.util.Locale.setDefault(before);
        }
    }

    /**
     * Every trip gets the same start and end date and an empty description; returns the id given
     * by save.
     */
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
        // The lower-cased name forms each member's mail address, so the mail test has an address
        // for every member.
        Crew c = new Crew(0, name, "", new java.util.Date(), name.toLowerCase() + "@crew.example", false);
        int crew = new Crew_Data(activity).save(c);
        ToernCrew tc = new ToernCrew(toern, crew);
        tc.setIst_skipper(skipper);
        // Returns the id of the trip-crew link, not the crew id; pay books payments against this
        // link.
        return new ToernCrew_Data(activity).save(tc);
    }

    static void pay(MainActivity activity, int toernCrew, double betrag) {
        Kasse k = new Kasse(0, toernCrew, betrag);
        // A fixed payment date inside the helper trips' date range.
        k.setEingezahltAm("02.08.2026");
        new Kasse_Data(activity).save(k);
    }
}
