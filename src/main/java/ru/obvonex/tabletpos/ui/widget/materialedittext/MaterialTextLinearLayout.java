/*
 * A LinearLayout that draws a floating text label across its top and moves its children down to
 * make room for it. Colors, label text, size and spacing are read from the MaterialEditText
 * styleable, so the same XML attributes apply. Each child added after construction gets a shared
 * focus listener that runs an animator over focusFraction. onDraw blends the label from the base
 * color toward the primary color and raises its opacity as that fraction goes from 0 to 1.
 * setInnerPadding sets the superclass top padding to inner top plus label space.
 */
package ru.obvonex.tabletpos.ui.widget.materialedittext;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.Colors;

import ru.obvonex.tabletpos.R;

public class MaterialTextLinearLayout extends LinearLayout {
	 
	private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
	TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	ObjectAnimator labelFocusAnimator;
	
	private int normalColor;
	private int primaryColor;

	private int innerPaddingTop;
	private int innerPaddingBottom;
	private int innerPaddingLeft;
	private int innerPaddingRight;

	private int floatingLabelSpacing;
	private int floatingLabelTextSize;
	private int labelSpace;
	
	/**
	 * 0 when no child has focus and 1 when one has, with values in between while animating.
	 */
	private float focusFraction;
	private CharSequence floatingLabelText;
	private OnFocusChangeListener focusChangeListener;
	

	public MaterialTextLinearLayout(Context context) {
		this(context, null);
	}

	public MaterialTextLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaterialTextLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// LinearLayout skips onDraw by default, and without this the label would never be drawn.
		setWillNotDraw(false);

		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
		// Black on a light window background, white on a dark one.
		final int defaultNormalColor = Colors.isLight(typedValue.data) ? 0xff000000 : 0xffffffff;
		
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialEditText);

        normalColor = a.getColor(R.styleable.MaterialEditText_met_baseColor, defaultNormalColor);
        TypedValue typedValueInt = new TypedValue();
        int defaultPrimaryColor = normalColor;
        try {
            // On API 21 and up the platform colorPrimary attribute is used. Below that, the thrown
            // exception sends control to a fallback that looks up an app attribute named
            // colorPrimary, and the base color is used if that is missing too. A met_primaryColor
            // attribute overrides all of these.
            if (Build.VERSION.SDK_INT >= 21) {
	            context.getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValueInt, true);
	            defaultPrimaryColor = typedValueInt.data;
            } else {
            	throw new RuntimeException("SDK_INT less than LOLLIPOP");
            }
        } catch (Exception e) {
	        try {
	        	int colorAttributeAlternative = getResources().getIdentifier("colorPrimary", "attr", getContext().getPackageName());
	        	if (colorAttributeAlternative != 0) {
	        		context.getTheme().resolveAttribute(colorAttributeAlternative, typedValueInt, true);
	        		defaultPrimaryColor = typedValueInt.data;
	        	} else {
	        		throw new RuntimeException("colorPrimary not found");
	        	}
	        } catch (Exception e1) {
		        defaultPrimaryColor = normalColor;
	        }
        }
        primaryColor = a.getColor(R.styleable.MaterialEditText_met_primaryColor, defaultPrimaryColor);
        
        floatingLabelText = a.getString(R.styleable.MaterialEditText_met_floatingLabelText);
        // Label spacing defaults to 1 pixel when the attribute is absent.
        floatingLabelSpacing = a.getDimensionPixelSize(R.styleable.MaterialEditText_met_floatingLabelPadding, 1);
        floatingLabelTextSize = a.getDimensionPixelSize(R.styleable.MaterialEditText_met_floatingLabelTextSize, getResources().getDimensionPixelSize(R.dimen.floating_label_text_size) );
        
        a.recycle();

        // read inner padding parameters
		TypedArray b = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.padding,
	        android.R.attr.paddingLeft, android.R.attr.paddingTop,
	        android.R.attr.paddingRight, android.R.attr.paddingBottom});
		// The generic padding attribute is the default for every side, and a side-specific
		// attribute overrides it.
		int defPadding = b.getDimensionPixelSize(0, 0);
		innerPaddingLeft = b.getDimensionPixelSize(1, defPadding);
		innerPaddingTop = b.getDimensionPixelSize(2, defPadding);
		innerPaddingRight = b.getDimensionPixelSize(3, defPadding);
		innerPaddingBottom = b.getDimensionPixelSize(4, defPadding);
		b.recycle();

                // Must follow the padding read, since it passes the inner padding on to
                // setInnerPadding.
                updateLabelSpacing();
                
        focusChangeListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				// True when the view that changed gained focus or any child still holds focus.
				boolean hasFocusAmongChildren = hasFocus;
		        for (int i = 0; i < getChildCount(); i++) {
		        	if (hasFocus || getChildAt(i).hasFocus()) {
		        		hasFocusAmongChildren = true;
		        	}
		        }

		        if(hasFocusAmongChildren){
		            // Cancelling and restarting runs the animation again from 0; losing focus
		            // reverses it back toward 0.
		            if(getLabelFocusAnimator().isStarted()) {
		                getLabelFocusAnimator().cancel();
		            }
		            getLabelFocusAnimator().start();
		        }else{
		            getLabelFocusAnimator().reverse();
		        }
			}
		};
		
		
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				// add listener to the child to highlight floating label while editing
		        child.setOnFocusChangeListener(focusChangeListener);
			}
		});
		
	}

	public CharSequence getFloatingLabelText(){
        return floatingLabelText;
    }

	public void setFloatingLabelText(CharSequence floatingLabelText){
	        this.floatingLabelText = floatingLabelText;
	        // postInvalidate queues a redraw and may be called from a thread other than the UI
	        // thread.
	        postInvalidate();
	}

        public int getFloatingLabelTextSize(){
                return floatingLabelTextSize;
        }

        public void setFloatingLabelTextSize(int sizePx){
                floatingLabelTextSize = sizePx;
                updateLabelSpacing();
        }

        /**
         * Example: text size 12 and spacing 4 give a label space of 16, so an inner top padding of
         * 8 becomes 24 on the superclass.
         */
        private void updateLabelSpacing() {
                labelSpace = floatingLabelTextSize + floatingLabelSpacing;
                // pad top with label space
                setInnerPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, innerPaddingBottom);
        }

		@Deprecated
		@Override
		public final void setPadding(int left, int top, int right, int bottom) {
			super.setPadding(left, top, right, bottom);
		}
                
                /**
                 * The stored inner values are what onDraw and updateLabelSpacing use, while the
                 * superclass top gets labelSpace added.
                 */
                public void setInnerPadding(int left, int top, int right, int bottom) {
                	innerPaddingTop = top;
                	innerPaddingBottom = bottom;
                	innerPaddingLeft = left;
                	innerPaddingRight = right;
    				super.setPadding(left, labelSpace + top, right, bottom);
                }
                
                public int getInnerPaddingTop() {
                	return innerPaddingTop;
                }

                public int getInnerPaddingBottom() {
                	return innerPaddingBottom;
                }

                public int getInnerPaddingLeft() {
                	return innerPaddingLeft;
                }

                public int getInnerPaddingRight() {
                	return innerPaddingRight;
                }

    public void setPrimaryColor(int primaryColor){
        this.primaryColor = primaryColor;
        postInvalidate();
    }

    public int getFloatingLabelSpacing(){
        return floatingLabelSpacing;
    }

    public void setFloatingLabelSpacing(int floatingLabelSpacing){
        this.floatingLabelSpacing = floatingLabelSpacing;
        updateLabelSpacing();
        postInvalidate();
    }
    private ObjectAnimator getLabelFocusAnimator(){
        if(labelFocusAnimator == null){
            // Created on first use. ObjectAnimator drives the "focusFraction" property through
            // setFocusFraction, which invalidates on every frame.
            labelFocusAnimator = ObjectAnimator.ofFloat(this, "focusFraction", 0, 1);
        }
        return labelFocusAnimator;
    }

    public float getFocusFraction(){
        return focusFraction;
    }

    public void setFocusFraction(float focusFraction){
        this.focusFraction = focusFraction;
        invalidate();
    }


	
	@Override
	protected void onDraw(Canvas canvas) {

		int scrollX = getScrollX();

		if(!TextUtils.isEmpty(floatingLabelText)){
			labelPaint.setTextSize(floatingLabelTextSize);
            // The color blends from the base color at alpha 0x44 toward the primary color.
            labelPaint.setColor(((int)argbEvaluator.evaluate(focusFraction, (0x44000000|normalColor&0x00ffffff), primaryColor)));
			// Reduces to the text size, so the baseline sits one text size below the inner top
			// padding, inside the reserved label space.
			int extraPaddingHere = floatingLabelTextSize + floatingLabelSpacing - floatingLabelSpacing;
			int labelY = innerPaddingTop + extraPaddingHere;
            // setAlpha replaces the interpolated alpha: fraction 0 gives 114 of 255 and fraction 1
            // gives 255.
            labelPaint.setAlpha((int)(255.0f * (0.55f * focusFraction + 0.45f)));
			// Drawn at scrollX so the label stays in view when the layout is scrolled
			// horizontally.
			canvas.drawText(floatingLabelText.toString(), scrollX, labelY, labelPaint);
		}
		super.onDraw(canvas);
	}

	
}
