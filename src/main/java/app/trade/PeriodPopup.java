/*
 * Builds and shows a dropdown popup under a tapped icon: the clock icon lists six date periods,
 * and the dollar icon lists the symbols in Main2Activity.uniqueSymbols. Each row's tag holds its
 * position. Tapping a row saves the choice in LoginPrefs, then refreshes or filters the trade
 * fragment, or opens the date picker for the sixth period, and closes the popup. bindButton wires
 * an ImageView so that each tap builds a fresh popup. The context must be a Main2Activity, or the
 * constructor's cast fails.
 */
package app.trade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.operation.Logger;

import java.util.LinkedHashSet;

public class PeriodPopup {
	private PopupWindow popupWindow;
	private Context context;
	/**
	 * Labels of the rows last built; the symbol click handlers read it by tag index, so it must
	 * match the rows currently shown.
	 */
	private String[] choices = null;
	private Main2Activity activity;

	public PeriodPopup(Context context) {
		this.context = context;
		activity = (Main2Activity) context;
	}

	void showPopup(View anchorView) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_content, null);
		LinearLayout rowList = (LinearLayout) popupView
				.findViewById(R.id.lineardropdown);
		
		// Order matters: buildDateLabels reads these positions, and the click handler treats
		// position 5 as the custom period.
		String[] periods = new String[6];
		periods[0] = context.getString(R.string.all);
		periods[1] = context.getString(R.string.today);
		periods[2] = context.getString(R.string.lastWeek);
		periods[3] = context.getString(R.string.lastMonth);
		periods[4] = context.getString(R.string.lastTMonth);
		periods[5] = context.getString(R.string.customPeriod);
		// знак время нажат
		switch (anchorView.getId()) {
		// for time
		case R.id.iv_clock:
			choices = DateRangeLabels.buildDateLabels(periods);
			int i = 0;
			for (String value : choices) {
				View row = layoutInflater
						.inflate(R.layout.entity_popup, null);
				TextView rowText = (TextView) row
						.findViewById(R.id.entity_tv1);
				rowText.setText(value);
				// The tag carries the row position 0 to 5, which the handler stores as the
				// selected period.
				rowText.setTag(new Integer(i));
				rowText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int num = (Integer) v.getTag();
						LoginPrefs.setTimeTrade(context, num);
						// Position 5 is the custom period, so a date picker is shown instead of an
						// immediate refresh.
						if(num==5)activity.showDatePickerDialog(context);
						else activity.tradeFragment.refreshFromActivity();
						popupWindow.dismiss();
					}
				});
				rowList.addView(row,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				i++;
			}
			
			break;
		// for symbols
		case R.id.iv_dollar:
			LinkedHashSet<String> set =Main2Activity.uniqueSymbols;
			// A LinkedHashSet keeps insertion order, so each tag position indexes the same symbol
			// in choices.
			choices =(String[]) set.toArray(new String[set.size()]);
			i = 0;
			
			for (String choice : choices) {

				View row = layoutInflater
						.inflate(R.layout.entity_popup, null);
				TextView rowText = (TextView) row
						.findViewById(R.id.entity_tv1);
				rowText.setText(choice);
				rowText.setTag(new Integer(i));
				rowText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int value = (Integer) v.getTag();
						LoginPrefs.setTimeTradeSymbols(context,
								choices[value]);
						// вызываем метод фрагмента, для
						// отображения только тех данных, в которых
						// символ равен выбраному
						activity.tradeFragment.applyFilter();
						popupWindow.dismiss();
					}
				});
				rowList.addView(row,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				i++;
			}
			break;
		// Any other view gets a popup with no rows.
		default:
			break;
		}
		// Created after the rows exist; the click handlers reach it through the field, which is
		// set before the popup is shown and so before any tap.
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		Drawable background = context.getResources().getDrawable(
				android.R.drawable.screen_background_light);
		popupWindow.setBackgroundDrawable(background);
		Logger.log("pop", "size= " + popupView.getHeight());
		popupWindow.showAsDropDown(anchorView, 5, 5);
	}

	public void bindButton(ImageView button) {
		// при нажатии на параметр, выводится popup window для
		// выбора валюты(которую необходимо фильтровать) или
		// определенного параметра(диапазоне времени)
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
	}
}
