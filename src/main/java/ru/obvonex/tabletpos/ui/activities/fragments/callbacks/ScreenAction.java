/*
 * Marker type with no members, extended by Clearable and Refreshable.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.callbacks;

public interface ScreenAction {
}
