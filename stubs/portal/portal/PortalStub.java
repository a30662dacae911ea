// A small stand-in for the news portal that the app calls, written for this project's tests and
// its start command. It serves category feeds, item pages, notices, the contact and error-report
// posts, the feedback page and the update file, from data it holds.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()}: it listens on 127.0.0.1 on a free port and points the JVM's HTTP
 * proxy properties at itself, so every http:// URL of the app reaches it with its absolute URI.
 */
public class PortalStub {

    /** The update file; a "new_version" or "downloadquick" notice without a url gets this one. */
    public static final String UPDATE_URL = "http://app.example/WebService.aspx?cmd=get_last_version";
    public static final String CONTACT_PATH = "/portal/android/contact.php";
    public static final String REPORT_PATH = "/portal/android/reperror.php";
    /** Fields that ContactMeActivity always posts. */
    public static final String[] CONTACT_FIELDS = {"DId", "DeviceBrand", "DeviceName", "DeviceSn",
            "NeedQuery", "FullName", "Email", "Tell", "Msg", "ContentType"};
    static final int ITEMS_PER_CATEGORY = 40;
    static final int TODAY_ITEMS = 3;

    /** One news item of a category. */
    public static class Item {
        public final int id;
        public final int cat;
        public final String title;
        public final String description;
        public final Date pubDate;
        public final int visits;

        Item(int id, int cat, String title, String description, Date pubDate, int visits) {
            this.id = id;
            this.cat = cat;
            this.title = title;
            this.description = description;
            this.pubDate = pubDate;
            this.visits = visits;
        }

        public String link() {
            return "http://portal.example/portal/android/item.php?c=" + cat + "&id=" + id;
        }
    }

    private HttpServer server;
    private ExecutorService pool;
    private final Map<Integer, List<Item>> items = new TreeMap<Integer, List<Item>>();
    private final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
    private final Map<String, List<Map<String, String>>> posts = new TreeMap<String, List<Map<String, String>>>();
    private final List<String> requests = new ArrayList<String>();

    public static PortalStub start() {
        PortalStub p = new PortalStub();
        p.makeItems();
        try {
            p.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        p.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stub");
            t.setDaemon(true);
            return t;
        });
        p.server.setExecutor(p.pool);
        final PortalStub self = p;
        p.server.createContext("/", ex -> self.handle(ex));
        p.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(p.port()));
        System.setProperty("http.nonProxyHosts", "");
        return p;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- data ----

    private void makeItems() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        for (int cat = 1; cat <= 12; cat++) {
            List<Item> list = new ArrayList<Item>();
            for (int k = 1; k <= ITEMS_PER_CATEGORY; k++) {
                int daysBack = Math.max(0, ITEMS_PER_CATEGORY - TODAY_ITEMS - k + 1);
                Calendar c = (Calendar) now.clone();
                if (daysBack == 0) {
                    // today, a few minutes apart, never before 00:01
                    c.add(Calendar.MINUTE, -(ITEMS_PER_CATEGORY - k) * 5);
                    Calendar early = startOfDay(now);
                    early.add(Calendar.MINUTE, 1);
                    if (c.before(early)) {
                        c = startOfDay(now);
                        c.add(Calendar.MINUTE, 1 + k);
                    }
                } else {
                    c = startOfDay(now);
                    c.add(Calendar.DAY_OF_MONTH, -daysBack);
                    c.add(Calendar.HOUR_OF_DAY, 10);
                    c.add(Calendar.MINUTE, k);
                }
                int visits = 10 + (k * 7919 + cat * 104729) % 500;
                list.add(new Item(cat * 1000 + k, cat, "خبر " + k + " دسته " + cat,
                        "خلاصه خبر " + k + " از دسته " + cat, c.getTime(), visits));
            }
            items.put(cat, list);
        }
    }

    private static Calendar startOfDay(Calendar now) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /** Adds a new newest item, dated now, to a category; returns its id. */
    public synchronized int addItem(int cat, String title) {
        List<Item> list = items.get(cat);
        if (list == null) {
            list = new ArrayList<Item>();
            items.put(cat, list);
        }
        int id = cat * 1000 + 1;
        for (Item i : list)
            id = Math.max(id, i.id + 1);
        Date d = new Date();
        if (new SimpleDateFormat("HH:mm:ss").format(d).equals("00:00:00"))
            d = new Date(d.getTime() + 1000);
        list.add(new Item(id, cat, title, "خلاصه " + title, d, 0));
        return id;
    }

    /** The category's items, newest first. */
    public synchronized List<Item> items(int cat) {
        List<Item> l = items.containsKey(cat) ? new ArrayList<Item>(items.get(cat)) : new ArrayList<Item>();
        Collections.sort(l, (a, b) -> b.id - a.id);
        return l;
    }

    public synchronized Item item(int id) {
        for (List<Item> l : items.values())
            for (Item i : l)
                if (i.id == id)
                    return i;
        return null;
    }

    /** Holds a notice (keys: type, nid, title, text, ticker, bigtext, bigcontenttitle, url, data,
     * playsound, autocancel, loop, icon), served until clearNotices(). */
    public void addNotice(Map<String, String> fields) {
        synchronized (notices) {
            notices.add(fields);
        }
    }

    /** Holds a notice of these fields plus ticker=title, autocancel=true and, for new_version and
     * downloadquick, url=UPDATE_URL; returns the held map, which takes more fields. */
    public Map<String, String> addNotice(String type, int nid, String title, String text) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("type", type);
        m.put("nid", String.valueOf(nid));
        m.put("title", title);
        m.put("text", text);
        m.put("ticker", title);
        m.put("autocancel", "true");
        if (type.equals("new_version") || type.equals("downloadquick"))
            m.put("url", UPDATE_URL);
        addNotice(m);
        return m;
    }

    public void clearNotices() {
        synchronized (notices) {
            notices.clear();
        }
    }

    public List<Map<String, String>> notices() {
        synchronized (notices) {
            return new ArrayList<Map<String, String>>(notices);
        }
    }

    /** The form posts received at a path (e.g. CONTACT_PATH, REPORT_PATH), oldest first. */
    public List<Map<String, String>> posts(String path) {
        synchronized (posts) {
            List<Map<String, String>> l = posts.get(path);
            return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
        }
    }

    public List<Map<String, String>> contactPosts() {
        return posts(CONTACT_PATH);
    }

    public List<Map<String, String>> errorReports() {
        return posts(REPORT_PATH);
    }

    /** Every URI asked for, oldest first ("POST " before the URI of a post). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "");
            }
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> q = parseForm(uri.getRawQuery());
            boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
            synchronized (requests) {
                requests.add((post ? "POST " : "") + uri);
            }
            boolean portal = host.equals("portal.example") || host.equals("news-portal.example");

            if (portal && (path.equals("/portal/android/") || path.equals("/portal/android")
                    || path.equals("/portal/android/index.php")) && q.containsKey("c")) {
                send(ex, 200, "application/rss+xml; charset=utf-8", feed(q).getBytes("UTF-8"));
            } else if (portal && path.equals("/portal/android/item.php")) {
                Item i = item(toInt(q.get("id"), -1));
                if (i == null)
                    notFound(ex);
                else
                    send(ex, 200, "text/html; charset=utf-8", page(i).getBytes("UTF-8"));
            } else if (portal && path.matches("/portal/android/img/\\d+\\.png")) {
                send(ex, 200, "image/png", PNG);
            } else if (portal && path.equals("/portal/mobile/images/mobile_title.jpg")) {
                send(ex, 200, "image/png", PNG);
            } else if (portal && path.equals("/portal/css/my.css")) {
                send(ex, 200, "text/css; charset=utf-8",
                        "body{direction:rtl;font-family:sans-serif}img{max-width:100%}".getBytes("UTF-8"));
            } else if (host.equals("portal.example") && post
                    && (path.equals(CONTACT_PATH) || path.equals(REPORT_PATH))) {
                Map<String, String> f = parseForm(readBody(ex));
                synchronized (posts) {
                    if (!posts.containsKey(path))
                        posts.put(path, new ArrayList<Map<String, String>>());
                    posts.get(path).add(f);
                }
                boolean ok = path.equals(CONTACT_PATH) ? contactOk(f)
                        : f.get("DataError") != null && f.get("DataError").trim().length() > 0;
                send(ex, 200, "text/plain; charset=utf-8", (ok ? "1" : "0").getBytes("UTF-8"));
            } else if ((host.equals("portal.example") || host.equals("feedback.example"))
                    && path.equals(CONTACT_PATH)) {
                send(ex, 200, "text/html; charset=utf-8", FEEDBACK_PAGE.getBytes("UTF-8"));
            } else if (host.equals("app.example") && path.equals("/WebService.aspx")
                    && "get_noti".equals(q.get("cmd"))) {
                send(ex, 200, "text/xml; charset=utf-8", noticeXml().getBytes("UTF-8"));
            } else if (host.equals("app.example") && ((path.equals("/WebService.aspx")
                    && "get_last_version".equals(q.get("cmd"))) || path.equals("/app.apk"))) {
                // Fifteen fixed bytes that only begin with a zip signature. A real APK is a
                // complete zip archive, so anything that opens or installs this file gets no valid
                // package.
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static boolean contactOk(Map<String, String> f) {
        for (String k : CONTACT_FIELDS)
            if (!f.containsKey(k))
                return false;
        return f.get("Email").length() > 0 || f.get("Tell").length() > 0;
    }

    /** c: category; id; co: at most this many (30 when absent); d=1: older than id, else newer.
     * Categories 4, 5 and 10 give their most visited items whatever id and d say. */
    private synchronized String feed(Map<String, String> q) {
        int cat = toInt(q.get("c"), 0);
        int id = toInt(q.get("id"), 0);
        int co = toInt(q.get("co"), 30);
        boolean older = toInt(q.get("d"), 0) == 1;
        List<Item> l = new ArrayList<Item>();
        boolean mostVisited = cat == 4 || cat == 5 || cat == 10;
        for (Item i : items(cat))
            if (mostVisited || (older ? i.id < id : i.id > id))
                l.add(i);
        if (mostVisited)
            Collections.sort(l, Comparator.comparingInt((Item i) -> -i.visits).thenComparingInt(i -> -i.id));
        if (l.size() > Math.max(co, 0))
            l = l.subList(0, Math.max(co, 0));

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        sb.append("<title>دسته ").append(cat).append("</title>\n");
        sb.append("<link>http://portal.example/portal/android/?c=").append(cat).append("</link>\n");
        sb.append("<description>خبرهای دسته ").append(cat).append("</description>\n<language>fa</language>\n");
        for (Item i : l) {
            sb.append("<item>\n<title>").append(esc(i.title)).append("</title>\n");
            sb.append("<link>").append(esc(i.link())).append("</link>\n");
            sb.append("<description>").append(esc(i.description)).append("</description>\n");
            sb.append("<category>").append(i.cat).append("</category>\n");
            sb.append("<pubDate>").append(df.format(i.pubDate)).append("</pubDate>\n");
            sb.append("<guid>").append(esc(i.link())).append("</guid>\n");
            sb.append("<visits>").append(i.visits).append("</visits>\n</item>\n");
        }
        sb.append("</channel>\n</rss>\n");
        return sb.toString();
    }

    private static String page(Item i) {
        String t = esc(i.title);
        return "<!DOCTYPE html>\n<html lang=\"fa\" dir=\"rtl\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<title>" + t + "</title>\n<link rel=\"stylesheet\" href=\"../css/my.css\">\n</head>\n<body>\n"
                + "<img src=\"http://news-portal.example/portal/mobile/images/mobile_title.jpg\" alt=\"\">\n"
                + "<div id=\"content\"><h1>" + t + "</h1>\n<p>" + esc(i.description) + ". این متن کامل " + t + " است.</p></div>\n"
                + "<img src=\"http://portal.example/portal/android/img/" + i.id + ".png\" alt=\"" + t + "\">\n"
                + "</body>\n</html>\n";
    }

    private String noticeXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<p><nts>\n");
        synchronized (notices) {
            for (Map<String, String> n : notices) {
                sb.append("<n>\n");
                for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(n.entrySet()))
                    sb.append("<").append(e.getKey()).append(">").append(esc(e.getValue()))
                            .append("</").append(e.getKey()).append(">\n");
                sb.append("</n>\n");
            }
        }
        return sb.append("</nts></p>\n").toString();
    }

    private static final String FEEDBACK_PAGE = "<!DOCTYPE html>\n<html lang=\"fa\" dir=\"rtl\">\n"
            + "<head><meta charset=\"utf-8\"><title>نظرات و پیشنهادها</title></head>\n<body>\n"
            + "<h1>نظرات و پیشنهادها</h1>\n<p>از اینکه نظر خود را درباره نرم افزار با ما در میان می گذارید سپاسگزاریم.</p>\n"
            + "</body>\n</html>\n";

    /** A 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The update file: a few bytes that start like a zip. */
    static final byte[] APK = {'P', 'K', 3, 4, 'p', 'o', 'r', 't', 'a', 'l', '-', 's', 't', 'u', 'b'};

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1)
            out.write(b, 0, n);
        return out.toString("UTF-8");
    }

    /** Decodes a=1&b=2 (UTF-8); a name without "=" gets "". */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty())
            return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                m.put(k, v);
            } catch (Exception e) {
                m.put(pair, "");
            }
        }
        return m;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String esc(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Serves until the process is ended, printing the port. */
    public static void main(String[] args) throws Exception {
        PortalStub p = start();
        System.out.println("portal stub on 127.0.0.1:" + p.port());
        Thread.sleep(Long.MAX_VALUE);
    }
}
