/*
 * Parses two kinds of answer. getWeather reads one current-weather object: the city name, then the
 * fields that fill shares with a forecast step. getForecastWeather reads a daily list and a
 * three-hour list; each day is built from its own fields, and then every three-hour entry dated on
 * that day is filled through the same fill and attached to it. A missing required key throws
 * JSONException, while optional keys fall back to defaults such as -1 for wind direction or 0 for
 * rain.
 */
package de.dorravia.bordkasse.wetter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Turns the service's JSON answers into Weather and WeatherForecast objects. Values stay in the
 * units they were asked for; the units are handed on so the objects print the right symbols.
 */
public class JSONWeatherParser {

    /**
     * A null answer, which WeatherHttpClient.get returns when a request fails, becomes a
     * JSONException in toJson.
     */
    public static Weather getWeather(String data, String tempEinheit, String speedEinheit) throws JSONException {
        JSONObject jObj = toJson(data);
        Weather weather = new Weather();
        weather.location.setCity(jObj.getString("name"));
        fill(weather, jObj, tempEinheit, speedEinheit);
        return weather;
    }

    /**
     * Each day of the daily forecast gets the three-hour steps whose dt_txt (UTC) falls on that
     * day.
     */
    public static WeatherForecast getForecastWeather(String daily, String threeHour, String tempEinheit, String speedEinheit) throws JSONException {
        JSONArray days = toJson(daily).getJSONArray("list");
        JSONArray hours = toJson(threeHour).getJSONArray("list");
        // Fixed to UTC so the formatted day matches the UTC dt_txt; with the device's zone, a day
        // whose dt lies near midnight could format as the neighbouring date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        WeatherForecast forecast = new WeatherForecast();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            DayForecast df = new DayForecast();
            // Seconds since the epoch, as the multiplication by 1000 below shows.
            df.timestamp = day.getLong("dt");
            JSONObject temp = day.getJSONObject("temp");
            df.forecastTemp.day = (float) temp.getDouble("day");
            df.forecastTemp.min = (float) temp.getDouble("min");
            df.forecastTemp.max = (float) temp.getDouble("max");
            df.forecastTemp.night = (float) temp.getDouble("night");
            df.forecastTemp.eve = (float) temp.getDouble("eve");
            df.forecastTemp.morning = (float) temp.getDouble("morn");
            setCondition(df.weather, day);
            df.weather.currentCondition.setDt(df.timestamp);
            // Rounded to a whole number, e.g. 1013.6 becomes 1014.
            df.weather.currentCondition.setPressure((int) Math.round(day.getDouble("pressure")));
            df.weather.currentCondition.setHumidity(day.getInt("humidity"));
            df.weather.temperature.setMinTemp(df.forecastTemp.min);
            df.weather.temperature.setMaxTemp(df.forecastTemp.max);
            df.weather.wind.setSpeed((float) day.getDouble("speed"));
            // -1 stands for a missing wind direction, as in fill.
            df.weather.wind.setDeg(day.optInt("deg", -1));
            // In the daily list clouds is a plain number, whereas fill reads it from an object's
            // "all" key.
            df.weather.clouds.setPerc(day.optInt("clouds"));
            df.weather.rain.setAmmount((float) day.optDouble("rain", 0));
            df.weather.snow.setAmmount((float) day.optDouble("snow", 0));
            setEinheit(df.weather, tempEinheit, speedEinheit);

            // dt in seconds times 1000 gives milliseconds; the result, e.g. yyyy-MM-dd, is the
            // prefix of each matching dt_txt of the form "yyyy-MM-dd HH:mm:ss".
            String date = sdf.format(new Date(df.timestamp * 1000L));
            // The whole three-hour list is scanned once per day, e.g. 5 days × 40 steps = 200
            // checks; matching steps keep the order of the response.
            for (int j = 0; j < hours.length(); j++) {
                JSONObject hour = hours.getJSONObject(j);
                if (hour.getString("dt_txt").startsWith(date)) {
                    HourForecast hf = new HourForecast();
                    hf.setTimestamp(hour.getLong("dt"));
                    hf.setDtTxt(hour.getString("dt_txt"));
                    fill(hf.weather, hour, tempEinheit, speedEinheit);
                    df.hourForecastList.add(hf);
                }
            }
            forecast.addForecast(df);
        }
        return forecast;
    }

    private static JSONObject toJson(String data) throws JSONException {
        if (data == null) {
            throw new JSONException("no data");
        }
        return new JSONObject(data);
    }

    /**
     * Reads the parts that the current weather and a three-hour step share.
     */
    private static void fill(Weather weather, JSONObject jObj, String tempEinheit, String speedEinheit) throws JSONException {
        setCondition(weather, jObj);
        weather.currentCondition.setDt(jObj.getLong("dt"));
        JSONObject main = jObj.getJSONObject("main");
        weather.currentCondition.setPressure((int) Math.round(main.getDouble("pressure")));
        weather.currentCondition.setHumidity(main.getInt("humidity"));
        weather.temperature.setTemp((float) main.getDouble("temp"));
        // When min or max is missing, the current temperature is used for both bounds.
        weather.temperature.setMinTemp((float) main.optDouble("temp_min", main.getDouble("temp")));
        weather.temperature.setMaxTemp((float) main.optDouble("temp_max", main.getDouble("temp")));
        JSONObject wind = jObj.getJSONObject("wind");
        weather.wind.setSpeed((float) wind.getDouble("speed"));
        weather.wind.setDeg(wind.optInt("deg", -1));
        JSONObject clouds = jObj.optJSONObject("clouds");
        // Both a missing clouds object and a missing "all" key give 0 %.
        weather.clouds.setPerc(clouds == null ? 0 : clouds.optInt("all"));
        weather.rain.setAmmount(getNiederschlag(jObj.optJSONObject("rain")));
        weather.snow.setAmmount(getNiederschlag(jObj.optJSONObject("snow")));
        setEinheit(weather, tempEinheit, speedEinheit);
    }

    /**
     * Rain or snow in mm: the three-hour amount, else the one-hour amount, else 0.
     */
    private static float getNiederschlag(JSONObject obj) {
        if (obj == null) {
            return 0f;
        }
        // Example: {"3h":2.5,"1h":0.8} gives 2.5, {"1h":0.8} gives 0.8, and {} gives 0.
        return (float) obj.optDouble("3h", obj.optDouble("1h", 0));
    }

    private static void setCondition(Weather weather, JSONObject jObj) throws JSONException {
        // Only the first condition is used; an empty "weather" array throws JSONException.
        JSONObject cond = jObj.getJSONArray("weather").getJSONObject(0);
        weather.currentCondition.setWeatherId(cond.getInt("id"));
        weather.currentCondition.setCondition(cond.getString("main"));
        weather.currentCondition.setDescr(cond.getString("description"));
        // optString gives an empty icon name when the key is missing.
        weather.currentCondition.setIcon(cond.optString("icon"));
    }

    private static void setEinheit(Weather weather, String tempEinheit, String speedEinheit) {
        weather.temperature.setTempEinheit(tempEinheit);
        weather.wind.setWindEinheit(speedEinheit);
    }
}
