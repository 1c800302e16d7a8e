/*
 * Shows a list of sixteen languages with flags and lets the user pick one. The choice is stored
 * through SettingsPrefs as an index into the parallel languageNames and flagIcons arrays.
 * onCreateView records the stored index twice: savedLanguage stays fixed while currentLanguage
 * follows taps in LanguageAdapter. Done writes currentLanguage and, when it differs from
 * savedLanguage, finishes the host and starts SplashActivity; otherwise, and on Cancel, it just
 * goes back. The adapter uses the inflater and context saved by onCreate and onCreateView, so both
 * must run before any row is drawn.
 */
package app.nscript.forex.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.splash.SplashActivity;

public class LanguageFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Host activity, set in onCreate and used by the click handlers and the adapter.
     */
    Context context;
    /**
     * Index stored when the view was created; Done compares it with currentLanguage to decide
     * whether a restart is needed.
     */
    int savedLanguage;
    /**
     * Index checked in the list right now; only Done writes it to preferences.
     */
    int currentLanguage;
    /**
     * Saved in onCreateView so the adapter can inflate rows with it.
     */
    LayoutInflater inflater;
    private String firstArg;
    private String secondArg;


    /**
     * Position i in this array, flagIcons[i] and the stored language index all name one language,
     * so both arrays must keep the same order and length; getCount takes this array's length.
     */
    private String[] languageNames = {"English", "\u4E2D\u6587", "Nederlands",
            "français", "Deutsche",
            "Ελληνικά", "italiano", "日本語", "한국어", "فارسی",
            "Português", "русский", "Español", "ไทย",
            "Türk", "Tiếng Việt"};

    private int[] flagIcons = new int[]{R.drawable.flag_en, R.drawable.flag_zh, R
            .drawable.flag_nl, R.drawable.flag_fr,
            R.drawable.flag_de, R.drawable.flag_el, R.drawable.flag_it, R.drawable.flag_ja
            , R.drawable.flag_ko, R.drawable
            .flag_fa, R.drawable.flag_pt, R.drawable.flag_ru, R.drawable.flag_es, R.drawable
            .flag_th, R.drawable.flag_tr, R.drawable.flag_vi};

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param firstArg  Parameter 1.
     * @param secondArg Parameter 2.
     * @return A new instance of fragment LanguageFragment.
     */
    public static LanguageFragment newInstance(String firstArg, String secondArg) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, firstArg);
        args.putString(ARG_PARAM2, secondArg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
        // Required so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);

        try {
            // context is set before the tablet check, so tablets get it too; only phones get the
            // up arrow and a locked drawer.
            context = getActivity();
            if (!Main2Activity.isTablet) {
                ActionBar ab = ((Main2Activity) context)
                        .getSupportActionBar();
                ((Main2Activity) context).navDrawer.drawerToggle
                        .setDrawerIndicatorEnabled(false);
                ab.setDisplayHomeAsUpEnabled(true);
                ((Main2Activity) context).lockDrawer();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        ((Main2Activity) getActivity()).getSupportActionBar().setTitle(getString(R.string.language));
        // Clearing the menu removes any items already in it, leaving only the title on this
        // screen.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        ((Main2Activity) context).hideTabsIfNeeded();

        // Both start at the stored index, and a tap changes only currentLanguage.
        currentLanguage = savedLanguage = SettingsPrefs.getLanguage(context);
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_language, container, false);
        ListView languagePicker = (ListView) root.findViewById(R.id.languagePicker);
        languagePicker.setAdapter(new LanguageAdapter());

        TextView done = (TextView) root.findViewById(R.id.done);

        String doneLabel = done.getText().toString();

        // Only a label that reads Done in any letter case is upper-cased, so Done becomes DONE;
        // other labels are left unchanged.
        if(doneLabel.equalsIgnoreCase("Done")){
            doneLabel = doneLabel.toUpperCase();
            done.setText(doneLabel);
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is written even when it is unchanged, which stores the same index
                // again.
                SettingsPrefs.setLanguage(context, currentLanguage);

                // A changed language finishes the host and reopens the app through SplashActivity
                // with a custom transition.
                if (savedLanguage != currentLanguage) {
                    ((Main2Activity) context).finish();
                    Intent intent = new Intent(context,
                            SplashActivity.class);
                    startActivity(intent);
                    ((Main2Activity) context).overridePendingTransition(R.anim.push_up_out,
                            R.anim.push_left_in);

                } else {
                    ((Main2Activity) context).onBackPressed();
                }

            }
        });

        // Cancel discards any tapped choice, because currentLanguage is written only by Done.
        root.findViewById(R.id.cancel).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main2Activity) context).onBackPressed();
            }
        });

        // Scrolls so the row of the stored language is visible when the list opens.
        languagePicker.smoothScrollToPosition(currentLanguage);

        // The crypto theme restyles both buttons, swaps the dividers and removes the button bar's
        // margins; the cast requires the cancel button's parent to sit inside a FrameLayout.
        if (Main2Activity.isCryptoTheme) {

            styleButton(getActivity(), (TextView) root.findViewById(R.id.cancel));
            styleButton(getActivity(), done);

            root.findViewById(R.id.splitter1).setVisibility(View.VISIBLE);
            root.findViewById(R.id.splitter).setVisibility(View.GONE);
            root.findViewById(R.id.languageRoot).setBackgroundResource(R.color.transparent);
            View parent = (View) root.findViewById(R.id.cancel).getParent();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent
                    .getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            params.topMargin = 0;
            parent.setLayoutParams(params);
        }

        return root;
    }

    /**
     * Gives a button the crypto colours, clears its parent's background and zeroes its margins;
     * the cast holds only if txt sits inside a LinearLayout.
     */
    public static void styleButton(Activity context, TextView txt) {
        txt.setTextColor(context.getResources().getColor
                (R.color.button_txt));
        txt.setBackgroundResource(R.drawable.but_sel_blue_crypto);
        ((View) txt.getParent()).setBackgroundResource(R.color.transparent);
        LinearLayout.LayoutParams params = (LinearLayout
                .LayoutParams) txt
                .getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        params.topMargin = 0;
        txt.setLayoutParams(params);
    }

    /**
     * Rows are addressed only by position into languageNames and flagIcons; getItem and getItemId
     * carry no data.
     */
    class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languageNames.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View
                convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated and its views are cached in a ViewHolder tag; theme colours
            // are set only here, since a recycled row keeps them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.language_item,
                        null);
                holder = new ViewHolder();

                holder.container = convertView.findViewById(R.id.container);
                holder.label = (TextView) convertView.findViewById(
                        R.id.lang);
                holder.flag = (ImageView) convertView.findViewById(R.id.flag);
                holder.check = (ImageView) convertView.findViewById(R.id.selected);
                convertView.setTag(holder);

                if (Main2Activity.isCryptoTheme) {
                    convertView.findViewById(R.id.line).setBackgroundResource(R.color.line1);
                    convertView.setBackgroundResource(R.drawable.but_sel_lb_crypto);
                    holder.label.setTextColor(context.getResources().getColor(R.color.symbolTxt));
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The check icon is set on every call, because a recycled row may still show the state
            // of the row it held before.
            if (currentLanguage == position) {
                if (Main2Activity.isCryptoTheme)
                    holder.check.setImageResource(R.drawable.crypto_sel);
                else
                    holder.check.setImageResource(R.drawable
                            .ic_radio_checked);
            } else {
                if (Main2Activity.isCryptoTheme)
                    holder.check.setImageResource(R.drawable.crypto_unsel);
                else
                    holder.check.setImageResource(R.drawable.ic_radio);
            }

            holder.label.setText(languageNames[position]);

            holder.flag.setImageResource(flagIcons[position]);

            // Tapping a row makes it current and redraws the list; with row 0 current, tapping row
            // 2 checks row 2 and unchecks row 0.
            holder.container.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getOuter().currentLanguage = position;
                            notifyDataSetChanged();
                        }
                    });
            return convertView;
        }

        /**
         * Returns the enclosing fragment, through which the click handler updates currentLanguage.
         */
        final LanguageFragment getOuter() {
            return LanguageFragment.this;
        }

        /**
         * Views of one row, looked up once per inflated row and reused through the row's tag.
         */
        class ViewHolder {
            View container;
            TextView label;
            ImageView flag;
            ImageView check;
        }
    }

}
