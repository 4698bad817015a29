/*
 * Extends MaterialEditText with a right-side icon that acts as a button. While the field is empty
 * it shows the icon from the layout, optionally rescaled. Once the field has text and clearable is
 * set, a clear icon replaces it. A tap near the right edge on non-empty text calls the registered
 * listener, or clears the text if none is set. It also stops the normal click through the
 * clickable flag that performClick reads.
 */
package ru.obvonex.tabletpos.ui.widget.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.obvonex.tabletpos.R;

public class MaterialEditTextWithRightButton extends MaterialEditText {
	
	private boolean clearable = true;
	private float iconScale = 1.0f;
	private Drawable originalRightDrawable;
	private Drawable clearDrawable;
	private Drawable currentRightDrawable;
	private View.OnClickListener rightButtonClickListener;
	
	
	public MaterialEditTextWithRightButton(Context context) {
		this(context, null, 0);
	}


	public MaterialEditTextWithRightButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public MaterialEditTextWithRightButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initAttributes(context, attrs, defStyleAttr);
	}


	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		// Attribute index 0 sets clearable and index 1 the icon scale factor; any other index is
		// ignored.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MaterialEditTextWithRightButton, defStyleAttr, 0);
		int count = a.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = a.getIndex(i);
			switch (attr) { 
		    case 0:
		    	clearable = a.getBoolean(attr, true);
		    	break;     
		    case 1:
		    	iconScale = a.getFloat(attr, iconScale);
		    	break;
		    }
		}
		a.recycle();
		
		// Index 2 of the compound drawables is the right one, read after the superclass
		// constructor has applied the layout attributes.
		originalRightDrawable = getCompoundDrawables()[2];
		
		if (originalRightDrawable != null) {
		    originalRightDrawable = scaleDrawable(originalRightDrawable, iconScale);
		    // The scaled copy replaces the original and is the icon shown while the field is
		    // empty.
		    setCompoundRightDrawable(originalRightDrawable);
		}

		clearDrawable = context.getResources().getDrawable(R.drawable.ic_clear_black);

		addTextChangedListener(new TextWatcher() {
 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRightDrawable(s);
			}
		});
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                boolean defaultAction = true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
				    Drawable rightDrawable = getCompoundDrawables()[2]; 
				    // A tap counts when view x lies within 1.5 icon widths of the right edge, e.g.
				    // the last 72 px for a 48 px icon.
				    if (rightDrawable != null && event.getX() >= (getWidth() - rightDrawable.getBounds().width() * 1.5)) {
				    	if (handleRightButtonTap()) {
				    		defaultAction = false;
				    	}
				    }
				}
				// Set on every touch event, and false only for an ACTION_UP consumed by the right
				// button. Returning false lets normal touch handling continue, so the later
				// performClick sees this flag.
				clickable = defaultAction;
				return false;
			}
		});
		
		// Picks the initial icon for any text already in the field.
		updateRightDrawable(getText());
	}

	private Drawable scaleDrawable(Drawable drawable, float scale) {
		// Expects a BitmapDrawable with bounds set; e.g. 48×48 bounds at scale 1.5 give a 72×72
		// bitmap. Any other drawable type fails the cast.
		int width = (int)(drawable.getBounds().width() * scale);
        int height = (int)(drawable.getBounds().height() * scale);
        Bitmap bitmapOriginal = ((BitmapDrawable) drawable).getBitmap();
        BitmapDrawable scaledDrawable = new BitmapDrawable(getResources(),
             Bitmap.createScaledBitmap (bitmapOriginal, width, height, true));
        return scaledDrawable;
	}


	public void setClearable(boolean clearable) {
		this.clearable = clearable;
		updateRightDrawable(getText());
	}

    /**
     * Starts false, so performClick does nothing until a touch has set it.
     */
    boolean clickable = false;
	@Override
	public boolean performClick() {
		if (clickable) {
			return super.performClick();
		} else {
			return false;
		}
	}

	private void updateRightDrawable(Editable s) {
		// Empty text always shows the original icon, which may be null and then leaves no icon.
		if (s.toString().isEmpty()) {
			setCompoundRightDrawable(originalRightDrawable);
		} else {
			setCompoundRightDrawable(clearable ? clearDrawable : originalRightDrawable);
		}
	}

	
	private boolean handleRightButtonTap() {
		// An empty field consumes no tap, so the normal click still runs. A set listener takes
		// precedence over clearing, and either way the tap is consumed.
		if (!getText().toString().isEmpty()) {
			if (rightButtonClickListener != null) {
				rightButtonClickListener.onClick(this);
			} else {
			    if (clearable) {
			        setText("");
			    }
			}
			return true;
		} else {
			return false;
		}
	}

	
	public void setOnRightButtonClickListener(View.OnClickListener listener) {
		rightButtonClickListener = listener;
	}


	public void setCompoundRightDrawable(Drawable drawable) {
		// Compares by reference to skip re-applying the drawable already shown.
		if(currentRightDrawable != drawable) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			currentRightDrawable = drawable;
		}
	}



}
