/*
 * Extends EntityDao for CodedItem with writeFirst and writeSecond. Each takes a string key and an
 * int value.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.egais2.CodedItem;

public interface StringIntWriter extends EntityDao<CodedItem> {
    void writeFirst(String key, int value);

    void writeSecond(String key, int value);
}
