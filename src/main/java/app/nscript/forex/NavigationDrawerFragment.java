/*
 * Builds the app's side navigation drawer and the options-menu behaviour for whichever drawer
 * section is showing. The host activity calls setUp with the DrawerLayout, and the fragment sizes
 * the drawer and ties it to the action bar toggle. A row tap goes through selectItem, which stores
 * currentPosition, closes the drawer and asks the activity to show that section.
 * onCreateOptionsMenu inflates a menu chosen by currentPosition, and onOptionsItemSelected answers
 * its items. Those answers open dropdown popups built by showPopup, write the picked value to
 * LoginPrefs or PrefStore and then refresh the trade fragment or the page, or they put the
 * activity into picture-in-picture mode.
 */
package app.nscript.forex;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.operation.Logger;
import app.nscript.operation.MessageDialog;
import app.trade.DateRangeLabels;
import app.trade.TradeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Both are assigned only in setUp, so isDrawerOpen and selectItem see null and skip drawer
     * work until setUp has run.
     */
    public DrawerLayout drawerLayout;
    public View drawerContainer;
    /**
     * Set in onActivityCreated; showPopup and onOptionsItemSelected read it, so they depend on
     * that callback having run first.
     */
    Context context;
    String[] sectionTitles;

    /**
     * Rebuilt on each showPopup call, with one icon per row, but only for the time-interval and
     * sort menus. Index i matches row position i, and for the sort menu each icon's tag holds the
     * Boolean sort order that a click will use.
     */
    List<ImageView> checkIcons = null;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Whether or not the drawer has been "learned" (i.e., seen by the user.)
     */
    private boolean userLearnedDrawer;
    /**
     * Whether the state was restored from a saved instance.
     */
    private boolean fromSavedState;
    /**
     * Remembers the currently selected position in the drawer.
     */
    public int currentPosition = 0;
    /**
     * The inflated drawer list from onCreateView; it stays null while selectItem runs from
     * onCreate, so that call skips setItemChecked.
     */
    private ListView drawerListView;
    LayoutInflater inflater;
    /**
     * The menu item view the next popup drops down from; each caller sets it just before calling
     * showPopup.
     */
    View anchorView;
    /**
     * Holds the most recent popup, so a row's click listener can dismiss it. A new call replaces
     * it.
     */
    private PopupWindow popupWindow = null;
    /**
     * Created only on phones in onCreateView; tablets keep it null.
     */
    SymbolListAdapter adapter = null;
    final String LOGTAG =  "NavDrawerFragment";


    public NavigationDrawerFragment() {
    }

    /**
     * Casts the host to AppCompatActivity, so any other host fails with ClassCastException.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * The order is: record the position, mark the list row, close the drawer, then notify the
     * activity. callbacks is null before onAttach and after onDetach, and in those states only the
     * local state changes.
     */
    private void selectItem(int position) {

        currentPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }


        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
        if (callbacks != null) {
            // Show pressed item
            callbacks.showFragment(currentPosition);
        }
    }

    /**
     * Inflates popup_content and adds one vertical row per entry of popupItems, tagged with its
     * index. Rows for the sort and time-interval menus get an indicator icon beside the text;
     * other menus show text only. The rows' listeners route a click by menuId. Returns the popup
     * field, which keeps its previous value, possibly null, when an exception is thrown before the
     * new popup is assigned.
     */
    public PopupWindow showPopup(final String[] popupItems, final int menuId) {

        try {

            final Context myContext = getActivity().getApplicationContext();
            inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupView = inflater.inflate(R.layout.popup_content, null);
            LinearLayout linear = (LinearLayout) popupView.findViewById(R.id.lineardropdown);

            if (Main2Activity.isCryptoTheme) {
                final View wholePane = popupView.findViewById(R.id.scrollView1);
                wholePane.setBackgroundResource(R.color.symbolTxt);
            }

            checkIcons = new ArrayList<ImageView>();
            for (int i = 0; i < popupItems.length; i++) {
                LinearLayout eachItemLayout = new LinearLayout(getActivity());
                eachItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                eachItemLayout.setOrientation(LinearLayout.VERTICAL);
                TextView tradeTypeTxt = new TextView(getActivity());
                final LinearLayout layitem;
                ImageView checkImg;

                TextView tview = new TextView(getActivity());
                LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The first row sits 5 px below the top and later rows 10 px below the divider
                // above them.
                if (i == 0) tparams.setMargins(18, 5, 15, 0);
                else tparams.setMargins(18, 10, 15, 0);
                tview.setLayoutParams(tparams);
                tview.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                tview.setText(popupItems[i]);
                tview.setTextColor(Main2Activity.isCryptoTheme ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.black));

                // Only these two menus show a 25dp indicator icon beside the label. For example,
                // at density 2.0 the icon is 50 by 50 pixels.
                if (menuId == R.id.action_updown_type || menuId == R.id.action_time_interval) {
                    final float SCALE = getResources().getDisplayMetrics().density;
                    layitem = new LinearLayout(getActivity());
                    layitem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    layitem.setOrientation(LinearLayout.HORIZONTAL);


                    tradeTypeTxt.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                    tradeTypeTxt.setVisibility(View.VISIBLE);
                    tradeTypeTxt.setTextColor(Main2Activity.isCryptoTheme ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.black));
                    tradeTypeTxt.setText("aad ");


                    checkImg = new ImageView(getActivity());
                    LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams((int) (SCALE * 25), (int) (SCALE * 25));


                    if (menuId == R.id.action_updown_type) {
                        // For the stored sort column the arrow shows the stored order: up when
                        // isTradeSelectorOrder is true. Other rows hide the icon, but their tag
                        // still takes the stored order, so choosing a new column keeps the current
                        // direction.
                        Boolean arrowPos = false;

                        if (LoginPrefs.getTradeSelector(getActivity()) == i) {
                            checkImg.setVisibility(View.VISIBLE);
                            if (LoginPrefs.isTradeSelectorOrder(getActivity())) {
                                if (Main2Activity.isCryptoTheme)
                                    checkImg.setImageResource(R.drawable.arrow_up_crypto);
                                else
                                    checkImg.setImageResource(R.drawable.arrow_up);
                                arrowPos = true;
                            } else {
                                if (Main2Activity.isCryptoTheme)
                                    checkImg.setImageResource(R.drawable.arrow_down_crypto);
                                else checkImg.setImageResource(R.drawable.arrow_down);
                                arrowPos = false;

                            }
                        } else {
                            if (Main2Activity.isCryptoTheme)
                                checkImg.setImageResource(R.drawable.arrow_down_crypto);
                            else checkImg.setImageResource(R.drawable.arrow_down);
                            checkImg.setVisibility(View.INVISIBLE);
                            arrowPos = LoginPrefs.isTradeSelectorOrder(getActivity());

                        }
                        checkImg.setTag(arrowPos);
                    }
                    if (menuId == R.id.action_time_interval) {


                        // The stored interval index gets a visible up arrow; every other row keeps
                        // an invisible icon with no image.
                        if (LoginPrefs.getTimeTrade(getActivity()) == i) {
                            checkImg.setVisibility(View.VISIBLE);
                            if (Main2Activity.isCryptoTheme) checkImg.setImageResource(R.drawable.arrow_up_crypto);
                            else
                                checkImg.setImageResource(R.drawable.arrow_up);

                        } else {
                            checkImg.setVisibility(View.INVISIBLE);

                        }

                    }

                    layitem.setGravity(Gravity.CENTER);
                    checkImg.setLeft((int) (SCALE * 10));
                    layitem.addView(checkImg, imgParam);
                    layitem.addView(tview);
                    checkIcons.add(checkImg);
                } else {
                    layitem = null;
                }

                eachItemLayout.setTag(i);
                View hrView = new View(getActivity());
                LinearLayout.LayoutParams lparamv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lparamv.setMargins(0, 10, 0, 0);
                hrView.setLayoutParams(lparamv);


                // Icon rows add the horizontal layitem, which already contains tview; other menus
                // add tview directly. tview must never be added twice.
                if (menuId == R.id.action_updown_type || menuId == R.id.action_time_interval)
                    eachItemLayout.addView(layitem);
                else
                    eachItemLayout.addView(tview);
                // Every row gets a 1-pixel divider view, but only rows other than the last get a
                // line colour, so the last divider draws nothing.
                if (popupItems.length - 1 != i) {
                    hrView.setBackgroundColor(Main2Activity.isCryptoTheme ? this.context.getResources().getColor(R.color.line1) : this.context.getResources().getColor(R.color.base_line));
                }
                eachItemLayout.addView(hrView);

                if (Main2Activity.isCryptoTheme)
                    eachItemLayout.setBackgroundResource(R.drawable.but_sel_lb_crypto);
                else eachItemLayout.setBackgroundResource(R.drawable.but_sel_lb);


                linear.addView(eachItemLayout);

                eachItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Main2Activity mainActivity = (Main2Activity) getActivity();
                        // The tag set on the row is its index into popupItems and checkIcons.
                        int position = (Integer) v.getTag();

                        if (menuId == R.id.action_symbols_type) {
                            // Stores the symbol text itself, not its index, and then filters the
                            // trade list.
                            LoginPrefs.setTimeTradeSymbols(getActivity(), popupItems[position]);
                            mainActivity.tradeFragment.applyFilter();
                        }

                        if (menuId == R.id.action_time_interval) {
                            LoginPrefs.setTimeTrade(getActivity(), position);
                            // Index 5 opens the date picker instead of refreshing the list. For
                            // example, tapping index 2 stores 2 and refreshes the trade fragment
                            // straight away.
                            if (position == 5) {

                                mainActivity.showDatePickerDialog(getActivity());
                            } else {
                                mainActivity.tradeFragment.refreshFromActivity();
                            }

                        }
                        if (menuId == R.id.action_updown_type) {
                            // Tapping the current column flips its order, and tapping another
                            // column keeps the order held in that icon's tag. Example: selector 1
                            // with order true; tapping row 1 stores (1, false), and tapping row 2
                            // stores (2, true).
                            if (LoginPrefs.getTradeSelector(getContext()) == position)
                                LoginPrefs.setTradeSelector(getActivity(), position, !(Boolean) checkIcons.get(position).getTag());
                            else
                                LoginPrefs.setTradeSelector(getActivity(), position, (Boolean) checkIcons.get(position).getTag());

                            mainActivity.tradeFragment.applyFilter();
                        }

                        // The popup is dismissed before the checks below. Only a changed candle
                        // type or currency reaches refreshPageData, because re-picking the stored
                        // value returns and every other menu returns at once.
                        popupWindow.dismiss();
                        if (menuId == R.id.action_candle_type) {
                            if (PrefStore.getCandleType(v.getContext()) == position)
                                return;
                            PrefStore.setCandleType(v.getContext(), position);
                        } else if (menuId == R.id.action_currency_type) {
                            if (PrefStore.getCurrencyType(v.getContext()).equals(popupItems[position]))
                                return;
                            PrefStore.setCurrencyType(v.getContext(), popupItems[position]);
                        } else {
                            return;
                        }
                        mainActivity.refreshPageData();
                    }
                });
            }

            // Measuring with zero specs, that is UNSPECIFIED, gives the content its natural size
            // before a WRAP_CONTENT popup is made for it.
            popupView.measure(0, 0);
            // The last argument makes the popup focusable, so a tap outside or the back key closes
            // it.
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            Drawable lightBackground = getResources().getDrawable(android.R.drawable.screen_background_light);
            if (Main2Activity.isCryptoTheme)
                popupWindow.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.symbolTxt)));
            else
                popupWindow.setBackgroundDrawable(lightBackground);

            // The popup opens below anchorView, shifted 5 pixels right and 5 down.
            popupWindow.showAsDropDown(anchorView, 5, 5);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return popupWindow;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     */
    public void setUp(final int fragmentId, DrawerLayout drawerLayout) {
        // Needs an attached activity, because the drawer container is looked up by id in the
        // activity's view tree.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // Make the drawer two thirds of the layout's width
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width is the layout width minus a third of it, using integer division. For
                // example, 1080 gives 1080 - 360 = 720, and 1000 gives 1000 - 333 = 667.
                final DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) NavigationDrawerFragment.this.drawerLayout.findViewById(fragmentId).getLayoutParams();
                final int dlWidth = NavigationDrawerFragment.this.drawerLayout.getWidth();
                // Setting unchanged params would request another layout, and so on without end.
                if (layoutParams.width == dlWidth - dlWidth / 3) return;
                layoutParams.width = dlWidth - dlWidth / 3;
                NavigationDrawerFragment.this.drawerLayout.findViewById(fragmentId).setLayoutParams(layoutParams);
            }
        });

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // updateLoginInfo runs before the isAdded check, so it is called even when the
                // fragment has been removed.
                super.onDrawerOpened(drawerView);
                ((Main2Activity)getActivity()).updateLoginInfo();

                if (!isAdded()) {
                    return;
                }

                if (!userLearnedDrawer) {
                    // Remember that the user has opened the drawer.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // commit writes to disk synchronously, and the flag is read again in onCreate.
                    sp.edit().putBoolean("navigation_drawer_learned", true).commit();
                }
                // Rebuilding the options menu re-runs onCreateOptionsMenu, so the action items
                // follow the drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // syncState is deferred to the layout's message queue so that the toggle icon matches the
        // drawer's open or closed state once layout has settled.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });


        // setDrawerListener replaces any listener set earlier, so drawer events reach only this
        // toggle.
        drawerLayout.setDrawerListener(drawerToggle);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(LOGTAG, "onactivtycreate");
        setHasOptionsMenu(true);
        // setHasOptionsMenu makes the fragment's onCreateOptionsMenu and onOptionsItemSelected
        // take part in the activity's menu.
        context = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(LOGTAG, "attach");
        try {
            // The cast fails fast at attach time, so selectItem can call showFragment without
            // further checks.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle exists only after setUp, so a configuration change before setUp throws
        // NullPointerException.
        drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(LOGTAG, "oncreate");
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        // Restores the position written by onSaveInstanceState under the same key, and otherwise
        // keeps the default 0.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(currentPosition);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Positions 0 to 5 match the drawer rows, and -1 clears the menu. -2 shows the edit menu;
        // those negative values must be set on currentPosition from outside this fragment, because
        // drawer taps give only row indexes.
        if (currentPosition == 0) {
            menu.clear();
            inflater.inflate(Main2Activity.isCryptoTheme ? R.menu.sub_main_crypto : R.menu.sub_main, menu);
        } else if (currentPosition == 1) {
            menu.clear();
            inflater.inflate(Main2Activity.isCryptoTheme ? R.menu.main_crypto : R.menu.main, menu);
        } else if (currentPosition == 2) {
            menu.clear();
            if (Main2Activity.isCryptoTheme) {
                inflater.inflate(R.menu.trade_crypto, menu);
                // VERSION_CODES.O is API 26, so the picture-in-picture item appears only on phones
                // at API 27 or above. While the orders view is in select mode, the whole menu is
                // replaced by the settings menu.
                if (!Main2Activity.isTablet && Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {

                    menu.findItem(R.id.action_pip).setVisible(true);

                    TradeFragment fragment = ((Main2Activity) getActivity()).tradeFragment;
                    if (fragment != null && fragment.ordersView != null && fragment.ordersView.isSelectMode()) {
                        menu.clear();
                        inflater.inflate(R.menu.settings, menu);
                    }
                }
            } else {
                inflater.inflate(R.menu.trade, menu);
                if (!Main2Activity.isTablet && Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    menu.findItem(R.id.action_pip).setVisible(true);
                    TradeFragment fragment = ((Main2Activity) getActivity()).tradeFragment;
                    if (fragment != null && fragment.ordersView != null && fragment.ordersView.isSelectMode()) {
                        menu.clear();
                        inflater.inflate(R.menu.settings, menu);
                    }
                }
            }
        } else if (currentPosition == 3) {
            menu.clear();
            inflater.inflate(Main2Activity.isCryptoTheme ? R.menu.history_trade_crypto : R.menu.history_trade, menu);
        } else if (currentPosition == 4) {
            menu.clear();
            inflater.inflate(Main2Activity.isCryptoTheme ? R.menu.news_crypto : R.menu.news, menu);
        } else if (currentPosition == 5) {
            menu.clear();
            inflater.inflate(R.menu.settings, menu);
        } else if (currentPosition == -1) {
            menu.clear();
        }
        else if (currentPosition == -2) {
            menu.clear();
            inflater.inflate(R.menu.edit_main, menu);
        }
        if (!Main2Activity.isTablet) {
            try {
                // Any exception here, including a null adapter, is swallowed so that the menu is
                // still built.
                adapter.selectItem(currentPosition);

            } catch (Exception e) {

            }
        }

        // On tablets this replaces whatever was inflated above, so the position-based menus never
        // show there.
        if(Main2Activity.isTablet){
            menu.clear();
            inflater.inflate(R.menu.tablet_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debug(LOGTAG, "oncreateview");

        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        if (!Main2Activity.isTablet) {
             // Seven rows, whose indexes are the positions selectItem passes to showFragment.
             sectionTitles = new String[]{getString(R.string.title_section1), getString(R.string.title_section2), getString(R.string.title_section4), getString(R.string.title_section5)
                    , getString(R.string.title_section6), getString(R.string.action_settings), getString(R.string.about)};

            final List<String> sectionNames = Arrays.asList(sectionTitles);
            List<Boolean> selectedCheck = new ArrayList<>();
            for (int i = 0; i < sectionNames.size(); i++) {
                // Only the first entry starts checked, matching the default position 0.
                selectedCheck.add(i == 0);
            }
            adapter = new SymbolListAdapter(getActivity(), sectionNames, selectedCheck);
            drawerListView.setAdapter(adapter);
        }
        // Marks the restored or default position as checked once the list exists.
        drawerListView.setItemChecked(currentPosition, true);
        if (Main2Activity.isCryptoTheme) {
            drawerListView.setBackgroundResource(R.color.transparent);
            drawerListView.setDivider(new ColorDrawable(getResources().getColor(R.color.line1)));
            drawerListView.setDividerHeight(1);
        }
        return drawerListView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home or drawer button first, so no section handling runs for it.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The row order here defines the sort-column indexes stored by setTradeSelector.
        String[] sortColumns = new String[]{getString(R.string.order), getString(R.string.time), getString(R.string.symbol), getString(R.string.profit)};
        int itemid = item.getItemId();
        // In this section every item is consumed, even one with no branch. The symbol list popup
        // is anchored to the sort item's view.
        if (currentPosition == 3) {

            if (itemid == R.id.action_symbols_type) {
                anchorView = getActivity().findViewById(R.id.action_updown_type);
                showPopup(Main2Activity.uniqueSymbols.toArray(new String[Main2Activity.uniqueSymbols.size()]), item.getItemId());

            } else if (itemid == R.id.action_time_interval) {
                anchorView = getActivity().findViewById(R.id.action_time_interval);
                showPopup(DateRangeLabels.buildDateLabels(new String[]{context.getString(R.string.all), context.getString(R.string.today), context.getString(R.string.lastWeek), context.getString(R.string.lastMonth), context.getString(R.string.lastTMonth), context.getString(R.string.customPeriod)}), item.getItemId());

            } else if (itemid == R.id.action_updown_type) {
                anchorView = getActivity().findViewById(R.id.action_updown_type);
                showPopup(sortColumns, item.getItemId());
            }
            return true;

        }
        if (currentPosition == 2) {
            if (itemid == R.id.action_pip && Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                ((Main2Activity) getActivity()).tradeFragment.enterSelectMode();
            }

            // Leaves select mode, then enters picture-in-picture with the trade fragment's aspect
            // ratio and one Edit action that sends the broadcast below.
            if (itemid == R.id.action_accept) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {

                    TradeFragment tradeFragment = ((Main2Activity) getActivity()).tradeFragment;
                    tradeFragment.exitSelectMode(true);
                    final DisplayMetrics displayMetrics = new DisplayMetrics();

                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay()
                            .getMetrics(displayMetrics);

                    final ArrayList<RemoteAction> actions = new ArrayList<>();

                    // Broadcasts action "edit_tradeList" with the extra edit_tradeList = 1, using
                    // request code 100. Android 12 and later refuse a PendingIntent without a
                    // mutability flag.
                    PendingIntent pendingIntent = PendingIntent
                            .getBroadcast(
                                    context,
                                    100,
                                    new Intent("edit_tradeList")
                                            .putExtra("edit_tradeList", 1),
                                    PendingIntent.FLAG_IMMUTABLE);

                    final Icon ic_edit = Icon.createWithResource(context, R.drawable.news_edit_24dp);
                    RemoteAction ra_edit = new RemoteAction(ic_edit, "Edit", "Edit", pendingIntent);
                    actions.add(ra_edit);

                    final PictureInPictureParams params = new PictureInPictureParams.Builder()
                            .setAspectRatio(tradeFragment.getAspectRatio())
                            .setActions(actions)
                            .build();

                    getActivity().enterPictureInPictureMode(params);
                }
            } else if (itemid == R.id.action_updown_type) {
                anchorView = getActivity().findViewById(R.id.action_updown_type);
                showPopup(sortColumns, item.getItemId());
            }
            return true;

        }
        if (currentPosition == 1) {
            switch (itemid) {

                // Candle-type choices come from TerminalConfig.timeframeNames, and currency
                // choices from the comma-separated symbol list, split on each comma.
                case R.id.action_candle_type:
                    anchorView = getActivity().findViewById(R.id.action_candle_type);
                    showPopup(TerminalConfig.timeframeNames, item.getItemId());
                    return true;
                case R.id.action_currency_type:
                    anchorView = getActivity().findViewById(R.id.action_currency_type);
                    showPopup(PrefStore.getSymbolsList(getContext()).split(","), item.getItemId());
                    return true;

                case R.id.action_option:
                    anchorView = getActivity().findViewById(R.id.action_option);
                    ((Main2Activity) getActivity()).showIndicatorDialog();

                    return true;
                case R.id.action_option_clear:
                    anchorView = getActivity().findViewById(R.id.action_option);
                    ((Main2Activity) getActivity()).removeAllStudies();
                    ((Main2Activity) getActivity()).callDi();

                    return true;
                case R.id.action_order:
                    // Looks up the record for the stored currency. If one is found, the activity
                    // shows fragment 700, the stored currency becomes the record's ticket, and the
                    // order fragment receives the mode and record. Otherwise a message dialog
                    // appears.
                    TradeRecord rec = ((Main2Activity)context).symbolMap.get(PrefStore.getCurrencyType(context));
                    if(rec!= null) {

                        ((Main2Activity) context).showFragment(700);
                        PrefStore.setCurrencyType(context, rec.getTicket());
                        ((Main2Activity)context).orderFragment.orderMode = 40;
                        ((Main2Activity)context).orderFragment.quote = rec;

                    }
                    else{
                        new MessageDialog(context, "check market", 1);

                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        // In section 0 every item is consumed without any action.
        if (currentPosition == 0) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreate reads back after recreation.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void showFragment(int position);
    }
}
