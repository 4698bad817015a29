/*
 * Holds a single name filter text for the commodity list and keeps it in AppSettings under one
 * fixed key; load falls back to an empty string when nothing is stored, and save writes the
 * current name back unchanged.
 */
package ru.obvonex.tabletpos.engine.filter;

import ru.obvonex.tabletpos.engine.AppSettings;

public final class CommodityListFilter {
    public static final Companion Companion = new Companion();
    private String name;

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public CommodityListFilter() {
        this.name = "";
    }

    public final void load(AppSettings params) {
        String namedParamOrDefault = params.getNamedParamOrDefault("_egais_commodity_list_a_filterByName", "");
        this.name = namedParamOrDefault;
    }

    public final void save(AppSettings params) {
        params.setNamedParam("_egais_commodity_list_a_filterByName", this.name);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
