/*
 * Receives LoginManager events for the login that follows account creation. onLoginStatus posts
 * the result as a PostLoginRunnable to Main2Activity's uiHandler, so the screen change runs there
 * with fragment, the details screen to show. onVersionReceived passes the server version to
 * checkForUpdate.
 */
package app.nscript.forex.account;

import androidx.fragment.app.Fragment;

import app.nscript.forex.LoginManager;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.QuoteKey;

class LoginCallback implements LoginManager.LoginListener {
    final LoginResponseListener listener;
    final Fragment fragment;

    LoginCallback(LoginResponseListener listener, Fragment fragment) {
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void onLoginComplete(QuoteKey quoteKey) {

    }

    @Override
    public void onLoginStatus(boolean loginStatus) {
        ((Main2Activity) listener.signupFragment.getActivity()).uiHandler.post(new PostLoginRunnable(this, loginStatus));
    }

    @Override
    public void onVersionReceived(String version) {
        // A failed cast or update check is only logged.
        try {
            ((Main2Activity) listener.signupFragment.context).checkForUpdate(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
