/*
 * Drives a candlestick chart and toolbar drop-downs for a Main2Activity host, working mostly
 * through views and state that the activity owns. Once the activity exists, the fragment finds the
 * chart in the activity's layout, styles it and fills it from the activity's symbolNames and
 * entries. Dragging the chart to translation 0 sends a request for older candles over the
 * activity's socket client. The toolbar's candle-type item opens a popup whose row clicks write
 * the choice to PrefStore or LoginPrefs and ask the activity to refresh. The activity's shared web
 * view is added to screen1 in onResume and removed in onPause, so those two calls must stay
 * paired.
 */
package app.candlechart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.TerminalConfig;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.operation.Logger;

import com.github.mikephil.charting.charts.CandleStickChart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Many methods cast getActivity() to Main2Activity, so the fragment only works when hosted by that
 * activity.
 */
public class CandleChartFragment extends Fragment {
    /**
     * The views below are looked up through the activity in onActivityCreated, not through the
     * view returned by onCreateView.
     */
    public ProgressBar progressBar;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    LayoutInflater inflater;
    public CandleStickChart chart;
    public TextView chartInfo1, chartInfo2;
    public WebView webView;
    /**
     * Static, so its value is shared by every instance; set to true each time a history request is
     * sent.
     */
    static boolean historyRequested = false;
    private final String mobileUrl = "file:///android_asset/check/mobile.html";
    private final String logTag = "CandleChartFragment";

    int currentIndex = 0;
    /**
     * Holds the most recent popup built by showPopup; the row click listeners read it when clicked
     * to dismiss it.
     */
    private PopupWindow popupWindow = null;
    TextView candleTypeView;
    public ImageView snapshotPreview;
    public CandleChartFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CandleChartFragment newInstance(int sectionNumber) {
        CandleChartFragment fragment = new CandleChartFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one clickable row per entry of tabs inside popup_content and shows the result as a
     * drop-down under candleTypeView, returning it. The type argument picks both how each row is
     * laid out and what a click does. candleTypeView is set in onCreateOptionsMenu, so the menu
     * has to exist first. Any exception is printed and the popupWindow field is returned as it
     * stood, which can be null or an earlier popup.
     */
    public PopupWindow showPopup(final String[] tabs, final int type) {

        try {
            Context mContext = getActivity().getApplicationContext();
            inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_content, null);
            LinearLayout rowList = (LinearLayout) popupView
                    .findViewById(R.id.lineardropdown);

            if (Main2Activity.isCryptoTheme) {
                View scroll = popupView.findViewById(R.id.scrollView1);
                scroll.setBackgroundResource(R.color.symbolTxt);
            }
            // A new list is made per call, and arrows are added only for the sort and
            // time-interval types, one per row in row order, so index i here matches row tag i.
            arrowViews = new ArrayList<>();
            for (int i = 0; i < tabs.length; i++) {

                ImageView arrow;

                // Linearlayout
                LinearLayout rowLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rowLayout.setLayoutParams(lp);
                rowLayout.setOrientation(LinearLayout.VERTICAL);

                TextView iconTxt = new TextView(getActivity());

                // Textview
                TextView rowTextView = new TextView(getActivity());
                LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // The first row gets a 10 px top margin, every later row 15 px.
                if (i == 0)
                    textlp.setMargins(30, 10, 30, 5);
                else
                    textlp.setMargins(30, 15, 30, 5);

                rowTextView.setLayoutParams(textlp);
                rowTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                rowTextView.setText(tabs[i]);

                if (Main2Activity.isCryptoTheme)
                    rowTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                else
                    rowTextView.setTextColor(getResources().getColor(R.color.black));


                LinearLayout layout = null;
                // Sort and time-interval rows put an arrow image to the left of the text in a
                // horizontal layout; every other type gets the bare text view.
                if (type == R.id.action_updown_type || type == R.id.action_time_interval) {
                    float scale = getResources().getDisplayMetrics().density;

                    // Linearlayout
                    layout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    layout.setLayoutParams(parm);
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    FrameLayout frameLayout = new FrameLayout(getActivity());
                    FrameLayout.LayoutParams flay = new FrameLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    iconTxt.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                    iconTxt.setVisibility(View.VISIBLE);
                    if (Main2Activity.isCryptoTheme)
                        iconTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                    else
                        iconTxt.setTextColor(getResources().getColor(R.color.black));
                    iconTxt.setText("aad ");

                    arrow = new ImageView(getActivity());
                    // 25 dp per side: a density of 2.75 gives 68 px.
                    LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams((int) (scale * 25), (int) (scale * 25));

                    // The arrow's tag holds a sort direction, true meaning the up arrow. Only the
                    // row matching the stored selector shows its arrow. Hidden rows carry the
                    // stored direction, so choosing one keeps the current direction.
                    if (type == R.id.action_updown_type) {
                        if (LoginPrefs.getTradeSelector(getActivity()) == i) {
                            arrow.setVisibility(View.VISIBLE);
                            if (LoginPrefs.isTradeSelectorOrder(getActivity())) {
                                if (Main2Activity.isCryptoTheme)
                                    arrow.setImageResource(R.drawable.arrow_up_crypto);
                                else
                                    arrow.setImageResource(R.drawable.arrow_up);
                                arrow.setTag(true);
                            } else {
                                if (Main2Activity.isCryptoTheme)
                                    arrow.setImageResource(R.drawable.arrow_down_crypto);
                                else
                                    arrow.setImageResource(R.drawable.arrow_down);
                                arrow.setTag(false);
                            }
                        } else {
                            arrow.setVisibility(View.INVISIBLE);
                            if (Main2Activity.isCryptoTheme)
                                arrow.setImageResource(R.drawable.arrow_down_crypto);
                            else
                                arrow.setImageResource(R.drawable.arrow_down);
                            arrow.setTag(LoginPrefs.isTradeSelectorOrder(getActivity()));
                        }
                    }
                    // For time intervals the arrow only marks the stored choice with an up icon
                    // and gets no tag.
                    if (type == R.id.action_time_interval) {
                        if (LoginPrefs.getTimeTrade(getActivity()) == i) {
                            arrow.setVisibility(View.VISIBLE);

                            if (Main2Activity.isCryptoTheme)
                                arrow.setImageResource(R.drawable.arrow_up_crypto);
                            else
                                arrow.setImageResource(R.drawable.arrow_up);
                        }
                        else
                            arrow.setVisibility(View.INVISIBLE);
                    }
                    layout.setGravity(Gravity.CENTER);
                    arrow.setLeft((int) (10 * scale));
                    layout.addView(arrow, arrowParams);
                    layout.addView(rowTextView);
                    arrowViews.add(arrow);
                }

                // The row index is stored as the tag; the click listener reads it back as the
                // chosen position in tabs.
                rowLayout.setTag(i);

                // Divider
                View divider = new View(getActivity());

                // Each row ends with a 1 px divider 10 px below its content.
                LinearLayout.LayoutParams viewparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                viewparam.setMargins(0, 10, 0, 0);
                divider.setLayoutParams(viewparam);

                if (type == R.id.action_updown_type || type == R.id.action_time_interval){
                    rowLayout.addView(layout);
                }else{
                    rowLayout.addView(rowTextView);
                }


                // Last index of tabs; the final row's divider gets no background color, so it
                // doesn't show.
                int size = tabs.length - 1;
                if (size != i) {
                    // set different color for the divider
                    try {
                        if (Main2Activity.isCryptoTheme)
                            divider.setBackgroundColor(getMainActivity().getResources().getColor(R.color.line1));
                        else
                            divider.setBackgroundColor(getMainActivity().getResources().getColor(R.color.base_line));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // add the divider to rowLayout
                rowLayout.addView(divider);

                if (Main2Activity.isCryptoTheme)
                    rowLayout.setBackgroundResource(R.drawable.but_sel_lb_crypto);
                else
                    rowLayout.setBackgroundResource(R.drawable.but_sel_lb);

                rowList.addView(rowLayout);
                // Each branch tests type separately, so exactly one of them acts for a given
                // popup.
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Main2Activity activity = (Main2Activity) getActivity();
                        // Unboxes the row index set by setTag(i) above.
                        int id = (int) v.getTag();

                        if (type == R.id.action_symbols_type) {
                            LoginPrefs.setTimeTradeSymbols(getActivity(), tabs[id]);
                            activity.tradeFragment.applyFilter();
                        }

                        // Stores the chosen index; index 4 opens the activity's date picker
                        // instead of refreshing the trade list straight away.
                        if (type == R.id.action_time_interval) {
                            LoginPrefs.setTimeTrade(getActivity(), id);
                            if (id == 4) {
                                activity.showDatePickerDialog(getActivity());
                            } else {
                                activity.tradeFragment.refreshFromActivity();
                            }
                        }

                        // With stored selector 2 ascending (true): tapping row 2 stores (2,
                        // false); tapping row 0 stores (0, true), because the hidden arrow's tag
                        // carries the stored direction.
                        if (type == R.id.action_updown_type) {
                            boolean value = false;

                            // tapping the current sort column flips the direction
                            if (LoginPrefs.getTradeSelector(getContext()) == id) {
                                value = !(boolean) arrowViews.get(id).getTag();
                                LoginPrefs.setTradeSelector(getActivity(), id, value);
                            } else {
                                value = (boolean) arrowViews.get(id).getTag();
                                LoginPrefs.setTradeSelector(getActivity(), id, value);
                            }
                            activity.tradeFragment.applyFilter();
                        }
                        // The popup closes before the candle and currency checks, so it is
                        // dismissed even when those return early.
                        popupWindow.dismiss();

                        if (type == R.id.action_candle_type) {
                            // Choosing the candle type already stored returns without writing or
                            // refreshing; id indexes TerminalConfig.timeframeNames, which is the
                            // array onCreateOptionsMenu passes.
                            if (PrefStore.getCandleType(v.getContext()) == id) return;
                            PrefStore.setCandleType(v.getContext(), id);
                            activity.refreshPageData();
                        } else if (type == R.id.action_currency_type) {
                            // Currency is compared and stored as the row text itself, not as an
                            // index.
                            if (PrefStore.getCurrencyType(v.getContext()).equals(tabs[id]))
                                return;
                            PrefStore.setCurrencyType(v.getContext(), tabs[id]);
                            activity.refreshPageData();
                        }
                    }
                });

            }
            // Measures the content at its natural size, unconstrained by any parent, before it is
            // placed in the popup.
            popupView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            // The final true makes the popup focusable, so it takes input focus while shown.
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            Drawable background = getResources().getDrawable(
                    android.R.drawable.screen_background_light);

            if (Main2Activity.isCryptoTheme) {
                popupWindow.setBackgroundDrawable(new ColorDrawable(getActivity()
                        .getResources().getColor(R.color.colorPrimary)));
            } else
                popupWindow.setBackgroundDrawable(background);

            // Anchored below candleTypeView and shifted 30 px to the left.
            popupWindow.showAsDropDown(candleTypeView, -30, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow;

    }

    /**
     * Arrow images of the last popup, indexed by row; stays empty for popup types without arrows.
     */
    List<ImageView> arrowViews = null;

    /**
     * Declared to throw, so callers wrap it in try/catch; a host that is not a Main2Activity fails
     * the cast here.
     */
    Main2Activity getMainActivity() throws Exception {
        return ((Main2Activity) getActivity());
    }


    /**
     * Moves the activity's shared web view into screen1 and clears chartBlocked. Exceptions are
     * printed, not thrown.
     */
    public void showWebView() {
        try {

            // The shared web view is only created when the static webViewLoaded flag says it isn't
            // loaded yet.
            if (!Main2Activity.webViewLoaded) {
                getMainActivity().createWebView();
            }
            // Only on non-tablets is container007 emptied before the web view is placed.
            if (!Main2Activity.isTablet) {
                FrameLayout container007 = (FrameLayout) getMainActivity().findViewById(R.id.container007);
                container007.removeAllViews();
            }
            getMainActivity().chartBlocked = false;


            webView = getMainActivity().webView;

            FrameLayout screen1 = (FrameLayout) getMainActivity().findViewById(R.id.screen1);
            // addView throws when webView already has a parent; that exception is printed and the
            // view stays where it was.
            screen1.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The try block ends before showSideContainers and refreshChart, so those two calls run
        // even when a chart setup step throws.
        try {
            super.onActivityCreated(savedInstanceState);

            ((Main2Activity) getActivity()).selectTabByIndex(1);
            // The host is also marked as tab 1 here, matching setTabState(1) in onResume.
            final Main2Activity activity = (Main2Activity) getActivity();

            snapshotPreview = (ImageView) getActivity().findViewById(R.id.snapshot_preview);
            progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar12);
            progressBar.setVisibility(View.GONE);

            chart = (CandleStickChart) getActivity().findViewById(R.id.chart1);

            chart.setDescription("");
            chartInfo1 = (TextView) getActivity().findViewById(R.id.tv_chart_info1);
            chartInfo2 = (TextView) getActivity().findViewById(R.id.tv_chart_info2);

            // enable touch gestures and scaling
            chart.setPinchZoom(true);
            chart.setScaleEnabled(true);
            chart.setBackgroundColor(Color.WHITE);
            chart.setDrawGridBackground(true);
            chart.setAutoScaleMinMaxEnabled(true);

            // x-axis setup
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(10);
            xAxis.setDrawGridLines(true);
            xAxis.setLabelsToSkip(6);
            xAxis.setAvoidFirstLastClipping(true);

            xAxis.enableGridDashedLine(5f, 5f, 0f);

            // The left axis is configured but disabled, so only the right axis draws labels.
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setLabelCount(3, true);
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setStartAtZero(false);

            YAxis rightAxis = chart.getAxisRight();

            rightAxis.setEnabled(true);
            // Forces exactly 7 evenly spaced price labels, formatted by ChartValueFormatter.
            rightAxis.setLabelCount(7, true);
            rightAxis.setDrawAxisLine(true);
            rightAxis.setStartAtZero(false);

            rightAxis.setDrawGridLines(true);
            rightAxis.setValueFormatter(new ChartValueFormatter());
            rightAxis.enableGridDashedLine(5f, 5f, 0f);

            // Caps the visible x-range at 10 entries, so the chart can be scrolled sideways.
            chart.setVisibleXRangeMaximum(10);
            chart.getLegend().setEnabled(false);

            // add data
            ChartData<CandleDataSet> dataset = new CandleData(activity.symbolNames, activity.createChartDataSet(activity.entries));
            // The data just built takes activity.symbolNames as x labels and a set made from
            // activity.entries; numbers are not drawn on each candle.
            dataset.setDrawValues(false);
            dataset.setHighlightEnabled(true);
            chart.setData((CandleData) dataset);

            chart.invalidate();
            chart.setDragDecelerationEnabled(true);
            // The listener drives history loading when the chart is dragged to its left edge.
            chart.setOnChartGestureListener(new ChartGestureListener(chart));
            // Friction of 0.90 lets a drag glide before stopping; onChartTranslate sets it to 0
            // once a history request is sent.
            chart.setDragDecelerationFrictionCoef(0.90f);
        }catch (Exception e){
            e.printStackTrace();
        }

        ((Main2Activity) getActivity()).showSideContainers();
        ((Main2Activity)getActivity()).refreshChart();

    }

    /**
     * Gesture callbacks for the chart. Only onChartTranslate has a body; the other callbacks are left empty.
     */
    class ChartGestureListener implements OnChartGestureListener {

        /**
         * The chart whose view port is read on each translate callback.
         */
        CandleStickChart chart;
        /**
         * Last value seen from handler.getTransX(), starting at 0f.
         */
        float lastTransX = 0f;
        ChartGestureListener(CandleStickChart chart){
            this.chart = chart;
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        /**
         * Runs on every drag step. It reads the view port's translation and asks the server for
         * older candles only when the translation reaches exactly 0.
         */
        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {

            try {
                ViewPortHandler handler = chart.getViewPortHandler();

                // Horizontal zoom factor, used to compute the translation at the far end of the
                // content.
                float scaleX = handler.getScaleX();

                // Returns while the value from handler.getTransX() is unchanged since the last call, so
                // while the chart stays at 0 only the first call sends a history request. Another
                // is sent only after the value moves away and comes back.
                if(lastTransX == handler.getTransX()) return;
                // scrolled to the left edge: request older candles
                if (handler.getTransX() != -scaleX * (handler.contentWidth() - 1)) {
                    // A translation of exactly 0 is the only case that sends a request.
                    if (handler.getTransX() == 0) {
                        // The activity field used here is the one assigned in onCreateView. A
                        // stored start time of -99 skips the request.
                        long startTime = PrefStore.getStartTime(activity);
                        if (startTime != -99) {
                            // Request format: minutes/currency:from-to. With 5-minute candles,
                            // start time 1000000 and currency C: 5*60*120 = 36000, giving
                            // "5/C:964000-1000000", a span of 120 candles ending at the start
                            // time.
                            String request = TerminalConfig.timeframeMinutes[PrefStore.getCandleType(activity)] + "/" +
                                    PrefStore.getCurrencyType(activity) + ":" +
                                    (startTime - (TerminalConfig.timeframeMinutes[PrefStore.getCandleType(activity)] * 60) * 120) + "-" +
                                    startTime;
                            // From here on a drag stops as soon as the finger lifts, in place of
                            // the 0.90 glide set up at creation.
                            chart.setDragDecelerationFrictionCoef(0f);
                            historyRequested = true;
                            ((Main2Activity) getActivity()).isSubscribed = true;
                            ((Main2Activity) getActivity()).socketClient.send(request);
                        }
                    }
                }
                // Updated after every call that passes the early return, including ones that sent
                // nothing.
                lastTransX = handler.getTransX();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onChartFling(MotionEvent me, MotionEvent me1, float dX, float dY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float dX, float dY) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu gets called for this fragment.
        setHasOptionsMenu(true);

    }

    /**
     * Set in onCreateView and read by ChartGestureListener for PrefStore lookups.
     */
    Activity activity;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each try/catch prints its exception and lets the method go on.
        super.onCreateOptionsMenu(menu, inflater);
        // On tablets the items are looked up in tabletToolbar's menu instead of the menu passed in.
        if(Main2Activity.isTablet)
        {
            try {
                // On tablets the local menu variable is replaced by the tablet toolbar's menu, so
                // the items below are found there.
                menu = getMainActivity().tabletToolbar.getMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MenuItem candle = null;
        String menuName = null;
        try{
            ActionBar actionBar = ((Main2Activity) getActivity()).getSupportActionBar();
            // The stored candle type indexes timeframeNames, and the same array feeds the popup,
            // so a row index becomes the stored type.
            menuName = TerminalConfig.timeframeNames[PrefStore.getCandleType(getActivity())];
            String currency = PrefStore.getCurrencyType(getActivity());
            actionBar.setTitle(currency);
            candle = menu.findItem(R.id.action_candle_type);
            MenuItem orderItem = menu.findItem(R.id.action_order);
            // The order item is hidden when the activity says the current currency can't be
            // ordered; a missing item is skipped.
            if(!getMainActivity().canOrderSymbol(currency) && orderItem!= null)
            orderItem.setVisible(false);
        }catch (Exception e){e.printStackTrace();}

        // If the candle item was not found, the resulting exception is caught here and
        // candleTypeView is left unset.
        try{
            LinearLayout candleItem = (LinearLayout) candle.getActionView();
            candleTypeView = (TextView) candleItem.findViewById(R.id.candleType);
            candleTypeView.setText(menuName);
            // The click is set on the action view's layout rather than handled through
            // onOptionsItemSelected.
            candleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(TerminalConfig.timeframeNames, R.id.action_candle_type);
                }
            });
        }catch (Exception e){e.printStackTrace();}


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = getActivity();
        // Inflated without attaching to container; the chart views themselves are found later
        // through the activity.
        return inflater.inflate(R.layout.activity_candlechart, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Clears the action bar subtitle and lets the activity hide its tabs when the fragment
        // leaves.
        super.onDetach();
        ((Main2Activity) getActivity()).getSupportActionBar().setSubtitle(null);
        ((Main2Activity) getActivity()).hideTabsIfNeeded();
    }

    @Override
    public void onPause() {
        try {
            FrameLayout screen1 = (FrameLayout) getMainActivity().findViewById(R.id.screen1);
            // Detaches the shared web view so showWebView can add it to screen1 again on the next
            // resume.
            screen1.removeView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, placing the web view after onPause removed it.
        showWebView();
        ((Main2Activity) getActivity()).setTabState(1);

        // Page data refresh failures are printed rather than thrown.
        try{
            ((Main2Activity) getActivity()).refreshPageData();
        }catch (Exception e){e.printStackTrace();}
        Logger.debug("CandleChartFragment", "resume");

    }

}
