/*
 * Lets the user pick chart colours and two list-based chart settings, and stores every choice
 * through SettingsPrefs. onCreateView fills two spinners from string arrays. It then uses
 * bindColorRow to pair each of eleven colour swatches with a clickable row. colorForId reads a
 * swatch's stored colour, and saveColor both stores a colour and repaints the swatch, so one view
 * id keys the getter, the setter and the swatch. Tapping a row opens showColorDialog, whose picker
 * writes into the shared selectedColor field until Add passes it to saveColor. onCreate must set
 * context first, since every preferences call uses it.
 */
package app.nscript.forex.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.news.GradientView;

public class ColorSettingsFragment extends Fragment {

    /**
     * Host activity, set in onCreate and passed to every SettingsPrefs call and to the picker
     * dialog.
     */
    Context context;
    /**
     * Colour being built in the open picker dialog; showColorDialog resets it on each call, and
     * that dialog's Add button reads it.
     */
    int selectedColor;

    /**
     * Inflated layout kept for saveColor, which looks swatches up in it, so saveColor needs
     * onCreateView to have run first.
     */
    View rootView;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param firstArg  Parameter 1.
     * @param secondArg Parameter 2.
     * @return A new instance of fragment ColorSettingsFragment.
     */
    public static ColorSettingsFragment newInstance(String firstArg, String secondArg) {
        ColorSettingsFragment fragment = new ColorSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, firstArg);
        args.putString(ARG_PARAM2, secondArg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance, and both fields
        // then stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
        // Everything here treats the host as Main2Activity, and any exception is printed and
        // skipped; context is assigned last, so it stays null if an earlier step throws.
        try {
            ActionBar ab = ((Main2Activity) getActivity()).getSupportActionBar();
            ((Main2Activity) getActivity()).navDrawer.drawerToggle.setDrawerIndicatorEnabled(
                    false);
            ab.setDisplayHomeAsUpEnabled(true);
            ((Main2Activity) getActivity()).lockDrawer();
            context = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((Main2Activity) getActivity()).hideTabsIfNeeded();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_color, container, false);

        // Scheme spinner: its items come from R.array.scheme, and its position is the index kept
        // by setSchemeIndex.
        Spinner sch = (Spinner) rootView.findViewById(R.id.scheme);
        sch.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_items,
                getResources().getStringArray(R.array.scheme)));
        // The stored selection is restored before the listener is attached, and a later pick
        // writes the new position straight to preferences, with no separate save step.
        sch.setSelection(SettingsPrefs.getSchemeIndex(context));
        sch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                SettingsPrefs.setSchemeIndex(context, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Background spinner uses the getScheme/setScheme pair, a preference separate from the
        // scheme index above, but keeps the same restore-then-listen order.
        Spinner bg = (Spinner) rootView.findViewById(R.id.background);
        bg.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_items,
                getResources().getStringArray(R.array.background)));
        bg.setSelection(SettingsPrefs.getScheme(context));

        bg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                SettingsPrefs.setScheme(context, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each call pairs a swatch with its row; for example, R.id.grid is the swatch that gets
        // painted and R.id.grid_c is the row that opens the picker for it.
        bindColorRow(R.id.foreground, R.id.foreground_c);
        bindColorRow(R.id.grid, R.id.grid_c);
        bindColorRow(R.id.volumes, R.id.volumes_c);
        bindColorRow(R.id.barup, R.id.barup_c);
        bindColorRow(R.id.bardown, R.id.bardown_c);
        bindColorRow(R.id.bullcandle, R.id.bullcandle_c);
        bindColorRow(R.id.bearcandle, R.id.bearcandle_c);
        bindColorRow(R.id.chartline, R.id.chartline_c);
        bindColorRow(R.id.bpl, R.id.bpl_c);
        bindColorRow(R.id.apl, R.id.apl_c);
        bindColorRow(R.id.sl, R.id.sl_c);

        return rootView;
    }

    /**
     * Builds a picker dialog for swatch id, preset to color; nothing is stored unless Add is
     * tapped.
     */
    private void showColorDialog(final int id, int color) {
        final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
        // On phones the window spans the screen width, while on tablets the theme's own size is
        // kept.
        if (!Main2Activity.isTablet)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

        // The no-title feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_picker);
        dialog.setCancelable(true);

        GradientView hue = (GradientView) dialog.findViewById(R.id.top);
        GradientView brightness = (GradientView) dialog.findViewById(R.id.bottom);

        // Links the hue bar to the brightness bar; only the brightness bar's colour is read, both
        // here and on every change.
        hue.setBrightnessGradientView(brightness);
        // selectedColor starts at the colour the bottom view shows, and only the bottom view's
        // callback updates it, so add saves the colour shown.
        selectedColor = brightness.getColor();
        brightness.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView view, int color) {
                selectedColor = color;
            }
        });

        // Cancel closes the dialog without touching preferences or the swatch.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Add passes the last colour reported by the brightness bar to saveColor, which stores it
        // and repaints the swatch.
        dialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColor(id, selectedColor);


                dialog.dismiss();
            }
        });


        // -1 is the "no stored color" result of colorForId. As ARGB it is also opaque white
        // (0xFFFFFFFF), the colour bindColorRow paints such a swatch with, so it presets white.
        hue.setColor(color);
        dialog.show();
    }

    /**
     * Maps a swatch id to the colour stored for it, and any id outside the eleven cases returns
     * -1.
     */
    public int colorForId(int id) {
        switch (id) {
            case R.id.barup:
                return SettingsPrefs.getBarUp(context);
            case R.id.bardown:
                return SettingsPrefs.getBarDown(context);
            case R.id.bullcandle:
                return SettingsPrefs.getBullCandle(context);
            case R.id.bearcandle:
                return SettingsPrefs.getBearCandle(context);
            case R.id.chartline:
                return SettingsPrefs.getChartLine(context);
            case R.id.foreground:
                return SettingsPrefs.getForeground(context);
            case R.id.grid:
                return SettingsPrefs.getGrid(context);
            case R.id.volumes:
                return SettingsPrefs.getVolumes(context);
            case R.id.bpl:
                return SettingsPrefs.getBidPriceLine(context);
            case R.id.apl:
                return SettingsPrefs.getAskPriceLine(context);
            case R.id.sl:
                return SettingsPrefs.getStopLevels(context);
        }

        return -1;
    }

    /**
     * Stores the colour under the preference matching id and repaints that swatch; the parameter,
     * not the field of the same name, is what gets written. An id with no case leaves swatch null,
     * so nothing is stored or painted.
     */
    public void saveColor(int id, int selectedColor) {


        View swatch = null;

        switch (id) {
            case R.id.barup:
                swatch = rootView.findViewById(R.id.barup);
                SettingsPrefs.setBarUp(context, selectedColor);
                break;
            case R.id.bardown:
                swatch = rootView.findViewById(R.id.bardown);
                SettingsPrefs.setBarDown(context, selectedColor);
                break;
            case R.id.bullcandle:
                swatch = rootView.findViewById(R.id.bullcandle);
                SettingsPrefs.setBullCandle(context, selectedColor);
                break;
            case R.id.bearcandle:
                swatch = rootView.findViewById(R.id.bearcandle);
                SettingsPrefs.setBearCandle(context, selectedColor);
                break;
            case R.id.chartline:
                swatch = rootView.findViewById(R.id.chartline);
                SettingsPrefs.setChartLine(context, selectedColor);
                break;
            case R.id.foreground:
                swatch = rootView.findViewById(R.id.foreground);
                SettingsPrefs.setForeground(context, selectedColor);
                break;
            case R.id.grid:
                swatch = rootView.findViewById(R.id.grid);
                SettingsPrefs.setGrid(context, selectedColor);
                break;
            case R.id.volumes:
                swatch = rootView.findViewById(R.id.volumes);
                SettingsPrefs.setVolumes(context, selectedColor);
                break;
            case R.id.bpl:
                swatch = rootView.findViewById(R.id.bpl);
                SettingsPrefs.setBidLine(context, selectedColor);
                break;
            case R.id.apl:
                swatch = rootView.findViewById(R.id.apl);
                SettingsPrefs.setAskLine(context, selectedColor);
                break;
            case R.id.sl:
                swatch = rootView.findViewById(R.id.sl);
                SettingsPrefs.setStopLevels(context, selectedColor);
                break;

        }

        if (swatch != null) {
            // mutate gives this view its own drawable state, so recolouring it leaves other views
            // that share the background resource unchanged; the cast needs each swatch's
            // background to be a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) swatch.getBackground().mutate();
            drawable.setColor(selectedColor);

        }
    }

    /**
     * Paints the swatch with its stored colour at once by writing that colour back through
     * saveColor, then makes the row open the picker. For R.id.sl, colorForId calls getStopLevels,
     * and saveColor writes that value with setStopLevels and colours R.id.sl.
     */
    public void bindColorRow(final int id, int resID) {
        saveColor(id, colorForId(id));
        rootView.findViewById(resID).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The colour is read again at tap time, so the dialog opens on whatever Add last
                // saved rather than the value seen at binding.
                showColorDialog(id, colorForId(id));

            }
        });
    }

}
