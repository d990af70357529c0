/*
 * Turns a latitude/longitude pair in decimal degrees into degree-minute-second strings and formats
 * a speed held in metres per second in a chosen unit. The two-argument constructor and setLatLon
 * store both values and call berechne, which fills the cached lat and lon strings returned by
 * getDMSS_Latitude and getDMSS_Longitude. The single-value setters only store, leaving those
 * strings stale until berechne runs again. Speed output uses the conversion factors and
 * DecimalFormat fields of GlobalParam.
 */
package de.dorravia.bordkasse;

public class GpsKonverter {

    double longitude,latitude, altitude, speed;
    String n_s="N", o_w="E";
    int b_grad,b_min,l_grad,l_min;
    String speedEinheit;
    private String lon = "";
    private String lat = "";
    double b_sek,l_sek;
    /**
     * Decimal places kept for the seconds; 1 turns 45.04 into 45.0 through round.
     */
    int runden_auf = 1;

    public GpsKonverter() {
    }

    public GpsKonverter(double lat, double lon) {
        // Konstruktor
        this.longitude=lon;
        this.latitude=lat;
        this.berechne();
    }

    public void setLatLon(double lat, double lon){
        this.latitude=lat;
        this.longitude=lon;
        this.berechne();
    }


    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLatitute() {
        return latitude;
    }

    public void setLatitute(double latitute) {
        this.latitude = latitute;
    }

    public String getLongitudeAsString() {
        return(String.valueOf(longitude));
    }
    public String getLatitudeAsString() {
        return(String.valueOf(latitude));
    }

    public String getDMSS_Latitude(){
        return(lat);
    }
    public String getDMSS_Longitude(){
        return(lon);
    }

    public void berechne() {
        this.berechneBreite();
        this.berechneLaenge();
    }

    private void berechneBreite() {
        // Berechnung breite
        n_s = "N";
        Double breite=Math.abs(latitude);
        Double breite2 = 0.00d;

        // Degrees are the whole part of the number, so 45.5125 gives 45.
        b_grad = breite.intValue();
        if (latitude < 0) {
            n_s = "S";
        }
        // Example: 45.5125 gives minutes 0.5125*60 = 30.75, so b_min is 30, and seconds 0.75*60 =
        // 45.0, producing N 45° 30' 45.0"; a negative latitude uses its absolute value and S.
        breite2 = (breite - b_grad) * 60;
        b_min = breite2.intValue();
        b_sek = round((breite2 - b_min) * 60, runden_auf);
        lat = (n_s + " " + String.valueOf(b_grad) + "°" + " " + String.valueOf(b_min) + "'" + " " + String.valueOf(b_sek) + "\"");
    }

    private void berechneLaenge() {
        // Berechnung Laenge
        o_w = "E";
        Double laenge=Math.abs(longitude);
        Double laenge2 = 0.0d;

        l_grad = laenge.intValue();
        if (longitude < 0) {
            o_w = "W";
        }
        laenge2 = (laenge - l_grad) * 60;
        l_min = laenge2.intValue();
        l_sek = round((laenge2 - l_min) * 60,runden_auf);
        // Degrees below 100 get one leading zero, so 13 becomes 013 but 5 becomes 05; 100 and
        // above print unchanged.
        if (l_grad < 100) {
            lon = (o_w + " " + "0" + String.valueOf(l_grad) + "°" + " " + String.valueOf(l_min) + "'" + " " + String.valueOf(l_sek) + "\"");
        } else {
            lon = (o_w + " " + String.valueOf(l_grad) + "°" + " " + String.valueOf(l_min) + "'" + " " + String.valueOf(l_sek) + "\"");
        }

    }


    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Also stores the unit, so later getSpeedStr calls reuse it.
     */
    public String getSpeed(String einheit) {
        this.speedEinheit = einheit;
        return this.getSpeedStr();
    }

    public String getSpeedStr() {
        String rueckgabe = "";
        String einheit = " m/s";

        // speedEinheit must be set first, since a switch on a null String throws
        // NullPointerException; unknown units fall back to m/s. Example: 10 m/s as node is
        // 10*1.9438 ≈ 19.44 kt before DECIMAL_FORMAT_1 formats it.
        switch (speedEinheit) {
            case "metric": {
                einheit = " m/s";
                rueckgabe = GlobalParam.DECIMAL_FORMAT_1.format(speed)+einheit;
                break;
            }
            case "imperial": {
                einheit = " mph";
                rueckgabe = GlobalParam.DECIMAL_FORMAT_0.format(speed*GlobalParam.MPS_MPH)+einheit;
                break;
            }
            case "node": {
                einheit = " kt";
                rueckgabe = GlobalParam.DECIMAL_FORMAT_1.format(speed*GlobalParam.KT_MPS)+einheit;
                break;
            }
            case "metric_km": {
                einheit = " km/h";
                rueckgabe = GlobalParam.DECIMAL_FORMAT_0.format(speed*GlobalParam.MPS_KMH)+einheit;
                break;
            }
            default: {
                einheit = " m/s";
                rueckgabe = GlobalParam.DECIMAL_FORMAT_1.format(speed)+einheit;
            }
        }
        return rueckgabe;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getSpeedEinheit() {
        return speedEinheit;
    }

    public void setSpeedEinheit(String speedEinheit) {
        this.speedEinheit = speedEinheit;
    }

    /**
     * Scales by 10^frac, rounds to the nearest whole number and scales back: 3.14159 with frac 2
     * gives Math.round(314.159) = 314, then 3.14.
     */
    public double round(double value, int frac) {
        return Math.round(Math.pow(10, frac) * value) / Math.pow(10, frac);
    }
}
