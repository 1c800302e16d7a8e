/*
 * Carries one order form's values to OrderPlaceFragment: the entered volume, prices, deviation and
 * expiration as strings, the live quote and, for a modify or close, the existing order. The
 * constructor sets everything except logEnabled and finished. Those two start false and change
 * only through their setters. OrderPlaceFragment reads the fields while it builds its request, and
 * calls listener back after a successful reply.
 */
package app.order.ui;

import app.trade.TradeRecord;

public class OrderInfo {
    /**
     * Action code that OrderPlaceFragment compares against: 40 opens a new order, 41 modifies one,
     * 42 closes one.
     */
    private int orderType;
    private String volume;
    private String takeProfit;
    private String stopLoss;
    private String openPrice;
    private String deviation;
    /**
     * Live price record, a different TradeRecord type from the existing order below.
     */
    private app.nscript.forex.TradeRecord quote;
    private TradeRecord order;
    /**
     * When false, a modify request resends the existing order's open price instead of the entered
     * one. tpEdited and slEdited work the same way for take profit and stop loss.
     */
    private boolean openPriceEdited;
    private boolean tpEdited;
    private boolean slEdited;
    /**
     * Sent as EXPIRATION with pending, close and modify requests.
     */
    private String expiration;
    private String expirationLabel;
    /**
     * Gates forwarding of market-order replies to the wearable.
     */
    private boolean logEnabled;
    private boolean finished;
    /**
     * May be null. When it is set, it receives updateOrderValues after a reply that contains
     * successfully.
     */
    public OrderFragment listener;

    public OrderInfo(int orderType, String volume, String takeProfit, String stopLoss, String openPrice, String deviation, app.nscript.forex.TradeRecord quote, TradeRecord order, boolean openPriceEdited, boolean tpEdited, boolean slEdited, String expiration, String expirationLabel, OrderFragment orderFragment) {
        this.orderType = orderType;
        this.volume = volume;
        this.takeProfit = takeProfit;
        this.stopLoss = stopLoss;
        this.openPrice = openPrice;
        this.deviation = deviation;
        this.quote = quote;
        this.order = order;
        this.openPriceEdited = openPriceEdited;
        this.tpEdited = tpEdited;
        this.slEdited = slEdited;
        this.expiration = expiration;
        this.expirationLabel = expirationLabel;
        this.listener = orderFragment;
    }

    public String getTakeProfit() {
        return takeProfit;
    }

    public String getDeviation() {
        return deviation;
    }

    public String getExpiration() {
        return expiration;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public String getStopLoss() {
        return stopLoss;
    }

    public String getExpirationLabel() {
        return expirationLabel;
    }

    public app.nscript.forex.TradeRecord getQuote() {
        return this.quote;
    }

    public TradeRecord getOrder() {
        return this.order;
    }

    public String getVolume() {
        return this.volume;
    }

    public boolean isTpEdited() {
        return this.tpEdited;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isOpenPriceEdited() {
        return this.openPriceEdited;
    }

    public boolean isSlEdited() {
        return this.slEdited;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
