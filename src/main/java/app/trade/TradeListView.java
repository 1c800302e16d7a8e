/*
 * Builds a scrolling list of trade rows inside a LinearLayout whose parent is cast to ScrollView,
 * without an adapter: rows are inflated, added and bound in batches of ten posted to the
 * container's message queue. Each row caches its views in a RowHolder tag, and bindRow fills them
 * from a TradeRecord according to the layout type, the tablet-derived account flag, the theme and
 * the selection state. A scroll listener keeps a rough window of visible positions and rebinds
 * rows entering it, and refreshRow rebinds only inside that window. Selected tickets, at most
 * four, are read from PrefStore in the constructor and written back only by saveSelection, while
 * setSelectMode and refresh rebuild every row.
 */
package app.trade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.operation.DateFormatter;
import app.nscript.operation.MessageDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Not a View itself: it fills the given container, and its width and layout params are reached
 * through the container.
 */
public class TradeListView {

    /**
     * Receives the row view and the position captured when that row was created.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The long press is consumed whether or not a listener is set, so no click follows it.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Views of one row, found once in createRow and kept as the row's tag so that bindRow can
     * refill them without searching again.
     */
    public class RowHolder {
        TextView openDate, closeDate, profit,
                symbol, openPrice, closePrice, stopLoss, takeProfit,
                swap, tax, commission, tradeId, lotSize, tradeMode;
        LinearLayout rowContainer = null;
        View balanceLabel = null;
        ImageView selectionIcon;
    }

    /**
     * Tickets in the order their rows were added, so an index here is also the child index in the
     * container and the index in trades.
     */
    public List<Long> tradeIds = new ArrayList<>();
    public ArrayList<TradeRecord> tradeBuffer = new ArrayList<>();
    private Context context;

    /**
     * Two decimals with at least one integer digit: 1234.5 gives "1234.50" and 0.5 gives "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private LinearLayout container;
    /**
     * When true, balance, credit and withdraw entries show their label as the mode and have blank
     * detail fields.
     */
    private boolean accountMode = false;
    DateFormatter dateFormatter = new DateFormatter();
    /**
     * Chooses the row layout in createRow: 0 portrait, 1 landscape, any other value the pip
     * layout.
     */
    int layoutType = 0;
    /**
     * Position of the next row loadBatch will add, clamped to the list size once everything is
     * loaded.
     */
    int loadOffset = 0;
    ItemClickListener itemClickListener;
    ItemLongClickListener itemLongClickListener;
    ArrayList<TradeRecord> trades;
    /**
     * Per-position expand flags, flipped by toggleSelection outside select mode and shown only by
     * rows that have a balance label.
     */
    boolean[] checked;
    /**
     * Tickets as strings, loaded from and saved to PrefStore joined by "<>".
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * When true, taps toggle selected tickets instead of expand flags, and rows show their check
     * icons.
     */
    boolean selectMode;
    /**
     * Window of positions treated as on screen, kept by the layout and scroll listeners and
     * checked by refreshRow.
     */
    int firstVisible, lastVisible;
    /**
     * Scroll offset seen by the previous scroll event, compared with the new one to tell the
     * direction.
     */
    int lastScrollY;
    /**
     * Keeps the single scroll listener from being added again when resetList runs from refresh.
     */
    boolean scrollAttached;
    Runnable loadRunnable;
    /**
     * Set by loadBatch and read by the load runnable to decide whether to post itself again.
     */
    boolean hasMore;

    public TradeListView(Context context, LinearLayout container, ArrayList<TradeRecord> trades, int layoutType) {
        this.context = context;
        this.container = container;
        this.layoutType = layoutType;
        this.trades = trades;
        // The account flag is copied from the activity's tablet flag when the list is built.
        this.accountMode = Main2Activity.isTablet;
        // Sized to the list at construction; refresh resizes it when the list changes length.
        this.checked = new boolean[trades.size()];
        String ids = PrefStore.getPipList(this.context);
        selectedIds.clear();
        // A stored value such as "101<>205" gives the selected ids "101" and "205"; an empty
        // stored value leaves nothing selected.
        if (!ids.isEmpty())
            selectedIds.addAll(Arrays.asList(ids.split("<>")));
        // Every field that bindRow reads is set before this, because this call posts the first
        // batch.
        resetList();
    }

    private void bindRow(int pos, View row) {
        // Callers pass container.getChildAt(pos), which is null for a position whose batch has not
        // been added yet.
        if (row == null) return;
        RowHolder holder = (RowHolder) row.getTag();
        TradeRecord trade = trades.get(pos);
        // Pip layout with more than four trades: once anything is selected, unselected rows are
        // hidden, and shown again when nothing is. Ids are tickets compared as strings,
        // matching what toggleSelection stores.
        if (layoutType == 2 && getCount() > 4) {
            if (!selectedIds.contains("" + trades.get(pos).getTicket()) && selectedIds.size() != 0) {
                // The hidden row stays a child of the container, so child indices still match
                // trade positions.
                row.setVisibility(View.GONE);
            } else
                row.setVisibility(View.VISIBLE);
        } else if (holder.selectionIcon != null) {
            // Shows the filled icon for selected tickets, and shows the icon at all only in select
            // mode.
            int res = R.drawable.ic_check;
            if (selectedIds.contains("" + trades.get(pos).getTicket()))
                res = R.drawable.ic_checked;
            holder.selectionIcon.setImageResource(res);
            holder.selectionIcon.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
        // The block under a portrait row is shown only while its expand flag is set and select
        // mode is off.
        if (holder.balanceLabel != null)
            holder.rowContainer.setVisibility((checked[pos] && !selectMode) ? View.VISIBLE : View.GONE);

        // The trimmed type code, ignoring case, chooses the mode label and colour. An
        // unrecognised code leaves the mode text unchanged.
        if (trade.getType().trim().equalsIgnoreCase("B"))   //buy
        {
            holder.tradeMode.setText(context.getString(R.string.buy));
            if (!Main2Activity.isCryptoTheme)
                holder.tradeMode.setTextColor(getResources().getColor(R.color.blue_chat));
            else
                holder.tradeMode.setTextColor(getResources().getColor(R.color.bid_ask_inc));
        } else if (trade.getType().trim().equalsIgnoreCase("S"))  //sell
        {
            holder.tradeMode.setText(context.getString(R.string.SELL));
            if (!Main2Activity.isCryptoTheme)
                holder.tradeMode.setTextColor(getResources().getColor(R.color.red));
            else

                holder.tradeMode.setTextColor(getResources().getColor(R.color.bid_ask_dec));
        } else if (trade.getType().trim().equalsIgnoreCase("CR")) //credit
        {
            // Outside account mode the mode view is hidden for account entries; the symbol block
            // below makes it visible again only for trade types.
            if (accountMode) {
                holder.tradeMode.setText(context.getString(R.string.credit));
                holder.tradeMode.setTextColor(getResources().getColor(R.color.app_grey));
            } else
                holder.tradeMode.setVisibility(View.GONE);
        } else if (trade.getType().trim().equalsIgnoreCase("BA")) // balance
        {
            if (accountMode) {
                holder.tradeMode.setText(context.getString(R.string.balance));
                holder.tradeMode.setTextColor(getResources().getColor(R.color.app_grey));
            } else
                holder.tradeMode.setVisibility(View.GONE);
        }
        else if(trade.getType().trim().equalsIgnoreCase("WD")) // withdraw
        {
            if (accountMode) {
                holder.tradeMode.setText(context.getString(R.string.withdraw));
                holder.tradeMode.setTextColor(getResources().getColor(R.color.app_grey));
            } else
                holder.tradeMode.setVisibility(View.GONE);
        }
        else if (trade.getType().trim().equalsIgnoreCase("BL")) // buy limit
        {
            holder.tradeMode.setText(context.getString(R.string.buy_limit));
            if (!Main2Activity.isCryptoTheme)
                holder.tradeMode.setTextColor(getResources().getColor(R.color.blue_chat));
            else
                holder.tradeMode.setTextColor(getResources().getColor(R.color.bid_ask_inc));
        } else if (trade.getType().trim().equalsIgnoreCase("SL")) // sell limit
        {
            holder.tradeMode.setText(context.getString(R.string.sell_limit));
            if (!Main2Activity.isCryptoTheme)
                holder.tradeMode.setTextColor(getResources().getColor(R.color.red));
            else
                holder.tradeMode.setTextColor(getResources().getColor(R.color.bid_ask_dec));
        } else if (trade.getType().trim().equalsIgnoreCase("BS")) // buy stop
        {
            holder.tradeMode.setText(context.getString(R.string.buy_stop));
            if (!Main2Activity.isCryptoTheme)
                holder.tradeMode.setTextColor(getResources().getColor(R.color.blue_chat));
            else
                holder.tradeMode.setTextColor(getResources().getColor(R.color.bid_ask_inc));
        } else if (trade.getType().trim().equalsIgnoreCase("SS")) // sell stop
        {
            holder.tradeMode.setText(context.getString(R.string.sell_stop));
            if (!Main2Activity.isCryptoTheme)
                holder.tradeMode.setTextColor(getResources().getColor(R.color.red));
            else
                holder.tradeMode.setTextColor(getResources().getColor(R.color.bid_ask_dec));
        }
        // Outside account mode, balance, credit and withdraw entries put their label in the symbol
        // column and hide the lot; any other type shows its symbol.
        if (!accountMode) {
            if (trade.getType().trim().equalsIgnoreCase("BA")) {
                holder.symbol.setText(context.getString(R.string.balance));
                holder.lotSize.setVisibility(View.INVISIBLE);

                if (holder.balanceLabel != null)
                    holder.balanceLabel.setVisibility(View.INVISIBLE);
            } else if (trade.getType().trim().equalsIgnoreCase("CR")) {
                holder.symbol.setText(context.getString(R.string.credit));
                holder.lotSize.setVisibility(View.INVISIBLE);

                if (holder.balanceLabel != null)
                    holder.balanceLabel.setVisibility(View.INVISIBLE);
            } else if (trade.getType().trim().equalsIgnoreCase("WD")) {
                holder.symbol.setText(context.getString(R.string.withdraw));
                holder.lotSize.setVisibility(View.INVISIBLE);

                if (holder.balanceLabel != null)
                    holder.balanceLabel.setVisibility(View.INVISIBLE);
            } else {
                setSymbolText(holder.symbol, trade.getSymbol());
                holder.tradeMode.setVisibility(View.VISIBLE);
                holder.lotSize.setVisibility(View.VISIBLE);

                if (holder.balanceLabel != null)
                    holder.balanceLabel.setVisibility(View.VISIBLE);
            }
        } else {
            setSymbolText(holder.symbol, trade.getSymbol());
            holder.tradeMode.setVisibility(View.VISIBLE);
            holder.lotSize.setVisibility(View.VISIBLE);

            if (holder.balanceLabel != null)
                holder.balanceLabel.setVisibility(View.VISIBLE);
        }
        // The pip layout never shows mode or lot, whatever the type code.
        if (layoutType == 2) {
            holder.tradeMode.setVisibility(View.GONE);
            holder.lotSize.setVisibility(View.GONE);
        }
        // Both timestamps use the same pattern, so open and close read alike.
        holder.openDate.setText("" + dateFormatter.formatTimestamp(trade.getOpenTime(), "dd MMM kk:mm:ss"));
        holder.closeDate.setText("" + dateFormatter.formatTimestamp(trade.closeTime, "dd MMM kk:mm:ss"));
        holder.profit.setText(priceFormat.format(trade.getProfit()));
        // DecimalFormat has written its own NaN symbol above, so it is replaced with a dash
        // marker.
        if (Double.isNaN(trade.getProfit()))
            holder.profit.setText("--");
        int color;
        // Any loss, -0.4 too, gets the loss colour; a NaN profit ("--") keeps the gain colour.
        if (!(trade.getProfit() < 0)) {
            if (!Main2Activity.isCryptoTheme)
                color = getResources().getColor(R.color.blue_chat);
            else
                color = getResources().getColor(R.color.bid_ask_inc);
        } else {
            if (!Main2Activity.isCryptoTheme)
                color = getResources().getColor(R.color.red);
            else
                color = getResources().getColor(R.color.bid_ask_dec);
        }
        holder.profit.setTextColor(color);
        // In account mode the three account entry types show only their ticket and blank the other
        // fields.
        if (accountMode && (trade.getType().trim().equalsIgnoreCase("BA")   //balance
                || trade.getType().trim().equalsIgnoreCase("CR")  //credit
                || trade.getType().trim().equalsIgnoreCase("WD"))  //wd
        ) {
            holder.lotSize.setText("");
            holder.stopLoss.setText("");
            holder.takeProfit.setText("");
            holder.swap.setText("");
            holder.tax.setText("");
            holder.commission.setText("");
            holder.tradeId.setText("" + trade.getTicket());
            holder.openPrice.setText("");
            holder.closePrice.setText("");
        } else {
            holder.lotSize.setText(trade.getLots());
            holder.stopLoss.setText(trade.getStopLoss());
            holder.takeProfit.setText(trade.getTakeProfit());
            holder.swap.setText(trade.getSwap());
            holder.tax.setText(trade.getTaxes());
            holder.commission.setText(trade.getCharges());
            holder.tradeId.setText("" + trade.getTicket());
            // Layouts other than portrait and landscape reformat prices to two decimals with the
            // default locale, e.g. "1.23456" becomes "1.23".
            if (layoutType >= 2)
                try {
                    holder.openPrice.setText(String.format("%.2f",Double.parseDouble(trade.getOpenPrice())));
                    holder.closePrice.setText(String.format("%.2f",Double.parseDouble(trade.getClosePrice())));

                } catch (Exception e) {
                    holder.openPrice.setText(trade.getOpenPrice());
                    holder.closePrice.setText(trade.getClosePrice());
                }
            else {
                holder.openPrice.setText(trade.getOpenPrice());
                holder.closePrice.setText(trade.getClosePrice());
            }
        }
    }

    private void loadBatch() {
        // Adds up to ten rows from loadOffset; the ticket is recorded with each row so that
        // tradeIds stays aligned with the children.
        for (int pos = loadOffset; pos < getCount() && pos < (loadOffset + 10); pos++) {
            View row = createRow(pos);
            container.addView(row);
            bindRow(pos, row);
            tradeIds.add(getTrade(pos).getTicket());
        }
        // With 25 trades the offset goes 10, 20, then 30, which is clamped to 25 and ends loading;
        // with 20 trades one extra empty pass ends it.
        loadOffset += 10;
        if (loadOffset > getCount()) {
            loadOffset = getCount();
            hasMore = false;
        } else
            hasMore = true;
    }

    /**
     * Walks from index towards the start (reverse) or the end and returns the first position whose
     * row overlaps the scroll window. The walk stops once index reaches the end it is moving to.
     * If nothing is found or an exception occurs, it returns the last position for reverse and 0
     * otherwise.
     */
    private int findVisibleIndex(int index, boolean reverse) {
        try {
            boolean isvisible = false;
            int lastIndex;
            if (reverse)
                lastIndex = 0;
            else
                lastIndex = getCount() - 1;
            if (reverse) {
                if (index <= lastIndex)
                    isvisible = true;
            } else {
                if (index >= lastIndex)
                    isvisible = true;
            }
            // start index already at or past the end: use the default
            if (isvisible)
                return reverse ? (getCount() - 1) : 0;

            // Each pass tests the current child, then steps one place and continues only while it
            // is still short of lastIndex.
            isvisible = true;
            while (isvisible) {
                if (isRowVisible(container.getChildAt(index)))
                    return index;
                if (reverse)
                    index--;
                else
                    index++;
                isvisible = false;
                if (reverse) {
                    if (index > lastIndex)
                        isvisible = true;
                } else {
                    if (index < lastIndex)
                        isvisible = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            return reverse ? (getCount() - 1) : 0;
    }

    private void resetList() {
        // Rows are rebuilt from scratch each time, so expand and selection state are held in
        // checked and selectedIds, not in the views.
        container.removeAllViews();
        // The ids follow the rows, so they are rebuilt with them.
        tradeIds.clear();
        loadOffset = 0; // reset pointer
        hasMore = true;
        // add rows in batches of 10, posting the next batch while more remain
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                loadBatch();
                // The 1 ms repost lets other queued work run between batches, so a long list does
                // not block the UI thread in one go.
                if (hasMore) container.postDelayed(this, 1);
            }
        };
        // The first batch runs after the caller returns, so listeners set right after construction
        // are in place before any row can be tapped.
        container.post(loadRunnable);

        attachScrollListener();

        // Computes the visible window once after the next layout and then removes itself, so every
        // reset adds and drops one such listener.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        firstVisible = 0;
                        firstVisible = findVisibleIndex(0, false);
                        // Searching back from the last position finds the lowest visible row seen
                        // from the bottom, which becomes the upper bound of the window.
                        lastVisible = getCount() - 1;
                        lastVisible = findVisibleIndex(lastVisible, true);
                        container.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Compares the row's Y within the container with the scroller's drawing rect, whose top is the
     * scroll offset. A row counts as visible when it overlaps that rect at all.
     */
    private boolean isRowVisible(View row) throws Exception {
        Rect scrollBounds = new Rect();
        ScrollView scroller = (ScrollView) container.getParent();
        scroller.getDrawingRect(scrollBounds);
        float top = row.getY();
        float bottom = top + row.getHeight();
        // With a window from 0 to 800, a row from 780 to 880 overlaps and is visible, while a row
        // starting at 900 is not.
        if (scrollBounds.top < top || scrollBounds.top < bottom)
            if (scrollBounds.bottom > bottom)
                return true;
            else if ((scrollBounds.top < bottom) && (scrollBounds.bottom > top))
                return true;

        return false;
    }


    /**
     * The scroll events come from the parent ScrollView, so the container must already be attached
     * to it.
     */
    private void attachScrollListener() {
        // One listener serves every reset: it reads the current rows and window.
        if (scrollAttached) return;
        scrollAttached = true;
        ScrollView scroller = (ScrollView) container.getParent();
        scroller.getViewTreeObserver()
                .addOnScrollChangedListener(
                        new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                int scrollY = ((ScrollView) container.getParent())
                                        .getScrollY();
                                int oldFirstVisible = firstVisible;
                                int oldLastVisible = lastVisible;
                                // Scrolling down tries one row past the old last, and the first is
                                // searched again from one row before the old first; the window
                                // moves by at most one row per event.
                                if (scrollY > lastScrollY) { // scrolled down
                                    firstVisible = (oldFirstVisible == 0) ? 0
                                            : (oldFirstVisible - 1);
                                    lastVisible = oldLastVisible + 1;
                                    lastVisible = findVisibleIndex(lastVisible, true);
                                    firstVisible = findVisibleIndex(firstVisible, false);
                                }
                                if (scrollY < lastScrollY) { // scrolled up
                                    firstVisible = (oldFirstVisible == 0) ? 0
                                            : (oldFirstVisible - 1);
                                    lastVisible = findVisibleIndex(oldLastVisible, true);
                                    firstVisible = findVisibleIndex(firstVisible, false);
                                }

                                // Only a row that has just entered at either edge is rebound, e.g.
                                // old last 12 and new last 13 rebinds row 13; an unchanged offset
                                // rebinds nothing.
                                if (oldFirstVisible > firstVisible)
                                    bindRow(firstVisible, container.getChildAt(firstVisible));
                                if (oldLastVisible < lastVisible)
                                    bindRow(lastVisible, container.getChildAt(lastVisible));
                                // Saved after the comparisons so the next event measures its
                                // direction from this offset.
                                lastScrollY = scrollY;
                            }
                        });
    }


    /**
     * Portrait and landscape rows outside account mode end the symbol with a comma, e.g. "EURUSD"
     * becomes "EURUSD,".
     */
    private void setSymbolText(TextView v, String symbol) {
        if (!accountMode && layoutType != 2)
            symbol = symbol + ",";
        v.setText(symbol);
    }

    /**
     * Removes pending posts of the current load runnable, so the rows not yet added stay out until
     * the next reset.
     */
    public void stopLoading() {
        if (loadRunnable != null)
            container.removeCallbacks(loadRunnable);
    }

    /**
     * Landscape rows ignore taps here. In select mode the tapped ticket is added or removed;
     * otherwise the row's expand flag is flipped.
     */
    public void toggleSelection(int pos) {
        if (layoutType == 1) return;
        if (selectMode) {
            if (selectedIds.contains("" + trades.get(pos).getTicket()))
                selectedIds.remove("" + trades.get(pos).getTicket());
            else {
                // The fifth ticket is refused with a dialog, so at most four are ever selected;
                // nothing is saved until saveSelection.
                if(selectedIds.size() < 4)
                    selectedIds.add("" + trades.get(pos).getTicket());
                else
                    new MessageDialog(context, "You can select 4 trades only", 1);
            }
        } else {
            checked[pos] = !checked[pos];
        }
        // Only the tapped row is rebound, so the rows hidden in the pip layout update on the next
        // refresh.
        bindRow(pos, container.getChildAt(pos));
    }

    /**
     * @return number of rows in the list
     */
    public int getCount() {
        return trades.size();
    }

    /**
     * @return the trade at the given position
     */
    public TradeRecord getTrade(int pos) {
        return trades.get(pos);
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return container.getLayoutParams();
    }

    Resources getResources() {
        return context.getResources();
    }

    /**
     * The position is fixed when the row is made; the listeners read the listener fields at tap
     * time, so setting them later still takes effect.
     */
    public View createRow(final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // Inflating with a null parent drops the root's layout attributes, so the row takes the
        // container's default params when added.
        if (layoutType == 0)
            rowView = inflater.inflate(R.layout.tradelistitem_portrait, null);
        else if (layoutType == 1)
            rowView = inflater.inflate(R.layout.tradelistitem_landscape, null);
        else
            rowView = inflater.inflate(R.layout.tradelistitem_pip, null);

        RowHolder holder = new RowHolder();

        holder.openDate = (TextView) rowView.findViewById(R.id.date);
        holder.closeDate = (TextView) rowView.findViewById(R.id.datex);
        holder.profit = (TextView) rowView.findViewById(R.id.cur);
        holder.symbol = (TextView) rowView.findViewById(R.id.symbol);
        holder.openPrice = (TextView) rowView.findViewById(R.id.textView3);
        holder.closePrice = (TextView) rowView.findViewById(R.id.textView4);
        holder.stopLoss = (TextView) rowView.findViewById(R.id.sl);
        holder.takeProfit = (TextView) rowView.findViewById(R.id.tp);
        holder.swap = (TextView) rowView.findViewById(R.id.swap);
        holder.tax = (TextView) rowView.findViewById(R.id.tax);
        holder.commission = (TextView) rowView.findViewById(R.id.charge);
        holder.tradeId = (TextView) rowView.findViewById(R.id.id);
        holder.tradeMode = (TextView) rowView.findViewById(R.id.mode);
        holder.selectionIcon = (ImageView) rowView.findViewById(R.id.selection);
        holder.lotSize = (TextView) rowView.findViewById(R.id.lot);

        // Only the portrait layout gets the expand views, so the expand logic in bindRow runs only
        // there.
        if (layoutType == 0) {
            holder.balanceLabel = rowView.findViewById(R.id.bal_label);
            holder.rowContainer = (LinearLayout) rowView.findViewById(R.id.container);
        }

        // bindRow reads this tag back, so every row must come from createRow.
        rowView.setTag(holder);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position);
            }
        });

        rowView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null)
                    itemLongClickListener.onItemLongClick(v, position);
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
        // The crypto theme recolours the decorative views first; a layout without one of them
        // throws inside the try and skips the rest of those.
        if (Main2Activity.isCryptoTheme) {
            try {
                ((View) rowView.findViewById(R.id.line)).setBackgroundResource(R.color.line1);
                ((ImageView) rowView.findViewById(R.id.imageView1)).setImageResource(R.drawable.arrow_crypto);

                ((TextView) rowView.findViewById(R.id.textView5)).setTextColor(context.getResources().getColor(R.color.add_remove_border));
                ((TextView) rowView.findViewById(R.id.textView7)).setTextColor(context.getResources().getColor(R.color.add_remove_border));
                ((TextView) rowView.findViewById(R.id.textView8)).setTextColor(context.getResources().getColor(R.color.add_remove_border));
                ((TextView) rowView.findViewById(R.id.textView10)).setTextColor(context.getResources().getColor(R.color.add_remove_border));
                ((TextView) rowView.findViewById(R.id.textView11)).setTextColor(context.getResources().getColor(R.color.add_remove_border));
                ((TextView) rowView.findViewById(R.id.textView13)).setTextColor(context.getResources().getColor(R.color.add_remove_border));
            } catch (Exception ex) {
                // After a failed decoration lookup the main text fields below are still
                // recoloured.
                ex.printStackTrace();
            }
            holder.symbol.setTextColor(context.getResources().getColor(R.color.symbolTxt));
            holder.lotSize.setTextColor(context.getResources().getColor(R.color.symbolTxt));
            holder.openDate.setTextColor(context.getResources().getColor(R.color.symbolTxt));
            holder.closeDate.setTextColor(context.getResources().getColor(R.color.symbolTxt));

            holder.stopLoss.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            holder.swap.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            holder.takeProfit.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            holder.tax.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            holder.tradeId.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            holder.commission.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            holder.openPrice.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            holder.closePrice.setTextColor(context.getResources().getColor(R.color.add_remove_border));
            rowView.setBackgroundResource(R.drawable.but_sel_lb_crypto);
        }
        return rowView;
    }

    public int getWidth() {
        return container.getWidth();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Looks up the row by ticket in tradeIds; a ticket whose row is not added yet gives -1 and is
     * skipped.
     */
    public void refreshRow(Long id) {
        int pos = tradeIds.indexOf(id);
        if (pos != -1) {
            View row = container.getChildAt(pos);
            try {
                // Rows outside the visible window are left stale and are rebound by the scroll
                // listener when they enter it.
                if (firstVisible <= pos && lastVisible >= pos)
                    bindRow(pos,row);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the current size of the list passed to the constructor, so changes made through that
     * same list are reflected here.
     */
    public void refresh() {
        boolean[] newArray = new boolean[trades.size()];
        // Keeps expand flags by position: growing from 5 to 8 copies five flags and leaves three
        // false, shrinking from 5 to 3 copies three.
        if (checked.length <= trades.size()) {
            for (int i = 0; i < checked.length; i++)
                newArray[i] = checked[i];
        } else {
            for (int i = 0; i < newArray.length; i++)
                newArray[i] = checked[i];
        }
        checked = newArray;
        // All rows are rebuilt, so any select-mode change appears on every row.
        resetList();
        // Hiding and showing the container and its ScrollView requests a new layout and redraw of
        // both.
        container.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        ((ScrollView) container.getParent()).setVisibility(View.GONE);
        ((ScrollView) container.getParent()).setVisibility(View.VISIBLE);
        container.refreshDrawableState();

    }

    /**
     * An empty selection returns before writing, so the stored list keeps its previous value.
     */
    public void saveSelection() {
        if(selectedIds.size() == 0) return;

        String list = "";
        for (String sel : selectedIds)
            list = list + sel + "<>";
        // Cuts the trailing separator: "101<>205<>" becomes "101<>205", which the constructor
        // splits back into two ids.
        list = list.substring(0, list.length() - 2);
        PrefStore.setPipList(context, list);
    }

    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        container.setLayoutParams(params);
    }
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Rebuilds every row so that the icons and the expand blocks follow the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        refresh();
    }


}
