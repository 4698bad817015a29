/*
 * Service screen that keeps the base behaviour but reports licensing as available.
 */
package ru.obvonex.tabletpos.ui.activities;

public class ServiceActivity extends AbstractServiceActivity {
    @Override
    boolean isLicensingAvailable() {
        return true;
    }
}
