/*
 * Static helpers for a trading screen: decompressing gzip bytes to text, stepping price strings up
 * or down by units of their last decimal place, measuring the gap between two prices in such
 * units, sizing a trade list to its rows, and checking an email pattern. The price helpers take
 * strings, so the number of decimal places in the input sets the step size. roundHalfUp and
 * roundHalfDown pass a halved pip value into addDecimal and subtractDecimal. No state is kept
 * between calls.
 */
package app.nscript.forex;

import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class ForexUtils {

	/**
	 * Reads the stream in 32-byte chunks until read returns -1, then turns the collected bytes
	 * into a String with the platform default charset; input without a gzip header makes the
	 * GZIPInputStream constructor throw before any read.
	 */
	public static String gunzip(byte[] bytes) throws Exception {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		GZIPInputStream in = new GZIPInputStream(inputStream, 32);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[32];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} finally {
			// Closed in finally so the gzip stream is released even when a corrupt body makes read
			// throw.
			in.close();
		}
		inputStream.close();
		return outputStream.toString();
	}

	/**
	 * Adds units of the number's last decimal place: "1.2345" with 5 units gives 1.2350.
	 * Without a decimal point it adds to the integer. Unparsable input gives 0.
	 */
	public static BigDecimal addDecimal(String number, int units) {
		BigDecimal retVal = null;
		try {
			int dindex = number.indexOf(".");
			if (dindex == -1) {
				// With no decimal point the value is read as an int, so "100" with 5 units gives
				// 105; a number past int range, or one written with an exponent, lands in the
				// catch and yields 0.
				retVal = new BigDecimal(Integer.parseInt(number) + units);
			} else {
				String fractionalOnly = number.substring(number.indexOf(".")+1, number.length());
				// The pattern pads units to the fraction's width: for "1.2345" it is "0.%04d", and
				// 5 units become "0.0005".
				String fmtString = "0.%0" + fractionalOnly.length() + "d";
				String unitsString = String.format(Locale.ENGLISH, fmtString, units);
				BigDecimal add1 = new BigDecimal(number);
				BigDecimal add2 = new BigDecimal(unitsString);
				retVal = add1.add(add2);
			}

		} catch (NumberFormatException e) {
			retVal = new BigDecimal(0);
		}

		return retVal;

	}
	
	public static BigDecimal subtractDecimal(String number, int units) {
		BigDecimal retVal = null;
		try {
			int dindex = number.indexOf(".");
			if (dindex == -1) {
				// Works like addDecimal but subtracts: "1.2345" with 5 units gives 1.2340, and
				// "100" with 5 gives 95.
				retVal = new BigDecimal(Integer.parseInt(number) - units);
			} else {
				String fractionalOnly = number.substring(number.indexOf(".")+1, number.length());
				String fmtString = "0.%0" + fractionalOnly.length() + "d";
				String unitsString = String.format(Locale.ENGLISH, fmtString, units);
				BigDecimal add1 = new BigDecimal(number);
				BigDecimal add2 = new BigDecimal(unitsString);
				retVal = add1.subtract(add2);
			}

		} catch (NumberFormatException e) {
			retVal = new BigDecimal(0);
		}

		return retVal;

	}

	/**
	 * Returns the distance in units of the longer fraction: "1.2350" against "1.2345", or the
	 * other way round, gives 5; "1901.70" against "1900.50" gives 120. Equal prices give 0.
	 */
	public static int fractionalDifference(String currPrice, String pastPrice) {
		int fractionalDiff = 0;
		try {
			// Each fraction length counts the characters after the point, and the longer of the
			// two sets how many places the difference keeps.
			int currFracLen = currPrice.substring(currPrice.indexOf(".")+1, currPrice.length()).length();
			int pastFracLen = pastPrice.substring(pastPrice.indexOf(".")+1, pastPrice.length()).length();

			int maxFracSize = currFracLen < pastFracLen ? pastFracLen : currFracLen;
			// The difference is taken in float, rounded by the format to maxFracSize places, and
			// read as an integer once the point is removed: 1.2350 - 1.2345 formats as "0.0005"
			// and parses to 5, while "-0.0005" parses to -5 and Math.abs makes it 5.
			float diff = Float.parseFloat(currPrice) - Float.parseFloat(pastPrice);
			String fmtString = "%." + maxFracSize + "f";
			String diffString = String.format(Locale.ENGLISH, fmtString, diff);
			fractionalDiff = Math.abs(Integer.parseInt(diffString.replace(".", "")));

			if (fractionalDiff > 0)
				return fractionalDiff;
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	/**
	 * Builds each row through createRow, measures it with no height limit, and sets the list's
	 * height to the sum plus (count - 1) pixels, so three rows of 40 pixels give 122.
	 */
	public static void fitHeightToChildren(app.trade.TradeListView listView) {
		int w = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;

		for (int i = 0; i < listView.getCount(); i++) {
			View listItem = listView.createRow(i);
			if (i == 0)
				listItem.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
			listItem.measure(w, h);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/*
	 * Adds half of the pip location to the last decimal place of the price
	 */
	public static String roundHalfUp(String price, String pipLocation) {
		int pipLoc = 0;
		try {
			pipLoc = Integer.parseInt(pipLocation);
		} catch (NumberFormatException e) {
		}
		// Integer halving: pipLocation "10" gives 5, and a non-numeric pipLocation leaves pipLoc
		// at 0, which adds nothing to the price.
		int incrementVal = pipLoc / 2;
		// For "10" the bit test is true, and (int)(5 + 0.5) truncates back to 5, so "1.2345"
		// becomes "1.2350".
		boolean is5PipInstr = (pipLoc & 2) != 0;
		if (is5PipInstr) {
			incrementVal = (int) (incrementVal + 0.5);
		}
		return addDecimal(price, incrementVal).toString();
	}

	public static String roundHalfDown(String price, String pipLocation) {
		int pipLoc = 0;
		try {
			pipLoc = Integer.parseInt(pipLocation);
		} catch (NumberFormatException e) {
		}
		// For "10": 10 / 2 = 5, the bit test passes and (int)(5 - 0.5) truncates to 4, so "1.2350"
		// becomes "1.2346".
		int decrementVal = pipLoc / 2;
		boolean is5PipInstr = (pipLoc & 2) != 0;
		if (is5PipInstr) {
			decrementVal = (int) (decrementVal - 0.5);
		}
		return subtractDecimal(price, decrementVal).toString();
	}

	public static boolean isValidEmail(String email) {
		String emailRegex = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
		Pattern p = Pattern.compile(emailRegex);
		Matcher m = p.matcher(email);
		if (m.matches()) {
			return true;
		}
		return false;
	}
}
