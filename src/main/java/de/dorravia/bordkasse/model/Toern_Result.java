/*
 * A Toern subclass that additionally carries a crew-link id and a crew key through plain
 * accessors. Its constructor only passes the toern id on to Toern.
 */
package de.dorravia.bordkasse.model;

/*
    Hilfsklasse fuer Toernlist Abfrage
 */
public class Toern_Result extends Toern {
    private int toern_crew_id;
    private int crew_fk;

    public int getToern_crew_id() {
        return toern_crew_id;
    }

    public void setToern_crew_id(int toern_crew_id) {
        this.toern_crew_id = toern_crew_id;
    }

    public int getCrew_fk() {
        return crew_fk;
    }

    public void setCrew_fk(int crew_fk) {
        this.crew_fk = crew_fk;
    }


    public Toern_Result(int toern_id) {
        super(toern_id);
    }
}
