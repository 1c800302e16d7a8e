/*
 * Restyles screens that are already inflated, swapping text colors, backgrounds, margins and
 * padding on views found by id. The public entry applyScreenTheme takes a screen tag and hands the
 * activity and view to one private styling method per tag, and unknown tags change nothing. Button
 * styling is shared through styleSelectedButton and styleLinearButton, and dpToPx turns dp sizes
 * into pixels for the toolbar. Nothing is stored here apart from reading the static
 * Main2Activity.isTablet flag. Each call must come after the target layout exists, because views
 * are used straight after lookup without null checks.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.other.DotView;

/**
 * Helper class to handle the design directly on the view.
 */

public class ViewThemer {

    /**
     * Helper method to style all button similarly.
     */
    private static void styleSelectedButton(Activity activity, TextView accent) {
        // button text color
        accent.setTextColor(activity.getResources().getColor(R.color.button_txt));
        // button background
        accent.setBackgroundResource(R.drawable.but_sel_blue_crypto);
        // button parent view background
        View parentView = (View) accent.getParent();
        // Clearing the container's background to transparent leaves the button's own drawable as
        // the only visible fill behind the text.
        parentView.setBackgroundResource(R.color.transparent);
        // The cast requires the button to sit directly in a FrameLayout; with any other parent
        // type it throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) accent.getLayoutParams();
        // reset layout params
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        params.topMargin = 0;
        // Writing the params back through setLayoutParams makes the view request a new layout;
        // changing the fields alone would leave the old margins on screen until something else
        // triggered a relayout.
        accent.setLayoutParams(params);
    }

    /**
     * Gives the same text color and background as styleSelectedButton, but for a button whose
     * parent is a LinearLayout that itself sits in a FrameLayout. Margins are zeroed on both
     * levels, so the button sits flush in its LinearLayout and that LinearLayout sits flush in the
     * FrameLayout.
     */
    private static void styleLinearButton(Activity activity, TextView accent) {
        // button text color
        accent.setTextColor(activity.getResources().getColor(R.color.button_txt));
        // button background
        accent.setBackgroundResource(R.drawable.but_sel_blue_crypto);
        // reset accent layout params
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accent.getLayoutParams();
        // reset layout params
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        params.topMargin = 0;
        // The button's own params are applied before its parent is touched, and each
        // setLayoutParams call triggers its own layout request.
        accent.setLayoutParams(params);
        // button parent view background
        View parentView = (View) accent.getParent();
        // The parent container loses its background so only the button drawable shows.
        parentView.setBackgroundResource(R.color.transparent);
        // This second cast needs the parent LinearLayout to be a direct child of a FrameLayout.
        FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) parentView.getLayoutParams();
        parentParams.leftMargin = 0;
        parentParams.rightMargin = 0;
        parentParams.bottomMargin = 0;
        parentParams.topMargin = 0;
        parentView.setLayoutParams(parentParams);
    }

    /**
     * Helper method to style the AccountFragment
     */
    private static void styleAccount(Activity activity, View view) {
        //login
        TextView accentText1 = view.findViewById(R.id.loginTitle);
        // Each card gets two colors: titles use symbolTxt, subtitles use add_remove_border, and
        // the subtitle's container takes the but_sel_lb_crypto drawable as its background.
        accentText1.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        TextView accentText2 = view.findViewById(R.id.loginSubTitle);
        ((View)accentText2.getParent()).setBackgroundResource(R.drawable.but_sel_lb_crypto);
        accentText2.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        //open
        TextView accentText3 = view.findViewById(R.id.openTitle);
        accentText3.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        TextView accentText4 = view.findViewById(R.id.openSubTitle);
        ((View)accentText4.getParent()).setBackgroundResource(R.drawable.but_sel_lb_crypto);
        // The open card repeats the login card's styling with its own ids.
        accentText4.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        ((View)accentText4.getParent()).setBackgroundResource(R.drawable.but_sel_lb_crypto);
        //login-landscape
        TextView accentText5 = view.findViewById(R.id.loginLTitle);
        // The landscape login card has separate ids and gets the same title, subtitle and
        // container styling as the portrait one.
        accentText5.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        TextView accentText6 = view.findViewById(R.id.loginLSubTitle);
        accentText6.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        ((View)accentText6.getParent()).setBackgroundResource(R.drawable.but_sel_lb_crypto);
        //lines
        view.findViewById(R.id.openLine).setBackgroundResource(R.color.line1);
        // The divider lines under the three cards share the line1 color.
        view.findViewById(R.id.loginLine).setBackgroundResource(R.color.line1);
        view.findViewById(R.id.loginLLine).setBackgroundResource(R.color.line1);
    }

    /**
     * Helper method to style the BrokerFragment
     */
    private static void styleBroker(Activity activity, View view) {
        // rooot view
        View accent = view.findViewById(R.id.loginRoot);
        // loginRoot is made transparent so whatever lies behind the fragment shows through, and
        // the back view carries the view_bg_crypto drawable instead.
        accent.setBackgroundResource(R.color.transparent);
        // back view
        View cv = view.findViewById(R.id.back);
        cv.setBackgroundResource(R.drawable.view_bg_crypto);
        // brocker search
        TextView tv = view.findViewById(R.id.searchBrocker);
        // The search field gets white text and a transparent_white hint, so typed text and the
        // placeholder stay visually distinct.
        tv.setTextColor(activity.getResources().getColor(R.color.white));
        tv.setHintTextColor(activity.getResources().getColor(R.color.transparent_white));
    }

    /**
     * Helper method to style the DetailsFragment
     */
    private static void styleDetails(Activity activity, View view) {
        // button
        TextView tv = view.findViewById(R.id.ready);
        // The ready button goes through styleSelectedButton, so in this layout it must be a direct
        // child of a FrameLayout.
        styleSelectedButton(activity, tv);
        // name
        TextView accentText1 = view.findViewById(R.id.nameTxt);
        // The six labels, nameTxt through investorTxt, get symbolTxt, while the six matching value
        // fields further down get white; each label and value pair shares a name stem, such as
        // depositTxt and deposit.
        accentText1.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // accountType
        TextView accentText2 = view.findViewById(R.id.accountTypeTxt);
        accentText2.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // deposit
        TextView accentText3 = view.findViewById(R.id.depositTxt);
        accentText3.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // login
        TextView accentText4 = view.findViewById(R.id.loginTxt);
        accentText4.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // password
        TextView accentText5 = view.findViewById(R.id.pwdTxt);
        accentText5.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // investor
        TextView accentText6 = view.findViewById(R.id.investorTxt);
        accentText6.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // name
        TextView accentText7 = view.findViewById(R.id.name);
        // Value fields are white so they stand out from their symbolTxt labels.
        accentText7.setTextColor(activity.getResources().getColor(R.color.white));
        // accountType
        TextView accentText8 = view.findViewById(R.id.accountType);
        accentText8.setTextColor(activity.getResources().getColor(R.color.white));
        // deposit
        TextView accentText9 = view.findViewById(R.id.deposit);
        accentText9.setTextColor(activity.getResources().getColor(R.color.white));
        // login
        TextView accentText10 = view.findViewById(R.id.login);
        accentText10.setTextColor(activity.getResources().getColor(R.color.white));
        // password
        TextView accentText11 = view.findViewById(R.id.pwd);
        accentText11.setTextColor(activity.getResources().getColor(R.color.white));
        // investor
        TextView accentText12 = view.findViewById(R.id.investor);
        accentText12.setTextColor(activity.getResources().getColor(R.color.white));
    }

    /**
     * Helper method to style the LoginFragment
     */
    private static void styleLogin(Activity activity, View view) {
        // root view
        View accent = view.findViewById(R.id.loginRoot);
        accent.setBackgroundResource(R.color.transparent);
        // name
        View nameView = view.findViewById(R.id.name_login);
        // name_login and password get view_bg_crypto here and are looked up again below as
        // TextViews for text and hint colors, so both ids must name TextView subclasses.
        nameView.setBackgroundResource(R.drawable.view_bg_crypto);
        // password
        View passwordView = view.findViewById(R.id.password);
        passwordView.setBackgroundResource(R.drawable.view_bg_crypto);
        // button
        TextView signinButton = view.findViewById(R.id.signin);
        // The sign-in button goes through styleSelectedButton, which requires a FrameLayout
        // parent.
        styleSelectedButton(activity, signinButton);

        TextView nameField = view.findViewById(R.id.name_login);
        nameField.setTextColor(activity.getResources().getColor(R.color.white));
        // Hint color transparent_white keeps the placeholder dimmer than the white entered text.
        nameField.setHintTextColor(activity.getResources().getColor(R.color.transparent_white));

        TextView title = view.findViewById(R.id.title);
        title.setTextColor(activity.getResources().getColor(R.color.white));

        TextView desc = view.findViewById(R.id.desc);
        desc.setTextColor(activity.getResources().getColor(R.color.white));

        TextView passwordField = view.findViewById(R.id.password);
        passwordField.setTextColor(activity.getResources().getColor(R.color.white));
        passwordField.setHintTextColor(activity.getResources().getColor(R.color.transparent_white));
    }

    /**
     * Styles the activity's own toolbar and chrome rather than a fragment, so every view is looked
     * up through activity.findViewById and the view passed to applyScreenTheme is ignored. The
     * static Main2Activity.isTablet flag picks between two layouts whose tb_container sits in
     * different parent types.
     */
    private static void styleMainToolbar(Activity activity) {
        // crypto bg
        View cryptoBg = activity.findViewById(R.id.crypto_bg);
        cryptoBg.setVisibility(View.VISIBLE);
        // toolbar
        View toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        // Both branches zero tb_container's margins and pad it by 5 dp, but the tablet layout puts
        // it in a LinearLayout and the phone layout in a FrameLayout, so the LayoutParams cast
        // must match the branch or it throws ClassCastException.
        if (Main2Activity.isTablet) {
            View toolbarP = activity.findViewById(R.id.toolbar1);
            toolbarP.setBackgroundResource(R.color.colorPrimary);
            // icon background
            View tb_icon = activity.findViewById(R.id.tb_icon);
            tb_icon.setBackgroundResource(R.color.colorPrimary);
            View tb = activity.findViewById(R.id.tb);
            // tb takes bid_bg while the other tablet toolbar pieces take colorPrimary.
            tb.setBackgroundResource(R.color.bid_bg);
            // tb container
            View tbContainer = activity.findViewById(R.id.tb_container);
            tbContainer.setBackgroundResource(R.color.colorPrimary);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tbContainer.getLayoutParams();
            // reset layout params
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            params.topMargin = 0;
            tbContainer.setLayoutParams(params);
            // dpToPx returns a float that the cast truncates; at densityDpi 420 it returns 13.125,
            // giving 13 px of padding on every side.
            int padding = (int) dpToPx(5, activity);
            // Padding is separate from the margins just zeroed, so the content keeps a 5 dp inset
            // even though the container itself now touches its parent's edges.
            tbContainer.setPadding(padding, padding, padding, padding);
        } else {
            // tb container
            View tbContainer = activity.findViewById(R.id.tb_container);
            tbContainer.setBackgroundResource(R.color.colorPrimary);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tbContainer.getLayoutParams();
            // reset layout params
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            params.topMargin = 0;
            tbContainer.setLayoutParams(params);
            int padding = (int) dpToPx(5, activity);
            tbContainer.setPadding(padding, padding, padding, padding);
            // profile icon
            View account = activity.findViewById(R.id.account);
            // The phone branch alone restyles the profile icon, the drawer background and the user
            // texts.
            account.setBackgroundResource(R.drawable.image_crypto);
            // nav drawer view
            View drawerView = activity.findViewById(R.id.drawerLayout);
            drawerView.setBackgroundResource(R.drawable.bgall);
            // username
            TextView userName = activity.findViewById(R.id.name);
            userName.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
            // login details
            TextView loginDetails = activity.findViewById(R.id.loginDet);
            loginDetails.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            //details
            TextView details = activity.findViewById(R.id.details);
            details.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
            // One 40 dp size is computed once and reused for all five icons; at densityDpi 320 it
            // is 80.0, so each icon becomes 80 by 80 px.
            float width = dpToPx(40, activity);
            // candlestick icon
            View tb_candle = activity.findViewById(R.id.tb_candle);
            // Each of the five icons has its params cast to LinearLayout.LayoutParams, so they
            // must be children of LinearLayouts; width and height are set equal to make them
            // square.
            LinearLayout.LayoutParams candle_params = (LinearLayout.LayoutParams) tb_candle.getLayoutParams();
            candle_params.width = (int) width;
            candle_params.height = (int) width;
            tb_candle.setLayoutParams(candle_params);
            // history icon
            View tb_history = activity.findViewById(R.id.tb_history);
            LinearLayout.LayoutParams params_hist = (LinearLayout.LayoutParams) tb_history.getLayoutParams();
            params_hist.width = (int) width;
            params_hist.height = (int) width;
            tb_history.setLayoutParams(params_hist);
            // news icon
            View tb_news = activity.findViewById(R.id.tb_news);
            LinearLayout.LayoutParams news_params = (LinearLayout.LayoutParams) tb_news.getLayoutParams();
            news_params.width = (int) width;
            news_params.height = (int) width;
            tb_news.setLayoutParams(news_params);
            // quotes icon
            View tb_quotes = activity.findViewById(R.id.tb_quotes);
            LinearLayout.LayoutParams quotes_params = (LinearLayout.LayoutParams) tb_quotes.getLayoutParams();
            quotes_params.width = (int) width;
            quotes_params.height = (int) width;
            tb_quotes.setLayoutParams(quotes_params);
            // trade icon
            View tb_trade = activity.findViewById(R.id.tb_trade);
            LinearLayout.LayoutParams trade_params = (LinearLayout.LayoutParams) tb_trade.getLayoutParams();
            trade_params.width = (int) width;
            trade_params.height = (int) width;
            tb_trade.setLayoutParams(trade_params);
        }
    }

    /**
     * Helper method to style the OrderFragment
     */
    private static void styleOrder(Activity activity, View view) {
        // root view
        View accent = view.findViewById(R.id.orderRoot);
        // The root turns transparent and lin1 carries the view_bg_crypto card background instead.
        accent.setBackgroundResource(R.color.transparent);

        View cv = view.findViewById(R.id.lin1);
        cv.setBackgroundResource(R.drawable.view_bg_crypto);

        TextView tv = view.findViewById(R.id.tv_ai1);
        tv.setTextColor(activity.getResources().getColor(R.color.colorAccent));

        TextView tv1 = view.findViewById(R.id.tv_ai2);
        tv1.setTextColor(activity.getResources().getColor(R.color.colorAccent));

        TextView tv2 = view.findViewById(R.id.ed_ai);
        tv2.setTextColor(activity.getResources().getColor(R.color.white));

        TextView tv3 = view.findViewById(R.id.tv_ai3);
        tv3.setTextColor(activity.getResources().getColor(R.color.colorAccent));

        TextView tv4 = view.findViewById(R.id.tv_ai4);
        tv4.setTextColor(activity.getResources().getColor(R.color.colorAccent));

        TextView sell = view.findViewById(R.id.sellTrade);
        // The sell label uses bid_ask_dec and the buy label bid_ask_inc, keeping the two trade
        // directions in different colors.
        sell.setTextColor(activity.getResources().getColor(R.color.bid_ask_dec));

        TextView buy = view.findViewById(R.id.buyTrade);
        buy.setTextColor(activity.getResources().getColor(R.color.bid_ask_inc));
        // price
        View vgPrice = view.findViewById(R.id.vg_price);
        vgPrice.setBackgroundResource(R.drawable.view_bg_crypto);
        TextView price1 = view.findViewById(R.id.price_sub);
        price1.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        TextView price2 = view.findViewById(R.id.textView6);
        price2.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        TextView price3 = view.findViewById(R.id.price);
        price3.setTextColor(activity.getResources().getColor(R.color.white));
        TextView price4 = view.findViewById(R.id.price_add);
        price4.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        // SL
        View slContainer = view.findViewById(R.id.sl_container);
        // The SL container takes view_bg_red_crypto and the TP container view_bg_green_crypto,
        // while price and deviation use the plain view_bg_crypto.
        slContainer.setBackgroundResource(R.drawable.view_bg_red_crypto);
        TextView sl1 = view.findViewById(R.id.sell_sub);
        sl1.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        TextView sl2 = view.findViewById(R.id.sell);
        sl2.setTextColor(activity.getResources().getColor(R.color.white));
        TextView sl3 = view.findViewById(R.id.sell_add);
        sl3.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        // TP
        View tpContainer = view.findViewById(R.id.tp_container);
        tpContainer.setBackgroundResource(R.drawable.view_bg_green_crypto);
        TextView tp1 = view.findViewById(R.id.buy_sub);
        tp1.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        TextView tp2 = view.findViewById(R.id.buy);
        tp2.setTextColor(activity.getResources().getColor(R.color.white));
        TextView tp3 = view.findViewById(R.id.buy_add);
        tp3.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        // Deviation
        View vgDeviation = view.findViewById(R.id.vg_deviation);
        vgDeviation.setBackgroundResource(R.drawable.view_bg_crypto);
        TextView dev1 = view.findViewById(R.id.dev_sub);
        dev1.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        TextView dev2 = view.findViewById(R.id.deviation);
        dev2.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        TextView dev3 = view.findViewById(R.id.dev);
        dev3.setTextColor(activity.getResources().getColor(R.color.white));
        TextView dev4 = view.findViewById(R.id.dev_add);
        dev4.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        // spinners
        View spinner = view.findViewById(R.id.spinner1);
        // setBackgroundResource replaces a view's padding with the new drawable's padding when
        // that drawable defines any, so the current padding is read first and put back afterwards
        // to keep the spinner's content where it was.
        int paddingLeft = spinner.getPaddingLeft();
        int paddingBottom = spinner.getPaddingBottom();
        int paddingRight = spinner.getPaddingRight();
        int paddingTop = spinner.getPaddingTop();
        spinner.setBackgroundResource(R.drawable.spinner_selector_crypto);
        spinner.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // expiration
        View llExp = view.findViewById(R.id.expiration_ll);
        llExp.setBackgroundResource(R.color.transparent);
        TextView exp = view.findViewById(R.id.exp);
        exp.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        TextView depth = view.findViewById(R.id.textTitle);
        depth.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // chart
        View chart = view.findViewById(R.id.chartContainer);
        chart.setBackgroundResource(R.color.transparent);
        // splitters
        View splitter1 = view.findViewById(R.id.splitter1);
        // Of the two splitter views, splitter1 is shown and splitter is set to GONE, which also
        // removes its space from the layout.
        splitter1.setVisibility(View.VISIBLE);
        View splitter = view.findViewById(R.id.splitter);
        splitter.setVisibility(View.GONE);
        TextView sell1 = view.findViewById(R.id.tv_sell);
        // tv_sell and tv_buy use styleLinearButton because each sits in a LinearLayout inside a
        // FrameLayout; styleSelectedButton's FrameLayout cast would fail for them.
        styleLinearButton(activity, sell1);
        TextView buy1 = view.findViewById(R.id.tv_buy);
        styleLinearButton(activity, buy1);
    }

    /**
     * Helper method to style the OrderPlaceFragment
     */
    private static void styleOrderPlace(Activity activity, View view) {
        // button
        TextView tv = view.findViewById(R.id.ready);
        // The ready button goes through styleSelectedButton and so needs a FrameLayout parent.
        styleSelectedButton(activity, tv);
        // some desc
        TextView msg = view.findViewById(R.id.msg);
        msg.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // status
        TextView st = view.findViewById(R.id.st);
        st.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // symbol
        TextView sb = view.findViewById(R.id.symbol);
        sb.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        TextView en = view.findViewById(R.id.en);
        en.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // orderId
        TextView id = view.findViewById(R.id.orderId);
        // orderId is the one text here in colorAccent; the other styled texts, apart from the
        // ready button, get symbolTxt.
        id.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        // sl
        TextView sl = view.findViewById(R.id.sl);
        sl.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // tp
        TextView tp = view.findViewById(R.id.tp);
        tp.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // sl open
        TextView slO = view.findViewById(R.id.slOpen);
        slO.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // arrow
        TextView arr = view.findViewById(R.id.arrow1);
        arr.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // sl close
        TextView slC = view.findViewById(R.id.slClose);
        slC.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // tp open
        TextView tpO = view.findViewById(R.id.tpOpen);
        tpO.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // arrow
        TextView arr1 = view.findViewById(R.id.arrow2);
        arr1.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // tp close
        TextView tpC = view.findViewById(R.id.tpClose);
        tpC.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
    }

    /**
     * Styles the sign-up form in order: the root, two section titles with their divider lines,
     * five input groups whose containers get view_bg_crypto with their padding kept, two spinners,
     * and the sign-up button.
     */
    private static void styleSignup(Activity activity, View view) {
        // root view
        View accent = view.findViewById(R.id.signupRoot);
        accent.setBackgroundResource(R.color.transparent);
        // personal info
        TextView accentText1 = view.findViewById(R.id.personalTitle);
        accentText1.setTextColor(activity.getResources().getColor(R.color.signup_txt_title));
        View accentLine1 = view.findViewById(R.id.personalLine);
        accentLine1.setBackgroundResource(R.color.line1);
        // account info
        TextView accentText2 = view.findViewById(R.id.accountInfo);
        accentText2.setTextColor(activity.getResources().getColor(R.color.signup_txt_title));
        View accentLine2 = view.findViewById(R.id.accountInfoLine);
        accentLine2.setBackgroundResource(R.color.line1);
        // name
        TextView accentText3 = view.findViewById(R.id.name_signupTitle);
        accentText3.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        View parent1 = (View) accentText3.getParent();
        // Same padding save-and-restore as the order spinner: without it, padding defined by the
        // view_bg_crypto drawable would replace the container's own and shift its contents.
        int paddingLeft = parent1.getPaddingLeft();
        int paddingBottom = parent1.getPaddingBottom();
        int paddingRight = parent1.getPaddingRight();
        int paddingTop = parent1.getPaddingTop();
        parent1.setBackgroundResource(R.drawable.view_bg_crypto);
        parent1.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Entered text is white, while the field titles use add_remove_border.
        TextView accentEdit1 = view.findViewById(R.id.name_signup);
        accentEdit1.setTextColor(activity.getResources().getColor(R.color.white));

        // phone
        TextView accentEdit2 = view.findViewById(R.id.phone);
        accentEdit2.setTextColor(activity.getResources().getColor(R.color.white));
        // email
        TextView accentEdit3 = view.findViewById(R.id.email);
        accentEdit3.setTextColor(activity.getResources().getColor(R.color.white));
        // phone
        TextView accentText4 = view.findViewById(R.id.phoneTitle);
        accentText4.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        View parent2 = (View) accentText4.getParent();
        int paddingLeft1 = parent2.getPaddingLeft();
        int paddingBottom1 = parent2.getPaddingBottom();
        int paddingRight1 = parent2.getPaddingRight();
        int paddingTop1 = parent2.getPaddingTop();
        parent2.setBackgroundResource(R.drawable.view_bg_crypto);
        parent2.setPadding(paddingLeft1, paddingTop1, paddingRight1, paddingBottom1);
        // email
        TextView accentText5 = view.findViewById(R.id.emailTitle);
        accentText5.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        View parent3 = (View) accentText5.getParent();
        int paddingLeft2 = parent3.getPaddingLeft();
        int paddingBottom2 = parent3.getPaddingBottom();
        int paddingRight2 = parent3.getPaddingRight();
        int paddingTop2 = parent3.getPaddingTop();
        parent3.setBackgroundResource(R.drawable.view_bg_crypto);
        parent3.setPadding(paddingLeft2, paddingTop2, paddingRight2, paddingBottom2);
        // account Type
        TextView accentText6 = view.findViewById(R.id.accontTypeTitle);
        accentText6.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        View parent4 = (View) accentText6.getParent();
        int paddingLeft3 = parent4.getPaddingLeft();
        int paddingBottom3 = parent4.getPaddingBottom();
        int paddingRight3 = parent4.getPaddingRight();
        int paddingTop3 = parent4.getPaddingTop();
        parent4.setBackgroundResource(R.drawable.view_bg_crypto);
        parent4.setPadding(paddingLeft3, paddingTop3, paddingRight3, paddingBottom3);
        // leverage
        TextView accentText7 = view.findViewById(R.id.leverageTitle);
        accentText7.setTextColor(activity.getResources().getColor(R.color.add_remove_border));
        View parent5 = (View) accentText7.getParent();
        int paddingLeft4 = parent5.getPaddingLeft();
        int paddingBottom4 = parent5.getPaddingBottom();
        int paddingRight4 = parent5.getPaddingRight();
        int paddingTop4 = parent5.getPaddingTop();
        parent5.setBackgroundResource(R.drawable.view_bg_crypto);
        parent5.setPadding(paddingLeft4, paddingTop4, paddingRight4, paddingBottom4);
        // account types
        View accontType = view.findViewById(R.id.accontType);
        // The two spinners take spinner_selector_crypto directly, with no padding saved first, so
        // any padding that drawable defines takes effect.
        accontType.setBackgroundResource(R.drawable.spinner_selector_crypto);
        // leverage
        View leverage = view.findViewById(R.id.leverage);
        leverage.setBackgroundResource(R.drawable.spinner_selector_crypto);
        // button
        TextView saveButton = view.findViewById(R.id.signup);
        // The sign-up button goes through styleSelectedButton, which requires a FrameLayout
        // parent.
        styleSelectedButton(activity, saveButton);
    }

    /**
     * Helper method to style the SplashActivity
     */
    private static void styleSplash(Activity activity) {
        // The splash screen has no fragment view, so its root bg is looked up on the activity and
        // cleared to transparent.
        View root = activity.findViewById(R.id.bg);
        root.setBackgroundResource(R.color.transparent);
    }

    /**
     * Helper method to style the TradeFragment
     */
    private static void styleTrade(Activity activity, View view) {
        // All eight account summary texts, labels and values alike, get symbolTxt.
        TextView accentText1 = view.findViewById(R.id.TextView08);
        accentText1.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

        TextView balance = view.findViewById(R.id.balance);
        balance.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

        TextView eq = view.findViewById(R.id.equity_label);
        eq.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

        TextView equity = view.findViewById(R.id.equity);
        equity.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

        TextView fr = view.findViewById(R.id.free_margin_label);
        fr.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

        TextView fm = view.findViewById(R.id.free_margin);
        fm.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

        TextView mgLb = view.findViewById(R.id.margin_lvl_label);
        mgLb.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

        TextView mg = view.findViewById(R.id.margin_lvl);
        mg.setTextColor(activity.getResources().getColor(R.color.symbolTxt));
        // Everything in this block runs under one try: if an id is missing, findViewById returns
        // null and the next call throws, the exception is printed, the remaining lines of the
        // block are skipped, and styling continues with the scroll view below.
        try {
            TextView marginLabel = view.findViewById(R.id.marginLable);
            marginLabel.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

            TextView mrg = view.findViewById(R.id.margin);
            mrg.setTextColor(activity.getResources().getColor(R.color.symbolTxt));

            TextView expLabel = view.findViewById(R.id.textView1);
            // The textView1 label gets colorAccent and loses its background.
            expLabel.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            expLabel.setBackgroundResource(R.color.transparent);

            // DotView instances are recolored through their own setColor with the same symbolTxt
            // color as the texts.
            DotView dotView1 = view.findViewById(R.id.DotView04);
            dotView1.setColor(activity.getResources().getColor(R.color.symbolTxt));

            DotView dotView2 = view.findViewById(R.id.DotView03);
            dotView2.setColor(activity.getResources().getColor(R.color.symbolTxt));

            DotView dotView3 = view.findViewById(R.id.DotView02);
            dotView3.setColor(activity.getResources().getColor(R.color.symbolTxt));

            DotView dotView4 = view.findViewById(R.id.DotView01);
            dotView4.setColor(activity.getResources().getColor(R.color.symbolTxt));

            DotView dotView5 = view.findViewById(R.id.dotView1);
            dotView5.setColor(activity.getResources().getColor(R.color.symbolTxt));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the scroll view is made transparent even when the block above stops
        // partway; an exception thrown here is not caught.
        View scrollView = view.findViewById(R.id.scrollView1);
        scrollView.setBackgroundResource(R.color.transparent);
    }

    /**
     * Helper method to convert dp to pixels.
     */
    public static float dpToPx(float dp, Context ctx) {
        // densityDpi / 160f is the dp-to-px scale, with 160 dpi as the baseline where 1 dp equals
        // 1 px; at densityDpi 480 the factor is 3.0, so 5 dp gives 15.0. Float division keeps
        // fractions such as 2.625 at 420 dpi, and callers cast the result to int themselves.
        return dp * (ctx.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Style each view according to its tag.
     */
    public static void applyScreenTheme(Activity activity, String tag, View view) {
        // Style view based on its tag.
        switch (tag) {
            // Tags are matched by exact, case-sensitive String equality; a tag with no case falls
            // to default and leaves the view unchanged, and a null tag makes the String switch
            // throw NullPointerException.
            case "AccountFragment":
                styleAccount(activity, view);
                break;
            case "BrokerFragment":
                styleBroker(activity, view);
                break;
            case "DetailsFragment":
                styleDetails(activity, view);
                break;
            case "LoginFragment":
                styleLogin(activity, view);
                break;
            // The Main2Activity and SplashActivity cases read views from the activity itself, so
            // for these two tags the view argument is not used and may even be null.
            case "Main2Activity":
                styleMainToolbar(activity);
                break;
            case "OrderFragment":
                styleOrder(activity, view);
                break;
            case "OrderPlaceFragment":
                styleOrderPlace(activity, view);
                break;
            case "SignupFragment":
                styleSignup(activity, view);
                break;
            case "SplashActivity":
                styleSplash(activity);
                break;
            case "TradeFragment":
                styleTrade(activity, view);
                break;
            // Unknown tags are ignored on purpose of the switch design, so screens without a case
            // keep their inflated look.
            default:
                break;
        }
    }
}
