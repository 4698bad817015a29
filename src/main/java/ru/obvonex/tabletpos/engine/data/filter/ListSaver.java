/*
 * Extends EntityDao for MarkedPosition3 with saveRange, which takes a list of strings and two long
 * arguments.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition3;

public interface ListSaver extends EntityDao<MarkedPosition3> {
    void saveRange(List<String> values, long first, long second);
}
