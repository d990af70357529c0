package de.dorravia.bordkasse.wetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast days in the order the service gives them.
 */
public class WeatherForecast {

    private final List<DayForecast> daysForecast = new ArrayList<DayForecast>();

    public void addForecast(DayForecast forecast) {
        daysForecast.add(forecast);
    }

    public DayForecast getForecast(int dayNum) {
        return daysForecast.get(dayNum);
    }

    public int size() {
        return daysForecast.size();
    }
}
