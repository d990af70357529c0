/*
 * Holds one amount booked against a ToernCrew row, with its date, plus the table and index
 * definitions used to store it. When foreign keys are enforced, rows are deleted or re-pointed
 * along with the ToernCrew row they reference. The date can be set from dd.MM.yyyy text, from
 * yyyy-MM-dd text or from a Date, and it can be formatted back in both patterns. The amount can be
 * parsed from number text in the device locale.
 */
package de.dorravia.bordkasse.model;

import android.net.ParseException;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Kasse {

    public static String TABLE_NAME = "kasse";
    public static String KASSE_ID = "kasse_id";
    public static String TOERN_CREW_FK = "toern_crew_fk";
    public static String EINGEZAHLT_AM = "eingezahlt_am";
    public static String BETRAG = "betrag";

    /**
     * toern_crew_fk must reference an existing ToernCrew row. The date defaults to the current
     * date when an insert leaves it out, and betrag is NOT NULL.
     */
    public static String CREATE_TABLE_KASSE =
            "CREATE TABLE " + TABLE_NAME + " ("
            + KASSE_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, "
            + TOERN_CREW_FK + " INTEGER NOT NULL, "
            + EINGEZAHLT_AM + " DATE DEFAULT CURRENT_DATE, "
            + BETRAG + " DOUBLE NOT NULL, FOREIGN KEY("+ TOERN_CREW_FK +") "
                + "REFERENCES " + ToernCrew.TABLE_NAME + "("+ ToernCrew.TOERN_CREW_ID + ") "
                + "ON DELETE CASCADE ON UPDATE CASCADE )";

    /**
     * Index on toern_crew_fk, the column that both list queries filter or join on.
     */
    public static String CREATE_INDEX_KASSE =
            "CREATE INDEX idx_" + TOERN_CREW_FK + " ON "+ TABLE_NAME + "(" + TOERN_CREW_FK +")";

    public static String KASSE_FIELDS =
            KASSE_ID + ", "
            + TOERN_CREW_FK + ", "
            + EINGEZAHLT_AM + ", "
            + BETRAG;


    private int kasse_id;
    private int toern_crew_fk;
    private Date eingezahlt_am;
    private double betrag;

    public Kasse(int kasse_id) {
        this.kasse_id = kasse_id;
    }

    /**
     * eingezahlt_am stays null until one of its setters runs.
     */
    public Kasse(int kasse_id, int toern_crew_fk, double betrag) {
        this.kasse_id = kasse_id;
        this.toern_crew_fk = toern_crew_fk;
        this.betrag = betrag;
    }

    public int getKasse_id() {
        return kasse_id;
    }

    public void setKasse_id(int kasse_id) {
        this.kasse_id = kasse_id;
    }

    public int getToern_crew_fk() {
        return toern_crew_fk;
    }

    public void setToern_crew_fk(int toern_crew_fk) {
        this.toern_crew_fk = toern_crew_fk;
    }

    public void setEingezahltAm(Date start) {
        this.eingezahlt_am = start;
    }

    /**
     * For text in the yyyy-MM-dd form that is stored in the table.
     */
    public void setEingezahltAmAsSQLString(String strDate) {
        setEingezahltAm(strDate,"yyyy-MM-dd");
    }

    /**
     * For dd.MM.yyyy text, the form the list queries in the data class produce with strftime.
     */
    public void setEingezahltAm(String strDate) {
        setEingezahltAm(strDate,"dd.MM.yyyy");
    }

    /**
     * Parses with the given pattern after trimming. Empty text and any parse failure both leave
     * the current moment, because each failure is only printed. The default lenient
     * SimpleDateFormat also accepts out-of-range parts, so a day of 32 rolls over into the next
     * month.
     */
    public void setEingezahltAm(String start, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        if(!start.isEmpty()) {
            start = start.trim();
            try {
                date =  sdf.parse(start);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                date =  sdf.parse(new Date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.eingezahlt_am = date;
    }

    public Date getEingezahltAm() {
        return eingezahlt_am;
    }
    public String getEingezahltAmAsString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(this.eingezahlt_am);
    }

    public String getEingezahltAmAsSQLString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // yyyy-MM-dd is the form written to eingezahlt_am, which SQLite date functions and ORDER
        // BY on that column read.
        return sdf.format(this.eingezahlt_am);
    }
    public double getBetrag() {
        return betrag;
    }

    public void setBetrag(double betrag) {
        this.betrag = betrag;
    }

    /**
     * Parses with the device locale's number format, so "12,50" gives 12.5 under a German locale
     * but 1250 under an English one. Parsing stops at the first character it cannot use, and on
     * failure the previous amount is kept.
     */
    public void setBetrag(String betrag) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        try {
            this.betrag = formatter.parse(betrag).doubleValue();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Kasse{" +
                "kasse_id=" + kasse_id +
                ", toern_crew_fk=" + toern_crew_fk +
                ", eingezahlt_am=" + eingezahlt_am +
                ", betrag=" + betrag +
                '}';
    }
}
