/*
 * Holds one forecast day: a Unix timestamp in seconds, a Weather object, that day's hourly
 * forecasts and its temperatures in the inner ForecastTemp class. ForecastTemp formats each stored
 * reading to one decimal place and appends the unit symbol taken from the enclosing day's
 * weather.temperature at call time, so that field must be set before formatting. Readings are
 * printed exactly as stored.
 */
package de.dorravia.bordkasse.wetter;

import de.dorravia.bordkasse.GlobalParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayForecast {
    /**
     * Shared by all instances. The pattern gives the short weekday name, then day and month, in
     * the default locale.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("E, dd.MM");
    public long timestamp;
    public Weather weather = new Weather();
    public List<HourForecast> hourForecastList = new ArrayList<HourForecast>();
    public ForecastTemp forecastTemp = new ForecastTemp();


    public String getStringDate() {
        // The timestamp is in seconds, while Date expects milliseconds, hence the factor of 1000.
        return sdf.format(new Date(timestamp * 1000L));
    }

    /**
     * A non-static inner class, so each instance is bound to its DayForecast and reads that day's
     * weather for the unit symbol.
     */
    public class ForecastTemp {
        public float day;
        public float min;
        public float max;
        public float night;
        public float eve;
        public float morning;

        public String getTempStr() {
            // Produces the same text as getTempDayStr because both format the day value.
            return GlobalParam.DECIMAL_FORMAT_1.format(day) + weather.temperature.getTempSymbol();
        }

        public String getTempDayStr() {
            return GlobalParam.DECIMAL_FORMAT_1.format(day) + weather.temperature.getTempSymbol();
        }

        public String getTempMinStr() {
            return GlobalParam.DECIMAL_FORMAT_1.format(min) + weather.temperature.getTempSymbol();
        }

        public String getTempMaxStr() {
            return GlobalParam.DECIMAL_FORMAT_1.format(max) + weather.temperature.getTempSymbol();
        }

        public String getTempNightStr() {
            return GlobalParam.DECIMAL_FORMAT_1.format(night) + weather.temperature.getTempSymbol();
        }

        public String getTempEveningStr() {
            return GlobalParam.DECIMAL_FORMAT_1.format(eve) + weather.temperature.getTempSymbol();
        }

        public String getTempMorningStr() {
            return GlobalParam.DECIMAL_FORMAT_1.format(morning) + weather.temperature.getTempSymbol();
        }

        private float getGradC(float aTemp) {
            // Subtracts the Kelvin offset. Example: 293.15 gives 20.0.
            return (float) (aTemp - 273.15);
        }
    }
}
