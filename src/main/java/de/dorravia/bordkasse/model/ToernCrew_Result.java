/*
 * Holds one crew member's settlement line for a toern: the inherited link fields plus full name,
 * email, amount paid (ist), target share (soll), their difference (div) and whether the skipper
 * pays along. Every value is set from outside; the class computes none of them itself.
 */
package de.dorravia.bordkasse.model;

public class ToernCrew_Result extends ToernCrew {
    private float soll;
    private float ist;
    private String voll_name;
    /**
     * ToernCrew_Data stores ist minus soll here.
     */
    private float div;
    private boolean skipper_zahlt_mit;
    private String email;

    public ToernCrew_Result (int toern_crew_id) {
        super(toern_crew_id);
    }

    public void setVollname(String voll_name) {
        this.voll_name = voll_name;
    }

    public String getVollname() {
        return this.voll_name;
    }

    public void setSoll(float soll) { this.soll = soll; }

    public float getSoll() { return this.soll; }

    public void setIst(float ist) {
        this.ist = ist;
    }

    public float getIst() { return this.ist; }

    public float getDiv() {
        return this.div;
    }

    public void setDiv(float div) {
        this.div = div;
    }

    public void setSkipper_zahlt_mit(boolean skipper_zahlt_mit) { this.skipper_zahlt_mit = skipper_zahlt_mit; }

    /**
     * Reads the flag from text without regard to case. "1" or "true" in any case, such as "TRUE",
     * gives true; anything else, such as "0" or "yes", gives false.
     */
    public void setSkipper_zahlt_mit(String skipper_zahlt_mit) {
        boolean ist_mit = false;

        skipper_zahlt_mit = skipper_zahlt_mit.toLowerCase();

        switch (skipper_zahlt_mit) {
            case "1":
            case "true":
                ist_mit = true;
                break;
        }

        this.skipper_zahlt_mit = ist_mit;
    }

    public boolean getSkipper_zahlt_mit() { return this.skipper_zahlt_mit; }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
