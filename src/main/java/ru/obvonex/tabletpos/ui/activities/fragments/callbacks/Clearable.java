/*
 * Contract for a screen action that clears what the screen shows.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.callbacks;

public interface Clearable extends ScreenAction {

    void clear();
}
