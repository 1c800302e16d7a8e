/*
 * Builds the settings screen and keeps its controls in step with the values stored by
 * SettingsPrefs. onCreateView inflates the layout, shows the stored chart type, registers this
 * fragment as click listener on each row and binds each CheckBox to its stored value. Row taps and
 * direct checkbox toggles both end in handleClick, which writes the new value or opens another
 * settings fragment on the back stack. A tag on each CheckBox keeps a single toggle from being
 * handled twice. Lifecycle callbacks tell the hosting Main2Activity which tab, title and drawer
 * state to show.
 */
package app.nscript.forex.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set to the hosting activity in onCreateView and cast to Main2Activity in several callbacks,
	 * so this fragment must be hosted by that activity.
	 */
	Context context;
	TextView lineTypeText;
	/**
	 * Labels indexed by the stored line type: 0 bar chart, 1 candlestick, 2 line chart;
	 * onCreateView and the dialog both rely on this order.
	 */
	String lineTypeArray[];

	public SettingsFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// context is usable here because onCreateView, which sets it, runs before
		// onActivityCreated.
		super.onActivityCreated(savedInstanceState);
		((Main2Activity) context).selectTabByIndex(5);
		((Main2Activity) getActivity()).updateDrawerLock();
		if (Main2Activity.isTablet) {
			((Main2Activity) getActivity()).callTobitmapSetter(getActivity()
					.findViewById(R.id.tb_settings));
		}
	}

	View rootView;

	@Override
	public void onAttach(Activity activity) {
		// Requires the arguments set by newInstance; without them getArguments() gives no Bundle
		// to read the section number from.
		super.onAttach(activity);
		((Main2Activity) activity).setTitleForTab(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	public void onClick(View v) {
		// Row taps pass false so handleClick flips the CheckBox itself before saving.
		handleClick(v, false);
	}

	/**
	 * When isOnCheckChange is true the call comes from a CheckBox listener and the box already
	 * holds its new state, so only the value is saved; when false the row was tapped and the box
	 * is flipped first. Example: tapping the advanced-mode row with the box unchecked sets tag 1,
	 * checks the box, the listener sees tag 1 and skips, then 1 is stored.
	 */
	private void handleClick(View v, boolean isOnCheckChange) {
		switch (v.getId()) {
		
		case R.id.linetype:
			showLineTypeDialog();
			break;
			
		case R.id.language:
			// Replacing R.id.container and adding to the back stack lets Back return to this
			// screen.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, LanguageFragment
					.newInstance("", "")).addToBackStack("language").commit();
			break;

		case R.id.advanceMode:
			CheckBox cb = (CheckBox) rootView
					.findViewById(R.id.cbadvanceMode);
			if (!isOnCheckChange) {
				// Tag 1 tells the listener set in bindCheckBox that this toggle started here, so
				// it does not call handleClick a second time; the listener then resets the tag to
				// 0.
				cb.setTag(new Integer(1));
				cb.setChecked(!cb.isChecked());
			}
			// Stored as an int, 1 when checked and 0 otherwise, matching the == 1 test in
			// onCreateView.
			SettingsPrefs.setAdvancedMode(context,cb.isChecked() ? 1 : 0);
			break;
			
		case R.id.orderSound:
			cb = (CheckBox) rootView.findViewById(R.id.cborderSound);
			if (!isOnCheckChange) {
				cb.setTag(new Integer(1));
				cb.setChecked(!cb.isChecked());
				SettingsPrefs.setOrderSounds(context, cb.isChecked());
			} else
				SettingsPrefs.setOrderSounds(context, cb.isChecked());
			break;

		case R.id.scheme:
            cb = (CheckBox) rootView.findViewById(R.id.cbohlc);
            if (!isOnCheckChange) {
                cb.setTag(new Integer(1));
                cb.setChecked(!cb.isChecked());
                SettingsPrefs.setOrderSounds(context, cb.isChecked());
            } else
                SettingsPrefs.setOrderSounds(context, cb.isChecked());
			break;

		case R.id.custColor:
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, ColorSettingsFragment
					.newInstance("", "")).addToBackStack("color").commit();
			break;

		case R.id.ohlc:
			cb = (CheckBox) rootView.findViewById(R.id.cbohlc);
			if (!isOnCheckChange) {
				cb.setTag(new Integer(1));
				cb.setChecked(!cb.isChecked());
				SettingsPrefs.setOhlc(context, cb.isChecked());
			} else
				SettingsPrefs.setOhlc(context, cb.isChecked());
			break;

		case R.id.showVolume:
			cb = (CheckBox) rootView.findViewById(R.id.cbshowVolume);
			if (!isOnCheckChange) {
				cb.setTag(new Integer(1));
				cb.setChecked(!cb.isChecked());
			}
			// Runs for both paths, after the box has been flipped when the row was tapped.
			SettingsPrefs.setShowVolume(context, cb.isChecked());
			break;

		default:
			break;
		}
	}

	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * The section number goes into the arguments Bundle so onAttach can read it, and the framework
	 * keeps it when it recreates the fragment.
	 */
	public static SettingsFragment newInstance(int sectionNumber) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the framework does not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		((Main2Activity) getActivity()).getSupportActionBar().setTitle(context.getString(R.string.action_settings));
		// Clears the items already in the menu so the settings screen shows none of them.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container,
				false);
		context = getActivity();
		
		// Order must match the stored line type values 0, 1 and 2.
		lineTypeArray = new String[] { context.getString(R.string.bar_chart),context.getString(R.string.candlestick), context.getString(R.string.linechart) };
		lineTypeText = (TextView) rootView.findViewById(R.id.lineType);
		// The stored value indexes the array directly, so it must be 0, 1 or 2; an unset value
		// reads as 1, candlestick.
		lineTypeText.setText(lineTypeArray[SettingsPrefs.getLineType(context)]);

		setClickListener(R.id.advanceMode );
		setClickListener(R.id.orderSound);
                setClickListener(R.id.linetype);
                setClickListener(R.id.ohlc);
                setClickListener(R.id.showVolume);
		setClickListener(R.id.custColor);
		setClickListener(R.id.language);
		
		// bindCheckBox sets each stored state before attaching its listener, so loading the values
		// does not write them back.
		bindCheckBox(R.id.cbadvanceMode, R.id.advanceMode, (SettingsPrefs
				.getAdvancedMode(context) == 1));
		bindCheckBox(R.id.cborderSound, R.id.orderSound, SettingsPrefs
				.getOrderSounds(context));
		bindCheckBox(R.id.cbshowVolume, R.id.showVolume, SettingsPrefs
				.getShowVolume(context));
		bindCheckBox(R.id.cbohlc, R.id.ohlc, SettingsPrefs.getOhlc(context));
		
		// Crypto theme restyles backgrounds, divider lines and text colours, and hides the
		// advanced-mode row.
		if (Main2Activity.isCryptoTheme) {
			rootView.findViewById(R.id.settingsRoot).setBackgroundResource(
					R.color.transparent);
			rootView.findViewById(R.id.line1).setBackgroundResource(
					R.color.line1);
			rootView.findViewById(R.id.line2).setBackgroundResource(
					R.color.line1);
			rootView.findViewById(R.id.line3).setBackgroundResource(
					R.color.line1);

			rootView.findViewById(R.id.advanceMode).setVisibility(View.GONE);

			((TextView) rootView.findViewById(R.id.quotes))
					.setTextColor(context.getResources().getColor(
							R.color.symbolTxt));
			((TextView) rootView.findViewById(R.id.advanceModetitle))
					.setTextColor(context.getResources().getColor(
							R.color.symbolTxt));
			((TextView) rootView.findViewById(R.id.othersoundTitle))
					.setTextColor(context.getResources().getColor(
							R.color.symbolTxt));
			((TextView) rootView.findViewById(R.id.languageTitle))
					.setTextColor(context.getResources().getColor(
							R.color.symbolTxt));
			

			((TextView) rootView.findViewById(R.id.advanceModeTxt))
					.setTextColor(context.getResources().getColor(
							R.color.add_remove_border));
			((TextView) rootView.findViewById(R.id.othersoundTxt))
					.setTextColor(context.getResources().getColor(
							R.color.add_remove_border));
			((TextView) rootView.findViewById(R.id.languageTxt))
			.setTextColor(context.getResources().getColor(
					R.color.add_remove_border));

			View borderView = rootView.findViewById(R.id.advanceMode);
			int paddingleft = borderView.getPaddingLeft();
			int paddingBottom = borderView.getPaddingBottom();
			int paddingRight = borderView.getPaddingRight();
			int paddingTop = borderView.getPaddingTop();
			borderView
					.setBackgroundResource(R.drawable.but_sel_lb_crypto);

			borderView = rootView.findViewById(R.id.orderSound);
			paddingleft = borderView.getPaddingLeft();
			paddingBottom = borderView.getPaddingBottom();
			paddingRight = borderView.getPaddingRight();
			paddingTop = borderView.getPaddingTop();
			borderView
					.setBackgroundResource(R.drawable.but_sel_lb_crypto);

			borderView = rootView.findViewById(R.id.language);
			paddingleft = borderView.getPaddingLeft();
			paddingBottom = borderView.getPaddingBottom();
			paddingRight = borderView.getPaddingRight();
			paddingTop = borderView.getPaddingTop();
			borderView
					.setBackgroundResource(R.drawable.but_sel_lb_crypto);
			// Padding read before setBackgroundResource is put back, because setting a background
			// drawable can replace the view's padding.
			borderView.setPadding(paddingleft, paddingTop, paddingRight,
					paddingBottom);
		}
		return rootView;
	}

	public void onDetach() {
		super.onDetach();
		((Main2Activity) context).hideTabsIfNeeded();
	}

	public void onResume() {
		super.onResume();
		 // Phones only: unlock the navigation drawer and show its indicator together with the up
		 // button.
		 if (!Main2Activity.isTablet) {
				((Main2Activity) context).unlockDrawer();
				ActionBar actionbar = ((Main2Activity) context).getSupportActionBar();
				((Main2Activity) context).navDrawer.drawerToggle
						.setDrawerIndicatorEnabled(true);
				actionbar.setDisplayHomeAsUpEnabled(true);
			}
	}
	
	/*
	 * Forwards checked-state changes of the CheckBox to the click handling of
	 * its row. A tag of 1 marks a toggle made by the row click itself, which
	 * the listener skips.
	 */
	private void bindCheckBox(int id, final int listenerId, boolean initialState) {
		final CheckBox checkBox = (CheckBox) rootView.findViewById(id);
		// Tag starts at 0 so the first direct toggle is forwarded; setChecked runs before the
		// listener exists and so triggers nothing.
		checkBox.setTag(new Integer(0));
		checkBox.setChecked(initialState);
		checkBox
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only a toggle with tag 0, a direct touch on the box, is passed to
						// handleClick for its row; tag 1 marks a toggle made by handleClick. The
						// tag is reset to 0 in both cases so the next direct touch is handled.
						if (((Integer) checkBox.getTag()) == 0)
							handleClick(rootView.findViewById(listenerId), true);
						checkBox.setTag(new Integer(0));
					}
				});
	}

	/*
	 * Sets Click Listener for the View with given id
	 */
	private void setClickListener(int id) {
		rootView.findViewById(id).setOnClickListener(this);
	}
	
	private void showLineTypeDialog()
	{
		// Dialog for choosing the chart type; each choice saves its index, updates the label and
		// closes the dialog.
		final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
		// Full width only on phones; tablets keep the dialog theme's size.
		if (!Main2Activity.isTablet) {
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// requestFeature must be called before setContentView, or the window rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_line_type);
		dialog.setCancelable(true);

		final ImageView barChart = (ImageView) dialog
				.findViewById(R.id.rbbarChart);
		final ImageView candleStick = (ImageView) dialog
				.findViewById(R.id.rbcandleStick);
		final ImageView lineChart = (ImageView) dialog
				.findViewById(R.id.rblineChart);
		
		// Marks the stored choice; any value other than 0 or 1 marks the line chart.
		final int lineType=SettingsPrefs.getLineType(context);
		
		if(lineType==0)
			barChart.setImageResource(R.drawable.ic_radio_checked);
		else if(lineType==1)
			candleStick.setImageResource(R.drawable.ic_radio_checked);
		else
			lineChart.setImageResource(R.drawable.ic_radio_checked);
		
		
		// Line chart is stored as 2, the index of its label in lineTypeArray.
		dialog.findViewById(R.id.lineChart).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						lineChart.setImageResource(R.drawable.ic_radio_checked);
						barChart.setImageResource(R.drawable.ic_radio);						
						candleStick.setImageResource(R.drawable.ic_radio);
						dialog.dismiss();
						
						SettingsPrefs.setLineType(context, 2);
						lineTypeText.setText(lineTypeArray[2]);						
					}
				});

		// Bar chart is stored as 0.
		dialog.findViewById(R.id.barChart).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						barChart.setImageResource(R.drawable.ic_radio_checked);
						lineChart.setImageResource(R.drawable.ic_radio);
						candleStick.setImageResource(R.drawable.ic_radio);
						dialog.dismiss();
						
						SettingsPrefs.setLineType(context, 0);
						lineTypeText.setText(lineTypeArray[0]);						
					}
				});

		// Candlestick is stored as 1.
		dialog.findViewById(R.id.candleStick).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						candleStick
								.setImageResource(R.drawable.ic_radio_checked);
						lineChart.setImageResource(R.drawable.ic_radio);
						barChart.setImageResource(R.drawable.ic_radio);
						dialog.dismiss();
						SettingsPrefs.setLineType(context, 1);
						lineTypeText.setText(lineTypeArray[1]);
					}
				});

		// Cancel closes the dialog and leaves the stored value unchanged.
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}
}
