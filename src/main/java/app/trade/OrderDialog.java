package app.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;

/**
 * Options dialog for one open trade row, shown at once by the constructor: close or modify the
 * position. Either option opens the order screen (OrderFragment) in mode 42 (close) or 41
 * (modify) with the position and its live quote, then runs onChosen when one is given.
 * context must be a Main2Activity.
 */
public class OrderDialog implements View.OnClickListener {

    static final int MODE_MODIFY = 41;
    static final int MODE_CLOSE = 42;

    Dialog dialog;
    Context context;
    app.nscript.forex.TradeRecord quote;
    TradeRecord position;
    Runnable onChosen;
    TextView closeOption, modifyOption;

    public OrderDialog(Context context, app.nscript.forex.TradeRecord quote, TradeRecord position, Runnable onChosen) {
        this.context = context;
        this.quote = quote;
        this.position = position;
        this.onChosen = onChosen;

        dialog = new Dialog(context, R.style.Theme_CustomDialog);
        // Window features must be requested before the content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = newRow(position.getSymbol() + "  #" + position.getTicket());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);
        closeOption = newRow(context.getString(R.string.close));
        closeOption.setOnClickListener(this);
        root.addView(closeOption);
        modifyOption = newRow(context.getString(R.string.modify));
        modifyOption.setOnClickListener(this);
        root.addView(modifyOption);

        // A read-only or investor account, or a symbol closed to orders, gets the entries disabled.
        if (!((Main2Activity) context).canOrderSymbol(position.getSymbol())) {
            closeOption.setEnabled(false);
            modifyOption.setEnabled(false);
        }

        dialog.setContentView(root);
        dialog.setCancelable(true);
        if (!Main2Activity.isTablet) {
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView newRow(String text) {
        TextView row = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(text);
        return row;
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int mode = view == closeOption ? MODE_CLOSE : MODE_MODIFY;
        Main2Activity activity = (Main2Activity) context;
        // As SymbolOptionsDialog opens a new order: the order screen is created first, then given
        // its mode, its quote and the position before its views are built.
        activity.showFragment(700);
        PrefStore.setCurrencyType(context, position.getSymbol());
        activity.orderFragment.orderMode = mode;
        activity.orderFragment.quote = quote;
        activity.orderFragment.position = position;
        dialog.dismiss();
        if (onChosen != null) {
            onChosen.run();
        }
    }
}
