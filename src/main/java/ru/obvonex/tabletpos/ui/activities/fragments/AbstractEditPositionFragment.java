/*
 * Base fragment for editing one receipt position. The position arrives as a Parcelable argument
 * and is read in loadData, where the subclass's createModel turns it into a CommodityItemModel.
 * Price, quantity, discount and discount-percent edits are each wrapped in an input object stored
 * as the view's tag. Each input's observer writes its value into the shared model and then redraws
 * every field through updateValues. The keypad listener forwards keys to whichever tagged edit has
 * focus, its confirm key calls the host's onConfirm, and buildPosition turns the model back into a
 * SalePosition.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.math.BigDecimal;
import java.util.Observable;
import java.util.Observer;

import ru.obvonex.common.Limits;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.view.DecimalTextInputBase;
import ru.obvonex.tabletpos.ui.input.view.MoneyTextInput;
import ru.obvonex.tabletpos.ui.input.view.PriceTextInput;
import ru.obvonex.tabletpos.ui.input.view.ScaledTextInput;
import ru.obvonex.tabletpos.ui.input.view.TextInputBase;
import ru.obvonex.tabletpos.ui.widget.Keypad;

/**
 *
 * Базовый класс фрагмента для редактирования позиции чека
 *
 */
public abstract class AbstractEditPositionFragment extends BaseFragment {

	/**
	 * The host passed to setHost must implement this interface, because setHost casts it without
	 * checking.
	 */
	public interface EditPositionListener extends ScreenAction
	{
		public void onConfirm();
	}
	
	@Bind({R.id.commodity_image}) ImageView image;
	@Bind({R.id.text_commodity}) TextView textCommodity;
	@Bind({R.id.text_code}) TextView textCode;
	@Bind({R.id.text_group}) TextView textGroup;

	@Bind({R.id.edit_sum}) MaterialEditText editSum;
	@Bind({R.id.edit_sum_discount}) MaterialEditText editSumDiscount;
	
	@Bind({R.id.edit_price}) MaterialEditText editPrice;
	@Bind({R.id.edit_quantity}) MaterialEditText editQuantity;
	@Bind({R.id.edit_discount}) MaterialEditText editDiscount;
	@Bind({R.id.edit_discount_percent}) MaterialEditText editDiscountPercent;

	@Bind({R.id.keypad}) Keypad keypad;

	/**
	 * Set by setHost. While it is null, the keypad's confirm key does nothing.
	 */
	private EditPositionListener listener;

	private Picasso imageLoader;

	/**
	 * Built once in loadData. Every input observer and updateValues read and write this same
	 * instance.
	 */
	protected CommodityItemModel model;

	protected DecimalTextInputBase priceInput;
	protected DecimalTextInputBase quantityInput;
	protected DecimalTextInputBase discountInput;
	protected DecimalTextInputBase discountPercentInput;

	/**
	 * Format with one placeholder. refreshViews fills it with the tax group name to make the
	 * quantity label.
	 */
	private String quantityLabelFormat;



    /**
     *
     * Сформировать Bundle для запуска фрагмента редактирования позиции чека
     *
     * @param position      Исходная позиция чека, подлежащая редактированию
     *
     */
    protected void setPosition(final SalePosition position) {
        // IF исходная позиция чека определена
        if (position != null)
        {
            // сформировать Bundle для запуска фрагмента редактирования позиции чека
            final Bundle bundle = new Bundle();
            {
                // поместить исходную позицию чека, подлежащую редактированию
                bundle.putParcelable("ARGUMENT_NAME_POSITION", position);
            }
            // установить Bundle для запуска фрагмента редактирования позиции чека
            setArguments(bundle);
        }
    }

    /**
     *
     * Получить исходную позицию чека, подлежащую редактированию
     *
     * @return  Исходная позиция чека, подлежащая редактированию
     *
     */
    protected SalePosition getPosition() {
        // The key must match the one setPosition writes.
        return (SalePosition) getArguments().getParcelable("ARGUMENT_NAME_POSITION");
    }

    @Override
	protected void prepareView() {
		// Read once here and reused on every refreshViews call.
		this.quantityLabelFormat = getActivity().getResources().getString(R.string.edit_position_f_text_quantity); 
	}

	private void attachKeypadListener() {
		View.OnKeyListener listener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int key, KeyEvent event) {
				// Key -102 confirms through notifyListener and -103 resets the focused input.
				// Returning true consumes the key.
				switch (key) {
				case -102:
					notifyListener();
					return true;
				case -103:
					resetFocusedInput();
					return true;
				// Delete, digits, comma and period go to the focused input. Any other key returns
				// false and is left to default handling.
				case KeyEvent.KEYCODE_DEL:
				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:				
				case KeyEvent.KEYCODE_COMMA:
				case KeyEvent.KEYCODE_PERIOD:
					
					passKeyToFocusedInput(event);
					return true;
				default:
					return false;
				}
				
			}

			private void passKeyToFocusedInput(KeyEvent event) {
				// The focused view's tag links it to its input. Only the four edits tagged in
				// loadData carry a TextInputBase, so focus anywhere else drops the key.
				View view = getActivity().getCurrentFocus();
				
				if (view != null) {
					Object t = view.getTag();
					if (t != null && t instanceof TextInputBase) 
					{
						TextInputBase input = (TextInputBase)t;
						input.onKey(event);
					}
				}
				
			}			
			 			
			// Uses the same focus-and-tag lookup as passKeyToFocusedInput, but clears the input
			// instead of feeding it a key.
			private void resetFocusedInput()  {
				View view = getActivity().getCurrentFocus();
				
				if (view != null) {
					Object t = view.getTag();
					if (t != null && t instanceof TextInputBase)
					{
						TextInputBase input = (TextInputBase)t;
						input.reset();
					}
				}				
			}
		};
			
		keypad.setOnKeyListener(listener);
	}

	protected void refreshViews() {
		// Does nothing until loadData has created the model.
		if (this.model != null)
		{
			// Restores full opacity, the header background and an empty image. Without this, the
			// dimmed look from an earlier successful load would carry over.
			image.setAlpha(0xFF);
			image.setBackgroundColor(getResources().getColor(R.color.header_background));

			image.setImageResource(0);
			
			String path = this.model.getBarcode();
			// The barcode value is treated as a local file path. The image loads only when
			// getEngine2() equals LANDSCAPE and the path is non-empty.
			if (getEngine2() == ScreenOrientation.LANDSCAPE && path != null && !path.isEmpty()) {
				imageLoader.load(new File(path))
						.centerInside()
						.placeholder(R.color.header_background)
						.fit()
						.into(image, new Callback() {
							
							@Override
							public void onError() {
								
							}
							
							// Only a successful load dims the image to about half opacity (0x80 of
							// 0xFF) over a black background. On error the placeholder colour
							// stays.
							@Override
							public void onSuccess() {
								image.setBackgroundColor(getResources().getColor(R.color.black_background));
								image.setAlpha(0x80);
							}
						});
			}
			

			textCommodity.setText(this.model.getArticleNumber());
			textCode.setText(this.model.getUnitName());

			// When no group is found, the group text is emptied and hidden. The gone state also
			// removes the space it would take.
			Commodity group = CommodityManager.findById(this.model.getCommodityGroupId(), true);			

			textGroup.setText(group != null ? group.getCode() : "");
			textGroup.setVisibility(group != null ? View.VISIBLE : View.GONE);
			
			String quantityLabel = String.format(quantityLabelFormat, this.model.getTaxGroup().getName());
			// The same label serves as both the floating label and the hint.
			editQuantity.setFloatingLabelText(quantityLabel);
			editQuantity.setHint(quantityLabel);
				
			updateValues();
			// applyEgaisControl must run before the focus choice below, because it may disable
			// quantity. Focus then goes to price if enabled, otherwise to quantity, otherwise
			// nowhere.
			applyEgaisControl();					
			
			if (editPrice.isEnabled())
				editPrice.requestFocus();
			else
				if (editQuantity.isEnabled())
					editQuantity.requestFocus();
			
			
		}
	}

	
	/**
	 * Disables quantity editing for ALCOHOL_MARKED goods unless alcohol control is NO_CONTROL. It
	 * never re-enables the field.
	 */
	protected void applyEgaisControl()
	{
		AppSettings settings = AppSettings.getInstance();
		if (this.model.commodity == CommodityType.ALCOHOL_MARKED && 
				settings.getAlcoholControlType() != AlcoholControlType.NO_CONTROL) 
		{						
			ViewUtils.setEditEnabled(editQuantity, false);
		}
	}	
		
	/**
	 * Rewrites all six fields from the model after any single input changes, so dependent values
	 * such as the sums always match the model.
	 */
	private void updateValues() {
		editPrice.setText(MoneyFormatter.formatGroupedCents(model.getPrice()));
		editQuantity.setText(MoneyFormatter.formatAmount(model.getQuantity()));
		editDiscount.setText(MoneyFormatter.formatGroupedCents(model.getDiscountAmount()));
		editDiscountPercent.setText(MoneyFormatter.formatTwoDecimals(model.getDiscountPercent()));
					
		// Sum is price times quantity, and the discounted sum is total times quantity. For
		// example, price 12.50 and quantity 3 give 37.50.
		editSum.setText(MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(model.getPrice(), model.getQuantity())));
		editSumDiscount.setText(MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(model.getTotal(), model.getQuantity())));
	}

	public CommodityItemModel getModel() {
		return model;
	}	
	
	@Override
	protected void loadData() {
		// The model and inputs are built only on the first load. A later resume keeps the edited
		// model instead of rereading the argument.
		if (!wasResumed)
		{
            SalePosition position = getPosition();

            // The commodity is looked up by the position's name and handed to the subclass along
            // with the position.
            this.model = createModel(position, CommodityManager.findByCode(position.getName(), false));

			// Price is capped at Limits.MAX_TOTAL. Changes go through applyPrice so subclasses can
			// change how a new price is applied.
			this.priceInput = new MoneyTextInput(editPrice, model.getPrice(), Limits.MAX_TOTAL);
			this.priceInput.addObserver(new Observer() {				
				@Override
				public void update(Observable observable, Object data) {
					applyPrice(priceInput.getDecimal());
				}
			});

			// The tag is what the keypad listener uses to find this input from the focused view.
			editPrice.setTag(this.priceInput);
		
			this.quantityInput = createQuantityInput();
			
			this.quantityInput.addObserver(new Observer() {					
				@Override
				public void update(Observable observable, Object data) {
					model.setQuantity(quantityInput.getDecimal());
					updateValues();
				}
			});
		
			editQuantity.setTag(this.quantityInput);
		
			// Discount amount shares the price's MAX_TOTAL cap.
			this.discountInput = new MoneyTextInput(editDiscount, model.getDiscountAmount(), Limits.MAX_TOTAL);
					
			this.discountInput.addObserver(new Observer() {				
				@Override
				public void update(Observable observable, Object data) {
					CommodityItemModel model = AbstractEditPositionFragment.this.model;
					model.setDiscountAmount(discountInput.getDecimal());
					updateValues();
				}
			});
		
			editDiscount.setTag(this.discountInput);
		
			// Percent input is built with no explicit limit argument.
			this.discountPercentInput = new PriceTextInput(editDiscountPercent, model.getDiscountPercent());
					
			this.discountPercentInput.addObserver(new Observer() {				
				@Override
				public void update(Observable observable, Object data) {
					CommodityItemModel model = AbstractEditPositionFragment.this.model;
					model.setDiscountPercent(discountPercentInput.getDecimal());
					updateValues();
				}
			});
		
			// When the percent field loses focus, the model's current discount amount is passed
			// back to setDiscountAmount and the fields are redrawn. onDestroyView removes this
			// callback.
			this.discountPercentInput.setCallback(new TextInputBase.FocusLostListener() {				
				@Override
				public void onFocusLost() {
					model.setDiscountAmount(model.getDiscountAmount());
					updateValues();
				}
			});
			
			editDiscountPercent.setTag(this.discountPercentInput);
			
			// Runs last, after all inputs are tagged, so the focus request lands on an edit the
			// keypad can reach.
			refreshViews();
		}
	}

	protected void applyPrice(BigDecimal price) {
		model.setPrice(price);
		updateValues();
	}

	/**
	 * Quantity allows 3 decimals when the tax group precision is above 0, and whole numbers
	 * otherwise. Subclasses may supply another input.
	 */
	protected DecimalTextInputBase createQuantityInput() {
		return new ScaledTextInput(editQuantity, model.getQuantity(),
				this.model.getTaxGroup().getPrecision() > 0 ? 3 : 0, Limits.MAX_QUANTITY);			

	}
	
	
	/**
	 * Called once from loadData. The cte argument may be null when no commodity matches the
	 * position's name.
	 */
	protected abstract CommodityItemModel createModel(SalePosition pos, Commodity cte);
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_edit_position;
	}
	
	/**
	 * Sets up the image loader, the keypad mode, the quantity label format and the keypad
	 * listener. refreshViews later depends on the first three.
	 */
	@Override
	protected void onViewReady(LayoutInflater inflater, View v, Bundle savedInstanceState) {		
		imageLoader = Picasso.with(getActivity());
		keypad.setMode(Keypad.KeypadMode.EDIT_POSITION);
		prepareView();
		attachKeypadListener();
	}
	
	@Override
	public boolean requiresHostListener() {		
		return true;
	}
	
	@Override
	public void setHost(ScreenAction host) {		
		// A host that does not implement EditPositionListener fails here with a
		// ClassCastException.
		this.listener = (EditPositionListener)host;
	}

    /**
     *
     * Получить позицию чека, отредактированную пользователем
     *
     * @return  Позиция чека, отредактированная пользователем
     *
     */
    public SalePosition buildPosition() {
        // получить исходную позицию чека, подлежащую редактированию
        final SalePosition position = getPosition();

        {
            // сформировать позицию чека, отредактированную пользователем
            final SalePosition editPosition = new SalePosition(model.getDecimalPlaces(), model.commodity, model.getUnitName(), model.getArticleNumber(),
                    model.getTaxGroup(), model.getPrice(), model.getTotal(), model.getQuantity(), model.getName(), position.getMark(),
                    BigDecimal.ZERO, model.getStock(), model.getTaxId(), model.getExciseAmount());
            // вернуть позицию чека, отредактированную пользователем
            return editPosition;
        }
    }

	private void notifyListener() {
		if (listener != null) 
			listener.onConfirm();
	}


    /**
     * Drops the focus-lost callback so the input no longer calls into this fragment's model and
     * views once they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // отсоединить обработчик для ввода процентной скидки за позицию
        discountPercentInput.setCallback(null);
    }
}
