/*
 * Stand-in for the weather API, which can't be reached here: a small local HTTP server that
 * answers /data/2.5/weather, /data/2.5/forecast/daily and /img/w/<icon>.png. Every value is
 * computed from the request's lat, lon, units and cnt and from the current time (a simple model
 * of season, time of day, sunrise and sunset), never canned. Like the API, it refuses a request
 * without APPID (401) or without lat/lon (400). The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort pointed at 127.0.0.1:getPort().
 */
package weatherapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class WeatherApiStub {

    private static final long DAY = 86400;
    private final HttpServer server;

    public WeatherApiStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (path.startsWith("/img/w/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", icon(path.substring(7, path.length() - 4)));
        } else if (!path.equals("/data/2.5/weather") && !path.equals("/data/2.5/forecast/daily")) {
            json(exchange, 404, error("404", "Internal error"));
        } else if (query.getOrDefault("APPID", query.getOrDefault("appid", "")).isEmpty()) {
            json(exchange, 401, error(401, "Invalid API key."));
        } else {
            double lat, lon;
            try {
                lat = Double.parseDouble(query.get("lat"));
                lon = Double.parseDouble(query.get("lon"));
            } catch (NullPointerException | NumberFormatException e) {
                json(exchange, 400, error("400", "Nothing to geocode"));
                return;
            }
            String units = query.getOrDefault("units", "standard");
            long now = System.currentTimeMillis() / 1000;
            json(exchange, 200, path.endsWith("weather") ? current(lat, lon, units, now)
                    : forecast(lat, lon, units, now, Integer.parseInt(query.getOrDefault("cnt", "7"))));
        }
    }

    private Map<String, Object> current(double lat, double lon, String units, long now) {
        long midnight = now - Math.floorMod(now, DAY);
        double mean = meanCelsius(lat, now);
        long[] sun = sun(lat, lon, midnight);
        int clouds = clouds(lat, lon, now);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("coord", map("lon", lon, "lat", lat));
        answer.put("weather", weather(clouds, humidity(lat, lon), now >= sun[0] && now < sun[1]));
        answer.put("main", map("temp", temp(celsius(lat, lon, now), units), "pressure", pressure(lat, lon, now),
                "humidity", humidity(lat, lon), "temp_min", temp(mean - 5, units), "temp_max", temp(mean + 5, units)));
        answer.put("wind", map("speed", windSpeed(lon, now, units), "deg", windDeg(lat, lon, now)));
        answer.put("clouds", map("all", clouds));
        answer.put("dt", now);
        // sys carries only sunrise and sunset here, while the real service's current-weather
        // answer also names the country.
        answer.put("sys", map("sunrise", sun[0], "sunset", sun[1]));
        // The name is the formatted coordinates, for example "48.85N 2.35E", where the real
        // service gives a place name.
        answer.put("name", placeName(lat, lon));
        answer.put("cod", 200);
        return answer;
    }

    private Map<String, Object> forecast(double lat, double lon, String units, long now, int cnt) {
        long midnight = now - Math.floorMod(now, DAY);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < Math.max(1, Math.min(cnt, 16)); i++) {
            long start = midnight + i * DAY;
            double mean = meanCelsius(lat, start);
            int clouds = clouds(lat, lon, start);
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("dt", start + DAY / 2);
            day.put("temp", map("day", temp(celsius(lat, lon, localTime(start, lon, 15)), units),
                    "min", temp(mean - 5, units), "max", temp(mean + 5, units),
                    "night", temp(celsius(lat, lon, localTime(start, lon, 3)), units),
                    "eve", temp(celsius(lat, lon, localTime(start, lon, 18)), units),
                    "morn", temp(celsius(lat, lon, localTime(start, lon, 9)), units)));
            day.put("pressure", pressure(lat, lon, start));
            day.put("humidity", humidity(lat, lon));
            day.put("weather", weather(clouds, humidity(lat, lon), true));
            day.put("speed", windSpeed(lon, start, units));
            day.put("deg", windDeg(lat, lon, start));
            day.put("clouds", clouds);
            days.add(day);
        }
        // The city object has only this coordinate name and coord, without the id and country the
        // real service's forecast answer includes.
        return map("city", map("name", placeName(lat, lon), "coord", map("lon", lon, "lat", lat)),
                "cod", "200", "cnt", days.size(), "list", days);
    }

    // The day's mean: warmest at the equator, and with the season away from it
    private static double meanCelsius(double lat, long time) {
        double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 172) / 365.25);
        return 30 - 0.4 * Math.abs(lat) + 12 * season * lat / 90;
    }

    // The mean plus a daily swing, coldest before dawn and warmest at 15h local solar time
    private static double celsius(double lat, double lon, long time) {
        double hour = Math.floorMod(time, DAY) / 3600.0 + lon / 15;
        return meanCelsius(lat, time) + 5 * Math.cos(2 * Math.PI * (hour - 15) / 24);
    }

    private static long localTime(long midnight, double lon, int hour) {
        return midnight + (long) ((hour - lon / 15) * 3600);
    }

    // Sunrise and sunset in seconds, from the sun's declination and the local solar noon
    private static long[] sun(double lat, double lon, long midnight) {
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear(midnight) - 81) / 365);
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15 * 3600;
        long noon = midnight + (long) ((12 - lon / 15) * 3600);
        return new long[] {noon - (long) halfDay, noon + (long) halfDay};
    }

    private static double dayOfYear(long time) {
        return Math.floorMod(time, (long) (365.25 * DAY)) / (double) DAY;
    }

    private static int clouds(double lat, double lon, long time) {
        return (int) Math.round(50 + 50 * Math.sin(Math.toRadians(lat * 5 + lon * 3 + time / DAY * 40)));
    }

    private static int humidity(double lat, double lon) {
        return (int) Math.round(55 + 35 * Math.sin(Math.toRadians(lat * 3 + lon * 2)));
    }

    private static double pressure(double lat, double lon, long time) {
        return round(1013 + 12 * Math.cos(Math.toRadians(lat * 2 - lon + time / DAY * 25)));
    }

    private static double windSpeed(double lon, long time, String units) {
        double metres = 1 + 7 * Math.abs(Math.sin(Math.toRadians(lon * 3 + time / DAY * 30)));
        return round(units.equals("imperial") ? metres * 2.23694 : metres);
    }

    private static double windDeg(double lat, double lon, long time) {
        return Math.floorMod((long) (lat * 3 + lon * 7 + time / DAY * 45), 360);
    }

    private static List<Object> weather(int clouds, int humidity, boolean daytime) {
        String[] kind = clouds <= 10 ? new String[] {"800", "Clear", "clear sky", "01"}
                : clouds <= 25 ? new String[] {"801", "Clouds", "few clouds", "02"}
                : clouds <= 50 ? new String[] {"802", "Clouds", "scattered clouds", "03"}
                : clouds <= 84 ? new String[] {"803", "Clouds", "broken clouds", "04"}
                : humidity > 70 ? new String[] {"500", "Rain", "light rain", "10"}
                : new String[] {"804", "Clouds", "overcast clouds", "04"};
        List<Object> list = new ArrayList<>();
        list.add(map("id", Integer.parseInt(kind[0]), "main", kind[1], "description", kind[2],
                "icon", kind[3] + (daytime ? "d" : "n")));
        return list;
    }

    private static String placeName(double lat, double lon) {
        return String.format(java.util.Locale.US, "%.2f%s %.2f%s", Math.abs(lat), lat < 0 ? "S" : "N",
                Math.abs(lon), lon < 0 ? "W" : "E");
    }

    private static double temp(double celsius, String units) {
        return round(units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 1.8 + 32
                : celsius + 273.15);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // A solid square whose colour follows the icon code: sun yellow, clouds greys, rain blue;
    // darker at night
    private static byte[] icon(String code) throws IOException {
        Color color = code.startsWith("01") ? new Color(0xF9A825) : code.startsWith("02") ? new Color(0xB0BEC5)
                : code.startsWith("03") ? new Color(0x78909C) : code.startsWith("10") ? new Color(0x1E88E5)
                : new Color(0x546E7A);
        if (code.endsWith("n")) {
            color = color.darker();
        }
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 50, 50);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> error(Object cod, String message) {
        return map("cod", cod, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void json(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
