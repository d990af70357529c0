package de.dorravia.bordkasse.wetter;

/**
 * The place a weather report belongs to.
 */
public class Location {

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
