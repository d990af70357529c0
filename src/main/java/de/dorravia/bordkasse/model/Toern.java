/*
 * Holds the data of one trip row of the toern table, together with the SQL that creates the table
 * and lists its columns. Dates are kept as Date and converted to and from text in two patterns.
 * The String overloads of setStart and setEnde and the AsString getters use dd.MM.yyyy, while the
 * AsSQLString getters use yyyy-MM-dd. Boolean fields also accept text, where only "1" or "true" in
 * any letter case yields true. ist_skipper is held in memory only and has no column here.
 */
package de.dorravia.bordkasse.model;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Toern {

    public static String TABLE_NAME = "toern";
    public static  String TOERN_ID = "toern_id";
    public static  String TOERN_NAME = "toern_name";
    public static  String START = "start";
    public static  String ENDE = "ende";
    public static  String BESCHREIBUNG = "beschreibung";
    public static  String IST_ABGERECHNET = "ist_abgerechnet";
    public static  String SKIPPER_ZAHLT_MIT = "skipper_zahlt_mit";
    public static  String IST_DEMODATA = "ist_demodata";

    /**
     * TOERN_FIELDS lists the same eight columns in the same order; the three BOOL columns default
     * to false.
     */
    public static String CREATE_TABLE_TOERN =
            "CREATE TABLE " + Toern.TABLE_NAME +
                    " (" +
                    Toern.TOERN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, " +
                    Toern.TOERN_NAME + " VARCHAR DEFAULT (null), " +
                    Toern.START + " DATE DEFAULT (null), " +
                    Toern.ENDE + " DATE DEFAULT (null), " +
                    Toern.BESCHREIBUNG + " VARCHAR(255), " +
                    Toern.IST_ABGERECHNET + " BOOL DEFAULT false, " +
                    Toern.SKIPPER_ZAHLT_MIT + " BOOL DEFAULT false , " +
                    Toern.IST_DEMODATA + " BOOL DEFAULT false" +
                    ")";

    public static String TOERN_FIELDS = Toern.TOERN_ID + "," +
            Toern.TOERN_NAME + "," +
            Toern.START + "," +
            Toern.ENDE + "," +
            Toern.BESCHREIBUNG + "," +
            Toern.IST_ABGERECHNET + "," +
            Toern.SKIPPER_ZAHLT_MIT + "," +
            Toern.IST_DEMODATA;

    private int toern_id;
    private String toern_name;
    private Date start;
    private Date ende;
    private String beschreibung;
    private boolean ist_abgerechnet;
    private boolean skipper_zahlt_mit;
    /**
     * Not part of CREATE_TABLE_TOERN or TOERN_FIELDS, so this table's definition never stores it;
     * it defaults to false.
     */
    private boolean ist_skipper = false;
    /**
     * Boxed Boolean, returned as such by getIstDemodata; it starts at false so that getter does
     * not return null after the one-argument constructor.
     */
    private Boolean ist_demodata = false;

    /**
     * Leaves name, dates and description null and all flags false, so start or ende must be set
     * before the getters that format them are called.
     */
    public Toern (int toern_id) {
        this.toern_id = toern_id;
    }

    public Toern(int toern_id, String toern_name, Date start, Date ende, String beschreibung, boolean ist_abgerechnet, boolean skipper_zahlt_mit, boolean ist_demodata) {
        this.toern_id = toern_id;
        this.toern_name = toern_name;
        this.start = start;
        this.ende = ende;
        this.beschreibung = beschreibung;
        this.ist_abgerechnet = ist_abgerechnet;
        this.skipper_zahlt_mit = skipper_zahlt_mit;
        this.ist_demodata = ist_demodata;
    }

    public void setToern_id(int toern_id) {
        this.toern_id = toern_id;
    }

    public int getToern_id() {
        return toern_id;
    }

    public void setToern_name(String toern_name) {

        this.toern_name = toern_name;
    }

    public String getToern_name() {
        return toern_name;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getStart() {
        return start;
    }

    /**
     * Parses the trimmed text as dd.MM.yyyy, giving midnight of that day in the default time zone.
     * SimpleDateFormat is lenient by default, so a day of 32 rolls into the next month instead of
     * failing. The result starts as the current date and time and keeps that value whenever
     * parsing throws; the exception is printed, not rethrown. A null argument throws at isEmpty.
     */
    public void setStart(String start) {
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("dd.MM.yyyy");
        Date boatsStartDate = new Date();

        if (!start.isEmpty()) {
            start = start.trim();

            try {
                boatsStartDate = simpleDateFormat.parse(start);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            try {
                boatsStartDate = simpleDateFormat.parse( new Date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.start = boatsStartDate;
    }

    /**
     * Uses the same dd.MM.yyyy pattern as setStart(String), so the output can be passed back in
     * unchanged; start must not be null.
     */
    public String getStartAsString() {
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("dd.MM.yyyy");

        return simpleDateFormat.format(start);
    }

    /**
     * Year-first yyyy-MM-dd form, so the strings compare and sort in date order, unlike
     * dd.MM.yyyy.
     */
    public String getStartAsSQLString () {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(start);
    }
    public Date getEnde() {
        return ende;
    }


    /**
     * Same parsing and fallback rules as setStart(String), applied to ende.
     */
    public void setEnde(String ende) {
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("dd.MM.yyyy");
        Date boatsEndDate = new Date();
        if (!ende.isEmpty()) {
            ende = ende.trim();

            try {
                boatsEndDate = simpleDateFormat.parse(ende);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            try {
                boatsEndDate = simpleDateFormat.parse( new Date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.ende = boatsEndDate;
    }

    public String getEndeAsString() {
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("dd.MM.yyyy");

        return simpleDateFormat.format(ende);
    }

    public String getEndeAsSQLString () {
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(ende);
    }

    public void setEnde(Date ende) {

        this.ende = ende;
    }

    public void setBeschreibung(String beschreibung) {
        this.beschreibung = beschreibung;
    }

    public String getBeschreibung() {
        return beschreibung;
    }

    public void setIst_abgerechnet(boolean ist_abgerechnet) {
        this.ist_abgerechnet = ist_abgerechnet;
    }

    /**
     * Example: "1", "TRUE" or "True" become true after lowercasing, while "0", "yes" or an empty
     * string fall to default and become false. A null argument throws at toLowerCase.
     */
    public  void setIst_abgerechnet (String ist_abgerechnet) {

        boolean aBoolean = false;
            switch ( ist_abgerechnet.toLowerCase() ) {
                case "1" : aBoolean = true;
                    break;
                case "true" : aBoolean = true;
                    break;
                default:
                    aBoolean = false;
            }
        this.ist_abgerechnet = aBoolean;
    }

    public boolean getIst_abgerechnet() {
        return ist_abgerechnet;
    }

    public void setSkipper_zahlt_mit(boolean skipper_zahlt_mit) {
        this.skipper_zahlt_mit = skipper_zahlt_mit;
    }

    /**
     * Same rules as setIst_abgerechnet(String): only "1" or "true" in any letter case give true.
     */
    public  void setSkipper_zahlt_mit (String skipper_zahlt_mit) {

        boolean aBoolean = false;
        String val = skipper_zahlt_mit.toLowerCase();
        switch ( val ) {
            case "1" : aBoolean = true;
                break;
            case "true" : aBoolean = true;
                break;
            default:
                aBoolean = false;
        }
        this.skipper_zahlt_mit = aBoolean;
    }

    public boolean getSkipper_zahlt_mit() {
        return skipper_zahlt_mit;
    }

    public boolean getIst_skipper() {
        return ist_skipper;
    }

    public void setIst_skipper(boolean ist_skipper) {
        this.ist_skipper = ist_skipper;
    }

    /**
     * Same text rules as the other String flag setters; the value stays in memory only.
     */
    public  void setIst_skipper (String ist_skipper) {

        boolean aBoolean = false;
        String val = ist_skipper.toLowerCase();
        switch ( val ) {
            case "1" : aBoolean = true;
                break;
            case "true" : aBoolean = true;
                break;
            default:
                aBoolean = false;
        }
        this.ist_skipper = aBoolean;
    }

    public Boolean getIstDemodata() {
        return ist_demodata;
    }

    public void setIstDemodata(boolean ist_demodata) {
        this.ist_demodata = ist_demodata;
    }

    /**
     * Same text rules; the boxed field receives the autoboxed primitive, so it is not null after
     * this call.
     */
    public  void setIstDemodata (String ist_demodata) {

        boolean aBoolean = false;
        String val = ist_demodata.toLowerCase();
        switch ( val ) {
            case "1" : aBoolean = true;
                break;
            case "true" : aBoolean = true;
                break;
            default:
                aBoolean = false;
        }
        this.ist_demodata = aBoolean;
    }

    /**
     * ist_skipper and ist_demodata are left out of this text, and the dates appear in
     * Date.toString form, not dd.MM.yyyy.
     */
    @Override
    public String toString() {
        return "Toern{" +
                "toern_id=" + toern_id +
                ", toern_name='" + toern_name + '\'' +
                ", start=" + start +
                ", ende=" + ende +
                ", beschreibung='" + beschreibung + '\'' +
                ", ist_abgerechnet=" + ist_abgerechnet +
                ", skipper_zahlt_mit=" + skipper_zahlt_mit +
                '}';
    }
}
