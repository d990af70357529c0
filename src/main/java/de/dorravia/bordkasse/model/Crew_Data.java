package de.dorravia.bordkasse.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;

import de.dorravia.bordkasse.DbHelper;
import de.dorravia.bordkasse.GlobalParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Crew_Data{

    private DbHelper dbHelper;

    public Crew_Data(Context context)
    {
        dbHelper = new DbHelper(context);
    }

    /**
     * Returns the new row id after an insert, or the unchanged id after an update. The crew passed
     * in keeps id 0 after an insert, because its id is never set from the result.
     */
    public int save(Crew crew){
        int id = crew.getCrew_id();
        if(id == 0){
            id = insert(crew);
        }else{
            update(crew);
        }
        return id;
    }


    public int insert(Crew crew)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();
        values.put(Crew.NACHNAME, crew.getNachname());
        values.put(Crew.VORNAME, crew.getVorname());
        // The birthday is written as yyyy-MM-dd, the form that strftime in the list queries
        // parses. ist_demodata is not written, so new rows take the column default.
        values.put(Crew.GEBURTSTAG, crew.getGeburtstagAsSQLString());
        values.put(Crew.EMAIL, crew.getEmail());

        // db.insert returns -1 when the row cannot be inserted, and that comes back to the caller
        // as id -1.
        long crew_Id = db.insert(Crew.TABLE_NAME, null, values);
        db.close();

        return (int) crew_Id;
    }

    public void update(Crew crew)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();
        values.put(Crew.NACHNAME, crew.getNachname());
        values.put(Crew.VORNAME, crew.getVorname());
        values.put(Crew.GEBURTSTAG, crew.getGeburtstagAsSQLString());
        values.put(Crew.EMAIL, crew.getEmail());

        // Matches on crew_id only; no row changes if no row has that id.
        db.update(Crew.TABLE_NAME, values, Crew.CREW_ID + "= ?", new String[]{String.valueOf(crew.getCrew_id())});
        db.close();
    }

    public void delete(int crew_Id)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);
        db.delete(Crew.TABLE_NAME, Crew.CREW_ID + "= ?", new String[]{String.valueOf(crew_Id)});
        db.close();
    }

    public void deleteDemoDaten()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);
        // Removes every row whose ist_demodata equals 1.
        db.delete(Crew.TABLE_NAME, Crew.IST_DEMODATA + "=1", null);
        db.close();
    }

    /**
     * Crew signed on to one toern, found by joining the ToernCrew link table on its crew foreign
     * key and sorted by last name, then first name.
     */
    public List<Crew> getCrewList(int toernid)
    {
        // strftime turns the stored yyyy-MM-dd text into dd.MM.yyyy, and ifnull turns a NULL
        // result from a missing or unreadable date into "". The alias keeps the name geburtstag,
        // so the reader finds the column by name.
        String selectQuery = "SELECT "
                + Crew.CREW_ID + ","
                + Crew.NACHNAME + ","
                + Crew.VORNAME + ", "
                + "ifnull(strftime('%d.%m.%Y',"+ Crew.GEBURTSTAG + "),'') as "+ Crew.GEBURTSTAG+","
                + Crew.EMAIL
                + " FROM " + Crew.TABLE_NAME
                + " JOIN " + ToernCrew.TABLE_NAME
                + " ON "+ Crew.CREW_ID + "=" + ToernCrew.CREW_FK
                + " WHERE " + ToernCrew.TOERN_FK + "=" + toernid
                + " ORDER BY " + Crew.NACHNAME + ", " + Crew.VORNAME;
        return getCrewList(selectQuery);
    }

    public List<Crew> getCrewList()
    {
        String selectQuery = "SELECT "
                + Crew.CREW_ID + ","
                + Crew.NACHNAME + ","
                + Crew.VORNAME + ", "
                + "ifnull(strftime('%d.%m.%Y',"+ Crew.GEBURTSTAG + "),'') as "+ Crew.GEBURTSTAG+","
                + Crew.EMAIL
                + " FROM " + Crew.TABLE_NAME
                + " ORDER BY " + Crew.NACHNAME + ", " + Crew.VORNAME;
        return getCrewList(selectQuery);
    }

    /**
     * Crew not yet on the given toern: each crew whose id does not appear among that toern's
     * ToernCrew rows.
     */
    public List<Crew> getCrewListVerfuegbar(int toern_id){
        String query = "SELECT "
                + Crew.CREW_ID + ","
                + Crew.NACHNAME + ","
                + Crew.VORNAME + ", "
                + "ifnull(strftime('%d.%m.%Y',"+ Crew.GEBURTSTAG + "),'') as "+ Crew.GEBURTSTAG+","
                + Crew.EMAIL
                + " FROM " + Crew.TABLE_NAME
                + " WHERE " + Crew.CREW_ID + " not in ( "
                    + "SELECT " + ToernCrew.CREW_FK
                    + " FROM " + ToernCrew.TABLE_NAME
                    + " WHERE " + ToernCrew.TOERN_FK + "=" + toern_id
                    + ") ORDER BY " + Crew.NACHNAME + ", " + Crew.VORNAME;
        return getCrewList(query);
    }

    /**
     * Shared cursor reader for the three list queries. The SQL must return crew_id, vorname,
     * nachname, geburtstag as dd.MM.yyyy text and email under exactly those names, because each
     * column is looked up by name. An empty result gives an empty list, not null.
     */
    private List<Crew> getCrewList(String sql)
    {
        List<Crew> crews = new LinkedList<Crew>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst())
        {
            do
            {
                Crew crew = new Crew(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Crew.CREW_ID))));
                crew.setVorname(cursor.getString(cursor.getColumnIndex(Crew.VORNAME)));
                crew.setNachname(cursor.getString(cursor.getColumnIndex(Crew.NACHNAME)));
                // getAsDate turns the "" that ifnull gives for a missing birthday into the current
                // date, so no crew from a list has a null birthday.
                crew.setGeburtstag(getAsDate(cursor.getString(cursor.getColumnIndex(Crew.GEBURTSTAG))));
                crew.setEmail(cursor.getString(cursor.getColumnIndex(Crew.EMAIL)));

                crews.add(crew);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return crews;
    }

    public Crew getCrewById(int crew_id)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Selects every column, so geburtstag arrives in its stored yyyy-MM-dd form rather than
        // the dd.MM.yyyy text the lists use.
        String selectQuery = "SELECT  * FROM " + Crew.TABLE_NAME + " WHERE " + Crew.CREW_ID + "=?";

        // The Crew is built before the query runs, so an id with no matching row still returns a
        // Crew that holds just that id and null names, never null.
        Crew crew = new Crew(crew_id);
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(crew_id)});
        if (cursor.moveToFirst())
        {
            do
            {

                crew.setCrew_id(cursor.getInt(cursor.getColumnIndex(Crew.CREW_ID)));
                crew.setVorname(cursor.getString(cursor.getColumnIndex(Crew.VORNAME)));
                crew.setNachname(cursor.getString(cursor.getColumnIndex(Crew.NACHNAME)));
                // Stored as yyyy-MM-dd text; NULL or unreadable text gives today, as in the lists.
                try {
                    crew.setGeburtstag(sdf.parse(cursor.getString(cursor.getColumnIndex(Crew.GEBURTSTAG))));
                } catch (Exception e) {
                    crew.setGeburtstag(new Date());
                }
                crew.setEmail(cursor.getString(cursor.getColumnIndex(Crew.EMAIL)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return crew;

    }

    /**
     * Parses dd.MM.yyyy text after trimming. Empty text, or text that fails to parse, yields the
     * current moment, because failures are caught and only printed.
     */
    public Date getAsDate(String strDate){
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date date = new Date();
        if(!strDate.isEmpty()) {
            strDate = strDate.trim();
            try {
                date =  sdf.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }
    public int getCount()
    {
        String selectQuery = "SELECT count(*) as count FROM " + Crew.TABLE_NAME;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // count(*) returns exactly one row even for an empty table, so the cursor is read without
        // checking what moveToFirst returns.
        cursor.moveToFirst();

        int count = cursor.getInt(cursor.getColumnIndex("count"));

        cursor.close();
        db.close();

        return count;
    }

}
