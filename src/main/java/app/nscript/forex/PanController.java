/*
 * Resizes and collapses the panels of Main2Activity: a top container holding side-by-side quotes
 * and candle portions, and a bottom drag panel, divided by the pan3 handle. The constructor finds
 * every view from the drag panel and its parent and caches their LinearLayout.LayoutParams; each
 * change edits these cached objects and re-applies them. A one-shot global layout listener sets
 * the first sizes and then calls the LayoutCallback. Touching the handle sets dragging, and the
 * parent's touch listener then moves the split and stores the top height in PrefStore. Collapse
 * and maximize calls record sizes in the saved fields and set flags, which the matching restore
 * calls read back.
 */
package app.nscript.forex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.imctrades.com.R;
import app.nscript.operation.OrderOperations;

/** 
 * Manages the resizable quote, candle and trade panels of Main2Activity.
 */
public class PanController {
	FrameLayout dragPanel;
	View parentContainer;
	LinearLayout topContainer;
	LinearLayout toolbarContainer;
	final String TAG = "PanListener";
	View bottomHandle;
	View topHandle;
	View toolbarIcon;
	Toolbar toolbar;
	LinearLayout quotesPortion;
	LinearLayout candlePortion;
	private Activity activity;
	/**
	 * Cached from the views in the constructor; the methods change their height or width and pass
	 * the same objects back to setLayoutParams.
	 */
	LinearLayout.LayoutParams topParams, dragParams, quotesParams, candleParams;
	public boolean panelEnabled = true;
	/**
	 * dragging is set by a touch on the top handle and cleared when that gesture ends. Because of
	 * the collapsed flags, each collapse, maximize and restore method returns false without change
	 * when the other two panels are both collapsed.
	 */
	boolean dragging = false, draggingWidth = false, quotesCollapsed, candlesCollapsed, topCollapsed;
	LinearLayout.LayoutParams savedQuoteParams;

	/**
	 * True once collapseQuotes or collapseCandles has left both portions collapsed and called
	 * collapseBoth; the next restoreQuotes or restoreCandles puts the heights back first.
	 */
	boolean layoutAdjusted;
	/**
	 * Sizes recorded just before a collapse or maximize so the matching restore can return to
	 * them; each stays 0 until first recorded.
	 */
	int savedTopHeight = 0, savedCandleWidth = 0, savedQuoteWidth = 0, savedBottomHeight = 0;
	private int toolbarHeight = 0;
	/**
	 * Width of the toolbar container at the first layout, subtracted wherever a portion is sized
	 * to the remaining width.
	 */
	private int leftOffset = 0;
	private int screenWidth = 0;
	LayoutCallback layoutListener = null;
	OrderOperations tradeHelper = null;
	int mode = 0;

	public PanController(View view) {

		try {
			// A context that is not an Activity ends construction here with the views left unset.
			activity = (Activity) view.getContext();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Display width, which resetLayout uses to stretch the quotes portion.
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		toolbarIcon = activity.findViewById(R.id.tb_icon);
		toolbar = (Toolbar) activity.findViewById(R.id.toolbar1);
		toolbarContainer = (LinearLayout) activity.findViewById(R.id.tb_container);
		dragPanel = (FrameLayout) view;
		parentContainer = (View) dragPanel.getParent();
		topContainer = (LinearLayout) parentContainer.findViewById(R.id.container3_rev);
		topHandle = parentContainer.findViewById(R.id.pan3);
		bottomHandle = topContainer.findViewById(R.id.pan4);
		quotesPortion = (LinearLayout) activity.findViewById(R.id.portion_quoes);
		candlePortion = (LinearLayout) activity.findViewById(R.id.portion_candle);
		topParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
		dragParams = (LinearLayout.LayoutParams) dragPanel.getLayoutParams();
		quotesParams = (LinearLayout.LayoutParams) quotesPortion.getLayoutParams();
		candleParams = (LinearLayout.LayoutParams) candlePortion.getLayoutParams();
		// The listeners are attached only after every view and LayoutParams above is cached, since
		// they read them.
		setupLayoutListener();
		setupDragListener();
		setupTopHandle();

		tradeHelper = new OrderOperations((Activity) view.getContext());

	}

	/**
	 * Used when both portions are collapsed: after the previous heights are saved, the top
	 * container drops to 0 height and the drag panel takes the parent's full height.
	 */
	private void collapseBoth() {
		dragPanel.setVisibility(View.VISIBLE);
		topHandle.setVisibility(View.VISIBLE);

		savedTopHeight = topParams.height;
		topParams.height = 0;
		topContainer.setLayoutParams(topParams);

		savedBottomHeight = dragParams.height;
		dragParams.height = parentContainer.getHeight();
		dragPanel.setLayoutParams(dragParams);

	}

	private void setupLayoutListener() {
		topContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						ViewTreeObserver obs = topContainer.getViewTreeObserver();
						// The listener removes itself on its first pass, so this sizing runs once;
						// the two calls are the newer and older names of the same removal.
						if (obs.isAlive()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								obs.removeOnGlobalLayoutListener(this);
							} else {
								obs.removeGlobalOnLayoutListener(this);
							}

							toolbarHeight = toolbar.getHeight();
							LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) toolbarIcon.getLayoutParams();
							// The toolbar icon is given the toolbar's measured height.
							lParams.height = toolbarHeight;
							toolbarIcon.setLayoutParams(lParams);
							leftOffset = toolbarContainer.getWidth();



							int topHeight = PrefStore.getTradeHeight(activity);
							// A stored height of 0 means none was saved, so the top takes two
							// thirds of the parent: 900 pixels give 900 / 3 * 2 = 600.
							if (topHeight != 0) {
								topParams.height = topHeight;
							} else {
								topParams.height = (parentContainer.getMeasuredHeight() / 3) * 2;
							}


							topContainer.setLayoutParams(topParams);
							// Quotes get a third of the width left beside the toolbar container:
							// 1200 wide with a 120 offset gives 360.
							quotesParams.width = (int) (((parentContainer.getMeasuredWidth() - leftOffset)) / 3f);
							quotesPortion.setLayoutParams(quotesParams);
							// The callback runs only after the sizes above are applied.
							if (layoutListener != null)
								
								layoutListener.onLayoutReady();
						}
					}
				});
	}

	private void setupTopHandle() {
		topHandle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Returns false so this listener does not consume the touch; it only sets the flag
				// that the parent container's listener checks.
				dragging = true;

				return false;
			}
		});

	}

	private void setupDragListener() {
		parentContainer.setOnTouchListener(new View.OnTouchListener() {
			int originalTop = 0;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Outside a drag the touch is not consumed.
				if (!dragging && !draggingWidth) {
					return false;
				}
				if (dragging) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Distance from the touch-down point to the parent's bottom edge, used at
						// release if the panel snaps.
						originalTop = (view.getHeight() - (int) event.getY());
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE
							|| event.getAction() == MotionEvent.ACTION_UP) {

						int y = (int) event.getY();
						// The bottom panel gets whatever lies below the finger: in a 1000-pixel
						// parent, y = 700 gives 300 to the bottom and 700 to the top.
						int newHeight = view.getHeight() - y;
						int minTradeHeight;
						// The trade fragment's headerHeight is the smallest bottom height allowed;
						// if it cannot be read, the event is consumed and nothing moves.
						try {
							minTradeHeight = ((Main2Activity) activity).tradeFragment.headerHeight;
						} catch (Exception e) {
							e.printStackTrace();
							return true;
						}
						// A move that would leave the bottom at or under the header height is
						// ignored, and the previous split stays.
						if (newHeight > minTradeHeight) {

							int topHeight = (int) event.getY();
							// The top never shrinks below half the parent: in a 1000 pixel parent
							// a drag to y = 400 still gives 500, and the bottom the other 500.
							int cut = parentContainer.getHeight() * 3 / 6;
							if (topHeight < cut) {
								topHeight = cut;
								newHeight = view.getHeight() - topHeight;
							}

							dragParams.height=newHeight;
							// The top height is stored in PrefStore on every accepted move, and
							// the first layout pass reads it back.
							PrefStore.setTradeHeight(activity, topHeight);
							topParams.height = topHeight;
							topContainer.setLayoutParams(topParams);

						}
					}

					if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {

						dragging = false;
						savedBottomHeight = dragParams.height;
						int monitorBoundary = 10;
						int minTradeHeight;
						try {
							minTradeHeight = ((Main2Activity) activity).tradeFragment.headerHeight;
						} catch (Exception e) {
							e.printStackTrace();
							return true;
						}
						// A release that leaves the bottom within 10 pixels of the header height
						// snaps to maximizeTop. The saved heights are then replaced with values
						// derived from the touch-down distance, so a later restore uses those, and
						// the updown icon changes.
						if (Math.abs(dragParams.height - minTradeHeight) <= monitorBoundary) {
							int tempOriginalTop=topParams.height-originalTop;
							maximizeTop();
							savedBottomHeight=originalTop;
							savedTopHeight=tempOriginalTop;
							
							((ImageView) activity.findViewById(R.id.updown)).setImageResource(R.drawable.up_dark);
						
						} else {
							// Dragging away from a maximized top clears topCollapsed, records the
							// current top height and switches the updown icon back.
							if (topCollapsed) {
								topCollapsed = false;
								savedTopHeight = topParams.height;
								
								((ImageView) activity.findViewById(R.id.updown)).setImageResource(R.drawable.down_dark);
							}
						}

					}

				}

				if (draggingWidth) {

					if (event.getAction() == MotionEvent.ACTION_MOVE
							|| event.getAction() == MotionEvent.ACTION_UP) {

						// The quotes width is the touch x minus the toolbar offset: x = 500 with a
						// 120 offset gives 380.
						int x = (int) event.getX();
						int rightPortion = x - leftOffset;
						quotesParams.width = rightPortion;
						quotesPortion.setLayoutParams(quotesParams);
					}

					if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						draggingWidth = false;
					}
				}
				// Every event during a drag is consumed.
				return true;
			}

		});

	}

	/**
	 * Hides the candle portion and the handle between the portions and lets quotes fill the width
	 * beside the toolbar container, keeping the old width for restoreQuotes.
	 */
	public boolean collapseQuotes() {
		if (candlesCollapsed && topCollapsed)
			return false;
		quotesCollapsed = true;
		candlePortion.setVisibility(View.GONE);
		bottomHandle.setVisibility(View.GONE);
		savedQuoteWidth = quotesParams.width;
		quotesParams.width = (parentContainer.getWidth() - leftOffset);
		quotesPortion.setLayoutParams(quotesParams);
		// If candles are already collapsed as well, both portions are gone, so the whole top is
		// folded away and layoutAdjusted marks that the heights must come back on restore.
		if (quotesCollapsed && candlesCollapsed) {
			collapseBoth();
			layoutAdjusted = true;
		}
		return true;
	}

	/**
	 * Leaves the bottom panel only its header: a 1000-pixel parent with an 80-pixel header gives
	 * 920 to the top and 80 to the bottom, and both old heights are saved for restoreTop.
	 */
	public boolean maximizeTop() {
		if (candlesCollapsed && quotesCollapsed)
			return false;
		topCollapsed = true;

		savedTopHeight = topParams.height;
		topParams.height = parentContainer.getHeight() - ((Main2Activity) activity).tradeFragment.headerHeight;
		topContainer.setLayoutParams(topParams);

		savedBottomHeight = dragParams.height;
		dragParams.height = ((Main2Activity) activity).tradeFragment.headerHeight;
		dragPanel.setLayoutParams(dragParams);

		return true;
	}

	public boolean collapseCandles() {
		if (topCollapsed && quotesCollapsed)
			return false;
		candlesCollapsed = true;
		quotesPortion.setVisibility(View.GONE);
		bottomHandle.setVisibility(View.GONE);
		savedCandleWidth = candleParams.width;
		candleParams.width = (parentContainer.getWidth() - leftOffset);
		candlePortion.setLayoutParams(candleParams);
		if (quotesCollapsed && candlesCollapsed) {
			collapseBoth();
			layoutAdjusted = true;
		}
		// panelEnabled stays false until restoreCandles sets it back.
		panelEnabled = false;
		return true;
	}

	/**
	 * Only tablets hide the toolbar container.
	 */
	public void hideToolbar() {
		if (((Main2Activity) activity).isTablet)
			toolbarContainer.setVisibility(View.GONE);
	}

	/**
	 * Hides the bottom panel and the handle and gives the top the parent's full height; dragParams
	 * keeps its height, which is recorded for restoreTop.
	 */
	public boolean collapseTopPanel() {
		if (candlesCollapsed && quotesCollapsed)
			return false;
		topCollapsed = true;
		dragPanel.setVisibility(View.GONE);
		topHandle.setVisibility(View.GONE);

		savedTopHeight = topParams.height;
		topParams.height = parentContainer.getHeight();
		topContainer.setLayoutParams(topParams);
		savedBottomHeight = dragParams.height;

		return true;
	}

	public boolean isTopCollapsed() {
		return topCollapsed;
	}

	/**
	 * Lays the panels out again after the chart pane's content changed (Main2Activity.refreshChart).
	 */
	public void refresh() {
		parentContainer.requestLayout();
	}

	public void setLayoutListener(LayoutCallback listener) {
		layoutListener = listener;
	}

	/**
	 * Acts only on tablets and only after resetLayout has stored savedQuoteParams: it re-applies
	 * them, undoes the quotes collapse and puts back the top height; any exception is printed and
	 * ignored.
	 */
	public void restoreQuotesParams() {
		if (((Main2Activity) activity).isTablet) {
			try {
				if (savedQuoteParams != null) {
					quotesPortion.setLayoutParams(savedQuoteParams);
					restoreQuotes();
					restoreTopHeight();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean restoreQuotes() {
		if (candlesCollapsed && topCollapsed)
			return false;
		quotesCollapsed = false;

		// Heights changed by collapseBoth are restored before the width.
		if (layoutAdjusted) {
			layoutAdjusted = false;
			restoreTopHeight();
			dragParams.height = savedBottomHeight;
			dragPanel.setLayoutParams(dragParams);
		}
		candlePortion.setVisibility(View.VISIBLE);
		// The handle between the portions comes back only if candles are not still collapsed.
		if (!candlesCollapsed) {
			bottomHandle.setVisibility(View.VISIBLE);
		}
		quotesParams.width = savedQuoteWidth;
		quotesPortion.setLayoutParams(quotesParams);
		return true;
	}

	/**
	 * On tablets only: hides the toolbar, collapses quotes and the top panel, saves the quotes
	 * LayoutParams for restoreQuotesParams, widens quotes to the full display width and drops the
	 * layout callback.
	 */
	public void resetLayout() {

		if (((Main2Activity) activity).isTablet) {
			hideToolbar();
			collapseQuotes();
			collapseTopPanel();
			savedQuoteParams = (LinearLayout.LayoutParams) quotesPortion.getLayoutParams();
			quotesParams.width = screenWidth;
			quotesPortion.setLayoutParams(quotesParams);
			layoutListener = null;
		}
	}

	/**
	 * Reverses collapseTopPanel or maximizeTop using the heights they saved.
	 */
	public boolean restoreTop() {
		if (candlesCollapsed && quotesCollapsed)
			return false;
		topCollapsed = false;
		dragPanel.setVisibility(View.VISIBLE);
		topHandle.setVisibility(View.VISIBLE);

		topParams.height = savedTopHeight;
		topContainer.setLayoutParams(topParams);

		dragParams.height = savedBottomHeight;
		dragPanel.setLayoutParams(dragParams);

		return true;
	}

	public boolean restoreCandles() {
		if (topCollapsed && quotesCollapsed)
			return false;
		candlesCollapsed = false;
		// Mirrors restoreQuotes for the candle portion.
		if (layoutAdjusted) {
			layoutAdjusted = false;
			restoreTopHeight();
			dragParams.height = savedBottomHeight;
			dragPanel.setLayoutParams(dragParams);
		}
		quotesPortion.setVisibility(View.VISIBLE);
		if (!quotesCollapsed) {
			bottomHandle.setVisibility(View.VISIBLE);
		}
		candleParams.width = savedCandleWidth;
		candlePortion.setLayoutParams(candleParams);
		panelEnabled = true;
		return true;
	}

	/**
	 * Restores the top height and shows the bottom panel and handle without touching dragParams,
	 * so the bottom keeps its current height.
	 */
	public boolean restoreTopHeight() {
		if (candlesCollapsed && quotesCollapsed)
			return false;
		topCollapsed = false;
		dragPanel.setVisibility(View.VISIBLE);
		topHandle.setVisibility(View.VISIBLE);

		topParams.height = savedTopHeight;
		topContainer.setLayoutParams(topParams);
		return true;
	}
}
