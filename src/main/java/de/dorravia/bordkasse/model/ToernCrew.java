/*
 * Models one row of the toern_crew link table, which pairs a row of the toern table with a row of
 * Crew.TABLE_NAME and marks whether that pairing is skipper. CREATE_TABLE_TOERN_CREW declares both
 * foreign keys with ON DELETE and ON UPDATE CASCADE. Deleting or renumbering a referenced row
 * therefore deletes or follows its link rows, provided SQLite foreign key enforcement is on for
 * the connection.
 */
package de.dorravia.bordkasse.model;

public class ToernCrew {

    public static String TABLE_NAME = "toern_crew";
    public static  String TOERN_CREW_ID = "toern_crew_id";
    public static  String TOERN_FK = "toern_fk";
    public static  String CREW_FK = "crew_fk";
    public static  String IST_SKIPPER = "ist_skipper";

    /**
     * Both foreign key columns are NOT NULL, and IST_SKIPPER defaults to false.
     */
    public static String CREATE_TABLE_TOERN_CREW =
            "CREATE TABLE " + ToernCrew.TABLE_NAME +
                    " (" +
                    ToernCrew.TOERN_CREW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    ToernCrew.TOERN_FK + " INTEGER NOT NULL, " +
                    ToernCrew.CREW_FK + " INTEGER NOT NULL, " +
                    ToernCrew.IST_SKIPPER + " BOOL DEFAULT false, FOREIGN KEY(" + ToernCrew.TOERN_FK + ") REFERENCES " + Toern.TABLE_NAME + "(" + Toern.TOERN_ID + ") ON DELETE CASCADE ON UPDATE CASCADE" + ", FOREIGN KEY(" + ToernCrew.CREW_FK + ") REFERENCES " + Crew.TABLE_NAME + "(" + Crew.CREW_ID + ") ON DELETE CASCADE ON UPDATE CASCADE" +
            " )";

    /**
     * Same four columns in the same order as the CREATE statement, joined with a comma and a
     * space.
     */
    public static String TOERN_CREW_FIELDS = ToernCrew.TOERN_CREW_ID + ", " +
            ToernCrew.TOERN_FK + ", " +
            ToernCrew.CREW_FK + ", " +
            ToernCrew.IST_SKIPPER;


    private int toern_crew_id;
    private int toern_fk;
    private int crew_fk;
    private boolean ist_skipper;

    public ToernCrew() {}

     /**
      * Sets only the row id; both foreign keys stay 0 and ist_skipper false.
      */
     public ToernCrew(int toern_crew_id) {
            this.toern_crew_id = toern_crew_id;
        }

    /**
     * Builds a link before it has a row id: toern_crew_id stays 0 and ist_skipper false until set.
     */
    public ToernCrew(int toern_id, int crew_id) {
        this.toern_fk = toern_id;
        this.crew_fk = crew_id;
    }

    public ToernCrew(int toern_crew_id, int toern_fk, int crew_fk, boolean ist_skipper) {
        this.toern_crew_id = toern_crew_id;
        this.toern_fk = toern_fk;
        this.crew_fk = crew_fk;
        this.ist_skipper = ist_skipper;

    }

    public int getToern_crew_id() {
        return toern_crew_id;
    }

    public void setToern_crew_id(int toern_crew_id) {
        this.toern_crew_id = toern_crew_id;
    }

    public int getToern_fk() {
        return toern_fk;
    }

    public void setToern_fk(int toern_fk) {
        this.toern_fk = toern_fk;
    }


    public int getCrew_fk() {
        return crew_fk;
    }

    public void setCrew_fk(int crew_fk) {
        this.crew_fk = crew_fk;
    }

    public boolean getIst_skipper() {
        return ist_skipper;
    }

    /**
     * Lowercases, then matches: "1" or "TRUE" give true, and anything else, such as "0" or "no",
     * gives false. A null argument throws at toLowerCase.
     */
    public void setIst_skipper(String ist_skipper) {
        boolean aBoolean = false;
        String val = ist_skipper.toLowerCase();
        switch (val) {
            case "1":
                aBoolean = true;
                break;
            case "true":
                aBoolean = true;
                break;
            default:
                aBoolean = false;
        }
        this.ist_skipper = aBoolean;
    }

    public void setIst_skipper(boolean ist_skipper) {
        this.ist_skipper = ist_skipper;
    }

    @Override
    public String toString() {
        return "ToernCrew{" +
                "toern_crew_id=" + toern_crew_id +
                ", toern_fk=" + toern_fk +
                ", crew_fk=" + crew_fk +
                ", ist_skipper=" + ist_skipper +
                '}';
    }
}
