/*
 * Runs the order entry screen for one symbol: live bid and ask quotes, an amount field, sell and
 * buy level fields, a pending price, a deviation, an expiration, and a chart of recent prices with
 * those levels drawn on it. The host must set quote, and for modify or close also position and
 * orderMode, before onActivityCreated, which reads symbol and account JSON, seeds the price
 * histories and wires the watchers and selectors. After that, updateQuote feeds each new quote
 * into the rolling 120-slot histories and re-checks button state. Text watchers, hold-to-repeat
 * steppers and the amount buttons all edit the same fields, and the shared suppress flag mutes the
 * watchers while code writes those fields. The action buttons copy the field texts into an
 * OrderInfo and replace this screen with OrderPlaceFragment, setting restoring so the return trip
 * skips the reload in onResume.
 */
package app.order.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.ForexUtils;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.TradeRecord;
import app.nscript.operation.DateFormatter;
import app.nscript.operation.Logger;
import app.nscript.operation.PriceFormatter;
import app.nscript.other.DepthChartController;
import app.analytics.ViewThemer;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the four amount step views tv_ai1 to tv_ai4, registered
 * in onCreateView; the price, sell, buy and deviation steppers use touch listeners instead.
 */
public class OrderFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity cached in onCreate; later code casts it to Main2Activity and uses it for
	 * dialogs, adapters, resources and JSON lookups.
	 */
	Context context;

	// control references
	View rootView, firstRow, secondRow, priceGroup, deviationGroup, expirationGroup, splitter, secondSplitter;
	/**
	 * sellQuoteView shows the quote's close price and buyQuoteView its open price; actionButton
	 * and placeButton are the tv_buy and tv_sell views whose listeners open the placement screen.
	 */
	TextView sellQuoteView, actionButton, buyQuoteView, placeButton, expirationText;
	ImageView expirationIcon;
	/**
	 * Looked up by the same R.id.price as priceInput in the same root view, so onSideSelected
	 * reads the pending price through this reference.
	 */
	EditText marketPriceInput;
	Spinner orderTypeSpinner, expirationSpinner;
	EditText amountInput, sellInput, buyInput, priceInput, deviationInput;
	TextView buySubButton, buyAddButton, sellSubButton, sellAddButton, priceSubButton, priceAddButton;

	private Main2Activity getMainActivity() {
		return (Main2Activity) getActivity();
	}

	boolean pendingUpdate = false;
	/**
	 * Expiration parts in Calendar form, with the month zero-based as Calendar.MONTH and
	 * DatePicker use it; seeded with the current time in onActivityCreated and rewritten live by
	 * the picker listeners.
	 */
	int expYear, expMonth, expDay, expHour, expMinute;
	/**
	 * Zero while the expiration is GTC; otherwise the DateFormatter timestamp of the picked
	 * moment, passed on as text in OrderInfo.
	 */
	long expirationMillis = 0;
	String expirationString = "";
	/**
	 * Index chosen in orderTypeSpinner: 0 is the execution entry, 1 to 4 are Buy Limit, Sell
	 * Limit, Buy Stop and Sell Stop in that array order; refreshButtons and setButtonEnabled
	 * branch on it.
	 */
	int side = 0;

	/**
	 * Side index passed to onSideSelected when an existing order is modified or closed; in this
	 * class it is read only in that path of onActivityCreated.
	 */
	public int section;

	/**
	 * Latest quote of the symbol
	 */
	public TradeRecord quote;
	/**
	 * Depth chart presentation and operation class
	 */
	public DepthChartController depthChart;
	/**
	 * Existing order used in modes 41 and 42; its stop loss, take profit, open price, lots and
	 * type fill the fields and steer the button rules.
	 */
	public app.trade.TradeRecord position;
	/**
	 * The mode the order screen is called in: 41 modifies and 42 closes an existing order
	 */
	public int orderMode = -99;
	public long lastOrderIdValue = -99;
	/**
	 * Formats the quote prices for display
	 */
	PriceFormatter formatter = new PriceFormatter();
	boolean updatingRequest = false;

	/**
	 * Last pending price, sell field and buy field values handed to the chart; the step methods
	 * and input handlers refresh them from the field text.
	 */
	public double priceValue = 0, sellValue = 0, buyValue = 0;
	double lastSpread = 0, bidValue = 0, askValue = 0;

	/**
	 * Bundle key written by newInstance and read in onAttach to title the tab.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	public enum OrderField {
		BUY, SELL, PRICE, EDIT
	}

	/**
	 * Each constant selects one step method in startRepeat; the deviation pair is the only one
	 * that does not re-run refreshButtons afterwards.
	 */
	public enum StepButton {
		SUBSELL, ADDSELL, SUBBUY, ADDBUY, SUBPRICE, ADDPRICE, ADDDEVIATION, SUBDEVIATION
	}

	OrderField editingField = null;

	/**
	 * Indexed by the symbol's pending_order_types value to name the first order type entry; an
	 * index outside 0 to 2 throws inside the try in onActivityCreated, leaving Market Execution.
	 */
	final String[] pendingOrderTypes = {"Request Execution", "Instant Execution",
			"Market Execution"};

	/**
	 * Creates a new order fragment for the given section
	 *
	 * @param sectionNumber the section number
	 * @return the order fragment
	 */
	public static OrderFragment newInstance(int sectionNumber) {
		// The section number goes into the arguments because onAttach reads it back with
		// getArguments, so the fragment needs these arguments before it is attached.
		OrderFragment fragment = new OrderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Called when the fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onCreateOptionsMenu run, which clears the host menu and inflates the tablet order
		// menu.
		setHasOptionsMenu(true);
		// Only Resources.NotFoundException is caught by the outer try; any other exception thrown
		// by this setup leaves onCreate.
		try {
			context = getActivity();
			ActionBar bar;
			bar = ((Main2Activity) getActivity()).getSupportActionBar();
			// A failure to disable the drawer indicator has its own catch so the action bar setup
			// below still runs.
			try {
				((Main2Activity) getActivity()).navDrawer.drawerToggle.setDrawerIndicatorEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Main2Activity.isTablet)
				bar.setDisplayHomeAsUpEnabled(false);
			else
				bar.setDisplayHomeAsUpEnabled(true);
			// Tablets get no up arrow, phones get one. The subtitle is the current currency type,
			// the same key that selects the price history and the account freeze and credit
			// values; onDetach clears it.
			bar.setSubtitle(PrefStore.getCurrencyType(context));
			if (!Main2Activity.isCryptoTheme)
				bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_blue)));
			((Main2Activity) getActivity()).lockDrawer();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Form field listeners only react while this is true; it is cleared
	 * while values are being set
	 */
	boolean suppress = true;

	/**
	 * Mirror the enabled state of each stepper pair, set by the set...ButtonsEnabled methods and
	 * handed to OrderInfo with the field values.
	 */
	boolean priceButtonsEnabled = true;
	boolean buyButtonsEnabled = true;
	boolean sellButtonsEnabled = true;

	/**
	 * Enables or disables the adjust buttons of an existing order against the freeze level
	 *
	 * @param q the current quote
	 */
	void updateButtonAvailability(TradeRecord q) {
		pendingUpdate = false;
		// freeze stays -99 until loadFreezeCredit reads it after onResume resets it, so before
		// that, or after a failed read, the steppers keep their current state.
		if (freeze == -99)
			return;

		String quotePrice = q.getOpenPrice();
		// The quote side is the open price, or the close price when the position type contains
		// "s".
		if (position.getType().contains("s"))
			quotePrice = q.getClosePrice();

		// Price buttons need a pending side and the pending price from getOpenPrice at least
		// freeze away. Buy and sell buttons are locked only while their level is non-zero and
		// closer than freeze.
		if (freeze <= ForexUtils.fractionalDifference(position.getOpenPrice(), quotePrice) && side != 0) {
			setPriceButtonsEnabled(true);
		} else {
			setPriceButtonsEnabled(false);
		}

		// The take profit and stop loss texts must parse as floats here; a level of 0 counts as
		// not set and keeps its buttons enabled.
		if (freeze > ForexUtils.fractionalDifference(position.getTakeProfit(), quotePrice) &&
				Float.parseFloat(position.getTakeProfit()) != 0) {
			setBuyButtonsEnabled(false);
		} else {
			setBuyButtonsEnabled(true);
		}

		if (freeze > ForexUtils.fractionalDifference(position.getStopLoss(), quotePrice) &&
				Float.parseFloat(position.getStopLoss()) != 0) {
			setSellButtonsEnabled(false);
		} else {
			setSellButtonsEnabled(true);
		}
	}

	/**
	 * Amount bounds from the symbol's min and max entries; close mode replaces maxPrice with the
	 * position's lots. The amount watcher and plus buttons clamp to maxPrice, and a zero amount is
	 * reset to minPrice.
	 */
	double minPrice, maxPrice;
	// True while a step button is held down
	boolean touching;

	/**
	 * Determines how to deal with certain scenarios on user input
	 */
	TextWatcher createAmountWatcher() {
		// Keeps the amount a number with one decimal point and at most two decimals between
		// minPrice and maxPrice, rewriting the text itself rather than rejecting keystrokes.
		return new TextWatcher() {

			// cursor, prev and prevLen are the caret and text captured just before each change, so
			// afterTextChanged can rebuild or restore the previous value.
			int cursor;
			String prev;
			int prevLen;
			// prompt flips on each change seen while suppress is true, and afterTextChanged only
			// works while it is true, so a correction this watcher writes re-enters with prompt
			// false and is skipped. backspace records whether the change shortened the text.
			boolean prompt, backspace;

			@SuppressWarnings("deprecation")
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs even while suppress is false, so prev also tracks text written by code.
				prev = amountInput.getText().toString();
				prevLen = prev.length();
				cursor = amountInput.getSelectionStart();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				// Code that writes the field clears suppress first, so those writes skip the
				// toggling below.
				if (!suppress)
					return;
				if (!prompt) {
					prompt = true;
					if (prevLen > s.length())
						backspace = true;
					else
						backspace = false;
				} else
					prompt = false;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable s) {
				if (!suppress)
					return;

				if (!prompt)
					return;
				// A text without a decimal point is refused: deleting the point from 0.50 would
				// give 050, so the field goes back to 0.50 with the caret restored.
				int pDotOf = s.toString().indexOf('.');
				if (pDotOf == -1) {
					amountInput.setText(prev);
					try {
						amountInput.setSelection(cursor);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}
				// rdot is the position of a second point after the first; a negative value means
				// the text still has exactly one.
				int pDotOfOrig = prev.indexOf('.');
				String leftString = s.toString().substring(pDotOf + 1);
				int rdot = leftString.indexOf('.');
				if (rdot < 0) {
					if (backspace) {
						// After a backspace the caret stands one place left of where it was, at
						// the deleted character.
						cursor--;
						// Deleting down to a zero value resets the field to minPrice and leaves
						// only the plus buttons usable.
						if (parseNumber(amountInput.getText().toString()) == 0) {
							disableLowerAdjust();
							enableUpperAdjust();
							amountInput.setText(minPrice + "");
							try {
								amountInput.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							return;
						}
						// Deleting a fractional digit writes 0 in its place instead of shortening:
						// prev 1.25 with the caret at 4 gives cursor 3 and the text 1.2 + 0 =
						// 1.20.
						if (cursor > pDotOf) {
							amountInput.setText(prev.substring(0, cursor) + '0' + (prev.length() > cursor + 1
									? prev.substring(cursor + 1) : ""));
							try {
								amountInput.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							// Deleting an integer digit keeps the edit, but a text left starting
							// with the point gets a leading zero: deleting 1 from 1.25 gives .25,
							// shown as 0.25.
							if ((amountInput.getText().toString().indexOf('.') == 0))
								amountInput.setText("0" + s.toString());
							else
								amountInput.setText(s.toString());
							try {
								amountInput.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else {
						// Typing into the integer part is undone when its digits would be only
						// zeros, as typing 0 before 0.50 to make 00.50.
						if (cursor < pDotOf) {
							String onlyChange = s.toString().replace(prev, "");
							String value;
							if (onlyChange.indexOf('.') != -1) {
								value = onlyChange.substring(0, onlyChange.indexOf('.'));
							} else
								value = "" + onlyChange;
							value = value.replace("0", "");
							if (value.equals("")) {
								amountInput.setText(prev);
								return;
							}
						}
						// Typing before a leading zero replaces it: 3 at caret 0 of 0.50 gives
						// 30.50, the part outside prev is 3, and the field becomes 3.50 with the
						// caret after the 3. With the caret after the zero, 03.50 keeps its
						// integer part with zeros removed, again 3.50.
						if (cursor < pDotOf & prev.substring(0, 1).equals("0")) {
							String currentValue = s.toString().replace(prev, "");
							if (currentValue.length() > prev.length())
								currentValue = currentValue.substring(0, currentValue.indexOf('.')).replace("0", "");
							amountInput.setText(currentValue + prev.substring(prev.indexOf('.')));
							try {
								amountInput.setSelection(1);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else if (cursor > pDotOf && cursor < prev.length()) {
							String currentValue = (prev.substring(0, cursor)) + s.toString().substring(cursor, cursor + 1)
									+ (prev.length() > cursor + 1 ? prev.substring(cursor + 1) : "");
							int indexDot = currentValue.indexOf('.');
							if (currentValue.length() - indexDot > 2)
								amountInput.setText(currentValue.substring(0, indexDot + 3));
							else
								amountInput.setText(currentValue);
							try {
								amountInput.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							// Any other insertion, such as at the end, is cut back to two
							// decimals: 9 typed after 1.25 gives 1.259, rewritten as 1.25 with the
							// caret at the end. When nothing is rewritten, prompt is cleared here
							// because no nested change will flip it.
							String currentValue = s.toString();
							int semiPointIdx = currentValue.indexOf('.');
							int currentValueLen = currentValue.length();
							if (cursor > semiPointIdx && (currentValueLen - (semiPointIdx)) > 2) {
								amountInput.setText(currentValue.substring(0, (semiPointIdx) + 3));
								try {
									amountInput.setSelection(semiPointIdx + 3);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else
								prompt = false;
						}
					}

					// The result of a single-point edit is then clamped: zero goes to minPrice and
					// anything at or above maxPrice to maxPrice, each with the matching buttons
					// disabled. Setting prompt first makes the nested change from setText flip it
					// back and be skipped.
					double amount = 0;
					try {
						amount = parseNumber(amountInput.getText().toString());
					} catch (Exception ex) {

					}
					if (amount == 0) {
						disableLowerAdjust();
						enableUpperAdjust();
						prompt = true;
						amountInput.setText(minPrice + "");
					} else if (amount >= maxPrice) {
						prompt = true;
						amountInput.setText(maxPrice + "");
						disableUpperAdjust();
						enableLowerAdjust();
					}
				} else {
					// A second decimal point restores prev; the caret is placed relative to where
					// the extra point landed, or just after the original point.
					amountInput.setText(prev);
					try {
						if (rdot > pDotOfOrig && pDotOf >= rdot)
							if (rdot == 0 && rdot + 1 != pDotOf)
								amountInput.setSelection(cursor);
							else
								amountInput.setSelection(cursor - 1);

						else
							amountInput.setSelection(pDotOfOrig + 1);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
	}

	int decimals = -1;

	/**
	 * Obtains the number of decimal places in the quote value
	 */
	int countDecimals() {
		// largest ends as the longest fractional part plus one over 120 samples, read from each
		// double's string form, so priceHistory must hold at least 120 values.
		int largest = 0;
		boolean not2Case = false;
		String tmpString;
		for (int i = 0; i < 120; i++) {
			tmpString = priceHistory[i] + "";
			if (largest < tmpString.length() - (tmpString.indexOf('.')))
				largest = tmpString.length() - (tmpString.indexOf('.'));
			// not2Case marks a single non-zero fractional digit: a sample 1.5 sets it, a sample
			// 150.0 does not, since Double text shows whole numbers with .0.
			if (!not2Case) {
				if (largest == 2) {
					int digit = Integer.parseInt(tmpString.substring(tmpString.indexOf('.') + 1));
					if (digit > 0 && largest < 3) {
						not2Case = true;
					}
				}
			}
		}

		// Results: samples like 150.0 give 0, a sample 1.5 gives 3 - 1 = 2, and 1.23456 gives a
		// largest of 6 and a result of 5.
		if (largest <= 2 && !not2Case) {
			return 0;
		} else if (largest <= 2) {
			largest++;
		}
		return largest - 1;
	}

	/**
	 * Determines how to deal with certain scenarios on user input
	 *
	 * @param dependent the price field the watcher belongs to
	 */
	TextWatcher createPriceWatcher(EditText dependent) {

		final EditText field = dependent;

		// Same editing rules as the amount watcher, but the digit count follows decimals, the zero
		// value is the text from defaultPriceText, and edits are reported to the handler for this
		// field.
		return new TextWatcher() {

			int cursor;
			String prev;
			int prevLen;
			// prompt starts true here, so the first change after the watcher is added takes the
			// notify-only path below.
			boolean prompt = true, backspace;

			@SuppressWarnings("deprecation")
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prev = field.getText().toString();
				prevLen = prev.length();
				cursor = field.getSelectionStart();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				if (!suppress)
					return;
				// Because prompt flips on each unsuppressed change, afterTextChanged alternates
				// between the validating path and the notify path; a correction written on the
				// validating path re-enters on the notify path.
				if (!prompt) {
					prompt = true;
					if (prevLen > s.length())
						backspace = true;
					else
						backspace = false;
				} else
					prompt = false;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable s) {
				if (!suppress)
					return;

				// With prompt false the digit rules are skipped: only a second decimal point is
				// undone, then the field's id picks onBuyInputChanged, onPriceInputChanged or, for
				// the sell field, onSellInputChanged, which refresh the chart and the buttons.
				if (!prompt) {
					int pDotOfOrig = prev.indexOf('.');
					int pDotOf = s.toString().indexOf('.');
					String leftString = s.toString().substring(pDotOf + 1);
					int rdot = leftString.indexOf('.');
					if (rdot >= 0) {
						field.setText(prev);
						try {
							field.setSelection(pDotOfOrig + 1);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					getString(R.string.SELL);
					if (field.getId() == buyInput.getId()) {
						onBuyInputChanged();
					} else if (field.getId() == priceInput.getId()) {
						onPriceInputChanged();
					} else {
						onSellInputChanged();
					}
					return;
				}

				int pDotOf = s.toString().indexOf('.');
				// With decimals above zero a point is required, so deleting it restores prev; for
				// whole-number symbols, decimals 0, a text without a point is allowed.
				if (pDotOf == -1 && decimals > 0) {
					field.setText(prev);
					try {
						field.setSelection(cursor);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}
				int pDotOfOrig = prev.indexOf('.');
				String leftString = s.toString().substring(pDotOf + 1);
				int rdot = leftString.indexOf('.');
				if (rdot < 0) {
					if (backspace) {
						cursor--;

						// Without a point, reached only when decimals is 0 or still -1, a
						// backspace keeps the shorter text and an emptied field becomes
						// defaultPriceText.
						if (pDotOf == -1) {
							String cleanString = s.toString();
							field.setText(cleanString.length() > 0 ? cleanString : defaultPriceText());
							try {
								field.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							return;
						}

						// A value that parses as zero, including one that no longer parses, is
						// replaced by the zero text, such as 0.00000 for five decimals.
						if (parseNumber(field.getText().toString()) == 0) {

							field.setText(defaultPriceText());
							try {
								field.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							return;
						}

						// A deleted fractional digit becomes 0: prev 1.10005 with the caret at 7
						// gives cursor 6 and 1.1000 + 0 = 1.10000.
						if (cursor > pDotOf) {
							try {
								field.setText(prev.substring(0, cursor) + '0' + (prev.length() > cursor + 1
										? prev.substring(cursor + 1) : ""));
								field.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							if ((field.getText().toString().indexOf('.') == 0))
								field.setText("0" + s.toString());
							else
								field.setText(s.toString());
							try {
								field.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else {
						// Integer digits that would be only zeros are refused, as 0 typed before
						// 0.00000.
						if (cursor < pDotOf) {
							String onlyChange = s.toString().replace(prev, "");
							String value;
							if (onlyChange.indexOf('.') != -1) {
								value = onlyChange.substring(0, onlyChange.indexOf('.'));
							} else
								value = "" + onlyChange;
							value = value.replace("0", "");
							if (value.equals("")) {
								field.setText(prev);
								return;
							}
						}
						// Typing before a leading zero replaces it: 1 at caret 0 of 0.00000 gives
						// 10.00000, the part outside prev is 1, and the field becomes 1.00000 with
						// the caret after the 1.
						if (cursor < pDotOf & prev.startsWith("0")) {
							String currentValue = s.toString().replace(prev, "");
							if (currentValue.length() > prev.length())
								currentValue = currentValue.substring(0, currentValue.indexOf('.')).replace("0", "");
							if (prev.indexOf('.') > -1) {
								currentValue = currentValue + prev.substring(prev.indexOf('.'));
							} else
								currentValue = currentValue + prev;
							field.setText(currentValue);
							try {
								field.setSelection(1);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else if (cursor > pDotOf && cursor < prev.length()) {
							String currentValue = (prev.substring(0, cursor)) + s.toString().substring(cursor, cursor + 1)
									+ (prev.length() > cursor + 1 ? prev.substring(cursor + 1) : "");
							int indexDot = currentValue.indexOf('.');
							if (currentValue.length() - indexDot > decimals && decimals != 0)
								field.setText(currentValue.substring(0, indexDot + decimals + 1));
							else
								field.setText(currentValue);
							try {
								field.setSelection(cursor);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							// Any other insertion is undone when the point plus the characters
							// after it number more than decimals, with the caret put one before
							// the end of prev.
							String currentValue = s.toString();
							int semiPointIdx = currentValue.indexOf('.');
							int currentValueLen = currentValue.length();
							if (cursor > semiPointIdx && (currentValueLen - (semiPointIdx)) > decimals && decimals != 0) {
								field.setText(prev);
								try {
									field.setSelection(prev.length() - 1);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}

					// Fall back to the default when the value is zero or too large
					double value = 0;
					try {
						value = parseNumber(field.getText().toString());
					} catch (Exception ex) {
					}
					// Zero counts only when the text differs in length from the zero text, so 0.0
					// with five decimals becomes 0.00000 while 0.00000 itself is left alone;
					// values above 100000 are reset too.
					if ((value == 0 && defaultPriceText().length() != field.getText().length()) ||
							value > 100000) {
						field.setText(defaultPriceText());
						prompt = true;
					}
				} else {
					// A second decimal point restores prev and places the caret as the amount
					// watcher does.
					field.setText(prev);
					try {
						if (rdot > pDotOfOrig && pDotOf >= rdot)
							if (rdot == 0 && rdot + 1 != pDotOf)
								field.setSelection(cursor);
							else
								field.setSelection(cursor - 1);

						else
							field.setSelection(pDotOfOrig + 1);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Parse a field, increment it, deal with errors when parsing it
	 *
	 * @param editText the price field
	 * @param increment the offset in points
	 */
	double readPriceWithOffset(EditText editText, double increment) {
		try {
			String text = editText.getText().toString();
			// A leading Price label is removed before parsing. A value of zero or below, or text
			// that does not parse, returns priceHistory[119], the newest ask sample, without the
			// offset.
			String cleanVar = text.replace("Price ", "");
			double value = parseNumber(cleanVar);
			if (value <= 0) {
				if (decimals == -1)
					decimals = countDecimals();
				return priceHistory[119];
			}
			if (decimals == -1)
				decimals = countDecimals();
			// The offset is in units of the last decimal: with decimals 5, +1 becomes 0.00001, so
			// 1.10000 steps to 1.10001. decimals is computed from the history here when no quote
			// has set it yet.
			increment = increment / Math.pow(10, decimals);
			return parseNumber(cleanVar) + increment;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns a zero price with the current number of decimals
	 */
	protected CharSequence defaultPriceText() {
		// decimals 3 gives 0.000; 0 or the unset -1 gives just 0.
		String zeros = "0";
		int remaining = decimals;
		if (decimals > 0)
			zeros += ".";
		while (remaining > 0) {
			zeros += "0";
			remaining--;
		}
		return zeros;
	}

	// Values for the refresh quote
	String amountText, sellText, buyText, priceText, deviationText;

	/**
	 * Stores the texts and pushes their parsed values to the chart; unlike pushOrderValues there
	 * is no null check, so depthChart must already exist, which it does once onActivityCreated has
	 * run.
	 */
	public void updateOrderValues(String amount, String sell, String buy, String price, String deviation) {
		amountText = amount;
		sellText = sell;
		buyText = buy;
		priceText = price;
		deviationText = deviation;

		// Texts that do not parse count as 0 through parseNumber.
		priceValue = parseNumber(priceText);
		sellValue = parseNumber(sellText);
		buyValue = parseNumber(buyText);
		depthChart.updateData(bidHistory, priceHistory, priceValue, sellValue, buyValue);
	}

	public void onBuyInputChanged() {
		// While restoring is true, between openOrderPlace and the next onResume, the stored value
		// is kept; the chart still redraws from the field text. The sell and price handlers below
		// follow the same rule.
		if (!restoring)
			buyValue = readPriceWithOffset(buyInput, 0);
		pushOrderValues();
		refreshButtons(quote);
	}

	public void onPriceInputChanged() {
		if (!restoring)
			priceValue = readPriceWithOffset(priceInput, 0);
		pushOrderValues();
		refreshButtons(quote);
	}

	public void onSellInputChanged() {
		if (!restoring)
			sellValue = readPriceWithOffset(sellInput, 0);
		pushOrderValues();
		refreshButtons(quote);
	}

	boolean restoring = false;

	void openOrderPlace(int command) {
		((Main2Activity) context).hideKeyboard(context);

		// The amount is sent with a comma turned into a point; the other fields go as typed.
		amountText = normalizeDecimal(amountInput.getText().toString());
		sellText = sellInput.getText().toString();
		buyText = buyInput.getText().toString();
		priceText = priceInput.getText().toString();
		deviationText = deviationInput.getText().toString();

		// restoring makes onResume, when this screen comes back from the back stack, keep freeze
		// and credit and skip applyModeLayout, and stops the input handlers re-reading values
		// meanwhile.
		restoring = true;
		// command is -99 from bindActionButton for modify or close, otherwise 0 or 1 for the two
		// execution buttons, or side + 1 for a pending type; OrderInfo also carries this fragment,
		// the stepper flags and the expiration as millis and as shown text.
		Fragment frag = OrderPlaceFragment.newInstance(
				command,
				new OrderInfo(orderMode, amountText, buyText, sellText,
						priceText, deviationText, quote, position, priceButtonsEnabled, buyButtonsEnabled, sellButtonsEnabled, expirationMillis + "", expirationText.getText().toString(), this));

		// Replacing the container and adding to the back stack lets Back return to this fragment.
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, frag)
				.addToBackStack("orderPlace")
				.commit();
	}

	/**
	 * Sets the amount step shown on the adjust buttons and the initial amount
	 *
	 * @param adjustStep the amount step
	 * @param min the initial amount
	 */
	void setAdjustStep(double adjustStep, double min) {
		// onActivityCreated passes 100 times the symbol step and the step itself: a step of 0.01
		// labels the buttons -10.0, -1.0, 1.0 and 10.0 and puts 0.01 in the amount field.
		this.adjustStep = adjustStep;
		this.baseAmount = min;
		// suppress is cleared around the write so the amount watcher ignores it.
		suppress = false;
		amountInput.setText(min + "");
		suppress = true;
		((TextView) rootView.findViewById(R.id.tv_ai1)).setText((adjustStep * -10) + "");
		((TextView) rootView.findViewById(R.id.tv_ai2)).setText((adjustStep * -1) + "");
		((TextView) rootView.findViewById(R.id.tv_ai3)).setText((adjustStep * 1) + "");
		((TextView) rootView.findViewById(R.id.tv_ai4)).setText((adjustStep * 10) + "");
	}

	/**
	 * Amount change for one press of a single-step button; the outer buttons use ten times it.
	 */
	double adjustStep;
	double baseAmount;
	double priceStep = 0;

	// Add listeners to the price adjustment buttons
	void bindAdjustButtons() {
		sellSubButton = (TextView) rootView.findViewById(R.id.sell_sub);
		sellAddButton = (TextView) rootView.findViewById(R.id.sell_add);
		buySubButton = (TextView) rootView.findViewById(R.id.buy_sub);
		buyAddButton = (TextView) rootView.findViewById(R.id.buy_add);
		priceSubButton = (TextView) rootView.findViewById(R.id.price_sub);
		priceAddButton = (TextView) rootView.findViewById(R.id.price_add);

		// All eight steppers share the single touching flag, so releasing any of them stops every
		// running repeat.
		bindStepButton(sellSubButton, StepButton.SUBSELL);
		bindStepButton(sellAddButton, StepButton.ADDSELL);
		bindStepButton(buySubButton, StepButton.SUBBUY);
		bindStepButton(buyAddButton, StepButton.ADDBUY);
		bindStepButton(priceSubButton, StepButton.SUBPRICE);
		bindStepButton(priceAddButton, StepButton.ADDPRICE);
		bindStepButton((TextView) rootView.findViewById(R.id.dev_add), StepButton.ADDDEVIATION);
		bindStepButton((TextView) rootView.findViewById(R.id.dev_sub), StepButton.SUBDEVIATION);
	}

	/**
	 * Repeats the step action while the button is held down
	 */
	void bindStepButton(final TextView button, final StepButton action) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so no click listener fires. The platform
				// calls this listener only while the view is enabled, so the set...ButtonsEnabled
				// methods also block stepping.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touching = true;
					startRepeat(button, action);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ACTION_CANCEL also clears touching, so a gesture taken over by a parent
					// stops the repeat.
					touching = false;
				}
				return true;
			}
		});
	}

	/**
	 * Shows the date and time picker for the order expiration
	 *
	 * @param askExpiration whether cancelling resets the expiration selector
	 */
	public void showExpirationDialog(final boolean askExpiration) {
		final Dialog dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView, as the platform requires;
		// other themes keep the title set below.
		if (Main2Activity.isCryptoTheme)
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.datetimepicker);
		// Stretches the dialog to the screen width once the content is set.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setTitle(getString(R.string.expiration));
		Logger.log("tiger", "=1 " + expHour + expMinute + " " + expYear + " " + expMonth + " " + expDay);
		TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		// The pickers open on the stored parts, which are the current time or the last picked
		// values; their listeners write each change straight back, so a cancelled dialog still
		// leaves the changed parts for the next opening.
		timePicker.setCurrentHour(expHour);
		timePicker.setCurrentMinute(expMinute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
				expHour = hour;
				expMinute = minute;
			}
		});
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		datePicker.init(expYear, expMonth, expDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
				expYear = year;
				expMonth = month;
				expDay = day;
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears only the formatted string; when opened from the selector it also
				// moves the selector back to GTC, whose listener zeroes expirationMillis and hides
				// the icon.
				expirationString = "";
				dialog.dismiss();
				if (askExpiration)
					expirationSpinner.setSelection(0);
			}
		});
		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				expirationIcon.setVisibility(View.VISIBLE);

				try {
					// Builds year.MM.dd HH:mm:00 with the month shifted from zero-based, then
					// shows it without the seconds.
					expirationString = expYear + "." + String.format("%02d", expMonth + 1) + "." + String.format("%02d", expDay) +
							" " + String.format("%02d", expHour) + ":" + String.format("%02d", expMinute) + ":00";
					expirationText.setText(expirationString.subSequence(0, expirationString.length() - 3));
					// If formatting or the timestamp conversion throws, the string is cleared and
					// the dialog still closes.
					expirationMillis = new DateFormatter().toTimestamp(expYear,
							expMonth, expDay, expHour, expMinute);
				} catch (Exception ex) {
					ex.printStackTrace();
					expirationString = "";
				}
				dialog.dismiss();
			}
		});
		if (Main2Activity.isCryptoTheme) {
			TextView symbol = (TextView) dialog.findViewById(R.id.symbol);
			symbol.setTextColor(context.getResources().getColor(R.color.dialog_title_txt));
			symbol.setBackgroundResource(R.color.colorAccent);
			symbol.setVisibility(View.VISIBLE);

			cancel.setTextColor(context.getResources().getColor(R.color.button_txt));
			cancel.setBackgroundResource(R.drawable.but_sel_blue_crypto);
			// A 1 dp gap is split so cancel carries it on its right and ok on its left.
			int margin = (int) ViewThemer.dpToPx(1, context);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
					cancel.getLayoutParams();
			params.leftMargin = 0;
			params.rightMargin = margin;
			params.bottomMargin = 0;
			params.topMargin = 0;
			cancel.setLayoutParams(params);

			ok.setTextColor(context.getResources().getColor(R.color.button_txt));
			ok.setBackgroundResource(R.drawable.but_sel_blue_crypto);

			params = (LinearLayout.LayoutParams)
					ok.getLayoutParams();
			params.leftMargin = margin;
			params.rightMargin = 0;
			params.bottomMargin = 0;
			params.topMargin = 0;
			ok.setLayoutParams(params);
		}
		dialog.show();
	}

	// Decides on the text to show for the main order button
	void setupActionLayout(String title) {
		// Hide the price group
		if (side == 0)
			priceGroup.setVisibility(View.GONE);
		// Used for modify and close: the pending price stays only for a pending side, and the
		// place button and expiration are hidden. This splitter is looked up in the activity's
		// hierarchy, not rootView.
		getActivity().findViewById(R.id.splitter).setVisibility(View.GONE);
		// Hide second button
		placeButton.setVisibility(View.GONE);
		actionButton.setText(title);
		expirationGroup.setVisibility(View.GONE);
	}

	// Set the listener for the main order button
	void bindActionButton() {
		// In modify or close mode the type selector is hidden, and the action button opens the
		// placement screen with command -99.
		orderTypeSpinner.setVisibility(View.GONE);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOrderPlace(-99);
			}
		});
	}

	/**
	 * Called when the user selects buy, sell, pending buy, pending sell... etc
	 */
	void onSideSelected(final int id) {
		// side is read later by refreshButtons, setButtonEnabled and updateButtonAvailability; the
		// listeners set below capture id and are replaced on each selection.
		side = id;
		// Side 0 is the execution entry: two buttons, no pending price or expiration, and the
		// splitter chosen by theme.
		if (id == 0) {
			if (Main2Activity.isCryptoTheme)
				secondSplitter.setVisibility(View.VISIBLE);
			else
				splitter.setVisibility(View.VISIBLE);
			priceGroup.setVisibility(View.GONE);
			deviationGroup.setVisibility(View.GONE);
			placeButton.setVisibility(View.VISIBLE);
			actionButton.setText(getString(R.string.BUY));
			expirationGroup.setVisibility(View.GONE);
			// New orders draw no pending price line for side 0.
			priceValue = 0;
			// Existing orders take their levels from the position: stop loss to sell, take profit
			// to buy, open price to the pending price.
			if (orderMode == 41 || orderMode == 42) {
				sellValue = parseNumber(position.getStopLoss());
				buyValue = parseNumber((position.getTakeProfit()));
				priceValue = (parseNumber((position.getOpenPrice())));
				depthChart.updateData(bidHistory, priceHistory, priceValue, sellValue, buyValue);
			} else {
				depthChart.updateData(bidHistory, priceHistory, 0, sellValue, buyValue);
			}

		} else {
			splitter.setVisibility(View.GONE);
			priceGroup.setVisibility(View.VISIBLE);
			deviationGroup.setVisibility(View.GONE);
			placeButton.setVisibility(View.VISIBLE);
			placeButton.setVisibility(View.GONE);
			actionButton.setText(getString(R.string.place));
			expirationGroup.setVisibility(View.VISIBLE);
			try {
				//Will attempt to set the current price into the chart based on whats in the text-box
				if (orderMode == 41 || orderMode == 42) {
					sellValue = parseNumber(position.getStopLoss());
					buyValue = parseNumber((position.getTakeProfit()));
					priceValue = (parseNumber((position.getOpenPrice())));
					depthChart.updateData(bidHistory, priceHistory, priceValue, sellValue, buyValue);
				} else {
					// The pending price is taken from the field and stored even when zero; the
					// chart is redrawn only when it is non-zero.
					if ((priceValue = parseNumber(marketPriceInput.getText().toString())) != 0)
						depthChart.updateData(bidHistory, priceHistory, priceValue, sellValue, buyValue);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// In the branches above only side 0 leaves placeButton visible, so only that side gets
		// this listener, which opens the placement screen with command 1.
		if (placeButton.getVisibility() == View.VISIBLE)
			placeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOrderPlace(id + 1);
				}
			});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commands skip 1, which belongs to placeButton: side 0 sends 0, and Sell Limit,
				// side 2, sends 3.
				int thisType = id;
				if (id > 0)
					thisType = id + 1;
				openOrderPlace(thisType);
			}
		});
		refreshButtons(quote);
	}

	/**
	 * Each pair setter records its flag for OrderInfo and enables or disables both views of the
	 * pair.
	 */
	void setPriceButtonsEnabled(boolean enable) {
		this.priceButtonsEnabled = enable;
		priceAddButton.setEnabled(enable);
		priceSubButton.setEnabled(enable);
	}

	void setBuyButtonsEnabled(boolean enable) {
		this.buyButtonsEnabled = enable;
		buyAddButton.setEnabled(enable);
		buySubButton.setEnabled(enable);
	}

	void setSellButtonsEnabled(boolean enable) {
		this.sellButtonsEnabled = enable;
		sellAddButton.setEnabled(enable);
		sellSubButton.setEnabled(enable);
	}

	/**
	 * Decrement the amount field.
	 *
	 * @param v the clicked view
	 */
	public void adjustAmountMinusOne(View v) {
		// suppress is cleared so the amount watcher does not revalidate the stepped text; a result
		// below maxPrice re-enables the plus buttons.
		suppress = false;
		amountInput.setText(formatAdjustedAmount(amountInput, -1 * adjustStep));
		if (parseNumber(amountInput.getText().toString()) < (maxPrice))
			enableUpperAdjust();
		suppress = true;
	}

	/**
	 * Decrement the amount field.
	 *
	 * @param v the clicked view
	 */
	public void adjustAmountMinusTen(View v) {
		suppress = false;

		// Same as the single step with ten times adjustStep; formatAdjustedAmount floors the
		// result at 0.01.
		amountInput.setText(formatAdjustedAmount(amountInput, -10 * adjustStep));
		if (parseNumber(amountInput.getText().toString()) < (maxPrice))
			enableUpperAdjust();
		suppress = true;
	}

	/**
	 * Increment the amount field.
	 *
	 * @param v the clicked view
	 */
	public void adjustAmountPlusOne(View v) {
		suppress = false;
		amountInput.setText(formatAdjustedAmount(amountInput, 1 * adjustStep));
		// Anything at or above maxPrice is replaced by maxPrice and the plus buttons are disabled.
		if (parseNumber(amountInput.getText().toString()) >= maxPrice) {
			amountInput.setText(maxPrice + "");
			disableUpperAdjust();
		}
		suppress = true;
	}

	/**
	 * Increment the amount field.
	 *
	 * @param v the clicked view
	 */
	public void adjustAmountPlusTen(View v) {
		suppress = false;
		amountInput.setText(formatAdjustedAmount(amountInput, 10 * adjustStep));
		if (parseNumber(amountInput.getText().toString()) >= maxPrice) {
			amountInput.setText(maxPrice + "");
			disableUpperAdjust();
		}
		suppress = true;
	}

	/**
	 * Allow automatic repeat incrementing or decrementing while user is still
	 * holding.
	 */
	public void startRepeat(final TextView button, final StepButton action) {
		// A new Handler per press posts to the calling thread's looper, the UI thread for touch
		// events. The first step runs 100 ms after the press, then every 200 ms; the step runs
		// before touching is checked, so a posted tick still applies after release. Holding for
		// 550 ms gives steps at 100, 300, 500 and 700 ms, and a tap under 100 ms still steps once.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (action) {
					case SUBSELL:
						decrementSell(button);
						refreshButtons(quote);
						break;
					case ADDSELL:
						incrementSell(button);
						refreshButtons(quote);
						break;
					case SUBBUY:
						decrementBuy(button);
						refreshButtons(quote);
						break;
					case ADDBUY:
						incrementBuy(button);
						refreshButtons(quote);
						break;
					case SUBPRICE:
						decrementPrice(button);
						refreshButtons(quote);
						break;
					case ADDPRICE:
						incrementPrice(button);
						refreshButtons(quote);
						break;
					case ADDDEVIATION:
						incrementDeviation(button);
						break;
					case SUBDEVIATION:
						decrementDeviation(button);
						break;
				}
				if (touching)
					handler.postDelayed(this, 200);
			}
		}, 100);
	}

	/**
	 * Steps the buy field down by one point and pushes the values to the chart.
	 */
	public void decrementBuy(View v) {
		// Reads the field and moves it one unit of the last decimal down, then writes it back with
		// decimals digits under suppress so the price watcher stays quiet; Locale.ENGLISH keeps
		// the point as separator.
		buyValue = readPriceWithOffset(buyInput, -1);
		suppress = false;
		buyInput.setText("" + String.format(Locale.ENGLISH, "%." + decimals + "f", buyValue));
		suppress = true;
		pushOrderValues();
	}

	public void decrementDeviation(View v) {
		// Deviation steps by whole units and is written without suppress; this class attaches no
		// watcher to that field.
		deviationInput.setText(offsetDeviationText(deviationInput, -1));
	}

	public void decrementPrice(View v) {
		priceValue = readPriceWithOffset(priceInput, -1);
		suppress = false;
		priceInput.setText("" + String.format(Locale.ENGLISH, "%." + decimals + "f", priceValue));
		suppress = true;
		pushOrderValues();
	}

	public void decrementSell(View v) {
		sellValue = readPriceWithOffset(sellInput, -1);
		suppress = false;
		sellInput.setText("" + String.format(Locale.ENGLISH, "%." + decimals + "f", sellValue));
		suppress = true;
		pushOrderValues();
	}

	/**
	 * Steps the buy field up by one point and pushes the values to the chart.
	 */
	public void incrementBuy(View v) {
		buyValue = readPriceWithOffset(buyInput, +1);
		suppress = false;
		buyInput.setText("" + String.format(Locale.ENGLISH, "%." + decimals + "f", buyValue));
		suppress = true;
		pushOrderValues();
	}

	/**
	 * We just push these values into depth chart
	 */
	void pushOrderValues() {
		// updatingRequest stops re-entry while the chart updates. A field the user has cleared
		// reads as 0, as its zero default does.
		if (updatingRequest || depthChart == null)
			return;

		// The chart is fed the parsed field texts, not the stored values, so typed and stepped
		// edits are drawn the same way.
		updatingRequest = true;
		depthChart.updateData(bidHistory, priceHistory,
				(parseNumber(priceInput.getText().toString())),
				(parseNumber(sellInput.getText().toString())),
				(parseNumber(buyInput.getText().toString())));
		updatingRequest = false;
	}

	public void incrementDeviation(View v) {
		deviationInput.setText(offsetDeviationText(deviationInput, 1));
	}

	public void incrementPrice(View v) {
		priceValue = readPriceWithOffset(priceInput, +1);
		suppress = false;
		priceInput.setText("" + String.format(Locale.ENGLISH, "%." + decimals + "f", priceValue));
		suppress = true;
		pushOrderValues();
	}

	public void incrementSell(View v) {
		sellValue = readPriceWithOffset(sellInput, +1);
		suppress = false;
		sellInput.setText("" + String.format(Locale.ENGLISH, "%." + decimals + "f", sellValue));
		suppress = true;
		pushOrderValues();
	}

	// Applies a new quote to the views and the chart history
	public void updateQuote(TradeRecord q, boolean update) {
		// parseNumber absorbs format errors, so this guard only stops on what it lets through,
		// such as a NullPointerException from a null q or a null price; the quote is then dropped.
		try {
			parseNumber(q.getOpenPrice());
			parseNumber(q.getClosePrice());
		} catch (Exception ex) {
			// The values are missing, dont apply the updates
			ex.printStackTrace();
			return;
		}
		// quote is replaced only after both prices passed; refreshButtons and openOrderPlace read
		// it from here.
		quote = q;

		sellQuoteView.setText(formatter.format(q.getClosePrice()));
		buyQuoteView.setText(formatter.format(quote.getOpenPrice()));

		int color;
		// A getHighPrice of 1 picks the rising colour for the sell quote and any other value the
		// falling one; getLowPrice does the same for the second quote view.
		if (quote.getHighPrice().equals("1")) {
			color = Main2Activity.isCryptoTheme ? context.getResources().getColor(R.color.bid_ask_inc) :
					context.getResources().getColor(R.color.app_blue);
		} else {
			color = Main2Activity.isCryptoTheme ? context.getResources().getColor(R.color.bid_ask_dec) :
					context.getResources().getColor(R.color.app_red);
		}
		sellQuoteView.setTextColor(color);
		if (quote.getLowPrice().equals("1")) {
			color = Main2Activity.isCryptoTheme ? context.getResources().getColor(R.color.bid_ask_inc) :
					context.getResources().getColor(R.color.app_blue);
		} else {
			color = Main2Activity.isCryptoTheme ? context.getResources().getColor(R.color.bid_ask_dec) :
					context.getResources().getColor(R.color.app_red);
		}
		// In the crypto theme this colour is applied to the sell quote as well
		(Main2Activity.isCryptoTheme ? sellQuoteView : buyQuoteView).setTextColor(color);

		double buy = parseNumber(quote.getOpenPrice());
		// bidHistory takes the close price (bid) and priceHistory the open price (ask).
		pushPriceSample(buy);
		double sell = parseNumber(quote.getClosePrice());
		pushBidSample(sell);

		// Decimals come once from the first quote's text: "1.23456" gives 5 and a whole number
		// such as "150" gives 0. The price fields are then reset to that many zeros.
		if (decimals == -1 && 120 == priceHistory.length) {
			String price = "" + quote.getOpenPrice();
			decimals = price.length() - price.indexOf('.') - 1;
			if (price.indexOf('.') == -1)
				decimals = 0;
			suppress = false;
			buyInput.setText(defaultPriceText());
			sellInput.setText(defaultPriceText());
			priceInput.setText(defaultPriceText());
			suppress = true;
		}

		// onActivityCreated passes true, before the chart exists; callers passing false also
		// redraw the order lines.
		if (!update)
			pushOrderValues();
		refreshButtons(quote);
	}

	/**
	 * Parses a number, returning 0 when it is not valid
	 */
	private double parseNumber(String text) {
		// Empty or malformed text reads as 0; a null text is not a NumberFormatException and
		// propagates as a NullPointerException.
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Replaces a decimal comma with a point
	 */
	private String normalizeDecimal(String currentVal) {
		// 1,25 becomes 1.25 so the amount parses with a point.
		String value = currentVal.replace(',', '.');
		return value;
	}

	/**
	 * Adds an offset to the amount field, keeping two decimals
	 */
	String formatAdjustedAmount(EditText field, double adjustOffset) {
		String val = field.getText().toString();
		try {
			double currentValue = parseNumber(val);
			// Works in hundredths so repeated steps do not pile up binary error: 0.10 plus a step
			// of 1.0 is 10 + 100 = 110, or 1.1.
			long intval = Math.round(currentValue * 100);
			long newIntVal = intval + Math.round(adjustOffset * 100);
			double newVal = newIntVal / 100.0;

			// A result of zero or below gives 0.01 and disables the minus buttons; any positive
			// result re-enables them.
			if (newVal <= 0) {
				disableLowerAdjust();
				return "0.01";
			} else
				enableLowerAdjust();
			// Pads to four characters with zeros on the right: 1.1 becomes 1.10, while 12.5 and
			// 100.25 stay as they are.
			return String.format("%-4s", newVal).replace(' ', '0');
		} catch (Exception ex1) {
		}
		return "";
	}

	String offsetDeviationText(TextView field, int adjustOffset) {
		String val = field.getText().toString();
		try {
			// Text that is not a whole number, such as an empty field, gives an empty string;
			// stepping 0 down gives -1, returned as 1.
			long newIntVal = Long.parseLong(val) + adjustOffset;
			if (newIntVal < 0)
				return "" + 1;
			return newIntVal + "";
		} catch (NumberFormatException nfe) {
		}
		return "";
	}

	/**
	 * Enables the two amount decrease buttons
	 */
	void enableLowerAdjust() {
		// tv_ai1 and tv_ai2 are the minus-ten and minus-one buttons; the enabled colour depends on
		// the theme, the disabled one is grey.
		TextView button = (TextView) rootView.findViewById(R.id.tv_ai1);
		button.setEnabled(true);
		button.setTextColor(Main2Activity.isCryptoTheme ? getActivity().getResources().getColor(R.color.colorAccent)
				: getActivity().getResources().getColor(R.color.blue_chat));
		button = (TextView) rootView.findViewById(R.id.tv_ai2);
		button.setEnabled(true);
		button.setTextColor(Main2Activity.isCryptoTheme ? getActivity().getResources().getColor(R.color.colorAccent)
				: getActivity().getResources().getColor(R.color.blue_chat));
	}

	void enableUpperAdjust() {
		// tv_ai3 and tv_ai4 are the plus-one and plus-ten buttons.
		TextView button = (TextView) rootView.findViewById(R.id.tv_ai3);
		button.setEnabled(true);
		button.setTextColor(Main2Activity.isCryptoTheme ? getActivity().getResources().getColor(R.color.colorAccent)
				: getActivity().getResources().getColor(R.color.blue_chat));
		button = (TextView) rootView.findViewById(R.id.tv_ai4);
		button.setEnabled(true);
		button.setTextColor(Main2Activity.isCryptoTheme ? getActivity().getResources().getColor(R.color.colorAccent)
				: getActivity().getResources().getColor(R.color.blue_chat));
	}

	void disableLowerAdjust() {
		TextView button = (TextView) rootView.findViewById(R.id.tv_ai1);
		button.setEnabled(false);
		button.setTextColor(getActivity().getResources().getColor(R.color.app_grey));
		button = (TextView) rootView.findViewById(R.id.tv_ai2);
		button.setEnabled(false);
		button.setTextColor(getActivity().getResources().getColor(R.color.app_grey));
	}

	void disableUpperAdjust() {
		TextView button = (TextView) rootView.findViewById(R.id.tv_ai3);
		button.setEnabled(false);
		button.setTextColor(getActivity().getResources().getColor(R.color.app_grey));
		button = (TextView) rootView.findViewById(R.id.tv_ai4);
		button.setEnabled(false);
		button.setTextColor(getActivity().getResources().getColor(R.color.app_grey));
	}

	/**
	 * priceHistory holds ask samples, the quote open prices, and bidHistory bid samples, the close
	 * prices, 120 slots each once a quote has arrived; the chart controller is given both arrays.
	 */
	double[] priceHistory, bidHistory;
	/**
	 * Both counts start at their array's length in onActivityCreated and only grow while below
	 * 116.
	 */
	int priceCount, bidCount;

	/**
	 * Adds a new sample to the bid history of the chart
	 */
	public void pushBidSample(double sell) {
		double previous[] = bidHistory;
		bidHistory = new double[120];
		// Shift the samples and append the latest one at the tail
		int from = (bidCount >= 116 ? 4 : 0);
		// With a count of 120, from starts at 4: slots 0 to 114 take previous[4] to previous[118]
		// and slots 115 to 119 all take the new sample, so the four oldest values and
		// previous[119] drop out. Below 116 nothing shifts: the first count - 1 slots are copied
		// and the rest take the new sample.
		for (int i = 0; i < 120; i++, from++) {
			bidHistory[i] = from < bidCount - 1 ? previous[from] : sell;
		}
		if (bidCount < 116)
			bidCount++;
	}

	/**
	 * Adds a new sample to the price history of the chart
	 */
	public void pushPriceSample(double buy) {
		double previous[] = priceHistory;
		priceHistory = new double[120];
		// Shift the samples and append the latest one at the tail
		int from = (priceCount >= 116 ? 4 : 0);
		// Same shifting as pushBidSample, applied to the ask history.
		for (int i = 0; i < 120; i++, from++) {
			priceHistory[i] = from < priceCount - 1 ? previous[from] : buy;
		}
		if (priceCount < 116)
			priceCount++;
	}

	/**
	 * Adapts the layout for closing or modifying an existing order
	 */
	public void applyModeLayout() {
		// Close mode: only the amount can change, its minus buttons are usable, and the sell and
		// buy steppers are locked.
		if (orderMode == 42) {
			// Hide deviation
			deviationGroup.setVisibility(View.GONE);
			// Hide the main button /
			// and show the bottom purchase button
			setupActionLayout(getString(R.string.close));
			bindActionButton();
			enableLowerAdjust();
			amountInput.setFocusableInTouchMode(true);
			setSellButtonsEnabled(false);
			setBuyButtonsEnabled(false);
		} else if (orderMode == 41) {
			// Hide deviation
			deviationGroup.setVisibility(View.GONE);
			// Hide the order type selector
			orderTypeSpinner.setVisibility(View.GONE);
			// Hide the main button /
			// and show the bottom purchase button
			setupActionLayout(getString(R.string.modify));
			bindActionButton();
			// Modify mode: the amount is locked with its buttons disabled, while the level
			// steppers start enabled until updateButtonAvailability applies the freeze rule.
			disableLowerAdjust();
			disableUpperAdjust();
			// Lock amount field
			amountInput.setFocusable(false);
			setSellButtonsEnabled(true);
			setBuyButtonsEnabled(true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((Main2Activity) getActivity()).hideTabsIfNeeded();
		Main2Activity mainActivity = (Main2Activity) activity;
		// Marks an overlay on the host and titles the tab from the section number; onDetach clears
		// the overlay flag.
		mainActivity.overlayExists = true;
		mainActivity.setTitleForTab(getArguments().getInt(ARG_SECTION_NUMBER));
	}

	@Override
	public void onClick(View view) {
		// tv_ai1 to tv_ai4 map to minus ten, minus one, plus one and plus ten steps.
		switch (view.getId()) {
			case R.id.tv_ai1:
				adjustAmountMinusTen(view);
				break;
			case R.id.tv_ai2:
				adjustAmountMinusOne(view);
				break;
			case R.id.tv_ai3:
				adjustAmountPlusOne(view);
				break;
			case R.id.tv_ai4:
				adjustAmountPlusTen(view);
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView =
				inflater.inflate(R.layout.activity_order_frame, container, false);

		firstRow = rootView.findViewById(R.id.lin1);
		secondRow = rootView.findViewById(R.id.lin2);
		sellQuoteView = (TextView) rootView.findViewById(R.id.sellTrade);
		actionButton = (TextView) rootView.findViewById(R.id.tv_buy);
		buyQuoteView = (TextView) rootView.findViewById(R.id.buyTrade);
		priceGroup = rootView.findViewById(R.id.vg_price);
		marketPriceInput = (EditText) rootView.findViewById(R.id.price);
		deviationGroup = rootView.findViewById(R.id.vg_deviation);
		expirationGroup = rootView.findViewById(R.id.vg_expiration);
		placeButton = (TextView) rootView.findViewById(R.id.tv_sell);
		orderTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner1);
		((TextView) rootView.findViewById(R.id.tv_ai1)).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.tv_ai2)).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.tv_ai3)).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.tv_ai4)).setOnClickListener(this);
		expirationSpinner = (Spinner) rootView.findViewById(R.id.Spinner2);
		expirationIcon = (ImageView) rootView.findViewById(R.id.imageView1);
		expirationText = (TextView) rootView.findViewById(R.id.textTitle);
		((TextView) rootView.findViewById(R.id.exp)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the expiration label opens the selector's dropdown.
				expirationSpinner.performClick();
			}
		});
		amountInput = (EditText) rootView.findViewById(R.id.ed_ai);
		sellInput = (EditText) rootView.findViewById(R.id.sell);
		buyInput = (EditText) rootView.findViewById(R.id.buy);
		priceInput = (EditText) rootView.findViewById(R.id.price);
		deviationInput = (EditText) rootView.findViewById(R.id.dev);

		splitter = rootView.findViewById(R.id.splitter);
		secondSplitter = rootView.findViewById(R.id.splitter1);
		if (Main2Activity.isCryptoTheme)
			ViewThemer.applyScreenTheme(getActivity(), "OrderFragment", rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Main2Activity) context).handleTabToggle(null);
		try {
			// quote must be set before this runs, since its ticket keys the symbol lookups. A
			// missing entry keeps the bounds read before it and skips setAdjustStep, leaving
			// adjustStep 0.
			JSONObject jsObj = Main2Activity.symbolInfo.getJSONObject(quote.getTicket());
			minPrice = jsObj.getDouble("min");
			maxPrice = jsObj.getDouble("max");
			double step = jsObj.getDouble("step");
			priceStep = step;
			setAdjustStep(100 * step, step);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Init expiration to must always have a default date
		Calendar now = Calendar.getInstance();
		// Seeds the expiration picker with the current local time.
		expYear = now.get(Calendar.YEAR);
		expMonth = now.get(Calendar.MONTH);
		expDay = now.get(Calendar.DAY_OF_MONTH);
		expHour = now.get(Calendar.HOUR_OF_DAY);
		expMinute = now.get(Calendar.MINUTE);
		LineChart chart = (LineChart) rootView.findViewById(R.id.lineChart1);


		//Populate the order type selector
		String orderTypeString =
				"Market Execution";
		try {
			JSONObject symbolsJson = ((Main2Activity) getActivity()).getJsExtraJson();
			JSONObject symbolJson = symbolsJson.getJSONObject(quote.getTicket());
			orderTypeString = pendingOrderTypes[symbolJson.getInt("pending_order_types")];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String[] orderTypes =
				new String[]{orderTypeString, "Buy Limit", "Sell Limit", "Buy Stop", "Sell Stop"};// the index values determine how the submit button will switch
		orderTypeSpinner.setAdapter(new ArrayAdapter<>(context,
				Main2Activity.isCryptoTheme ? R.layout.market_spinner_item_crypto : android.R.layout.simple_spinner_dropdown_item, orderTypes));

		String[] expirationTypes = new String[]{"GTC", "Specified"};
		expirationSpinner.setAdapter(new ArrayAdapter<>(context,
				Main2Activity.isCryptoTheme ? R.layout.spinner_item_crypto : R.layout.spinner_item, expirationTypes));
		expirationText.setText(expirationTypes[0]);
		expirationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expirationSpinner.performClick();
			}
		});

		expirationIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExpirationDialog(false);
			}
		});
		// Configure spinner/ drop down selection
		expirationSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				// Index 0 returns to GTC; index 1 opens the picker, whose cancel moves the
				// selection back to 0.
				if (index == 0) {
					expirationText.setText("GTC");
					expirationMillis = 0;
					expirationIcon.setVisibility(View.GONE);
				} else if (index == 1)
					showExpirationDialog(true);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		// Add amount listener , this is needed to validate manual user inputs
		amountInput.addTextChangedListener(createAmountWatcher());
		// Each price field gets its own watcher instance, so caret and prompt state are kept per
		// field.
		priceInput.addTextChangedListener(createPriceWatcher(priceInput));

		sellInput.addTextChangedListener(createPriceWatcher(sellInput));

		buyInput.addTextChangedListener(createPriceWatcher(buyInput));

		// Init the price values
		try {
			// Histories come from the host's stored prices for the current currency, highs as the
			// ask history and lows as the bid history; any failure falls back to 120 zeros each.
			priceHistory = getMainActivity().symbolPrices.get(PrefStore.getCurrencyType(context)).getHighs();
			bidHistory = getMainActivity().symbolPrices.get(PrefStore.getCurrencyType(context)).getLows();
		} catch (Exception ex) {
			ex.printStackTrace();
			priceHistory = new double[120];
			bidHistory = new double[120];
			for (int i = 0; i < 120; i++) {
				bidHistory[i] = 0;
				priceHistory[i] = 0;
			}
		}
		// Counts equal to the length make the first pushes shift when the length is 116 or more.
		priceCount = priceHistory.length;
		bidCount = bidHistory.length;
		// updateQuote runs before the chart exists: it appends the first samples, fixes decimals
		// and resets the three price fields to zeros.
		updateQuote(quote, true);

		// The controller is built from the arrays as they stand after that first update.
		depthChart = new DepthChartController(context, chart, bidHistory,
				priceHistory);
		// Set adjustants
		bindAdjustButtons();
		// Configure the order type selector
		orderTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				onSideSelected(index);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (orderMode == 41 || orderMode == 42) {
			// For modify or close the fields are filled from the position with the watchers muted,
			// then the side layout and the mode layout are applied.
			suppress = false;
			sellInput.setText(position.getStopLoss());
			buyInput.setText(position.getTakeProfit());
			priceInput.setText(position.getOpenPrice());
			amountInput.setText(position.getLots());
			suppress = true;
			onSideSelected(section);
			if (orderMode == 42) {
				// Closing caps the amount at the getLots value just written to the field.
				maxPrice = parseNumber(position.getLots());
				disableUpperAdjust();
			}
			applyModeLayout();
		}
	}

	/**
	 * Called when the app is suspended
	 */
	@Override
	public void onPause() {
		// Stops the chart refresh while paused; depthChart is created in onActivityCreated.
		super.onPause();
		// Pause refresh chart
		depthChart.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the placement screen only clears restoring. Otherwise freeze and credit
		// go back to -99, so no checks run until loadFreezeCredit reads them again, and the mode
		// layout is reapplied.
		if (!restoring) {
			freeze = -99;
			credit = -99;
			loadFreezeCredit();
			((Main2Activity) getActivity())
					.setTabState(700);
			applyModeLayout();
		} else
			restoring = false;
	}

	/**
	 * freeze is compared with ForexUtils.fractionalDifference results in updateButtonAvailability;
	 * credit is the offset given to addDecimal and subtractDecimal in setButtonEnabled. -99 means
	 * not loaded; credit starts at 0 until onResume sets -99.
	 */
	int freeze = -99, credit;

	/**
	 * Determine which order buttons to disable
	 *
	 * @param q the current quote
	 */
	void refreshButtons(TradeRecord q) {
		// Close mode has no level rules; modify mode applies the freeze rule first, then continues
		// with the credit rule below.
		if (orderMode == 42)
			return;
		if (orderMode == 41)
			updateButtonAvailability(q);

		if (credit == -99)
			return;

		double buy, sell;
		String quotePrice;
		TextView button;
		if (side == 0) {
			if (orderMode != 41) {
				// For side 0 on a new order both buttons are checked: actionButton against the
				// open price with the buy field above and the sell field below, then placeButton
				// against the close price with the two fields swapped.
				quotePrice = q.getOpenPrice();
				buy = parseNumber(buyInput.getText().toString());
				sell = parseNumber(sellInput.getText().toString());
				button = actionButton;

				setButtonEnabled(quotePrice, 0, buy, sell, button);
				quotePrice = q.getClosePrice();
				buy = parseNumber(sellInput.getText().toString());
				sell = parseNumber(buyInput.getText().toString());
				button = placeButton;

			} else if (position.getType().equals("B")) {
				// Modifying at side 0 checks only actionButton: a position of type B against the
				// open price, any other type against the close price with the fields swapped.
				quotePrice = q.getOpenPrice();
				buy = parseNumber(buyInput.getText().toString());
				sell = parseNumber(sellInput.getText().toString());
				button = actionButton;
			} else {
				quotePrice = q.getClosePrice();
				buy = parseNumber(sellInput.getText().toString());
				sell = parseNumber(buyInput.getText().toString());
				button = actionButton;

			}
		} else if (side % 2 == 1) {
			// Odd pending sides, Buy Limit and Buy Stop, use the open price and the fields as they
			// are; even ones, Sell Limit and Sell Stop, use the close price with the fields
			// swapped.
			quotePrice = q.getOpenPrice();
			buy = parseNumber(buyInput.getText().toString());
			sell = parseNumber(sellInput.getText().toString());
			button = actionButton;
		} else {
			quotePrice = q.getClosePrice();
			buy = parseNumber(sellInput.getText().toString());
			sell = parseNumber(buyInput.getText().toString());
			button = actionButton;
		}

		setButtonEnabled(quotePrice, 0, buy, sell, button);
	}

	/**
	 * Enables an order button when the entered levels and the pending price
	 * respect the stop level around the quote
	 */
	void setButtonEnabled(String quotePrice, int flags, double buy, double sell, TextView button) {
		String checkPrice = quotePrice;
		try {
			// The pending price is parsed first for every side; text that does not parse ends the
			// method through the catch, leaving the button as it was. For pending sides the levels
			// are measured from that price instead of the quote.
			float price = Float.parseFloat(priceInput.getText().toString());
			if (this.side != 0)
				checkPrice = priceInput.getText().toString();
			boolean enable;
			// Net rule of this chain: the button is enabled when each non-zero level lies on its
			// side of checkPrice by at least credit, buy at or above addDecimal(checkPrice,
			// credit) and sell at or below subtractDecimal(checkPrice, credit); with both levels 0
			// it is enabled.
			if (buy == 0 && sell == 0) {
				enable = true;
			} else if (sell != 0 && sell <= ForexUtils.subtractDecimal(checkPrice, credit).floatValue() && buy != 0
					&& buy >= ForexUtils.addDecimal(checkPrice, credit).floatValue()) {
				enable = true;
			} else if (buy != 0 && buy >= ForexUtils.addDecimal(checkPrice, credit).floatValue() && sell == 0) {
				enable = true;
			} else if (sell == 0 || !(sell <= ForexUtils.subtractDecimal(checkPrice, credit).floatValue()) || buy != 0) {
				enable = false;
			} else {
				enable = true;
			}
			if (Main2Activity.isCryptoTheme)
				button.setTextColor(getResources().getColor(enable ? R.color.button_txt : R.color.txt_unselect));
			button.setEnabled(enable);

			if (side != 0) {
				// Buy Limit and Sell Stop, sides 1 and 4, need the pending price at or below the
				// quote less credit; Sell Limit and Buy Stop need it at or above the quote plus
				// credit. A zero price or a miss disables the button; a hit keeps it enabled only
				// if the level rule enabled it.
				boolean reachable = side != 1 && side != 4
						? price >= ForexUtils.addDecimal(quotePrice, credit).floatValue()
						: price <= ForexUtils.subtractDecimal(quotePrice, credit).floatValue();
				if (price != 0 && reachable) {
					if (button.isEnabled()) {
						if (Main2Activity.isCryptoTheme)
							button.setTextColor(getResources().getColor(R.color.button_txt));
						button.setEnabled(true);
					}
				} else {
					if (Main2Activity.isCryptoTheme)
						button.setTextColor(getResources().getColor(R.color.txt_unselect));
					button.setEnabled(false);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void loadFreezeCredit() {
		try {
			// Reads the converted account JSON from the host, picks the entry for the current
			// currency and takes its FREEZE and CREDIT integers; a JSONException leaves any value
			// not yet read at -99.
			JSONObject acntObj = new JSONObject(((Main2Activity) context).readJsExtra("JSACNT_JSEXTRA_CONVERTED"));
			acntObj = acntObj.getJSONObject(PrefStore.getCurrencyType(context));
			freeze = acntObj.getInt("FREEZE");
			credit = acntObj.getInt("CREDIT");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The host's items are cleared on phones too; only tablets get the order menu.
		menu.clear();
		if (Main2Activity.isTablet)
			inflater.inflate(R.menu.tablet_menu_order, menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// -99 matches neither 41 nor 42, so any later check on this instance treats it as a new
		// order.
		orderMode = -99;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Main2Activity mainActivity = (Main2Activity) getActivity();
		// Undoes the subtitle set in onCreate and the overlay flag set in onAttach.
		mainActivity.getSupportActionBar().setSubtitle(null);
		mainActivity.overlayExists = false;
		mainActivity
				.setTabState(-99);
	}
}
