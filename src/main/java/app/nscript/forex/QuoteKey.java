package app.nscript.forex;

public class QuoteKey {
    String symbol;
    String feed;
    int digits;
    boolean visible;
    String title;

    public QuoteKey(String symbol, String feed, int digits, boolean visible, String title) {
        this.symbol = symbol;
        this.feed = feed;
        this.digits = digits;
        this.visible = visible;
        this.title = title;
    }

    /**
     * Keys are equal when symbol, feed and digits match. Visible and title are not compared.
     */
    @Override
    public boolean equals(Object o) {
        QuoteKey quoteKey = (QuoteKey) o;
        if (symbol.equals(quoteKey.symbol)
                && feed.equals(quoteKey.feed)
                && digits == quoteKey.digits) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(symbol, feed, digits);
    }
}
