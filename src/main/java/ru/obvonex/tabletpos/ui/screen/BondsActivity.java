/*
 * Counts banknotes and coins by denomination and returns their money total to the calling screen.
 * Thirteen EditText fields share one Keypad. A focus listener opens an AmountEditor for whichever
 * field gains focus, seeded from that denomination's committed count. Every key press goes through
 * one key listener, which feeds the editor, commits it, resets all counts or finishes the screen.
 * updateDisplay recomputes total after each change, using the editor's uncommitted value for the
 * focused field and the stored counts for the rest; the listeners are built in ensureUserLoggedIn
 * and must exist before prepareContent attaches them.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;
import ru.obvonex.tabletpos.ui.widget.Keypad;
import ru.evotor.utils.NumberUtils;

/**
 * Leaving through the keypad sets RESULT_OK with the extra "outTotal" holding the total as a plain
 * decimal string, for example "10001.5".
 */
public class BondsActivity extends BaseSmartActivity {

	@Override
	protected Integer getCaptionResId() {
		return R.string.bonds_a_screen_caption;
	}

	@Override
	protected void initContent() {
		// With a non-null root, inflate attaches the layout to arenaLayout and returns that root,
		// so inputView is the container and the lookups below search the inflated views.
		inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_bonds, arenaLayout);
		
		if (inputView != null) {
			// найти все элементы управления для последующего использования
			keypad = (Keypad) inputView.findViewById(R.id.keypad);
			
			// Each field holds a number of pieces; updateDisplay multiplies them by 5000, 1000,
			// 500, 100, 50, 10, 5, 2, 1, 0.5, 0.1, 0.05 and 0.01 in this same order.
			fiveThousandEdit = (EditText) inputView.findViewById(R.id.edit_5000);
			thousandEdit = (EditText) inputView.findViewById(R.id.edit_1000);
			fiveHundredEdit = (EditText) inputView.findViewById(R.id.edit_500);
			hundredEdit = (EditText) inputView.findViewById(R.id.edit_100);
			fiftyEdit = (EditText) inputView.findViewById(R.id.edit_50);
			tenEdit = (EditText) inputView.findViewById(R.id.edit_10);
			fiveEdit = (EditText) inputView.findViewById(R.id.edit_5);
			twoEdit = (EditText) inputView.findViewById(R.id.edit_2);
			oneEdit = (EditText) inputView.findViewById(R.id.edit_1);
			halfEdit = (EditText) inputView.findViewById(R.id.edit_0_5);
			tenthEdit = (EditText) inputView.findViewById(R.id.edit_0_1);
			twentiethEdit = (EditText) inputView.findViewById(R.id.edit_0_0_5);
			hundredthEdit = (EditText) inputView.findViewById(R.id.edit_0_0_1);
			totalView = (TextView) inputView.findViewById(R.id.text_total);
		}				
	}

	/**
	 * Holds the pending text of the field being edited. The text is either empty or a string
	 * Integer.parseInt accepts, because the constructor uses Integer.toString and handleKey stores
	 * only candidates that pass isNumeric.
	 */
	private static class AmountEditor {
		
		/**
		 * Also used by updateDisplay to show committed counts of fields that are not being edited.
		 */
		public static String toText(int value) {
			return Integer.toString(value);
		}
		/**
		 * Empty text counts as numeric so that deleting the last digit is allowed; any other text
		 * must parse as an int, so non-digit characters and values past the int range such as
		 * "2147483648" are refused.
		 */
		private static boolean isNumeric(String text) {
			if (!"".equals(text)) {
				try {
					Integer.parseInt(text);
				} catch (NumberFormatException e) {
					return false;
				}
			}
			return true;
		}
		
		private String text;
		/**
		 * False until the first key press; while false, a typed character replaces the seeded
		 * value instead of being appended to it.
		 */
		private boolean dirty;
		AmountEditor(int value) {
			text = toText(value);
			dirty = false;
		}

		/**
		 * Example: seeded with 12, pressing 3 gives "3" because the first key replaces, then 4
		 * gives "34", then DEL gives "3". DEL on empty text keeps it empty. The candidate is built
		 * first and kept only if isNumeric accepts it, while dirty is set either way.
		 */
		public void handleKey(KeyEvent event) {
			String newText = "";
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				if (!("".equals(text))) {
					newText = text.substring(0, text.length() - 1);
					dirty = true;
				}
			} else {
				if (!dirty) {
					newText = "" + ((char) event.getUnicodeChar());
					dirty = true;
				}
				else {
					newText = text + ((char) event.getUnicodeChar());
					dirty = true;
				}
			}
			if (isNumeric(newText))
				text = newText;
		}
		/**
		 * Empty text shows as "0" while getValue gives zero, so clearing a field with DEL both
		 * displays and counts 0.
		 */
		public String getText() {
			return "".equals(text) ? "0" : text;
		}
		public BigDecimal getValue() {
			return "".equals(text) ? BigDecimal.ZERO : NumberUtils.parseDecimal(text);
		}
	}		
	
	private Keypad keypad;
	private EditText fiveThousandEdit;
	private EditText thousandEdit;
	private EditText fiveHundredEdit;
	private EditText hundredEdit;
	private EditText fiftyEdit;
	private EditText tenEdit;
	private EditText fiveEdit;
	private EditText twoEdit;
	private EditText oneEdit;
	private EditText halfEdit;
	private EditText tenthEdit;
	private EditText twentiethEdit;
	private EditText hundredthEdit;
	private TextView totalView;

	/**
	 * Committed piece counts, changed only by commitEdit and the reset key; each starts at zero
	 * when the activity object is created.
	 */
	private BigDecimal fiveThousandCount = BigDecimal.ZERO;
	private BigDecimal thousandCount = BigDecimal.ZERO;
	private BigDecimal fiveHundredCount = BigDecimal.ZERO;
	private BigDecimal hundredCount = BigDecimal.ZERO;
	private BigDecimal fiftyCount = BigDecimal.ZERO;
	private BigDecimal tenCount = BigDecimal.ZERO;
	private BigDecimal fiveCount = BigDecimal.ZERO;
	private BigDecimal twoCount = BigDecimal.ZERO;
	private BigDecimal oneCount = BigDecimal.ZERO;
	private BigDecimal halfCount = BigDecimal.ZERO;
	private BigDecimal tenthCount = BigDecimal.ZERO;
	private BigDecimal twentiethCount = BigDecimal.ZERO;
	private BigDecimal hundredthCount = BigDecimal.ZERO;
	/**
	 * Null until ensureUserLoggedIn builds it, so prepareContent must call that method before
	 * attaching the listeners.
	 */
	private View.OnKeyListener keyListener = null;
	private View.OnFocusChangeListener focusListener = null;
	/**
	 * The field whose value the editor holds; focusedEdit and editor together decide which count
	 * commitEdit overwrites and which field updateDisplay fills from the editor.
	 */
	private EditText focusedEdit = null;
	private AmountEditor editor = null;
	/**
	 * Rebuilt from zero by every updateDisplay call; this is the value sent back in "outTotal".
	 */
	private BigDecimal total = BigDecimal.ZERO;
	
	@Override
	protected void prepareContent() {
		// Must run first: it creates keyListener and focusListener, and without it every listener
		// attached below would be null.
		ensureUserLoggedIn();
		// The same listener serves the keypad and all thirteen fields, so keys from either source
		// reach the one shared editor.
		keypad.setOnKeyListener(keyListener);		
		final View.OnKeyListener keyListener1 = keyListener;
		fiveThousandEdit.setOnKeyListener(keyListener1);
		thousandEdit.setOnKeyListener(keyListener1);
		fiveHundredEdit.setOnKeyListener(keyListener1);
		hundredEdit.setOnKeyListener(keyListener1);
		fiftyEdit.setOnKeyListener(keyListener1);
		tenEdit.setOnKeyListener(keyListener1);
		fiveEdit.setOnKeyListener(keyListener1);
		twoEdit.setOnKeyListener(keyListener1);
		oneEdit.setOnKeyListener(keyListener1);
		halfEdit.setOnKeyListener(keyListener1);
		tenthEdit.setOnKeyListener(keyListener1);
		twentiethEdit.setOnKeyListener(keyListener1);
		hundredthEdit.setOnKeyListener(keyListener1);

		// слушатели фокуса определяют, какое из редактируемых полей сейчас редактируется
		// клавиатура при этом одна - один на все редактируемые поля
		final View.OnFocusChangeListener focusListener1 = focusListener;
		fiveThousandEdit.setOnFocusChangeListener(focusListener1);
		thousandEdit.setOnFocusChangeListener(focusListener1);
		fiveHundredEdit.setOnFocusChangeListener(focusListener1);
		hundredEdit.setOnFocusChangeListener(focusListener1);
		fiftyEdit.setOnFocusChangeListener(focusListener1);
		tenEdit.setOnFocusChangeListener(focusListener1);
		fiveEdit.setOnFocusChangeListener(focusListener1);
		twoEdit.setOnFocusChangeListener(focusListener1);
		oneEdit.setOnFocusChangeListener(focusListener1);
		tenthEdit.setOnFocusChangeListener(focusListener1);
		halfEdit.setOnFocusChangeListener(focusListener1);
		twentiethEdit.setOnFocusChangeListener(focusListener1);
		hundredthEdit.setOnFocusChangeListener(focusListener1);
	}				

	/**
	 * Creates the two listeners shared by all fields; it attaches nothing itself.
	 */
	private void ensureUserLoggedIn() {	
	    keyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every branch but the last consumes the key; unmatched keys return false so
				// default handling still runs.
				boolean handled = true;
				
				// updateDisplay has to run before the Intent is built, because total is refreshed
				// only there.
				if (keyCode == -102) {
					// возврат предыдущего экрана - сначала зафиксировать изменения
					if (editor!=null) {
						commitEdit();
						// Cleared only after commitEdit, which reads editor; clearing it earlier
						// would skip the commit.
						editor = null;
					}
					updateDisplay();

					Intent result = new Intent();
					// toPlainString never uses exponent notation, so the caller receives an
					// ordinary decimal string.
					result.putExtra("outTotal", total.toPlainString());
					BondsActivity.this.setResult(Activity.RESULT_OK, result);
					BondsActivity.this.finish();
				} else
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// принять изменения и остаться в интерактивном режиме ввода
					if (editor!=null) {
						commitEdit();
						editor = null;
					}
					updateDisplay();
				} else
				if (keyCode == -103) {
					// сбросить все количества пачек/монет на 0;
					fiveThousandCount =
							thousandCount =
									fiveHundredCount =
											hundredCount =
													fiftyCount =
															tenCount =
																	fiveCount =
																			twoCount =
																					oneCount =
																							halfCount =
																									tenthCount =
																											twentiethCount =
																													hundredthCount =  BigDecimal.ZERO;
					// рассчитать итог, заголовки отображаемых полей обновить
					editor = null;
					// The editor is dropped without a commit, so any pending value is discarded;
					// focusedEdit is kept, and with editor null the focused field shows its count,
					// now 0, and digit keys are ignored until a field gains focus again.
					updateDisplay();
				} else
				if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1
						|| keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3
						|| keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
						|| keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
						|| keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9
						|| keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_PERIOD) {
					// цифры просто вводятся, проверяется их числовой формат
					if (editor!=null) {
						// Without an editor, digits are consumed but change nothing.
						editor.handleKey(event);
						// Refreshing after each key lets total follow the uncommitted value as it
						// is typed.
						updateDisplay();
					}
				}
				else 
					handled = false;
				return handled;
			} 
		};
		focusListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the field that owns the editor commits when it loses focus; blur events
				// from other views are ignored here.
				if (focusedEdit == v && !hasFocus) {
					// зафиксировать изменения старого элемента управление
					if (editor!=null) {
						commitEdit();
						editor = null;
					}
					focusedEdit = null;
					updateDisplay();
				}
				if (hasFocus) {
					// при получении фокуса инициализируем редактор
					if (v==fiveThousandEdit || v==thousandEdit || v==fiveHundredEdit || v==hundredEdit || v==fiftyEdit
						|| v==tenEdit || v==fiveEdit || v==twoEdit || v==oneEdit || v==halfEdit || v==tenthEdit
						|| v==twentiethEdit || v==hundredthEdit)
					{
						// Each field gets a fresh AmountEditor seeded from its committed count, so
						// the first key typed replaces the shown number while re-focusing keeps
						// what was already committed.
						focusedEdit = (EditText) v;
						if (v == fiveThousandEdit)
							editor = new AmountEditor(fiveThousandCount.intValue());
						if (v == thousandEdit)
							editor = new AmountEditor(thousandCount.intValue());
						if (v == fiveHundredEdit)
							editor = new AmountEditor(fiveHundredCount.intValue());
						if (v == hundredEdit)
							editor = new AmountEditor(hundredCount.intValue());
						if (v == fiftyEdit)
							editor = new AmountEditor(fiftyCount.intValue());
						if (v == tenEdit)
							editor = new AmountEditor(tenCount.intValue());
						if (v == fiveEdit)
							editor = new AmountEditor(fiveCount.intValue());
						if (v == twoEdit)
							editor = new AmountEditor(twoCount.intValue());
						if (v == oneEdit)
							editor = new AmountEditor(oneCount.intValue());
						if (v == halfEdit)
							editor = new AmountEditor(halfCount.intValue());
						if (v == tenthEdit)
							editor = new AmountEditor(tenthCount.intValue());
						if (v == twentiethEdit)
							editor = new AmountEditor(twentiethCount.intValue());
						if (v == hundredthEdit)
							editor = new AmountEditor(hundredthCount.intValue());
						updateDisplay();
					}
					else
						focusedEdit = null;
				}
			}
		};
	}	
	
	@Override
	protected void refreshContent() {
		updateDisplay();
	}

	private void updateDisplay() {
		// Total is rebuilt from zero on each call, so repeated calls give the same result for the
		// same counts and editor state.
		total = BigDecimal.ZERO;
		{
			BigDecimal sum;
			// For the focused field the editor's uncommitted value is counted and shown; every
			// other field uses its committed count. The same pattern repeats for each denomination
			// below.
			if (fiveThousandEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(5000));
				fiveThousandEdit.setText(editor.getText());
			}
			else {
				sum = fiveThousandCount.multiply(new BigDecimal(5000));
				fiveThousandEdit.setText(AmountEditor.toText(fiveThousandCount.intValue()));
			}
			total = MoneyMath.add(total, sum);
		}

		{
			BigDecimal sum;
			if (thousandEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(1000));
				thousandEdit.setText(editor.getText());
			}
			else {
				sum = thousandCount.multiply(new BigDecimal(1000));
				thousandEdit.setText(AmountEditor.toText(thousandCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (fiveHundredEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(500));
				fiveHundredEdit.setText(editor.getText());
			}
			else {
				sum = fiveHundredCount.multiply(new BigDecimal(500));
				fiveHundredEdit.setText(AmountEditor.toText(fiveHundredCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (hundredEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(100));
				hundredEdit.setText(editor.getText());
			}
			else {
				sum = hundredCount.multiply(new BigDecimal(100));
				hundredEdit.setText(AmountEditor.toText(hundredCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (fiftyEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(50));
				fiftyEdit.setText(editor.getText());
			}
			else {
				sum = fiftyCount.multiply(new BigDecimal(50));
				fiftyEdit.setText(AmountEditor.toText(fiftyCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (tenEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(10));
				tenEdit.setText(editor.getText());
			}
			else {
				sum = tenCount.multiply(new BigDecimal(10));
				tenEdit.setText(AmountEditor.toText(tenCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (fiveEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(5));
				fiveEdit.setText(editor.getText());
			}
			else {
				sum = fiveCount.multiply(new BigDecimal(5));
				fiveEdit.setText(AmountEditor.toText(fiveCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (twoEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal(2));
				twoEdit.setText(editor.getText());
			}
			else {
				sum = twoCount.multiply(new BigDecimal(2));
				twoEdit.setText(AmountEditor.toText(twoCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (oneEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(BigDecimal.ONE);
				oneEdit.setText(editor.getText());
			}
			else {
				sum = oneCount.multiply(BigDecimal.ONE);
				oneEdit.setText(AmountEditor.toText(oneCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (halfEdit==focusedEdit && editor != null) {
				// String constructors give exact decimal factors, so 3 pieces of 0.5 add exactly
				// 1.5.
				sum = editor.getValue().multiply(new BigDecimal("0.5"));
				halfEdit.setText(editor.getText());
			}
			else {
				sum = halfCount.multiply(new BigDecimal("0.5"));
				halfEdit.setText(AmountEditor.toText(halfCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (tenthEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal("0.1"));
				tenthEdit.setText(editor.getText());
			}
			else {
				sum = tenthCount.multiply(new BigDecimal("0.1"));
				tenthEdit.setText(AmountEditor.toText(tenthCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (twentiethEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal("0.05"));
				twentiethEdit.setText(editor.getText());
			}
			else {
				sum = twentiethCount.multiply(new BigDecimal("0.05"));
				twentiethEdit.setText(AmountEditor.toText(twentiethCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}

		{
			BigDecimal sum;
			if (hundredthEdit==focusedEdit && editor != null) {
				sum = editor.getValue().multiply(new BigDecimal("0.01"));
				hundredthEdit.setText(editor.getText());
			}
			else {
				sum = hundredthCount.multiply(new BigDecimal("0.01"));
				hundredthEdit.setText(AmountEditor.toText(hundredthCount.intValue()));
			}
			total = MoneyMath.add(total, sum);		
		}
		// Example: 2 pieces of 5000 plus 3 pieces of 0.5 give 10001.5, which
		// MoneyFormatter.formatGroupedCents formats before it is placed into the brackets_format
		// string.
		totalView.setText(getString(R.string.brackets_format, MoneyFormatter.formatGroupedCents(total)));	
		keypad.setMode(Keypad.KeypadMode.BONDS);
	}

	/**
	 * Copies the editor's value into the count of the focused field; with no editor or no matching
	 * field, no count changes. It then clears focusedEdit, so the updateDisplay at its end already
	 * shows committed counts, and callers null editor afterwards.
	 */
	private void commitEdit() {
		if (fiveThousandEdit==focusedEdit && editor != null)
			fiveThousandCount = editor.getValue();
		if (thousandEdit==focusedEdit && editor != null)
			thousandCount = editor.getValue();
		if (fiveHundredEdit==focusedEdit && editor != null)
			fiveHundredCount = editor.getValue();
		if (hundredEdit==focusedEdit && editor != null)
			hundredCount = editor.getValue();
		if (fiftyEdit==focusedEdit && editor != null)
			fiftyCount = editor.getValue();
		if (tenEdit==focusedEdit && editor != null)
			tenCount = editor.getValue();
		if (fiveEdit==focusedEdit && editor != null)
			fiveCount = editor.getValue();
		if (twoEdit==focusedEdit && editor != null)
			twoCount = editor.getValue();
		if (oneEdit==focusedEdit && editor != null)
			oneCount = editor.getValue();
		if (halfEdit==focusedEdit && editor != null)
			halfCount = editor.getValue();
		if (tenthEdit==focusedEdit && editor != null)
			tenthCount = editor.getValue();
		if (twentiethEdit==focusedEdit && editor != null)
			twentiethCount = editor.getValue();
		if (hundredthEdit==focusedEdit && editor != null)
			hundredthCount = editor.getValue();
		focusedEdit = null;
		requestInputFocus();
		updateDisplay();
	}

    @Override
    protected boolean checkPrerequisites() {
    	// Returns true when the user holds either the income or the outcome right; holding both is
    	// not required.
    	return hasPermission(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME)
    			|| hasPermission(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME);
    }
}
