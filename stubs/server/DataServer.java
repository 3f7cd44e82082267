/*
 * STAND-IN: a small working replacement for the chart's data server, which cannot be had.
 * It serves on this machine what the client asks,
 * each answer computed from the request and from the plain data files in stubs/data:
 *   daily/<SYM>.csv      daily bars (date,open,high,low,close,volume), oldest first
 *                        (.IBMCB.csv: one option, IBM March $10 call, for the options wizard)
 *   intraday/<SYM>.csv   1-minute bars of the last days (date,HHMM,open,high,low,close,volume)
 *   splits.csv           symbol,date,ratio (new shares for one); the price history sends the splits within the bars sent, each
 *                        as the price factor 1/ratio, the sense the client reads ("Split: 2 for 1" for 0.5)
 *   symbols.csv          symbol,type,name: the symbol directory (look-up, watch-list labels)
 *   futures.csv          group,code,description,contract months (yymm ...); each contract's bars are
 *                        the market's daily file plus a carry of 0.2% per month to expiry
 * The preconfig request (config.get of user.privileges) is a sign-in stand-in: it issues user.authkey for the user and answers as for an unpaid user
 * (no privilege.* entry). Only test code may grant privileges (grant(), never from a request, setting
 * or argument). AuthServlet, the licence server, always refuses. The config request (user.profile)
 * returns what the UserConfigServer write actions saved (a per-user store,
 * kept in memory and in the store file). QuoteDataServer (the price history) answers BINARY2: records carry the minutes field iff the
 * query has an "interval" parameter (the smallest consistent reading of the client); intraday bars
 * are aggregated to the asked minutes, daily bars to the asked frequency; durations count back from
 * the last bar in the files; a spread formula symbol ${...} is evaluated over the continuous contracts of its
 * market codes (an assumption: nothing in the client says how). The live feed (HTTP polling, the streaming socket) continues the
 * last bar of the price history: each
 * tick moves the last close by the next minute-to-minute change of the symbol's intraday file. Ticks
 * come one a second from the server's start and stay in the last minute (15:59:ss; the socket's times in EST,
 * the zone the client reads them in); the socket's after-hours query says true outside 9:30-16:00 EST.
 * UploadServer keeps and prints mail (the error mail, and charts mailed by the mail plugin) and keeps charts to
 * print and notes, answering their id; the plugins' form (images as base64 PNG) is this project's own.
 * The price history's footer hands back the drawings trendline.save keeps for the user and symbol, as one line
 * trendline.<SYM>|<drawing>|... in the form the client saved them (the client parses each one).
 * patterns.csv (symbol,source,id,drawing) stands in for the vendor's pattern engine: the price history sends its type-9 drawings in a second such
 * line, "engine" rows when the query carries the engine's name mask (rows whose name bit, in the client's name order,
 * is in the mask; with the feature-id parameter only the row of that id), "overlay" rows when it asks for the overlay.
 * A pattern is sent when its first point's day lies within the bars sent (its date range).
 * The price history with &heatindex=1 adds heatindex|<SYM>|MM/dd/yyyy,o,h,l,c per day sent: that day's volume against the 20 days before
 * it, in standard deviations from their mean, held within -4..4 (the client's fixed heat-index scale); same value in all four.
 * trades.csv (symbol,date,price,quantity,side) stands in for the user's trades: with &ShowTrades the price history adds trades.<SYM>|<date>,<price>,<quantity>,<side>,13|... (type-13 trade arrows) for the trades within the bars sent.
 * Run: java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes server.DataServer [httpPort [streamPort]]
 */
package server;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class DataServer {
    static final String CRLF = "\r\n";

    final File dataDir, storeFile;
    final Map<String, String> names = new LinkedHashMap<>(), types = new HashMap<>();
    final Map<String, List<String[]>> futureGroups = new LinkedHashMap<>();
    final Map<String, Double> futureBase = new HashMap<>();
    final Properties store = new Properties();
    final Map<String, String> keys = new HashMap<>();
    final Map<String, Map<String, String>> grants = new HashMap<>();
    final List<String> mail = new ArrayList<>(), stats = new ArrayList<>();
    final List<Map<String, String>> uploads = new ArrayList<>();
    ServerSocket http, stream;

    public DataServer(File dataDir, File storeFile) throws IOException {
        this.dataDir = dataDir;
        this.storeFile = storeFile;
        for (String[] r : csv(new File(dataDir, "symbols.csv"))) { types.put(r[0], r[1]); names.put(r[0], r[2]); }
        for (String[] r : csv(new File(dataDir, "futures.csv"))) {
            futureGroups.computeIfAbsent(r[0], g -> new ArrayList<>()).add(r);
            names.put(r[1] + "1600", r[2] + " Continuous");
            names.put(r[1] + "9413", r[2] + " Cash");
            for (String ym : r[3].split(" ")) names.put(r[1] + ym, r[2] + " " + ym);
        }
        if (storeFile != null && storeFile.exists())
            try (Reader in = new FileReader(storeFile)) { store.load(in); }
    }

    public static void main(String[] args) throws Exception {
        DataServer s = new DataServer(new File("stubs/data"), new File("target/datastore.properties"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 1127);
        System.out.println("data server stand-in on ports " + s.http.getLocalPort() + " and " + s.stream.getLocalPort());
        Thread.currentThread().join();
    }

    public void start(int httpPort, int streamPort) throws IOException {
        http = new ServerSocket(httpPort);
        stream = new ServerSocket(streamPort);
        loop(http, this::serveHttp);
        loop(stream, this::serveStream);
    }

    public void stop() throws IOException { http.close(); stream.close(); }

    /** Test code alone grants a privilege to a user: no request, setting or argument reaches this. */
    public synchronized void grant(String user, String privilege, String value) {
        grants.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(privilege, value);
    }

    public synchronized List<String> mailSent() { return new ArrayList<>(mail); }

    interface Handler { void serve(Socket s) throws Exception; }

    static void loop(ServerSocket ss, Handler h) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed())
                try {
                    Socket s = ss.accept();
                    new Thread(() -> { try (s) { h.serve(s); } catch (Exception e) { } }).start();
                } catch (IOException e) { }
        });
        t.setDaemon(true);
        t.start();
    }

    // ---- HTTP: a lenient reader (the raw transport sends a header line without a colon) ----

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.append((char) c);
        return c == -1 && b.length() == 0 ? null : b.toString();
    }

    void serveHttp(Socket s) throws Exception {
        InputStream in = new BufferedInputStream(s.getInputStream());
        String line = readLine(in);
        if (line == null) return;
        String[] req = line.split(" ");
        int length = 0;
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty())
            if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
        byte[] body = in.readNBytes(length);
        String target = req[1], path = target, query = "";
        if (target.startsWith("http://")) path = target = target.substring(target.indexOf('/', 7));
        int q = target.indexOf('?');
        if (q >= 0) { path = target.substring(0, q); query = target.substring(q + 1); }
        Map<String, String> p = params(query);
        String text = new String(body, "ISO-8859-1");
        if (text.startsWith("*message=")) p.put("message", text.substring(text.indexOf('\n') + 1)); // mail.message body
        else p.putAll(params(text));
        byte[] answer;
        String type = "text/plain";
        try {
            answer = route(path.replaceAll("/+", "/"), p);
        } catch (Exception e) {
            answer = text(List.of("error|" + p.get("symbol") + "|" + e + "|0", "response.status|Error: " + e, "response.end"));
        }
        if (path.endsWith(".gif") && answer != null) type = "image/gif";
        OutputStream out = s.getOutputStream();
        String head = (answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + CRLF + "Content-Type: " + type + CRLF
            + "Content-Length: " + (answer == null ? 0 : answer.length) + CRLF + "Connection: close" + CRLF + CRLF;
        out.write(head.getBytes("ISO-8859-1"));
        if (answer != null) out.write(answer);
        out.flush();
    }

    static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int e = pair.indexOf('=');
            if (e > 0) p.put(URLDecoder.decode(pair.substring(0, e), "ISO-8859-1"), URLDecoder.decode(pair.substring(e + 1), "ISO-8859-1"));
        }
        return p;
    }

    static byte[] text(List<String> lines) {
        StringBuilder b = new StringBuilder();
        for (String l : lines) b.append(l).append(CRLF);
        return b.toString().getBytes();
    }

    byte[] route(String path, Map<String, String> p) throws Exception {
        if (path.equals("/servlet/UserConfigServer")) return text(userConfig(p));
        if (path.equals("/AuthServlet")) return text(List.of("<error>licence refused</error>", "response.end"));
        if (path.equals("/servlet/QuoteDataServer")) return quoteData(p);
        if (path.equals("/servlet/QuoteStreamServer2") || path.endsWith(".quote.StreamingQuoteServlet")) return text(poll(p));
        if (path.endsWith("/lookupSymbols.jsp")) return text(lookup(p.getOrDefault("search", "")));
        if (path.endsWith("/LoadFutureContracts.jsp")) return text(contracts(p.get("symbol"), p.get("year")));
        if (path.equals("/servlet/StatusServer")) return text(List.of("status|ok", "response.end"));
        if (path.equals("/servlet/UploadServer")) return text(upload(p));
        if (path.equals("/servlet/LogServer")) return text(keep(stats, "stat " + p.get("message")));
        if (path.startsWith("/images/") && path.endsWith(".gif")) return placeholderGif(path.substring(8));
        return null;
    }

    synchronized List<String> keep(List<String> list, String what) {
        list.add(what);
        System.out.println(what);
        return List.of("ok", "response.end");
    }

    /** UploadServer: mail.message and mail.chart (a chart image for "to") are kept as mail; chart.save
     *  (print) and note.save (signed-in users only) are kept as sent and answered with their id. */
    synchronized List<String> upload(Map<String, String> p) {
        String cmd = p.getOrDefault("cmd", "");
        if (cmd.equals("note.save") && !keys.containsKey(p.get("authkey"))) return List.of("ERROR: unknown authorization key");
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.replaceAll((k, v) -> k.startsWith("image") ? "<png " + Base64.getDecoder().decode(v).length + " bytes>" : v);
        if (cmd.startsWith("mail.")) return keep(mail, "mail " + shown);
        if (!cmd.equals("chart.save") && !cmd.equals("note.save")) return List.of("ERROR: unknown command " + cmd);
        uploads.add(p);
        System.out.println("upload " + uploads.size() + " " + shown);
        return List.of(String.valueOf(uploads.size()), "response.end");
    }

    public synchronized List<Map<String, String>> uploads() { return new ArrayList<>(uploads); }

    /** The same blank placeholders that the application start loads from the classpath. */
    static byte[] placeholderGif(String name) throws IOException {
        File f = new File("src/main/resources/unnamed/images/" + name);
        if (!f.exists()) return null;
        try (InputStream in = new FileInputStream(f)) { return in.readAllBytes(); }
    }

    // ---- UserConfigServer: sign-in stand-in and the per-user store ----

    synchronized List<String> userConfig(Map<String, String> p) throws IOException {
        String action = p.getOrDefault("action", ""), content = p.getOrDefault("content", "");
        List<String> out = new ArrayList<>();
        if (action.equals("config.get") && content.startsWith("user.privileges")) {
            String user = p.getOrDefault("username", "guest");
            String key = p.get("authkey");
            if (key == null || !user.equals(keys.get(key))) {
                key = "K" + Integer.toHexString(Objects.hash(user, System.nanoTime())).toUpperCase();
                keys.put(key, user);
            }
            out.add("user.authkey|" + key);
            out.add("user.screenname|" + user);
            for (Map.Entry<String, String> g : grants.getOrDefault(user, Map.of()).entrySet())
                out.add("privilege." + g.getKey() + "|" + g.getValue());
            out.add("response.end");
            return out;
        }
        String user = keys.get(p.get("authkey"));
        if (user == null) return List.of("response.status|Error: unknown authorization key", "response.end");
        String u = user + ".";
        if (action.equals("config.get")) {
            for (String k : new TreeSet<>(store.stringPropertyNames()))
                if (k.startsWith(u + "style.") || k.startsWith(u + "studyset.") || k.startsWith(u + "spread.formula."))
                    out.add(k.substring(u.length()) + "|" + store.getProperty(k));
            StringBuilder prefs = new StringBuilder("userprefs");
            for (String k : new TreeSet<>(store.stringPropertyNames()))
                if (k.startsWith(u + "userprefs.")) prefs.append("|").append(k.substring(u.length() + 10)).append("=").append(store.getProperty(k));
            if (prefs.length() > 9) out.add(prefs.toString());
            for (Integer id : ids(u)) {
                StringBuilder w = new StringBuilder("watchlist." + id + "|" + store.getProperty(u + "watchlist." + id));
                for (String sym : items(u, id))
                    w.append("|").append(sym).append("|").append(names.getOrDefault(sym, sym)).append("|")
                     .append(store.getProperty(u + "tag." + id + "." + sym, "0"));
                out.add(w.toString());
            }
            if (content.contains("stock.marketinfo")) out.add(topList());
            if (content.contains("future.marketinfo"))
                for (Map.Entry<String, List<String[]>> g : futureGroups.entrySet()) {
                    StringBuilder f = new StringBuilder("futureList." + g.getKey());
                    for (String[] r : g.getValue()) f.append("|").append(r[1]).append("|").append(r[2]);
                    out.add(f.toString());
                }
            out.add("response.end");
            return out;
        }
        String name = p.get("name"), id = p.get("watchlistid"), symbols = p.get("symbols");
        switch (action) {
            case "userlist.create":
                int next = ids(u).isEmpty() ? 1 : ids(u).last() + 1;
                store.setProperty(u + "watchlist." + next, p.getOrDefault("watchlistname", "List " + next));
                out.add("watchlist.id|" + next);
                break;
            case "userlist.delete": drop(u + "watchlist." + id); drop(u + "items." + id); break;
            case "userlist.additem": case "userlist.delitem": case "userlist.addtag": case "userlist.deltag":
                if (store.getProperty(u + "watchlist." + id) == null) return error("no such watch list");
                List<String> list = items(u, id);
                for (String sym : symbols.toUpperCase().split(",")) {
                    if (action.equals("userlist.additem") && !list.contains(sym)) list.add(sym);
                    if (action.equals("userlist.delitem")) list.remove(sym);
                    if (action.endsWith("tag")) store.setProperty(u + "tag." + id + "." + sym, action.equals("userlist.addtag") ? "1" : "0");
                }
                store.setProperty(u + "items." + id, String.join(",", list));
                break;
            case "userpref.save":
                if (p.keySet().stream().noneMatch(k -> k.startsWith("jcpref."))) return error("no data");
                for (Map.Entry<String, String> e : p.entrySet())
                    if (e.getKey().startsWith("jcpref.")) store.setProperty(u + "userprefs." + e.getKey(), e.getValue());
                break;
            case "chartstyle.save":
                StringBuilder style = new StringBuilder();
                for (Map.Entry<String, String> e : p.entrySet())
                    if (e.getKey().startsWith("chartstyle.")) style.append(style.length() == 0 ? "" : "|").append(e.getKey()).append("=").append(e.getValue());
                if (style.length() == 0) return error("no data");
                store.setProperty(u + "style." + name, style.toString());
                break;
            case "chartstyle.remove": drop(u + "style." + name); break;
            case "studyset.save":
                if (p.get("value") == null) return error("no data");
                store.setProperty(u + "studyset." + name, p.get("value"));
                break;
            case "studyset.delete": drop(u + "studyset." + name); break;
            case "spreadformula.save": store.setProperty(u + "spread.formula." + name, p.get("formula")); break;
            case "spreadformula.delete": drop(u + "spread.formula." + name); break;
            case "trendline.save":
                if (p.get("value") == null) return error("no data");
                store.setProperty(u + "trendline." + p.get("symbol"), p.get("value"));
                break;
            default: return error("unknown action " + action);
        }
        save();
        out.add("response.status|OK");
        out.add("response.end");
        return out;
    }

    static List<String> error(String text) { return List.of("response.status|Error: " + text, "response.end"); }

    void drop(String key) { store.remove(key); }

    TreeSet<Integer> ids(String u) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (String k : store.stringPropertyNames())
            if (k.startsWith(u + "watchlist.")) ids.add(Integer.parseInt(k.substring(u.length() + 10)));
        return ids;
    }

    List<String> items(String u, Object id) {
        String v = store.getProperty(u + "items." + id, "");
        return v.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.split(",")));
    }

    String topList() {
        StringBuilder b = new StringBuilder("topList.NYSE Most Active");
        for (String sym : names.keySet())
            if ("STO".equals(types.get(sym))) b.append("|").append(sym).append("|").append(names.get(sym));
        return b.toString();
    }

    void save() throws IOException {
        if (storeFile == null) return;
        storeFile.getParentFile().mkdirs();
        try (Writer w = new FileWriter(storeFile)) { store.store(w, "data server stand-in: per-user store"); }
    }

    // ---- market data ----

    static List<String[]> csv(File f) throws IOException {
        List<String[]> rows = new ArrayList<>();
        if (!f.exists()) return rows;
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            String l = r.readLine();
            while ((l = r.readLine()) != null) if (!l.isBlank()) rows.add(l.split(",", -1));
        }
        return rows;
    }

    /** A bar: date-time as yyyyMMddHHmm, prices and volume. */
    static class Bar {
        long time; double open, high, low, close; long volume;
        Bar(long time, double o, double h, double l, double c, long v) { this.time = time; open = o; high = h; low = l; close = c; volume = v; }
        int day() { return (int) (time / 10000); }
        int minutes() { return (int) (time % 10000 / 100 * 60 + time % 100); }
    }

    static long stamp(String date, String hhmm) { return Long.parseLong(date.replace("-", "") + hhmm); }

    /** The daily bars of a symbol, or null when the symbol is unknown. */
    List<Bar> daily(String sym) throws IOException {
        String code = futureCode(sym);
        if (code != null) {
            List<Bar> base = bars(new File(dataDir, "daily/" + code + ".csv"), false);
            String suffix = sym.substring(code.length());
            if (suffix.equals("1600") || suffix.equals("9413")) return base;
            int expiry = (2000 + Integer.parseInt(suffix.substring(0, 2))) * 100 + Integer.parseInt(suffix.substring(2));
            List<Bar> out = new ArrayList<>();
            for (Bar b : base) {
                int ym = b.day() / 100;
                if (ym > expiry) break;
                int months = (expiry / 100 - ym / 100) * 12 + expiry % 100 - ym % 100;
                double f = 1 + 0.002 * months;
                out.add(new Bar(b.time, r2(b.open * f), r2(b.high * f), r2(b.low * f), r2(b.close * f), b.volume / 4));
            }
            return out;
        }
        File f = new File(dataDir, "daily/" + sym + ".csv");
        if (!f.exists()) return null;
        List<Bar> days = bars(f, false), minutes = bars(new File(dataDir, "intraday/" + sym + ".csv"), true);
        // a day that has minute bars is their aggregate, so both agree
        for (int i = 0; i < days.size(); i++) {
            List<Bar> agg = aggregate(minutes, b -> b.day(), days.get(i).day());
            if (!agg.isEmpty()) days.set(i, new Bar(days.get(i).time, agg.get(0).open, agg.get(0).high, agg.get(0).low, agg.get(0).close, agg.get(0).volume));
        }
        return days;
    }

    String futureCode(String sym) {
        for (List<String[]> g : futureGroups.values())
            for (String[] r : g)
                if (sym.startsWith(r[1]) && sym.length() == r[1].length() + 4 && names.containsKey(sym)) return r[1];
        return null;
    }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static List<Bar> bars(File f, boolean intraday) throws IOException {
        List<Bar> out = new ArrayList<>();
        for (String[] r : csv(f)) {
            int o = intraday ? 2 : 1;
            out.add(new Bar(stamp(r[0], intraday ? r[1] : "0000"), Double.parseDouble(r[o]), Double.parseDouble(r[o + 1]),
                Double.parseDouble(r[o + 2]), Double.parseDouble(r[o + 3]), Long.parseLong(r[o + 4])));
        }
        return out;
    }

    interface Key { long of(Bar b); }

    /** Bars grouped by key in order: open of the first, highest high, lowest low, close of the last. */
    static List<Bar> aggregate(List<Bar> in, Key key, long only) {
        List<Bar> out = new ArrayList<>();
        long current = Long.MIN_VALUE;
        for (Bar b : in) {
            long k = key.of(b);
            if (only != -1 && k != only) continue;
            if (k != current || out.isEmpty()) { out.add(new Bar(b.time, b.open, b.high, b.low, b.close, b.volume)); current = k; continue; }
            Bar a = out.get(out.size() - 1);
            a.high = Math.max(a.high, b.high); a.low = Math.min(a.low, b.low); a.close = b.close; a.volume += b.volume;
        }
        return out;
    }

    static Calendar cal(long time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((int) (time / 100000000), (int) (time / 1000000 % 100) - 1, (int) (time / 10000 % 100));
        return c;
    }

    static long key(Bar b, int frequency) {
        Calendar c = cal(b.time);
        switch (frequency) {
            case 1: c.add(Calendar.DATE, Calendar.MONDAY - c.get(Calendar.DAY_OF_WEEK)); return c.getTimeInMillis();
            case 2: return b.day() / 100;
            case 3: return b.day() / 10000 * 10 + (b.day() / 100 % 100 - 1) / 3;
            case 4: return b.day() / 10000;
            default: return b.day();
        }
    }

    static long parseDate(String mdy) {
        String[] d = mdy.split("/");
        return Long.parseLong(d[2]) * 100000000L + Long.parseLong(d[0]) * 1000000 + Long.parseLong(d[1]) * 10000;
    }

    /** The first day that a duration code (1d..60d, ytd, 1m.., 1y.., all) reaches back to from the last day. */
    static long durationStart(String d, List<Bar> bars, boolean intraday) {
        if (bars.isEmpty() || d == null || d.equals("all")) return 0;
        long last = bars.get(bars.size() - 1).time;
        Calendar c = cal(last);
        int n = d.equals("ytd") ? 0 : Integer.parseInt(d.substring(0, d.length() - 1));
        if (d.equals("ytd")) c.set(Calendar.DAY_OF_YEAR, 1);
        else if (d.endsWith("d")) {
            List<Integer> days = new ArrayList<>();
            for (Bar b : bars) if (days.isEmpty() || days.get(days.size() - 1) != b.day()) days.add(b.day());
            return (long) days.get(Math.max(0, days.size() - n)) * 10000;
        } else c.add(d.endsWith("m") ? Calendar.MONTH : Calendar.YEAR, -n);
        return (c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE)) * 10000;
    }

    /** The bars that a BINARY2 query asks for, or null for an unknown symbol. */
    List<Bar> select(Map<String, String> p) throws IOException {
        String sym = p.getOrDefault("symbol", "").toUpperCase();
        boolean intraday = p.containsKey("interval");
        List<Bar> bars;
        if (intraday) {
            if (daily(sym) == null) return null;
            bars = bars(new File(dataDir, "intraday/" + sym + ".csv"), true);
            int minutes = Math.max(1, Integer.parseInt(p.get("interval")));
            bars = aggregate(bars, b -> b.day() * 10000L + (b.minutes() - 570) / minutes, -1);
        } else {
            bars = sym.startsWith("${") ? formula(sym) : daily(sym);
            if (bars == null) return null;
            int frequency = Integer.parseInt(p.getOrDefault("frequency", "0"));
            bars = aggregate(bars, b -> key(b, frequency), -1);
        }
        long from = durationStart(p.get("duration"), bars, intraday), to = Long.MAX_VALUE;
        if (p.containsKey("startDate")) from = Math.max(from, parseDate(p.get("startDate")));
        if (p.containsKey("endDate")) to = parseDate(p.get("endDate"));
        List<Bar> out = new ArrayList<>();
        for (Bar b : bars) if (b.time >= from && b.time < to) out.add(b);
        return out;
    }

    /** A spread formula ${( coef * CODE ) op( coef * CODE )...} (op + - * /), taken left to right over the
     *  continuous contracts of its market codes, on the days all of them have; null if a code is unknown. */
    List<Bar> formula(String f) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([-+*/])?\\s*\\(\\s*([-0-9.]+)\\s*\\*\\s*(\\w+)\\s*\\)").matcher(f);
        Map<Long, double[]> acc = null;
        while (m.find()) {
            List<Bar> term = daily(m.group(3) + "1600");
            if (term == null) return null;
            double c = Double.parseDouble(m.group(2));
            Map<Long, double[]> next = new TreeMap<>();
            for (Bar b : term) {
                double[] v = {c * b.open, c * b.high, c * b.low, c * b.close}, a = acc == null ? v : acc.get(b.time);
                if (a == null) continue;
                if (acc != null) for (int i = 0; i < 4; i++)
                    v[i] = switch (m.group(1) == null ? "+" : m.group(1)) {
                        case "-" -> a[i] - v[i]; case "*" -> a[i] * v[i]; case "/" -> a[i] / v[i]; default -> a[i] + v[i]; };
                next.put(b.time, v);
            }
            acc = next;
        }
        if (acc == null) return null;
        List<Bar> out = new ArrayList<>();
        for (Map.Entry<Long, double[]> e : acc.entrySet()) {
            double[] v = e.getValue();
            out.add(new Bar(e.getKey(), r2(v[0]), r2(Math.max(Math.max(v[0], v[1]), Math.max(v[2], v[3]))),
                r2(Math.min(Math.min(v[0], v[1]), Math.min(v[2], v[3]))), r2(v[3]), 0));
        }
        return out;
    }

    final List<Map<String, String>> quoteRequests = new ArrayList<>();

    /** The QuoteDataServer requests received (for tests: the request the server got). */
    public synchronized List<Map<String, String>> quoteRequests() { return new ArrayList<>(quoteRequests); }

    byte[] quoteData(Map<String, String> p) throws IOException {
        synchronized (this) { quoteRequests.add(p); }
        String sym = p.getOrDefault("symbol", "").toUpperCase();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        if (!keys.containsKey(p.get("authkey"))) {
            out.writeBytes("error|" + sym + "|unknown authorization key|0" + CRLF + "response.end" + CRLF);
            return buf.toByteArray();
        }
        List<Bar> bars = select(p);
        if (bars == null) {
            out.writeBytes("error|" + sym + "|unknown symbol " + sym + "|0" + CRLF + "response.end" + CRLF);
            return buf.toByteArray();
        }
        boolean intraday = p.containsKey("interval");
        out.writeBytes("ok|" + sym + "|" + names.getOrDefault(sym, sym) + "|" + bars.size() + CRLF);
        for (Bar b : bars) {
            out.writeInt(b.day() / 10000 - 1900);
            out.writeInt((b.day() / 100 % 100 - 1) * 32 + b.day() % 100);
            if (intraday) out.writeInt(b.minutes());
            out.writeFloat((float) b.open); out.writeFloat((float) b.high); out.writeFloat((float) b.low); out.writeFloat((float) b.close);
            out.writeLong(b.volume);
            out.writeInt(0);
        }
        out.writeBytes("markethours|" + sym + "|930|1600" + CRLF);
        StringBuilder splits = new StringBuilder();
        for (String[] r : csv(new File(dataDir, "splits.csv"))) {
            int day = Integer.parseInt(r[1].replace("-", ""));
            if (r[0].equals(sym) && !bars.isEmpty() && day >= bars.get(0).day() && day <= bars.get(bars.size() - 1).day())
                splits.append(splits.length() == 0 ? "" : ",").append(r[1].substring(5, 7)).append("/")
                    .append(r[1].substring(8)).append("/").append(r[1].substring(0, 4)).append(",").append(1 / Double.parseDouble(r[2]));
        }
        if (splits.length() > 0) out.writeBytes("splits|" + splits + CRLF);
        List<Bar> days = sym.startsWith("${") ? formula(sym) : daily(sym);
        if (!days.isEmpty()) {
            Bar last = days.get(days.size() - 1);
            double change = days.size() > 1 ? r2(last.close - days.get(days.size() - 2).close) : 0;
            String d = String.valueOf(last.day());
            out.writeBytes("barsofar|" + sym + "|" + d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) + "T160000|"
                + last.open + "|" + last.high + "|" + last.low + "|" + last.close + "|" + change + "|" + last.volume + "|D" + CRLF);
        }
        String drawings = store.getProperty(keys.get(p.get("authkey")) + ".trendline." + sym, "");
        if (!drawings.isEmpty()) out.writeBytes("trendline." + sym + "|" + drawings.replace("%2B", "+") + CRLF);
        String patterns = patterns(p, bars);
        if (!patterns.isEmpty()) out.writeBytes("trendline." + sym + patterns + CRLF);
        if ("1".equals(p.get("heatindex"))) for (String h : heatIndex(sym, bars)) out.writeBytes(h + CRLF);
        StringBuilder trades = new StringBuilder();
        if (p.containsKey("ShowTrades") && !bars.isEmpty()) for (String[] r : csv(new File(dataDir, "trades.csv"))) {
            int day = Integer.parseInt(r[1].replace("-", ""));
            if (r[0].equals(sym) && day >= bars.get(0).day() && day <= bars.get(bars.size() - 1).day())
                trades.append("|").append(day / 100 % 100).append("/").append(day % 100).append("/").append(day / 10000)
                    .append(",").append(r[2]).append(",").append(r[3]).append(",").append(r[4]).append(",13");
        }
        if (trades.length() > 0) out.writeBytes("trades." + sym + trades + CRLF);
        out.writeBytes("response.end" + CRLF);
        return buf.toByteArray();
    }

    /** The pattern engine's names; bit i of the asked mask stands for name i (blank = unused bit). */
    static final List<String> PATTERN_NAMES = List.of("Ascending Triangle", "Channel Down", "Channel Up", "Descending Triangle",
        "Falling Wedge", "", "Head and Shoulders", "Inverse Head and Shoulders", "Rectangle", "", "Rising Wedge", "", "Triangle", "",
        "Triple Bottom", "Triple Top");

    /** "|<drawing>" for each patterns.csv row of the symbol that the query asks for and that starts within the bars sent. */
    String patterns(Map<String, String> p, List<Bar> bars) throws IOException {
        StringBuilder out = new StringBuilder();
        if (bars.isEmpty()) return "";
        String sym = p.getOrDefault("symbol", "").toUpperCase(), mask = p.get("AutoChartist"), id = p.get("AutoChartistID");
        for (String[] r : csv(new File(dataDir, "patterns.csv"))) {
            String[] t = Arrays.copyOfRange(r, 3, r.length), d = t[0].split("/");
            int day = Integer.parseInt(d[2]) * 10000 + Integer.parseInt(d[0]) * 100 + Integer.parseInt(d[1]);
            int bit = PATTERN_NAMES.indexOf(t[5]);
            boolean asked = r[1].equals("overlay") ? p.containsKey("recognia")
                : mask != null && (id != null ? id.equals(r[2]) : bit >= 0 && (Long.parseLong(mask) & (1L << bit)) != 0);
            if (r[0].equals(sym) && asked && day >= bars.get(0).day() && day <= bars.get(bars.size() - 1).day())
                out.append("|").append(String.join(",", t));
        }
        return out.toString();
    }

    /** The heat-index footer lines for the days of the bars sent (see the top comment). */
    List<String> heatIndex(String sym, List<Bar> bars) throws IOException {
        List<Bar> days = sym.startsWith("${") ? formula(sym) : daily(sym);
        Map<Integer, Double> heat = new HashMap<>();
        for (int i = 1; i < days.size(); i++) {
            double sum = 0, squares = 0;
            int n = 0;
            for (int j = Math.max(0, i - 20); j < i; j++, n++) { sum += days.get(j).volume; squares += Math.pow(days.get(j).volume, 2); }
            double mean = sum / n, sd = Math.sqrt(Math.max(0, squares / n - mean * mean));
            if (sd > 0) heat.put(days.get(i).day(), r2(Math.max(-4, Math.min(4, (days.get(i).volume - mean) / sd))));
        }
        List<String> out = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (Bar b : bars) {
            Double h = heat.get(b.day());
            if (h == null || !seen.add(b.day())) continue;
            String d = String.valueOf(b.day());
            out.add("heatindex|" + sym + "|" + d.substring(4, 6) + "/" + d.substring(6) + "/" + d.substring(0, 4) + "," + h + "," + h + "," + h + "," + h);
        }
        return out;
    }

    // ---- symbol look-up and futures contracts ----

    List<String> lookup(String search) {
        List<String> out = new ArrayList<>();
        String s = search.trim().toUpperCase();
        for (Map.Entry<String, String> e : names.entrySet())
            if (!s.isEmpty() && (e.getKey().equals(s) || e.getValue().toUpperCase().contains(s)))
                out.add(e.getValue() + " (" + e.getKey() + ")");
        return out;
    }

    List<String> contracts(String code, String year) {
        TreeSet<String> out = new TreeSet<>();
        for (List<String[]> g : futureGroups.values())
            for (String[] r : g)
                if (r[1].equals(code))
                    for (String ym : r[3].split(" "))
                        if (year == null) out.add("20" + ym.substring(0, 2));
                        else if (year.endsWith(ym.substring(0, 2))) out.add(String.valueOf(Integer.parseInt(ym.substring(2))));
        List<String> lines = new ArrayList<>(out);
        if (year != null) lines.sort(Comparator.comparingInt(Integer::parseInt));
        return lines;
    }

    // ---- live feed: HTTP polling and the streaming socket ----

    /** The n-th tick after the last bar of the price history: the last close moved by the intraday file's minute changes. */
    Bar tick(String sym, int n) throws IOException {
        List<Bar> days = daily(sym);
        if (days == null || days.isEmpty()) return null;
        Bar last = days.get(days.size() - 1), t = live(last, bars(new File(dataDir, "intraday/" + sym + ".csv"), true), n);
        t.time = last.day() * 10000L + 1559;
        return t;
    }

    /** A bar continued by n ticks, one a second: each moves its close by the next minute-to-minute change. */
    static Bar live(Bar base, List<Bar> minutes, int n) {
        double c = base.close, h = base.high, l = base.low;
        long v = base.volume;
        for (int i = 1; i <= n && minutes.size() > 1; i++) {
            int k = i % (minutes.size() - 1);
            c = r2(c + minutes.get(k + 1).close - minutes.get(k).close);
            h = Math.max(h, c); l = Math.min(l, c); v += minutes.get(k + 1).volume;
        }
        return new Bar(base.time, base.open, h, l, c, v);
    }

    /** A bar's minute as MM/dd/yyyy HH:mm (the fixed positions the client reads). */
    static String mdy(long time) {
        String s = String.valueOf(time);
        return s.substring(4, 6) + "/" + s.substring(6, 8) + "/" + s.substring(0, 4) + " " + s.substring(8, 10) + ":" + s.substring(10, 12);
    }

    /** Epoch seconds of a bar's minute plus some seconds in exchange time: the client shows the socket's times (E:1) as EST. */
    static long epoch(long time, int seconds) throws java.text.ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        f.setTimeZone(TimeZone.getTimeZone("EST"));
        return f.parse(String.valueOf(time)).getTime() / 1000 + seconds;
    }

    final long started = System.currentTimeMillis();

    int ticksNow() { return (int) ((System.currentTimeMillis() - started) / 1000); }

    final List<Map<String, String>> polls = new ArrayList<>();

    /** The polling requests received (for tests: the request the server got). */
    public synchronized List<Map<String, String>> polls() { return new ArrayList<>(polls); }

    List<String> poll(Map<String, String> p) throws IOException {
        synchronized (this) { polls.add(p); }
        List<String> out = new ArrayList<>();
        if (!keys.containsKey(p.get("authkey"))) return List.of("status|error: unknown authorization key", "response.end");
        int n = ticksNow();
        for (String sym : p.getOrDefault("symbol", "").toUpperCase().split(",")) {
            List<Bar> days = daily(sym);
            Bar t = tick(sym, n);
            if (t == null) { out.add("status|unknown symbol " + sym); continue; }
            double prev = days.size() > 1 ? days.get(days.size() - 2).close : t.open;
            String when = mdy(t.time) + String.format(":%02d", n % 60);
            List<Bar> minutes = bars(new File(dataDir, "intraday/" + sym + ".csv"), true);
            if (p.containsKey("bar.interval") && !minutes.isEmpty()) {
                // the last bar at the chart's minutes (as the price history groups them), continued by the ticks
                int size = Math.max(1, Integer.parseInt(p.get("bar.interval")));
                List<Bar> groups = aggregate(minutes, b -> b.day() * 10000L + (b.minutes() - 570) / size, -1);
                Bar g = live(groups.get(groups.size() - 1), minutes, n);
                out.add("bar|" + sym + "|" + mdy(g.time) + "|" + g.open + "|" + g.high + "|" + g.low + "|" + g.close + "|" + g.volume);
            }
            out.add("quote|" + sym + "|" + when + "|" + t.open + "|" + t.high + "|" + t.low + "|" + t.close + "|" + t.volume + "|"
                + r2(t.close - prev) + "|" + r2(t.close - 0.01) + "|" + r2(t.close + 0.01) + "|100|100");
        }
        out.add("end");
        return out;
    }

    void serveStream(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()), true);
        out.println("Acme:Quotes");
        String line = in.readLine();
        if (line == null || line.equals(".")) return;
        Map<String, String> p = params(line);
        if (p.containsKey("afterHours")) {
            // "true" when the asked interval starts outside the session (9:30-16:00 exchange time)
            SimpleDateFormat f = new SimpleDateFormat("HHmm");
            f.setTimeZone(TimeZone.getTimeZone("EST"));
            int hhmm = Integer.parseInt(f.format(new Date(Long.parseLong(p.get("afterHours")))));
            out.println(hhmm < 930 || hhmm >= 1600);
            return;
        }
        if (!keys.containsKey(p.get("authKey"))) { out.println("ERROR:unknown authorization key"); return; }
        List<String> syms = new ArrayList<>();
        StringBuilder map = new StringBuilder();
        for (String sym : p.getOrDefault("quote", "").split(",")) {
            if (sym.isEmpty()) continue;
            if (daily(sym) == null) { out.println("UNK:" + sym); return; }
            syms.add(sym);
            map.append(map.length() == 0 ? "" : "|").append(sym).append("|").append(sym).append("|0");
        }
        out.println(map);
        for (String sym : syms) {
            List<Bar> days = daily(sym);
            Bar t = tick(sym, ticksNow());
            String type = sym.startsWith("$") ? "IDX" : futureCode(sym) != null ? "FUT" : "STO";
            long epoch = epoch(t.time, ticksNow() % 60);
            out.println(type + ":" + sym + "|N:" + names.getOrDefault(sym, sym) + "|E:1|C:" + t.close + "|O:" + t.open + "|H:" + t.high
                + "|L:" + t.low + "|V:" + t.volume + "|PC:" + (days.size() > 1 ? days.get(days.size() - 2).close : t.open)
                + "|LU:" + epoch + "|LT:" + epoch + (type.equals("IDX") ? "" : "|B:" + r2(t.close - 0.01) + "|BS:100|A:" + r2(t.close + 0.01) + "|AS:100"));
        }
        s.setSoTimeout(1000);
        for (int n = 1; !s.isClosed() && n < 100000; n++) {
            try { if (".".equals(in.readLine())) return; } catch (SocketTimeoutException e) { }
            for (String sym : syms) {
                Bar t = tick(sym, ticksNow());
                long epoch = epoch(t.time, ticksNow() % 60);
                out.println(sym + "|c" + t.close + "|h" + t.high + "|l" + t.low + "|v" + t.volume + "|t" + epoch);
            }
            if (out.checkError()) return;
        }
    }
}
