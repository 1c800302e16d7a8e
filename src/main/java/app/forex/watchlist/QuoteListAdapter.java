/*
 * Shows a watchlist of quotes as rows that are all inflated at once into a LinearLayout whose
 * parent must be a ScrollView. The constructor copies the activity's quote map, fills in records
 * that have no price yet from Main2Activity.symbolInfo, and orders them by the saved symbol list.
 * It then builds and binds one row per quote. A scroll listener and a one-shot layout listener
 * track the first and last visible rows, and updateQuote rebinds a changed row only inside that
 * window. One-click rows add a lot stepper with press-and-hold repeat and buy and sell buttons
 * that open the order fragment with the row's lot.
 */
package app.forex.watchlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.analytics.ViewThemer;
import app.order.ui.OrderInfo;
import app.order.ui.OrderPlaceFragment;
import app.imctrades.com.R;
import app.nscript.forex.ForexUtils;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.TradeRecord;
import app.nscript.forex.settings.SettingsPrefs;
import app.nscript.operation.DateFormatter;
import app.nscript.operation.PriceFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a hand-built adapter over a plain LinearLayout, so every row exists at once and
 * rebinding stands in for view recycling.
 */
public class QuoteListAdapter {

	/**
	 * getViewType maps SIMPLE_EXPLORE to row type 0 or 1, depending on simpleMode, and ONE_CLICK
	 * to type 2.
	 */
	public enum ViewMode {
		SIMPLE_EXPLORE, ONE_CLICK
	}

	/**
	 * Both mode fields are static, so their values carry over to the next instance; reload writes
	 * them back to settings as 0, 1 or 2.
	 */
	public static ViewMode mode = ViewMode.SIMPLE_EXPLORE;
	public static boolean simpleMode = true;

	/**
	 * Filled in the same order as quotes by rebuildSymbols; updateQuote uses indexOf here to find
	 * a symbol's row position.
	 */
	public List<String> symbols = new ArrayList<>();
	DateFormatter dateFormatter = new DateFormatter();
	PriceFormatter priceFormatter = new PriceFormatter();
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private LinearLayout container;
	/**
	 * Ordered records backing the rows; position i here is child i of the container.
	 */
	List<TradeRecord> quotes = null;

	/**
	 * Taken from the activity's isTablet flag; when set, the buy and sell handlers also call
	 * refreshPageData after opening the order screen.
	 */
	boolean autoCloseOrder = false;

	public static int selectedIndex;

	/**
	 * The adapter's own copy of the symbol-to-record map; reload and rebuildSymbols read from it
	 * rather than from the activity's map.
	 */
	public LinkedHashMap<String, TradeRecord> quoteMap;
	/**
	 * Stays empty when no symbol list is saved, which leaves the watchlist with no rows.
	 */
	String symbolOrder[] = {};

	/**
	 * Per-row chosen lot for one-click rows, indexed like quotes; -1 means not set yet, so bindRow
	 * and the buy and sell handlers fall back to the symbol's step.
	 */
	double[] lotSteps;
	/**
	 * One flag shared by every row's up and down buttons; startRepeat keeps stepping only while it
	 * stays true.
	 */
	private boolean touchHeld = false;

	/**
	 * Inclusive window of rows thought to be on screen; updateQuote binds only rows inside it.
	 */
	int firstVisible;
	int lastVisible;
	/**
	 * ScrollView offset seen at the last scroll callback, used to tell a scroll down from a scroll
	 * up.
	 */
	int lastScrollY;

	/**
	 * The context must be a Main2Activity, since it is cast to one both here and in the order
	 * handlers.
	 */
	public QuoteListAdapter(Context context, LinearLayout containerView,
			LinkedHashMap<String, TradeRecord> activityQuotes) {
		// Setting 0 selects the simple rows, 1 the complex rows, and any other value one-click
		// mode.
		int mode = SettingsPrefs.getAdvancedMode(context);
		if (mode == 0) {
			simpleMode = true;
		} else if (mode == 1) {
			simpleMode = false;
		} else {
			this.mode = ViewMode.ONE_CLICK;
		}

		this.container = containerView;
		// Clears rows left from an earlier adapter on the same container before new ones are
		// added.
		containerView.removeAllViews();

		this.context = context;

		autoCloseOrder = ((Main2Activity) context).isTablet;
		activity = (Activity) context;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		quoteMap = new LinkedHashMap<>();
		// The socket thread adds quotes to the activity's map under its lock.
		synchronized (activityQuotes) {
			quoteMap.putAll(activityQuotes);
		}
		selectedIndex = 0;
		this.quotes = new ArrayList<>();

		// The saved order is a comma-separated symbol list; for example, "EURUSD,GBPUSD" gives two
		// entries, and only symbols also present in quoteMap get rows.
		String orderSymbols = PrefStore.getSymbolsList(context);
		if (!orderSymbols.isEmpty()) {
			symbolOrder = orderSymbols.split(",");
		}

		// refreshQuotes runs on the activity's map, which is locked here as it was for the copy
		// above.
		synchronized (activityQuotes) {
			refreshQuotes(activityQuotes);
		}
		// Must run before lotSteps is sized and rows are built, since both depend on getCount.
		rebuildSymbols();
		// One slot per row, set to -1 so the first bind fills each slot from the symbol's step.
		lotSteps = new double[getCount()];
		for (int i = 0; i < lotSteps.length; i++) {
			lotSteps[i] = -1;
		}

		// inflate whole view at first time.
		for (int i = 0; i < getCount(); i++) {
			// Binding comes after addView, and the row's position never changes because its
			// listeners capture pos at creation.
			View view = createRow(i);
			containerView.addView(view);
			bindRow(view, i);
		}

		// Row heights are unknown until layout, so the visible window is computed once in the
		// global-layout callback below.
		attachScrollListener();
		containerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Scans forward from row 0 for the first row on screen and back from the
						// last row for the last one on screen.
						firstVisible = 0;
						firstVisible = findVisibleIndex(firstVisible, false);
						lastVisible = getCount() - 1;
						lastVisible = findVisibleIndex(lastVisible, true);
						// Removed after its first call so later layouts do not reset the window
						// that the scroll listener maintains.
						container.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
					}
				});
	}

	/**
	 * On each scroll step, the window is widened by one row at the edge it moved toward and then
	 * narrowed by findVisibleIndex. Only the single new edge row on each side is rebound.
	 */
	private void attachScrollListener() {
		((ScrollView) container.getParent()).getViewTreeObserver()
		.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				// The container's parent must be a ScrollView, or this cast throws.
				int scrollY = ((ScrollView) container.getParent())
						.getScrollY();
				int oldFirstVisible = firstVisible;
				int oldLastVisible = lastVisible;
				// lastVisible is pushed one past the current end; if that runs past the last row,
				// getChildAt returns null and findVisibleIndex falls back to the final index.
				if (scrollY > lastScrollY) {
					// When scrolling down...
					firstVisible = firstVisible == 0 ? 0 : firstVisible - 1;
					lastVisible++;
					lastVisible = findVisibleIndex(lastVisible, true);
					firstVisible = findVisibleIndex(firstVisible, false);
				}
				// On upward scroll the start moves back one row before the search, and the end is
				// searched back from its old value.
				if (scrollY < lastScrollY) {
					// When scrolling up...
					firstVisible = firstVisible == 0 ? 0 : firstVisible - 1;
					lastVisible = findVisibleIndex(lastVisible, true);
					firstVisible = findVisibleIndex(firstVisible, false);
				}
				// A newly revealed row above is rebound so it shows any quote that updateQuote
				// stored while the row was out of the window.
				if (oldFirstVisible > firstVisible) {
					View firstView = container.getChildAt(firstVisible);
					bindRow(firstView, firstVisible);
				}
				if (oldLastVisible < lastVisible) {
					View lastView = container.getChildAt(lastVisible);
					bindRow(lastView, lastVisible);
				}
				// Stored after the comparisons, so the next callback compares against this offset.
				lastScrollY = scrollY;
			}

		});
	}

	/**
	 * For example, with 20 rows and pos 20 walking down, getChildAt(20) is null and isRowVisible
	 * throws. The catch then returns 19, the last row.
	 */
	private int findVisibleIndex(int pos, boolean wayDown) {
		/*
		 * Walk from pos towards the first row (wayDown) or the last row and
		 * return the first visible one; the end row itself is not checked.
		 * Without a hit, fall back to the last or the first row.
		 */
		try {
			int endIdx = wayDown ? 0 : getCount() - 1;
			for (int i = pos; wayDown ? (i > endIdx) : (i < endIdx); i += wayDown ? -1
					: 1) {
				View child = container.getChildAt(i);
				boolean visible = isRowVisible(child);
				if (visible)
					return i;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wayDown ? getCount() - 1 : 0;
	}

	/**
	 * Compares the ScrollView's drawing rectangle with the row's position in the container. For
	 * example, with bounds 200 to 1000, a row from 150 to 250 passes both tests and is visible. A
	 * row from 1100 to 1200 fails the second test, and one from 0 to 100 fails the first.
	 */
	private boolean isRowVisible(View view) throws Exception {
		Rect scrollBounds = new Rect();
		((ScrollView) container.getParent()).getDrawingRect(scrollBounds);

		// Throws a NullPointerException for a null view; findVisibleIndex catches it.
		float top = view.getY();
		float bottom = top + view.getHeight();

		// Fully or partially visible elements.
		if (scrollBounds.top < top || scrollBounds.top < bottom) {
			// Visible if the row ends above the bottom edge, or if it overlaps the bounds at all.
			if (scrollBounds.bottom > bottom
					|| scrollBounds.top < bottom && scrollBounds.bottom > top) {
				return true;
			}
		}
		return false; // Not visible.
	}

	/**
	 * Persists the current mode first, using the same codes the constructor reads, and then
	 * rebuilds every row so a mode change gets new layouts.
	 */
	public void reload() {
		if (ViewMode.ONE_CLICK == mode) {
			SettingsPrefs.setAdvancedMode(context, 2);
		} else if (simpleMode) {

			SettingsPrefs.setAdvancedMode(context, 0);

		} else {
			SettingsPrefs.setAdvancedMode(context, 1);
		}

		// Fills any records still showing "--" from symbolInfo before the rows are rebuilt.
		refreshQuotes(quoteMap);
		rebuildSymbols();
		// All old rows are dropped because a mode change needs a different row layout.
		container.removeAllViews();

		// inflate whole view at first time.
		for (int i = 0; i < getCount(); i++) {
			View view = createRow(i);
			container.addView(view);
			bindRow(view, i);
		}

	}

	/**
	 * Holds the views of one row plus the one-click lot limits and step; fields a row type's
	 * layout lacks are left null.
	 */
	static class ViewHolder {
		TextView symbolText;
		TextView timeText;
		TextView spreadText;
		TextView bidText;
		TextView askText;

		TextView lowText;
		TextView highText;
		View buyButton, sellButton, coverView, upButton, downButton;
		/**
		 * Set in bindRow from symbolInfo's "step"; the stepper listeners read step and maxLot at
		 * touch time, so they use the values from the latest bind.
		 */
		double step;
		double minLot, maxLot;
		EditText lotEdit;
	}

	/**
	 * Fills one row from the record at pos. Null views, such as a child index outside the
	 * container, are ignored.
	 */
	private void bindRow(View view, int pos) {
		if (view == null)
			return;
		ViewHolder holder = (ViewHolder) view.getTag();
		int type = getViewType(pos);

		String string = "1.09009";
		Spannable span = new SpannableStringBuilder(string);
		span.setSpan(new RelativeSizeSpan(0.75f), 6, 7, // start and end
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The record is taken from quotes, which updateQuote replaces in place, so a rebind always
		// shows the latest record stored there.
		TradeRecord quote = getQuote(pos);

		holder.symbolText.setText(quote.getTicket());

		if (type != 3)
			if (Main2Activity.isCryptoTheme) {
				holder.symbolText.setTextColor(context.getResources().getColor(
						R.color.symbolTxt));
			} else {

				holder.symbolText.setTextColor(activity.getResources()
						.getColor(R.color.symboltext));
			}

		// The record is stored on the cover so its click handler opens the options for the last
		// bound record.
		holder.coverView.setTag(quote);

		// Any failure below stops binding the rest of the row.
		try {

			// Simple rows show the raw open and close prices and skip time, spread and low and
			// high, which their layout does not have.
			if (type == 0) {
				holder.bidText.setText(quote.getOpenPrice());
				holder.askText.setText(quote.getClosePrice());
			} else {
				// openTime is read as a numeric timestamp; any parse or format failure shows
				// "00.00.00".
				try {
					holder.timeText.setText(dateFormatter.formatTimestamp(
							Long.parseLong(quote.getOpenTime()), "hh.mm.ss"));
				} catch (Exception e) {
					holder.timeText.setText("00.00.00");
				}
				// Stays "--" if the spread cannot be computed from the close and open prices.
				String spread = "--";
				try {
					spread = ""
							+ ForexUtils.fractionalDifference(
									quote.getClosePrice(),
									quote.getOpenPrice());

				} catch (Exception e) {

				}
				// Complex rows add the low and high labels in front of the profit and swap values;
				// one-click rows show the bare values.
				if (type == 1) {

					holder.spreadText.setText(context
							.getString(R.string.spread) + spread);

					holder.lowText.setText(context
							.getString(R.string.low)
							+ quote.getProfit());
					holder.highText.setText(context
							.getString(R.string.high)
							+ quote.getSwap());
				} else {

					holder.spreadText.setText(context
							.getString(R.string.spread) + spread);
					holder.lowText.setText(quote.getProfit());
					holder.highText.setText(quote.getSwap());
				}

				// If the price formatter throws, the unformatted strings are shown instead.
				try {
					holder.bidText.setText(priceFormatter.format(quote
							.getOpenPrice()));
					holder.askText.setText(priceFormatter.format(quote
							.getClosePrice()));
				} catch (Exception e) {
					holder.bidText.setText(quote.getOpenPrice());
					holder.askText.setText(quote.getClosePrice());
				}
			}
			// A high price (the dir field) of "1", up, gives the bid the blue or green styling, and
			// any other value the red one. The ask follows the low price the same way. One-click rows
			// recolour the buttons and keep white or bid_bg text.
			if (quote.getHighPrice().equals("1")) {
				if (type == 2) {
					holder.bidText.setTextColor(context.getResources()
							.getColor(
									!Main2Activity.isCryptoTheme ? R.color.white
											: R.color.bid_bg));
					holder.buyButton
					.setBackgroundResource(!Main2Activity.isCryptoTheme ? R.drawable.blue_bg_but_selector
							: R.drawable.crypto_green_rect);

				} else {
					holder.bidText.setTextColor(context.getResources().getColor(
							Main2Activity.isCryptoTheme ? R.color.bid_ask_inc
									: R.color.app_blue));
				}
			} else {
				if (type == 2) {
					holder.bidText.setTextColor(context.getResources()
							.getColor(
									!Main2Activity.isCryptoTheme ? R.color.white
											: R.color.bid_bg));
					holder.buyButton
					.setBackgroundResource(!Main2Activity.isCryptoTheme ? R.drawable.red_bg_but_selector
							: R.drawable.crypto_red_rect);

				} else {
					holder.bidText.setTextColor(context.getResources().getColor(
							Main2Activity.isCryptoTheme ? R.color.bid_ask_dec
									: R.color.app_red));
				}
			}
			if (quote.getLowPrice().equals("1")) {
				if (type == 2) {
					holder.askText.setTextColor(context.getResources()
							.getColor(
									!Main2Activity.isCryptoTheme ? R.color.white
											: R.color.bid_bg));
					holder.sellButton
					.setBackgroundResource(!Main2Activity.isCryptoTheme ? R.drawable.blue_bg_but_selector
							: R.drawable.crypto_green_rect);

				} else {
					holder.askText.setTextColor(context.getResources().getColor(
							Main2Activity.isCryptoTheme ? R.color.bid_ask_inc
									: R.color.app_blue));
				}
			} else {
				if (type == 2) {
					holder.askText.setTextColor(context.getResources()
							.getColor(
									!Main2Activity.isCryptoTheme ? R.color.white
											: R.color.bid_bg));
					holder.sellButton
					.setBackgroundResource(!Main2Activity.isCryptoTheme ? R.drawable.red_bg_but_selector
							: R.drawable.crypto_red_rect);

				} else {
					holder.askText.setTextColor(context.getResources().getColor(
							Main2Activity.isCryptoTheme ? R.color.bid_ask_dec
									: R.color.app_red));
				}
			}
			// Only one-click rows have a lot field and read their limits from symbolInfo under the
			// record's ticket.
			if (type == 2) {
				Double step = 0d;
				try {
					JSONObject symbolJson = Main2Activity.symbolInfo
							.getJSONObject(quote.getTicket());

					// If these lookups fail, minLot, maxLot and step keep their earlier values,
					// which is 0 for a new holder.
					holder.minLot = symbolJson.getDouble("min");
					holder.maxLot = symbolJson.getDouble("max");

					step = symbolJson.getDouble("step");
					// formatLot works in hundredths, so a symbol step of 0.01 moves the lot by 0.01.
					holder.step = step;
				} catch (Exception e) {

					e.printStackTrace();
				}
				// -1 marks a row whose lot was never set. Once filled, from the symbol step, the
				// steppers or typing, the value survives rebinds and reloads. If the symbolInfo lookup
				// failed, step is 0 and the row starts at 0.0.
				if (lotSteps[pos] == -1)
					lotSteps[pos] = step;

				// Setting updating to false makes the field's TextWatcher ignore this programmatic
				// setText, so lotSteps is not rewritten from the displayed text.
				updating = false;
				holder.lotEdit.setText(lotSteps[pos] + "");
				updating = true;

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Row count equals the number of ordered quotes, not the size of quoteMap.
	 */
	private int getCount() {
		return quotes.size();
	}

	private TradeRecord getQuote(int pos) {
		return quotes.get(pos);
	}

	/**
	 * The type depends only on the mode fields, so every row in one build has the same type.
	 */
	private int getViewType(int pos) {
		switch (mode) {
		case SIMPLE_EXPLORE:
			if (simpleMode)
				return 0;
			else
				return 1;
		case ONE_CLICK:
			return 2;

		default:
			return 0;
		}
	}

	/**
	 * Inflates the layout for the current row type, fills a ViewHolder and stores it as the row's
	 * tag for bindRow. In one-click mode it also wires the stepper, lot field and order buttons.
	 */
	private View createRow(int pos) {
		View view;
		int type = getViewType(pos);
		final ViewHolder holder = new ViewHolder();

		if (type == 0) {
			view = inflater.inflate(
					R.layout.entity_forex_listview_frame_simple_view, null);

			/* ROW_1 or the frame view */
			holder.symbolText = (TextView) view.findViewById(R.id.ll1_tv1);

			/* The first view of the row */
			holder.bidText = (TextView) view.findViewById(R.id.ll2_tv1);

			/* The second view of the row */
			holder.askText = (TextView) view.findViewById(R.id.ll3_tv1);

			holder.coverView = view.findViewById(R.id.cover);

			// Padding is read before the background change and set again after, so the new
			// drawable's padding does not replace the layout's.
			if (Main2Activity.isCryptoTheme) {
				int pl = holder.coverView.getPaddingLeft();
				int pb = holder.coverView.getPaddingBottom();
				int pr = holder.coverView.getPaddingRight();
				int pt = holder.coverView.getPaddingTop();
				holder.coverView.setBackgroundResource(R.drawable.view_bg_crypto);

				holder.coverView.setPadding(pl, pt, pr, pb);
			}

			view.setTag(holder);
		} else {
			// Types 1 and 2 share the time, spread and low and high views; only type 2 gets the
			// buttons and lot field.
			if (type == 1) {
				view = inflater.inflate(
						R.layout.entity_forex_listview_frame_complex_view, null);
			} else if (type == 2) {
				view = inflater.inflate(
						R.layout.entity_forex_listview_frame_oneclick, null);
				/* The first view of the row */
				holder.buyButton = view.findViewById(R.id.ll2);
				/* The second view of the row */
				holder.sellButton = view.findViewById(R.id.ll3);
				holder.downButton = view.findViewById(R.id.qdown);
				holder.upButton = view.findViewById(R.id.qup);
				holder.lotEdit = (EditText) view.findViewById(R.id.ll3_lot);

			} else {
				view = inflater.inflate(
						R.layout.entity_forex_listview_frame_oneclick_blk, null);
			}

			/* ROW_1 or the frame view */
			holder.symbolText = (TextView) view.findViewById(R.id.ll1_tv1);

			/* The first view of the row - time */
			holder.timeText = (TextView) view.findViewById(R.id.ll1_tv2);

			/* The second view of the row - spread */
			holder.spreadText = (TextView) view.findViewById(R.id.ll1_tv3);

			/* The first view of the row */
			holder.bidText = (TextView) view.findViewById(R.id.ll2_tv1);

			/* The second view of the row */
			holder.askText = (TextView) view.findViewById(R.id.ll3_tv1);

			holder.coverView = view.findViewById(R.id.cover);

			/* The first view of 2nd row */
			holder.lowText = (TextView) view.findViewById(R.id.ll2_tv3);

			/* The second view of 2nd row */
			holder.highText = (TextView) view.findViewById(R.id.ll3_tv3);

			view.setTag(holder);
			// The crypto theme restyles the one-click parts and keeps their padding the same way
			// as for the cover above.
			if (Main2Activity.isCryptoTheme) {

				holder.timeText.setTextColor(context.getResources().getColor(
						R.color.spread_txt));
				holder.spreadText.setTextColor(context.getResources().getColor(
						R.color.spread_txt));
				holder.highText.setTextColor(context.getResources().getColor(
						R.color.spread_txt));
				holder.lowText.setTextColor(context.getResources().getColor(
						R.color.spread_txt));
				if (type == 2) {

					view.findViewById(R.id.oneclick).setBackgroundResource(
							R.drawable.crypto_bg_but);
					view.findViewById(R.id.sell_line).setBackgroundResource(
							R.color.sell_txt);
					view.findViewById(R.id.buy_line).setBackgroundResource(
							R.color.sell_txt);
					view.findViewById(R.id.editbg1).setBackgroundResource(
							R.color.sell_txt);
					view.findViewById(R.id.editbg2).setBackgroundResource(
							R.color.sell_txt);
					view.findViewById(R.id.editbg3).setBackgroundResource(
							R.color.sell_txt);

					View cntLayout = view.findViewById(R.id.linearLayout1);
					int pl = cntLayout.getPaddingLeft();
					int pb = cntLayout.getPaddingBottom();
					int pr = cntLayout.getPaddingRight();
					int pt = cntLayout.getPaddingTop();
					cntLayout.setBackgroundResource(R.drawable.crypto_dark_rect);
					cntLayout.setPadding(pl, pt, pr, pb);
					// A 2 dp top margin with no side or bottom margins is set on the one-click
					// content block.
					int topMargin = (int) ViewThemer.dpToPx(2, context);

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cntLayout
							.getLayoutParams();
					layoutParams.leftMargin = 0;
					layoutParams.rightMargin = 0;
					layoutParams.bottomMargin = 0;
					layoutParams.topMargin = topMargin;
					cntLayout.setLayoutParams(layoutParams);

					ImageView imgView = (ImageView) view.findViewById(R.id.qdown);
					imgView.setImageResource(R.drawable.qdown_crypto);
					pl = imgView.getPaddingLeft();
					pb = imgView.getPaddingBottom();
					pr = imgView.getPaddingRight();
					pt = imgView.getPaddingTop();
					imgView.setBackgroundResource(R.color.one_click_hl_bg);
					imgView.setPadding(pl, pt, pr, pb);

					imgView = view.findViewById(R.id.qup);
					imgView.setImageResource(R.drawable.qup_crypto);
					pl = imgView.getPaddingLeft();
					pb = imgView.getPaddingBottom();
					pr = imgView.getPaddingRight();
					pt = imgView.getPaddingTop();

					imgView.setBackgroundResource(R.color.one_click_hl_bg);
					imgView.setPadding(pl, pt, pr, pb);
					pl = holder.lotEdit.getPaddingLeft();
					pb = holder.lotEdit.getPaddingBottom();
					pr = holder.lotEdit.getPaddingRight();
					pt = holder.lotEdit.getPaddingTop();
					holder.lotEdit.setBackgroundResource(R.color.one_click_hl_bg);
					holder.lotEdit.setPadding(pl, pt, pr, pb);
					holder.lotEdit.setTextColor(context.getResources().getColor(
							R.color.sell_txt));

					TextView txtView = (TextView) view.findViewById(R.id.low);
					txtView.setTextColor(context.getResources().getColor(
							R.color.sell_txt));
					txtView = view.findViewById(R.id.high);
					txtView.setTextColor(context.getResources().getColor(
							R.color.sell_txt));
					txtView = view.findViewById(R.id.sell);
					txtView.setTextColor(context.getResources().getColor(
							R.color.sell_txt));
					txtView = view.findViewById(R.id.buy);
					txtView.setTextColor(context.getResources().getColor(
							R.color.sell_txt));

					holder.highText.setTextColor(context.getResources()
							.getColor(R.color.sell_txt));
					holder.lowText.setTextColor(context.getResources()
							.getColor(R.color.sell_txt));

				}
			}
		}
		// Applies to every row type and runs after the type-specific styling above.
		if (Main2Activity.isCryptoTheme) {

			holder.symbolText.setTextColor(context.getResources().getColor(
					R.color.symbolTxt));
			holder.coverView
			.setBackgroundResource(R.drawable.but_sel_lb_crypto);
			View lineView = view.findViewById(R.id.line);
			lineView.setBackgroundResource(R.color.line1);
		}

		// Only one-click rows have the stepper and order buttons, so their listeners are attached
		// only here.
		if (type == 2) {

			// The down button passes direction 1, which decreases the lot. Both buttons pass
			// upButton, so decreasing can re-enable the up button after a max clamp.
			holder.downButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Any touch event sets the flag; only ACTION_UP or ACTION_CANCEL clears it and
					// ends the repeat.
					touchHeld = true;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startRepeat(holder.lotEdit, holder.step, holder.maxLot,
								1, holder.upButton, pos);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						touchHeld = false;
					}
					return true;
				}
			});

			holder.upButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					touchHeld = true;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startRepeat(holder.lotEdit, holder.step, holder.maxLot,
								0, holder.upButton, pos);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						touchHeld = false;
					}
					return true;
				}
			});

			// A lot typed into the field becomes the row's lot, as one set by the steppers does;
			// updating is false while the code itself sets the text.
			holder.lotEdit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					if (updating) {
						try {
							lotSteps[pos] = Double.parseDouble(s.toString());
						} catch (NumberFormatException e) {
						}
					}
				}
			});

			// The lot sent is the row's lotSteps value once it is set. Otherwise it is the
			// symbol's step, or 0 if symbolInfo has no entry for the ticket.
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					TradeRecord quote = getQuote(pos);
					Double lot = 0d;
					try {

						JSONObject symbolJson = Main2Activity.symbolInfo
								.getJSONObject(quote.getTicket());
						lot = symbolJson.getDouble("step");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (lotSteps[pos] != -1)
						lot = lotSteps[pos];

					// The order screen replaces the main container and goes on the back stack, so
					// Back returns to the watchlist.
					FragmentTransaction ft = ((Main2Activity) context).getSupportFragmentManager()
							.beginTransaction();

					OrderInfo ordInfo = new OrderInfo(40,
							lot + "", "0", "0", "", "",
							quote, null, false, false, false, 0 + "", "GTC",
							null);
					ordInfo.setFinished(true);
					// The first argument is 0 here and 1 in the sell handler; everything else in
					// the order request is the same.
					ft.replace(R.id.container, OrderPlaceFragment.newInstance(0,
							ordInfo)).addToBackStack("orderPlace").commit();

					if (autoCloseOrder) {
						((Main2Activity) context).refreshPageData();
					}

				}
			});

			holder.sellButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					TradeRecord quote = getQuote(pos);

					Double lot = 0d;
					try {

						JSONObject symbolJson = Main2Activity.symbolInfo
								.getJSONObject(quote.getTicket());
						lot = symbolJson.getDouble("step");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (lotSteps[pos] != -1)
						lot = lotSteps[pos];

					FragmentTransaction ft = ((Main2Activity) context).getSupportFragmentManager()
							.beginTransaction();

					OrderInfo ordInfo = new OrderInfo(40,
							lot + "", "0", "0", "", "",
							quote, null, false, false, false, 0 + "", "GTC",
							null);
					ordInfo.setFinished(true);
					ft.replace(R.id.container, OrderPlaceFragment.newInstance(1,
							ordInfo)).addToBackStack("orderPlace").commit();

					if (autoCloseOrder) {
						((Main2Activity) context).refreshPageData();
					}
				}
			});
		}

		// Every row type opens the symbol options dialog for the record stored on the cover by
		// bindRow.
		holder.coverView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeRecord quote = (TradeRecord) v.getTag();
				@SuppressWarnings("unused")
				SymbolOptionsDialog dialog = new SymbolOptionsDialog(context,
						quote);
			}
		});

		return view;
	}

	/**
	 * For example, with the window 3 to 10, an update at index 12 is stored but not drawn; the
	 * scroll listener binds it when it becomes an edge row.
	 */
	public void updateQuote(String symbol, TradeRecord quote) {
		/*
		 * find the position of the symbol and change data in quotes and if the
		 * position lies between the first and the last visible index of the
		 * container then bind the row of that position
		 */
		int index = symbols.indexOf(symbol);
		// Symbols not shown in the list are ignored.
		if (index != -1) {
			quotes.remove(index);
			quotes.add(index, quote);
			// reload rebuilds the rows from quoteMap, so it keeps the latest quote too.
			quoteMap.put(symbol, quote);
			// The quote list entry is replaced at the same index, so the order of rows and quotes
			// stays in step.
			View view = container.getChildAt(index);

			try {
				if (firstVisible <= index && lastVisible >= index)
					bindRow(view, index);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * use to create the new ordered symbol list, take only the symbols from the
	 * symbolOrder that are present in the quote map
	 */
	private void rebuildSymbols() {
		// quotes is cleared, so each call rebuilds it from scratch in the saved order.
		quotes.clear();
		for (int i = 0; i < symbolOrder.length; i++) {
			// A symbol in the saved order but not in the map is skipped, and a symbol in the map
			// but not in the order never gets a row.
			if (quoteMap.containsKey(symbolOrder[i])) {
				quotes.add(quoteMap.get(symbolOrder[i]));
				symbols.add(symbolOrder[i]);
			}
		}
	}

	/**
	 * Only records whose open price is still "--" are filled in, using symbolInfo's "ask", "bid",
	 * "time" and "hl" for the symbol. A symbol missing from symbolInfo is left as it is.
	 */
	private void refreshQuotes(LinkedHashMap<String, TradeRecord> quoteMap) {
		try {
			JSONObject symbolInfo = Main2Activity.symbolInfo;
			for (Map.Entry<String, TradeRecord> entry : quoteMap.entrySet()) {
				TradeRecord quote = entry.getValue();
				if (quote.getOpenPrice().equals("--")) {
					try {
						JSONObject symbolJson = symbolInfo.getJSONObject(entry.getKey());
						quote.setOpenPrice(symbolJson.getString("ask"));
						quote.setClosePrice(symbolJson.getString("bid"));
						quote.setOpenTime(symbolJson.getString("time"));
						// High and low both take "hl", so bid and ask show the same up or down
						// colouring until a live update arrives.
						quote.setHighPrice(symbolJson.getString("hl"));
						quote.setLowPrice(symbolJson.getString("hl"));
						// The key already exists, so put only replaces a value and does not break
						// the ongoing entry iteration.
						quoteMap.put(entry.getKey(), quote);
					} catch (JSONException e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When false, the lot field's TextWatcher ignores changes because the code itself is setting
	 * the text.
	 */
	private boolean updating = true;

	/**
	 * Steps the lot down by one step, with the 0.01 floor coming from formatLot. It re-enables the
	 * up button once the value is below max and records the result in lotSteps.
	 */
	private void decreaseLot(EditText editText, double step, double max, View upBtn,
			int pos) {

		updating = false;

		String s = formatLot(editText, -step * 1);

		editText.setText(s);
		// Parses the text just set, so an empty result from formatLot would throw a
		// NumberFormatException here.
		if (Double.parseDouble(editText.getText().toString()) < max) {
			upBtn.setEnabled(true);
		}

		lotSteps[pos] = Double.parseDouble(editText.getText().toString());
		updating = true;
	}

	/**
	 * For example, with a max of 0.5 and step 0.05, "0.45" becomes "0.50". That is at least max,
	 * so the field is set to "0.5" and the up button is disabled.
	 */
	private void increaseLot(EditText editText, double step, double max, View upBtn,
			int pos) {

		updating = false;
		String s = formatLot(editText, step * 1);

		editText.setText(s);
		if (Double.parseDouble(editText.getText().toString()) >= max) {
			editText.setText(max + "");
			upBtn.setEnabled(false);
		}

		lotSteps[pos] = Double.parseDouble(editText.getText().toString());
		updating = true;

	}

	/**
	 * The first step runs 100 ms after the press, and further steps follow every 200 ms while
	 * touchHeld stays true. A tap released within 100 ms still gives exactly one step.
	 */
	private void startRepeat(final EditText editText, final double step,
			final double max, final int direction, final View upButton, final int pos) {
		// A new Handler on the calling thread, which is the UI thread for touch events, so the
		// steps touch the views on that thread.
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (direction == 1)
					decreaseLot(editText, step, max, upButton, pos);
				else
					increaseLot(editText, step, max, upButton, pos);
				// The check comes after the step, so releasing the button stops only the next
				// repeat, not the step already running.
				if (touchHeld) {
					handler.postDelayed(this, 200);
				}
			}
		}, 100);
	}

	/**
	 * Works in hundredths and pads to four characters with zeros. For example, "0.10" plus a step
	 * of 0.05 gives 10 + 5 = 15, which is 0.15 and shown as "0.15". A sum of 0.1 formats as "0.1 "
	 * and becomes "0.10". Results of zero or below return "0.01". An empty or unparsable field
	 * counts as zero, so a step starts again from nothing.
	 */
	private String formatLot(EditText lotEditText, double step) {
		// Both the current lot and the step are rounded to whole hundredths before adding, so sums
		// of fractions like 0.1 + 0.2 do not show binary rounding noise.
		try {
			long lotFin = 0;
			try {
				lotFin = Math.round(Double.parseDouble(lotEditText.getText()
						.toString()) * 100);
			} catch (NumberFormatException e) {
			}
			long lotStep = Math.round(step * 100);
			double val = (lotFin + lotStep) / 100d;
			if (val > 0)
				return String.format("%-4s", (val)).replace(' ', '0');
			else
				return "0.01";
		} catch (Exception e) {
		}
		// An empty string is returned only if formatting itself throws.
		return "";

	}

}
