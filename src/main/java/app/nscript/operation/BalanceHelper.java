package app.nscript.operation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import app.imctrades.com.R;
import app.nscript.forex.account.LoginPrefs;

/**
 * Fills the trade screen's balance block with the balance saved at login, so the block shows
 * it before the account's first refresh writes the live values.
 */
public class BalanceHelper {

    public void bind(Activity activity, View balanceBlock) {
        if (activity == null || balanceBlock == null) {
            return;
        }
        View view = balanceBlock.findViewById(R.id.balance);
        if (!(view instanceof TextView)) {
            return;
        }
        TextView balanceText = (TextView) view;
        if (balanceText.getText().length() > 0) {
            return;
        }
        try {
            balanceText.setText(String.format(Locale.ENGLISH, "%.2f",
                    Double.parseDouble(LoginPrefs.getBalance(activity).trim())));
        } catch (Exception e) {
            // No saved balance yet: the block stays as the layout has it.
        }
    }
}
