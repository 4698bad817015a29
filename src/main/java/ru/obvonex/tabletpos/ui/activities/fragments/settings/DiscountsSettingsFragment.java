/*
 * Shows and edits five discount limits kept in AppSettings: the maximum per-position discount, the
 * maximum total discount and three group discounts. onViewReady fetches the settings and gives
 * each row a click handler. The handler opens showDiscountEditor with a DiscountAccessor that
 * reads and writes that one setting. loadData fills every row's secondary text as a percentage
 * with two decimals, and the editor rewrites a row's text after each accepted value. A separate
 * button opens the YClients access settings screen.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import java.math.BigDecimal;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsAccessSettingsActivity;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.settings.OneLineClickableTextSetting;
import ru.evotor.utils.NumberUtils;

/**
 * Фрагмент настройки скидок.
 */
public class DiscountsSettingsFragment extends BaseFragment {
	@Bind(R.id.max_position_discount)
	OneLineClickableTextSetting maxPositionDiscount;
	@Bind(R.id.max_total_discount)
	OneLineClickableTextSetting maxTotalDiscount;
	@Bind(R.id.group1_discount)
	OneLineClickableTextSetting group1Discount;
	@Bind(R.id.group2_discount)
	OneLineClickableTextSetting group2Discount;
	@Bind(R.id.group3_discount)
	OneLineClickableTextSetting group3Discount;

	/**
	 * Assigned in onViewReady; loadData and every editor dereference it, so they depend on
	 * onViewReady having run first.
	 */
	private AppSettings settings;

	@OnClick(R.id.button_yclients_access)
	public void openYClientsAccessActivity() {
		startActivity2(YClientsAccessSettingsActivity.class);
	}

	@Override
	protected void loadData() {
		// Every row uses the same pattern: read the value, format it with two decimals, then
		// insert it into percent_template.
		maxPositionDiscount.setSecondaryText(getString(R.string.percent_template,
				MoneyFormatter.formatTwoDecimals(settings.getMaxPositionDiscount())));
		maxTotalDiscount.setSecondaryText(getString(R.string.percent_template,
				MoneyFormatter.formatTwoDecimals(settings.getMaxTotalDiscount())));
		group1Discount.setSecondaryText(getString(R.string.percent_template,
				MoneyFormatter.formatTwoDecimals(settings.getGroup1Discount())));
		group2Discount.setSecondaryText(getString(R.string.percent_template,
				MoneyFormatter.formatTwoDecimals(settings.getGroup2Discount())));
		group3Discount.setSecondaryText(getString(R.string.percent_template,
				MoneyFormatter.formatTwoDecimals(settings.getGroup3Discount())));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings_discounts;
	}

	@Override
	protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
		settings = AppSettings.getInstance();

		maxPositionDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler passes the row itself, so the editor can update that row's text
				// after saving.
				showDiscountEditor(R.string.discounts_settings_f_max_position_discount, maxPositionDiscount, new DiscountAccessor() {
					@Override
					public BigDecimal getValue() {
						return settings.getMaxPositionDiscount();
					}

					@Override
					public void setValue(BigDecimal value) {
						settings.setMaxPositionDiscount(value);
					}
				});
			}
		});

		maxTotalDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiscountEditor(R.string.discounts_settings_f_max_total_discount, maxTotalDiscount, new DiscountAccessor() {
					@Override
					public BigDecimal getValue() {
						return settings.getMaxTotalDiscount();
					}

					@Override
					public void setValue(BigDecimal value) {
						settings.setMaxTotalDiscount(value);
					}
				});
			}
		});

		group1Discount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiscountEditor(R.string.discounts_settings_f_group1_discount, group1Discount, new DiscountAccessor() {
					@Override
					public BigDecimal getValue() {
						return settings.getGroup1Discount();
					}

					@Override
					public void setValue(BigDecimal value) {
						settings.setGroup1Discount(value);
					}
				});
			}
		});

		group2Discount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiscountEditor(R.string.discounts_settings_f_group2_discount, group2Discount, new DiscountAccessor() {
					@Override
					public BigDecimal getValue() {
						return settings.getGroup2Discount();
					}

					@Override
					public void setValue(BigDecimal value) {
						settings.setGroup2Discount(value);
					}
				});
			}
		});

		group3Discount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiscountEditor(R.string.discounts_settings_f_group3_discount, group3Discount, new DiscountAccessor() {
					@Override
					public BigDecimal getValue() {
						return settings.getGroup3Discount();
					}

					@Override
					public void setValue(BigDecimal value) {
						settings.setGroup3Discount(value);
					}
				});
			}
		});
	}

	private void showDiscountEditor(int titleId, final OneLineClickableTextSetting clickableTextSetting, final DiscountAccessor discountAccessor) {
		// The dialog opens pre-filled with the current value, formatted the same way as the row
		// text.
		SingleValueDialog dialog = new SingleValueDialog(getActivity(), titleId,
				MoneyFormatter.formatTwoDecimals(discountAccessor.getValue()), new SingleValueDialog.Validator() {
			@Override
			public boolean validate(String value) {
				// Null or empty input leaves the setting and the row text untouched. Otherwise the
				// parsed value is stored, and the row then shows the value re-read through the
				// accessor, not the raw typed text.
				if (value != null && !value.isEmpty()) {
					discountAccessor.setValue(NumberUtils.parseDecimal(value));
					clickableTextSetting.setSecondaryText(getString(R.string.percent_template,
							MoneyFormatter.formatTwoDecimals(discountAccessor.getValue())));
				}
				// Every input is reported valid, including empty input. The checks on range and
				// decimals come from the dialog settings below.
				return true;
			}
		});
		dialog.setLabelResource(R.string.discounts_settings_f_floating_label_text);
		dialog.setInputType(InputType.DOUBLE_GROUP);
		// Input is limited to the range from zero to Limits.HUNDRED with at most two decimals,
		// matching the two-decimal display.
		dialog.setRange(BigDecimal.ZERO, Limits.HUNDRED);
		dialog.setDecimals(2);
		dialog.show();
	}

	@Override
	public boolean requiresHostListener() {
		return false;
	}

	/**
	 * Pairs one setting's getter and setter, so one editor method serves all five discount rows.
	 */
	private interface DiscountAccessor {
		BigDecimal getValue();

		void setValue(BigDecimal value);
	}
}
