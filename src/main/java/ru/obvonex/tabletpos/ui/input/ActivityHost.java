/*
 * Abstracts the screen that owns an input handler: context and resources for dialogs and strings,
 * key listener registration, window focus, and launching activities for a result.
 */
package ru.obvonex.tabletpos.ui.input;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

public interface ActivityHost {

    Context getContext();
    Resources getResources();

    void setOnKeyListener(View.OnKeyListener keyListener);

    void startActivityForResult(Intent intent, int requestCode);
    boolean hasWindowFocus();
}
