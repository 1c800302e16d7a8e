package app.trade;

/**
 * Этот класс представляет собой строку из таблицы сделок.
 */
public class TradeRecord {
	long closeTime, openTime, ticket;
	String symbol, stopLoss, takeProfit, swap, taxes, charges, openPrice,
			closePrice, type, lots;
	double profit;
	app.nscript.forex.TradeRecord quote;

	/**
	 * The open time comes before the close time here, the reverse of the toString order.
	 */
	public TradeRecord(long _openTime, long _closeTime, String _symbol,
			String _stopLoss, String _takeProfit, String _swap,
			String _taxes, String _charges, long _ticket,
			String _openPrice, String _closePrice, double _profit,
			String _lots, String _type, app.nscript.forex.TradeRecord quote) {

		closeTime = _closeTime;
		openTime = _openTime;
		symbol = _symbol;
		// Commas become dots, so "1,25" is stored as "1.25". stopLoss, takeProfit and lots
		// must not be null, or replaceAll throws.
		stopLoss = toDecimalPoint(_stopLoss);
		takeProfit = toDecimalPoint(_takeProfit);
		swap = _swap;
		taxes = _taxes;
		charges = _charges;
		ticket = _ticket;
		openPrice = _openPrice;
		closePrice = _closePrice;
		type = _type;
		lots = toDecimalPoint(_lots);
		profit = _profit;
		this.quote=quote;
	}

	private String toDecimalPoint(String string) {
		return string.replaceAll(",", ".");
	}

	public app.nscript.forex.TradeRecord getQuote() {
		return quote;
	}

	public String getType() {
		return type;
	}

	public String getCharges() {
		return charges;
	}

	public long getOpenTime() {
		return openTime;
	}

	public long getTicket() {
		return ticket;
	}

	public String getLots() {
		// The stored text was already converted in the constructor, so converting it again changes
		// nothing.
		return toDecimalPoint(lots);
	}

	public String getStopLoss() {
		return stopLoss;
	}

	public double getProfit() {
		return profit;
	}

	public String getSwap() {
		return swap;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getTaxes() {
		return taxes;
	}

	public String getTakeProfit() {
		return takeProfit;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public String getClosePrice() {
		return closePrice;
	}

	public void setProfit(double _profit) {
		profit = _profit;
	}

	public void setClosePrice(String _closePrice) {
		closePrice = _closePrice;
	}
	/**
	 * Возвращает строку формата closeTime<>openTime<>symbol...
	 */
	@Override
	public String toString() {
		// Fields are joined with "<>" in this fixed order. A field containing "<>" would make the
		// result ambiguous, and quote must not be null.
		return closeTime+"<>"+openTime+"<>"+symbol+"<>"+stopLoss+
				"<>"+takeProfit+"<>"+swap+"<>"+taxes+"<>"+
				charges+"<>"+ticket+"<>"+openPrice+"<>"+closePrice+
				"<>"+type+"<>"+lots+"<>"+profit+ "<>"+quote.serialize();
	}
}
