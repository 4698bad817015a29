/*
 * Describes a licensed product through private fields that are set only via the nested Builder. Of
 * those fields, the shown code exposes only the code and the precision, and matchesCode compares a
 * sticker against the code.
 */
package ru.obvonex.tabletpos.licensing.model;

import java.util.Arrays;

public class Product {

    private int kind;
    private int group;
    private int[] units;
    private String[] aliases;
    private int length;
    private String label;
    private int flags;
    private String description;
    private String code;
    private int precision;

    private Product(
    ) {
    }

    /**
     * Calls equals on the sticker, so a null sticker throws NullPointerException; a null code
     * simply gives false.
     */
    public boolean matchesCode(String sticker) {
        return sticker.equals(code);
    }

    public String getCode() {
        return code;
    }

    public int getPrecision() {
        return precision;
    }

    public static class Builder {

        private Product result = new Product();

        public Builder reset() {
            result = new Product();
            return this;
        }

        public Builder setKind(int kind) {
            result.kind = kind;
            return this;
        }

        public Builder setGroup(int group) {
            result.group = group;
            return this;
        }

        public Builder setUnits(int[] units) {
            // Stores a copy so later changes to the caller's array do not reach the product; a
            // null array throws NullPointerException on units.length.
            result.units = Arrays.copyOf(units, units.length);
            return this;
        }

        public Builder setAliases(String[] aliases) {
            // Copied for the same reason as units.
            result.aliases = Arrays.copyOf(aliases, aliases.length);
            return this;
        }

        public Builder setLength(int length) {
            result.length = length;
            return this;
        }

        public Builder setLabel(String label) {
            result.label = label;
            return this;
        }

        public Builder setFlags(int flags) {
            result.flags = flags;
            return this;
        }

        public Builder setDescription(String description) {
            result.description = description;
            return this;
        }

        public Builder setCode(String code) {
            result.code = code;
            return this;
        }

        public Builder setPrecision(int precision) {
            result.precision = precision;
            return this;
        }

        /**
         * Returns the built product and replaces it with a fresh instance, so the builder can be
         * reused for the next product without sharing state.
         */
        public Product build() {
            Product output = result;
            reset();
            return output;
        }
    }
}
