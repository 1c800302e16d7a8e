/*
 * Shows an account's open trades or its trade history, with an account summary header above the
 * orders list. loadAccount parses the activity's JSON extras into the full order lists and the
 * summary fields, and applyFilter sorts them, copies the rows matching the saved symbol filter
 * into the visible lists, and refreshes the list views. updateProfit takes each incoming price
 * tick, reprices the matching visible open orders, converts their profit into the account
 * currency, and posts row and summary refreshes to the activity's UI handler. The static
 * sectionNumber is shared by every instance and selects the tab (2 for open trades, 3 for
 * history), so it must be set before loadAccount or updateProfit runs. On tablets, dualPane shows
 * open and closed orders side by side, and the radio tabs switch sectionNumber and reload.
 */
package app.trade;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.imctrades.com.R;
import app.nscript.forex.ForexUtils;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PanController;
import app.nscript.forex.PlaceholderFragment;
import app.nscript.forex.PrefStore;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.operation.BalanceHelper;
import app.nscript.operation.DateFormatter;
import app.nscript.operation.Logger;
import app.analytics.ViewThemer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the open-trades and history tabs. The sectionNumber field is static, so newInstance
 * and the tablet tab listeners change it for all instances at once.
 */
public class TradeFragment extends PlaceholderFragment
{
    // Current tab: 2 = open trades, 3 = history
    private static int sectionNumber;

    /**
     * Set to the host activity in onCreateView, and later cast to Main2Activity by the tab and
     * pane listeners, so it is valid only after the view is created.
     */
    Context context;
    View[] hiddenViews;
    DateFormatter dateFormatter = new DateFormatter();
    final String logTag = "trade_frag";

    // -----------------------------------------------------------------
    // Data lists
    // -----------------------------------------------------------------

    public ArrayList<TradeRecord> openOrders = new ArrayList<>();
    /**
     * Full parsed order lists, rebuilt by loadAccount. In dual pane, rows whose type contains "L"
     * land here; otherwise this list stays empty.
     */
    public ArrayList<TradeRecord> closedOrders = new ArrayList<>();
    /**
     * The two visible lists are filtered subsets that applyFilter refills in place with clear and
     * addAll, so the list objects handed to TradeListView at construction stay the same objects
     * for the fragment's lifetime.
     */
    public ArrayList<TradeRecord> visibleOpenOrders = new ArrayList<>();
    public ArrayList<TradeRecord> visibleClosedOrders = new ArrayList<>();
    ActionBar actionBar;
    TextView profitText;
    TextView profitValue;

    // -----------------------------------------------------------------
    // Formatting
    // -----------------------------------------------------------------

    DecimalFormat priceFormat = new DecimalFormat("0.00");

    Runnable pendingTask = null;
    private boolean tabletMode = false;
    private boolean dualPane = false;
    private List<Runnable> pendingRunnables = new ArrayList<>();

    // -----------------------------------------------------------------
    // List views
    // -----------------------------------------------------------------
    public TradeListView ordersView;
    /**
     * Created only in dual pane in onCreateView; refresh calls on it are guarded by dualPane.
     */
    public TradeListView historyView;

    JSONObject userInfo;
    double credit;
    String currency;
    double balance;
    TextView balanceText;
    TextView equityText;
    TextView freeMarginText;
    TextView marginLevelText;
    TextView marginText;
    /**
     * Account JSON holding user_info and one object per symbol with its contract settings, which
     * updateProfit looks up by the tick's symbol.
     */
    JSONObject accountJson;
    /**
     * Last tick processed by updateProfit while some open orders were visible.
     */
    app.nscript.forex.TradeRecord lastTick = null;
    /**
     * Margin read from the "Mar" summary field on the open-trades tab; it is the divisor for the
     * margin level in recalculateTotals.
     */
    double marginValue;
    double totalProfit = 0.0;
    double totalEquity = 0.0;
    double freeMargin = 0.0;
    double marginLevel = 0.0;
    /**
     * Height of header_top, measured once by the global layout listener in onActivityCreated.
     */
    public int headerHeight = 0;
    TextView equityLabel;
    View marginLabel;
    TextView freeMarginLabel;
    TextView marginLevelLabel;
    View marginLevelContainer;
    View balanceBlock;
    View rootView;
    /**
     * Layout mode from the "fragment_mode" argument; 0 picks the portrait layout, and any other
     * value picks the landscape one. savedFragmentMode holds it while hideSummary shows the list
     * in mode 2.
     */
    int fragmentMode = 0;
    int savedFragmentMode = 0;


    /**
     * Builds the open-orders list view over visibleOpenOrders, stopping the previous view's
     * loading first. A click toggles row selection and a long click opens the order dialog for
     * that row.
     */
    private void setupOrdersView() {
        if (ordersView != null) {
            ordersView.stopLoading();
        }

        ordersView = new TradeListView(getActivity(),
                (LinearLayout) rootView.findViewById(R.id.ll_trade),
                visibleOpenOrders,
                fragmentMode);

        ordersView.setOnItemClickListener(new TradeListView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ordersView.toggleSelection(position);
            }
        });

        ordersView.setOnItemLongClickListener(new TradeListView.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                showOrderDialog(view, position, visibleOpenOrders);
            }

        });
    }

    /**
     * Sets the visibility of the views listed in hiddenViews.
     */
    private void setLabelsVisibility(int hidden) {
        // Each view is set inside its own try, so a null or failing entry does not stop the rest;
        // hiddenViews holds only marginLabel, which is hidden on history and shown on open trades.
        for (View tv : hiddenViews) {

            try {
                tv.setVisibility(hidden);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    // =================================================================
    // Data population helpers
    // =================================================================

    private void addOrder(ArrayList<TradeRecord> dest, JSONObject o) {
        // Builds a TradeRecord from the row's short keys plus a placeholder quote carrying the
        // symbol and zero prices. Any missing key throws JSONException before add, so that row is
        // skipped and its symbol is not stored in PrefStore.
        try {
            dest.add(new TradeRecord(
                    o.getLong("DO"), o.getLong("DC"), o.getString("S"),
                    o.getString("SL"), o.getString("TP"), o.getString("SW"),
                    o.getString("TX"), o.getString("CH"), o.getLong("ID"),
                    o.getString("P"), o.getString("CP"), o.getDouble("PT"),
                    String.format(Locale.ENGLISH, "%.2f", o.getDouble("L")),
                    o.getString("T"),
                    new app.nscript.forex.TradeRecord(o.getString("S"), "0.0000", "0.0000", o.getString("ID"), "", "", "", "", "")
            ));
            PrefStore.addSymbol(context, o.getString("S"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the 14 sortable column headers and returns them in a fixed order for
     * SortHeaderListener. As a side effect it assigns profitValue, which is only read when
     * dualPane is set; this method runs only on tablets, where dualPane is also set.
     */
    private TextView[] findHistoryColumns() {
        RadioGroup tabGroup = (RadioGroup) findView(R.id.radioGroup1);
        RadioButton tradeTab = (RadioButton) findView(R.id.rd_trade);
        RadioButton historyTab = (RadioButton) findView(R.id.rd_history);
        TextView orderHeader = (TextView) findView(R.id.btn3_order);
        TextView timeHeader = (TextView) findView(R.id.btn3_time);
        TextView typeHeader = (TextView) findView(R.id.btn3_type);
        TextView sizeHeader = (TextView) findView(R.id.btn3_size);
        TextView symbolHeader = (TextView) findView(R.id.btn3_symbol);
        TextView priceHeader = (TextView) findView(R.id.btn3_price);
        TextView stopLossHeader = (TextView) findView(R.id.btn3_sl);
        TextView takeProfitHeader = (TextView) findView(R.id.btn3_tp);
        TextView closePriceHeader = (TextView) findView(R.id.btn3_price1);
        TextView swapHeader = (TextView) findView(R.id.btn3_swap);
        TextView taxHeader = (TextView) findView(R.id.btn3_tax);
        TextView dateHeader = (TextView) findView(R.id.btn3_date);
        TextView profitHeader = (TextView) findView(R.id.btn3_profit);
        TextView extraHeader = (TextView) findView(R.id.btn3_extra3);
        this.profitValue = (TextView) findView(R.id.profit);
        return new TextView[]{orderHeader, timeHeader, typeHeader, sizeHeader, symbolHeader, priceHeader, stopLossHeader, takeProfitHeader, closePriceHeader, swapHeader, taxHeader, dateHeader, profitHeader, extraHeader};
    }

    /**
     * Binds both filter icons to one shared PeriodPopup, so either icon opens the same period
     * chooser.
     */
    private void setupIcons() {
        ImageView iv_dollar = (ImageView) findView(R.id.iv_dollar);
        ImageView iv_clock = (ImageView) findView(R.id.iv_clock);
        int i = 0;
        ImageView[] filterIcons = {
                iv_dollar,
                iv_clock,
        };
        PeriodPopup periodPopup = new PeriodPopup(context);
        while (i < filterIcons.length) {
            periodPopup.bindButton(filterIcons[i]);
            i++;
        }
    }

    /**
     * Numeric three-way comparison of two decimal strings, parsed as float. Example: "1.5" vs
     * "1.25" returns 1. A non-numeric string throws NumberFormatException, which escapes the sort
     * and is caught in applyFilter.
     */
    private int compareValues(String a, String b) {
        if (Float.parseFloat(a) == Float.parseFloat(b)) {
            return 0;
        }
        if (Float.parseFloat(a) > Float.parseFloat(b)) {
            return 1;
        }
        return -1;

    }


    // =================================================================
    // Layout
    // =================================================================

    private void detachViews() {
        // In dual pane, resizes both list views to the height of their children.
        if (dualPane) {
            ForexUtils.fitHeightToChildren(ordersView);
            ForexUtils.fitHeightToChildren(historyView);
        }
    }

    // =================================================================
    // Symbol filter
    // =================================================================

    private void resetSymbols() {
        // Resets the activity's shared symbol list so that its first entry is the localized "all
        // symbols" label; loadAccount then appends the symbols of the parsed rows.
        Main2Activity.uniqueSymbols.clear();
        Main2Activity.uniqueSymbols.add(getString(R.string.allSymbols));
    }

    // =================================================================
    // Fragment factory
    // =================================================================

    /**
     * Creates a new instance of this fragment for the given tab index.
     */
    public static TradeFragment newInstance(int sectionNumber, int fragmentType) {
        // The static tab field gets the argument minus one, while the bundle keeps the raw value.
        // Example: newInstance(3, 1) sets sectionNumber to 2, stores section_number 3, and selects
        // the landscape layout through fragment_mode 1.
        TradeFragment.sectionNumber = sectionNumber - 1;
        TradeFragment fragment = new TradeFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putInt("fragment_mode", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty string gives 0; any other text must parse as a double or a NumberFormatException is
     * thrown to the caller.
     */
    private Double parseOrZero(String str) {
        return str.isEmpty() ? 0 : Double.parseDouble(str);
    }

    /**
     * Gives a value that is never 0, so it can serve as a conversion divisor. Example: "1.25"
     * gives 1.25, while "0" and unparseable text such as "abc" both give 1.
     */
    private Double parseNonZero(String str) {
        double value;
        try {
            value = Double.parseDouble(str);
            if (value == 0) value = 1;
        } catch (Exception e) {
            e.printStackTrace();
            value = 1;
        }
        return value;
    }

    // =================================================================
    // Filter & sort
    // =================================================================

    /**
     * Filters open/closed orders by the currently selected symbol and refreshes
     * the list views.
     */
    public void applyFilter() {
        // Sorts first, so the visible lists inherit the sorted order. If sorting throws, the
        // visible lists are left untouched and no view is refreshed.
        try {
            sortOrders();
            String prefTimeTradeSymbols = LoginPrefs.getTimeTradeSymbols(context);
            Logger.log("trade_frag", "= " + prefTimeTradeSymbols);
            visibleOpenOrders.clear();
            visibleClosedOrders.clear();

            // Only the literal "All symbols" keeps every row; any other saved value keeps rows
            // whose symbol equals it exactly.
            if (prefTimeTradeSymbols.equals("All symbols")) {
                visibleOpenOrders.addAll(openOrders);
                visibleClosedOrders.addAll(closedOrders);
            } else {
                for (TradeRecord record : openOrders) {
                    if (record.getSymbol().equals(prefTimeTradeSymbols)) visibleOpenOrders.add(record);
                }
                for (TradeRecord record : closedOrders) {
                    if (record.getSymbol().equals(prefTimeTradeSymbols)) visibleClosedOrders.add(record);
                }
            }

            ordersView.refresh();
            if (dualPane) {
                historyView.refresh();
            }
            detachViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts open orders (and closed orders in dual-pane mode) according to the user's
     * preference saved in LoginPrefs.
     */
    public void sortOrders() {
        // Reads the sort column and direction from LoginPrefs once per comparator instance;
        // descending just swaps the arguments.
        class OrderComparator implements Comparator<TradeRecord> {
            int column = LoginPrefs.getTradeSelector(context);
            boolean descending = LoginPrefs.isTradeSelectorOrder(context);

            @Override
            public int compare(TradeRecord lhs, TradeRecord rhs) {
                if (descending) {
                    return compareByColumn(rhs, lhs);
                }
                return compareByColumn(lhs, rhs);
            }

            /**
             * Columns: 0 ticket, 1 open time, 2 symbol, 3 profit, 4 type, 5 stop loss, 6 take
             * profit, 7 open price, 8 close price, 9 swap, 10 taxes, 11 lots. Symbol and type
             * compare as strings; the numeric fields go through compareValues. Any other column
             * returns 0, which leaves the order unchanged because Collections.sort is stable.
             */
            int compareByColumn(TradeRecord lhs, TradeRecord rhs) {
                if (column == 0) {
                    if (lhs.getTicket() == rhs.getTicket()) return 0;
                    return lhs.getTicket() > rhs.getTicket() ? 1 : -1;
                } else if (column == 1) {
                    if (lhs.getOpenTime() == rhs.getOpenTime()) return 0;
                    return lhs.getOpenTime() > rhs.getOpenTime() ? 1 : -1;
                } else if (column == 2) {
                    return lhs.getSymbol().compareTo(rhs.getSymbol());
                } else if (column == 3) {
                    return compareValues(lhs.getProfit() + "", rhs.getProfit() + "");
                } else if (column == 4) {
                    return lhs.getType().compareTo(rhs.getType());
                } else if (column == 5) {
                    return compareValues(lhs.getStopLoss(), rhs.getStopLoss());
                } else if (column == 6) {
                    return compareValues(lhs.getTakeProfit(), rhs.getTakeProfit());
                } else if (column == 8) {
                    return compareValues(lhs.getClosePrice(), rhs.getClosePrice());
                } else if (column == 7) {
                    return compareValues(lhs.getOpenPrice(), rhs.getOpenPrice());
                } else if (column == 9) {
                    return compareValues(lhs.getSwap(), rhs.getSwap());
                } else if (column == 10) {
                    return compareValues(lhs.getTaxes(), rhs.getTaxes());
                } else if (column == 11) {
                    return compareValues(lhs.getLots(), rhs.getLots());
                }
                return 0;
            }
        }

        // Closed orders are sorted only in dual pane, the only mode that fills them.
        Collections.sort(openOrders, new OrderComparator());
        if (dualPane) {
            Collections.sort(closedOrders, new OrderComparator());
        }
    }

    // =================================================================
    // Account summary
    // =================================================================

    /**
     * Recalculates total profit, equity, free margin, and margin level from the
     * currently visible open orders.
     */
    public void recalculateTotals() {
        // Totals use the visible orders only, so a symbol filter narrows the profit and equity. An
        // order with a NaN profit is skipped, and so is an unparseable swap, because the parse
        // throws before the sum changes. Example: balance 1000, credit 0, one order with profit 52
        // and swap -2, margin 200 gives equity 1050, free margin 850, and margin level 525.
        totalProfit = 0;
        for (TradeRecord order : visibleOpenOrders) {
            try {
                if (!Double.isNaN(order.profit)) {
                    totalProfit += Double.parseDouble(order.swap) + order.profit;
                }
            } catch (NumberFormatException ignored) { }
        }
        totalEquity = balance + credit + totalProfit;
        freeMargin = totalEquity - marginValue;
        marginLevel = totalEquity / marginValue * 100;
    }

    /**
     * Writes the current equity, free margin, margin level, margin, balance and
     * profit values into the summary TextViews.
     */
    public void updateSummary() {
        // finiteOrZero turns the infinity from a zero margin into 0, but a NaN, such as 0/0, is
        // shown as "NaN".
        equityText.setText(String.format(Locale.ENGLISH, "%.2f", finiteOrZero(totalEquity)));
        freeMarginText.setText(String.format(Locale.ENGLISH, "%.2f", finiteOrZero(freeMargin)));
        marginLevelText.setText(String.format(Locale.ENGLISH, "%.2f", finiteOrZero(marginLevel)));
        marginText.setText(String.format(Locale.ENGLISH, "%.2f", finiteOrZero(marginValue)));
        balanceText.setText(String.format(Locale.ENGLISH, "%.2f", finiteOrZero(balance)));
        // Unlike the other fields, this one is formatted with the default locale.
        if (dualPane) profitValue.setText(String.format("%.2f", totalProfit));
    }

    /**
     * Reads the account JSON from the activity's extra data, populates uniqueSymbols and
     * the open/closed order lists, then applies the current symbol filter.  Should be
     * called on (or be posted onto UIHandler from) the GUI thread.
     */
    public void loadAccount(String reason, Main2Activity activity) {
        // Both extras are parsed before any list is cleared, so a read or parse failure keeps the
        // previous orders; applyFilter still runs after the catch.
        try {
            String market_json;
            market_json = activity.readJsExtra("jsExtra");
            JSONObject fullJson = new JSONObject(market_json);
            market_json = activity.readJsExtra("JSACNT_JSEXTRA_CONVERTED");
            accountJson = new JSONObject(market_json);
            userInfo = accountJson.getJSONObject("user_info");
            currency = userInfo.getString("CURRENCY").trim();

            // History and open trades are stored under different keys
            JSONObject accountFullData;
            // The history tab reads the first element of "history"; any other section reads the
            // first element of "open_orders".
            if (TradeFragment.sectionNumber == 3) {
                accountFullData = fullJson.getJSONArray("history").getJSONObject(0);
            } else {
                accountFullData = fullJson.getJSONArray("open_orders").getJSONObject(0);
            }
            JSONArray orders;
            orders = accountFullData.getJSONArray("Orders1");

            // Clearing before parsing keeps repeated loads, such as from onResume and every tab
            // change, from duplicating rows.
            openOrders.clear();
            closedOrders.clear();
            resetSymbols();

            // The first row holds the account summary, the orders follow
            int start = 0;
            // Row 0 of Orders1 is the summary, and start moves to 1 so the order loop skips it.
            JSONObject summary = orders.getJSONObject(start);
            credit = parseOrZero(summary.getString("Credit"));
            start = 1;
            // Parse Account values
            try {
                // History relabels the three summary fields as profit, deposit and withdraw and
                // hides the margin label; the open-trades branch restores the labels. A missing
                // key throws to the catch below, leaving later fields unset while order parsing
                // still runs.
                if (TradeFragment.sectionNumber == 3) {
                    equityLabel.setText(getString(R.string.profit));
                    freeMarginLabel.setText(getString(R.string.deposit));
                    marginLevelLabel.setText(getString(R.string.withdraw));
                    setLabelsVisibility(View.GONE);

                    // parse history summary row
                    equityText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Profit")))));
                    freeMarginText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Deposit")))));
                    balanceText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Balance")))));
                    balance = parseOrZero(summary.getString("Balance"));
                    // A missing or unparseable "Withdraw" hides the whole margin level row instead
                    // of aborting the summary.
                    try {
                        marginLevelText.setText(String.format(Locale.ENGLISH, "%.2f",
                                finiteOrZero(parseOrZero(summary.getString("Withdraw")))));
                    } catch (Exception ex) {
                        marginLevelContainer.setVisibility(View.GONE);
                    }

                } else {
                    equityLabel.setText(getString(R.string.equity));
                    freeMarginLabel.setText(getString(R.string.freemargin));
                    marginLevelLabel.setText(getString(R.string.marginLevel));
                    setLabelsVisibility(View.VISIBLE);

                    // parse open_orders summary row
                    equityText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Equ")))));
                    freeMarginText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Free")))));
                    marginLevelText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Mlvl")))));
                    marginText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Mar")))));
                    balanceText.setText(String.format(Locale.ENGLISH, "%.2f",
                            finiteOrZero(parseOrZero(summary.getString("Bal")))));
                    balance = parseOrZero(summary.getString("Bal"));
                    marginValue = parseOrZero(summary.getString("Mar"));
                }

                // Shows the raw "Profit" text unformatted; updateProfit later overwrites it
                // through updateSummary.
                if (dualPane) profitValue.setText(summary.getString("Profit"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Parse Orders
            for (int c = start; c < orders.length(); c++) {
                // Empty symbols are not added to the symbol list, but the row is still parsed as
                // an order.
                JSONObject row = orders.getJSONObject(c);
                if (!row.getString("S").isEmpty()) Main2Activity.uniqueSymbols.add(row.getString("S"));
                // In dual pane, the type field decides the list. Example: "B" goes to open orders,
                // while "BL" or "L" go to closed orders. On phones, every row goes to open orders.
                addOrder(dualPane ? (row.getString("T").contains("L") ? closedOrders : openOrders) : openOrders, row);
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Apply symbol filter
        applyFilter();
        // Reprices each open order from its stored quote through updateProfit, catching failures
        // per order so that one bad symbol does not stop the rest.
        if (visibleOpenOrders.equals("init") && TradeFragment.sectionNumber != 3) {
            for (TradeRecord record : openOrders) {
                try {
                    updateProfit(record.getQuote());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Relies on rootView, so it can only be used after onCreateView has inflated the layout.
     */
    View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns a fixed Rational of 500/1000, whatever the measured size of the list container.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Rational getAspectRatio() {
        View content = rootView.findViewById(R.id.ll_trade);
        content.getMeasuredWidth();
        content.getMeasuredHeight();
        return new Rational(500, 1000);
    }

    Main2Activity getMainActivity() {
        return (Main2Activity) getActivity();
    }

    public int getMode() {
        return TradeFragment.sectionNumber;
    }

    /**
     * Only positive and negative infinity become 0; NaN and finite values pass through unchanged.
     */
    public double finiteOrZero(double value) {
        return Double.isInfinite(value) ? 0 : value;
    }


    // =================================================================
    // Fragment lifecycle
    // =================================================================

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Selects the activity tab matching the current static section; any value other than 2
        // selects tab 3.
        if (TradeFragment.sectionNumber == 2) {
            ((Main2Activity) getActivity()).selectTabByIndex(2);
        } else {
            ((Main2Activity) getActivity()).selectTabByIndex(3);
        }
        ((Main2Activity) getActivity()).hideNavIcon();
        Main2Activity activity = (Main2Activity) getActivity();
        // The assignment records tablet mode; the block wires the tablet-only tab, pane and sort
        // controls.
        if ((tabletMode = Main2Activity.isTablet)) {
            final View ll_filters = findView(R.id.filters);
            final ImageView iv_updown = (ImageView) findView(R.id.updown);
            final RadioButton tradeTab = (RadioButton) findView(R.id.rd_trade);
            final RadioButton historyTab = (RadioButton) findView(R.id.rd_history);
            // Tablets always start on open trades, whatever newInstance set.
            TradeFragment.sectionNumber = 2;
            tradeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanController panel = ((Main2Activity) context).chartHolder;
                    if (panel.isTopCollapsed()) {
                        panel.restoreTop();
                        iv_updown.setImageResource(R.drawable.down_dark);
                        PrefStore.setTradeOpen(context, true);
                    }
                }
            });
            historyTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanController panel = ((Main2Activity) context).chartHolder;
                    if (panel.isTopCollapsed()) {
                        panel.restoreTop();
                        iv_updown.setImageResource(R.drawable.down_dark);
                        PrefStore.setTradeOpen(context, true);
                    }
                }
            });
            RadioGroup tabGroup = (RadioGroup) getActivity().findViewById(R.id.radioGroup1);
            // Switching tabs rewrites the static section, shows the period filters only for
            // history, and reloads everything through loadAccount. An unknown id returns without
            // reloading.
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    switch (id) {
                        case R.id.rd_trade:
                            TradeFragment.sectionNumber = 2;
                            ll_filters.setVisibility(View.INVISIBLE);
                            break;
                        case R.id.rd_history:
                            TradeFragment.sectionNumber = 3;
                            ll_filters.setVisibility(View.VISIBLE);
                            break;
                        default:
                            return;
                    }
                    // The reason argument is an empty string here, and "init" from onResume.
                    loadAccount("", getMainActivity());
                }
            });
            final View header_top = findView(R.id.header_top);
            ViewTreeObserver vto = header_top.getViewTreeObserver();
            // Waits for the first layout pass to read the header height, then unregisters itself
            // so the work runs once. If the saved preference says the trade pane was closed, it
            // maximizes the top pane and shows the up arrow.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    headerHeight = header_top.getMeasuredHeight();
                    // removeGlobalOnLayoutListener is the name of this call before Jelly Bean;
                    // later releases use removeOnGlobalLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        header_top.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        header_top.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    if (!PrefStore.isTradeOpen(context)) {
                        PanController panel = ((Main2Activity) context).chartHolder;
                        panel.maximizeTop();
                        iv_updown.setImageResource(R.drawable.up_dark);
                    }
                }
            });
            // Toggles the top pane between maximized and restored, keeping the arrow icon and the
            // saved trade-open flag in step with the pane.
            iv_updown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PanController panel = ((Main2Activity) TradeFragment.this.context).chartHolder;
                    if (!panel.isTopCollapsed()) {
                        panel.maximizeTop();
                        iv_updown.setImageResource(R.drawable.up_dark);
                        PrefStore.setTradeOpen(TradeFragment.this.context, false);
                    } else {
                        panel.restoreTop();
                        iv_updown.setImageResource(R.drawable.down_dark);
                        PrefStore.setTradeOpen(TradeFragment.this.context, true);
                    }
                }
            });

            TextView orderHeader = (TextView) findView(R.id.btn3_order);
            final TextView timeHeader = (TextView) findView(R.id.btn3_time);
            // Hands the header array from findHistoryColumns to SortHeaderListener, which gets the
            // headers in the order that method builds.
            new SortHeaderListener(getActivity(), findHistoryColumns());
            setupIcons();
        }


    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(true);
            (((Main2Activity) getActivity()).getSupportActionBar()).invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // dualPane mirrors the activity's tablet flag and has to be set here, before onCreateView
        // builds the history list.
        dualPane = Main2Activity.isTablet;
        // Schedules refreshTask, which starts the activity's login flow, when opening on open
        // trades or on a tablet; onStop and onDestroy remove it again.
        if ((sectionNumber == 2 || dualPane) && refreshTask != null) {
            getMainActivity().uiHandler.post(refreshTask);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Renames the thread running view creation to "GUI".
        Thread.currentThread().setName("GUI");
        fragmentMode = getArguments().getInt("fragment_mode");
        // Mode 0 inflates the portrait layout; any other mode inflates the landscape one.
        int fragmentLayout = (fragmentMode == 0 ? R.layout.fragment_trade_portrait : R.layout.fragment_trade_landscape);

        rootView = inflater.inflate(fragmentLayout, container, false);
        balanceBlock = findView(R.id.balance_block);
        new BalanceHelper().bind(getActivity(), balanceBlock);
        profitText = (TextView) findView(R.id.tv_profit);
        balanceText = (TextView) findView(R.id.balance);
        equityText = (TextView) findView(R.id.equity);
        freeMarginText = (TextView) findView(R.id.free_margin);
        marginLevelText = (TextView) findView(R.id.margin_lvl);
        marginText = (TextView) findView(R.id.margin);
        equityLabel = (TextView) findView(R.id.equity_label);
        marginLabel = findView(R.id.margin_label);
        marginLevelLabel = (TextView) findView(R.id.margin_lvl_label);
        freeMarginLabel = (TextView) findView(R.id.free_margin_label);
        marginLevelContainer = findView(R.id.margin_lvl_label_container);
        // Only marginLabel is toggled by setLabelsVisibility.
        hiddenViews = new View[]{
                marginLabel
        };
        context = getActivity();
        ActionBar ab = (((Main2Activity) getActivity()).getSupportActionBar());
        actionBar = ab;
        // On phones outside the crypto theme, the action bar is blue for history and red for open
        // trades; onDetach puts back the blue.
        if (!Main2Activity.isTablet && !Main2Activity.isCryptoTheme)
            ab.setBackgroundDrawable(sectionNumber == 3 ? new ColorDrawable(getResources().getColor(R.color.app_blue)) : new ColorDrawable(getResources().getColor(R.color.red)));

        // The history list is built before the orders list and reuses showOrderDialog, but that
        // method acts only when sectionNumber is 2.
        if (dualPane) {
            historyView = new TradeListView(getActivity(), (LinearLayout) rootView.findViewById(R.id.ll_trade1), visibleClosedOrders, fragmentMode);
            historyView.setOnItemLongClickListener(new TradeListView.ItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int position) {
                    showOrderDialog(view, position, visibleClosedOrders);
                }

            });
        }
        // Has to follow the inflate, because it looks up ll_trade in rootView.
        setupOrdersView();
        if (Main2Activity.isCryptoTheme)
            ViewThemer.applyScreenTheme((Main2Activity) context, "TradeFragment", rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops any pending refresh so it cannot run after the fragment is gone.
        if (refreshTask != null) getMainActivity().uiHandler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the blue action bar that onCreateView may have turned red, then lets the
        // activity hide its tabs if needed.
        if (!Main2Activity.isCryptoTheme)
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_blue)));
        ((Main2Activity) getActivity()).hideTabsIfNeeded();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((Main2Activity) getActivity()).setTabState(2);
        // Every resume reparses the account from the activity's extras.
        loadAccount("init", getMainActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        ((Main2Activity) getActivity()).uiHandler.removeCallbacks(refreshTask);
    }

    /**
     * Field initializers run at construction, so refreshTask exists before onCreate posts it.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshFromActivity();
        }
    };

    /**
     * Runs when refreshTask fires; it only asks the host activity to start its login flow.
     */
    public void refreshFromActivity() {
        ((Main2Activity) getActivity()).startLoginFlow();
    }

    void showOrderDialog(View v, int position, ArrayList<TradeRecord> list) {
        // Order dialogs open only on the open trades tab. Rows of type "BA" or "CR" never get
        // one.
        if (TradeFragment.sectionNumber == 2) {
            // Rows with types "BA" or "CR" are excluded below; every other type opens an
            // OrderDialog.
            TradeRecord item = list.get(position);
            Logger.debug("trade_frag", "= " + item.getType());
            if (!(item.getType().equals("BA") || item.getType().equals("CR"))) {
                // Prefers the live quote from the activity's symbol map, keyed by the quote's
                // ticket, which updateProfit matches against order symbols. It falls back to the
                // order's own placeholder quote with zero prices.
                app.nscript.forex.TradeRecord marketRecord = ((Main2Activity) getActivity()).symbolMap.get(item.getQuote().getTicket());
                if (marketRecord == null) marketRecord = item.getQuote();
                OrderDialog orderDialog = new OrderDialog(v.getContext(), marketRecord, item, null);
                orderDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        }
    }

    /**
     * Hides the summary block, the text view above the list, the action bar and the toolbar
     * container, then rebuilds the orders list in mode 2. That rebuilt list gets no click
     * listeners, and fragmentMode is saved for showSummary.
     */
    public void hideSummary() {
        findView(R.id.balance_block).setVisibility(View.GONE);
        findView(R.id.textView1).setVisibility(View.GONE);
        (((Main2Activity) context).getSupportActionBar()).hide();
        (((Main2Activity) context)).findViewById(R.id.tb_container).setVisibility(View.GONE);
        if (ordersView != null) {
            ordersView.stopLoading();
        }
        // The old list is stopped first so that two views do not load into ll_trade at once.
        ordersView = new TradeListView(getActivity(), (LinearLayout) rootView.findViewById(R.id.ll_trade), visibleOpenOrders, 2);
        savedFragmentMode = fragmentMode;
    }

    public void showSummary() {
        findView(R.id.balance_block).setVisibility(View.VISIBLE);
        findView(R.id.textView1).setVisibility(View.VISIBLE);
        (((Main2Activity) context).getSupportActionBar()).show();
        (((Main2Activity) context)).findViewById(R.id.tb_container).setVisibility(View.VISIBLE);
        // Restores the mode saved by hideSummary. Without a prior hideSummary, this sets the
        // field's initial value 0, which the portrait layout uses.
        fragmentMode = savedFragmentMode;
        setupOrdersView();
    }

    /**
     * Reprices visible open orders on the tick's symbol and, if any matched, recomputes the totals
     * and posts a summary update. A symbol missing from accountJson throws JSONException to the
     * caller.
     */
    public void updateProfit(app.nscript.forex.TradeRecord tick) throws Exception {
        // Ignore when in History tab
        if (TradeFragment.sectionNumber == 3) return;

        boolean found = false;
        // When the filter leaves no visible orders, nothing is updated, lastTick is kept and the
        // totals are not recalculated.
        if (visibleOpenOrders.size() > 0) {
            // Per-symbol settings: profit currency, contract size, profit calculation mode, and
            // tick price and size for mode 2.
            JSONObject symbolJson = accountJson.getJSONObject(tick.getTicket());
            String symbCurrency;
            symbCurrency = symbolJson.getString("pcurrency").trim();
            double symbolContractSize = symbolJson.getDouble("contract_size");
            int symbolProfitMode = symbolJson.getInt("profit_calculation");
            double symbolTickPrice = symbolJson.getDouble("tick_price");
            double symbolTickSize = symbolJson.getDouble("tick_size");

            // Forex: the profit currency is the quote currency of the pair
            if (symbolProfitMode == 0) {
                // Example: for "EURUSD", characters 3 to 6 give "USD". This takes the three
                // letters after the first three, so it assumes a six-letter pair name.
                symbCurrency = tick.getTicket().substring(3, 6);
            }
            app.nscript.forex.TradeRecord currencyRate = null;
            // ========= || conversion into the account currency || ========================
            // A SYMBOL+ACCOUNT pair multiplies the profit, an ACCOUNT+SYMBOL pair divides it
            boolean multiply = false;
            // Example with account currency EUR and profit currency USD: the key "USDEUR"
            // multiplies by the rate, "EURUSD" divides by it. Exact keys are tried first, then the
            // first key containing either pair in the map's iteration order. If none is found,
            // currencyRate stays null and the profit becomes NaN below.
            if (!currency.equals(symbCurrency)) {
                if (getMainActivity().symbolMap.containsKey(symbCurrency + currency)) {
                    currencyRate = getMainActivity().symbolMap.get(symbCurrency + currency);
                    multiply = true;
                } else if (getMainActivity().symbolMap.containsKey(currency + symbCurrency)) {
                    currencyRate = getMainActivity().symbolMap.get(currency + symbCurrency);
                } else {
                    for (String key : getMainActivity().symbolMap.keySet()) {
                        if (key.contains(symbCurrency + currency)) {
                            currencyRate = getMainActivity().symbolMap.get(key);
                            multiply = true;
                            break;
                        } else if (key.contains(currency + symbCurrency)) {
                            currencyRate = getMainActivity().symbolMap.get(key);
                            break;
                        }
                    }
                }
            }
            // index follows order's position in visibleOpenOrders, so get(index) below is the same
            // record as order.
            int index = -1;
            for (TradeRecord order : visibleOpenOrders) {
                index++;
                if (order.symbol.equals(tick.getTicket())) {
                    String newPrice;
                    boolean calculate;
                    double price;
                    boolean sell;
                    // Buys price at the tick's close price and sells at its open price. The
                    // pending types BL and BS, and SL and SS, take the same prices but compute no
                    // profit; unknown types record "0" as the close price.
                    switch (order.getType()) {
                        case "B":
                            price = Double.parseDouble(tick.getClosePrice());
                            newPrice = tick.getClosePrice();
                            calculate = true;
                            sell = false;
                            break;
                        case "S":
                            price = Double.parseDouble(tick.getOpenPrice());
                            newPrice = tick.getOpenPrice();
                            calculate = true;
                            sell = true;
                            break;
                        case "BL":
                        case "BS":
                            price = Double.parseDouble(tick.getClosePrice());
                            newPrice = tick.getClosePrice();
                            calculate = false;
                            sell = false;
                            break;
                        case "SL":
                        case "SS":
                            price = Double.parseDouble(tick.getOpenPrice());
                            newPrice = tick.getOpenPrice();
                            calculate = false;
                            sell = false;
                            break;
                        default:
                            newPrice = "0";
                            calculate = false;
                            price = 0.0;
                            sell = false;
                            break;
                    }

                    if (calculate) {
                        double lotSize = Double.parseDouble(order.lots);
                        double priceMove = price - Double.parseDouble(order.openPrice);
                        double profit;

                        // Mode 2 values the move in tick units, tickPrice / tickSize per unit of
                        // price; other modes multiply by the contract size. Example: a buy at
                        // 1.1000 with the tick at 1.1050, contract size 100000 and 0.10 lots gives
                        // 0.0050 × 100000 × 0.10 = 50 in the profit currency.
                        if (symbolProfitMode == 2) profit = priceMove * (symbolTickPrice / symbolTickSize);

                        else profit = priceMove * symbolContractSize;
                        profit = profit * lotSize;

                        if (order.symbol.equals("GOLD"))
                            System.out.println(order.symbol + " " + currency + " " + symbCurrency + " " + profit + " " + (currencyRate != null ? currencyRate.getOpenPrice() : null) + " " + multiply);
                        // Sells convert with the rate's open price and buys with its close price;
                        // parseNonZero keeps a zero or bad rate from dividing by zero by using 1.
                        if (!currency.equals(symbCurrency)) {
                            if (currencyRate != null) {
                                if (multiply) profit = profit * parseNonZero(sell ? currencyRate.getOpenPrice() : currencyRate.getClosePrice());
                                else profit = profit / parseNonZero(sell ? currencyRate.getOpenPrice() : currencyRate.getClosePrice());
                            } else profit = Double.NaN;

                        }

                        // Sell orders gain when the price falls
                        if (sell) profit *= -1;

                        // The NaN profits stored here, and in the else branch, are skipped when
                        // recalculateTotals sums the orders.
                        visibleOpenOrders.get(index).setProfit(profit);
                    } else {
                        // Cases other than "B" and "S" only store NaN as the profit and record the
                        // tick price as the close price.
                        visibleOpenOrders.get(index).setProfit(Double.NaN);
                    }


                    // The tick price becomes the close price for every matching type, including
                    // pending ones.
                    visibleOpenOrders.get(index).setClosePrice(newPrice);

                    final Long id = order.getTicket();
                    // The ticket is captured as the row id. The refresh is posted to the UI
                    // handler so that row views are touched on that handler's thread.
                    getMainActivity().uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TradeListView ordersv = ordersView;
                            if (ordersv != null) {
                                ordersv.refreshRow(id);
                            }
                        }
                    });
                    // Replaces the activity's shared open-order list with the visible list while
                    // holding that list's lock, so other users of the list synchronized on it
                    // never see it half filled.
                    synchronized (getMainActivity().openOrders) {
                        getMainActivity().openOrders.clear();
                        getMainActivity().openOrders.addAll(visibleOpenOrders);
                    }
                    // When trade sync is on, each repriced order is sent as text on the
                    // "/forexTrade" path.
                    if (getMainActivity().isTradeSyncOn) {
                        getMainActivity().sendWearMessage("/forexTrade", visibleOpenOrders.get(index).toString());
                    }
                    found = true;
                }
            }
            lastTick = tick;
        }
        // Totals are recomputed on the calling thread, and only the text update is posted to the
        // UI handler.
        if (found) {
            recalculateTotals();
            getMainActivity().uiHandler.post(new Runnable() {
                public void run() {
                    updateSummary();
                }
            });
        }
    }
    // =================================================================
    // Selection / multi-select mode
    // =================================================================

    /**
     * Leaves multi-select mode on the orders list view.
     *
     * @param forceSave when true, the list's saveSelection() is called.
     */
    public void exitSelectMode(boolean forceSave) {
        // Reinvalidating the options menu lets the menu show the state without selection.
        ordersView.setSelectMode(false);
        if (forceSave) ordersView.saveSelection();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Enters multi-select mode on the orders list view.
     *
     * @return {@code false} if the list contains four rows or fewer; {@code true} otherwise.
     */
    public boolean enterSelectMode() {
        // Lists of four rows or fewer never enter select mode and leave the menu untouched.
        if (ordersView.getCount() <= 4) return false;
        ordersView.setSelectMode(true);
        getActivity().invalidateOptionsMenu();
        return true;
    }

    /**
     * Adapter with no rows: it reports a count of 0 and returns null for every item and view.
     */
    class PlaceholderAdapter extends BaseAdapter {

        PlaceholderAdapter() {
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

    }
}
