/*
 * Contract for a screen action that reloads what the screen shows.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.callbacks;

public interface Refreshable extends ScreenAction {

    void refresh();
}
