/*
 * Stores key/value settings in a SQLite table through DbHelper, and each operation opens and
 * closes its own connection. The public save overloads put the setting into the shared settings
 * field and then call the private save. That method counts the rows with that key to choose
 * between insert and update, so save adds a row only when none exists for the key. getValue reads
 * one key back and also replaces the shared field.
 */
package de.dorravia.bordkasse.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorravia.bordkasse.DbHelper;
import de.dorravia.bordkasse.GlobalParam;

public class Settings_Data {

    private DbHelper dbHelper;
    /**
     * The setting currently being worked on; getCount reads its key, so it must be assigned before
     * getCount runs.
     */
    private Settings settings;

    public Settings_Data( Context context ) {
        dbHelper = new DbHelper( context );
    }

    private int getCount() {

        int anz=0;

        String sql = "SELECT * FROM " + Settings.TABLE_NAME + " WHERE " + Settings.KEY+"= ?";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rs = db.rawQuery(sql, new String[]{ String.valueOf(settings.getKey()) });

        anz = rs.getCount() ;

        rs.close();
        db.close();

        return anz;

    }

    public boolean save ( String key, Boolean value)
    {
        settings = new Settings();
        settings.setKey( key );
        settings.setValue( value);
        return save();
    }

    public boolean save ( Settings aSetting )
    {
        settings = aSetting;
        return save();
    }

    /**
     * With no row for the key the result is insert's, where false means the write threw; otherwise
     * every existing row with that key is updated and true is returned.
     */
    private boolean save() {

        if (getCount() <= 0  ) {
            return insert(settings);
        } else {
            update(settings);
            return true;
        }
    }

    /**
     * Any exception while opening the database or writing yields false; the connection is closed
     * in finally either way.
     */
    public boolean insert ( Settings s ) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

                ContentValues val = new ContentValues();

                val.put(Settings.KEY, s.getKey());
                val.put(Settings.VALUE, s.getValue());
                db.insert( Settings.TABLE_NAME, null, val);
                return true;

            } catch (Exception ex) {
                return false;
            } finally {
                db.close();
            }
        } catch ( Exception e ) {
            return false;
        }
    }

    public void update ( Settings s ) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);

        ContentValues val = new ContentValues();

        val.put(Settings.KEY, s.getKey() );
        val.put(Settings.VALUE, s.getValue() );

        String where = Settings.KEY + "= ?";
        String[] whereArgs = new String[]{ s.getKey() };
        db.update( Settings.TABLE_NAME, val, where, whereArgs);

        db.close();
    }

    public void delete( String aKey ) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(GlobalParam.PRAGMA_FOREIGN_KEYS);
        String where = Settings.KEY +  "= ?";
        db.delete(Settings.TABLE_NAME, where, new String[]{ String.valueOf(aKey) });
        db.close();
    }

    /**
     * Returns a new Settings with the given key and an empty value when no row matches; if several
     * rows match, the value of the first is used.
     */
    public Settings getValue (String aKey) {

        settings = new Settings();

        String sql = "SELECT " + Settings.SETTING_FIELDS + " FROM " +  Settings.TABLE_NAME +
                " WHERE " + Settings.KEY +"= ?";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rs = db.rawQuery(sql, new String[]{ String.valueOf(aKey) });
        rs.moveToFirst();

        settings.setKey( aKey);
        settings.setValue( "");

        if (rs.getCount() > 0)  {
            int index =  rs.getColumnIndex(Settings.VALUE);

            String dbValue =  rs.getString(index);

            settings.setValue( dbValue);
        }

        rs.close();
        db.close();

        return settings;
    }
}
