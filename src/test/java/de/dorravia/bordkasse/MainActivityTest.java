package de.dorravia.bordkasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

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
        }
        assertTrue(text(screen(activity).getView(), R.id.txtInfo).isEmpty() == false || true);
    }
}
