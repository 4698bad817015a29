/*
 * Bundles a product, license data and an error, filled only through the nested Builder, and
 * answers whether a scanned sticker matches both.
 */
package ru.obvonex.tabletpos.licensing.model;

import ru.obvonex.tabletpos.licensing.LicenseError;

public class LicenseHolder {

    private int level;

    private LicenseError error;

    private Product product = null;

    private License info = null;

    private LicenseHolder() {
    }

    /**
     * True only when product and info are set, no error was recorded, and the sticker equals both
     * the product code and the license key. The sticker null check comes first because matchesCode
     * calls sticker.equals.
     */
    public boolean isValid(String sticker) {
        return product!=null && info!=null && error==null
            && sticker!=null && product.matchesCode(sticker) && info.getKey().equals(sticker);
    }

    public Product getProduct() {
        return product;
    }

    public License getInfo() {
        return info;
    }

    public LicenseError getError() {
        return error;
    }

    public static class Builder {

        private LicenseHolder result = new LicenseHolder();

        public Builder reset() {
            result = new LicenseHolder();
            return this;
        }

        public Builder setProduct(Product product) {
            result.product = product;
            return this;
        }

        public Builder setInfo(License info) {
            result.info = info;
            return this;
        }

        public Builder setLevel(int level) {
            result.level = level;
            return this;
        }

        public Builder setError(LicenseError error) {
            result.error = error;
            return this;
        }

        /**
         * Hands over the current instance and starts a fresh one, so later setter calls cannot
         * change a holder that was already returned.
         */
        public LicenseHolder build() {
            LicenseHolder output = result;
            reset();
            return output;
        }
    }
}
