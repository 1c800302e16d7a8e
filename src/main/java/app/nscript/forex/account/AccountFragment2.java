/*
 * Shows the saved trading accounts as a header for the account that matches the login saved in
 * LoginPrefs and a list of the others, with taps and long-press dialogs to switch to or delete an
 * account. onCreateView finds the views and sets context, and onCreate opens the AccountDatabase.
 * onResume then loads all accounts, calls bindAccount to move the active one out of the list into
 * the header, and installs a fresh AccountAdapter. The adapter shares the fragment's accounts
 * list, so a deletion shows up after notifyDataSetChanged. Switching writes the chosen account to
 * LoginPrefs and hands control to Main2Activity to log in and show section 0.
 */
package app.nscript.forex.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.TerminalConfig;
import app.nscript.forex.account.image.ImageLoaderHolder;
import app.nscript.forex.database.AccountDatabase;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class AccountFragment2 extends Fragment {
	/**
	 * Key under which newInstance stores the section number in the arguments bundle.
	 */
	private static String argumentKey;

	/**
	 * Set to the hosting activity in onCreateView. The adapter's inflater, the LoginPrefs lookups
	 * and the string lookups read it, so they must run after that.
	 */
	Context context;
	View rootView;
	private ListView listView;
	/**
	 * Accounts loaded in onResume, minus the one bindAccount moves to the header. The adapter and
	 * the delete action read and change this same list object.
	 */
	ArrayList<AccountInfo> accounts;
	/**
	 * Binds the non-active accounts to list rows. A tap on a row switches to that account, and a
	 * long press opens the account dialog.
	 */
	class AccountAdapter extends BaseAdapter {
		/**
		 * Taken from the fragment when the adapter is built and again in notifyDataSetChanged, so
		 * the adapter reads whatever list the fragment holds at those points.
		 */
		ArrayList<AccountInfo> accounts = AccountFragment2.this.accounts;

		/**
		 * Field initializers run at construction, so context must already be set by onCreateView
		 * before any adapter is created.
		 */
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Holder for the row being bound. It is kept in a field, and each getView call reassigns
		 * it before use.
		 */
		AccountViewHolder viewHolder;

		AccountAdapter(ArrayList<AccountInfo> accounts) {

		}

		/**
		 * The position is captured when the row is bound, so the dialog's buttons act on that
		 * row's account.
		 */
		class AccountItemLongClickListener implements View.OnLongClickListener {
			int position;

			AccountItemLongClickListener(int position) {
				this.position = position;
			}

			@Override
			public boolean onLongClick(View v) {
				final Dialog dialog;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					dialog = new Dialog(v.getContext(), R.style.Theme_CustomDialog);
				else
					dialog = new Dialog(v.getContext());
				// The no-title feature must be requested before setContentView, because the window
				// rejects feature requests after content is set.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_user_account);
				((TextView) dialog.findViewById(R.id.title)).setText(context.getString(R.string.acc));
				dialog.findViewById(R.id.dg_neworder).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								AccountAdapter.this.switchToAccountAt(position);
								dialog.dismiss();
							}
						});
				// The dg_openchart button deletes this row's account, and dg_neworder above
				// switches to it.
				dialog.findViewById(R.id.dg_openchart).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								AccountInfo selectedAccount = AccountAdapter.this.getItem(position);

								accountDatabase.deleteAccount(selectedAccount.login, selectedAccount.password, selectedAccount.accountType, selectedAccount.info);
								// Both the adapter and the fragment hold this list, so the removal
								// reaches the adapter, and notifyDataSetChanged re-reads it.
								AccountFragment2.this.accounts.remove(selectedAccount);
								((AccountAdapter) listView.getAdapter())
										.notifyDataSetChanged();
								// With no accounts left in the list, the connect-to heading is
								// hidden.
								if (AccountAdapter.this.getCount() == 0) {
									connectToView.setVisibility(View.GONE);
								}

								try {
									// A fresh adapter rebinds every row, so each row's listeners
									// capture positions in the shortened list.
									listView.setAdapter(new AccountAdapter(
											AccountFragment2.this.accounts));
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Unless another list entry matches the saved login,
								// selectedAccount is still the header account here. bindAccount
								// then redraws the header and, when the list is now empty, gives
								// it the long-press dialog.
								AccountFragment2.this.bindAccount();
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.dg_viewmode).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
				dialog.show();
				return true;
			}

		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public AccountInfo getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated and looked up only for a new row. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.entity_user_account, null);

				viewHolder = new AccountViewHolder();
				viewHolder.accountNameView = (TextView) convertView
						.findViewById(R.id.accountname);
				viewHolder.detailsView = (TextView) convertView
						.findViewById(R.id.details);
				viewHolder.iconView = (NetworkImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.accessPointView = (TextView) convertView
						.findViewById(R.id.accesspoint);
				viewHolder.lastKnownView = (TextView) convertView.findViewById(R.id.lastKnown);
				viewHolder.demoLiveIcon = (ImageView) convertView.findViewById(R.id.demolive);
				viewHolder.container  = convertView.findViewById(R.id.account);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AccountViewHolder) convertView.getTag();
			}

			try {
				AccountInfo acc = getItem(position);

				String login = acc.getLogin();
				String accountType = acc.getAccountType();
				viewHolder.accountNameView.setText(acc.getName());
				// With no display text, the label comes from TerminalConfig using the account type
				// as an int. A non-numeric account type throws NumberFormatException, which the
				// catch below prints, leaving the row partly bound.
				if (acc.getDisplayText().isEmpty())
					viewHolder.accessPointView.setText(login+" - "+TerminalConfig
							.getAccountLabel(Main2Activity.appPackage, Integer.parseInt(acc.getAccountType())));
				else
					viewHolder.accessPointView.setText(login + " - " + acc.getDisplayText());
                viewHolder.detailsView.setText(acc.getCurrency());
                viewHolder.lastKnownView.setText(acc.getBalance()+", "+context.getString(R
                        .string.last_known));
                // An account type of "0" marks a demo account. Any other type shows the
                // real-account icon.
                if (accountType.equals("0")) {
                    viewHolder.demoLiveIcon.setImageResource(R.drawable.demo);
                } else {
                    viewHolder.demoLiveIcon.setImageResource(R.drawable.real);
                }

				if (Main2Activity.usesBrokerLicense) {
					// The info string is split on "<>" into broker fields. A remote icon is
					// requested only when the image path is non-empty, for example base URL + "/"
					// + "logos/a.png". Otherwise the default icon is shown.
					app.nscript.forex.account.image.AccountInfo brokerInfo = new app.nscript.forex.account.image.AccountInfo(acc
							.getInfo().split("<>"));
					viewHolder.iconView.setVisibility(View.VISIBLE);
					viewHolder.iconView.setDefaultImageResId(R.drawable.ic_account);
					if (!brokerInfo.getImage().isEmpty()) {
						ImageLoader imageLoader = ImageLoaderHolder.getInstance(context)
								.getImageLoader();
						viewHolder.iconView.setImageUrl(TerminalConfig
								.getBaseUrl() + "/" + brokerInfo.getImage(), imageLoader);
					} else {
						// A recycled row drops the previous account's image.
						viewHolder.iconView.setImageUrl(null, ImageLoaderHolder.getInstance(context)
								.getImageLoader());
					}
				} else {
					// Unlicensed builds show the app icon as the default image and set no image
					// URL.
					viewHolder.iconView.setDefaultImageResId(R.drawable.about_icon);
				}

                // A row for the logged-in account gets no tap action, and it keeps the long-press
                // dialog only when it is the only row. For example, with two rows where row 0 is
                // active, row 0 gets no listeners and row 1 gets both.
                if (login.equals(LoginPrefs.getLogin(context).trim())
                        && accountType.equals(LoginPrefs.getAccntType(context).trim())) {
                    viewHolder.container.setOnClickListener(null);
                    if (this.getCount() != 1){
                        viewHolder.container.setOnLongClickListener(null);
                    } else {
                        viewHolder.container.setOnLongClickListener(new AccountItemLongClickListener(position));
                        
                    }
                } else {
                    // Both listeners are set on every bind, replacing those left from whatever
                    // account a recycled row showed before.
                    viewHolder.container.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            switchToAccountAt(position);                     
                        }
                    });
                    viewHolder.container.setOnLongClickListener(new AccountItemLongClickListener(position));
                }
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Exceptions from a bad index or from switchToAccount are printed and ignored, so a failed
		 * switch leaves the UI unchanged.
		 */
		void switchToAccountAt(int position) {
			try {
				switchToAccount(accounts.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void notifyDataSetChanged() {
			// Re-reads the fragment's list before notifying, so a list the fragment has replaced
			// reaches an existing adapter.
			accounts = AccountFragment2.this.accounts;
			super.notifyDataSetChanged();
		}

		/**
		 * Child views of one row, cached in the row's tag so findViewById runs once per inflated
		 * row.
		 */
		class AccountViewHolder {
			TextView accountNameView, detailsView, accessPointView, lastKnownView;
			NetworkImageView iconView;
			ImageView demoLiveIcon;
			View container;
		}
	}

    /**
     * Switches to the given account. The login details are written to LoginPrefs first, then the
     * activity is told to start logging in and to show section 0. In unlicensed builds the broker
     * info is saved as an empty string. Throws NumberFormatException if the account type is not
     * numeric, and callers catch it.
     */
    private void switchToAccount(AccountInfo selectedAccount) throws Exception {
        LoginPrefs.saveLoginSession(context, selectedAccount.getLogin(),
                selectedAccount.getPassword(), selectedAccount.getAccountType(),
                -99, selectedAccount.getUserInfoJson(),
                Main2Activity.usesBrokerLicense ? selectedAccount.getInfo() : "");

        if (Main2Activity.usesBrokerLicense) {
            ((Main2Activity) getActivity()).brokerInfo = new app.nscript.forex.account.image.AccountInfo(selectedAccount.getInfo().split("<>"));
        }

        // parseInt runs after the session has been saved. A non-numeric type therefore leaves
        // LoginPrefs changed, while the activity is never told to reload or log in.
        Main2Activity.loginId = Integer.parseInt(selectedAccount.getAccountType());
        ((Main2Activity) getActivity()).reloadUserData();
        ((Main2Activity) getActivity()).startLoginFlow();
        ((Main2Activity) getActivity()).navDrawer.currentPosition = 0;
        ((Main2Activity) getActivity())
                .showFragment(0);
        ((Main2Activity) getActivity()).invalidateOptionsMenu();
    }

	/**
	 * Creates the fragment with the section number in its arguments bundle.
	 */
	public static AccountFragment2 newInstance(int sectionNumber) {
		AccountFragment2 fragment = new AccountFragment2();
		Bundle args = new Bundle();
		args.putInt(argumentKey, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	TextView accountNameView;
	TextView detailsView;
	NetworkImageView accountIcon;
	AccountDatabase accountDatabase;
	/**
	 * Header account set by bindAccount. The header's long-press dialog switches to it or deletes
	 * it.
	 */
	AccountInfo selectedAccount = null;
	ImageView demoLiveIcon;
	TextView accessPointView;
	/**
	 * currentUserView is the header row. connectToView is hidden once no other accounts remain.
	 */
	View currentUserView, connectToView;

	/**
	 * Picks the account matching the saved login and account type as the header account and
	 * takes it out of the list, so the list shows only the other accounts. The break is required because
	 * removing during a for-each and then continuing would throw ConcurrentModificationException.
	 * If nothing matches, selectedAccount keeps its previous value (the header account when a list
	 * row was deleted); when it is null, the header keeps the saved login's texts.
	 */
	public void bindAccount() {
		for (AccountInfo account : accounts) {
			// Only the saved values are trimmed, so an account whose stored login has trailing
			// spaces never matches and stays in the list.
			if (account.getLogin().equals(LoginPrefs.getLogin(context).trim()) && account.getAccountType().equals(LoginPrefs.getAccntType(context).trim())) {
				selectedAccount = account;
				accounts.remove(account);
				break;
			}
		}
		if (selectedAccount == null) {
			return;
		}

		accountNameView.setText(selectedAccount.getName());
		if (selectedAccount.getDisplayText().isEmpty())
            accessPointView.setText(selectedAccount.getLogin() + " - "+TerminalConfig.getAccountLabel
				(Main2Activity.appPackage, Integer.parseInt(selectedAccount.getAccountType())));
        else
			accessPointView.setText(selectedAccount.getLogin() + " - " + selectedAccount
					.getDisplayText());
		// For example, currency USD and balance 1000 show as "USD  1000", with two spaces between
		// them.
		detailsView.setText(selectedAccount.getCurrency() + "  "
				+ selectedAccount.getBalance());
		if (selectedAccount.getAccountType().equals("0")) {
			demoLiveIcon.setImageResource(R.drawable.demo);
		} else {
			demoLiveIcon.setImageResource(R.drawable.real);
		}

        if (Main2Activity.usesBrokerLicense) {
            app.nscript.forex.account.image.AccountInfo brokerInfo = new app.nscript.forex.account.image.AccountInfo(selectedAccount
                    .getInfo().split("<>"));
            accountIcon.setVisibility(View.VISIBLE);
            accountIcon.setDefaultImageResId(R.drawable.ic_account);
            if (!brokerInfo.getImage().isEmpty()) {
                ImageLoader imageLoader = ImageLoaderHolder.getInstance(context)
                        .getImageLoader();
                accountIcon.setImageUrl(TerminalConfig.getBaseUrl() + "/" + brokerInfo.getImage(), imageLoader);
            }
        } else {
            accountIcon.setDefaultImageResId(R.drawable.about_icon);
        }

		// The header gets its long-press dialog to switch or delete only when it is the sole
		// account.
		if (accounts.size() == 0) {
			connectToView.setVisibility(View.GONE);
			currentUserView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final Dialog dialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        dialog = new Dialog(v.getContext(), R.style.Theme_CustomDialog);
                    else
                        dialog = new Dialog(v.getContext());
					dialog.getWindow().requestFeature(
							Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_user_account);
					((TextView) dialog.findViewById(R.id.title))
                            .setText(context.getString(R.string.acc));
					dialog.findViewById(R.id.dg_neworder).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										AccountFragment2.this
												.switchToAccount(AccountFragment2.this.selectedAccount);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.dg_openchart).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Deleting the sole account leaves nothing to list, so
									// resetToLogin is called instead of rebuilding the adapter.
									accountDatabase
											.deleteAccount(
													AccountFragment2.this.selectedAccount.login,
													AccountFragment2.this.selectedAccount.password,
													AccountFragment2.this.selectedAccount.accountType,
													AccountFragment2.this.selectedAccount.info);
									((Main2Activity) getActivity()).resetToLogin();
									dialog.dismiss();
								}
							});
					dialog.show();

					return true;
				}
			});
			
		}
	}

	/**
	 * rootView must already be inflated, and rid must name a TextView, or the cast or the call
	 * throws.
	 */
	public void setViewText(int rid, String text) {
		((TextView) rootView.findViewById(rid)).setText(text);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Hands the activity's tb_candle view to callTobitmapSetter once the activity's views
		// exist.
		super.onActivityCreated(savedInstanceState);
		((Main2Activity) getActivity()).callTobitmapSetter(getActivity()
                .findViewById(R.id.tb_candle));
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onCreateOptionsMenu supply this fragment's menu.
		setHasOptionsMenu(true);

		ActionBar actionBar = ((Main2Activity) getActivity()).getSupportActionBar();
		try {
			// Tablets hide the drawer toggle and the up arrow, and phones show both. Any exception
			// is printed, and accountDatabase below is still created.
			if (Main2Activity.isTablet) {
				((Main2Activity) getActivity()).navDrawer.drawerToggle
						.setDrawerIndicatorEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(false);
			} else {
				((Main2Activity) getActivity()).navDrawer.drawerToggle
						.setDrawerIndicatorEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// onResume reads the accounts from this database, so it must exist before the first
		// resume.
		accountDatabase = new AccountDatabase(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		((Main2Activity) getActivity()).getSupportActionBar().setTitle(
				context.getString(R.string.acc));
		// Removes every existing item so that only this fragment's account menu is shown.
		menu.clear();
		inflater.inflate(R.menu.account, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from the container are applied to the
		// root.
		rootView = inflater.inflate(R.layout.fragment_account, null);
		// context is set here, before onResume builds the adapter and calls bindAccount, both of
		// which need it.
		context = getActivity();

		rootView.findViewById(R.id.logo).setVisibility(View.GONE);

		// Prefills the header from the saved session. bindAccount later overwrites these texts
		// when a stored account matches.
		if (LoginPrefs.isLoggedIn(context)) {
			setViewText(R.id.accountname, LoginPrefs.getLogin(context));
			setViewText(R.id.details, LoginPrefs.getBalance(context) + " "
					+ LoginPrefs.getLeverage(context) + " ,"
					+ LoginPrefs.getAccountType(context));
		}
		listView = (ListView) rootView.findViewById(R.id.listView1);
		accountNameView = (TextView) rootView.findViewById(R.id.accountname);
		detailsView = (TextView) rootView.findViewById(R.id.details);
		accountIcon = (NetworkImageView) rootView.findViewById(R.id.icon);
		accessPointView = (TextView) rootView.findViewById(R.id.accesspoint);
		demoLiveIcon = (ImageView) rootView.findViewById(R.id.demolive);

		currentUserView  = rootView.findViewById(R.id.currentUser);
		connectToView =  rootView.findViewById(R.id.connectTo);
		// The crypto theme recolors the header background and the connect-to text, and clears the
		// account panel's background.
		if (Main2Activity.isCryptoTheme) {
			rootView.findViewById(R.id.half_bg).setBackgroundResource(R.color.colorPrimary);
			((TextView) rootView.findViewById(R.id.connectTo)).setTextColor(getResources().getColor(R.color.colorAccent));
			rootView.findViewById(R.id.userAccount).setBackgroundResource(R.color.transparent);
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((Main2Activity) getActivity()).handleTabToggle(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		((Main2Activity) context).updateLoginInfo();
		setViewText(R.id.accountname, LoginPrefs.getLogin(context));
		// For example, balance 1000, leverage 100 and account type X give "1000 100 ,X".
		setViewText(R.id.details, LoginPrefs.getBalance(context) + " "
				+ LoginPrefs.getLeverage(context) + " ,"
				+ LoginPrefs.getAccountType(context));

		try {
			// Reloads accounts from the database on every resume. bindAccount must run before the
			// adapter is created so the active account is removed from the list first. The header
			// account is picked again, so none is kept from an earlier resume. An exception here
			// is printed, and the previous adapter stays in place.
			accounts = accountDatabase.getAllAccounts(context);
			selectedAccount = null;
			this.bindAccount();

			listView.setAdapter(new AccountAdapter(accounts));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
