/*
 * Contract that returns a Cursor2 of LinkedWbRegDocument rows for a string id.
 */
package ru.obvonex.tabletpos.engine.service;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.egais2.LinkedWbRegDocument;

public interface ProductService {

	Cursor2<LinkedWbRegDocument> find(String id);

}
