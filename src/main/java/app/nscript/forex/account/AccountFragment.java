/*
 * Presents the new-account choice screen with three buttons: sign up, demo sign-in and live
 * sign-in. With a broker license each button opens BrokerFragment in SIGNUP, DEMO or LIVE mode.
 * Otherwise each sets Main2Activity.loginId and opens SignupFragment or LoginFragment. On phones
 * the next step replaces the container and is pushed on the back stack, and on tablets it becomes
 * a child of newAccountDialog. While it exists on a phone the drawer is locked and the fragment is
 * the host's chart callback. onDestroy restores the drawer only when LoginPrefs reports a login.
 */
package app.nscript.forex.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.imctrades.com.R;
import app.nscript.forex.LayoutCallback;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.account.image.BrokerFragment;
import app.analytics.ViewThemer;

public class AccountFragment extends Fragment implements LayoutCallback {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static String ARG_SECTION_NUMBER;

    /**
     * Set in onCreate and cleared in onDestroy; AccountDetailsFragment also sets and clears it.
     */
    public static boolean isActive = false;

    /**
     * The host activity, captured in onCreateView and used by the click handlers and by onDestroy,
     * each of which casts it to Main2Activity.
     */
    Context hostContext;

    View rootView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AccountFragment newInstance(int sectionNumber) {

        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reached through the LayoutCallback registered in onCreate on phones; refreshes the host's
     * chart holder once its layout is ready.
     */
    @Override
    public void onLayoutReady() {
        ((Main2Activity) getActivity()).chartHolder.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Main2Activity.isTablet)
            setHasOptionsMenu(true);
        isActive = true;

        // Any failure while adjusting the host's action bar, drawer or callback is printed and
        // ignored, so creation still completes.
        try {
            if (!Main2Activity.isTablet) {
                ActionBar actionBar = ((Main2Activity) getActivity()).getSupportActionBar();
                ((Main2Activity) getActivity()).navDrawer.drawerToggle.setDrawerIndicatorEnabled(false);
                // Shows the up arrow in place of the disabled drawer toggle; the drawer stays
                // locked until onDestroy finds a login.
                actionBar.setDisplayHomeAsUpEnabled(true);
                ((Main2Activity) getActivity()).lockDrawer();
                ((Main2Activity) getActivity()).setChartCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {


        ((Main2Activity) getActivity()).getSupportActionBar().setTitle(
                getString(R.string.newacc));
        // Clearing leaves only the new-account title in the action bar.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        ((Main2Activity) getActivity()).hideTabsIfNeeded();


        rootView = inflater.inflate(R.layout.fragment_newaccount, container, false);

        // Captured here because the listeners below run later, when clicked, and need the host.
        hostContext = getActivity();

        rootView.findViewById(R.id.logo).setVisibility(View.GONE);

        rootView.findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a broker license sign-up goes through BrokerFragment in SIGNUP mode;
                // addToBackStack lets Back return to this choice screen.
                if (Main2Activity.usesBrokerLicense) {
                    if (!Main2Activity.isTablet) {
                        FragmentTransaction transaction = ((Main2Activity) hostContext).getSupportFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.container, BrokerFragment
                                        .newInstance(BrokerFragment.BrokerMode.SIGNUP))
                                .addToBackStack("broker_signup").commit();

                    } else {
                        ((Main2Activity) hostContext).newAccountDialog
                                .showChildFragment(BrokerFragment
                                        .newInstance(BrokerFragment.BrokerMode.SIGNUP), "broker_signup");
                    }
                } else {
                    // loginId is a static on the host: sign-up and demo sign-in set 0, and live
                    // sign-in sets 1 before opening the same LoginFragment.
                    Main2Activity.loginId = 0;
                    if (!Main2Activity.isTablet) {

                        FragmentTransaction transaction = ((Main2Activity) hostContext).getSupportFragmentManager().beginTransaction();
                        // SignupFragment.newInstance(1) replaces the container, and the back stack
                        // entry lets Back return here.
                        transaction.replace(
                                R.id.container, SignupFragment.newInstance(1))
                                .addToBackStack("acc_signup").commit();

                    } else {
                        ((Main2Activity) hostContext).newAccountDialog.showChildFragment(SignupFragment.newInstance(1), "acc_signup");
                    }
                }


            }
        });

        rootView.findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo sign-in opens BrokerFragment in DEMO mode with a broker license, otherwise
                // LoginFragment with loginId 0.
                if (Main2Activity.usesBrokerLicense) {
                    if (!Main2Activity.isTablet) {
                        FragmentTransaction transaction = ((Main2Activity) hostContext).getSupportFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.container, BrokerFragment
                                        .newInstance(BrokerFragment.BrokerMode.DEMO))
                                .addToBackStack("broker_signin").commit();

                    } else {
                        ((Main2Activity) hostContext).newAccountDialog.showChildFragment(
                                BrokerFragment.newInstance(BrokerFragment.BrokerMode.DEMO), "broker_signin");
                    }
                } else {
                    Main2Activity.loginId = 0;
                    if (!Main2Activity.isTablet) {

                        FragmentTransaction transaction = ((Main2Activity) hostContext).getSupportFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.container, LoginFragment.newInstance(1))
                                .addToBackStack("acc_signin").commit();

                    } else {
                        ((Main2Activity) hostContext).newAccountDialog.showChildFragment(LoginFragment.newInstance(1), "acc_signin");
                    }
                }

            }
        });
        // For one specific package the live sign-in button is removed from the layout; its
        // listener is still attached, but a GONE view receives no clicks.
        if (Main2Activity.appPackage.equals("sample.broker.example"))
            rootView.findViewById(R.id.signinlive).setVisibility(View.GONE);
        rootView.findViewById(R.id.signinlive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live sign-in uses LIVE mode but the same broker_signin back stack name as the
                // demo button.
                if (Main2Activity.usesBrokerLicense) {
                    if (!Main2Activity.isTablet) {
                        FragmentTransaction transaction = ((Main2Activity) hostContext).getSupportFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.container, BrokerFragment
                                        .newInstance(BrokerFragment.BrokerMode.LIVE))
                                .addToBackStack("broker_signin").commit();

                    } else {
                        ((Main2Activity) hostContext).newAccountDialog.showChildFragment(
                                BrokerFragment.newInstance(BrokerFragment.BrokerMode.LIVE), "broker_signin");
                    }
                } else {
                    Main2Activity.loginId = 1;
                    if (!Main2Activity.isTablet) {

                        FragmentTransaction transaction = ((Main2Activity) hostContext).getSupportFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.container, LoginFragment.newInstance(1))
                                .addToBackStack("acc_signin").commit();

                    } else {
                        ((Main2Activity) hostContext).newAccountDialog.showChildFragment(LoginFragment.newInstance(1), "acc_signin");
                    }
                }

            }
        });

        // The crypto theme restyles the view through ViewThemer, keyed by this class's simple
        // name.
        if (Main2Activity.isCryptoTheme)
            ViewThemer.applyScreenTheme((Main2Activity) hostContext, AccountFragment.class.getSimpleName(), rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        isActive = false;
        // The drawer indicator and drawer come back only for a logged-in phone user; without a
        // login they stay as onCreate left them.
        if (LoginPrefs.isLoggedIn(hostContext) && !Main2Activity.isTablet) {
            ActionBar actionBar = ((Main2Activity) getActivity()).getSupportActionBar();
            ((Main2Activity) getActivity()).navDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ((Main2Activity) getActivity()).unlockDrawer();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On tablets the dialog title is set again on every resume, since other steps such as
            // AccountDetailsFragment put their own title on the same dialog.
            if (Main2Activity.isTablet) {
                ((Main2Activity) getActivity()).newAccountDialog.setTitle(hostContext.getString(R.string.newacc));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
