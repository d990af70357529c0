package de.dorravia.bordkasse.wetter;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches current weather and forecasts from an OpenWeatherMap-style HTTP API. The service
 * address is the system property bordkasse.weather.url (default: the public service); an API key
 * given in bordkasse.weather.appid is sent along.
 */
public class WeatherHttpClient {

    private static final String LOG_TAG = WeatherHttpClient.class.getSimpleName();
    private static final String BASE_URL = "https://api.openweathermap.org/data/2.5/";

    /**
     * city is a ready query piece such as "q=Kiel" or "lon=10.1&lat=54.3".
     */
    public String getWeatherData(String city, String lang, String units) {
        return get("weather", city, lang, units, "");
    }

    public String getForecastWeatherData(String city, String lang, String units, String days) {
        return get("forecast/daily", city, lang, units, "&cnt=" + days);
    }

    /**
     * Eight three-hour steps per day.
     */
    public String getForecast3HourWeatherData(String city, String lang, String units, String days) {
        return get("forecast", city, lang, units, "&cnt=" + (Integer.parseInt(days) * 8));
    }

    /**
     * Returns the response body, or null when the request fails.
     */
    private String get(String path, String city, String lang, String units, String more) {
        String appid = System.getProperty("bordkasse.weather.appid", "");
        String url = System.getProperty("bordkasse.weather.url", BASE_URL) + path + "?" + city
                + "&lang=" + lang + "&units=" + units + more + (appid.isEmpty() ? "" : "&appid=" + appid);
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = con.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = is.read(b)) != -1; ) {
                buffer.write(b, 0, n);
            }
            is.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Log.e(LOG_TAG, url + ": " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
