package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the OpenWeatherMap-style weather service, which can't be reached here. An HTTP
 * server on 127.0.0.1 that answers /data/2.5/weather, /data/2.5/forecast/daily and
 * /data/2.5/forecast from a small table of places: the place named in q=, or the one nearest to
 * lat=/lon=. Temperatures follow the hour of the day, values come in the requested units
 * (metric, imperial, standard), with as many days (cnt) and three-hour steps (cnt) as asked,
 * counted from now. Start: java stubs/weatherstub/WeatherStub.java [port]
 */
public class WeatherStub {

    /** name, English and German description, lat, lon, mean °C, hPa, humidity %, wind m/s, wind degree, rain and snow mm per 3 h */
    static final Object[][] PLACES = {
            {"Kiel", "light rain", "leichter Regen", 54.32, 10.13, 8.0, 1009, 84, 7.5, 250, 0.9, 0.0},
            {"Hamburg", "overcast clouds", "bedeckt", 53.55, 9.99, 9.0, 1012, 78, 5.0, 230, 0.0, 0.0},
            {"München", "light snow", "leichter Schneefall", 48.14, 11.58, -1.0, 1018, 88, 2.5, 90, 0.0, 1.2},
            {"Rovinj", "clear sky", "klarer Himmel", 45.08, 13.64, 21.0, 1021, 60, 4.0, 320, 0.0, 0.0},
            {"Zadar", "few clouds", "ein paar Wolken", 44.12, 15.23, 23.0, 1019, 55, 6.0, 40, 0.0, 0.0},
            {"Split", "clear sky", "klarer Himmel", 43.51, 16.44, 24.0, 1017, 50, 3.0, 120, 0.0, 0.0},
    };

    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/", WeatherStub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("weather stub on http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
    }

    /**
     * The appid parameter is never read, so requests with any key or none are answered, whereas
     * the real OpenWeatherMap service rejects a request without a valid key with status 401.
     */
    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath().substring("/data/2.5/".length());
        Object[] place = find(q);
        String units = q.getOrDefault("units", "standard");
        // Only lang=de changes the descriptions; any other language gives English here, while the
        // real service translates descriptions into many languages.
        boolean de = "de".equals(q.get("lang"));
        int status = 200;
        String body;
        if (place == null) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else if (path.equals("weather")) {
            body = current(place, units, de, ZonedDateTime.now(ZoneOffset.UTC), "1h", 1.0 / 3);
        } else if (path.equals("forecast/daily")) {
            body = daily(place, units, de, Integer.parseInt(q.getOrDefault("cnt", "7")));
        } else if (path.equals("forecast")) {
            body = threeHour(place, units, de, Integer.parseInt(q.getOrDefault("cnt", "40")));
        } else {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"unknown request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** The place named in q (before a comma, any case), else the one nearest to lat/lon. */
    static Object[] find(Map<String, String> q) {
        if (q.containsKey("q")) {
            String name = q.get("q").split(",")[0].trim();
            for (Object[] p : PLACES) {
                if (((String) p[0]).equalsIgnoreCase(name)) {
                    return p;
                }
            }
            return null;
        }
        if (!q.containsKey("lat") || !q.containsKey("lon")) {
            return null;
        }
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        Object[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (Object[] p : PLACES) {
            double dLat = (double) p[3] - lat;
            double dLon = ((double) p[4] - lon) * Math.cos(Math.toRadians(lat));
            double dist = dLat * dLat + dLon * dLon;
            if (dist < bestDist) {
                bestDist = dist;
                best = p;
            }
        }
        return best;
    }

    /** °C at a time: the place's mean, 4 degrees warmer at 15:00 UTC and colder at 03:00. */
    static double celsius(Object[] p, ZonedDateTime t) {
        double hour = t.getHour() + t.getMinute() / 60.0;
        return (double) p[5] + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24);
    }

    static double temp(double celsius, String units) {
        switch (units) {
            case "metric":
                return celsius;
            case "imperial":
                return celsius * 9 / 5 + 32;
            default:
                return celsius + 273.15;
        }
    }

    static double speed(double mps, String units) {
        return "imperial".equals(units) ? mps * 2.2369362920544 : mps;
    }

    static String num(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String condition(Object[] p, boolean de) {
        double rain = (double) p[10];
        double snow = (double) p[11];
        int id = snow > 0 ? 600 : rain > 0 ? 500 : 800;
        // The icon is always 01d and the id is only ever 600, 500 or 800, unlike the real service,
        // which picks both from the actual conditions, and picks the icon by time of day too.
        return "[{\"id\":" + id + ",\"main\":\"" + (snow > 0 ? "Snow" : rain > 0 ? "Rain" : "Clear")
                + "\",\"description\":\"" + p[de ? 2 : 1] + "\",\"icon\":\"01d\"}]";
    }

    /** The current weather, or one three-hour step: precipitation under key per period, factor times the 3 h amount. */
    static String current(Object[] p, String units, boolean de, ZonedDateTime t, String key, double factor) {
        double c = celsius(p, t);
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"coord\":{\"lon\":").append(p[4]).append(",\"lat\":").append(p[3]).append("},");
        sb.append("\"weather\":").append(condition(p, de)).append(',');
        sb.append("\"main\":{\"temp\":").append(num(temp(c, units)))
                .append(",\"temp_min\":").append(num(temp(c - 1, units)))
                .append(",\"temp_max\":").append(num(temp(c + 1, units)))
                .append(",\"pressure\":").append(p[6]).append(",\"humidity\":").append(p[7]).append("},");
        sb.append("\"wind\":{\"speed\":").append(num(speed((double) p[8], units))).append(",\"deg\":").append(p[9]).append("},");
        sb.append("\"clouds\":{\"all\":").append((double) p[10] > 0 || (double) p[11] > 0 ? 90 : 10).append("},");
        if ((double) p[10] > 0) {
            sb.append("\"rain\":{\"").append(key).append("\":").append(num((double) p[10] * factor)).append("},");
        }
        if ((double) p[11] > 0) {
            sb.append("\"snow\":{\"").append(key).append("\":").append(num((double) p[11] * factor)).append("},");
        }
        sb.append("\"dt\":").append(t.toEpochSecond()).append(',');
        sb.append("\"dt_txt\":\"").append(DT_TXT.format(t)).append("\",");
        sb.append("\"name\":\"").append(p[0]).append("\",\"cod\":200}");
        return sb.toString();
    }

    static String city(Object[] p) {
        return "\"city\":{\"name\":\"" + p[0] + "\",\"coord\":{\"lon\":" + p[4] + ",\"lat\":" + p[3] + "}}";
    }

    /** cnt days from today, each at 12:00 UTC. */
    static String daily(Object[] p, String units, boolean de, int cnt) {
        ZonedDateTime noon = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).plusHours(12);
        StringBuilder sb = new StringBuilder("{" + city(p) + ",\"cod\":\"200\",\"cnt\":" + cnt + ",\"list\":[");
        for (int d = 0; d < cnt; d++) {
            ZonedDateTime day = noon.plusDays(d);
            ZonedDateTime midnight = day.minusHours(12);
            sb.append(d == 0 ? "" : ",").append("{\"dt\":").append(day.toEpochSecond());
            sb.append(",\"temp\":{\"day\":").append(num(temp(celsius(p, day), units)))
                    .append(",\"min\":").append(num(temp(celsius(p, midnight.plusHours(3)), units)))
                    .append(",\"max\":").append(num(temp(celsius(p, midnight.plusHours(15)), units)))
                    .append(",\"night\":").append(num(temp(celsius(p, midnight), units)))
                    .append(",\"eve\":").append(num(temp(celsius(p, midnight.plusHours(18)), units)))
                    .append(",\"morn\":").append(num(temp(celsius(p, midnight.plusHours(6)), units))).append('}');
            sb.append(",\"pressure\":").append((int) p[6] + d).append(",\"humidity\":").append(p[7]);
            sb.append(",\"weather\":").append(condition(p, de));
            sb.append(",\"speed\":").append(num(speed((double) p[8], units))).append(",\"deg\":").append(p[9]);
            sb.append(",\"clouds\":").append((double) p[10] > 0 || (double) p[11] > 0 ? 90 : 10);
            if ((double) p[10] > 0) {
                sb.append(",\"rain\":").append(num((double) p[10] * 8));
            }
            if ((double) p[11] > 0) {
                sb.append(",\"snow\":").append(num((double) p[11] * 8));
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    /** cnt three-hour steps from the next full three-hour mark (UTC). */
    static String threeHour(Object[] p, String units, boolean de, int cnt) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime t = now.plusHours(3 - now.getHour() % 3);
        StringBuilder sb = new StringBuilder("{\"cod\":\"200\",\"cnt\":" + cnt + ",\"list\":[");
        for (int i = 0; i < cnt; i++) {
            sb.append(i == 0 ? "" : ",").append(current(p, units, de, t.plusHours(3L * i), "3h", 1));
        }
        return sb.append("]," + city(p) + "}").toString();
    }
}
