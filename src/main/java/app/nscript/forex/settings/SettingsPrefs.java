/*
 * Reads and writes the app's chart and settings values in one private SharedPreferences file, each
 * value under its own key. Every setter opens an editor, puts one value and calls commit, which
 * writes before returning. Every getter passes a default that is returned while the key has never
 * been written. All methods are static and take the caller's Context, so no state is kept in the
 * class itself.
 */
package app.nscript.forex.settings;

import android.content.Context;
import android.content.SharedPreferences.Editor;

public class SettingsPrefs {
	/**
	 * These strings are the keys in the stored file; renaming one makes values saved under the old
	 * name unreachable.
	 */
	private final static String LINE_TYPE = "LINE_TYPE";

	private final static String ORDER_SOUNDS = "ORDER_SOUNDS";
	private final static String ADVANCED_MODE = "ADVANCED_MODE";
	private final static String SHOW_VOLUME = "SHOW_VOLUME";
	private final static String OHLC = "OHLC";
	private final static String VOLUMES = "VOLUMES";

	/**
	 * Keys from STOP_LEVELS to BAR_UP hold ints that read as -1 until first set.
	 */
	private final static String STOP_LEVELS = "STOP_LEVELS";
	private final static String ASK_PRICE_LINE = "ASK_PRICE_LINE";
	private final static String BID_PRICE_LINE = "BID_PRICE_LINE";
	private final static String BULL_CANDLE = "BULL_CANDLE";
	private final static String BEAR_CANDLE = "BEAR_CANDLE";
	private final static String BAR_DOWN = "BAR_DOWN";
	private final static String FOREGROUND = "FOREGROUND";
	private final static String CHART_LINE = "CHART_LINE";
	private final static String GRID = "GRID";
	private final static String BAR_UP = "BAR_UP";

	private final static String LANGUAGE = "LANGUAGE";

	/**
	 * Name of the one preferences file used by every method; MODE_PRIVATE limits it to this app.
	 */
	private final static String GRAPH_PREFS = "SharedSettings";
	/**
	 * setScheme/getScheme keep the background, setSchemeIndex/getSchemeIndex the scheme.
	 */
	private final static String SCHEME = "SCHEME";
	private final static String SCHEME_INDEX = "SCHEME_INDEX";

	// Setters
	public static void setStopLevels(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(STOP_LEVELS, id);
		// commit writes synchronously on the calling thread; every setter in this class follows
		// the same pattern.
		editor.commit();
	}

	public static void setVolumes(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(VOLUMES, id);
		editor.commit();
	}

	public static void setScheme(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(SCHEME, id);
		editor.commit();
	}

	public static void setSchemeIndex(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(SCHEME_INDEX, id);
		editor.commit();
	}

	/**
	 * SettingsFragment stores 0 for bar chart, 1 for candlestick and 2 for line chart, and uses
	 * the value as an index into its label array.
	 */
	public static void setLineType(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(LINE_TYPE, id);
		editor.commit();
	}

	public static void setOrderSounds(Context context, boolean value) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(ORDER_SOUNDS, value);
		editor.commit();
	}

	public static void setGrid(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(GRID, id);
		editor.commit();
	}

	public static void setChartLine(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(CHART_LINE, id);
		editor.commit();
	}

	public static void setForeground(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(FOREGROUND, id);
		editor.commit();
	}

	public static void setBarDown(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(BAR_DOWN, id);
		editor.commit();
	}

	public static void setBearCandle(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(BEAR_CANDLE, id);
		editor.commit();
	}

	public static void setBullCandle(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(BULL_CANDLE, id);
		editor.commit();
	}

	public static void setBidLine(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(BID_PRICE_LINE, id);
		editor.commit();
	}

	public static void setAskLine(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(ASK_PRICE_LINE, id);
		editor.commit();
	}

	public static void setBarUp(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(BAR_UP, id);
		editor.commit();
	}

	// getters
	public static boolean getOrderSounds(Context context) {
		// Defaults to true, so order sounds are on until switched off.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getBoolean(ORDER_SOUNDS, true);
	}

	public static int getAdvancedMode(Context context) {
		// Reads 0 when unset; SettingsFragment stores 1 for on and 0 for off and treats only 1 as
		// on.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(ADVANCED_MODE, 0);
	}

	public static void setAdvancedMode(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(ADVANCED_MODE, id);
		editor.commit();
	}

	public static boolean getShowVolume(Context context) {
		// Defaults to false, so volume is hidden until switched on.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getBoolean(SHOW_VOLUME, false);
	}

	public static int getSchemeIndex(Context context) {
		// Reads 1 when never set.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(SCHEME_INDEX, 1);
	}

	public static int getScheme(Context context) {
		// Reads 1 when never set.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(SCHEME, 1);
	}

	public static int getBarUp(Context context) {
		// This and the getters down to getVolumes all read -1 when their key has never been
		// written.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(BAR_UP, -1);
	}

	public static int getAskPriceLine(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(ASK_PRICE_LINE, -1);
	}

	public static int getBidPriceLine(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(BID_PRICE_LINE, -1);
	}

	public static int getBullCandle(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(BULL_CANDLE, -1);
	}

	public static int getBearCandle(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(BEAR_CANDLE, -1);
	}

	public static int getBarDown(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(BAR_DOWN, -1);
	}

	public static int getForeground(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(FOREGROUND, -1);
	}

	public static int getChartLine(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(CHART_LINE, -1);
	}

	public static int getGrid(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(GRID, -1);
	}

	public static int getStopLevels(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(STOP_LEVELS, -1);
	}

	public static int getVolumes(Context context) {
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(VOLUMES, -1);
	}

	public static int getLineType(Context context) {
		// Defaults to 1, the candlestick entry in SettingsFragment's label array.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(LINE_TYPE, 1);
	}

	public static boolean getOhlc(Context context) {
		// Defaults to true until the OHLC checkbox is first cleared.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getBoolean(OHLC, true);
	}

	public static void setOhlc(Context context, boolean value) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(OHLC, value);
		editor.commit();
	}

	public static void setShowVolume(Context context, boolean value) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(SHOW_VOLUME, value);
		editor.commit();
	}

	public static void setLanguage(Context context, int id) {
		Editor editor = context.getSharedPreferences(GRAPH_PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putInt(LANGUAGE, id);
		editor.commit();
	}

	public static int getLanguage(Context context) {
		// Reads 0 when no language has been saved.
		return context.getSharedPreferences(GRAPH_PREFS, Context.MODE_PRIVATE)
				.getInt(LANGUAGE, 0);
	}
}
