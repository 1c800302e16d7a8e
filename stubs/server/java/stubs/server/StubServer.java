/*
 * Stand-in for the brokers' trading server, written for this project: the real one cannot be
 * had, so this small server answers what the app asks of it from state it
 * keeps. Nothing here is canned: prices move (seeded random walk, one step a second), and
 * orders, balances and history follow from what clients do.
 *
 * HTTP (127.0.0.1, GET or POST, lenient query parsing: raw spaces, %-escapes, '+', repeated
 * parameters where the later one wins):
 *   /q2.php      login and account refresh: login, password, optional FROM / TO (yyyy.MM.dd HH:mm:ss, UTC)
 *   /group.php   demo groups for signup
 *   /api.php     query=MODE=...|KEY=VALUE|...: DP_NEWACCOUNT, DP_ORDERSOPEN, DP_PENDINGORDERSOPEN,
 *                DP_ORDERCLOSEFULL, DP_ORDERCLOSEPARTIAL, DP_ORDERMODIFY
 *   /server.php  the broker list (one broker, "Stub Markets"), its logo at /logo/stub.png
 *   /news.xml    (also /rss) an RSS 2.0 feed of the server's own market moves; items at /news/N
 * WebSocket (its own port, named in the login answer): after "<login>|-|PUMPSYM|-|<group>|-|" it
 * streams that group's quotes "(SYM:bid,ask,time,dir,low,high)", one per frame, every second;
 * order changes go to the account's sockets as "<{"Order":[...]}>"; sendUpdateType() sends
 * "{UpdateType}". The streamed bid and ask are the mid price: the app widens them by the
 * category spread, and the server deals at those widened prices (bid(), ask()).
 *
 * Seeded accounts (currency USD):
 *   1001 / demo123   (investor inv1001) group demo-forex,  leverage 100, deposit 10000 sixty days ago,
 *                    closed EURUSD buy 0.10 (+25.00, ten days ago) and USDJPY sell 0.20 (-12.40, two
 *                    days ago): balance 10012.60
 *   1002 / crypto123 (investor inv1002) group demo-crypto, leverage 50,  balance 20000
 *   2001 / live123   (investor inv2001) group live-forex,  leverage 200, balance 5000
 * Signup (DP_NEWACCOUNT) gives logins from 5001. Groups: demo-forex "Demo Forex USD", demo-crypto
 * "Demo Crypto USD" (both offered by group.php), live-forex "Live Forex USD".
 * Symbols: forex (TerminalConfig.forexSymbols plus GBPUSD) spread 20 points, stop level 30 points;
 * crypto (TerminalConfig.cryptoSymbols) spread 40, stop level 50; volume 0.01 to 100 lots, step 0.01.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.StubServer
 *      -Dexec.args="--port 8080 [--ws-port N] [--version 9.9] [--update-after SECONDS]"
 * In tests: StubServer s = StubServer.start(0); System.setProperty("terminal.baseUrl", s.baseUrl()); ... s.stop();
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class StubServer {
    public static final int DEMO_LOGIN = 1001, CRYPTO_LOGIN = 1002, LIVE_LOGIN = 2001;
    public static final String DEMO_PASSWORD = "demo123", CRYPTO_PASSWORD = "crypto123", LIVE_PASSWORD = "live123";
    public static final String DEMO_GROUP = "demo-forex", CRYPTO_GROUP = "demo-crypto", LIVE_GROUP = "live-forex";
    static final String HOST = "127.0.0.1";

    private final Market market = new Market();
    private final ServerSocket http;
    private final Sockets sockets;
    private final ExecutorService workers = Executors.newCachedThreadPool(StubServer::daemon);
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(StubServer::daemon);
    private final byte[] logo = png(48, 48, 0x2a6fdb);
    private volatile String version;
    /** Each HTTP request's method and target as it came, so a test can see what went into URLs. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StubServer(int port, int wsPort) throws IOException {
        http = new ServerSocket(port, 50, InetAddress.getByName(HOST));
        sockets = new Sockets(new InetSocketAddress(HOST, wsPort));
        sockets.setReuseAddr(true);
        sockets.setDaemon(true);
        sockets.start();
        try {
            if (!sockets.started.await(10, TimeUnit.SECONDS) || sockets.failure != null) {
                http.close();
                throw new IOException("WebSocket server did not start", sockets.failure);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        market.pusher = sockets::push;
        workers.execute(this::accept);
        clock.scheduleAtFixedRate(this::clockTick, 1, 1, TimeUnit.SECONDS);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one), the WebSocket on a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, 0);
    }

    public static StubServer start(int port, int wsPort) throws IOException {
        return new StubServer(port, wsPort);
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + http.getLocalPort();
    }

    public int port() {
        return http.getLocalPort();
    }

    public int wsPort() {
        return sockets.getPort();
    }

    public String newsUrl() {
        return baseUrl() + "/news.xml";
    }

    public void stop() {
        clock.shutdownNow();
        try {
            http.close();
        } catch (IOException ignored) {
        }
        try {
            sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        workers.shutdownNow();
    }

    /** The Version that q2.php answers from now on (null: none). */
    public void setVersion(String version) {
        this.version = version;
    }

    /** Sends "{UpdateType}" to every open socket: the app saves its screen and restarts. */
    public void sendUpdateType() {
        for (WebSocket c : sockets.getConnections()) send(c, "{UpdateType}");
    }

    /** Stops (true) or restarts the random walk; quotes keep streaming either way. */
    public void setFrozen(boolean frozen) {
        synchronized (market) {
            market.frozen = frozen;
        }
    }

    /** Lets a category's symbols be traded (true) or only watched (false), from the next login on. */
    public void setCategoryTradable(String category, boolean tradable) {
        synchronized (market) {
            if (tradable) market.closedCategories.remove(category);
            else market.closedCategories.add(category);
        }
    }

    /** Sets a symbol's mid price now (pending orders, SL and TP fire at once); quotes follow within a second. */
    public void setPrice(String symbol, double mid) {
        market.setPrice(symbol, mid);
    }

    /** One market step now (as the clock does every second), then one round of quotes. */
    public void tick() {
        tick0();
    }

    public double bid(String symbol) {
        synchronized (market) {
            return market.bid(market.symbols.get(symbol));
        }
    }

    public double ask(String symbol) {
        synchronized (market) {
            return market.ask(market.symbols.get(symbol));
        }
    }

    /** A copy of the account (null if unknown). */
    public Market.Account account(int login) {
        return market.snapshot(login);
    }

    public double balance(int login) {
        return market.snapshot(login).balance;
    }

    /** Copies of the account's open positions and pending orders, priced now. */
    public List<Market.Order> openOrders(int login) {
        return market.orders(login, false);
    }

    /** Copies of the account's closed orders, deleted pending orders and balance operations. */
    public List<Market.Order> history(int login) {
        return market.orders(login, true);
    }

    /** Makes an account as signup does; returns its login. */
    public int addAccount(String group, String password, String name, double deposit) {
        return market.addAccount(group, password, name, "", "", 100, deposit).login;
    }

    // ---- clock ----

    private void clockTick() {
        try {
            tick0();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void tick0() {
        market.tick();
        for (WebSocket c : sockets.getConnections()) {
            String group = c.getAttachment();
            if (group != null) for (String frame : market.quoteFrames(group)) send(c, frame);
        }
    }

    private static void send(WebSocket c, String frame) {
        try {
            if (c.isOpen()) c.send(frame);
        } catch (RuntimeException ignored) {
            // closed meanwhile
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    // ---- WebSocket ----

    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        final Map<WebSocket, String> logins = new java.util.concurrent.ConcurrentHashMap<>();

        Sockets(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            logins.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null && started.getCount() > 0) {
                failure = ex;
                started.countDown();
            }
        }

        /** "<login>|-|PUMPSYM|-|<group>|-|": the group named, else the account's, streams to this socket. */
        @Override
        public void onMessage(WebSocket conn, String message) {
            String[] parts = message.split("\\|-\\|");
            if (parts.length < 2 || !parts[1].trim().equals("PUMPSYM")) return;
            String login = parts[0].trim();
            String group = parts.length > 2 ? parts[2].trim() : "";
            synchronized (market) {
                if (!market.groups.containsKey(group)) group = market.groupOfLogin(login);
            }
            logins.put(conn, login);
            conn.setAttachment(group == null ? DEMO_GROUP : group);
            for (String frame : market.quoteFrames(conn.getAttachment())) send(conn, frame);
        }

        void push(int login, String frame) {
            for (Map.Entry<WebSocket, String> e : logins.entrySet()) {
                if (e.getValue().equals("" + login)) send(e.getKey(), frame);
            }
        }
    }

    // ---- HTTP ----

    private void accept() {
        while (!http.isClosed()) {
            try {
                Socket s = http.accept();
                workers.execute(() -> serve(s));
            } catch (IOException | RuntimeException e) {
                // closed by stop(), or a refused task after it
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) return;
            int length = 0;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String method = line.substring(0, line.indexOf(' '));
            String target = line.substring(line.indexOf(' ') + 1).replaceFirst(" HTTP/\\d(\\.\\d)?\\s*$", "");
            requests.add(method + " " + target);
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
            if (method.equals("POST") && body.contains("=")) params.putAll(parseQuery(body));
            String path = decode(q < 0 ? target : target.substring(0, q), false).replaceAll("/+", "/");
            Object[] reply = route(path, params);
            byte[] data = reply[1] instanceof byte[] ? (byte[]) reply[1] : ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[2] + "\r\nContent-Length: " + data.length
                    + "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(data);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken request or a client gone: nothing to answer
        }
    }

    /** {status line, body (String or byte[]), content type}. */
    private Object[] route(String path, Map<String, String> p) {
        final String json = "application/json; charset=utf-8", text = "text/plain; charset=utf-8";
        switch (path) {
            case "/q2.php":
                return new Object[]{"200 OK", Json.write(market.q2(p, HOST, wsPort(), version)), json};
            case "/group.php":
                synchronized (market) {
                    return new Object[]{"200 OK", Json.write(market.demoGroups()), json};
                }
            case "/api.php":
                return new Object[]{"200 OK", market.api(parsePairs(p.getOrDefault("query", ""))), text};
            case "/server.php":
                return new Object[]{"200 OK", Json.write(brokers()), json};
            case "/logo/stub.png":
                return new Object[]{"200 OK", logo, "image/png"};
            case "/news.xml":
            case "/rss":
            case "/rss.xml":
                return new Object[]{"200 OK", market.rss(baseUrl()), "application/rss+xml; charset=utf-8"};
            case "/":
                return new Object[]{"200 OK", "Stand-in trading server: /q2.php /group.php /api.php /server.php /news.xml, "
                        + "WebSocket ws://" + HOST + ":" + wsPort() + "\n", text};
            default:
                if (path.startsWith("/news/")) {
                    Market.News n;
                    try {
                        n = market.newsItem(Integer.parseInt(path.substring(6)));
                    } catch (NumberFormatException e) {
                        n = null;
                    }
                    if (n != null) {
                        return new Object[]{"200 OK", "<html><body><h1>" + Market.xml(n.title) + "</h1><p>"
                                + Market.xml(n.text) + "</p></body></html>", "text/html; charset=utf-8"};
                    }
                }
                return new Object[]{"404 Not Found", "not found\n", text};
        }
    }

    private List<Object> brokers() {
        String ws = "" + wsPort();
        List<Object> groups;
        synchronized (market) {
            groups = market.demoGroups();
        }
        return List.of(Json.obj("name", "Stub Markets", "licesense_demo", "stubdemo", "licesense_live", "stublive",
                "socket_demo", HOST, "socket_live", HOST, "socket_demo_port", ws, "socket_live_port", ws,
                "socket_demo_text", "StubMarkets-Demo", "socket_live_text", "StubMarkets-Live", "image", "logo/stub.png",
                "secure_socket", false, "demo_group", groups));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') line.write(b);
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.UTF_8).replaceAll("\r$", "");
    }

    /** a=1&b=x%20y&b=z → {a=1, b=z}: the later of a repeated parameter wins. */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            map.put(decode(eq < 0 ? part : part.substring(0, eq), true).trim(), eq < 0 ? "" : decode(part.substring(eq + 1), true));
        }
        return map;
    }

    /** "MODE=X|LOGIN=1|..." → {MODE=X, LOGIN=1, ...}; the later of a repeated key wins. */
    static Map<String, String> parsePairs(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : query.split("\\|")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        return map;
    }

    /** Percent-decoding that keeps malformed escapes as they are. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(b == '+' && plusIsSpace ? ' ' : b);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            int row = 1 + 3 * width;
            byte[] raw = new byte[height * row];
            for (int i = 0; i < raw.length; i++) {
                raw[i] = i % row == 0 ? 0 : (byte) (rgb >> (8 * (2 - (i % row - 1) % 3)));
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(data, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(data, "IDAT", z.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        int port = 8080, wsPort = 0;
        String version = null;
        long updateAfter = -1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--ws-port": wsPort = Integer.parseInt(args[i + 1]); break;
                case "--version": version = args[i + 1]; break;
                case "--update-after": updateAfter = Long.parseLong(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StubServer server = start(port, wsPort);
        server.setVersion(version);
        if (updateAfter >= 0) server.clock.schedule(server::sendUpdateType, updateAfter, TimeUnit.SECONDS);
        System.out.println(server.baseUrl());
        System.out.println("Stand-in trading server at " + server.baseUrl() + " (WebSocket ws://" + HOST + ":"
                + server.wsPort() + "); run the app with -Dterminal.baseUrl=" + server.baseUrl());
        System.out.println("Accounts: 1001/demo123 (demo-forex), 1002/crypto123 (demo-crypto), 2001/live123 (live-forex)");
        Thread.currentThread().join();
    }
}
