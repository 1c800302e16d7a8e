/*
 * Handles the server reply to the new-account request sent by SignupFragment.createAccount. A
 * reply containing "LOGIN=" carries the new login: the sign-up values from the bundle go into
 * LoginPrefs, and AccountDetailsFragment receives the bundle plus the login. A LoginManager login
 * then starts, and its LoginCallback later shows that fragment. Any other reply only dismisses the
 * loading dialog.
 */
package app.nscript.forex.account;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.nscript.forex.LoginManager;
import app.nscript.forex.Main2Activity;

import com.android.volley.Response;

class LoginResponseListener implements Response.Listener<String> {
    final SignupFragment signupFragment;
    final Bundle bundle;
    final String password;
    LoginResponseListener(SignupFragment signupFragment, Bundle bundle, String password) {
        this.signupFragment = signupFragment;
        this.bundle = bundle;
        this.password = password;
    }

    @Override
    public void onResponse(String response) {
        if (signupFragment.loadingDialog != null) signupFragment.loadingDialog.dismiss();
        if (response.contains("LOGIN=")) {
            // Takes everything after the first "=" and strips line breaks, so "LOGIN=50123\r\n"
            // yields "50123".
            String login = response.substring(response.indexOf("=") + 1).replace("\n", "").replace("\r", "");
            LoginPrefs.setAccountType(signupFragment.context, bundle.getString("accType"));
            LoginPrefs.setBalance(signupFragment.context, bundle.getString("deposit"));
            LoginPrefs.setLeverage(signupFragment.context, bundle.getString("leverage"));
            LoginPrefs.setEmail(signupFragment.context, bundle.getString("email"));
            LoginPrefs.setPhone(signupFragment.context, bundle.getString("phone"));
            LoginPrefs.setLogin(signupFragment.context, login);
            Fragment fragment = AccountDetailsFragment.newInstance(1);
            bundle.putString("login", login);
            fragment.setArguments(bundle);
            LoginManager.firstRequest = true;
            LoginManager lm = new LoginManager(signupFragment.getActivity(), new LoginCallback(this, fragment));
            if(!Main2Activity.usesBrokerLicense) {
                lm.loginWith(login, password);
            } else {
                // The account was opened with the broker's demo license and demo group, so the
                // broker record is marked non-live before its string form is sent.
                signupFragment.selectedBroker.setLiveFlag("false");
                    lm.loginCustom(login,
                            password, signupFragment.selectedBroker.getLicense(), signupFragment.selectedBroker.toString());
            }
        }
    }
}
