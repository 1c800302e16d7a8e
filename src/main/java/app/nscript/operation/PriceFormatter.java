package app.nscript.operation;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Formats a price for a quote view: the last two digits (the pips) are drawn bold and larger.
 * "1.23456" shows as 1.234 followed by a large "56". A price with fewer than two digits is
 * returned unchanged; a null price throws NullPointerException.
 */
public class PriceFormatter {

    public CharSequence format(String price) {
        SpannableString text = new SpannableString(price);
        int end = price.length();
        int start = end - 2;
        if (start < 0 || !Character.isDigit(price.charAt(start)) || !Character.isDigit(price.charAt(end - 1))) {
            return text;
        }
        text.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
