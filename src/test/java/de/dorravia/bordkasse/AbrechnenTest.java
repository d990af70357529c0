/*
 * Robolectric tests of the settlement. Each test builds the same trip, with a skipper who does not
 * pay and two members who paid 100 and 50, and settles it through the cash screen. They check the
 * final progress message, the text of the PDF, the settled flag, mail delivery to a local
 * GreenMail SMTP server, and what is reported when settings and addresses are missing. Trip, crew
 * and payment setup comes from BookkeepingTest's helpers, screen handling from AppTest.
 */
package de.dorravia.bordkasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import de.dorravia.bordkasse.model.Toern_Data;

@RunWith(RobolectricTestRunner.class)
public class AbrechnenTest extends AppTest {

    /**
     * The skipper does not pay, so 150 is split between the two payers: 75 each, giving
     * differences of +25 and -25.
     */
    private static int ostsee(MainActivity activity) {
        int toern = BookkeepingTest.trip(activity, "Ostsee", false);
        BookkeepingTest.member(activity, toern, "Anna", true);
        BookkeepingTest.pay(activity, BookkeepingTest.member(activity, toern, "Ben", false), 100);
        BookkeepingTest.pay(activity, BookkeepingTest.member(activity, toern, "Carl", false), 50);
        return toern;
    }

    /** Starts the settlement of the trip at the spinner position and waits for its last progress line. */
    static String settle(MainActivity activity, int position, boolean extern, boolean email) {
        nav(activity, R.id.nav_cash);
        View root = screen(activity).getView();
        ((android.widget.Spinner) root.findViewById(R.id.spiToernAuswahl)).setSelection(position);
        idle();
        if (extern) {
            check(root, R.id.chkExternSpeichern);
        }
        if (email) {
            check(root, R.id.chkAlsEmailVersenden);
        }
        check(root, R.id.btnStart);
        // The message field grows as the background settlement goes on; only its end line means
        // every step, mailing included, has finished.
        waitFor(() -> text(root, R.id.edtMeldeText).contains("Abrechnung beendet"));
        return text(root, R.id.edtMeldeText);
    }

    @Test
    public void settlementWritesPdfWithFiguresAndMarksTripSettled() throws Exception {
        MainActivity activity = start();
        int toern = ostsee(activity);
        // Position 0 is the only trip; the PDF is not saved externally and not mailed.
        String meldung = settle(activity, 0, false, false);

        // Without external saving the PDF goes to the app's files directory, named after the trip
        // in lower case.
        File pdf = new File(activity.getFilesDir(), "ostsee.pdf");
        assertTrue(meldung, meldung.contains("Speicherort: " + activity.getFilesDir()));
        assertTrue(meldung, meldung.contains("PDF wurde erstellt\n-> Törn wurde als abgerechnet markiert\n-> E-Mail-Versand nicht ausgewählt"));
        assertTrue(new Toern_Data(activity).getToernById(toern).getIst_abgerechnet());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(text, text.contains("Törn-Abrechnung"));
        assertTrue(text, text.contains("Von: 01.08.2026 - Bis: 08.08.2026"));
        assertTrue(text, text.contains("Gesamtsumme: 150.00"));
        assertTrue(text, text.contains("Pro Person: 75.00"));
        assertTrue(text, text.contains("Skipper zahlt nicht mit"));
        assertTrue(text, text.contains("Anna (Skipper)"));
        assertTrue(text, text.contains("02.08.2026 100.00"));
        // Member row: amount paid, then the difference to the 75.00 share.
        assertTrue(text, text.contains("Ben 100.00 25.00"));
        assertTrue(text, text.contains("Carl 50.00 -25.00"));
        assertTrue(text, text.contains("Seite 1 von 1"));
    }

    @Test
    public void settlementMailsThePdfToEveryCrewAddressWithTheMailSettings() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed again so that
        // GreenMail can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The login matches the user name and password typed into the mail settings below.
        smtp.setUser("skipper@crew.example", "skipper", "geheim");
        smtp.start();
        try {
            MainActivity activity = start();
            ostsee(activity);
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_email_settings));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Builds the settings activity from the intent the menu item started, so the
            // preferences are the ones settlement reads later.
            PreferenceActivity settings = Robolectric.buildActivity(AppPreferences.class, intent).setup().get();
            String[][] values = {{"prefUsername", "skipper"}, {"prefUserPassword", "geheim"},
                    {"prefEmailFrom", "skipper@crew.example"}, {"prefSmtpServer", "127.0.0.1"},
                    {"prefSmtpPort", String.valueOf(port)}};
            for (String[] v : values) {
                ((EditTextPreference) settings.findPreference(v[0])).setText(v[1]);
            }
            String meldung = settle(activity, 0, false, true);
            assertTrue(meldung, meldung.contains("-> E-Mail wurde versendet\n"));

            MimeMessage[] received = smtp.getReceivedMessages();
            // GreenMail keeps one copy per recipient: all three members have an address, so three
            // copies arrive.
            assertEquals(3, received.length);
            String to = "";
            for (MimeMessage m : received) {
                assertEquals("Törn-Abrechnung", m.getSubject());
                Multipart parts = (Multipart) m.getContent();
                // Part 1 is the PDF because Mail puts the text part first.
                assertEquals("ostsee.pdf", parts.getBodyPart(1).getFileName());
                // Appends each copy's recipient count to a string; "333" means every copy lists
                // all three recipients, so a single message was sent to the whole crew.
                to += m.getAllRecipients().length;
            }
            assertEquals("333", to);
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void missingMailSettingsAndAddressesAreReported() {
        // A mounted external storage lets the external save succeed under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = start();
        int toern = ostsee(activity);
        de.dorravia.bordkasse.model.Crew_Data crew = new de.dorravia.bordkasse.model.Crew_Data(activity);
        // Index 1 is the second member added, the one whose address is then cleared.
        de.dorravia.bordkasse.model.Crew ben = crew.getCrewList(toern).get(1);
        ben.setEmail("");
        crew.save(ben);
        String meldung = settle(activity, 0, true, true);
        assertTrue(meldung, meldung.contains("Ben hat keine E-Mail-Adresse"));
        // The mail settings were never filled in this test, so the sending step reports them
        // missing.
        assertTrue(meldung, meldung.contains("E-Mail wurde nicht versendet: Die E-Mail-Einstellungen fehlen"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EXAMPLE/bordkasse/ostsee.pdf").exists());
        // With external saving chosen, the PDF is written only to external storage and not also to
        // the files directory.
        assertFalse(new File(activity.getFilesDir(), "ostsee.pdf").exists());
    }
}
