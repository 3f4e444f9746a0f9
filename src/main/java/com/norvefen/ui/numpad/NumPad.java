/*
 * Custom numeric keypad view that inflates a table of keys, tags each key with its character from
 * KEYS, and collects presses in a string held by NumPadState. Clicks go through keyClickListener:
 * "D" deletes the last character, and any other key goes to appendDigits. appendDigits applies the
 * length limit and the integer-only rules, then calls updateDisplay, which renders the text
 * masked, amount-formatted or raw. XML attributes set the hint, the maximum length, masking and
 * integer-only mode. The typed value is saved as JSON in a Bundle next to the superclass state and
 * restored from it.
 */
package com.norvefen.ui.numpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ConversionUtils;

import java.math.BigDecimal;
import java.util.Arrays;

public class NumPad extends LinearLayout {

	public static final String SUPER_STATE_KEY = NumPad.class.getName()
			+ Integer.toString(1);
	private static final String VALUE_STATE_KEY = NumPad.class.getName()
			+ "cStateKey";

	/**
	 * Key grid in on-screen order, four rows of three. "D" means delete, and "." is rejected by
	 * isValidInput in integer-only mode.
	 */
	private static final String[][] KEYS = { { "1", "2", "3" },
			{ "4", "5", "6" }, { "7", "8", "9" }, { ".", "0", "D" } };
	private static final int ROW_COUNT = KEYS.length;

	private NumPadState state;

	private View padView;
	private TextView displayView;
	private String hint;
	private boolean masked;
	private int maxLength;
	private boolean integerOnly;

	// -----------------------------------------------------------------------------------------------------------------
	// Ctor

	public NumPad(Context context) {
		super(context);
		init(context, null);
	}

	public NumPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Private - Methods

	private void updateHint() {
		if (padView != null) {
			if (!TextUtils.isEmpty(hint)) {
				final TextView display = getNumPadDisplay();
				if (display != null) {
					display.setHint(hint);
				}
			}

			bindKeys();
		}
	}

	/**
	 * In edit mode only a placeholder is added, and state stays null.
	 */
	private void init(Context context, AttributeSet attrs) {

		// Everything below needs the inflated layout, so it is skipped in the layout editor.
		if (isInEditMode()) {
			addEditModePlaceholder();
		} else {
			padView = LayoutInflater.from(getContext()).inflate(
					R.layout.d_numeric_pad_view, this, true);

			if (attrs != null) {
				// A maxLength of 0, the default, means no limit (see isMaxLengthReached).
				TypedArray typedArray = context.obtainStyledAttributes(attrs,
						AppStyleables.PageToolbarStyleable.NumPad);
				hint = typedArray.getString(R.styleable.NumPad_numPadHint);
				maxLength = typedArray.getInt(R.styleable.NumPad_numPadMaxLength, 0);
				masked = typedArray.getBoolean(R.styleable.NumPad_numPadMasked, false);
				integerOnly = typedArray.getBoolean(R.styleable.NumPad_numPadIntegerOnly, false);

				typedArray.recycle();
			}

			// Runs after inflation because updateHint and bindKeys do nothing while padView is
			// null.
			updateHint();

			state = new NumPadState();
		}
	}

	/**
	 * Ignores empty input, input beyond maxLength and input rejected by isValidInput. The first
	 * accepted press replaces a null value instead of appending to it.
	 */
	private void appendDigits(String digits) {
		if (!TextUtils.isEmpty(digits) && !isMaxLengthReached()
				&& isValidInput(digits)) {
			if (state.value == null) {
				state.value = digits;
			} else {
				state.value = state.value + digits;
			}

			// Example: value "0" plus key "5" gives "05", which becomes "5". A lone "0" on an
			// empty pad becomes "", so the value is then empty but not null.
			if (integerOnly) {
				// Strip leading zeroes
				state.value = state.value.replaceFirst("^0*", "");
			}

			updateDisplay();
		}
	}

	/**
	 * Outside integer-only mode every key is accepted. Inside it, the key must be all digits, and
	 * the combined string must parse as a BigDecimal.
	 */
	private boolean isValidInput(String nextDigits) {
		boolean isValid = true;
		if (integerOnly) {
			if (!TextUtils.isDigitsOnly(nextDigits)) {
				isValid = false;
			} else {
				try {
					// Rejects input that would not form a valid number
					new BigDecimal(state.value == null ? nextDigits
							: state.value + nextDigits);
				} catch (Exception ex) {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * Returns null for null or empty input. Otherwise it returns one bullet per character, so
	 * "1234" becomes four bullets.
	 */
	private String maskValue(String value) {
		String maskedValue;
		if (TextUtils.isEmpty(value)) {
			maskedValue = null;
		} else {
			final char[] mask = new char[value.length()];
			Arrays.fill(mask, '\u2022');
			maskedValue = new String(mask);
		}

		return maskedValue;
	}

	/**
	 * The n-th TableRow child of the table gets KEYS row n. Children that are not TableRows are
	 * skipped without moving to the next KEYS row. Rows past the fourth, and cells past the third
	 * in a row, get no tag or listener. Null cells do not use up a column.
	 */
	private void bindKeys() {
		if (padView != null) {
			final TableLayout keyTable = ConversionUtils.castOrNull(
					TableLayout.class, padView.findViewById(R.id.tableNumPad));
			if (keyTable != null) {
				int rowIndex = 0;
				int rows = keyTable.getChildCount();
				for (int row = 0; row < rows; row++) {
					TableRow item = ConversionUtils.castOrNull(TableRow.class,
							keyTable.getChildAt(row));
					if (item != null) {
						if (rowIndex < ROW_COUNT) {
							int columnIndex = 0;
							int columns = item.getChildCount();
							for (int column = 0; column < columns; column++) {
								final View view = item.getChildAt(column);
								if (view != null) {
									if (columnIndex < KEYS[0].length) {
										view.setTag(KEYS[rowIndex][columnIndex]);
										view.setOnClickListener(keyClickListener);
										columnIndex++;
									}
								}
							}

							rowIndex++;
						}
					}
				}
			}
		}
	}

	/**
	 * Holds the typed string. It is null until the first accepted key and is serialised with Gson
	 * for instance state.
	 */
	private class NumPadState {
		public String value;
	}

	/**
	 * Does nothing on a null or empty value. Deleting still works once maxLength is reached.
	 */
	private void deleteLast() {
		if (!TextUtils.isEmpty(state.value)) {
			state.value = state.value.substring(0, state.value.length() - 1);
			updateDisplay();
		}
	}

	/**
	 * Example: with maxLength 6 and value "123456", this returns true and further keys are
	 * ignored. A maxLength of 0 or below never blocks input.
	 */
	private boolean isMaxLengthReached() {
		return maxLength > 0 && !TextUtils.isEmpty(state.value)
				&& state.value.length() >= maxLength;
	}

	/**
	 * Masking takes precedence over amount formatting. Amount formatting applies only to non-empty
	 * values in integer-only mode.
	 */
	private void updateDisplay() {
		final TextView display = getNumPadDisplay();
		if (display != null) {
			if (masked) {
				display.setText(maskValue(state.value));
			} else if (integerOnly && !TextUtils.isEmpty(state.value)) {
				display.setText(AmountFormatter.format(state.value));
			} else {
				display.setText(state.value);
			}
		}
	}

	private void addEditModePlaceholder() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setMinimumHeight(ConversionUtils.dpToPx(getResources(), 48));
		layout.setBackgroundColor(0xFF444444);

		addView(layout, params);
	}

	/**
	 * Looks up the display once and caches it. It returns null if the layout has no TextView with
	 * that id.
	 */
	private TextView getNumPadDisplay() {
		if (displayView == null) {
			displayView = ConversionUtils.castOrNull(TextView.class,
					findViewById(R.id.txtNumPadDisplay));
		}
		return displayView;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Events

	private View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tags come from bindKeys. Views without a String tag are ignored.
			String value = ConversionUtils
					.castOrNull(String.class, v.getTag());
			if (value != null) {
				if (value.equals("D")) {
					deleteLast();
				} else {
					appendDigits(value);
				}
			}

		}
	};

	// -----------------------------------------------------------------------------------------------------------------
	// Public - Methods

	public String getNumpadContents() {
		return state.value;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Lifecycle Functions

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Reads the JSON value first, then swaps the parameter for the saved superclass state so
		// that super receives the object it produced. A parcelable that is not a Bundle is passed
		// to super unchanged.
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			final Gson gson = new Gson();
			this.state = gson.fromJson(bundle.getString(VALUE_STATE_KEY),
					NumPadState.class);

			state = bundle.getParcelable(SUPER_STATE_KEY);
			updateDisplay();
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		// The keys here must match those read in onRestoreInstanceState.
		bundle.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState());
		final Gson gson = new Gson();
		bundle.putString(VALUE_STATE_KEY, gson.toJson(this.state));
		return bundle;
	}
}
