/*
 * Shows the account sign-in form and starts a login from it, either with name and password alone
 * or, under a broker license, with the broker picked in BrokerFragment. onCreateView builds the
 * form and, in broker mode, fills the broker card through build; the sign-in button and the
 * keyboard's done action both call attemptLogin. attemptLogin checks both fields and hands them to
 * a LoginManager whose listener refreshes the activity and closes the form on success. The form
 * runs as its own screen on phones and inside the activity's account dialog on tablets, and
 * AccountFragment.isActive stays raised from onCreate until onDestroy.
 */
package app.nscript.forex.account;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.ViewThemer;
import app.imctrades.com.R;
import app.nscript.forex.LoginManager;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.QuoteKey;
import app.nscript.forex.TerminalConfig;
import app.nscript.forex.account.image.AccountInfo;
import app.nscript.forex.account.image.BrokerFragment;
import app.nscript.forex.account.image.ImageLoaderHolder;
import app.nscript.operation.MessageDialog;

import com.android.volley.toolbox.NetworkImageView;

public class LoginFragment extends Fragment {

	/**
	 * Set to the hosting activity in onCreate; the code casts it to Main2Activity throughout, so
	 * the fragment must live in that activity.
	 */
	Context context;
	View rootView;
	EditText nameInput, passwordInput;
	private static String argKey;
    /**
     * The same object as BrokerFragment.selectedBroker once build has run; build runs only under a
     * broker license, and the broker branch of attemptLogin relies on it being set.
     */
    AccountInfo accountInfo = null;

	public static LoginFragment newInstance(int sectionNumber) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putInt(argKey, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
        // Phones get an action bar title through onCreateOptionsMenu; on tablets the form sits in
        // the activity's account dialog, so the dialog title is set here instead.
        if (!Main2Activity.isTablet) {
            setHasOptionsMenu(true);
        } else {
            ((Main2Activity) context).newAccountDialog.setTitle(context.getString(R.string.loginToacc));
        }
        AccountFragment.isActive = true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		rootView.findViewById(R.id.logo).setVisibility(View.GONE);
        // Without a broker license the broker card stays hidden and build is skipped, so
        // accountInfo stays null.
        if (!Main2Activity.usesBrokerLicense) {
            rootView.findViewById(R.id.broker).setVisibility(View.GONE);
        }
        if (Main2Activity.usesBrokerLicense) {
		   build();
        }
		rootView.findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		nameInput = (EditText) rootView.findViewById(R.id.name_login);
		passwordInput = (EditText) rootView.findViewById(R.id.password);

		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
				// Only the done action submits; returning false leaves the keyboard's default
				// handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					attemptLogin();
				}
				return false;
			}
		});
		if (Main2Activity.isCryptoTheme) {
			ViewThemer.applyScreenTheme((Main2Activity) context, "LoginFragment", rootView);
		}
		return rootView;
	}

	private void attemptLogin() {

		((Main2Activity) context).hideKeyboard(context);
		String un = textOf(nameInput);
		// Only an exactly empty field is rejected; the text is not trimmed, so spaces alone pass.
		// The name is checked before the password, so at most one message shows per attempt.
		if (un.equals("")) {
			new MessageDialog(getActivity(), context.getString(R.string.msg_enter_id), 1);
			return;
		}

		String pw = textOf(passwordInput);
		if (pw.equals("")) {
			new MessageDialog(getActivity(), context.getString(R.string.msg_enter_pwd), 1);
			return;
		}
		LoginManager.firstRequest = true;
		LoginManager mgr = new LoginManager(getActivity(), new LoginManager.LoginListener() {
			@Override
			public void onLoginComplete(final QuoteKey key) {
			}

			@Override
			public void onLoginStatus(boolean success) {
				// A failed login does nothing here. On success user data and the connection are
				// refreshed before the form closes: phones mark the details screen active and
				// return to the main view, tablets dismiss the account dialog.
				if (success) {
					((Main2Activity) getActivity()).reloadUserData();
					((Main2Activity) getActivity()).refreshConnection();
					if (!Main2Activity.isTablet) {
						AccountDetailsFragment.isActive = true;
						((Main2Activity) getActivity()).returnToMain();
					} else {
						((Main2Activity) context).newAccountDialog.getDialog().dismiss();
					}
				}
			}

			@Override
			public void onVersionReceived(String version) {
				// Any failure while checking the reported version is printed and ignored, so it
				// cannot disturb the finished login.
				try {
					((Main2Activity) context).checkForUpdate(version);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        if (!Main2Activity.usesBrokerLicense) {
            mgr.loginWith(textOf(nameInput), textOf(passwordInput));
        }
        else {
            String login, password;
            String liveAccntKey;
			String jsonString;
            // Setting the live flag also changes the shared selected broker, since accountInfo
            // refers to that object; the string form is taken after the flag is set and travels
            // with the live or demo license chosen by the current broker mode.
            if (BrokerFragment.mode == BrokerFragment.BrokerMode.LIVE) {
                accountInfo.setLiveFlag("true");
                login = textOf(nameInput);
                password = textOf(passwordInput);
                liveAccntKey = accountInfo.getLiveLicense();
				jsonString = accountInfo.toString();
            } else {
                accountInfo.setLiveFlag("false");
                login = textOf(nameInput);
                password = textOf(passwordInput);
                liveAccntKey = accountInfo.getDemoLicense();
				jsonString = accountInfo.toString();
            }
			mgr.loginCustom(login, password, liveAccntKey, jsonString);
        }
	}

	String textOf(TextView field) {
		return field.getText().toString();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		((Main2Activity) getActivity()).getSupportActionBar().setTitle(context.getString(R.string.loginToacc));
		// Removes every item already in the menu, leaving this screen with only its title.
		menu.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lowers the flag raised in onCreate.
		AccountFragment.isActive = false;
	}

    private void build() {
        accountInfo = BrokerFragment.selectedBroker;
        TextView title = (TextView)rootView.findViewById(R.id.title);
        TextView desc = (TextView)rootView.findViewById(R.id.desc);
        NetworkImageView icon = (NetworkImageView)rootView.findViewById(R.id.icon);

        title.setText(accountInfo.getName());
        // The description follows the broker mode: the live text in LIVE mode, the demo text in
        // any other mode.
        desc.setText(BrokerFragment.BrokerMode.LIVE == BrokerFragment.mode ? accountInfo.getLiveDescription() : accountInfo.getDemoDescription());

        icon.setDefaultImageResId(R.drawable.ic_account);
        // With no image path the icon keeps its default image; otherwise the path is joined to the
        // base URL with a slash, so images/b.png loads from the base URL followed by
        // /images/b.png.
        if (!accountInfo.getImage().isEmpty()) {
            icon.setImageUrl(TerminalConfig.getBaseUrl() + "/" + accountInfo.getImage(), ImageLoaderHolder.getInstance(context).getImageLoader());
        }
        if (Main2Activity.isBrokerB || Main2Activity.isBrokerC || Main2Activity.isBrokerA) {
            rootView.findViewById(R.id.logo).setVisibility(View.GONE);
        }
    }
}
