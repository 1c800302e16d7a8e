package app.trade;

/**
 * Этот класс представляет собой строку из таблицы сделок.
 */
public class TradeRecord {
	long ticketId, accountId, openTime;
	String symbol, openPrice, closePrice, direction, volume, stopLoss, closeTime,
			note, comment, profitText;
	double profit;
	app.nscript.forex.TradeRecord account;

	/**
	 * The account id comes before the ticket id here, the reverse of the toString order.
	 */
	public TradeRecord(long _accountId, long _ticketId, String _symbol,
			String _openPrice, String _closePrice, String _direction,
			String _volume, String _stopLoss, long _openTime,
			String _closeTime, String _note, double _profit,
			String _profitText, String _comment, app.nscript.forex.TradeRecord account) {

		ticketId = _ticketId;
		accountId = _accountId;
		symbol = _symbol;
		// Commas become dots, so "1,25" is stored as "1.25". openPrice, closePrice and profitText
		// must not be null, or replaceAll throws.
		openPrice = toDecimalPoint(_openPrice);
		closePrice = toDecimalPoint(_closePrice);
		direction = _direction;
		volume = _volume;
		stopLoss = _stopLoss;
		openTime = _openTime;
		closeTime = _closeTime;
		note = _note;
		comment = _comment;
		profitText = toDecimalPoint(_profitText);
		profit = _profit;
		this.account=account;
	}

	private String toDecimalPoint(String string) {
		return string.replaceAll(",", ".");
	}

	public app.nscript.forex.TradeRecord getAccount() {
		return account;
	}

	public String getComment() {
		return comment;
	}

	public String getStopLoss() {
		return stopLoss;
	}

	public long getAccountId() {
		return accountId;
	}

	public long getOpenTime() {
		return openTime;
	}

	public String getProfitText() {
		// The stored text was already converted in the constructor, so converting it again changes
		// nothing.
		return toDecimalPoint(profitText);
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public double getProfit() {
		return profit;
	}

	public String getDirection() {
		return direction;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getVolume() {
		return volume;
	}

	public String getClosePrice() {
		return closePrice;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public String getNote() {
		return note;
	}

	public void setProfit(double _profit) {
		profit = _profit;
	}

	public void setNote(String _note) {
		note = _note;
	}
	/**
	 * Возвращает строку формата ticketId<>accountId<>symbol...
	 */
	@Override
	public String toString() {
		// Fields are joined with "<>" in this fixed order. A field containing "<>" would make the
		// result ambiguous, and account must not be null.
		return ticketId+"<>"+accountId+"<>"+symbol+"<>"+openPrice+
				"<>"+closePrice+"<>"+direction+"<>"+volume+"<>"+
				stopLoss+"<>"+openTime+"<>"+closeTime+"<>"+note+
				"<>"+comment+"<>"+profitText+"<>"+profit+ "<>"+account.serialize();
	}
}
