/*
 * Reads and writes the rows that link crew members to a toern in SQLite and works out how the
 * Kasse amounts of a toern are split among that crew. Each method takes its own connection from
 * the DbHelper and closes it before returning, so the compound figures open several connections
 * one after another. getCrewDataList combines getSkipperZahltMit, getGesamtAusgabe and
 * getAnteilProPerson, which itself relies on getAnzahlZahler, into a paid amount, a target share
 * and their difference per member. The setIstSkipper methods load one link row, change its skipper
 * flag and write it back through save.
 */
package de.dorravia.bordkasse.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorravia.bordkasse.DbHelper;
import de.dorravia.bordkasse.GlobalParam;

import java.util.LinkedList;
import java.util.List;

public class ToernCrew_Data {
    /**
     * Source of every connection: each method opens a fresh readable or writable database from it
     * and closes it at the end.
     */
    private DbHelper dbHelper;

    public ToernCrew_Data(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Chooses insert or update by the id. An id of 0 means the row was never stored, so it is
     * inserted and the new row id is returned. Any other id updates that row and is returned
     * unchanged.
     */
    public int save(ToernCrew toernCrew) {
        int id = toernCrew.getToern_crew_id();

        if(id==0) {
            id = insert(toernCrew);
        } else {
            update(toernCrew);
        }
        return id;
    }

    public int insert(ToernCrew toernCrew) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();

        // The foreign keys are stored as their decimal text. The skipper flag goes in as the
        // getter returns it.
        values.put(ToernCrew.CREW_FK, toernCrew.getCrew_fk() + "");
        values.put(ToernCrew.TOERN_FK, toernCrew.getToern_fk() + "");
        values.put(ToernCrew.IST_SKIPPER, toernCrew.getIst_skipper());

        // Android's insert returns the new row id, or -1 when the insert fails; the cast passes
        // that value on to save's caller.
        long toernCrew_id = db.insert(ToernCrew.TABLE_NAME, null, values);
        db.close();
        return (int) toernCrew_id;
    }

    public void update(ToernCrew toernCrew) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();

        values.put(ToernCrew.CREW_FK, toernCrew.getCrew_fk() + "");
        values.put(ToernCrew.TOERN_FK, toernCrew.getToern_fk() + "");
        values.put(ToernCrew.IST_SKIPPER, toernCrew.getIst_skipper());

        // Only the row whose id equals the object's id is changed; if no row matches, nothing is
        // written.
        db.update(ToernCrew.TABLE_NAME, values, ToernCrew.TOERN_CREW_ID + "= ?", new String[]{String.valueOf(toernCrew.getToern_crew_id())});

        db.close();
    }

    public void delete(int toernCrew_id) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);
        db.delete(ToernCrew.TABLE_NAME, ToernCrew.TOERN_CREW_ID + "= ?", new String[]{String.valueOf(toernCrew_id)});
        db.close();
    }

    public float getGesamtAusgabe(long toern_id) {
        float betrag = 0.0f;
        // Sums BETRAG over every Kasse entry whose crew link belongs to the toern. For example,
        // entries of 120 and 80 give 200. With no entries the sum is NULL, and ifnull turns it
        // into 0, so the method returns 0.0.
        String query_getKosten = "SELECT ifnull(sum(" + Kasse.BETRAG + "),0) as Betrag FROM " + Kasse.TABLE_NAME + " JOIN " + ToernCrew.TABLE_NAME + " ON " + Kasse.TOERN_CREW_FK + "=" + ToernCrew.TOERN_CREW_ID + " WHERE " + ToernCrew.TOERN_FK + "=?";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query_getKosten, new String[]{String.valueOf(toern_id)});

        if (cursor.moveToFirst()) {
            betrag = cursor.getFloat(0);
        }

        cursor.close();
        db.close();

        return betrag;
    }

    private boolean getSkipperZahltMit(int toern_id) {
        boolean skipperZahltMit = false;
        // Counts toern rows with that id whose SKIPPER_ZAHLT_MIT is 1, so the count is 0 or 1. Any
        // count above 0 means the skipper pays a share.
        String query_getSkipperZahltMit = "SELECT count(*) as ZahltMit FROM " + Toern.TABLE_NAME + " WHERE " + Toern.SKIPPER_ZAHLT_MIT + "=1 and " + Toern.TOERN_ID + "=?";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query_getSkipperZahltMit, new String[]{String.valueOf(toern_id)});

        if (cursor.moveToFirst()) {
            skipperZahltMit = (cursor.getFloat(0) > 0);
        }

        cursor.close();
        db.close();

        return skipperZahltMit;
    }

    /**
     * Counts the crew rows of the toern that carry a share. When the skipper pays along, every row
     * counts; otherwise only rows without the skipper flag count. Example: four members with one
     * skipper who does not pay along gives 3.
     */
    private int getAnzahlZahler(int toern_id) {
        int anzahlZahler = 0;
        String query_getAnzZahler = "SELECT count(*) as AnzZahler FROM " + ToernCrew.TABLE_NAME + " WHERE " + ToernCrew.TOERN_FK + "=?";
        boolean skipperZahltMit = getSkipperZahltMit(toern_id);

        if (!skipperZahltMit) {
            // The clause is appended before the query runs, so the single placeholder is still
            // bound to the toern id.
            query_getAnzZahler += " and not " + ToernCrew.IST_SKIPPER;
        }

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_getAnzZahler, new String[]{String.valueOf(toern_id)});

        if (cursor.moveToFirst()) {
            anzahlZahler = cursor.getInt(0);
        }

        cursor.close();
        db.close();

        return anzahlZahler;
    }

    /**
     * The share per payer is total spending divided by the payer count: 300.0 over 3 payers gives
     * 100.0. A zero total returns 0.0 before any division.
     */
    public float getAnteilProPerson(int toern_id) {
        int anzahlZahler = this.getAnzahlZahler(toern_id);
        float summeAusgaben = this.getGesamtAusgabe(toern_id);

        if (summeAusgaben != 0) {
            return summeAusgaben / anzahlZahler;
        } else {
            return 0.0f;
        }
    }

    public List<ToernCrew_Result> getCrewDataList(int toern_id) {
        // These three figures are read first, each on its own connection, and they are the same
        // for every row built below.
        boolean skipperZahltMit = getSkipperZahltMit(toern_id);
        float summeAusgaben = getGesamtAusgabe(toern_id);
        float anteilProPerson = getAnteilProPerson(toern_id);

        List<ToernCrew_Result> toernResults = new LinkedList<ToernCrew_Result>();

        // Returns one row per member of the toern. The left join to Kasse keeps members with no
        // entries, and ifnull gives them a SumBetrag of 0. The left join to Crew keeps links whose
        // crew row is absent. Grouping by toern and crew adds up each member's amounts, HAVING
        // keeps the requested toern, and rows are sorted by last name, then first name.
        String query_getCrewList =
                "SELECT " + ToernCrew.TOERN_CREW_ID + "," + ToernCrew.TOERN_FK + "," + ToernCrew.CREW_FK + "," + ToernCrew.IST_SKIPPER + ", ifnull(sum(" + Kasse.BETRAG + "),0) as SumBetrag," + Crew.VORNAME + "," + Crew.NACHNAME + ", ifnull(" + Crew.EMAIL + ",'') as " + Crew.EMAIL +
                " FROM " + ToernCrew.TABLE_NAME + " LEFT OUTER JOIN " + Kasse.TABLE_NAME + " ON " + ToernCrew.TOERN_CREW_ID + " = " + Kasse.TOERN_CREW_FK +
                " LEFT OUTER JOIN " + Crew.TABLE_NAME + " ON " + ToernCrew.CREW_FK + "=" + Crew.CREW_ID +
                " GROUP BY " + ToernCrew.TOERN_FK + "," + ToernCrew.CREW_FK +
                " HAVING " + ToernCrew.TOERN_FK + "=?" +
                " ORDER BY " + Crew.NACHNAME + ", " + Crew.VORNAME;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query_getCrewList, new String[]{String.valueOf(toern_id)});

        if (cursor.moveToFirst()) {
            do {
                // The Crew object is only used to build the full name from the first and last
                // name.
                Crew crew = new Crew(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.CREW_FK))));
                crew.setVorname(cursor.getString(cursor.getColumnIndex(Crew.VORNAME)));
                crew.setNachname(cursor.getString(cursor.getColumnIndex(Crew.NACHNAME)));

                ToernCrew_Result result = new ToernCrew_Result(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.TOERN_CREW_ID))));

                result.setToern_fk(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.TOERN_FK))));
                result.setCrew_fk(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.CREW_FK))));
                result.setVollname(crew.getVollname());
                result.setEmail(cursor.getString(cursor.getColumnIndex(Crew.EMAIL)));
                result.setIst_skipper(cursor.getString(cursor.getColumnIndex(ToernCrew.IST_SKIPPER)));
                result.setSkipper_zahlt_mit(skipperZahltMit);
                result.setIst(cursor.getFloat(cursor.getColumnIndex("SumBetrag")));

                // Soll is the target share. It is 0 when nothing was spent, 0 for a skipper who
                // does not pay along, and the common share for everyone else.
                if (summeAusgaben == 0) {
                    result.setSoll(0.0f);
                } else {
                    if (result.getIst_skipper() == true) {
                        if (skipperZahltMit == true) {
                            result.setSoll(anteilProPerson);
                        } else {
                            result.setSoll(0.0f);
                        }
                    } else {
                        result.setSoll(anteilProPerson);
                    }
                }

                // Div is paid minus owed. With a share of 100.0, a member who paid 150.0 gets 50.0
                // and one who paid 40.0 gets -60.0. A skipper who does not pay along gets Div
                // equal to what they paid.
                result.setDiv(result.getIst() - result.getSoll());

                toernResults.add(result);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return toernResults;
    }

    public ToernCrew getToernCrew(int toern_id, int crew_id) {
        // Both ids are ints written into the SQL text, so the shared helper runs the query with no
        // bound arguments.
        String query_getToernCrew = "SELECT " + ToernCrew.TOERN_CREW_FIELDS + " FROM " + ToernCrew.TABLE_NAME + " WHERE " + ToernCrew.TOERN_FK + "=" + toern_id + " and " + ToernCrew.CREW_FK + "=" + crew_id;

        return getToernCrew(query_getToernCrew);
    }

    public ToernCrew getToernCrew(int toern_crew_id) {
        String query_getToernCrew = "SELECT " + ToernCrew.TOERN_CREW_FIELDS + " FROM " + ToernCrew.TABLE_NAME + " WHERE " + ToernCrew.TOERN_CREW_ID + "=" + toern_crew_id + "";

        return getToernCrew(query_getToernCrew);
    }

    /**
     * Copies the selected TOERN_CREW_FIELDS row into one ToernCrew. If several rows match, the
     * last one wins. If none match, the object keeps whatever its no-argument constructor set.
     */
    private ToernCrew getToernCrew(String query) {
        ToernCrew toernCrew = new ToernCrew();

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                toernCrew.setToern_fk(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.TOERN_FK))));
                toernCrew.setCrew_fk(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.CREW_FK))));
                toernCrew.setToern_crew_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.TOERN_CREW_ID))));
                toernCrew.setIst_skipper(cursor.getString(cursor.getColumnIndex(ToernCrew.IST_SKIPPER)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return toernCrew;
    }

    public List<Toern_Result> getToernDataList(int crew_id) {
        List<Toern_Result> toernResults = new LinkedList<Toern_Result>();

        // Start and end dates are turned into day.month.year text, or an empty string when NULL.
        // They are aliased to the Toern.START and Toern.ENDE names that the reads below look up.
        // The inner join drops links whose toern row is absent.
        String query_getToernList =
                "SELECT " + ToernCrew.TOERN_CREW_ID + "," + ToernCrew.TOERN_FK + "," + ToernCrew.CREW_FK + "," + Toern.TOERN_NAME + ", ifnull(strftime('%d.%m.%Y'," + Toern.START + "),'') as " + Toern.START + ", ifnull(strftime('%d.%m.%Y'," + Toern.ENDE + "),'') as " + Toern.ENDE + "," +
                 Toern.BESCHREIBUNG + "," + Toern.IST_ABGERECHNET + "," + Toern.SKIPPER_ZAHLT_MIT +
                " FROM " + ToernCrew.TABLE_NAME + " JOIN " + Toern.TABLE_NAME + " ON " + ToernCrew.TOERN_FK + " = " + Toern.TOERN_ID +
                " WHERE " +  ToernCrew.CREW_FK + "=?" +
                " ORDER BY " + Toern.TOERN_NAME;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query_getToernList, new String[]{String.valueOf(crew_id)});

        if (cursor.moveToFirst()) {
            do {

                // The result is keyed by the toern id, and the link id is stored separately.
                Toern_Result result = new Toern_Result(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.TOERN_FK))));
                result.setToern_crew_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.TOERN_CREW_ID))));
                result.setCrew_fk(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ToernCrew.CREW_FK))));
                result.setToern_name(cursor.getString(cursor.getColumnIndex(Toern.TOERN_NAME)));
                result.setStart(cursor.getString(cursor.getColumnIndex(Toern.START)));
                result.setEnde(cursor.getString(cursor.getColumnIndex(Toern.ENDE)));
                result.setBeschreibung(cursor.getString(cursor.getColumnIndex(Toern.BESCHREIBUNG)));
                // Both flags are passed on as the text read from their columns.
                result.setSkipper_zahlt_mit(cursor.getString(cursor.getColumnIndex(Toern.SKIPPER_ZAHLT_MIT)));
                result.setIst_abgerechnet(cursor.getString(cursor.getColumnIndex(Toern.IST_ABGERECHNET)));

                toernResults.add(result);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return toernResults;
    }

    /**
     * Loads the link for this toern and crew pair, sets the flag and hands the object to save.
     * Save then updates or inserts depending on the id the loaded object carries.
     */
    public void setIstSkipper(int toern_id, int crew_id, boolean ist_skipper){
        ToernCrew toernCrew = getToernCrew(toern_id, crew_id);

        toernCrew.setIst_skipper(ist_skipper);

        save(toernCrew);
    }

    /**
     * Same as above, but finds the link by its own id.
     */
    public void setIstSkipper(int toern_crew_id, boolean ist_skipper){
        ToernCrew toernCrew = getToernCrew(toern_crew_id);

        toernCrew.setIst_skipper(ist_skipper);

        save(toernCrew);
    }

    /**
     * Writes 1 or 0 into the skipper flag of every crew row of the toern in one update, without
     * loading any rows.
     */
    public void setAllIstSkipper(int toern_id, boolean ist_skipper){
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        if (ist_skipper) {
            values.put(ToernCrew.IST_SKIPPER, 1);
        } else {
            values.put(ToernCrew.IST_SKIPPER, 0);
        }

        db.update(ToernCrew.TABLE_NAME, values, ToernCrew.TOERN_FK + "= ?", new String[]{String.valueOf(toern_id)});
        db.close();
    }
}
