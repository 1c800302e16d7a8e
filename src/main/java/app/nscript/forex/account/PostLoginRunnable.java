/*
 * Runs on Main2Activity's UI handler once the new account's login reports its status, and a failed
 * login changes nothing. On success it reloads user data and refreshes the connection, then shows
 * the details fragment. On phones it replaces R.id.container and pushes a "detailed_frag"
 * back-stack entry; on tablets it shows the fragment as a child of newAccountDialog.
 */
package app.nscript.forex.account;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;

class PostLoginRunnable implements Runnable {
    final LoginCallback callback;
    final boolean success;

    PostLoginRunnable(LoginCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        if(success) {
            ((Main2Activity)callback.listener.signupFragment.getActivity()).reloadUserData();
            ((Main2Activity)callback.listener.signupFragment.getActivity()).refreshConnection();
            if(!Main2Activity.isTablet) {
                try {
                    ((Main2Activity) callback.listener.signupFragment.context).getSupportFragmentManager().beginTransaction().replace(R.id.container,
                            callback.fragment).addToBackStack("detailed_frag").commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                ((Main2Activity)callback.listener.signupFragment.context)
                        .newAccountDialog.showChildFragment(callback.fragment, "detailed_frag");
            }
        }
    }
}
