/*
 * Shows a modal login dialog whose body is a stack of child fragments in R.id.dialog_container,
 * with AccountFragment as a root that never goes on the back stack. The leftRight view is an
 * on-screen back arrow, and the hardware back key does the same; each pops one child entry until
 * AccountDetailsFragment is shown, after which childLocked blocks both. With nothing to pop, back
 * dismisses the dialog for a logged-in user and otherwise finishes the host Main2Activity.
 * configure must run before the dialog is shown, because onCreateView reads the title and the key
 * handler uses the stored context.
 */
package app.nscript.forex;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.imctrades.com.R;
import app.nscript.forex.account.AccountDetailsFragment;
import app.nscript.forex.account.AccountFragment;
import app.nscript.forex.account.LoginPrefs;

public class LoginDialog extends DialogFragment {
	View rootView;
	String title;
	Context context;
	/**
	 * Set when AccountDetailsFragment is shown and cleared nowhere here, so from then on neither
	 * back path pops child entries.
	 */
	boolean childLocked = false;

	public LoginDialog() {
	}

	/**
	 * An empty tag replaces the current child without a back-stack entry; any other tag lets back
	 * return to the previous child.
	 */
	public void showChildFragment(Fragment f, String tag) {

		if (!(f instanceof AccountFragment)) {
			rootView.findViewById(R.id.leftRight).setVisibility(View.VISIBLE);
		}
		if (f instanceof AccountDetailsFragment) {
			childLocked = true;
			rootView.findViewById(R.id.leftRight).setVisibility(View.GONE);
		}
		// replace swaps out whatever child is showing, and the commit runs asynchronously through
		// the child FragmentManager.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (!tag.isEmpty()) {
			ft.addToBackStack(tag);
		}
		ft.replace(R.id.dialog_container, f).commit();

	}

	public LoginDialog configure(Context context, String title) {
		this.context = context;
		this.title = title;
		return this;
	}

	public void setTitle(String title) {
		TextView tv = (TextView) rootView.findViewById(R.id.title);
		tv.setText(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be assigned before setTitle, which looks up the title view inside it.
		rootView = inflater.inflate(R.layout.dialog_login, container, false);

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

		setTitle(title);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// A user who is not logged in cannot dismiss the dialog by touching outside it or by the
		// default back handling.
		setCancelable(LoginPrefs.isLoggedIn(getActivity()));
		rootView.findViewById(R.id.leftRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getChildFragmentManager().getBackStackEntryCount() > 0 && !childLocked) {
					getChildFragmentManager().popBackStack();
					// popBackStack is asynchronous, so the count read here still includes the
					// entry being popped; a count of 1 means the stack is about to empty, and the
					// arrow is hidden.
					if (getChildFragmentManager().getBackStackEntryCount() == 1) {
						rootView.findViewById(R.id.leftRight).setVisibility(View.GONE);
					}
				}
			}
		});
		// The crypto theme recolours the title, background, divider and container, and swaps in a
		// dark arrow image.
		if (Main2Activity.isCryptoTheme) {
			((TextView) rootView.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.dialog_title_txt));
			rootView.findViewById(R.id.dRoot).setBackgroundResource(R.color.colorAccent);
			rootView.findViewById(R.id.line).setBackgroundResource(R.color.colorAccent);
			((ImageView) rootView.findViewById(R.id.leftRight)).setImageResource(R.drawable.left_black);
			rootView.findViewById(R.id.dialog_container).setBackgroundResource(R.color.bid_bg);

		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					// Only the key release acts, so one press pops or closes once; the down event
					// is still consumed by the return below.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {

					} else {
						if (getChildFragmentManager().getBackStackEntryCount() > 0 && !childLocked) {
							getChildFragmentManager().popBackStack();
						} else {
							// The context given to configure must be a Main2Activity for this cast
							// to hold.
							if (!LoginPrefs.isLoggedIn(context))
								((Main2Activity) context).finish();
							else
								getDialog().dismiss();
						}
					}
					return true; // pretend we've processed it
				} else
					return false; // pass on to be processed as normal
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// The root child goes in with an empty tag, so back never pops it.
		showChildFragment(AccountFragment.newInstance(1), "");
	}
}
