/*
 * Lets a screen be refreshed and report its subscribed data cursors.
 */
package ru.obvonex.tabletpos.ui.activities;

import java.util.Set;

import ru.obvonex.tabletpos.engine.data.Cursor2;

public interface ActivityCallbacks {
    void refresh();
    Set<Cursor2<?>> getSubscriptions();
}
