/*
 * Keeps login credentials, the socket endpoint, trade settings and account details in one private
 * preferences file through static getters and setters. On a null context every getter returns an
 * empty, zero or false value and every setter returns without writing; otherwise setters commit
 * synchronously. saveLoginSession joins these pieces after a login: it stores the credentials,
 * parses the account's symbol configuration into static fields of Main2Activity, seeds default
 * symbols once, writes a per-account summary to AccountPrefs and inserts or updates the account in
 * AccountDatabase.
 */
package app.nscript.forex.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.SpreadJsonBuilder;
import app.nscript.forex.TerminalConfig;
import app.nscript.forex.account.image.AccountInfo;
import app.nscript.forex.database.AccountDatabase;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPrefs {
	/**
	 * Name of the file behind every method here; clear wipes this whole file, while AccountPrefs
	 * keeps its own file.
	 */
	private static final String LOGIN_PREFS = "app.forex.in";

	private static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
	private static final String ACCOUNTDETAILS = "ACCOUNTDETAILS";
	private static final String BROKERS = "BROKERS";
	private static final String SOCKET_IP = "SOCKET_IP";
	private static final String SOCKET_PORT = "SOCKET_PORT";
	/**
	 * ACCNT_TYPE and ACCOUNT_TYPE are separate keys: saveLoginSession stores the server under
	 * ACCNT_TYPE, read back by getAccntType, while ACCOUNT_TYPE is touched only by getAccountType
	 * and setAccountType.
	 */
	private static final String ACCNT_TYPE = "ACCNT_TYPE";
	private static final String LEVERAGE = "LEVERAGE";
	private static final String LoginK = "Login";
	private static final String LoginLicK = "LoginLicesense";
	private static final String LoginPasswdK = "LoginPasswd";
	private static final String EMAIL = "EMAIL";
	private static final String PHONE = "Phone";
	private static final String BALANCE = "BALANCE";
	private static final String TIMETRADE = "TIMETRADE";
	private static final String TIMETRADECus = "TIMETRADECus";
	private static final String TIMETRADESYMBOLS = "TIMETRADESYMBOLS";
	private static final String WSS = "WSS";
	private static final String SOCKET_WSS = "SOCKET_WSS";
	private static final String ORIENTATION_SET_SPLASH = "ORIENTATION_SET_SPLASH";
	private static final String TRADESELECTOR = "TRADESELECTOR";
	private static final String TRADESELECTOR_ORDER = "TRADESELECTOR_ORDER";

	/**
	 * Removes every key, the login included, so isLoggedIn turns false afterwards; returns the
	 * commit result, or false for a null context.
	 */
	public static boolean clear(Context context) {
		if (context == null)
			return false;
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.clear();
		return editor.commit();
	}

	public static String getAccountType(Context context) {
		if (context == null)
			return "";
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ACCOUNT_TYPE, "");
	}

	public static String getAccountDetails(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ACCOUNTDETAILS, "");
	}

	public static String getAccntType(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		// Defaults to "0" and trims surrounding whitespace, unlike most string getters here, which
		// return the stored value untouched.
		return prefs.getString(ACCNT_TYPE, "0").trim();
	}

	public static String getBalance(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(BALANCE, "");
	}

	public static String getBrokers(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(BROKERS, "");
	}

	public static String getLeverage(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(LEVERAGE, "");
	}

	public static String getLogin(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(LoginK, "");
	}

	public static String getLoginLicense(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(LoginLicK, "");
	}

	public static String getLoginPasswd(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(LoginPasswdK, "");
	}

	public static String getSocketIp(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		// Defaults to "0" and trims, as getSocketPort does, so an unset endpoint reads as 0 rather
		// than as an empty string.
		return prefs.getString(SOCKET_IP, "0").trim();
	}

	public static String getSocketPort(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(SOCKET_PORT, "0").trim();
	}

	public static int getTimeTrade(Context context) {
		if (context == null)
			return 0;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(TIMETRADE, 0);
	}

	public static String getTimeTradeCustom(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(TIMETRADECus, "");
	}

	public static String getTimeTradeSymbols(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		// Unlike the other string getters, an absent key yields the text All symbols rather than
		// an empty string.
		return prefs.getString(TIMETRADESYMBOLS, "All symbols");
	}

	public static int getTradeSelector(Context context) {
		if (context == null)
			return 0;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(TRADESELECTOR, 0);
	}

	public static boolean isTradeSelectorOrder(Context context) {
		if (context == null)
			return false;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		// Reads true when never set, yet false for a null context.
		return prefs.getBoolean(TRADESELECTOR_ORDER, true);
	}

	public static String getSocketUrl(Context context) {
		if (context == null)
			return "";
		boolean issocketwss = LoginPrefs.isSocketWss(context);
		String url = "ws://" + LoginPrefs.getSocketIp(context) + ":" + LoginPrefs.getSocketPort(context);
		if (issocketwss)
			url = "wss://" + LoginPrefs.getSocketIp(context) + ":" + LoginPrefs.getSocketPort(context);
		return url;
	}

	public static String getWss(Context context) {
		if (context == null)
			return "";

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(WSS, "");
	}

	public static String getProtocolFor(Context context, String address) {
		// sep symbol: <>
		if (context == null)
			return "";

		// WSS holds addresses joined by <>, and an address must equal one entry exactly to get
		// wss. For a stored list a<>b, address b gives wss and c gives ws; an empty list or a null
		// address gives ws.
		String list = getWss(context);
		if (list.length() > 0) {
			String[] array = list.split("<>");
			for (String current : array) {
				if (current.equals(address)) {
					return "wss";
				}
			}
		}
		return "ws";
	}

	public static boolean isOrientationSplash(Context context) {
		if (context == null)
			return false;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(ORIENTATION_SET_SPLASH, false);
	}

	public static boolean isLoggedIn(Context context) {
		if (context == null)
			return false;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		// Tests only that a login key exists, not its value, so a stored empty login still counts
		// as logged in.
		return prefs.contains(LoginK);
	}

	public static boolean isSocketWss(Context context) {
		if (context == null)
			return false;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(SOCKET_WSS, false);
	}

	public static void setAccountType(Context context, String accounttype) {
		if (context == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(ACCOUNT_TYPE, accounttype);
		editor.commit();
	}

	public static void setAccntType(Context context, String accnttype) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(ACCNT_TYPE, accnttype);
		editor.commit();
	}

	public static void setBalance(Context context, String balance) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(BALANCE, balance);
		editor.commit();
	}

	public static void setBrokers(Context context, String brokers) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(BROKERS, brokers);
		editor.commit();
	}

	public static void setEmail(Context context, String email) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(EMAIL, email);
		editor.commit();
	}

	public static void setLeverage(Context context, String leverage) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(LEVERAGE, leverage);
		editor.commit();
	}

	public static void setLogin(Context context, String login) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Line breaks are stripped before storing; login must be non-null, or replace throws.
		editor.putString(LoginK, login.replace("\n", "").replace("\r", ""));
		editor.commit();
	}

	/**
	 * Stored as given, with no line-break stripping, unlike the login and password.
	 */
	public static void setLoginLicense(Context context, String license) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(LoginLicK, license);
		editor.commit();
	}

	public static void setLoginPasswd(Context context, String passwd) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Line breaks are stripped as for the login; passwd must be non-null.
		editor.putString(LoginPasswdK, passwd.replace("\n", "").replace("\r", ""));
		editor.commit();
	}

	public static void setOrientationSplash(Context context, boolean is) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(ORIENTATION_SET_SPLASH, is);
		editor.commit();
	}

	public static void setPhone(Context context, String phone) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(PHONE, phone);
		editor.commit();
	}

	/**
	 * Stored as given; whitespace is trimmed only when read back through getSocketIp.
	 */
	public static void setSocketIp(Context context, String ip) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(SOCKET_IP, ip);
		editor.commit();
	}

	public static void setSocketPort(Context context, String port) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(SOCKET_PORT, port);
		editor.commit();
	}

	public static void setTimeTrade(Context context, int timetrade) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(TIMETRADE, timetrade);
		editor.commit();
	}

	public static void setTimeTradeCustom(Context context, String timetradecustom) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(TIMETRADECus, timetradecustom);
		editor.commit();
	}

	public static void setTimeTradeSymbols(Context context, String timetradesymbols) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(TIMETRADESYMBOLS, timetradesymbols);
		editor.commit();
	}

	public static void setTradeSelector(Context context, int tradeselector, boolean tradeselectororder) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Both values go into a single commit, so the selector and its order are always written
		// together.
		editor.putInt(TRADESELECTOR, tradeselector);
		editor.putBoolean(TRADESELECTOR_ORDER, tradeselectororder);
		editor.commit();
	}

	/**
	 * Expects addresses joined by <>, the separator getProtocolFor splits on.
	 */
	public static void setWss(Context context, String wss) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(WSS, wss);
		editor.commit();
	}

	public static void setSocketWss(Context context, boolean wss) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(SOCKET_WSS, wss);
		editor.commit();
	}

	public static void setAccountDetails(Context context, String details) {
		if (context == null)
			return;

		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(ACCOUNTDETAILS, details);
		editor.commit();
	}

	/**
	 * login, passwd and license must be non-null: the first two pass through replace and license
	 * through isEmpty and split.
	 */
	public static void saveLoginSession(Context context, String login, String passwd, String server, int timeTrade, String symbols, String license) {
		if (context == null)
			return;

		// Credentials and license are stored before any parsing, so they persist even if the
		// symbol configuration then fails to parse.
		LoginPrefs.setLogin(context, login);
		LoginPrefs.setLoginPasswd(context, passwd);
		LoginPrefs.setAccntType(context, server);
		LoginPrefs.setLoginLicense(context, license);

		JSONArray jsonArray = new JSONArray();
		try {
			String symbolconfig = SpreadJsonBuilder.buildSpreadsJson(symbols);

			// Set default symbols
			if (PrefStore.getDefSymbols(context).isEmpty()) {
				try {
					JSONObject configJson = new JSONObject(symbolconfig);
					String account_default_symbols = "";
					Iterator<?> keys = configJson.keys();
					String[] def_symbols = TerminalConfig.forexSymbols;
					if (Main2Activity.isCryptoTheme)
						def_symbols = TerminalConfig.cryptoSymbols;
					while (keys.hasNext()) {
						String key = (String) keys.next();
						for (int i = 0; i < def_symbols.length; i++) {
							if (key.contains(def_symbols[i])) {
								account_default_symbols += key + "<>";
								// The break adds a key at most once, even if it contains several
								// default symbols.
								break;
							}
						}
					}
					// The substring drops the trailing <>: kept keys EURUSD.m and GBPUSD.m give
					// EURUSD.m<>GBPUSD.m<> and are stored as EURUSD.m<>GBPUSD.m. Nothing is stored
					// when no key matched.
					if (!account_default_symbols.isEmpty())
						PrefStore.setDefSymbols(context, account_default_symbols.substring(0, account_default_symbols.length() - 2));
				} catch (Exception e) {
					// A failure while seeding is printed and does not stop the rest of the session
					// save.
					e.printStackTrace();
				}
			}

			// A configuration that is not a JSON object throws here and jumps to the outer catch,
			// skipping the summary and database writes below.
			Main2Activity.symbolInfo = new JSONObject(symbolconfig);
			if (Main2Activity.symbolList == null) {
				try {
					// Filled from the comma-separated stored list only when no symbol list has
					// been set yet.
					Main2Activity.symbolList = Arrays.asList(PrefStore.getSymbolsList(context).split(","));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The config must hold a user_info object with GROUP, NAME, CURRENCY and BALANCE
			// strings; any missing key throws JSONException and skips the writes that follow.
			JSONObject userinfo = Main2Activity.symbolInfo.getJSONObject("user_info");
			Main2Activity.pumpTag = userinfo.getString("GROUP");
			// The summary joins fields with <> and keeps a trailing separator, e.g.
			// NAME<>CURRENCY<>BALANCE<>, so a server description can be appended directly after
			// it.
			String accountdetail = userinfo.getString("NAME") + "<>" + userinfo.getString("CURRENCY") + "<>"
					+ userinfo.getString("BALANCE") + "<>";
			if (!license.isEmpty()) {
				// The license is a broker record joined by <>; a live flag of exactly true picks
				// the live description, any other value the demo one.
				AccountInfo accountInfo = new AccountInfo(license.split("<>"));
				String demoServer = accountInfo.getLiveFlag().equals("true")
						? accountInfo.getLiveDescription()
						: accountInfo.getDemoDescription();
				accountdetail += demoServer;
			}
			// Stored in the account file under login-server: login 1001 on server 2 gives the key
			// 1001-2.
			AccountPrefs.putString(context, login + "-" + server, accountdetail);

			AccountDatabase accountDatabase = new AccountDatabase(context);
			// When accountExists reports a match for these four values the record gets the new
			// symbols and configuration; otherwise a new record is inserted.
			if (accountDatabase.accountExists(login, passwd, server, license)) {
				accountDatabase.updateAccount(login, passwd, server, symbols, symbolconfig, license);
			} else {
				accountDatabase.insertAccount(login, passwd, server, symbols, symbolconfig, license);
			}
		} catch (JSONException e) {
			jsonArray = new JSONArray();
			e.printStackTrace();
		}
		
		// Runs after a completed save or after a JSONException alike.
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(ACCOUNTDETAILS, jsonArray.toString());
		editor.commit();
		PrefStore.addSymbol(context, PrefStore.getSymbolsList(context));
	}
}
