/*
 * Extends an autocomplete text field with an optional image drawn inside its right edge that acts
 * as a button. The constructor decodes the image named by the first styleable attribute and widens
 * the right padding. onLayout records the view size that onDraw uses to place the image and
 * onTouchEvent uses to detect taps on it. Suggestions open on focus and filter even with empty
 * text.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import ru.obvonex.tabletpos.R;

public class MultiboxEditText extends AutoCompleteTextView {
  private int viewWidth;
  private int viewHeight;

  private View.OnClickListener buttonClickListener;

  private final int emptyResourceId = -1;
  private Paint paint;
  private Bitmap icon;
  private Rect bounds;
  private int iconWidth;
  private int iconHeight;

  public MultiboxEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint();
    bounds = new Rect();

    // Stays -1 when attrs is null or the attribute is absent; icon then stays null and nothing is
    // drawn.
    int ic_edittext_bg = emptyResourceId;

    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiboxEditText, 0, 0);
      ic_edittext_bg = a.getResourceId(0, emptyResourceId);
      a.recycle();
    }

    if (ic_edittext_bg != emptyResourceId) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Density scaling is off, so the bitmap keeps its stored pixel size on every screen.
      options.inScaled = false;
      options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
      options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

      icon = BitmapFactory.decodeResource(context.getResources(), ic_edittext_bg, options);

      if (icon != null) {
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();

        // Padding of 1.5 icon widths keeps text clear of the image and a half-width margin; a 40px
        // icon gives 60px.
        setPadding(getPaddingLeft(), getPaddingTop(), (int) (iconWidth * 1.5), getPaddingBottom());
      }
    }
  }

  public void setOnButtonClickListener(View.OnClickListener onClickListener) {
    buttonClickListener = onClickListener;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    viewWidth = right - left;
    viewHeight = bottom - top;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (icon != null) {
      // Scroll offsets are added because the canvas is translated by the scroll position, so the
      // image stays fixed on screen. With width 400 and a 40px icon it spans x 340 to 380, centred
      // vertically.
      bounds.left = (int) (viewWidth + getScrollX() - iconWidth * 1.5);
      bounds.right = (int) (viewWidth + getScrollX() - iconWidth * 0.5);
      bounds.top = (viewHeight + getScrollY() - iconHeight) / 2;
      bounds.bottom = iconHeight + (viewHeight + getScrollY() - iconHeight) / 2;

      canvas.drawBitmap(icon, null, bounds, paint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The tap zone starts 1.75 icon widths from the right edge, a bit wider than the drawn image
    // (x above 330 for the sizes above); the down event is consumed so the text field doesn't get
    // it.
    if ((buttonClickListener != null) && (event.getAction() == MotionEvent.ACTION_DOWN) && (event.getX() > (int)(viewWidth - iconWidth * 1.75))) {
      buttonClickListener.onClick(this);
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean enoughToFilter() {
    // Filtering runs for any text length, empty included, so the whole suggestion list can show.
    return true;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // Focus opens the suggestions at once, but only when an adapter is set.
    if (focused && getAdapter() != null) {
      showDropDown();
      performFiltering(getText(), 0);
    }
  }
}
