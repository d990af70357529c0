/*
 * Creates and migrates the app's SQLite database and can fill it with fixed demo data. Android's
 * open-helper calls onConfigure first, which turns on foreign keys, then onCreate for a new
 * database file or onUpgrade when the stored version is below DATABASE_VERSION. onCreate builds
 * the five tables and the kasse index and, when the input_demodata string resource reads true,
 * writes the demo rows through the same database handle. insertDemoDaten and deleteDemoDaten also
 * store true or false through Settings_Data under the inserted_demo_data key, keeping that setting
 * in step with the demo rows.
 */
package de.dorravia.bordkasse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.dorravia.bordkasse.model.Crew;
import de.dorravia.bordkasse.model.Crew_Data;
import de.dorravia.bordkasse.model.Kasse;
import de.dorravia.bordkasse.model.Settings;
import de.dorravia.bordkasse.model.Settings_Data;
import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew;
import de.dorravia.bordkasse.model.Toern_Data;

public class DbHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = DbHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "bordkasse.db";

    /**
     * Raising this number makes Android call onUpgrade on existing installs; onUpgrade only has
     * steps for a target of 2.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Kept so onCreate can read resources and the demo-data methods can build Settings_Data,
     * Toern_Data and Crew_Data.
     */
    private Context myContext = null;

    /**
     * Set only inside onCreate from the input_demodata resource, so it stays false when the
     * database file already existed.
     */
    private boolean input_demodata = false;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Fremdschlüssel einschalten; here, before onCreate opens its transaction, in which SQLite
        // would ignore the pragma.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // alle Tabellen werden in der Datenbank angelegt
            db.execSQL(Crew.CREATE_TABLE_CREW);
            // crew and toern are created before toern_crew and kasse, the same order in which
            // insertDemoDaten fills them.
            db.execSQL(Toern.CREATE_TABLE_TOERN);
            db.execSQL(ToernCrew.CREATE_TABLE_TOERN_CREW);
            db.execSQL(Kasse.CREATE_TABLE_KASSE);
            db.execSQL(Settings.CREATE_TABLE_SETTINGS);

            Log.i(LOG_TAG, "Alle Tabellen wurden für die Datenbank: " + this.getDatabaseName() + " angelegt.");

            // Index wird in der Datenbank für die Tabelle Kasse angelegt
            db.execSQL(Kasse.CREATE_INDEX_KASSE);
            Log.i(LOG_TAG, "Index für: " + Kasse.TABLE_NAME + " wurde in der Datenbank: " + this.getDatabaseName() + " erstellt.");

            // die Demo-Daten in die Datenbank aus den Konfigurationsparameter einfügen
            input_demodata = Boolean.parseBoolean(myContext.getString(R.string.input_demodata));
            // Boolean.parseBoolean gives true only for the text true in any letter case; any other
            // resource value skips the demo rows.
            if (input_demodata) {
                // The handle passed on is the one being created, inside the transaction Android
                // wraps around onCreate; calling getWritableDatabase here instead would re-enter
                // the helper while it is still opening.
                insertDemoDaten(db);
                Log.i(LOG_TAG, "Demo-Daten wurden für die Datenbank: " + this.getDatabaseName() + " angelegt.");
            }
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so onCreate returns normally and the open
            // completes with whatever statements had already run.
            Log.e(LOG_TAG, "Fehler beim Anlegen der Tabelle: " + ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Updates wenn sich die Datenbank-Version geändert hat
            if (oldVersion != newVersion) {
                // Branches on the target version, not the old one: any upgrade whose target is 2
                // runs the version-2 steps, and any other target runs no steps but still logs the
                // completion message.
                switch (newVersion) {
                    case 2:
                        Log.i(LOG_TAG, "Es werden Änderungen in der Datenbank: " + this.getDatabaseName() + " für die Version 2 vorgenommen.");

                        // neue Tabelle settings anlegen
                        db.execSQL(Settings.CREATE_TABLE_SETTINGS);
                        Log.i(LOG_TAG, "Tabelle: " + Settings.TABLE_NAME + " wurde in der Datenbank: " + this.getDatabaseName() + " erstellt.");

                        // Feld für Demo-Daten in den Tabellen crew und toern anlegen
                        String sql = "ALTER TABLE " + Crew.TABLE_NAME + " ADD COLUMN " + Crew.IST_DEMODATA + " BOOLEAN DEFAULT false";
                        // Rows already in crew get false in the new column through the DEFAULT
                        // clause; the toern statement below does the same for törns.
                        db.execSQL(sql);
                        Log.i(LOG_TAG, "Tabelle: " + Crew.TABLE_NAME + " wurde in der Datenbank: " + this.getDatabaseName() + " geändert.");

                        sql = "ALTER TABLE " + Toern.TABLE_NAME + " ADD COLUMN " + Toern.IST_DEMODATA + " BOOLEAN DEFAULT false";
                        db.execSQL(sql);
                        Log.i(LOG_TAG, "Tabelle: " + Toern.TABLE_NAME + " wurde in der Datenbank: " + this.getDatabaseName() + " geändert.");

                        // Index für die Tabelle Kasse erstellen
                        db.execSQL(Kasse.CREATE_INDEX_KASSE);
                        Log.i(LOG_TAG, "Index für: " + Kasse.TABLE_NAME + " wurde in der Datenbank: " + this.getDatabaseName() + " erstellt.");

                        Log.i(LOG_TAG, "Die Änderungen in der Datenbank: " + this.getDatabaseName() + " für die Version 2 wurden erfolgreich beendet.");
                        break;
                    default:
                        break;
                }
                Log.i(LOG_TAG, "Updates für Datenbank-Version " + newVersion + " wurden durchgeführt.");
            }
        } catch (Exception ex) {
            // The failure is only logged; onUpgrade returns normally, so Android records the new
            // version and these steps do not run again on the next open.
            Log.e(LOG_TAG, "Fehler beim Updaten der Datenbanktabellen: " + ex.getMessage());
        }
    }

    /**
     * Fills crew, toern, toern_crew and kasse in that order, matching the order onCreate creates
     * them, then stores true for the inserted_demo_data setting.
     */
    public void insertDemoDaten(SQLiteDatabase db) {
        insertCrew(db);
        insertToern(db);
        insertToernCrew(db);
        insertKasse(db);

        Settings_Data settings = new Settings_Data(myContext);
        settings.save(myContext.getString(R.string.inserted_demo_data), true);
    }

    /**
     * Deletes through Toern_Data and Crew_Data, törns first and crew second, instead of through a
     * passed handle, then stores false for the inserted_demo_data setting.
     */
    public void deleteDemoDaten() {
        Toern_Data toernData = new Toern_Data(myContext);
        toernData.deleteDemoDaten();

        Crew_Data crewData = new Crew_Data(myContext);
        crewData.deleteDemoDaten();

        Settings_Data settings = new Settings_Data(myContext);
        settings.save(myContext.getString(R.string.inserted_demo_data), false);
    }

    private void insertCrew(SQLiteDatabase db) {
        // Each statement is the shared prefix sql1 plus one value tuple with an explicit id.
        // Sixteen rows get ids 1 to 16, each once but not in order (4 before 3, 9 to 12 before 6
        // to 8), and every tuple ends in 1. Id 10 repeats the values of id 1 as a separate row.
        String sql1 = "INSERT INTO crew (" + Crew.CREW_FIELDS + ") values (";
        String sql2 = "1,'Berger','Anton','1962-02-21','anton.berger@mail.example',1)";
        String sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "2,'Hofmann','Lukas','1964-05-15','lukas.hofmann@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "4,'Krause','Emil','1968-04-22','emil.krause@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "3,'Lorenz','Paul','1964-08-12','paul.lorenz@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "5,'Vogel','Anna','1967-12-22','anna.vogel@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "9,'Sommer','Felix','1960-10-01','felix.sommer@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "10,'Berger','Anton','1962-02-21','anton.berger@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "11,'Wagner','Lena','1958-09-15','lena.wagner@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "12,'Roth','Otto','1966-01-01','otto.roth@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "6,'Winter','Jonas','1969-07-24','jonas.winter@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "7,'Haas','Tim','1967-06-09','tim.haas@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "8,'Keller','Clara','1966-10-28','clara.keller@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "13,'Frank','Ida','1950-11-11','ida.frank@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "14,'Arnold','Max','1961-03-14','max.arnold@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "15,'Busch','Leo','1962-02-21','leo.busch@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "16,'Engel','Nico','1969-04-12','nico.engel@mail.example',1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
    }

    private void insertToern(SQLiteDatabase db) {
        String sql1 = "INSERT INTO " + Toern.TABLE_NAME + " (" + Toern.TOERN_FIELDS + ") values (";
        // Three törns with ids 1 to 3, each one week long and back to back from 2016-08-06 to
        // 2016-08-27, every tuple ending in 1 like the crew rows.
        String sql2 = "1,'Rovinj - Zadar','2016-08-06','2016-08-13','Rovinj - Pula - Unije - Mali Losinj - Molat - Zadar',0,0,1)";
        String sql = sql1 + sql2;
        db.execSQL(sql);

        sql2 = "2,'Törn 2','2016-08-13','2016-08-20','Zweiter Törn im August 2016',0,0,1)";
        sql = sql1 + sql2;
        db.execSQL(sql);

        sql2 = "3,'Törn 3','2016-08-20','2016-08-27','Dritter Törn im August 2016',0,0,1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
    }

    private void insertToernCrew(SQLiteDatabase db) {
        String sql1 = "INSERT INTO " + ToernCrew.TABLE_NAME + " (" + ToernCrew.TOERN_CREW_FIELDS + ") values (";
        // Eighteen rows: ids 1 to 4 carry 1 as second value, 5 to 10 carry 2 and 11 to 18 carry 3,
        // the törn ids just written; the third value stays within the crew ids 1 to 16. The last
        // value is 1 only in rows 1 and 7.
        String sql2 = "1,1,1,1)";
        String sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "2,1,2,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "3,1,3,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "4,1,4,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);

        sql2 = "5,2,2,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "6,2,5,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "7,2,6,1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "8,2,8,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "9,2,9,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "10,2,7,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);

        sql2 = "11,3,10,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "12,3,2,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "13,3,11,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "14,3,14,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "15,3,12,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "16,3,13,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "17,3,15,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "18,3,16,0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
    }

    private void insertKasse(SQLiteDatabase db) {
        String sql1 = "INSERT INTO " + Kasse.TABLE_NAME + " (" + Kasse.KASSE_FIELDS + ") values (";
        // Seven rows with ids 1 to 4 and 9 to 11, leaving 5 to 8 unused; the second value runs
        // from 1 to 4 and the dates fall between 2016-08-07 and 2016-08-10.
        String sql2 = "1,1,'2016-08-07',20.23)";
        String sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "2,1,'2016-08-08',23.07)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "3,2,'2016-08-09',10.10)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "4,3,'2016-08-09',12.30)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "9,4,'2016-08-08',44.5)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "10,4,'2016-08-10',65.1)";
        sql = sql1 + sql2;
        db.execSQL(sql);
        sql2 = "11,3,'2016-08-09',49.0)";
        sql = sql1 + sql2;
        db.execSQL(sql);
    }
}
