/*
 * Fixed set of seven tax rates whose index, percent and label stay null or zero until
 * initFromResources fills them from Android string resources. Until then getPercent and toString
 * return null. Each constant's index equals its ordinal, 0 for DEFAULT through 6 for VAT_18_118,
 * which lets Goods look a rate up through values()[...].
 */
package ru.obvonex.tabletpos.engine.goods;

import android.content.res.Resources;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

public enum TaxRate {

	DEFAULT, 
	VAT_0, 
	VAT_10, 
	VAT_18, 
	NO_VAT, 
	VAT_10_110, 
	VAT_18_118;

    private String label;
    private BigDecimal percent;
    private int index;

    /**
     * Must run before any label or percent is read. A second call overwrites the values with
     * whatever the resources return at that time.
     */
    public static void initFromResources(final Resources _resources) {
	    DEFAULT.init(0, new BigDecimal(0), _resources.getString(R.string.tax_number_e_0_text));
	    VAT_0.init(1, new BigDecimal(0), _resources.getString(R.string.tax_number_e_1_text));
	    VAT_10.init(2, new BigDecimal(10), _resources.getString(R.string.tax_number_e_2_text));
	    VAT_18.init(3, new BigDecimal(18), _resources.getString(R.string.tax_number_e_3_text));
	    NO_VAT.init(4, new BigDecimal(0), _resources.getString(R.string.tax_number_e_4_text));
	    VAT_10_110.init(5, new BigDecimal(10), _resources.getString(R.string.tax_number_e_5_text));
	    VAT_18_118.init(6, new BigDecimal(18), _resources.getString(R.string.tax_number_e_6_text));
	}

    public String getLabel() {
	    return label;
	}

    public BigDecimal getPercent() {
	    return percent;
	}

    public int getIndex() {
	    return index;
	}

    /**
     * Enum constants are single shared instances, so this changes the values for every user in the
     * process.
     */
    private void init(final int _index, final BigDecimal _percent, final String _label) {
	    this.index = _index;
	    this.percent = _percent;
	    this.label = _label;
	}

    @Override
    public String toString() {
        return label;
    }

};
