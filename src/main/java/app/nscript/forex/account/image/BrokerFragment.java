/*
 * Shows a searchable list of brokers and sends the user on to login or signup for the broker they
 * pick. On creation the fragment reads the mode and fetches the broker list. Any saved copy of the
 * list is parsed at once, and the network copy replaces it only when the two differ. Typing in the
 * search box filters the full list into the shown list, which backs the adapter. A row tap stores
 * the broker in a static field, sets the static login id in the activity and opens the next
 * screen. Tablets show that screen in the account dialog and phones in the main container.
 */
package app.nscript.forex.account.image;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.ViewThemer;
import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.TerminalConfig;
import app.nscript.forex.account.AccountFragment;
import app.nscript.forex.account.LoginFragment;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.account.SignupFragment;
import app.nscript.operation.LoadingDialog;
import app.nscript.operation.NetworkChecker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerFragment extends Fragment {
    /**
     * Static, so every instance shares it. The latest newInstance call decides the mode for all
     * instances, and the rows and click handling read it. It is also kept in the fragment
     * arguments, so a fragment restored after the process was ended sets it again.
     */
    public static BrokerMode mode;
    View view;
    EditText searchEditText;
    ListView brokerList;
    BrokerAdapter adapter;
    /**
     * The list the adapter shows, rebuilt from brokers by filterBrokers; it stays empty until a
     * query is long enough.
     */
    List<AccountInfo> filteredBrokers = new ArrayList();
    /**
     * The full parsed list; parseBrokers replaces its contents in place, so filterBrokers always
     * reads the latest data.
     */
    List<AccountInfo> brokers = new ArrayList();
    /**
     * Static, so the chosen broker is still there after this fragment is replaced by the login or
     * signup screen.
     */
    public static AccountInfo selectedBroker;
    Context context;
    /**
     * JSON keys read from each broker object in the server response; a missing key gives an empty
     * string, except the secure socket flag.
     */
    public static String NAME_KEY = "name";
    public static String DEMO_LICENSE_KEY = "licesense_demo";
    public static String LIVE_LICENSE_KEY = "licesense_live";
    public static String DEMO_SOCKET_KEY = "socket_demo";
    public static String LIVE_SOCKET_KEY = "socket_live";
    public static String DEMO_SOCKET_PORT_KEY = "socket_demo_port";
    public static String LIVE_SOCKET_PORT_KEY = "socket_live_port";
    public static String DEMO_SOCKET_TEXT_KEY = "socket_demo_text";
    public static String LIVE_SOCKET_TEXT_KEY = "socket_live_text";
    public static String SECURE_SOCKET_KEY = "secure_socket";
    public static String IMAGE_KEY = "image";

    public static BrokerFragment newInstance(BrokerMode type) {

        BrokerFragment myFragment = new BrokerFragment();

        // Stored in the static field, and in the arguments for a restored fragment.
        mode = type;
        Bundle args = new Bundle();
        args.putSerializable("mode", type);
        myFragment.setArguments(args);
        return myFragment;
    }



    /**
     * Rebuilds filteredBrokers from brokers and refreshes the list; the adapter reads
     * filteredBrokers directly, so the notify call is needed after each change.
     */
    private void filterBrokers() {
        String query = searchEditText.getText().toString().toLowerCase();
        filteredBrokers.clear();
        // A query of three or fewer non-blank characters leaves the list empty: "abc" shows
        // nothing, while "abcd" lists every name containing "abcd".
        if(query.trim().length() <= 3) {
            adapter.notifyDataSetChanged();
            return;
        }
        if(!query.isEmpty()) {
            for (int i = 0; i < brokers.size(); i++) {
                // The match is a lower-cased substring test on the untrimmed query, so "abcd "
                // with a trailing space only matches names that contain that space.
                if (brokers.get(i).name.toLowerCase().contains(query)) {
                    filteredBrokers.add(brokers.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Lets parseBrokers build an entry from a broker object that lacks some fields, with each
     * missing field stored as an empty string.
     */
    public String getStringOrEmpty(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return jsonObject.getString(key);
        } else {
            return "";
        }
    }

    public enum BrokerMode {
        LIVE, DEMO, SIGNUP
    }

    /**
     * Cached data is shown first and the network result refreshes it afterwards. The loading
     * dialog appears only when nothing is cached, so the user is blocked only on first use.
     */
    public void fetchBrokers() {
        final LoadingDialog loadingDialog;
        final String brokers = LoginPrefs.getBrokers(context);
        // With a saved list, parsing here fills the list before the request returns. The dialog
        // stays null, and the callbacks use that as the "no cache" signal.
        if(brokers.isEmpty()) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }
        else {
            loadingDialog = null;
            parseBrokers(brokers);
        }



        // Request a string response from the provided URL.
        String brokerUrl = TerminalConfig.serverScriptUrl;
        // Only the first set flag is used, and each branch leaves the URL ending in "?" or "&",
        // ready for the request id appended next.
        if(Main2Activity.isBrokerA) {
            brokerUrl += "?brand=sanold&";
        }
        else if(Main2Activity.isBrokerB) {
            brokerUrl += "?brand=rayfin&";
        }
        else if(Main2Activity.isBrokerC) {
            brokerUrl += "?";
        }
        else {
            brokerUrl += "?brand=nsuite&";
        }
        brokerUrl += TerminalConfig.buildRequestId();

        StringRequest request = new StringRequest(Request.Method.GET, brokerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Saving and reparsing are skipped when the response matches the cache,
                        // ignoring case, so an unchanged list does not rebuild the rows.
                        if(!brokers.equalsIgnoreCase(response)) {
                            LoginPrefs.setBrokers(context, response);
                            parseBrokers(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are reported only when no cached list was shown. A server error message
                // appears only if the device is online; offline, the dialog just closes.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                    NetworkChecker connectionChecker = new NetworkChecker(context, false);


                    if (connectionChecker.isConnected()) {
                                ((Main2Activity) context)
                                        .showNoConnection(context.getString(R.string.msg_err_con_server));
                    }
                }
            }
        });
        request.setRetryPolicy(((Main2Activity)context).retryPolicy);
        // Each call builds its own queue, and the listener stops that queue once this single
        // request finishes.
        request.setShouldCache(false);
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(r -> queue.stop());
        queue.add(request);
    }
    /**
     * Builds a fresh list from the JSON array, saves the names that need a secure socket, and then
     * swaps the fragment's list contents.
     */
    protected void parseBrokers(String response) {
        List<AccountInfo> brokers = new ArrayList<>();
        try {
            JSONArray brokerList = new JSONArray(response);
            // Names of brokers that need a secure socket, joined by "<>"
            String secureSocketBrokers = "";

            for (int i = 0; i < brokerList.length(); i++) {
                JSONObject broker = brokerList.getJSONObject(i);
                String brokerName = getStringOrEmpty(broker, NAME_KEY);
                AccountInfo brokerInfo = new AccountInfo(brokerName,
                        getStringOrEmpty(broker, DEMO_LICENSE_KEY),
                        getStringOrEmpty(broker, LIVE_LICENSE_KEY),
                        getStringOrEmpty(broker, DEMO_SOCKET_KEY),
                        getStringOrEmpty(broker, LIVE_SOCKET_KEY),
                        getStringOrEmpty(broker, DEMO_SOCKET_PORT_KEY),
                        getStringOrEmpty(broker, LIVE_SOCKET_PORT_KEY),
                        getStringOrEmpty(broker, DEMO_SOCKET_TEXT_KEY),
                        getStringOrEmpty(broker,LIVE_SOCKET_TEXT_KEY),
                        getStringOrEmpty(broker, IMAGE_KEY)
                );
                brokers.add(brokerInfo);

                // getBoolean throws when the flag is missing or not a boolean. That ends the loop,
                // skips setWss, and leaves only the brokers parsed so far.
                if(broker.getBoolean(SECURE_SOCKET_KEY)) {
                    secureSocketBrokers += (brokerName + "<>");
                }
            }
            // Removes the final "<>": brokers "A" and "B" both secure give "A<>B<>", which becomes
            // "A<>B"; with none it stays "".
            if(secureSocketBrokers.length() > 0) {
                secureSocketBrokers = secureSocketBrokers.substring(0, secureSocketBrokers.length() - 2);
            }
            LoginPrefs.setWss(context, secureSocketBrokers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fragment's list is cleared even when parsing failed, so a bad response empties the
        // list.
        this.brokers.clear();
        if(brokers.size() > 0) {
            this.brokers.addAll(brokers);
        }
        // Once the view exists, the shown list is filtered again from the new data.
        if(searchEditText != null) {
            filterBrokers();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a null static value is taken from the arguments, so a live static mode wins over
        // the stored one.
        if (mode == null) {
            mode = (BrokerMode) getArguments().getSerializable("mode");
        }
        context = getActivity();
        // Called before onCreateView, so a cached list is parsed while searchEditText is still
        // null and filtering waits for the view.
        fetchBrokers();
        // Only phones get an options menu and action bar title; tablets set the dialog title in
        // onResume instead.
        if(!Main2Activity.isTablet) {
            setHasOptionsMenu(true);
        }
        AccountFragment.isActive = true;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if(mode == BrokerMode.SIGNUP) {
            ((Main2Activity) getActivity()).getSupportActionBar().setTitle(context.getString(R.string.openPers));
        }
        else {
            ((Main2Activity) getActivity()).getSupportActionBar().setTitle(context.getString(R.string.loginToacc));
        }
        // Clears any items other screens added, leaving only the title.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_findbroker, null);
        brokerList  = view.findViewById(R.id.listBrokers);
        View cantFind = view.findViewById(R.id.cantfind);
        cantFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed help dialog; its Ok button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Dialog));
                builder.setTitle("Can't find your broker?");
                builder.setMessage("Ask your broker to contact Tradepoint and we will add this company into the list shortly.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        searchEditText  = view.findViewById(R.id.searchBrocker);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again after every edit, so the list follows the search box.
                filterBrokers();
            }
        });
        adapter = new BrokerAdapter();
        brokerList.setAdapter(adapter);
        brokerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    int position, final long id) {

                 // The position indexes filteredBrokers, the same list the adapter draws from, so
                 // the tapped row and the selected broker match.
                 selectedBroker = filteredBrokers.get(position);

                // DEMO and SIGNUP set loginId 0 and LIVE sets 1. All three pass 1 to the next
                // fragment's newInstance.
                switch (mode) {


                    case DEMO:
                        Main2Activity.loginId = 0;
                        if(!Main2Activity.isTablet) {
                            FragmentTransaction ft = ((Main2Activity) context).getSupportFragmentManager().beginTransaction();


                            // Added to the back stack, so Back returns to this list.
                            ft.replace(R.id.container, LoginFragment.newInstance(1)).addToBackStack("acc_signin");
                            ft.commit();
                        }
                        else {
                            ((Main2Activity) context).newAccountDialog.showChildFragment(LoginFragment.newInstance(1), "acc_signin");
                        }
                        break;
                    case LIVE:
                        Main2Activity.loginId = 1;
                        if(!Main2Activity.isTablet) {
                            FragmentTransaction ft = ((Main2Activity) context).getSupportFragmentManager().beginTransaction();

                            ft.replace(R.id.container, LoginFragment.newInstance(1)).addToBackStack("acc_signin");
                            ft.commit();
                        }
                        else {
                            ((Main2Activity) context).newAccountDialog.showChildFragment(LoginFragment.newInstance(1), "acc_signin");
                        }
                        break;
                    case SIGNUP:
                        Main2Activity.loginId = 0;
                        if(!Main2Activity.isTablet) {
                            FragmentTransaction ft = ((Main2Activity) context).getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.container, SignupFragment.newInstance(1)).addToBackStack("acc_signup");
                            ft.commit();
                        }
                        else {
                            ((Main2Activity) context).newAccountDialog.showChildFragment(SignupFragment.newInstance(1), "acc_signup");
                        }
                        break;
                }
            }
        });
        if (Main2Activity.isCryptoTheme) {
            ViewThemer.applyScreenTheme((Main2Activity) context, "BrokerFragment", view);
        }
        return view;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();


    }
    @Override
    public void onResume() {
        super.onResume();
        // Tablets have no options menu here (see onCreate), so the title goes on the account
        // dialog, set again each time the fragment resumes.
        if(Main2Activity.isTablet) {
            if(mode == BrokerMode.SIGNUP) {
                ((Main2Activity) getActivity()).newAccountDialog.setTitle(context.getString(R.string.openPers));
            }
            else {
                ((Main2Activity) getActivity()).newAccountDialog.setTitle(context.getString(R.string.loginToacc));
            }
        }

    }

    /**
     * Draws rows from filteredBrokers and reuses inflated rows through a ViewHolder stored in each
     * row's tag.
     */
    class BrokerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filteredBrokers.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredBrokers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.broker_item, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.desc = convertView.findViewById(R.id.desc);
                holder.icon = convertView.findViewById(R.id.icon);
                if(Main2Activity.isCryptoTheme) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                    holder.desc.setTextColor(context.getResources().getColor(R.color.white));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AccountInfo broker = filteredBrokers.get(position);
            holder.title.setText(broker.getName());
            // LIVE mode shows the live description, and both DEMO and SIGNUP show the demo one.
            if(BrokerMode.LIVE == mode) {
                holder.desc.setText(broker.getLiveDescription());
            }
            else {
                holder.desc.setText(broker.getDemoDescription());
            }

            // The placeholder icon shows while the image loads or when no image is set.
            holder.icon.setDefaultImageResId(R.drawable.ic_account);
            if (!broker.getImage().isEmpty()) {
               // The image field is a path under the base URL, for example "logo.png" becomes base
               // URL + "/logo.png", loaded through the shared loader and cache.
               holder.icon.setImageUrl(TerminalConfig.getBaseUrl()
                        + "/" + broker.getImage(), ImageLoaderHolder.getInstance(context).getImageLoader());
            }
            else {
                // A recycled row drops the previous broker's image and shows the placeholder.
                holder.icon.setImageUrl(null, ImageLoaderHolder.getInstance(context).getImageLoader());
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView desc;
            NetworkImageView icon;
        }

    }
}
