package de.dorravia.bordkasse.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorravia.bordkasse.DbHelper;
import de.dorravia.bordkasse.GlobalParam;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class Toern_Data {

    /**
     * Only supplies connections; each method asks it for a database and closes that database
     * itself.
     */
    private DbHelper dbHelper;

    public Toern_Data(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * An id of 0 marks a toern that is not stored yet. Example: id 0 goes to insert and returns
     * the new row id, say 7, while id 7 goes to update and returns 7 unchanged. The passed object
     * is not given the new id here, so callers must keep the return value.
     */
    public int save(Toern toern) {
        int n = toern.getToern_id();
        if (n == 0) {
            n = insert(toern);
        }
        else {
            update(toern);
        }
        return n;
    }

    /**
     * The id column is left out of the values so SQLite assigns it. The same six columns are
     * written as in update.
     */
    public int insert(Toern toern) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // activate foreign key constraints
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();
        values.put(Toern.TOERN_NAME, toern.getToern_name());
        values.put(Toern.START, toern.getStartAsSQLString());
        values.put(Toern.ENDE, toern.getEndeAsSQLString());
        values.put(Toern.BESCHREIBUNG, toern.getBeschreibung());
        values.put(Toern.IST_ABGERECHNET, toern.getIst_abgerechnet());
        values.put(Toern.SKIPPER_ZAHLT_MIT, toern.getSkipper_zahlt_mit());

        // Inserting Row
        long toern_id = db.insert(Toern.TABLE_NAME, null, values);
        db.close(); // Closing database connection
        // Android's insert returns the new row id, or -1 if the insert failed. The long is
        // narrowed to int here.
        return (int) toern_id;
    }

    public void delete(int toern_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // activate foreign key constraints
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        // With foreign keys enforced, what happens to rows in other tables that reference this id
        // depends on the constraints declared there.
        db.delete(Toern.TABLE_NAME, Toern.TOERN_ID + "= ?", new String[]{String.valueOf(toern_id)});
        db.close(); // Closing database connection
    }

    public void deleteDemoDaten() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // activate foreign key constraints
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        // Only rows whose demo flag equals 1 are removed; rows with 0 or NULL stay.
        db.delete(Toern.TABLE_NAME, Toern.IST_DEMODATA + "=1", null);
        db.close(); // Closing database connection
    }

    /**
     * Overwrites all editable columns of the row matching the toern's id. If no row has that id,
     * nothing changes and no error is raised.
     */
    public void update(Toern toern) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // activate foreign key constraints
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();
        values.put(Toern.TOERN_NAME, toern.getToern_name());
        values.put(Toern.START, toern.getStartAsSQLString());
        values.put(Toern.ENDE, toern.getEndeAsSQLString());
        values.put(Toern.BESCHREIBUNG, toern.getBeschreibung());
        values.put(Toern.IST_ABGERECHNET, toern.getIst_abgerechnet());
        values.put(Toern.SKIPPER_ZAHLT_MIT, toern.getSkipper_zahlt_mit());
        // updating row
        db.update(Toern.TABLE_NAME, values, Toern.TOERN_ID
                        + "= ?",
                new String[]{String.valueOf(toern.getToern_id())});
        db.close(); // Closing database connection
    }

    public List<Toern> getToernList(int crewid) {
        // The start and end aliases reuse the column names so the shared helper finds them by
        // name. strftime yields NULL for an empty or unparseable value, and ifnull turns that into
        // an empty string. The join gives one row per crew link and adds the IST_SKIPPER column
        // that only this query supplies. The qualified table.start in ORDER BY sorts by the stored
        // value, not by the formatted alias.
        final String query = "SELECT " + Toern.TOERN_ID + "," + Toern.TOERN_NAME + ", ifnull(strftime('%d.%m.%Y'," + Toern.START + "),'') as " + Toern.START
                + ", ifnull(strftime('%d.%m.%Y'," + Toern.ENDE + "),'') as " + Toern.ENDE + "," + Toern.BESCHREIBUNG + "," + Toern.IST_ABGERECHNET + "," + Toern.SKIPPER_ZAHLT_MIT
                + "," + ToernCrew.IST_SKIPPER + "," + ToernCrew.CREW_FK
                + " FROM " + Toern.TABLE_NAME + " JOIN " + ToernCrew.TABLE_NAME
                + " ON " + Toern.TOERN_ID + "=" + ToernCrew.TOERN_FK
                + " WHERE " + ToernCrew.CREW_FK + "=" + crewid
                + " ORDER BY " + Toern.TOERN_NAME + ", " + Toern.TABLE_NAME + "." + Toern.START;
        return getToernList(query);
    }

    public List<Toern> getToernList() {
        // Lists every toern. IST_SKIPPER is not selected here, so ist_skipper stays unset on the
        // results.
        final String query = "SELECT " + Toern.TOERN_ID + "," + Toern.TOERN_NAME + ", ifnull(strftime('%d.%m.%Y'," + Toern.START + "),'') as " + Toern.START
                + ", ifnull(strftime('%d.%m.%Y'," + Toern.ENDE + "),'') as " + Toern.ENDE + "," + Toern.BESCHREIBUNG
                + "," + Toern.IST_ABGERECHNET + "," + Toern.SKIPPER_ZAHLT_MIT
                + " FROM " + Toern.TABLE_NAME + " ORDER BY " + Toern.TOERN_NAME + ", " + Toern.TABLE_NAME + "." + Toern.START;
        return getToernList(query);
    }

    public List<Toern> getToernList(boolean is_abgerechnet) {
        // The boolean becomes a 0/1 literal for the WHERE clause. Example: true produces "= 1".
        int is_abgerechnet_i = 0;
        if (is_abgerechnet) {
            is_abgerechnet_i = 1;
        }
        final String query = "SELECT " + Toern.TOERN_ID + "," + Toern.TOERN_NAME + ", ifnull(strftime('%d.%m.%Y'," + Toern.START + "),'') as " + Toern.START
                + ", ifnull(strftime('%d.%m.%Y'," + Toern.ENDE + "),'') as " + Toern.ENDE + "," + Toern.BESCHREIBUNG + ","
                + Toern.IST_ABGERECHNET + "," + Toern.SKIPPER_ZAHLT_MIT
                + " FROM " + Toern.TABLE_NAME
                + " WHERE " + Toern.IST_ABGERECHNET + " = " + is_abgerechnet_i
                + " ORDER BY " + Toern.TOERN_NAME + ", " + Toern.TABLE_NAME + "." + Toern.START;
        return getToernList(query);
    }


    public List<Toern> getToernListVerfuegbar(int crew_id) {
        // Selects the toerns the given crew member is not yet linked to through the crew link
        // table. These are sorted by name only.
        final String query
                = "SELECT " + Toern.TOERN_ID + "," + Toern.TOERN_NAME + ", ifnull(strftime('%d.%m.%Y'," + Toern.START + "),'') as " + Toern.START
                + ", ifnull(strftime('%d.%m.%Y'," + Toern.ENDE + "),'') as " + Toern.ENDE + "," + Toern.BESCHREIBUNG + ","
                + Toern.IST_ABGERECHNET + "," + Toern.SKIPPER_ZAHLT_MIT
                + " FROM " + Toern.TABLE_NAME
                + " WHERE " + Toern.TOERN_ID + " not in ( "
                + "SELECT " + ToernCrew.TOERN_FK + " FROM " + ToernCrew.TABLE_NAME
                + " WHERE " + ToernCrew.CREW_FK + "=" + crew_id
                + ") ORDER BY " + Toern.TOERN_NAME;
        return getToernList(query);
    }

    /*
        Hilfsfunktion für viele getToernList Funktionen.
     */
    private List<Toern> getToernList(String query) {
        // Keeps the query's row order. An empty result gives an empty list, never null.
        List<Toern> toerns = new LinkedList<Toern>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so every query passed in must expose these exact
                // column names or aliases.
                Toern toern = new Toern(Integer.parseInt(
                        cursor.getString(cursor.getColumnIndex(Toern.TOERN_ID))));
                toern.setToern_name(cursor.getString(cursor.getColumnIndex(Toern.TOERN_NAME)));
                toern.setStart(cursor.getString(cursor.getColumnIndex(Toern.START)));
                toern.setEnde(cursor.getString(cursor.getColumnIndex(Toern.ENDE)));
                toern.setBeschreibung(cursor.getString(cursor.getColumnIndex(Toern.BESCHREIBUNG)));
                toern.setIst_abgerechnet(cursor.getString(cursor.getColumnIndex(Toern.IST_ABGERECHNET)));
                toern.setSkipper_zahlt_mit(cursor.getString(cursor.getColumnIndex(Toern.SKIPPER_ZAHLT_MIT)));
                // getColumnIndex returns -1 for a column the query did not select, which is why
                // the skipper flag is read only when it is present.
                int skipper_id_index = cursor.getColumnIndex(ToernCrew.IST_SKIPPER);
                if (skipper_id_index >= 0) {
                    String s = cursor.getString(skipper_id_index);
                    toern.setIst_skipper(s);
                }
                toerns.add(toern);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return toerns;
    }

    /**
     * Returns a Toern that carries only the requested id when no row matches, so the result is
     * never null. If several rows matched, the last one read would win.
     */
    public Toern getToernById(int toern_id) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        final String query
                = "SELECT " + Toern.TOERN_ID + "," + Toern.TOERN_NAME + ", ifnull(strftime('%d.%m.%Y'," + Toern.START + "),'') as " + Toern.START
                + ", ifnull(strftime('%d.%m.%Y'," + Toern.ENDE + "),'') as " + Toern.ENDE + "," + Toern.BESCHREIBUNG + ","
                + Toern.IST_ABGERECHNET + "," + Toern.SKIPPER_ZAHLT_MIT
                + " FROM " + Toern.TABLE_NAME
                + " WHERE " + Toern.TOERN_ID + "=?";
        Toern toern = new Toern(toern_id);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(toern_id)});
        if (cursor.moveToFirst()) {
            do {
                // Replaces the id-only default with a fully populated object built from the row.
                toern = new Toern(Integer.parseInt(
                        cursor.getString(cursor.getColumnIndex(Toern.TOERN_ID))));
                toern.setToern_name(cursor.getString(cursor.getColumnIndex(Toern.TOERN_NAME)));
                toern.setStart(cursor.getString(cursor.getColumnIndex(Toern.START)));
                toern.setEnde(cursor.getString(cursor.getColumnIndex(Toern.ENDE)));
                toern.setBeschreibung(cursor.getString(cursor.getColumnIndex(Toern.BESCHREIBUNG)));
                toern.setIst_abgerechnet(cursor.getString(cursor.getColumnIndex(Toern.IST_ABGERECHNET)));
                toern.setSkipper_zahlt_mit(cursor.getString(cursor.getColumnIndex(Toern.SKIPPER_ZAHLT_MIT)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return toern;
    }

    /*
    Setzt die Ist_abgerechnet Spalte auf den uebergebenen Wert
     */
    public int setToernIstAbgerechnet(int toernId, boolean istAbgerechnet) {
        // The boolean value is stored by ContentValues. The return value is the number of updated
        // rows: 0 when the id does not exist.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // activate foreign key constraints
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();
        values.put(Toern.IST_ABGERECHNET, istAbgerechnet);
        // updating row
        int ret = db.update(Toern.TABLE_NAME, values, Toern.TOERN_ID
                        + "= ?",
                new String[]{String.valueOf(toernId)});
        db.close(); // Closing database connection
        return ret;
    }

    public int getCount() {
        // count(*) without GROUP BY always yields exactly one row, so the cursor is positioned
        // without checking the result of moveToFirst. Demo rows are included in the count.
        String sql = "SELECT count(*) as count FROM " + Toern.TABLE_NAME;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        db.close();
        return count;
    }
}
