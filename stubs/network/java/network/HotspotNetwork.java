// Hotspot network replacement: WISPr gateway, test page and hotspot map server on 127.0.0.1 (HTTP 80, HTTPS 8443).
package network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every host of the hosts file reaches these two servers; requests are told apart by path alone.
 * The gateway acts as a captive portal for one client: until it logs in, any page other than the
 * gateway's own answers 302 with WISPr Redirect XML in its body.
 */
public class HotspotNetwork {

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 8443;
    public static final String LOGIN_HOST = "https://www.hotspot.example:" + HTTPS_PORT;
    public static final String LOGIN_PATH = "/login";
    public static final String LOGOFF_PATH = "/wbacClose";
    public static final String ABORT_PATH = "/abort";
    public static final String MAP_PATH = "/mxapp/";
    public static final String COUNT_SCRIPT = "getCount.php";
    public static final String MARKER_SCRIPT = "getMarkerData.php";
    public static final String BUBBLE_SCRIPT = "getBubbleContent.php";
    public static final String TILE_SCRIPT = "getCachedTile.php";
    public static final String TILES_SCRIPT = "getMultipleTiles.php";
    public static final String FON_LAYER = "A0330";
    private static final String BOUNDARY = "hotspot-tiles";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    /**
     * This is one flag for every caller, unlike a captive portal that keeps login state per
     * client. A login from any connection opens every host to all connections until logoff, reset
     * or setLoggedIn(false).
     */
    private static volatile boolean loggedIn;
    private static final Map<String, String> users = new HashMap<String, String>();
    /** uid, dataset, layer, lat, lng, ssid, site name, postcode, hotspot count */
    private static final List<String[]> hotspots = new ArrayList<String[]>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Hotspot network on 127.0.0.1:" + HTTP_PORT + " and :" + HTTPS_PORT);
        Thread.currentThread().join();
    }

    /** Starts both servers once; later calls do nothing until stop. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        File dir = dataDir();
        users.clear();
        hotspots.clear();
        for (String line : lines(new File(dir, "users"))) {
            String[] f = line.trim().split("\\s+", 2);
            users.put(f[0], f.length > 1 ? f[1] : "");
        }
        for (String line : lines(new File(dir, "hotspots"))) {
            hotspots.add(line.split("\\|"));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        final HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        final HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hotspot-network");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : new HttpServer[] {h, s}) {
            server.createContext("/", HotspotNetwork::handle);
            server.setExecutor(pool);
        }
        // The dispatcher threads inherit the daemon flag of the thread that starts them, so a
        // forgotten stop does not keep a test JVM alive.
        Thread starter = new Thread(() -> {
            h.start();
            s.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        http = h;
        https = s;
        loggedIn = false;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
            http = null;
            https = null;
        }
    }

    /** Logs the client out. */
    public static void reset() {
        loggedIn = false;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    /** The folder of the hosts file given to the JVM, else stubs/network under the working directory. */
    private static File dataDir() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        return hosts != null ? new File(hosts).getAbsoluteFile().getParentFile() : new File("stubs/network");
    }

    private static List<String> lines(File f) throws IOException {
        List<String> result = new ArrayList<String>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            boolean gateway = ex instanceof HttpsExchange;
            if (path.startsWith(MAP_PATH)) {
                map(ex, path.substring(MAP_PATH.length()), p);
            } else if (gateway && path.equals(LOGIN_PATH) && ex.getRequestMethod().equals("POST")) {
                String password = users.get(p.get("UserName"));
                boolean ok = password != null && password.equals(p.get("Password"));
                if (ok) {
                    loggedIn = true;
                }
                send(ex, 200, "text/html; charset=UTF-8", page(wispr("AuthenticationReply", 120, ok ? 50 : 100,
                        ok ? "<LogoffURL>" + LOGIN_HOST + LOGOFF_PATH + "</LogoffURL>" : "")));
            } else if (gateway && path.equals(LOGOFF_PATH)) {
                loggedIn = false;
                send(ex, 200, "text/html; charset=UTF-8", page(wispr("LogoffReply", 130, 150, "")));
            } else if (gateway && path.equals(ABORT_PATH)) {
                send(ex, 200, "text/html; charset=UTF-8", page(wispr("AbortLoginReply", 150, 151, "")));
            } else if (!loggedIn) {
                // The login page itself answers 200, so clients that follow the redirect stop there.
                boolean loginPage = gateway && path.equals(LOGIN_PATH);
                if (!loginPage) {
                    ex.getResponseHeaders().set("Location", LOGIN_HOST + LOGIN_PATH);
                }
                send(ex, loginPage ? 200 : 302, "text/html; charset=UTF-8", page(wispr("Redirect", 100, 0,
                        "<AccessProcedure>1.0</AccessProcedure><LoginURL>" + LOGIN_HOST + LOGIN_PATH
                        + "</LoginURL><AbortLoginURL>" + LOGIN_HOST + ABORT_PATH + "</AbortLoginURL>")));
            } else if (p.containsKey("guid")) {
                send(ex, 200, "text/html; charset=UTF-8", "<html><body><guid>" + esc(p.get("guid")) + "</guid></body></html>");
            } else {
                // Once the client is logged in, every other path on every host gets this same
                // fixed page, where real hosts would serve their own content.
                send(ex, 200, "text/html; charset=UTF-8", "<html><head><title>Test page</title></head><body>Success</body></html>");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private static void map(HttpExchange ex, String script, Map<String, String> p) throws IOException {
        String layer = p.get("l");
        switch (script) {
            case MARKER_SCRIPT: {
                StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<markers>\n");
                for (String[] h : inBox(p)) {
                    // FON markers carry the site's hotspot count as it is; the other layer's 0.
                    String value = h[2].equals(FON_LAYER) ? h[8] : "0";
                    b.append("<marker lat=\"").append(h[3]).append("\" lng=\"").append(h[4]).append("\" uid=\"")
                            .append(esc(h[0])).append("\" dynamicMarkerValue=\"").append(value).append("\" dataset=\"")
                            .append(esc(h[1])).append("\"/>\n");
                }
                send(ex, 200, "text/xml; charset=UTF-8", b.append("</markers>\n").toString());
                break;
            }
            case COUNT_SCRIPT:
                send(ex, 200, "text/plain", Integer.toString(inBox(p).size()));
                break;
            case BUBBLE_SCRIPT:
                for (String[] h : hotspots) {
                    if (h[0].equals(p.get("dataTracker")) && h[1].equals(p.get("datasetUID"))) {
                        String attributes = h[2].equals(FON_LAYER)
                                ? "foncount=\"" + h[8] + "\" postcode=\"" + esc(h[7]) + "\""
                                : "ssid=\"" + esc(h[5]) + "\" sitename=\"" + esc(h[6]) + "\"";
                        send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bubbledata " + attributes + "/>\n");
                        return;
                    }
                }
                send(ex, 404, "text/plain", "");
                break;
            case TILE_SCRIPT:
                send(ex, 200, "image/png", tile(Integer.parseInt(p.get("z")), Integer.parseInt(p.get("x")), Integer.parseInt(p.get("y")), layer));
                break;
            case TILES_SCRIPT: {
                // Parts are named tile_z_x_y_layer.png: the client takes x and y from the third and
                // second last '_' fields.
                int z = Integer.parseInt(p.get("z"));
                StringBuilder b = new StringBuilder("MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\"\r\n\r\n");
                for (String t : p.get("tileset").split("-")) {
                    String[] xy = t.split(",");
                    byte[] png = tile(z, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), layer);
                    b.append("--").append(BOUNDARY).append("\r\nContent-Disposition: attachment; filename=\"tile_").append(z)
                            .append('_').append(xy[0]).append('_').append(xy[1]).append('_').append(layer)
                            .append(".png\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                            .append(Base64.getMimeEncoder().encodeToString(png)).append("\r\n");
                }
                send(ex, 200, "text/plain; charset=US-ASCII", b.append("--").append(BOUNDARY).append("--\r\n").toString());
                break;
            }
            default:
                send(ex, 404, "text/plain", "");
        }
    }

    /** Hotspots of layer l between latitudes brlat and tllat and longitudes tllon and brlon. */
    private static List<String[]> inBox(Map<String, String> p) {
        double lat1 = Double.parseDouble(p.get("brlat")), lat2 = Double.parseDouble(p.get("tllat"));
        double lon1 = Double.parseDouble(p.get("tllon")), lon2 = Double.parseDouble(p.get("brlon"));
        List<String[]> result = new ArrayList<String[]>();
        for (String[] h : hotspots) {
            double lat = Double.parseDouble(h[3]), lng = Double.parseDouble(h[4]);
            if (h[2].equals(p.get("l")) && lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                    && lng >= Math.min(lon1, lon2) && lng <= Math.max(lon1, lon2)) {
                result.add(h);
            }
        }
        return result;
    }

    /** A transparent 256 px Web Mercator tile with a dot per hotspot of the layer. */
    private static byte[] tile(int z, int x, int y, String layer) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(FON_LAYER.equals(layer) ? new Color(230, 110, 0) : new Color(90, 30, 150));
        double size = 256 * Math.pow(2, z);
        for (String[] h : hotspots) {
            if (h[2].equals(layer)) {
                double lat = Math.toRadians(Double.parseDouble(h[3]));
                double px = (Double.parseDouble(h[4]) + 180) / 360 * size - x * 256;
                double py = (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * size - y * 256;
                g.fillOval((int) Math.round(px) - 5, (int) Math.round(py) - 5, 11, 11);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String wispr(String category, int messageType, int responseCode, String elements) {
        return "<WISPAccessGatewayParam><" + category + "><MessageType>" + messageType + "</MessageType><ResponseCode>"
                + responseCode + "</ResponseCode>" + elements + "</" + category + "></WISPAccessGatewayParam>";
    }

    private static String page(String wisprXml) {
        return "<html><head><title>Hotspot</title></head><body>\n<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + wisprXml + "\n-->\n</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
