package app.nscript.forex.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.TerminalConfig;

public class AboutFragment extends Fragment {

    private String param1Value;
    private String param2Value;

    final String[] chartTypes = new String[]{"Bar Chart", "Candlestick", "Line Chart"};

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AboutFragment newInstance(int sectionNumber) {

        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Main2Activity) getActivity()).updateDrawerLock();
        // On tablets the host also receives the tb_about view, which is looked up in the
        // activity's layout rather than in this fragment's view.
        if (Main2Activity.isTablet) {
            ((Main2Activity) getActivity()).callTobitmapSetter(getActivity().findViewById(R.id.tb_about));
        }
    }

    /**
     * each tab is created and attached to host activity Main2Activity.java
     */

    @Override
    public void onAttach(Activity activity) {
        // Reads the section number stored by newInstance, so instances must be built through that
        // factory; attach runs before onCreate.
        super.onAttach(activity);
        ((Main2Activity) activity).setTitleForTab(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // param1 and param2 are optional string arguments; without an arguments bundle both stay
        // null.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }

        /**
         * Enable menu from top bar
         */

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {


        ((Main2Activity) getActivity()).getSupportActionBar().setTitle(getActivity().
                getString(R.string.about));
        // Clearing removes the items already added to this menu, so the about screen shows only
        // its title in the bar.
        menu.clear();

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        ((Main2Activity) getActivity()).hideTabsIfNeeded();

        /**
         * Inflate view from fragment layout.
         */


        View rootView = inflater.inflate(Main2Activity.isTablet? R.layout.fragment_about_tab : R.layout.fragment_about, container, false);

        // Tries the Play Store app's market scheme first; if no installed activity handles it,
        // startActivity throws ActivityNotFoundException and the same details page is opened over
        // https instead, for example in a browser.
        rootView.findViewById(R.id.launchPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Main2Activity.appPackage)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Main2Activity.appPackage)));
                }
            }
        });

        if (Main2Activity.isCryptoTheme) {
            rootView.findViewById(R.id.rateRoot).setBackgroundResource(R.color.transparent);
            ((TextView) rootView.findViewById(R.id.rate)).setTextColor(getContext().getResources().getColor(R.color.symbolTxt));
            ((TextView) rootView.findViewById(R.id.copyright)).setTextColor(getContext().getResources().getColor(R.color.symbolTxt));
        }

        ((TextView) rootView.findViewById(R.id.app_name)).setText(TerminalConfig.getAppName(getActivity(), Main2Activity.appPackage));
        ((TextView) rootView.findViewById(R.id.copyright)).setText(TerminalConfig.getCopyright(getActivity(), Main2Activity.appPackage));

        return rootView;
    }
}
