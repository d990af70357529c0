/*
 * Holds one key-value pair from the settings table, together with the table's DDL and column
 * names. Values of each supported type are kept as their toString text and converted back by the
 * typed getters.
 */
package de.dorravia.bordkasse.model;

public class Settings {

    public static String TABLE_NAME = "settings";
    public static String KEY = "key";
    public static String VALUE = "value";

    /**
     * The key column has no declared type, so SQLite stores keys as given, without converting
     * them. value defaults to empty text.
     */
    public static String CREATE_TABLE_SETTINGS =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + KEY + " PRIMARY KEY  NOT NULL  UNIQUE, "
                    + VALUE + " VARCHAR DEFAULT ''"
                    + ")";

    public static String SETTING_FIELDS =
            KEY + ", "
                    + VALUE;

    private String key;
    private String value;

    public void setKey(String aKey){
        this.key = aKey;
    }

    public String getKey(){
        return this.key;
    }

    public void setValue(String aValue){
        this.value = aValue;
    }

    public void setValue(Integer aValue){
        this.value = aValue.toString();
    }

    public void setValue(Long aValue){
        this.value = aValue.toString();
    }

    public void setValue(Double aValue){
        this.value = aValue.toString();
    }

    public void setValue(Boolean aValue){
        this.value = aValue.toString();
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Integer.parseInt throws NumberFormatException unless the text is a whole number, so "3"
     * gives 3 but "3.0" throws.
     */
    public Integer getValueAsInteger(){
        return Integer.parseInt(this.value);
    }

    public Double getValueAsDouble(){
        return Double.parseDouble(this.value);
    }

    /**
     * Only "true" in any letter case gives true; anything else, null included, gives false.
     */
    public Boolean getValueAsBoolean(){
        return Boolean.parseBoolean(this.value);
    }

    @Override
    public String toString() {
        return "Settings{" +
                KEY + "=" + key +
                ", " + VALUE + "=" + value +
                '}';
    }
}
