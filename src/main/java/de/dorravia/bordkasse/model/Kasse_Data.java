package de.dorravia.bordkasse.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorravia.bordkasse.DbHelper;
import de.dorravia.bordkasse.GlobalParam;

import java.util.LinkedList;
import java.util.List;

public class Kasse_Data{

    private DbHelper dbHelper;

    public Kasse_Data(Context context)
    {
        dbHelper = new DbHelper(context);
    }

    /**
     * Returns the new id after an insert, or the unchanged id after an update. The Kasse itself
     * keeps id 0 after an insert.
     */
    public int save(Kasse kasse){
        int id = kasse.getKasse_id();
        if(id == 0){
            id = insert(kasse);
        }else{
            update(kasse);
        }
        return id;
    }


    public int insert(Kasse kasse)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues values = new ContentValues();
        values.put(Kasse.TOERN_CREW_FK, kasse.getToern_crew_fk());
        // The date is always written explicitly as yyyy-MM-dd text, so this insert does not use
        // the column default.
        values.put(Kasse.EINGEZAHLT_AM, kasse.getEingezahltAmAsSQLString());
        values.put(Kasse.BETRAG, kasse.getBetrag());

        // db.insert returns -1 on failure, and that comes back to the caller as id -1.
        long kasse_Id = db.insert(Kasse.TABLE_NAME, null, values);
        db.close();

        return (int) kasse_Id;
    }

    public void update(Kasse kasse)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        // Only the date and the amount are changed; toern_crew_fk stays as stored.
        ContentValues values = new ContentValues();
        values.put(Kasse.EINGEZAHLT_AM, kasse.getEingezahltAmAsSQLString());
        values.put(Kasse.BETRAG, kasse.getBetrag());

        db.update(Kasse.TABLE_NAME, values, Kasse.KASSE_ID + "= ?", new String[]{String.valueOf(kasse.getKasse_id())});
        db.close();
    }

    public void delete(int kasse_Id)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);
        // Removes only the entry with this id; nothing is removed if no row matches.
        db.delete(Kasse.TABLE_NAME, Kasse.KASSE_ID + "= ?", new String[]{String.valueOf(kasse_Id)});
        db.close();
    }

    /**
     * Payments of one toern crew entry. The date is turned back into dd.MM.yyyy text, and a NULL
     * date into "". The order follows the stored date, named with its table, not that text.
     */
    public List<Kasse> getKasseList(int toernCrewId)
    {
        String selectQuery = "SELECT "
                + Kasse.KASSE_ID + ","
                + Kasse.TOERN_CREW_FK + ", "
                + "ifnull(strftime('%d.%m.%Y'," + Kasse.EINGEZAHLT_AM + "),'') as " + Kasse.EINGEZAHLT_AM + ","
                + Kasse.BETRAG
                + " FROM " + Kasse.TABLE_NAME
                + " WHERE " + Kasse.TOERN_CREW_FK + "=" + toernCrewId
                + " ORDER BY " + Kasse.TABLE_NAME + "." + Kasse.EINGEZAHLT_AM;
        return getKasseList(selectQuery);
    }

    /**
     * Entries of every crew member on one toern, found by joining ToernCrew on the foreign key.
     * They are sorted by crew id, then by stored date, so each member's entries sit together.
     */
    public List<Kasse> getKasseListForToern(int toernId)
    {
        String selectQuery = "SELECT "
                + Kasse.KASSE_ID + ","
                + Kasse.TOERN_CREW_FK + ", "
                + "ifnull(strftime('%d.%m.%Y'," + Kasse.EINGEZAHLT_AM + "),'') as " + Kasse.EINGEZAHLT_AM + ","
                + Kasse.BETRAG
                + " FROM " + Kasse.TABLE_NAME
                + " JOIN " + ToernCrew.TABLE_NAME
                + " ON "+ Kasse.TOERN_CREW_FK + "=" + ToernCrew.TOERN_CREW_ID
                + " WHERE " + ToernCrew.TOERN_FK + "=" + toernId
                + " ORDER BY " + ToernCrew.CREW_FK + ", " + Kasse.TABLE_NAME + "." + Kasse.EINGEZAHLT_AM;
        return getKasseList(selectQuery);
    }


    /**
     * Shared reader for both list queries. The SQL must return kasse_id, toern_crew_fk,
     * eingezahlt_am as dd.MM.yyyy text and betrag under exactly those names. An empty result gives
     * an empty list.
     */
    private List<Kasse> getKasseList(String sql)
    {
        List<Kasse> kassen = new LinkedList<Kasse>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst())
        {
            do
            {
                Kasse kasse = new Kasse(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Kasse.KASSE_ID))));
                kasse.setToern_crew_fk(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Kasse.TOERN_CREW_FK))));
                // Parsed as dd.MM.yyyy; the "" that ifnull gives for a missing date becomes the
                // current moment in setEingezahltAm.
                kasse.setEingezahltAm(cursor.getString(cursor.getColumnIndex(Kasse.EINGEZAHLT_AM)));
                kasse.setBetrag(cursor.getDouble(cursor.getColumnIndex(Kasse.BETRAG)));

                kassen.add(kasse);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return kassen;
    }


}
