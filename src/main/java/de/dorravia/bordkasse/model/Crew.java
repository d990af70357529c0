/*
 * Holds one crew member as a plain value object, together with the SQLite table name, column names
 * and CREATE TABLE statement for the crew table. The static column constants are used by the data
 * class to build queries and to look up cursor columns by name. Birthdays are kept as a Date and
 * turned into text in two patterns: dd.MM.yyyy for display and yyyy-MM-dd for storage. The String
 * setters parse text into the typed fields.
 */
package de.dorravia.bordkasse.model;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Crew {

    public static String TABLE_NAME = "crew";
    public static String CREW_ID = "crew_id";
    public static String NACHNAME = "nachname";
    public static String VORNAME = "vorname";
    public static String GEBURTSTAG = "geburtstag";
    public static String EMAIL = "email";
    public static String IST_DEMODATA = "ist_demodata";

    /**
     * crew_id autoincrements, so a new row gets its key from SQLite. nachname is the only other
     * NOT NULL column, and ist_demodata falls back to its default when an insert leaves it out.
     */
    public static String CREATE_TABLE_CREW =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + CREW_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, "
                    + NACHNAME + " VARCHAR NOT NULL, "
                    + VORNAME + " VARCHAR, "
                    + GEBURTSTAG + " DATE, "
                    + EMAIL + " VARCHAR, "
                    + IST_DEMODATA + " BOOL DEFAULT false)";

    /**
     * Comma-separated column list in table order: crew_id, nachname, vorname, geburtstag, email,
     * ist_demodata.
     */
    public static String CREW_FIELDS =
            CREW_ID + ", "
            + NACHNAME + ", "
            + VORNAME + ", "
            + GEBURTSTAG + ", "
            + EMAIL + ", "
            + IST_DEMODATA;

    private int crew_id;
    private String nachname;
    private String vorname;
    private Date geburtstag;
    private String email;
    /**
     * Starts false, so a crew built with the id-only constructor is not marked as demo data.
     */
    private Boolean ist_demodata = false;

    /**
     * Only the id is set; the other fields stay null until setters fill them, as the list readers
     * in the data class do. An id of 0 makes save in the data class insert a new row.
     */
    public Crew(int crew_id) {
        this.crew_id = crew_id;
    }

    public Crew(int crew_id, String nachname, String vorname, Date geburtstag, String email, Boolean istDemo) {
        this.crew_id = crew_id;
        this.nachname = nachname;
        this.vorname = vorname;
        this.geburtstag = geburtstag;
        this.email = email;
        this.ist_demodata = istDemo;
    }

    public int getCrew_id() {
        return crew_id;
    }

    public void setCrew_id(int crew_id) {
        this.crew_id = crew_id;
    }

    public String getNachname() {
        return nachname;
    }

    public void setNachname(String nachname) {
        this.nachname = nachname;
    }

    public String getVorname() {
        return vorname;
    }

    public void setVorname(String vorname) {
        this.vorname = vorname;
    }

    public Date getGeburtstag() {
        return geburtstag;
    }

    public String getGeburtstagAsString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(geburtstag);
    }

    public String getGeburtstagAsSQLString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The same date as year-month-day text; this is the form written to the geburtstag column
        // and read by strftime in the list queries.
        return sdf.format(geburtstag);
    }


    public void setGeburtstag(Date geburtstag) {
        this.geburtstag = geburtstag;
    }

    /**
     * Text is trimmed and parsed as dd.MM.yyyy. Every parse failure is caught and only printed, so
     * empty text and unreadable text both leave date at the current moment. The default lenient
     * SimpleDateFormat also accepts out-of-range parts, so a day of 32 rolls over into the next
     * month.
     */
    public void setGeburtstag(String geburtstag) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date date = new Date();
        if(!geburtstag.isEmpty()) {
            geburtstag = geburtstag.trim();
            try {
                date =  sdf.parse(geburtstag);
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

        this.geburtstag = date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getIstDemoData() {
        return ist_demodata;
    }

    public void setIstDemoData(Boolean istDemodata) {
        this.ist_demodata = istDemodata;
    }

    /**
     * Only "1" and "true" in any letter case give true. Every other text, including "0", "" and
     * "yes", gives false.
     */
    public void setIstDemodata(String istDemodata) {
        Boolean value = false;
        switch (istDemodata.toLowerCase()){
            case "1":
                value = true;
                break;
            case "true":
                value = true;
                break;
            default:
                break;
        }
        this.ist_demodata = value;
    }

    /**
     * Gives "nachname, vorname" when both differ from the empty string, for example Meyer and Anna
     * give "Meyer, Anna". Otherwise it returns whichever single name differs from "", and "" when
     * both are empty.
     */
    public String getVollname(){
        String name = "";
        if(!"".equals(this.vorname) && !"".equals(this.nachname)){
            name = this.nachname + ", " + this.vorname;
        } else if(!"".equals(this.nachname)){
             name = this.nachname;
        } else if(!"".equals(this.vorname)){
            name = this.vorname;
        }
        return name;
    }

    @Override
    public String toString() {
        // ist_demodata is not part of this text.
        return "Crew{" +
                "crew_id=" + crew_id +
                ", nachname='" + nachname + '\'' +
                ", vorname='" + vorname + '\'' +
                ", geburtstag=" + geburtstag +
                ", email='" + email + '\'' +
                '}';
    }
}
