/*
 * Shows a fixed notification row, inflated from its layout, that opens
 * OldProgramNotificationActivity when tapped. Every constructor reaches initView through the
 * two-argument constructor.
 */
package ru.obvonex.tabletpos.ui.widget.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.OldProgramNotificationActivity;

public class OldProgramNotification extends LinearLayout {
    public OldProgramNotification(Context context) {
        this(context, null);
    }

    public OldProgramNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor, so defStyleAttr is not applied.
     */
    public OldProgramNotification(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Design-tool previews skip inflation and the click listener, leaving the widget empty.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.widget_old_program_notification, this);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), OldProgramNotificationActivity.class);
                    // Starting an activity from a context that is not an Activity requires this
                    // flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
