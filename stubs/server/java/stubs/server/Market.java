/*
 * Stand-in for the brokers' trading server, written for this project (see StubServer).
 * The state it keeps (groups, symbols with prices that move, accounts, orders, news) and every
 * answer, computed from that state. The state is guarded by the Market's own lock.
 */
package stubs.server;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Market {

    /** An account; the copies handed to tests are detached from the server's state. */
    public static final class Account implements Cloneable {
        public final int login;
        public String password, investor, name, email = "", phone = "", group, currency = "USD";
        public int leverage;
        public double balance, credit;
        final List<Order> orders = new ArrayList<>();

        Account(int login) {
            this.login = login;
        }

        Account copy() {
            try {
                return (Account) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An order: cmd 0 buy, 1 sell, 2 buy limit, 3 sell limit, 4 buy stop, 5 sell stop, 6 balance. */
    public static final class Order implements Cloneable {
        public long ticket, openTime, closeTime, expiration;
        public int login, cmd;
        public String symbol = "";
        public double lots, openPrice, sl, tp, closePrice, profit, swap, commission, taxes;
        public boolean closed;

        public String type() {
            return TYPES[cmd];
        }

        public boolean pending() {
            return cmd >= 2 && cmd <= 5;
        }

        boolean buySide() {
            return cmd == 0 || cmd == 2 || cmd == 4;
        }

        Order copy() {
            try {
                return (Order) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static final String[] TYPES = {"B", "S", "BL", "SL", "BS", "SS", "BA"};

    static final class Sym {
        String name, category;
        int digits, spread, stops, freeze = 0, min = 1, max = 10000, step = 1;
        double mid, low, high, contract, vol, newsMark;
        int dir = 1;
        long time;

        double point() {
            return Math.pow(10, -digits);
        }
    }

    static final class Group {
        final String name, shown;
        final boolean demo;
        final List<String> symbols;

        Group(String name, String shown, boolean demo, String[] symbols) {
            this.name = name;
            this.shown = shown;
            this.demo = demo;
            this.symbols = List.of(symbols);
        }
    }

    static final class News {
        int id;
        long time;
        String title, text;
    }

    static final String[] FOREX = {"EURUSD", "AUDUSD", "USDCAD", "USDJPY", "AUDCAD", "NZDUSD", "AUDNZD", "AUDCHF",
            "AUDJPY", "CHFJPY", "EURGBP", "USDCHF", "GBPUSD"};
    static final String[] CRYPTO = {"BTCUSD", "BTCEUR", "BTCGBP", "BTCCAD", "BTCCHF", "BTCAUD", "LTCEUR", "ETHUSD",
            "EURUSD", "USDCAD", "USDJPY"};
    private static final double[] FOREX_PRICES = {1.085, 0.66, 1.36, 150.0, 0.898, 0.61, 1.082, 0.58, 99.0, 170.0,
            0.855, 0.88, 1.27};
    private static final double[] CRYPTO_PRICES = {65000, 60000, 51000, 88000, 57000, 98000, 75, 3200};
    private static final DateTimeFormatter RANGE = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");

    final Map<String, Sym> symbols = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    private final Random random = new Random(42);
    private long nextTicket = 100001;
    private int nextLogin = 5001, ticks;
    private long day;
    boolean frozen;
    /** Categories whose symbols may be watched but not traded (order_symbol_enable 0). */
    final Set<String> closedCategories = new HashSet<>();
    /** Receives the trade frames for an account's sockets. */
    interface Pusher {
        void push(int login, String frame);
    }

    Pusher pusher = (login, frame) -> { };

    Market() {
        long now = now();
        day = now / 86400;
        for (int i = 0; i < FOREX.length; i++) {
            addSymbol(FOREX[i], "Forex", FOREX[i].endsWith("JPY") ? 3 : 5, FOREX_PRICES[i], 100000, 20, 30, 0.00005);
        }
        for (int i = 0; i < CRYPTO_PRICES.length; i++) {
            addSymbol(CRYPTO[i], "Crypto", 2, CRYPTO_PRICES[i], 1, 40, 50, 0.0003);
        }
        groups.put("demo-forex", new Group("demo-forex", "Demo Forex USD", true, FOREX));
        groups.put("demo-crypto", new Group("demo-crypto", "Demo Crypto USD", true, CRYPTO));
        groups.put("live-forex", new Group("live-forex", "Live Forex USD", false, FOREX));
        for (Sym s : symbols.values()) {
            addNews(now, s.name + " opens at " + fmt(s.mid, s.digits),
                    s.name + " (" + s.category + ") opens the session at " + fmt(s.mid, s.digits) + ".");
        }
        // Seeded accounts and history (see StubServer's header for the list).
        Account demo = newAccount(1001, "demo-forex", "demo123", "Demo Trader", 100, 10000, now - 60 * 86400L);
        demo.investor = "inv1001";
        demo.email = "demo@example.com";
        demo.phone = "5550001001";
        seedClosed(demo, "EURUSD", 0, 0.10, 1.08000, 1.08250, now - 10 * 86400L, 25.00);
        seedClosed(demo, "USDJPY", 1, 0.20, 150.000, 150.093, now - 2 * 86400L, -12.40);
        newAccount(1002, "demo-crypto", "crypto123", "Crypto Trader", 50, 20000, now - 30 * 86400L).investor = "inv1002";
        Account live = newAccount(2001, "live-forex", "live123", "Live Trader", 200, 5000, now - 30 * 86400L);
        live.investor = "inv2001";
        live.email = "live@example.com";
    }

    private void addSymbol(String name, String category, int digits, double price, double contract, int spread,
                           int stops, double vol) {
        Sym s = new Sym();
        s.name = name;
        s.category = category;
        s.digits = digits;
        s.mid = s.low = s.high = s.newsMark = price;
        s.contract = contract;
        s.spread = spread;
        s.stops = stops;
        s.vol = vol;
        s.time = now();
        symbols.put(name, s);
    }

    private Account newAccount(int login, String group, String password, String name, int leverage, double deposit,
                               long time) {
        Account a = new Account(login);
        a.group = group;
        a.password = password;
        a.investor = "";
        a.name = name;
        a.leverage = leverage;
        accounts.put(login, a);
        Order d = new Order();
        d.ticket = nextTicket++;
        d.login = login;
        d.cmd = 6;
        d.openTime = d.closeTime = time;
        d.profit = deposit;
        d.closed = true;
        a.orders.add(d);
        a.balance = deposit;
        return a;
    }

    private void seedClosed(Account a, String symbol, int cmd, double lots, double open, double close, long closeTime,
                            double profit) {
        Order o = new Order();
        o.ticket = nextTicket++;
        o.login = a.login;
        o.symbol = symbol;
        o.cmd = cmd;
        o.lots = lots;
        o.openPrice = open;
        o.closePrice = close;
        o.openTime = closeTime - 3600;
        o.closeTime = closeTime;
        o.profit = profit;
        o.closed = true;
        a.orders.add(o);
        a.balance += profit;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String fmt(double v, int digits) {
        return String.format(Locale.ROOT, "%." + digits + "f", v);
    }

    static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    // ---- prices ----

    /** The app widens the streamed price by the category spread the same way (ForexUtils). */
    double bid(Sym s) {
        int down = s.spread / 2;
        if ((s.spread & 2) != 0) down = (int) (down - 0.5);
        return round(s.mid - down * s.point(), s.digits);
    }

    double ask(Sym s) {
        return round(s.mid + (s.spread / 2) * s.point(), s.digits);
    }

    /** What one unit of the currency is worth in US dollars, from the current prices. */
    double usd(String cur) {
        if (cur.equals("USD")) return 1;
        Sym s = symbols.get(cur + "USD");
        if (s != null) return s.mid;
        s = symbols.get("USD" + cur);
        if (s != null) return 1 / s.mid;
        for (Sym c : symbols.values()) {
            if (c.name.startsWith(cur) && !c.name.substring(3).equals(cur)) return c.mid * usd(c.name.substring(3));
        }
        return 1;
    }

    double profitAt(Account a, Order o, double close) {
        Sym s = symbols.get(o.symbol);
        double diff = (close - o.openPrice) * (o.buySide() ? 1 : -1);
        return round(diff * s.contract * o.lots * usd(s.name.substring(3)) / usd(a.currency), 2);
    }

    double closePrice(Order o) {
        Sym s = symbols.get(o.symbol);
        return o.pending() ? (o.buySide() ? ask(s) : bid(s)) : (o.buySide() ? bid(s) : ask(s));
    }

    double margin(Account a, Order o) {
        Sym s = symbols.get(o.symbol);
        return o.lots * s.contract * usd(s.name.substring(0, 3)) / usd(a.currency) / Math.max(1, a.leverage);
    }

    /** Moves every price one step (unless frozen), then fires pending orders, stops and expiries. */
    synchronized void tick() {
        long now = now();
        if (now / 86400 != day) {
            day = now / 86400;
            for (Sym s : symbols.values()) s.low = s.high = s.mid;
        }
        for (Sym s : symbols.values()) {
            if (!frozen) {
                double next = round(s.mid * (1 + s.vol * random.nextGaussian()), s.digits);
                if (next > 0) move(s, next);
            }
            s.time = now;
        }
        checkOrders();
        if (++ticks % 30 == 0) moverNews(now);
    }

    private void move(Sym s, double next) {
        if (next != s.mid) s.dir = next > s.mid ? 1 : 0;
        s.mid = next;
        s.low = Math.min(s.low, next);
        s.high = Math.max(s.high, next);
    }

    synchronized void setPrice(String symbol, double mid) {
        Sym s = symbols.get(symbol);
        if (s == null) throw new IllegalArgumentException("unknown symbol " + symbol);
        move(s, round(mid, s.digits));
        s.time = now();
        checkOrders();
    }

    private void checkOrders() {
        long now = now();
        for (Account a : accounts.values()) {
            for (Order o : new ArrayList<>(a.orders)) {
                if (o.closed) continue;
                Sym s = symbols.get(o.symbol);
                double bid = bid(s), ask = ask(s);
                if (o.pending()) {
                    if (o.expiration > 0 && now >= o.expiration) {
                        close(a, o, closePrice(o), "Deleted");
                    } else if ((o.cmd == 2 && ask <= o.openPrice) || (o.cmd == 4 && ask >= o.openPrice)
                            || (o.cmd == 3 && bid >= o.openPrice) || (o.cmd == 5 && bid <= o.openPrice)) {
                        o.cmd = o.buySide() ? 0 : 1;
                        o.openTime = now;
                        push(a, o, "Updated");
                    }
                } else {
                    double price = o.cmd == 0 ? bid : ask;
                    boolean slHit = o.sl > 0 && (o.cmd == 0 ? price <= o.sl : price >= o.sl);
                    boolean tpHit = o.tp > 0 && (o.cmd == 0 ? price >= o.tp : price <= o.tp);
                    if (slHit || tpHit) {
                        close(a, o, price, "Closed");
                        addNews(now, o.symbol + " " + (tpHit ? "take profit" : "stop loss") + " reached",
                                "Order #" + o.ticket + " on " + o.symbol + " closed at " + fmt(price, s.digits) + ".");
                    }
                }
            }
        }
    }

    private void close(Account a, Order o, double price, String tr) {
        o.closePrice = price;
        o.closeTime = now();
        o.profit = o.pending() ? 0 : profitAt(a, o, price);
        o.closed = true;
        a.balance = round(a.balance + o.profit, 2);
        push(a, o, tr);
    }

    private void push(Account a, Order o, String tr) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("TR", tr);
        row.putAll(orderJson(a, o));
        row.put("L", round(o.lots * 100, 2));
        row.put("CM", fmt(o.commission, 2));
        pusher.push(a.login, "<" + Json.write(Json.obj("Order", List.of(row))) + ">");
    }

    // ---- news ----

    private void addNews(long time, String title, String text) {
        News n = new News();
        n.id = news.size() + 1;
        n.time = time;
        n.title = title;
        n.text = text;
        news.add(n);
    }

    private void moverNews(long now) {
        Sym best = null;
        double bestMove = 0;
        for (Sym s : symbols.values()) {
            double move = (s.mid - s.newsMark) / s.newsMark;
            if (best == null || Math.abs(move) > Math.abs(bestMove)) {
                best = s;
                bestMove = move;
            }
        }
        if (best == null) return;
        String pct = String.format(Locale.ROOT, "%.3f%%", Math.abs(bestMove) * 100);
        addNews(now, best.name + (bestMove >= 0 ? " rises " : " falls ") + pct + " to " + fmt(best.mid, best.digits),
                best.name + " moved " + (bestMove >= 0 ? "up " : "down ") + pct + " from " + fmt(best.newsMark, best.digits)
                        + "; day low " + fmt(best.low, best.digits) + ", day high " + fmt(best.high, best.digits) + ".");
        for (Sym s : symbols.values()) s.newsMark = s.mid;
    }

    // ---- answers ----

    Account find(String login) {
        try {
            return accounts.get(Integer.parseInt(login == null ? "" : login.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Group groupOf(Account a) {
        return groups.getOrDefault(a.group, groups.get("demo-forex"));
    }

    Map<String, Object> orderJson(Account a, Order o) {
        Sym s = symbols.get(o.symbol);
        int d = s == null ? 2 : s.digits;
        double cp = o.closed || o.cmd == 6 ? o.closePrice : closePrice(o);
        double pt = o.closed || o.cmd == 6 ? o.profit : o.pending() ? 0 : profitAt(a, o, cp);
        return Json.obj("DO", o.openTime, "DC", o.closeTime, "S", o.symbol, "SL", fmt(o.sl, d), "TP", fmt(o.tp, d),
                "SW", fmt(o.swap, 2), "TX", fmt(o.taxes, 2), "CH", fmt(o.commission, 2), "ID", o.ticket,
                "P", fmt(o.openPrice, d), "CP", fmt(cp, d), "PT", pt, "L", o.lots, "T", o.type());
    }

    synchronized Map<String, Object> q2(Map<String, String> p, String host, int wsPort, String version) {
        Map<String, Object> r = new LinkedHashMap<>();
        Account a = find(p.get("login"));
        String pw = p.getOrDefault("password", "");
        boolean investor = a != null && !a.investor.isEmpty() && pw.equals(a.investor);
        if (a == null || !(pw.equals(a.password) || investor)) {
            r.put("staus", false);
            r.put("message", a == null ? "Invalid Account" : "Invalid password");
            if (version != null) r.put("Version", version);
            return r;
        }
        r.put("staus", true);
        if (version != null) r.put("Version", version);
        r.put("user_info", Json.obj("GROUP", a.group, "BALANCE", fmt(a.balance, 2), "LEVERAGE", "" + a.leverage,
                "EMAIL", a.email, "PHONE", a.phone, "LOGIN", "" + a.login, "NAME", a.name, "CURRENCY", a.currency,
                "investorpassword", investor ? 1 : 0, "readonly", 0));
        r.put("socket", Json.obj("secure_socket", false, "socket", host, "port", "" + wsPort));
        r.put("spreads", spreads(groupOf(a)));
        List<Object> open = new ArrayList<>();
        open.add(openSummary(a));
        for (Order o : a.orders) if (!o.closed) open.add(orderJson(a, o));
        r.put("open_orders", List.of(Json.obj("Orders1", open)));
        long from = parseTime(p.get("FROM"), Long.MIN_VALUE), to = parseTime(p.get("TO"), Long.MAX_VALUE);
        List<Object> history = new ArrayList<>();
        double profit = 0, deposit = 0, withdraw = 0;
        history.add(null);
        for (Order o : a.orders) {
            if (!o.closed || o.closeTime < from || o.closeTime > to) continue;
            if (o.cmd == 6 && o.profit >= 0) deposit += o.profit;
            else if (o.cmd == 6) withdraw += o.profit;
            else profit += o.profit;
            history.add(orderJson(a, o));
        }
        history.set(0, Json.obj("Credit", fmt(a.credit, 2), "Profit", fmt(profit, 2), "Deposit", fmt(deposit, 2),
                "Balance", fmt(a.balance, 2), "Withdraw", fmt(withdraw, 2)));
        r.put("history", List.of(Json.obj("Orders1", history)));
        return r;
    }

    Map<String, Object> openSummary(Account a) {
        double profit = 0, margin = 0;
        for (Order o : a.orders) {
            if (o.closed || o.pending()) continue;
            profit += profitAt(a, o, closePrice(o));
            margin += margin(a, o);
        }
        double equity = a.balance + a.credit + profit;
        return Json.obj("Credit", fmt(a.credit, 2), "Equ", fmt(equity, 2), "Free", fmt(equity - margin, 2),
                "Mlvl", fmt(margin > 0 ? equity / margin * 100 : 0, 2), "Mar", fmt(margin, 2), "Bal", fmt(a.balance, 2),
                "Profit", fmt(profit, 2));
    }

    private Map<String, Object> spreads(Group g) {
        Map<String, Object> cats = new LinkedHashMap<>();
        for (String name : g.symbols) {
            Sym s = symbols.get(name);
            @SuppressWarnings("unchecked")
            Map<String, Object> cat = (Map<String, Object>) cats.computeIfAbsent(s.category,
                    k -> Json.obj("spread", s.spread + ",0,0,0,0," + (closedCategories.contains(k) ? 0 : 1), "sym", new ArrayList<>()));
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) cat.get("sym");
            list.add(List.of(s.name, "", s.name.substring(0, 3) + "/" + s.name.substring(3),
                    fmt(bid(s), s.digits) + "|" + fmt(ask(s), s.digits) + "|" + s.time + "|" + fmt(s.mid, s.digits)
                            + "|" + s.min + "|" + s.max + "|" + s.step + "|" + s.digits,
                    s.name.substring(3) + "," + (long) s.contract + ",0,0,0,1,1,100,0,0,0",
                    "0,2,0,0," + s.stops + ",0," + s.freeze));
        }
        return cats;
    }

    private static long parseTime(String text, long fallback) {
        try {
            return LocalDateTime.parse(text.trim(), RANGE).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    List<Object> demoGroups() {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) if (g.demo) list.add(Json.obj("name", g.shown, "group", g.name));
        return list;
    }

    // ---- api.php ----

    private static double num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    synchronized Account addAccount(String group, String password, String name, String email, String phone,
                                    int leverage, double deposit) {
        Account a = newAccount(nextLogin++, group, password, name, leverage, deposit, now());
        a.email = email;
        a.phone = phone;
        return a;
    }

    synchronized String api(Map<String, String> q) {
        String mode = q.getOrDefault("MODE", "").trim();
        if (mode.equals("DP_NEWACCOUNT")) {
            if (!groups.containsKey(q.getOrDefault("GROUP", ""))) return "Invalid group";
            String pw = q.getOrDefault("PASSWORD", "");
            if (pw.isEmpty()) return "Invalid password";
            String lev = q.getOrDefault("LEVERAGE", "100").replaceAll(".*:", "").replaceAll("[^0-9]", "");
            double balance = num(q.get("BALANCE"));
            Account a = addAccount(q.get("GROUP"), pw, q.getOrDefault("NAME", ""), q.getOrDefault("EMAIL", ""),
                    q.getOrDefault("PHONE", ""), lev.isEmpty() ? 100 : Integer.parseInt(lev),
                    balance > 0 ? balance : 100000);
            a.investor = q.getOrDefault("INVESTOR", "");
            return "LOGIN=" + a.login;
        }
        Account a = find(q.get("LOGIN"));
        if (a == null) return "Invalid Account";
        String pw = q.getOrDefault("PASSWORD", "");
        if (!pw.equals(a.password)) {
            return pw.equals(a.investor) && !pw.isEmpty() ? "Trading is disabled: investor password" : "Invalid password";
        }
        switch (mode) {
            case "DP_ORDERSOPEN":
            case "DP_PENDINGORDERSOPEN":
                return open(a, q, mode.equals("DP_PENDINGORDERSOPEN"));
            case "DP_ORDERCLOSEFULL":
            case "DP_ORDERCLOSEPARTIAL":
            case "DP_ORDERMODIFY":
                Order o = null;
                for (Order c : a.orders) if (!c.closed && ("" + c.ticket).equals(q.getOrDefault("ORDER", "").trim())) o = c;
                if (o == null) return "Invalid ticket";
                if (mode.equals("DP_ORDERMODIFY")) return modify(a, o, q);
                return closeOrder(a, o, mode.equals("DP_ORDERCLOSEPARTIAL") ? num(q.get("VOLUME")) : o.lots * 100);
            default:
                return "Invalid request";
        }
    }

    private String open(Account a, Map<String, String> q, boolean pending) {
        Sym s = symbols.get(q.getOrDefault("SYMBOL", "").trim());
        if (s == null || !groupOf(a).symbols.contains(s.name)) return "Invalid symbol";
        if (closedCategories.contains(s.category)) return "Trading is disabled for " + s.name;
        int cmd = (int) num(q.get("CMD"));
        if (pending ? cmd < 2 || cmd > 5 : cmd != 0 && cmd != 1) return "Invalid trade command";
        String bad = checkVolume(s, num(q.get("VOLUME")) * 100);
        if (bad != null) return bad;
        Order o = new Order();
        o.login = a.login;
        o.symbol = s.name;
        o.cmd = cmd;
        o.lots = round(num(q.get("VOLUME")), 2);
        o.openPrice = pending ? num(q.get("OPENPRICE")) : cmd == 0 ? ask(s) : bid(s);
        o.openTime = now();
        if (pending) {
            if (!(o.openPrice > 0) || !priceAllowed(s, cmd, o.openPrice)) return "Invalid price";
            double exp = num(q.get("EXPIRATION"));
            o.expiration = Double.isNaN(exp) ? 0 : (long) (exp > 1e11 ? exp / 1000 : exp);
            if (o.expiration > 0 && o.expiration <= now()) return "Invalid expiration";
        }
        bad = setStops(s, o, num(q.get("STOPLOSS")), num(q.get("TAKEPROFIT")));
        if (bad != null) return bad;
        if (!pending) {
            double used = 0;
            for (Order c : a.orders) if (!c.closed && !c.pending()) used += margin(a, c);
            double free = Double.parseDouble((String) openSummary(a).get("Equ")) - used;
            if (margin(a, o) > free) return "Not enough money";
        }
        o.ticket = nextTicket++;
        a.orders.add(o);
        push(a, o, "Added");
        return (pending ? "Pending order #" : "Order #") + o.ticket + " placed successfully at " + fmt(o.openPrice, s.digits);
    }

    private String checkVolume(Sym s, double hundredths) {
        long v = Math.round(hundredths);
        if (Double.isNaN(hundredths) || Math.abs(hundredths - v) > 1e-3 || v < s.min || v > s.max
                || (v - s.min) % s.step != 0) {
            return "Invalid volume: from " + s.min / 100.0 + " to " + s.max / 100.0 + " lots, step " + s.step / 100.0;
        }
        return null;
    }

    /** Pending prices must stand at least the stop level away from the price that triggers them. */
    private boolean priceAllowed(Sym s, int cmd, double price) {
        double level = s.stops * s.point() - 1e-9;
        switch (cmd) {
            case 2: return price <= ask(s) - level;
            case 3: return price >= bid(s) + level;
            case 4: return price >= ask(s) + level;
            default: return price <= bid(s) - level;
        }
    }

    /**
     * SL and TP (0 = none) must stand the stop level away from the reference price: the order's
     * price for pending orders, else the price a market order opens at (buy: ask, sell: bid), as the
     * app's order screen checks.
     */
    private String setStops(Sym s, Order o, double sl, double tp) {
        if (Double.isNaN(sl) || Double.isNaN(tp) || sl < 0 || tp < 0) return "Invalid stops";
        double ref = o.pending() ? o.openPrice : o.buySide() ? ask(s) : bid(s);
        double level = s.stops * s.point() - 1e-9;
        boolean ok = o.buySide()
                ? (sl == 0 || sl <= ref - level) && (tp == 0 || tp >= ref + level)
                : (sl == 0 || sl >= ref + level) && (tp == 0 || tp <= ref - level);
        if (!ok) return "Invalid stops: SL and TP must be at least " + s.stops + " points from " + fmt(ref, s.digits);
        o.sl = round(sl, s.digits);
        o.tp = round(tp, s.digits);
        return null;
    }

    private String closeOrder(Account a, Order o, double hundredths) {
        Sym s = symbols.get(o.symbol);
        if (o.pending()) {
            close(a, o, closePrice(o), "Deleted");
            return "Order #" + o.ticket + " deleted successfully";
        }
        long whole = Math.round(o.lots * 100), part = Math.round(hundredths);
        if (Double.isNaN(hundredths) || part <= 0 || part > whole || (part < whole && (checkVolume(s, part) != null
                || whole - part < s.min))) {
            return "Invalid volume";
        }
        double price = closePrice(o);
        if (part == whole) {
            close(a, o, price, "Closed");
            return "Order #" + o.ticket + " closed successfully at " + fmt(price, s.digits);
        }
        Order done = o.copy();
        done.ticket = nextTicket++;
        done.lots = part / 100.0;
        o.lots = (whole - part) / 100.0;
        a.orders.add(done);
        close(a, done, price, "Closed");
        push(a, o, "Updated");
        return "Order #" + o.ticket + " partially closed successfully: " + done.lots + " lots at " + fmt(price, s.digits);
    }

    private String modify(Account a, Order o, Map<String, String> q) {
        Sym s = symbols.get(o.symbol);
        Order changed = o.copy();
        if (o.pending()) {
            double price = num(q.get("OPENPRICE"));
            if (Double.isNaN(price)) return "Invalid price";
            if (price > 0 && Math.abs(price - o.openPrice) > 1e-9) {
                if (!priceAllowed(s, o.cmd, price)) return "Invalid price";
                changed.openPrice = round(price, s.digits);
            }
        }
        String bad = setStops(s, changed, num(q.get("SL")), num(q.get("TP")));
        if (bad != null) return bad;
        o.openPrice = changed.openPrice;
        o.sl = changed.sl;
        o.tp = changed.tp;
        push(a, o, "Updated");
        return "Order #" + o.ticket + " modified successfully";
    }

    // ---- snapshots for tests ----

    synchronized List<Order> orders(int login, boolean closed) {
        List<Order> list = new ArrayList<>();
        Account a = accounts.get(login);
        if (a != null) {
            for (Order o : a.orders) {
                if (o.closed != closed) continue;
                Order c = o.copy();
                if (!closed) {
                    c.closePrice = closePrice(o);
                    c.profit = o.pending() ? 0 : profitAt(a, o, c.closePrice);
                }
                list.add(c);
            }
        }
        return list;
    }

    synchronized Account snapshot(int login) {
        Account a = accounts.get(login);
        return a == null ? null : a.copy();
    }

    synchronized String rss(String baseUrl) {
        DateTimeFormatter rfc = DateTimeFormatter.RFC_1123_DATE_TIME;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
                .append("<title>Stub Markets news</title><link>").append(baseUrl).append("/news.xml</link>")
                .append("<description>Moves of the stub trading server's own market</description>\n");
        if (!news.isEmpty()) {
            sb.append("<lastBuildDate>").append(rfc.format(Instant.ofEpochSecond(news.get(news.size() - 1).time)
                    .atZone(ZoneOffset.UTC))).append("</lastBuildDate>\n");
        }
        for (int i = news.size() - 1; i >= Math.max(0, news.size() - 50); i--) {
            News n = news.get(i);
            String link = baseUrl + "/news/" + n.id;
            sb.append("<item><title>").append(xml(n.title)).append("</title><link>").append(link)
                    .append("</link><description>").append(xml(n.text)).append("</description><pubDate>")
                    .append(rfc.format(Instant.ofEpochSecond(n.time).atZone(ZoneOffset.UTC)))
                    .append("</pubDate><guid>").append(link).append("</guid></item>\n");
        }
        return sb.append("</channel></rss>\n").toString();
    }

    synchronized News newsItem(int id) {
        return id >= 1 && id <= news.size() ? news.get(id - 1) : null;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    synchronized List<String> quoteFrames(String group) {
        List<String> frames = new ArrayList<>();
        Group g = groups.get(group);
        for (String name : (g == null ? groups.get("demo-forex") : g).symbols) {
            Sym s = symbols.get(name);
            String p = fmt(s.mid, s.digits);
            frames.add("(" + s.name + ":" + p + "," + p + "," + s.time + "," + s.dir + "," + fmt(s.low, s.digits) + ","
                    + fmt(s.high, s.digits) + ")");
        }
        return frames;
    }

    synchronized String groupOfLogin(String login) {
        Account a = find(login);
        return a == null ? null : a.group;
    }
}
