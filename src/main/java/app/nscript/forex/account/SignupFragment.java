/*
 * Sign-up screen that opens a new trading account. onCreateView fills the account-type spinner and
 * keeps the matching JSON records in accounts. The sign-up button validates name, phone and email,
 * maps the chosen type name to its group and calls createAccount. createAccount generates
 * passwords, POSTs the pipe-separated query and passes the reply to LoginResponseListener.
 * onCreate must run first, since it sets context and loadingDialog, which every request callback
 * uses.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.ViewThemer;
import app.imctrades.com.R;
import app.nscript.forex.ForexUtils;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.TerminalConfig;
import app.nscript.forex.account.image.BrokerFragment;
import app.nscript.forex.account.image.AccountInfo;
import app.nscript.forex.account.image.ImageLoaderHolder;
import app.nscript.operation.ContextHelper;
import app.nscript.operation.LoadingDialog;
import app.nscript.operation.MessageDialog;
import app.nscript.operation.NetworkChecker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupFragment extends Fragment {

    EditText nameField;
    EditText emailField;
    EditText phoneField;
    Spinner accountTypeSpinner;
    TextView accountTypeText;
    Spinner depositSpinner;
    Spinner leverageSpinner;
    /**
     * Shown for each server request and dismissed by its listeners, including
     * LoginResponseListener.
     */
    LoadingDialog loadingDialog;
    private static String positionKey;
    /**
     * Account-type records with "name" and "group", and the spinner items follow its order. While
     * it is empty, a sign-up click finds no match and sends an empty group.
     */
    JSONArray accounts = new JSONArray();
    Context context;
    View rootView;
    /**
     * Broker chosen in BrokerFragment and set only in broker mode. loadAccountTypes and
     * createAccount read its licenses in that mode.
     */
    AccountInfo selectedBroker = null;

    public SignupFragment() {
    }

    // Random string of distinct characters with at least one upper-case letter, digit and lower-case letter
    public static String randomString( int len )
    {

        boolean flag=false;
        String result = "";
        Random rnd = new SecureRandom();
        String digits = "0123456789";
        String Caps = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String small="abcdefghijklmnopqrstuvwxyz";

        int numCount = 0;
        int capCount = 0;
        int smallCount = 0;

        for ( int i = 0; i < len; i++ ) {
            // Each draw picks one of 62 slots: 0–25 are upper case, 26–35 are digits and 36–61 are
            // lower case. For example, 40 maps to small.charAt(40 - 36), which is 'e'.
            int nextInt = rnd.nextInt(Caps.length() + digits.length()+small.length());
            char character;
            if (nextInt < Caps.length()){
                character = Caps.charAt(nextInt);
                capCount++;
            }else if(nextInt < (Caps.length() + digits.length())){
                character = digits.charAt(nextInt - Caps.length()); // number is selected from 26 to 35
                numCount++;
            }
            else
            {
                character = small.charAt(nextInt-(Caps.length() + digits.length()));
                smallCount++;
            }
            // A repeated character is not appended, and i is decremented so the draw is retried,
            // giving len distinct characters. len must therefore be at most 62.
            if (result.indexOf(character) == -1)  {
                result += character;
            } else {
                i--;
            }


        }
        // A class counted here always has a character in result, since a rejected draw repeats a
        // character already there. If any class is missing, the whole string is redrawn, so len
        // must be at least 3.
        if((capCount>0)&(numCount>0)&(smallCount>0))
            flag=true;

        if( flag==false) {
            return randomString(len);
        }
        return result;
    }

    public static SignupFragment newInstance(int sectionNumber) {
        SignupFragment fragment = new SignupFragment();
        Bundle args = new Bundle();
        args.putInt(positionKey, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing keys give "" instead of a JSONException, so a broker record without a name just
     * fails to match in onCreateView.
     */
    public String getStringOrEmpty(JSONObject obj, String key) throws JSONException {
        if (obj.has(key)) {
            return obj.getString(key);
        }
        return  "";
    }


    String getTextValue(TextView tv) {
        return tv.getText().toString();
    }

    /**
     * Fetches the account types as a JSON array from the group URL, using the broker license's URL
     * in broker mode, with a fresh request id appended. Success replaces accounts and the spinner
     * items with the records' names. A reply that is not a JSON array is only logged and changes
     * nothing.
     */
    public void loadAccountTypes() {
        // Retrieves the available account types
        String url = ((Main2Activity.usesBrokerLicense)?
                TerminalConfig.getGroupUrlForLicense(selectedBroker.getLicense()) :
                TerminalConfig.getGroupUrl())
                + "&" + TerminalConfig.buildRequestId();
        Request<String> request = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        try {
                            // accounts is replaced before the spinner is built, so spinner
                            // positions line up with the records used by the sign-up click.
                            accounts = new JSONArray(response);
                            String[] items = new String[accounts.length()];
                            for(int i = 0; i < accounts.length(); i++) {
                                items[i] = accounts.getJSONObject(i).getString("name");
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,(Main2Activity.isCryptoTheme)?R.layout.spinner_item_crypto:R.layout.spinner_item, items);
                            accountTypeSpinner.setAdapter(adapter);
                        } catch(JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        // The server-error message appears only when NetworkChecker reports a
                        // connection.
                        if (new NetworkChecker(context, false).isConnected()) {
                            ((Main2Activity) context).showNoConnection(context.getString(R.string.msg_err_con_server));
                        }
                    }
                });
        loadingDialog.show();
        // Caching is off, so every call asks the server again.
        request.setShouldCache(false);
        // Each call builds its own queue and stops it when its request finishes, whether it
        // succeeds or fails, so the queue's dispatch threads do not keep running.
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(r -> queue.stop());
        queue.add(request);
    }

    void createAccount(String name, String phone, String email,
                       String accountType, String leverage, String depositAmount) {

        // The dialog is shown before the passwords are generated. It is dismissed by
        // LoginResponseListener or by the error listener below.
        loadingDialog.show();
        // LoginResponseListener copies accType, deposit, leverage, email and phone from this
        // bundle into LoginPrefs, then passes the bundle with the login to AccountDetailsFragment.
        Bundle accountInfo = new Bundle();
        accountInfo.putString("name", name);
        accountInfo.putString("phone", phone);
        accountInfo.putString("email", email);
        accountInfo.putString("accType", accountType);
        accountInfo.putString("leverage", leverage);
        accountInfo.putString("deposit", depositAmount);

        // The 11-character password is also handed to LoginResponseListener for the first login.
        // The investor password is kept in the bundle as well, while the 7-character phone
        // password goes only into the query.
        String password = randomString(11);
        new ContextHelper(context);
        String phonePassword = randomString(7);
        String investorPassword = randomString(11);
        accountInfo.putString("pwd", password);
        accountInfo.putString("investor", investorPassword);
        String url;
        String en_params = "";
        // In broker mode the account is opened through the broker's demo license.
        if(Main2Activity.usesBrokerLicense) {
             url = TerminalConfig.getApiUrlForLicense(selectedBroker.getDemoLicense());
        } else {
             url = TerminalConfig.getApiUrl();
        }
        try {
            // '|' separates the fields, so it is removed from user input. The query holds the
            // password, so it goes in the POST body; the URL keeps the request id.
            en_params =  "MODE=DP_NEWACCOUNT|GROUP=" + accountType +
                    "|SPASS=" + "YOUR_SERVER_PASSWORD" + "|MASTER=" + "YOUR_MASTER_PASSWORD" +
                    "|PASSWORD=" + password + "|NAME=" + name.replace("|", "") + "|COUNTRY=" +
                    "" + "|EMAIL=" + email.replace("|", "") + "|AGENT=" +
                    "" + "|STATE=" + "" + "|CITY=" + "" + "|ADDRESS=" +
                    "" + "|PHONE=" + phone.replace("|", "") + "|P_WORD=" + phonePassword +
                    "|ZIPCODE=" + "" + "|LEVERAGE=" + leverage +
                    "|INVESTOR=" + investorPassword + "|AGENT=" + "|BALANCE=" + depositAmount;
            url = url + "&" + TerminalConfig.buildRequestId();
        } catch (Exception ignored) {

        }
        // A final copy is needed because getParams in the anonymous request reads it.
        final String query = en_params;
        // Volley form-encodes getParams into the POST body, so the server receives the whole
        // pipe-separated query as a single "query" field.
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, url, new LoginResponseListener(this, accountInfo, password),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(loadingDialog != null) loadingDialog.dismiss();
                        if (new NetworkChecker(context, false).isConnected()) {
                            ((Main2Activity) context).showNoConnection(context.getString(R.string.msg_err_con_server));
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query", query);
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(r -> queue.stop());
        queue.add(stringRequest);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as context for the fragment's lifetime, and the dialog and
        // every request callback use it.
        context=getActivity();
        loadingDialog = new LoadingDialog(context);
        // Phones get an options menu so onCreateOptionsMenu can set the action-bar title. Tablets
        // show the same title on newAccountDialog instead.
        if (!Main2Activity.isTablet) {
            setHasOptionsMenu(true);
        } else {
            ((Main2Activity)getActivity()).newAccountDialog.setTitle(context.getString(R.string.openPers));
        }
        AccountFragment.isActive = true;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((Main2Activity) getActivity()).getSupportActionBar().setTitle(context.getString(R.string.openPers));
        // Clearing removes the menu items added so far by the activity or other fragments, leaving
        // only the title.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        if(!Main2Activity.usesBrokerLicense) { // broker details are only shown in broker mode
            rootView.findViewById(R.id.broker).setVisibility(View.GONE);
        }

        // selectedBroker is copied from BrokerFragment's static field, and the description follows
        // BrokerFragment.mode, live or demo.
        if(Main2Activity.usesBrokerLicense) {
            // Populate broker details
            selectedBroker = BrokerFragment.selectedBroker;
            TextView title = (TextView) rootView.findViewById(R.id.title);
            TextView desc = (TextView) rootView.findViewById(R.id.desc);
            NetworkImageView logoImage = (NetworkImageView) rootView.findViewById(R.id.icon);
            title.setText(selectedBroker.getName());
            desc.setText((BrokerFragment.BrokerMode.LIVE == BrokerFragment.mode)? selectedBroker.getLiveDescription() : selectedBroker.getDemoDescription());
            logoImage.setDefaultImageResId(R.drawable.ic_account);
            // An empty image path keeps the default icon. Otherwise the image loads from the base
            // URL plus "/" plus the path, through the shared image loader.
            if(!selectedBroker.getImage().isEmpty()) {
                logoImage.setImageUrl(TerminalConfig.getBaseUrl() + "/" + selectedBroker.getImage(),
                        ImageLoaderHolder.getInstance(context).getImageLoader());
            }
        }

        nameField = (EditText) rootView.findViewById(R.id.name_signup);
        phoneField = (EditText) rootView.findViewById(R.id.phone);
        emailField = (EditText) rootView.findViewById(R.id.email);
        // On Done the keyboard is hidden, and returning false either way keeps the default editor
        // action handling.
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((Main2Activity)context).hideKeyboard(context);
                    return false;
                }
                return false;
            }
        });

        accountTypeText=(TextView)rootView.findViewById(R.id.acctype);
        accountTypeSpinner=(Spinner) rootView.findViewById(R.id.accontType);
        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Deposit and leverage choices come from resource arrays, and the selected text is sent
        // unchanged to createAccount.
        depositSpinner = (Spinner) rootView.findViewById(R.id.deposit);
        ArrayAdapter<String> depositAdapter;
        depositAdapter = new ArrayAdapter<String>(context,(Main2Activity.isCryptoTheme)?R.layout.spinner_item_crypto: R.layout.deposit_spinner_item,
                getResources().getStringArray(R.array.deposit));
        depositSpinner.setAdapter(depositAdapter);

        leverageSpinner = (Spinner) rootView.findViewById(R.id.leverage);
        ArrayAdapter<String> leverageAdapter;
        leverageAdapter = new ArrayAdapter<String>(context,(Main2Activity.isCryptoTheme)?R.layout.spinner_item_crypto: R.layout.spinner_item,
                getResources().getStringArray(R.array.leverage));
        leverageSpinner.setAdapter(leverageAdapter);

        // Checks run in order: name present, phone present, phone exactly 10 characters, then
        // email present and valid. The first failure shows a MessageDialog and ends the click.
        rootView.findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getTextValue(nameField);
                String account_type="";

                if (name.equals("")) {
                    new MessageDialog(getActivity(),
                            context.getString(R.string.msg_enter_name), 1);
                    return;
                }

                if (getTextValue(phoneField).equals("")) {
                    new MessageDialog(getActivity(),
                            context.getString(R.string.msg_enter_phone), 1);
                    return;
                }

                if (getTextValue(phoneField).length() != 10) {
                    new MessageDialog(getActivity(),
                            context.getString(R.string.msg_enter_valid_phone), 0);
                    return;
                }

                if (getTextValue(emailField).equals("") || !ForexUtils.isValidEmail(getTextValue(emailField))) {
                    new MessageDialog(getActivity(),
                            context.getString(R.string.msg_enter_email), 1);
                    return;
                }

                try {
                    // Maps the displayed type name to its "group" value. The first record with
                    // that name wins, and no match leaves account_type empty.
                    for(int i = 0; i < accounts.length(); i++) {
                        if (accounts.getJSONObject(i).getString("name").equals(accountTypeSpinner.getSelectedItem().toString())) {
                            account_type=accounts.getJSONObject(i).getString("group");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((Main2Activity) context).hideKeyboard(context);

                String name_signup = getTextValue(nameField);
                String phone = getTextValue(phoneField);
                String email = getTextValue(emailField);

                // Spinner selections are passed as their displayed text, and LoginResponseListener
                // stores deposit and leverage exactly as received.
                createAccount(name_signup, phone, email, account_type,
                        leverageSpinner.getSelectedItem().toString(), depositSpinner.getSelectedItem().toString());
            }
        });


        // Account types come from the stored broker list in broker mode, else from the server
        try{
            // The broker entry whose name equals the selected broker supplies its "demo_group"
            // array. If none matches, the spinner stays empty with no fallback. Any exception,
            // such as unparsable JSON or a missing demo_group, leads to loadAccountTypes instead.
            if(!Main2Activity.usesBrokerLicense) {
                loadAccountTypes();
            } else {
                JSONArray jsonArray = new JSONArray((LoginPrefs.getBrokers(context)));
                {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject broker_record = jsonArray.getJSONObject(j);

                        if (getStringOrEmpty(broker_record, BrokerFragment.NAME_KEY).equals(selectedBroker.getName())) {
                            accounts = broker_record.getJSONArray("demo_group");

                            String[] items = new String[accounts.length()];
                            for (int i = 0; i < accounts.length(); i++) {
                                items[i] = accounts.getJSONObject(i).getString("name");
                            }

                            // Same layout choice as in loadAccountTypes, with the condition
                            // written the other way round.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, (!Main2Activity.isCryptoTheme) ? R.layout.spinner_item : R.layout.spinner_item_crypto, items);
                            accountTypeSpinner.setAdapter(adapter);
                            break;
                        }
                    }
                }
            }
        }catch (Exception ex){
           loadAccountTypes();
        }


        // The crypto theme restyles the whole inflated view before it is returned.
        if(Main2Activity.isCryptoTheme) {
            ViewThemer.applyScreenTheme((Main2Activity)context, "SignupFragment", rootView);
        }
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }


}
