/*
 * Mutable holder for a product's name, code, price, quantity and sum, which Android components can
 * pass to each other as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order. BigDecimal values travel as Serializable, so null amounts survive
 * the round trip. Nothing derives sum from price and quantity; each field is set on its own.
 */
package ru.obvonex.tabletpos.engine.model.label;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class ProductInfo implements Parcelable {

    private String name;
    private String code;
    private BigDecimal price;
    private BigDecimal quantity;
    private BigDecimal sum;


    public ProductInfo() {
    }


    public String getName() {
        return name;
    }
    public void setName(String value) {
        name = value;
    }
    
    public String getCode() {
        return code;
    }
    public void setCode(String value) {
        code = value;
    }

    public BigDecimal getPrice() {
        return price;
    }
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSum() {
        return sum;
    }
    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, code, price, quantity and sum in that order. The private constructor reads them
     * back in exactly this order, so any new field must go in at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeSerializable(price);
        dest.writeSerializable(quantity);
        dest.writeSerializable(sum);
    }

    /**
     * The Parcelable framework needs this static field, named exactly CREATOR, to rebuild
     * instances; newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>()
    {
        public ProductInfo[] newArray(int size)
        {
            return createItemArray(size);
        }

        private ProductInfo[] createItemArray(int size) {
            return new ProductInfo[size];
        }

        public ProductInfo createFromParcel(Parcel in)
        {
            return createItem(in);
        }

        private ProductInfo createItem(Parcel in) {
            return new ProductInfo(in);
        }
    };

    /**
     * Reads in the order writeToParcel writes; each cast expects a BigDecimal or null.
     */
    private ProductInfo(Parcel in) {
        name = in.readString();
        code = in.readString();
        price = (BigDecimal) in.readSerializable();
        quantity = (BigDecimal) in.readSerializable();
        sum = (BigDecimal) in.readSerializable();
    }
}
