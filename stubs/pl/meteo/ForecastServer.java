/*
 * Answers HTTP requests on a loopback socket through one handler that picks its reply by the
 * path's ending; a path starting with /um/ selects the first grid and any other path the second.
 * The info page floors the point's offset from the grid's north-west corner, divided by the cell
 * size, to get row and column. It leaves the values empty outside the grid, and it writes no
 * markers at all when a coordinate can't be parsed. Meteograms are drawn into an RGB int array
 * using a Random seeded from the run, model, row and column, so repeating a request with the same
 * parameters gives the same image. The array is then packed by hand into a PNG of deflated
 * scanlines and CRC32-checked chunks. The comment lives in a static volatile field, so setComment
 * reaches every server instance, and runtime errors during handling become a 500 reply.
 */
package pl.meteo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the meteo.pl forecast server (a numerical weather model, not rebuilt). It listens on
 * loopback and is reached as the JVM's http proxy (http.proxyHost / http.proxyPort), so the app
 * keeps its real URLs:
 * <ul>
 * <li>the info pages (.../mgram_search.php?NALL=lat&amp;EALL=lon) give the grid cell of the point
 * in the model's regular grid and the latest forecast run (YYYYMMDDHH, 00/06/12/18 UTC); outside
 * the model's domain the page has the markers without values;</li>
 * <li>the meteograms (.../mgram_pict.php?fdate=..&amp;row=..&amp;col=..&amp;lang=..) are PNG
 * images drawn from the cell, the run and the language; a cell outside the grid is a 404;</li>
 * <li>the forecaster's comment page (ISO-8859-2) holds the comment set with
 * {@link #setComment(String)}, or an empty comment block when there is none.</li>
 * </ul>
 * Run alone: java -cp target/classes pl.meteo.ForecastServer [port]
 */
public final class ForecastServer {

    /** A model's grid: north edge, west edge, cell size in degrees, rows, columns. */
    private static final double[][] GRIDS = { { 57.0, 8.0, 0.04, 325, 700 }, { 58.0, 3.0, 0.12, 125, 300 } };

    private static final Charset ISO_8859_2 = Charset.forName("ISO-8859-2");

    private static volatile String comment;

    private final HttpServer server;

    private ForecastServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ForecastServer start(int port) throws IOException {
        return new ForecastServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The forecaster's comment the server gives; null: not written yet. */
    public static void setComment(String text) {
        comment = text;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        int model = path.startsWith("/um/") ? 0 : 1;
        try {
            if (path.endsWith("/mgram_search.php")) {
                reply(exchange, 200, "text/html", infoPage(model, query).getBytes(ISO_8859_2));
            } else if (path.endsWith("/mgram_pict.php")) {
                byte[] image = meteogram(model, query);
                reply(exchange, image != null ? 200 : 404, image != null ? "image/png" : "text/plain",
                        image != null ? image : "no such cell".getBytes(ISO_8859_2));
            } else if (path.startsWith("/komentarze/")) {
                reply(exchange, 200, "text/html; charset=iso-8859-2", commentPage().getBytes(ISO_8859_2));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(ISO_8859_2));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(ISO_8859_2));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String infoPage(int model, Map<String, String> query) {
        double[] grid = GRIDS[model];
        StringBuilder page = new StringBuilder("<html><head><script type=\"text/javascript\">\n");
        try {
            double lat = Double.parseDouble(query.get("NALL"));
            double lon = Double.parseDouble(query.get("EALL"));
            int row = (int) Math.floor((grid[0] - lat) / grid[2]);
            int col = (int) Math.floor((lon - grid[1]) / grid[2]);
            boolean inside = row >= 0 && row < grid[3] && col >= 0 && col < grid[4];
            page.append("var act_x = ").append(inside ? String.valueOf(col) : "").append(";\n");
            page.append("var act_y = ").append(inside ? String.valueOf(row) : "").append(";\n");
            page.append("fcstdate = \"").append(inside ? String.valueOf(latestRun()) : "").append("\";\n");
        } catch (RuntimeException e) {
            // no markers for a point that can't be read
        }
        return page.append("</script></head><body>ICM meteogram</body></html>\n").toString();
    }

    /** The latest run: now in UTC, down to 00, 06, 12 or 18 hours. */
    static long latestRun() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return now.get(Calendar.YEAR) * 1000000L + (now.get(Calendar.MONTH) + 1) * 10000L
                + now.get(Calendar.DAY_OF_MONTH) * 100L + now.get(Calendar.HOUR_OF_DAY) / 6 * 6;
    }

    private static String commentPage() {
        String text = comment;
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-2\"></head><body>\n"
                + "<div class=\"naglowek\">Komentarz synoptyka ICM</div>\n"
                + "<div class=\"komentarz\">" + (text == null ? "" : "\n" + text + "\n") + "</div>\n"
                + "\n<div class=\"stopka\">ICM UW</div>\n</body></html>\n";
    }

    /** A 540 x 400 meteogram of the cell: temperature, pressure and precipitation over 60 hours. */
    private static byte[] meteogram(int model, Map<String, String> query) {
        int row, col;
        long run;
        try {
            row = Integer.parseInt(query.get("row"));
            col = Integer.parseInt(query.get("col"));
            run = Long.parseLong(query.get("fdate"));
        } catch (RuntimeException e) {
            return null;
        }
        double[] grid = GRIDS[model];
        if (row < 0 || row >= grid[3] || col < 0 || col >= grid[4]) {
            return null;
        }
        int width = 540, height = 400;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xffffff);
        boolean polish = "pl".equals(query.get("lang"));
        fill(pixels, width, 0, 0, width, 24, polish ? 0xdc143c : 0x1f4e9c);
        for (int x = 60; x < width; x += 40) {
            fill(pixels, width, x, 24, 1, height - 24, 0xd0d0d0);
        }
        for (int y = 60; y < height; y += 60) {
            fill(pixels, width, 0, y, width, 1, 0xd0d0d0);
        }
        Random random = new Random(((run * 31 + model) * 1000 + row) * 1000 + col);
        double lat = grid[0] - (row + 0.5) * grid[2];
        double temperature = 25 - (lat - 44) * 0.8 + random.nextGaussian() * 3;
        double pressure = 1013 + random.nextGaussian() * 8;
        int lastT = -1, lastP = -1;
        for (int x = 0; x < width; x++) {
            double hour = x * 60.0 / width;
            double t = temperature + 5 * Math.sin((hour + run % 100 - 9) * Math.PI / 12) + random.nextGaussian() * 0.3;
            pressure += random.nextGaussian() * 0.15;
            int ty = clamp(150 - (int) (t * 3), 30, 170);
            int py = clamp(260 - (int) ((pressure - 1013) * 3), 190, 290);
            line(pixels, width, x, lastT < 0 ? ty : lastT, ty, 0xe03020);
            line(pixels, width, x, lastP < 0 ? py : lastP, py, 0x2050d0);
            lastT = ty;
            lastP = py;
            if (x % 9 == 0 && random.nextInt(3) == 0) {
                int rain = random.nextInt(60);
                fill(pixels, width, x, height - 10 - rain, 6, rain, 0x30a0e0);
            }
        }
        return png(pixels, width, height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void fill(int[] pixels, int width, int x, int y, int w, int h, int rgb) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < Math.min(x + w, width); i++) {
                pixels[j * width + i] = rgb;
            }
        }
    }

    private static void line(int[] pixels, int width, int x, int y0, int y1, int rgb) {
        fill(pixels, width, x, Math.min(y0, y1), 2, Math.abs(y1 - y0) + 2, rgb);
    }

    private static byte[] png(int[] pixels, int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    int rgb = pixels[y * width + x];
                    deflater.write(rgb >> 16);
                    deflater.write(rgb >> 8);
                    deflater.write(rgb);
                }
            }
            deflater.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] { 8, 2, 0, 0, 0 });
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(ISO_8859_2);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
