package mbanje.kurt.fabbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Small working replacement for mbanje.kurt.fabbutton.FabButton (no registry serves it): a round
 * button with an icon and a progress ring. setIcon(icon, endIcon) sets the icon, showProgress(show) shows or hides
 * the progress, setIndeterminate switches the progress mode.
 */
public class FabButton extends FrameLayout {
    private final ImageView icon;
    private final ProgressBar progress;

    public FabButton(Context context) {
        this(context, null);
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        icon = new ImageView(context);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** -1 as endResource means no end icon. */
    public void setIcon(int resource, int endResource) {
        icon.setImageResource(resource);
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIndeterminate(boolean indeterminate) {
        progress.setIndeterminate(indeterminate);
    }
}
