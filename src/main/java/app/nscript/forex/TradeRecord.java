/*
 * Holds one trade's values as strings: ticket, open and close prices, open time, high and low,
 * profit, swap and a note. The constructor and the open and close price setters replace every
 * comma with a dot, for example "1,2345" becomes "1.2345". The constructor also turns an empty
 * high, low, profit, swap or note into "0". serialize joins all nine fields with "<>", and
 * toString joins them with spaces.
 */
package app.nscript.forex;

public class TradeRecord {
    private String ticket, openPrice, closePrice, openTime, highPrice, lowPrice, profit, swap, note;

    public TradeRecord(String ticket, String openPrice, String closePrice, String openTime, String highPrice, String lowPrice, String profit, String swap, String note) {
        this.ticket = ticket;
        this.openPrice = normalizeDecimal(openPrice);
        this.closePrice = normalizeDecimal(closePrice);
        this.openTime = openTime;
        this.highPrice = normalizeDecimal(highPrice);
        this.lowPrice = normalizeDecimal(lowPrice);
        this.profit = profit;
        this.swap = swap;
        this.note = note;
        // Emptiness is tested on the raw arguments; a null argument has already thrown in
        // normalizeDecimal.
        if (highPrice.isEmpty())
            this.highPrice = "0";
        if (lowPrice.isEmpty())
            this.lowPrice = "0";
        if (profit.isEmpty()) this.profit = "0";
        if (swap.isEmpty()) this.swap = "0";
        if (note.isEmpty()) this.note = "0";
    }

    /**
     * replaceAll treats "," as a regular expression, which matches every literal comma.
     */
    private String normalizeDecimal(String input) {
        // Use a dot as the decimal separator
        return input.replaceAll(",", ".");

    }

    public String getOpenPrice() {
        return openPrice;
    }

    public String getClosePrice() {
        return closePrice;
    }

    public String getSwap() {
        return swap;
    }

    public String getTicket() {
        return ticket;
    }

    public String getProfit() {
        return profit;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getHighPrice() {
        return highPrice;
    }

    public String getLowPrice() {
        return lowPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = normalizeDecimal(openPrice);
    }

    public void setClosePrice(String closePrice) {
        this.closePrice = normalizeDecimal(closePrice);
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    /**
     * Unlike the constructor and the price setters, these two store the value as given, without
     * turning commas into dots.
     */
    public void setHighPrice(String highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    /**
     * Fields in constructor order. Ticket, prices and open time are not defaulted, so an empty
     * close price gives adjacent separators such as "1.1<><>".
     */
    public String serialize() {
        return ticket + "<>" + openPrice + "<>" + closePrice + "<>" + openTime + "<>" + highPrice + "<>" + lowPrice + "<>" + profit + "<>" + swap + "<>" + note;
    }

    @Override
    public String toString() {
        return ticket + " " + openPrice + " " + closePrice + " " + openTime + " " + highPrice + " " + lowPrice + "  " + profit + "  " + swap + "  " + note;
    }
}
