package app.nscript.forex;

import android.content.Context;

import app.imctrades.com.R;
import app.nscript.forex.account.LoginPrefs;

import java.util.Random;

/**
 * Holds only static members, so callers reach every table and lookup through the class name
 * without creating an instance.
 */
public class TerminalConfig {
    /**
     * Display labels for the chart timeframes, kept in the same order as timeframeCodes,
     * timeframeSeconds and timeframeMinutes, so one index picks the same timeframe in all four
     * arrays. For example, index 5 gives "H4", code "240", 14400 seconds and 240 minutes. Adding,
     * removing or reordering an entry here means making the same change in the other three arrays,
     * or lookups by index will mix timeframes.
     */
    public static final String[] timeframeNames = new String[]{
            "M1",
            "M5",
            "M15",
            "M30",
            "H1",
            "H4",
            "D1",
            "W1",
            "MN"
    };
    /**
     * Request codes parallel to timeframeNames. The first six are the minute counts written as
     * text, and they match timeframeMinutes entry for entry, for example "240" at index 5. The
     * last three switch to single letters for day, week and month instead of numbers, so code that
     * parses these as integers would fail on indexes 6 to 8.
     */
    public static final String[] timeframeCodes = new String[]{
            "1",
            "5",
            "15",
            "30",
            "60",
            "240",
            "D",
            "W",
            "M"
    };
    /**
     * Length of each timeframe in seconds, parallel to the other timeframe arrays. Each entry
     * equals the matching timeframeMinutes entry times 60. For example, H4 is 60*60*4 = 14400 =
     * 240*60. The month entry uses a fixed 30 days: 60*60*24*30 = 2,592,000 seconds, which is
     * 43200*60 and fits easily in an int.
     */
    public static final int[] timeframeSeconds = new int[]{
            60,
            60 * 5,
            60 * 15,
            60 * 30,
            60 * 60,
            60 * 60 * 4,
            60 * 60 * 24,
            60 * 60 * 24 * 7,
            60 * 60 * 24 * 30};
    /**
     * Length of each timeframe in minutes, parallel to the other timeframe arrays. The larger
     * values come from smaller ones: 1440 is 24*60 for a day, 10080 is 7*1440 for a week, and
     * 43200 is 30*1440 for a month. This keeps the same 30-day month that timeframeSeconds uses.
     */
    public static final int[] timeframeMinutes = new int[]{
            1,
            5,
            15,
            30,
            60,
            240,
            1440,
            10080,
            43200
    };
    /**
     * White toolbar icon set with six entries. It is ordered like the other icon arrays, so a
     * given index points at the same toolbar item in every colour set. toolbarIcons and both
     * crypto sets have a seventh entry but this set does not, so index 6 is only valid for those
     * arrays. Using it here throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] toolbarIconsWhite = new int[]{
            R.drawable.tb_quotes_white,
            R.drawable.tb_candle_white,
            R.drawable.tb_trade_white,
            R.drawable.tb_history_white,
            R.drawable.tb_news_white,
            R.drawable.tb_setting_white
    };
    /**
     * Default toolbar icon set. It has the same first six items as the white and blue sets, plus a
     * seventh at index 6. Because of that extra entry, its length cannot be used to loop over the
     * six-entry sets.
     */
    public static final int[] toolbarIcons = new int[]{
            R.drawable.tb_quotes,
            R.drawable.tb_candle,
            R.drawable.tb_trade,
            R.drawable.tb_history,
            R.drawable.tb_news,
            R.drawable.tb_setting,
        R.drawable.ic_about
    };
    /**
     * Blue toolbar icon set with six entries, in the same item order as toolbarIconsWhite. There
     * is no index 6 here.
     */
    public static final int[] toolbarIconsBlue = new int[]{
            R.drawable.tb_quotes_blue,
            R.drawable.tb_candle_blue,
            R.drawable.tb_trade_blue,
            R.drawable.tb_history_blue,
            R.drawable.tb_news_blue,
            R.drawable.tb_setting_blue
    };
    /**
     * Blue icon set for the crypto variant. It has seven entries, including index 6, in the same
     * item order as toolbarIcons.
     */
    public static final int[] toolbarIconsBlueCrypto = new int[]{
            R.drawable.tb_quotes_blue_crypto,
            R.drawable.tb_candle_blue_crypto,
            R.drawable.tb_trade_blue_crypto,
            R.drawable.tb_history_blue_crypto,
            R.drawable.tb_news_blue_crypto,
            R.drawable.tb_settings_blue_crypto,
            R.drawable.tb_about_blue_crypto
    };
    /**
     * White icon set for the crypto variant. It has seven entries, matching toolbarIconsBlueCrypto
     * index for index, so switching colour keeps the selected item.
     */
    public static final int[] toolbarIconsWhiteCrypto = new int[]{
            R.drawable.tb_quotes_white_crypto,
            R.drawable.tb_candle_white_crypto,
            R.drawable.tb_trade_white_crypto,
            R.drawable.tb_history_white_crypto,
            R.drawable.tb_news_white_crypto,
            R.drawable.tb_settings_white_crypto,
            R.drawable.tb_about_white_crypto
    };

    /**
     * Returns the server root every URL builder starts from. It reads the JVM system property on
     * each call, so a value set at runtime changes later URLs, and it falls back to the built-in
     * default when the property is unset. The result has no trailing slash, which is why every
     * builder appends a path that begins with "/".
     */
    public static String getBaseUrl() {
        return System.getProperty("terminal.baseUrl", "https://terminal.example");
    }

    /**
     * Unlike the builder methods, this value is computed once, when the class is initialised. A
     * base-URL property set after that point does not change it, even though getGroupUrl,
     * getApiUrl and getQ2Url would pick the new value up.
     */
    public static final String serverScriptUrl = getBaseUrl() + "/server.php";

    /**
     * Twelve forex pair symbols, each six letters with the base currency first.
     */
    public static final String[] forexSymbols = new String[]{
            "EURUSD",
            "AUDUSD",
            "USDCAD",
            "USDJPY",
            "AUDCAD",
            "NZDUSD",
            "AUDNZD",
            "AUDCHF",
            "AUDJPY",
            "CHFJPY",
            "EURGBP",
            "USDCHF"
    };

    /**
     * Eleven symbols for the crypto variant. Three of them, EURUSD, USDCAD and USDJPY, also appear
     * in forexSymbols, so code that merges the two lists must allow for duplicates.
     */
    public static final String[] cryptoSymbols = new String[]{
            "BTCUSD",
            "BTCEUR",
            "BTCGBP",
            "BTCCAD",
            "BTCCHF",
            "BTCAUD",
            "LTCEUR",
            "ETHUSD",
            "EURUSD",
            "USDCAD",
            "USDJPY"
    };

    /**
     * App display name for the given package name.
     */
    public static String getAppName(Context context, final String packageName) {
        // Set in each case that ends with break. Cases that return early, and the default, never
        // reach the final getString, so Java's definite-assignment rule is met without an initial
        // value.
        int nameId;
        // A Java string switch compares exact, case-sensitive text, and switching on null throws
        // NullPointerException before any case is tried. Callers must pass a non-null package
        // name.
        switch (packageName) {
            case "app.eufxc.com":
                nameId = R.string.app_name_eufxc;
                break;
            case "app.xtradefx.com":
                nameId = R.string.app_name_24_stox;
                break;
            case "app.kapitalfx.com":
                nameId = R.string.app_name_kapitalfx;
                break;
            case "app.fastkapital.com":
                nameId = R.string.app_name_fastkapital;
                break;
            case "app.apolloscapital.com":
                nameId = R.string.app_name_apolloscapital;
                break;
            case "app.emperiumfx.com":
                nameId = R.string.app_name_emperiumfx;
                break;
            // This case and several others return at once instead of setting nameId and breaking.
            // The result is the same: a single context.getString lookup.
            case "profit4trade.nscript.in":
                return context.getString(R.string.app_name_4x_bankers);
            case "app_4xbankers.com":
                return context.getString(R.string.app_name_4x_bankers);
            case "app_4xpremium.com":
                nameId = R.string.app_name_4xpremium;
                break;
            case "app.investforit.com":
                nameId = R.string.app_name_investforit;
                break;
            case "app_4xbrands.com":
                nameId = R.string.app_name_4xbrands;
                break;
            case "app.tradesaction.com":
                nameId = R.string.app_name_tradesaction;
                break;
            case "app.infifx.com":
                nameId = R.string.app_name_infifx;
                break;
            case "app.up4x.com":
                nameId = R.string.app_name_up4x;
                break;
            case "app.acetopfinancial.com":
                nameId = R.string.app_name_acetopfinancial;
                break;
            case "app.kapitalswiss.com":
                nameId = R.string.app_name_kapitalswiss;
                break;
            case "app.x2markets.com":
                nameId = R.string.app_name_x2markets;
                break;
            case "app.profx247.com":
                nameId = R.string.app_name_profx247;
                break;
            case "app.luxcapital.com":
                nameId = R.string.app_name_luxcapital;
                break;
            case "app.wamcapital.com":
                nameId = R.string.app_name_wamcapital;
                break;
            case "easyfx.nscript.net":
                nameId = R.string.app_name_easyfx;
                break;
            case "app.zurichinvests.com":
                nameId = R.string.app_name_zurichinvests;
                break;
            case "app.prime4rex.com":
                nameId = R.string.app_name_prime4rex;
                break;
            case "app.fxgbpmarkets.com":
                nameId = R.string.app_name_fxgbpmarkets;
                break;
            case "app.evolutionmarket.com":
                nameId = R.string.app_name_evolutionmarket;
                break;
            case "app.luxeforex.com":
                nameId = R.string.app_name_luxeforex;
                break;
            case "app.itradersfx.com":
                nameId = R.string.app_name_itradersfx;
                break;
            case "app.lsystems.com":
                nameId = R.string.app_name_lsystems;
                break;
            case "app.haveforex.com":
                nameId = R.string.app_name_haveforex;
                break;
            case "app.qubixtrader.com":
                nameId = R.string.app_name_qubixtrader;
                break;
            case "app.swissfinvestmentfx.com":
                nameId = R.string.app_name_swissfinvestmentfx;
                break;
            case "app.bprimes.com":
                nameId = R.string.app_name_bprimes;
                break;
            case "app_8infx.com":
                nameId = R.string.app_name_8infx;
                break;
            case "app.mtradefx.com":
                return context.getString(R.string.app_name_MTradeFX);
            case "demo.nsuite.in":
                nameId = R.string.app_name_nsuite;
                break;
            case "app.infiinvest.com":
                nameId = R.string.app_name_infiinvest;
                break;
            case "app.fxexpert.com":
                nameId = R.string.app_name_fxexpert;
                break;
            case "app.vitafx.com":
                nameId = R.string.app_name_vitafx;
                break;
            case "app.qtrader.com":
                nameId = R.string.app_name_qtrader;
                break;
            case "app.invfinance.com":
                nameId = R.string.app_name_INVfinance;
                break;
            case "app.acadianamltd.com":
                nameId = R.string.app_name_acadianamltd;
                break;
            case "app.imctrades.com":
                nameId = R.string.app_name_imctrades;
                break;
            case "app.tradeu2.com":
                nameId = R.string.app_name_tradeu2;
                break;
            case "app.pluscy500.com":
                nameId = R.string.app_name_pcy500;
                break;
            case "app.cfdtrend.com":
                nameId = R.string.app_name_cfdtrend;
                break;
            case "app.beforexcapital.com":
                nameId = R.string.app_name_beforexcapital;
                break;
            case "app.mfibroker.com":
                nameId = R.string.app_name_mfibroker;
                break;
            case "app_4xincome.com":
                nameId = R.string.app_name_4xincome;
                break;
            case "app.csfx.com":
                nameId = R.string.app_name_csfx;
                break;
            case "app.cfd2fx.com":
                nameId = R.string.app_name_cfd2fx;
                break;
            case "app.c4bank.com":
                nameId = R.string.app_name_c4bank;
                break;
            case "app.globalcapltd.com":
                nameId = R.string.app_name_globalcapltd;
                break;
            case "app.finsightindia.com":
                nameId = R.string.app_name_finsight;
                break;
            case "app.tooltechfx.com":
                nameId = R.string.app_name_tooltechfx;
                break;
            case "app.fortradeltd.com":
                nameId = R.string.app_name_fortradeltd;
                break;
            case "app.time4x.com":
                nameId = R.string.app_name_Time4X;
                break;
            case "app.tradepro24.com":
                nameId = R.string.app_name_tradepro24;
                break;
            case "app.gmfx24.com":
                nameId = R.string.app_name_gmfx24;
                break;
            case "app.master4x.com":
                nameId = R.string.app_name_master4x;
                break;
            case "app_4ximpact.com":
                nameId = R.string.app_name_4ximpact;
                break;
            case "app.capitalcoinx.com":
                nameId = R.string.app_name_ccx;
                break;
            case "app_27option.com":
                nameId = R.string.app_name_27option;
                break;
            case "app.ventuskapital.com":
                nameId = R.string.app_name_ventuskapital;
                break;
            case "app.rayfin.com":
                nameId = R.string.app_name_rayfin;
                break;
            case "app.proquote27.com":
                nameId = R.string.app_name_proquote27;
                break;
            case "app.p2trades.com":
                nameId = R.string.app_name_p2trades;
                break;
            case "app.euronovafxasset.com":
                nameId = R.string.app_name_euronovafxasset;
                break;
            case "app.solidplusfx.com":
                nameId = R.string.app_name_solid_plus_fx;
                break;
            case "app.worldtradepro.com":
                nameId = R.string.app_name_worldtradepro;
                break;
            case "app_4xbanks.com":
                nameId = R.string.app_name_4xbanks;
                break;
            case "app.pluscfd.com":
                nameId = R.string.app_name_pluscfd;
                break;
            case "app.topfx24.com":
                nameId = R.string.app_name_TopFX24;
                break;
            case "app.swissfin.com":
                nameId = R.string.app_name_swissfin;
                break;
            case "app.specialcfd.com":
                nameId = R.string.app_name_specialcfd;
                break;
            case "app.tradize.com":
                nameId = R.string.app_name_Tradize;
                break;
            case "app.cfdglobal.com":
                nameId = R.string.app_name_cfdglobal;
                break;
            case "app.profit2trade.com":
                nameId = R.string.app_name_profit2trade;
                break;
            case "app.sanfrix.com":
                nameId = R.string.app_name_sanfrix;
                break;
            case "app.globaleverestfx.com":
                nameId = R.string.app_name_globaleverestfx;
                break;
            case "app.timarkets.com":
                nameId = R.string.app_name_timarkets;
                break;
            case "app.easycrypto.com":
                nameId = R.string.app_name_easycrypto;
                break;
            case "app.cryptofxonline.com":
                nameId = R.string.app_name_cryptofx;
                break;
            case "app.agminvest.com":
                nameId = R.string.app_name_agminvest;
                break;
            case "app.mrtrader.com":
                nameId = R.string.app_name_mrtrader;
                break;
            case "app.tradesfx.com":
                nameId = R.string.app_name_tradesfx;
                break;
            case "app.isun.com":
                return context.getString(R.string.app_name_MTradeFX);
            case "app_4exma.com":
                nameId = R.string.app_name_4exma;
                break;
            case "app.igclub.com":
                nameId = R.string.app_name_igclub;
                break;
            case "app.gmtmarket.com":
                nameId = R.string.app_name_gmtmarket;
                break;
            case "app.fx4lux.com":
                nameId = R.string.app_name_fx4lux;
                break;
            case "app.ftefx.com":
                nameId = R.string.app_name_ftefx;
                break;
            // An unrecognised package returns an empty string straight away, without reading from
            // context.
            default:
                return "";
        }
        // Only cases that assigned nameId and broke out of the switch reach this line. The label
        // is resolved from the Context resources, so it follows the device locale when a
        // translated string exists.
        return context.getString(nameId);
    }

    /**
     * App trade type names and codes.
     */
    public static int getTradeTypeCode(String tradeType) {
        // Matches the trade type text exactly and is case-sensitive. The seven known codes map to
        // 1 through 7 in the order listed, so "S" gives 1 and "CR" gives 7. A null argument throws
        // NullPointerException, because the switch calls hashCode on it.
        switch (tradeType) {
            case "S":
                return 1;
            case "BL":
                return 2;
            case "SL":
                return 3;
            case "BS":
                return 4;
            case "SS":
                return 5;
            case "BA":
                return 6;
            case "CR":
                return 7;
        }
        // Any text not in the switch, including an empty string or a lowercase form of a known
        // code, ends up here and returns 0. Callers can use 0 to mean that no code matched.
        return 0;
    }

    /**
     * App copyright line.
     */
    public static String getCopyright(Context context, final String packageName) {
        // Set only in cases that end with break. Cases that return early and the default skip it,
        // the same pattern as getAppName.
        int nameId;
        switch (packageName) {
            case "app.eufxc.com":
                nameId = R.string.copyright_eufxc;
                break;
            case "app.xtradefx.com":
                nameId = R.string.copyright_24_stox;
                break;
            case "app.kapitalfx.com":
                nameId = R.string.copyright_kapital;
                break;
            case "app.emperiumfx.com":
                nameId = R.string.copyright_emperiumfx;
                break;
            case "app.fastkapital.com":
                nameId = R.string.copyright_fastkapital;
                break;
            case "app.apolloscapital.com":
                nameId = R.string.copyright_apolloscapital;
                break;
            // Returns directly instead of breaking. The outcome is still one getString call on the
            // chosen resource.
            case "profit4trade.nscript.in":
                return context.getString(R.string.copyright_4x_bankers);
            case "app_4xbankers.com":
                return context.getString(R.string.copyright_4x_bankers);
            case "app_4xpremium.com":
                nameId = R.string.copyright_4xpremium;
                break;
            case "app.investforit.com":
                nameId = R.string.copyright_investforit;
                break;
            case "app_4xbrands.com":
                nameId = R.string.copyright_4xbrands;
                break;
            case "app.tradesaction.com":
                nameId = R.string.copyright_tradesaction;
                break;
            case "app.infifx.com":
                nameId = R.string.copyright_infifx;
                break;
            case "app.up4x.com":
                nameId = R.string.copyright_up4x;
                break;
            case "app.acetopfinancial.com":
                nameId = R.string.copyright_acetopfinancial;
                break;
            case "app.kapitalswiss.com":
                nameId = R.string.copyright_kapitalswiss;
                break;
            case "app.x2markets.com":
                nameId = R.string.copyright_x2markets;
                break;
            case "app.profx247.com":
                nameId = R.string.copyright_profx247;
                break;
            case "app.luxcapital.com":
                nameId = R.string.copyright_luxcapital;
                break;
            case "app.wamcapital.com":
                nameId = R.string.app_name_wamcapital;
                break;
            case "easyfx.nscript.net":
                nameId = R.string.copyright_easyfx;
                break;
            case "app.zurichinvests.com":
                nameId = R.string.copyright_zurichinvests;
                break;
            case "app.prime4rex.com":
                nameId = R.string.copyright_prime4rex;
                break;
            case "app.fxgbpmarkets.com":
                nameId = R.string.copyright_fxgbpmarkets;
                break;
            case "app.evolutionmarket.com":
                nameId = R.string.copyright_evolutionmarket;
                break;
            case "app.luxeforex.com":
                nameId = R.string.copyright_luxeforex;
                break;
            case "app.itradersfx.com":
                nameId = R.string.copyright_itradersfx;
                break;
            case "app.lsystems.com":
                nameId = R.string.copyright_lsystems;
                break;
            case "app.haveforex.com":
                nameId = R.string.copyright_haveforex;
                break;
            case "app.qubixtrader.com":
                nameId = R.string.copyright_qubixtrader;
                break;
            case "app.swissfinvestmentfx.com":
                nameId = R.string.copyright_swissfinvestmentfx;
                break;
            case "app.bprimes.com":
                nameId = R.string.copyright_bprimes;
                break;
            case "app_8infx.com":
                nameId = R.string.copyright_8infx;
                break;
            case "app.mtradefx.com":
                nameId = R.string.copyright_MTradeFX;
                break;
            case "demo.nsuite.in":
                nameId = R.string.copyright_nsuite;
                break;
            case "app.infiinvest.com":
                nameId = R.string.copyright_infiinvest;
                break;
            case "app.fxexpert.com":
                nameId = R.string.copyright_fxexpert;
                break;
            case "app.vitafx.com":
                nameId = R.string.copyright_vitafx;
                break;
            case "app.qtrader.com":
                nameId = R.string.copyright_qtrader;
                break;
            case "app.invfinance.com":
                nameId = R.string.copyright_INVfinance;
                break;
            case "app.acadianamltd.com":
                nameId = R.string.copyright_acadianamltd;
                break;
            case "app.imctrades.com":
                nameId = R.string.copyright_imctrades;
                break;
            case "app.tradeu2.com":
                nameId = R.string.copyright_tradeu2;
                break;
            case "app.pluscy500.com":
                nameId = R.string.copyright_pcy500;
                break;
            case "app.cfdtrend.com":
                nameId = R.string.copyright_cfdtrend;
                break;
            case "app.beforexcapital.com":
                nameId = R.string.copyright_beforexcapital;
                break;
            case "app.mfibroker.com":
                nameId = R.string.copyright_mfibroker;
                break;
            case "app_4xincome.com":
                nameId = R.string.copyright_4xincome;
                break;
            case "app.csfx.com":
                nameId = R.string.copyright_csfx;
                break;
            case "app.cfd2fx.com":
                nameId = R.string.copyright_cfd2fx;
                break;
            case "app.c4bank.com":
                nameId = R.string.copyright_c4bank;
                break;
            case "app.globalcapltd.com":
                nameId = R.string.copyright_globalcapltd;
                break;
            case "app.finsightindia.com":
                nameId = R.string.copyright_finsight;
                break;
            case "app.tooltechfx.com":
                nameId = R.string.copyright_tooltechfx;
                break;
            case "app.fortradeltd.com":
                nameId = R.string.copyright_fortradeltd;
                break;
            case "app.time4x.com":
                nameId = R.string.copyright_Time4X;
                break;
            case "app.tradepro24.com":
                nameId = R.string.copyright_tradepro24;
                break;
            case "app_4ximpact.com":
                nameId = R.string.copyright_4ximpact;
                break;
            case "app.master4x.com":
                nameId = R.string.copyright_master4x;
                break;
            case "app.capitalcoinx.com":
                nameId = R.string.copyright_ccx;
                break;
            case "app_27option.com":
                nameId = R.string.copyright_27option;
                break;
            case "app.ventuskapital.com":
                nameId = R.string.copyright_ventuskapital;
                break;
            case "app.rayfin.com":
                nameId = R.string.copyright_rayfin;
                break;
            case "app.proquote27.com":
                nameId = R.string.copyright_proquote27;
                break;
            case "app.p2trades.com":
                nameId = R.string.copyright_p2trades;
                break;
            case "app.euronovafxasset.com":
                nameId = R.string.copyright_euronovafxasset;
                break;
            case "app.solidplusfx.com":
                nameId = R.string.copyright_solid_plus_fx;
                break;
            case "app.worldtradepro.com":
                nameId = R.string.copyright_worldtradepro;
                break;
            case "app_4xbanks.com":
                return context.getString(R.string.copyright_4xbanks);
            case "app.pluscfd.com":
                nameId = R.string.copyright_pluscfd;
                break;
            case "app.topfx24.com":
                nameId = R.string.copyright_TopFX24;
                break;
            case "app.swissfin.com":
                nameId = R.string.copyright_swissfin;
                break;
            case "app.specialcfd.com":
                nameId = R.string.copyright_specialcfd;
                break;
            case "app.tradize.com":
                nameId = R.string.copyright_Tradize;
                break;
            case "app.cfdglobal.com":
                nameId = R.string.copyright_cfdglobal;
                break;
            case "app.profit2trade.com":
                nameId = R.string.copyright_profit2trade;
                break;
            case "app.sanfrix.com":
                nameId = R.string.copyright_sanfrix;
                break;
            case "app.globaleverestfx.com":
                nameId = R.string.copyright_globaleverestfx;
                break;
            case "app.timarkets.com":
                nameId = R.string.copyright__timarkets;
                break;
            case "app.easycrypto.com":
                nameId = R.string.copyright_easycrypto;
                break;
            case "app.cryptofxonline.com":
                nameId = R.string.copyright_cryptofx;
                break;
            case "app.agminvest.com":
                nameId = R.string.copyright_agminvest;
                break;
            case "app.mrtrader.com":
                nameId = R.string.copyright_mrtrader;
                break;
            case "app.tradesfx.com":
                nameId = R.string.copyright_tradesfx;
                break;
            case "app.isun.com":
                return context.getString(R.string.copyright_4xbanks);
            case "app_4exma.com":
                nameId = R.string.copyright_4exma;
                break;
            case "app.igclub.com":
                nameId = R.string.copyright_igclub;
                break;
            case "app.gmtmarket.com":
                nameId = R.string.copyright_gmtmarket;
                break;
            case "app.fx4lux.com":
                nameId = R.string.copyright_fx4lux;
                break;
            case "app.ftefx.com":
                nameId = R.string.copyright_ftefx;
                break;
            case "app.gmfx24.com":
                nameId = R.string.copyright_gmfx24;
                break;
            default:
                return "";
        }
        // Reached only from cases that set nameId and then broke out of the switch.
        return context.getString(nameId);
    }

    /**
     * Builds the group endpoint for the current package and login type. With license L, package p
     * and version v it returns base +
     * "/group.php?VERSION_NAME=2.1&license=L&app_package_name=p&app_version=v". VERSION_NAME is a
     * fixed literal and is separate from appVersion. The values are inserted as given, so they
     * must already be safe to use in a URL query.
     */
    public static String getGroupUrl() {
        // Resolved first so that the license reflects Main2Activity.loginId at this moment. A URL
        // built before a demo or live switch keeps the old key.
        String licenseName = getLicense();
        return getBaseUrl() + "/group.php?VERSION_NAME=2.1&license=" + licenseName + "&app_package_name=" +
                Main2Activity.appPackage + "&app_version=" + Main2Activity.appVersion;
    }

    /**
     * Same endpoint as getGroupUrl, but the caller supplies the license name and it goes last in
     * the query. Because getLicense is not called, the result does not depend on
     * Main2Activity.loginId. It still reads appPackage and appVersion.
     */
    public static String getGroupUrlForLicense(String groupName) {
        return getBaseUrl() + "/group.php?VERSION_NAME=2.1&app_package_name=" +
                Main2Activity.appPackage + "&app_version=" + Main2Activity.appVersion + "&license=" + groupName;
    }

    /**
     * Request URL parts.
     */
    public static String getLicense() {
        // Reads Main2Activity.appPackage, so that field must be set before any URL is built. If
        // it is null, the switch throws. Because the result also depends on loginId, a URL built
        // before switching between demo and live still carries the old license.
        return getLicenseName(Main2Activity.appPackage);
    }

    // License key for the package; demo or live depends on the current login type.
    public static String getLicenseName(final String packageName) {
        // Picks the license for the current login type. loginId 0 selects the demo key and any
        // other value, including negatives, selects the live key. A few cases return one fixed key
        // whatever loginId holds. Each case returns, so the cases never fall through into each
        // other.
        switch (packageName) {
            case "app.eufxc.com":
                return (Main2Activity.loginId == 0) ? "eufxcdemo" : "eufxclive";
            case "app.xtradefx.com":
                return (Main2Activity.loginId == 0) ? "xtradefxdemo" : "xtradefxlive";
            case "app.kapitalfx.com":
                return (Main2Activity.loginId == 0) ? "kapitalfxdemo" : "kapitalfxlive";
            case "app.fastkapital.com":
                return (Main2Activity.loginId == 0) ? "fastkapitaldemo" : "fastkapitallive";
            case "app.apolloscapital.com":
                return (Main2Activity.loginId == 0) ? "apolloscapitaldemo" : "apolloscapitallive";
            case "app.emperiumfx.com":
                return (Main2Activity.loginId == 0) ? "emperiumfxdemo" : "emperiumfxlive";
            case "profit4trade.nscript.in":
                return (Main2Activity.loginId == 0) ? "profit4tradedemo" : "profit4tradelive";
            case "app_4xbankers.com":
                return (Main2Activity.loginId == 0) ? "4xdemo" : "4xlive";
            case "app_4xpremium.com":
                return (Main2Activity.loginId == 0) ? "4xpremiumdemo" : "4xpremiumlive";
            case "app.investforit.com":
                return (Main2Activity.loginId == 0) ? "investforitdemo" : "investforitlive";
            case "app_4xbrands.com":
                return (Main2Activity.loginId == 0) ? "4xbrandsdemo" : "4xbrandslive";
            case "app.tradesaction.com":
                return (Main2Activity.loginId == 0) ? "tradesactiondemo" : "tradesactionlive";
            case "app.infifx.com":
                return (Main2Activity.loginId == 0) ? "meinfxprodemo" : "meinfxprolive";
            case "app.up4x.com":
                return (Main2Activity.loginId == 0) ? "upfxdemo" : "upfxlive";
            case "app.acetopfinancial.com":
                return (Main2Activity.loginId == 0) ? "acetopfinancialdemo" : "acetopfinanciallive";
            case "app.kapitalswiss.com":
                return (Main2Activity.loginId == 0) ? "kapitalswissdemo" : "kapitalswisslive";
            case "app.x2markets.com":
                return (Main2Activity.loginId == 0) ? "x2marketsdemo" : "x2marketslive";
            case "app.profx247.com":
                return (Main2Activity.loginId == 0) ? "pro24fxdemo" : "pro24fxlive";
            case "app.luxcapital.com":
                return (Main2Activity.loginId == 0) ? "luxcapitalsdemo" : "luxcapitalslive";
            case "app.wamcapital.com":
                return (Main2Activity.loginId == 0) ? "wamcapitaldemo" : "wamcapitallive";
            case "app.zurichinvests.com":
                return (Main2Activity.loginId == 0) ? "zurichinvestsdemo" : "zurichinvestslive";
            case "app.prime4rex.com":
                return (Main2Activity.loginId == 0) ? "prime4rexdemo" : "prime4rexlive";
            case "app.fxgbpmarkets.com":
                return (Main2Activity.loginId == 0) ? "fxgbpmarketsdemo" : "fxgbpmarketslive";
            case "app.evolutionmarket.com":
                return (Main2Activity.loginId == 0) ? "evolutionmarketsltddemo" : "evolutionmarketsltdlive";
            case "app.luxeforex.com":
                return (Main2Activity.loginId == 0) ? "luxeforexdemo" : "luxeforexlive";
            case "app.itradersfx.com":
                return (Main2Activity.loginId == 0) ? "itradersfxdemo" : "itradersfxlive";
            case "app.lsystems.com":
                return (Main2Activity.loginId == 0) ? "zurichcorporationdemo" : "zurichcorporationlive";
            case "app.haveforex.com":
                return (Main2Activity.loginId == 0) ? "haveforexdemo" : "haveforexlive";
            case "app.bprimes.com":
                return (Main2Activity.loginId == 0) ? "bprimesdemo" : "bprimeslive";
            case "app_8infx.com":
                return (Main2Activity.loginId == 0) ? "8infxdemo" : "8infxlive";
            case "app.easycrypto.com":
                return "easycrypto";
            case "app.swissfinvestmentfx.com":
                return (Main2Activity.loginId == 0) ? "swissinvestimentfxdemo" : "swissinvestimentfxlive";
            case "app.infiinvest.com":
                return (Main2Activity.loginId == 0) ? "infiinvestdemo" : "infiinvestlive";
            case "app.fxexpert.com":
                return (Main2Activity.loginId == 0) ? "zurichcorporationdemo" : "zurichcorporationlive";
            case "app.mtradefx.com":
                return (Main2Activity.loginId == 0) ? "mtradefxdemo" : "mtradefxlive";
            case "app.isun.com":
                return (Main2Activity.loginId == 0) ? "isun" : "isun";
            case "app.vitafx.com":
                return (Main2Activity.loginId == 0) ? "vitafxdemo" : "vitafxlive";
            case "app.qtrader.com":
                return "qtraderdemo";
            case "app.invfinance.com":
                return (Main2Activity.loginId == 0) ? "invfinancedemo" : "invfinancelive";
            case "app.acadianamltd.com":
                return (Main2Activity.loginId == 0) ? "acadianamltddemo" : "acadianamltdlive";
            case "app.imctrades.com":
                return (Main2Activity.loginId == 0) ? "imctradesdemo" : "imctradeslive";
            case "app.tradeu2.com":
                return (Main2Activity.loginId == 0) ? "tradeu2demo" : "tradeu2live";
            case "app.pluscy500.com":
                return (Main2Activity.loginId == 0) ? "plus500cydemo" : "plus500cylive";
            case "app.cfdtrend.com":
                return (Main2Activity.loginId == 0) ? "cfdtrenddemo" : "cfdtrendlive";
            case "app.beforexcapital.com":
                return (Main2Activity.loginId == 0) ? "beforexcapitaldemo" : "beforexcapitallive";
            case "app.mfibroker.com":
                return (Main2Activity.loginId == 0) ? "mfibrokerdemo" : "mfibrokerlive";
            case "app_4xincome.com":
                return (Main2Activity.loginId == 0) ? "4xincomedemo" : "4xincomelive";
            case "app.csfx.com":
                return (Main2Activity.loginId == 0) ? "csfxdemo" : "csfxlive";
            case "app.cfd2fx.com":
                return (Main2Activity.loginId == 0) ? "cfd2fxdemo" : "cfd2fxlive";
            case "app.c4bank.com":
                return (Main2Activity.loginId == 0) ? "capital4bankdemo" : "capital4banklive";
            case "app.globalcapltd.com":
                return (Main2Activity.loginId == 0) ? "globalcapltddemo" : "globalcapltdlive";
            case "app.finsightindia.com":
                return (Main2Activity.loginId == 0) ? "finsightindiademo" : "finsightindialive";
            case "app.tooltechfx.com":
                return (Main2Activity.loginId == 0) ? "tooltechfxdemo" : "tooltechfxlive";
            case "app.fortradeltd.com":
                return (Main2Activity.loginId == 0) ? "fortradeltddemo" : "fortradeltdlive";
            case "app.time4x.com":
                return (Main2Activity.loginId == 0) ? "time4xdemo" : "time4xlive";
            case "app.tradepro24.com":
                return (Main2Activity.loginId == 0) ? "tradepro24demo" : "tradepro24live";
            case "app.gmfx24.com":
                return (Main2Activity.loginId == 0) ? "gmfx24demo" : "gmfx24live";
            case "app.master4x.com":
                return (Main2Activity.loginId == 0) ? "master4xdemo" : "master4xlive";
            case "app_4ximpact.com":
                return (Main2Activity.loginId == 0) ? "4ximpactdemo" : "4ximpactlive";
            case "app.capitalcoinx.com":
                return (Main2Activity.loginId == 0) ? "capitalcoinx_demo" : "capitalcoinx_live";
            case "app.ventuskapital.com":
                return (Main2Activity.loginId == 0) ? "ventuskapitaldemo" : "ventuskapitallive";
            case "app.rayfin.com":
                return (Main2Activity.loginId == 0) ? "rayfin" : "rayfin";
            case "app.proquote27.com":
                return (Main2Activity.loginId == 0) ? "proquote27demo" : "proquote27live";
            case "app_27option.com":
                return (Main2Activity.loginId == 0) ? "27optiondemo" : "27optionlive";
            case "app.p2trades.com":
                return (Main2Activity.loginId == 0) ? "p2tradesdemo" : "p2tradeslive";
            case "app.euronovafxasset.com":
                return (Main2Activity.loginId == 0) ? "euronovafxassetdemo" : "euronovafxassetlive";
            case "app.solidplusfx.com":
                return (Main2Activity.loginId == 0) ? "solidplusdemo" : "solidpluslive";
            case "app.worldtradepro.com":
                return (Main2Activity.loginId == 0) ? "worldtradeprodemo" : "worldtradeprolive";
            case "app_4xbanks.com":
                return (Main2Activity.loginId == 0) ? "4xbanksdemo" : "4xbankslive";
            case "app.pluscfd.com":
                return (Main2Activity.loginId == 0) ? "pluscfddemo" : "pluscfdlive";
            case "app.topfx24.com":
                return (Main2Activity.loginId == 0) ? "topfxdemo" : "topfxlive";
            case "app.swissfin.com":
                return (Main2Activity.loginId == 0) ? "swissfingroupdemo" : "swissfingrouplive";
            case "app.specialcfd.com":
                return (Main2Activity.loginId == 0) ? "specialcfddemo" : "specialcfdlive";
            case "app.tradize.com":
                return (Main2Activity.loginId == 0) ? "tradedemo" : "tradelive";
            case "app.cfdglobal.com":
                return (Main2Activity.loginId == 0) ? "cfdglobalfxdemo" : "cfdglobalfxlive";
            case "app.profit2trade.com":
                return (Main2Activity.loginId == 0) ? "profit2tradedemo" : "profit2tradelive";
            case "app.globaleverestfx.com":
                return (Main2Activity.loginId == 0) ? "globaleverestfxdemo" : "globaleverestfxlive";
            case "app.timarkets.com":
                return (Main2Activity.loginId == 0) ? "timarketsdemo" : "timarketslive";
            case "app.cryptofxonline.com":
                return (Main2Activity.loginId == 0) ? "spotfinexdemo" : "spotfinexlive";
            case "app.agminvest.com":
                return (Main2Activity.loginId == 0) ? "agm-investdemo" : "agm-investlive";
            case "app.mrtrader.com":
                return (Main2Activity.loginId == 0) ? "mistertraderdemo" : "mistertraderlive";
            case "app.tradesfx.com":
                return (Main2Activity.loginId == 0) ? "tradesfxdemo" : "tradesfxlive";
            case "app_4exma.com":
                return (Main2Activity.loginId == 0) ? "4exmademo" : "4exmalive";
            case "app.igclub.com":
                return (Main2Activity.loginId == 0) ? "igclubdemo" : "igclublive";
            case "app.gmtmarket.com":
                return (Main2Activity.loginId == 0) ? "gmtmarketdemo" : "gmtmarketlive";
            case "app.fx4lux.com":
                return (Main2Activity.loginId == 0) ? "fx4luxdemo" : "fx4luxlive";
            case "app.ftefx.com":
                return (Main2Activity.loginId == 0) ? "ftefxdemo" : "ftefxlive";
            }
        // Packages with no case get an empty license, and the URL builders still insert it,
        // producing "license=" with nothing after it.
        return "";
    }

    /**
     * Builds the account label for a package. For most cases, account 0 gives the "-Demo" form and
     * any other value gives the "-Real" form. Like the other lookups, it needs a non-null, exactly
     * matching package name.
     */
    public static String getAccountLabel(final String packageName, int account) {
        switch (packageName) {
            case "app_8infx.com":
                return (account == 0) ? "8infx-Demo" : "8infx-Real";
            case "app.eufxc.com":
                return (account == 0) ? "eufxc-Demo" : "eufxc-Real";
            case "app_4exma.com":
                return (account == 0) ? "4EX-Demo" : "4EX-Real";
            case "app.xtradefx.com":
                return (account == 0) ? "XTradeFX-Demo" : "XTradeFX-Real";
            case "app.kapitalfx.com":
                return (account == 0) ? "Kapitalfx-Demo" : "Kapitalfx-Real";
            case "app.fastkapital.com":
                return (account == 0) ? "Fastkapital-Demo" : "Fastkapital-Real";
            case "app.apolloscapital.com":
                return (account == 0) ? "apollo-Demo" : "apollo-Real";
            case "app.emperiumfx.com":
                return (account == 0) ? "emperiumfx-Demo" : "emperiumfx-Real";
            case "app_4xbankers.com":
                return (account == 0) ? "4x-Demo" : "4x-Real";
            case "app_4xpremium.com":
                return (account == 0) ? "4xpremium-Demo" : "4xpremium-Real";
            case "app.investforit.com":
                return (account == 0) ? "IFI-Demo" : "IFI-Real";
            case "app_4xbrands.com":
                return (account == 0) ? "4xbrands-Demo" : "4xbrands-Real";
            case "app.tradesaction.com":
                return (Main2Activity.loginId == 0) ? "TSC-Demo" : "TSC-Real";
            case "app.infifx.com":
                return (account == 0) ? "meinfxpro-Demo" : "meinfxpro-Real";
            case "app.up4x.com":
                return (account == 0) ? "up4x-Demo" : "up4x-Real";
            case "app.acetopfinancial.com":
                return (Main2Activity.loginId == 0) ? "ACTF-Demo" : "ACTF-Real";
            case "app.kapitalswiss.com":
                return (account == 0) ? "KAPITALSWISS-Demo" : "KAPITALSWISS-Real";
            case "app.x2markets.com":
                return (account == 0) ? "X2M-Demo" : "X2M-Real";
            case "app.profx247.com":
                return (account == 0) ? "pro24fx-Demo" : "pro24fx-Real";
            case "app.luxcapital.com":
                return (account == 0) ? "LUXC-Demo" : "LUXC-Real";
            case "app.wamcapital.com":
                return (account == 0) ? "wamcapital-Demo" : "wamcapital-Real";
            case "app.zurichinvests.com":
                return (Main2Activity.loginId == 0) ? "ZINV-Demo" : "ZINV-Real";
            case "app.prime4rex.com":
                return (account == 0) ? "prime4rex-Demo" : "prime4rex-Real";
            case "app.fxgbpmarkets.com":
                return (Main2Activity.loginId == 0) ? "FGBP-Demo" : "FGBP-Real";
            case "app.evolutionmarket.com":
                return (account == 0) ? "EML-Demo" : "EML-Real";
            case "app.luxeforex.com":
                return (account == 0) ? "luxeforex-Demo" : "luxeforex-Real";
            case "app.itradersfx.com":
                return (account == 0) ? "ITR-Demo" : "ITR-Real";
            case "app.lsystems.com":
                return (account == 0) ? "changeltd-Demo" : "changeltd-Real";
            case "app.haveforex.com":
                return (account == 0) ? "haveforex-Demo" : "haveforex-Real";
            case "app.bprimes.com":
                return (account == 0) ? "bprimes-Demo" : "bprimes-Real";
            case "app.swissfinvestmentfx.com":
                return (account == 0) ? "SIFX-Demo" : "SIFX-Real";
            case "app.infiinvest.com":
                return (account == 0) ? "IFI-Demo" : "IFI-Real";
            case "app.fxexpert.com":
                return (account == 0) ? "FxExpert-Demo" : "FxExpert-Real";
            case "app.mtradefx.com":
                return (account == 0) ? "MTRADEFX-Demo" : "MTRADEFX-Real";
            case "app.vitafx.com":
                return (Main2Activity.loginId == 0) ? "VIT-Demo" : "VIT-Real";
            case "app.qtrader.com":
                return (account == 0) ? "QRT-Demo" : "QRT-Real";
            case "app.invfinance.com":
                return (account == 0) ? "Invfinance-Demo" : "Invfinance-Real";
            case "app.acadianamltd.com":
                return (Main2Activity.loginId == 0) ? "ACNM-Demo" : "ACNM-Real";
            case "app.imctrades.com":
                return (account == 0) ? "IMC-Demo" : "IMC-Real";
            case "app.tradeu2.com":
                return (account == 0) ? "Suncaptial-Demo" : "Suncaptial-Real";
            case "app.pluscy500.com":
                return (account == 0) ? "plus500cy-Demo" : "plus500cy-Real";
            case "app.cfdtrend.com":
                return (account == 0) ? "cfdtrend-Demo" : "cfdtrend-Real";
            case "app.beforexcapital.com":
                return (account == 0) ? "beforexcapital-Demo" : "beforexcapital-Real";
            case "app.mfibroker.com":
                return (account == 0) ? "MFI-Demo" : "MFI-Real";
            case "app_4xincome.com":
                return (account == 0) ? "4xincome-Demo" : "4xincome-Real";
            case "app.csfx.com":
                return (account == 0) ? "CSFX-Demo" : "CSFX-Real";
            case "app.cfd2fx.com":
                return (account == 0) ? "CFD2FX-Demo" : "CFD2FX-Real";
            case "app.c4bank.com":
                return (account == 0) ? "capital4bank-Demo" : "capital4bank-Real";
            case "app.globalcapltd.com":
                return (Main2Activity.loginId == 0) ? "GCL-Demo" : "GCL-Real";
            case "app.finsightindia.com":
                return (account == 0) ? "FSI-Demo" : "FSI-Real";
            case "app.tooltechfx.com":
                return (account == 0) ? "tooltechfx-Demo" : "tooltechfx-Real";
            case "app.fortradeltd.com":
                return (Main2Activity.loginId == 0) ? "FTL-Demo" : "FTL-Real";
            case "app.time4x.com":
                return (account == 0) ? "time4x-Demo" : "time4x-Real";
            case "app.tradepro24.com":
                return (account == 0) ? "Tradepro24-Demo" : "Tradepro24-Real";
            case "app.gmfx24.com":
                return (account == 0) ? "gmfx24-Demo" : "gmfx24-Real";
            case "app_4ximpact.com":
                return (account == 0) ? "4ximpact-Demo" : "4ximpact-Real";
            case "app.master4x.com":
                return (account == 0) ? "Master4x-Demo" : "Master4x-Real";
            case "app.capitalcoinx.com":
                return (account == 0) ? "capitalcoinexchange-Demo" : "capitalcoinexchange-Real";
            case "app_27option.com":
                return (Main2Activity.loginId == 0) ? "27O-Demo" : "27O-Real";
            case "app.ventuskapital.com":
                return (account == 0) ? "Ventuskapital-Demo" : "Ventuskapital-Real";
            case "app.rayfin.com":
                return (account == 0) ? "RFN-Demo" : "RFN-Real";
            case "app.proquote27.com":
                return (account == 0) ? "PROQ27-Demo" : "PROQ27-Real";
            case "app.p2trades.com":
                return (account == 0) ? "P2TRADES-Demo" : "P2TRADES-Real";
            case "app.euronovafxasset.com":
                return (account == 0) ? "EFA-Demo" : "EFA-Real";
            case "app.solidplusfx.com":
                return (account == 0) ? "Solidplus-Demo" : "Solidplus-Real";
            case "app.worldtradepro.com":
                return (account == 0) ? "WP-Demo" : "WP-Real";
            case "app_4xbanks.com":
                return (account == 0) ? "4xbanks-Demo" : "4xbanks-Real";
            case "app.pluscfd.com":
                return (Main2Activity.loginId == 0) ? "PCFD-Demo" : "PCFD-Real";
            case "app.topfx24.com":
                return (account == 0) ? "topfx-Demo" : "topfx-Real";
            case "app.swissfin.com":
                return (account == 0) ? "SWF-Demo" : "SWF-Real";
            case "app.specialcfd.com":
                return (Main2Activity.loginId == 0) ? "SCFD-Demo" : "SCFD-Real";
            case "app.tradize.com":
                return (account == 0) ? "Tradize-Demo" : "Tradize-Real";
            case "app.cfdglobal.com":
                return (account == 0) ? "CFDGLOBALFX-Demo" : "CFDGLOBALFX-Real";
            case "app.profit2trade.com":
                return (account == 0) ? "profit2trade-Demo" : "profit2trade-Real";
            case "app.globaleverestfx.com":
                return (account == 0) ? "globaleverestfx-Demo" : "globaleverestfx-Real";
            case "app.timarkets.com":
                return (Main2Activity.loginId == 0) ? "TIM-Demo" : "TIM-Real";
            case "app.cryptofxonline.com":
                return (account == 0) ? "SPOTFIN-Demo" : "SPOTFIN-Real";
            case "app.agminvest.com":
                return (account == 0) ? "agm-invest-Demo" : "agm-invest-Real";
            case "app.mrtrader.com":
                return (account == 0) ? "MRT-Demo" : "MRT-Real";
            case "app.tradesfx.com":
                return (account == 0) ? "tradesfx-Demo" : "tradesfx-Real";
            case "app.igclub.com":
                return (account == 0) ? "BIGCLUB-Demo" : "BIGCLUB-Real";
            case "app.gmtmarket.com":
                return (account == 0) ? "GMT-Demo" : "GMT-Real";
            case "app.fx4lux.com":
                return (account == 0) ? "FX4L-Demo" : "FX4L-Real";
            case "app.ftefx.com":
                return (account == 0) ? "FTEFX-Demo" : "FTEFX-Real";
            // Unknown packages get an empty label.
            default:
                return "";
        }
    }


    /**
     * The URL ends with an empty "&query=": callers send the query text, which holds the password,
     * as "query" in a POST body, which takes its place. The license is taken from the current
     * package and login type at call time.
     */
    public static String getApiUrl() {
        // Calls getLicense first, so the switch on Main2Activity.appPackage runs before the URL is
        // built. If appPackage is null, the NullPointerException comes from here.
        String license = getLicense();
        return getBaseUrl() + "/api.php?VERSION_NAME=2.1&license=" + license + "&app_package_name=" +
                Main2Activity.appPackage + "&app_version=" + Main2Activity.appVersion + "&query=";
    }

    /**
     * Same layout as getApiUrl, including the empty trailing query parameter, but the license name
     * comes from the caller. This lets a request target a license other than the one picked by the
     * current loginId.
     */
    public static String getApiUrlForLicense(String licenseName) {
        return getBaseUrl() + "/api.php?VERSION_NAME=2.1&license=" + licenseName + "&app_package_name=" +
                Main2Activity.appPackage + "&app_version=" + Main2Activity.appVersion + "&query=";
    }

    /**
     * Builds a request id from three parts: the current epoch time in milliseconds, a random
     * five-digit number, and a fixed device suffix. nextInt(90000) returns 0 to 89999, and adding
     * 10000 shifts that to 10000 to 99999, so the random part always has exactly five digits. A
     * new Random is created on each call.
     */
    public static String buildRequestId() {
        // The leading "" makes the whole expression string concatenation from left to right, so
        // the millisecond count and the random number are joined as digits. Without it, the long
        // and the int would be added numerically before the suffix was appended. For example, a
        // timestamp ending in ...123 and random 45678 give "...12345678&device=android".
        return "" + System.currentTimeMillis() + (new Random().nextInt(90000) + 10000) + "&device=android";
    }

    /**
     * Returns the socket URL stored by LoginPrefs. As a side effect it copies
     * Main2Activity.loginId into Main2Activity.accountId, so code that reads accountId sees the
     * login type from the last call here or to buildSocketUrl.
     */
    public static String getSocketUrl(Context context) {
        // Reads the stored socket URL first. If LoginPrefs throws, the accountId update on the
        // next line is skipped and accountId keeps its previous value.
        String url = LoginPrefs.getSocketUrl(context);
        Main2Activity.accountId = Main2Activity.loginId;
        return url;
    }

    public static String buildSocketUrl(String host, String port, String scheme) {
        // Has the same side effect as getSocketUrl: accountId takes the current loginId before the
        // URL is returned, whatever the arguments are.
        Main2Activity.accountId = Main2Activity.loginId;
        return scheme + "://" + host + ":" + port;
    }

    /**
     * Builds the q2 endpoint with the current license. Unlike getQ2UrlForLicense, it leaves out
     * app_package_name and app_version. The trailing "&" lets the caller append further
     * "name=value" pairs directly.
     */
    public static String getQ2Url() {
        // Resolved at call time, so the key follows Main2Activity.loginId when this method runs,
        // the same as in getGroupUrl.
        String licenseName = getLicense();
        return getBaseUrl() + "/q2.php?VERSION_NAME=2.1&license=" + licenseName + "&";
    }

    /**
     * q2 endpoint for a license the caller supplies. It includes package and version, puts the
     * license last, and ends with "&" so the caller can keep appending parameters. It does not
     * consult loginId.
     */
    public static String getQ2UrlForLicense(String licenseName) {
        return getBaseUrl() + "/q2.php?VERSION_NAME=2.1&app_package_name=" +
                Main2Activity.appPackage + "&app_version=" + Main2Activity.appVersion + "&license=" + licenseName + "&";
    }

}
