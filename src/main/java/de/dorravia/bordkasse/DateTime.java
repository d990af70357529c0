/*
 * Formats the current time, in the device's default time zone and locale, with the pattern stored
 * in the aktDateTimeLogFormat string resource.
 */
package de.dorravia.bordkasse;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTime {

    public static String getAktLogDateTimeString(final Context con) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(con.getString(R.string.aktDateTimeLogFormat));
        Calendar c = Calendar.getInstance();
        return dateFormat.format(c.getTime());
    }

}
