/*
 * A Dialog with no title bar that closes on back press or an outside touch, and whose window is
 * stretched to fill the screen in both directions.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {

        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }
}
