/*
 * Shows the credentials of a newly created account, read from the arguments bundle. When the host
 * uses a broker license it also shows the broker chosen earlier in BrokerFragment, with that
 * broker's live or demo description and its icon. On phones the screen is driven by the action
 * bar; on tablets it sits inside the host's newAccountDialog. The Ready button leaves by returning
 * the host to its main screen on phones or dismissing that dialog on tablets. The static isActive
 * flag, mirrored into AccountFragment.isActive, is true from onCreate until onDestroy.
 */
package app.nscript.forex.account;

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
import app.nscript.forex.account.image.BrokerFragment;
import app.nscript.forex.account.image.AccountInfo;
import app.nscript.forex.account.image.ImageLoaderHolder;
import app.analytics.ViewThemer;

import com.android.volley.toolbox.NetworkImageView;

public class AccountDetailsFragment extends Fragment {

    private static String ARG_SECTION_NUMBER;

    public static boolean isActive = false;

    View rootView;
    String accountName, accountType, deposit, login, password, investor;

    AccountInfo broker = null;

    public static AccountDetailsFragment newInstance(int sectionNumber) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks the id up in rootView, so it can only be called after onCreateView has inflated the
     * layout; for an id not in fragment_details findViewById returns null and setText then throws.
     */
    public void setFieldText(int fieldId, String text) {
        TextView field = (TextView) rootView.findViewById(fieldId);
        field.setText(text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get their title through the options menu, while tablets set the title on the
        // hosting dialog instead.
        if (!Main2Activity.isTablet)
            setHasOptionsMenu(true);
        else
            ((Main2Activity) getActivity()).newAccountDialog.setTitle(getActivity().getString(R.string.personAcc));
        isActive = true;
        AccountFragment.isActive = true;
        // On phones the drawer indicator is switched off while these details are shown.
        if (!Main2Activity.isTablet) {
            ((Main2Activity) getActivity()).getSupportActionBar();
            ((Main2Activity) getActivity()).navDrawer.drawerToggle.setDrawerIndicatorEnabled(false);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        ((Main2Activity) getActivity()).getSupportActionBar()
                .setTitle(getActivity().getString(R.string.personAcc));
        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_details, container, false);

        if (getArguments() != null) {

            accountName = getArguments().getString("name");
            // Combines type and leverage: accType "Standard" with leverage "1:100" gives
            // "Standard(1:100)", and a missing leverage is concatenated as the text null.
            accountType = getArguments().getString("accType") + "(" + getArguments().getString("leverage") + ")";
            deposit = getArguments().getString("deposit");
            login = getArguments().getString("login");
            password = getArguments().getString("pwd");
            investor = getArguments().getString("investor");

            setFieldText(R.id.name, accountName);
            setFieldText(R.id.accountType, accountType);
            setFieldText(R.id.deposit, deposit);
            setFieldText(R.id.login, login);
            setFieldText(R.id.pwd, password);
            setFieldText(R.id.investor, investor);

        }

        if (Main2Activity.usesBrokerLicense) {
            // Requires BrokerFragment.selectedBroker to be set before this screen is created;
            // BrokerFragment.mode then picks the live or the demo description.
            broker = BrokerFragment.selectedBroker;

            TextView title = (TextView) rootView.findViewById(R.id.title);
            TextView desc = (TextView) rootView.findViewById(R.id.desc);
            NetworkImageView icon = (NetworkImageView) rootView.findViewById(R.id.icon);


            title.setText(broker.getName());
            desc.setText(BrokerFragment.BrokerMode.LIVE == BrokerFragment.mode ? broker.getLiveDescription() : broker.getDemoDescription());

            // The default icon shows while loading and whenever the broker has no image; a
            // non-empty image path is joined to the base URL with a slash and fetched through the
            // shared Volley image loader.
            icon.setDefaultImageResId(R.drawable.ic_account);

            if (!broker.getImage().isEmpty()) {
                icon.setImageUrl(TerminalConfig.getBaseUrl() + "/" + broker.getImage(), ImageLoaderHolder.getInstance(getActivity()).getImageLoader());
            }
        } else {
            // Without a broker license the broker block and its divider are removed from the
            // layout entirely.
            rootView.findViewById(R.id.line_dummy).setVisibility(View.GONE);
            rootView.findViewById(R.id.broker).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.ready).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Main2Activity.isTablet)
                    ((Main2Activity) getActivity()).returnToMain();
                else
                    ((Main2Activity) getActivity()).newAccountDialog.dismiss();
            }
        });

        if (Main2Activity.isCryptoTheme)
            ViewThemer.applyScreenTheme((Main2Activity) getActivity(), "DetailsFragment", rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears AccountFragment's flag as well, matching onCreate, which set both.
        isActive = false;
        AccountFragment.isActive = false;
    }


}
