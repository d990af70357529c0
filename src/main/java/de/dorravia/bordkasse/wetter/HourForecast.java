/*
 * Holds the weather at one point in time together with two textual renderings of that time.
 * setTimestamp formats Unix seconds into date and hour strings using the default time zone.
 * setDtTxt splits a "YYYY-MM-DD hh:mm:ss" text into DD.MM.YYYY and hh:mm as written, without any
 * time-zone conversion. Each getter returns null until its matching setter has run.
 */
package de.dorravia.bordkasse.wetter;

import java.text.SimpleDateFormat;
import java.util.Date;

/*  Stellt ein Wetter Objekt zu einem bestimmten Zeitpunkt dar */
public class HourForecast {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    public Weather weather = new Weather();
    private long timestamp;
    private String dateStr;
    private String hourStr;
    // standard String Datum
    private String dt_txt;
    // Datum und Uhrzeit auf die es aktuell ankommt
    private String dateStrFromTxt;
    private String hourStrFromTxt;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Date and hour text are derived here once, so setting the timestamp field any other way would
     * leave them stale.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        dateStr = dateFormat.format(new Date(timestamp * 1000L));
        hourStr = hourFormat.format(new Date(timestamp * 1000L));
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getHourString() {
        return hourStr;
    }

    public String getDtStr() {
        return dt_txt;
    }

    public void setDtTxt(String dt_txt) {
        this.dt_txt = dt_txt;
        // Text without a space causes an ArrayIndexOutOfBoundsException at elements[1], and null
        // causes a NullPointerException.
        String[] elements = dt_txt.split(" ");
        dateStrFromTxt = elements[0];
        hourStrFromTxt = elements[1];
        elements = dateStrFromTxt.split("-");
        // Reverses the date parts. Example: YYYY-MM-DD becomes DD.MM.YYYY.
        dateStrFromTxt = elements[2] + "." + elements[1] + "." + elements[0];
        elements = hourStrFromTxt.split(":");
        // Keeps only hours and minutes, so hh:mm:ss becomes hh:mm and the seconds are dropped.
        hourStrFromTxt = elements[0] + ":" + elements[1];
    }

    public String getHourStrFromTxt() {
        return hourStrFromTxt;
    }

    public String getDateStrFromTxt() {
        return dateStrFromTxt;
    }
}
