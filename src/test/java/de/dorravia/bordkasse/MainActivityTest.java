/*
 * Exercises the main activity's navigation and its demo-data menu under Robolectric. One test
 * checks that starting creates the database and lands on the overview. It then opens each drawer
 * entry and checks the title and fragment class. The other test builds the options menu off-screen
 * and inserts and deletes demo data through confirmation dialogs. It checks row counts, the
 * overview total and which menu entries are enabled or visible after each step.
 */
package de.dorravia.bordkasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import de.dorravia.bordkasse.model.Crew;
import de.dorravia.bordkasse.model.Crew_Data;
import de.dorravia.bordkasse.model.Toern_Data;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsOverviewAndDrawerOpensEveryScreen() {
        MainActivity activity = start();
        assertTrue(activity.getDatabasePath("bordkasse.db").exists());
        assertEquals("Übersicht", activity.getTitle().toString());
        assertTrue(screen(activity) instanceof UebersichtFragment);

        // Each row holds a drawer item id, the expected title and the expected fragment class; the
        // last row returns to the overview, so the loop ends on the screen it started from.
        Object[][] screens = {
                {R.id.nav_toern, "Törns", ToernFragment.class},
                {R.id.nav_crew, "Crew", CrewFragment.class},
                {R.id.nav_cash, "Abrechnen", AbrechnenFragment.class},
                {R.id.nav_wizard, "Törn anlegen", InsertWizardFragment.class},
                {R.id.nav_gps, "GPS", GpsFragment.class},
                {R.id.nav_wetter, "Wetter", WetterFragment.class},
                {R.id.nav_info, "Info", InfoFragment.class},
                {R.id.nav_uebersicht, "Übersicht", UebersichtFragment.class},
        };
        for (Object[] s : screens) {
            nav(activity, (Integer) s[0]);
            assertEquals(s[1], activity.getTitle().toString());
            assertEquals(s[2], screen(activity).getClass());
            if (s[2] == InfoFragment.class) {
                // Only the start of the info text is fixed, so whatever follows the version line
                // may change.
                assertTrue(text(screen(activity).getView(), R.id.txtInfo).startsWith("Bordkasse\nVersion 2.5"));
            }
        }
    }

    @Test
    public void demoDataIsInsertedAndDeletedFromTheMenu() {
        MainActivity activity = start();
        // A RoboMenu stands in for the real options menu; the two items found here are the objects
        // that onPrepareOptionsMenu updates, so it is called again after each data change to
        // refresh their state.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem insert = menu.findItem(R.id.menu_insert_demo_data);
        MenuItem delete = menu.findItem(R.id.menu_delete_demo_data);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(insert.isEnabled());
        assertFalse(delete.isEnabled());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_insert_demo_data));
        ok(dialogTitled("Demodaten"));
        assertEquals(3, new Toern_Data(activity).getCount());
        assertEquals(16, new Crew_Data(activity).getCount());
        // Waits until the overview shows the total; 224.30 / 3 = 74.766…, shown rounded as 74.77.
        waitForTotal(activity, "224.30");
        assertEquals("74.77", text(screen(activity).getView(), R.id.lblSummeProPerson));
        activity.onPrepareOptionsMenu(menu);
        assertFalse(insert.isEnabled());
        assertTrue(delete.isEnabled());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_demo_data));
        ok(dialogTitled("Demodaten"));
        assertEquals(0, new Toern_Data(activity).getCount());
        assertEquals(0, new Crew_Data(activity).getCount());
        activity.onPrepareOptionsMenu(menu);
        assertTrue(insert.isEnabled());
        assertFalse(delete.isEnabled());

        // The user's own data hides both entries.
        new Crew_Data(activity).save(new Crew(0, "Vogel", "Anna", new java.util.Date(), "", false));
        activity.onPrepareOptionsMenu(menu);
        assertFalse(insert.isVisible());
        assertFalse(delete.isVisible());
    }
}
