/*
 * Implements a sliding panel with a handle child and a content child, both found by id, which
 * opens or closes by tap, drag, fling or setOpen. refreshViews orders the two children by position
 * and makes the drawer READY. A touch-down or tap calls startOpening, drags move the canvas in
 * dispatchDraw, and release or fling posts animationRunnable. That runnable starts a
 * TranslateAnimation, and when it ends onAnimationEnd hides closed content and finishAnimation
 * updates the handle and the listener. The state field is shared by the listeners, drawing and the
 * runnable, and gates every step.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.obvonex.tabletpos.R;

/**
 * Виджет всплывающей шторки
 */
@SuppressWarnings( {"FieldAccessedSynchronizedAndUnsynchronized"})
public class Drawer extends LinearLayout {

    // Time in ms for a travel of one full content size. Shorter travels get a proportional share
    // of it in animationRunnable.
    private int animationDuration = 750;

    // Positions 0 and 1 lay the children out vertically and any other value horizontally.
    // Positions 0 and 2 put the content before the handle, so it slides along the negative axis.
    private int position = 1;

    private boolean linearFling = false;

    // When true, the handle and content ignore touches and clicks, but setOpen still works.
    private boolean zombie = false;

    private boolean showInEditMode = false;

    // Share of the parent's height (vertical) or width (horizontal) the drawer takes while its
    // content is visible. A value of 0 turns this off.
    private float weight = 0.0f;
    private Integer handleId = null;
    private Integer contentId = null;

    private View handle = null;
    private View content = null;

    private boolean vertical;
    // Drag offset applied to the canvas while TRACKING or FLYING. It is reset to 0 before each
    // animation.
    private float offsetY;
    private float offsetX;
    // Set when the parent is a FrameLayout, so a touch can bring the drawer in front of its
    // siblings.
    private boolean attachedToFrame;
    private GestureDetector gestureDetector;
    // Content size from the last layout pass. It is the slide distance used in drawing, dragging
    // and animation.
    private int contentWidth;
    private int contentHeight;
    private Drawable openedHandleDrawable = null;
    private Drawable closedHandleDrawable = null;
    private DrawerListener drawerListener;
    // Speed along the slide axis from the last fling. Its sign decides the end state.
    private float flingVelocity;
    // True when the current or pending motion ends with the drawer closed. animationRunnable,
    // onAnimationEnd and finishAnimation read it.
    private boolean closed;
    private Interpolator interpolator;
    private DrawerState state;
    private DrawerGestureListener gestureListener;

    public Drawer(Context context) {
        this(context, null);
    }


    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            final TypedArray styleAttributes = context.obtainStyledAttributes(attrs,
                    R.styleable.Drawer);

            animationDuration = styleAttributes.getInteger(0, 750);
            position = styleAttributes.getInteger(1, 1);
            linearFling = styleAttributes.getBoolean(5, false);
            zombie = styleAttributes.getBoolean(2, false);
            showInEditMode = styleAttributes.getBoolean(9, false);
            // With base 0 and pbase 1, a parent fraction such as 50%p gives 0.5, while a plain 50%
            // gives 0. Any value outside 0..1 is reset to 0 with a warning.
            weight = styleAttributes.getFraction(6, 0, 1, 0.0f);
            if (weight < 0 || weight > 1) {
                weight = 0;
                Log.w("", styleAttributes.getPositionDescription() + ": weight must be > 0 and <= 1");
            }
            openedHandleDrawable = styleAttributes.getDrawable(7);
            closedHandleDrawable = styleAttributes.getDrawable(8);
            // An absent attribute gives id 0, which is still non-null. refreshViews later clears
            // an id that matches no child.
            handleId = styleAttributes.getResourceId(3, 0);
            contentId = styleAttributes.getResourceId(4, 0);

            styleAttributes.recycle();
        }

        // Runs even without attributes, so that vertical and the orientation match the default
        // position.
        setPosition(position);

        // Checks only the ids. refreshViews sets the real state once the views are found.
        state = hasHandleAndContent() ? DrawerState.READY : DrawerState.NOT_READY;

        gestureListener = new DrawerGestureListener();
        if (!isInEditMode()) {
            // Long press is off so that a slow drag keeps reaching onScroll instead of ending in a
            // long press.
            gestureDetector = new GestureDetector(gestureListener);
            gestureDetector.setIsLongpressEnabled(false);
        }

        setBaselineAligned(false);
    }

    public void setOnDrawerListener(final DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public void setZombie(@SuppressWarnings( {"SameParameterValue"}) final boolean zombie) {
        this.zombie = zombie;
    }

    public boolean getZombie() {
        return this.zombie;
    }

    public void setHandleId(final int handleId) {
        this.handleId = handleId;
        refreshViews();
    }

    public Integer getHandleId() {
        return handleId;
    }

    public View getHandle() {
        return handle;
    }


    public void setContentId(final int contentId) {
        this.contentId = contentId;
        refreshViews();
    }

    public int getContentId() {
        return contentId;
    }

    public View getContent() {
        return content;
    }

    public void setPosition(final int position) {
        this.position = position;
        this.vertical = this.position == 0 || this.position == 1;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
    }

    public void setOpenedHandleDrawable(final Drawable openedHandle) {
        this.openedHandleDrawable = openedHandle;
    }

    public void setClosedHandleDrawable(final Drawable closedHandle) {
        this.closedHandleDrawable = closedHandle;
    }

    public void setInterpolator(final Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public boolean setOpen(final boolean open, final boolean animate) {

        // Returns false if the views are not ready, a motion is in progress, or the drawer is
        // already in the requested state.
        if (state != DrawerState.READY || isOpen() == open) {
            return false;
        }

        closed = !open;

        if (animate) {
            state = DrawerState.ABOUT_TO_ANIMATE;

            // Opening content must be visible before the posted animation so it gets laid out.
            // Until then dispatchDraw draws it shifted out by its full size.
            if (!closed)
                content.setVisibility(View.VISIBLE);

            // Posting lets a layout pass run first, so contentWidth and contentHeight hold the
            // opened size when the travel is computed.
            post(animationRunnable);
        } else
        {
            content.setVisibility(open ? View.VISIBLE : View.GONE);

            // Without animation the state stays READY. Only the handle drawable and the listener
            // are updated.
            finishAnimation();
        }

        return true;
    }

    public boolean isOpen() {
        // Content visibility, not the closed field, is what counts as open.
        return content.getVisibility() == View.VISIBLE;
    }

    private boolean hasHandleAndContent() {
        return handleId != null && contentId != null;
    }

    private void refreshViews() {
        if (handleId != null) {
            handle = findViewById(handleId);
            // An id that names no child is dropped, which leaves the drawer NOT_READY.
            if (handle == null) {
                handleId = null;
            } else {
                handle.setOnTouchListener(touchListener);
                handle.setOnClickListener(clickListener);
            }
        } else
            handle = null;


        if (contentId != null) {
            content = findViewById(contentId);
            if (content == null) {
                contentId = null;
            } else {
                content.setOnTouchListener(touchListener);
            }
        } else
            content = null;

        if (hasHandleAndContent()) {
            state = DrawerState.READY;

            // Removing both views first lets them be added back in the order the position needs,
            // whatever the XML order.
            removeView(handle);
            removeView(content);

            // For positions 0 and 2 the content comes first along the orientation, so it lies
            // before the handle.
            if (position == 0 || position == 2) {
                addView(content);
                addView(handle);
            } else {
                addView(handle);
                addView(content);
            }

            if (closedHandleDrawable != null && isOpen())
            {
                handle.setBackgroundDrawable(closedHandleDrawable);
            }

            // Clickable content takes taps on its empty areas, so those taps do not reach the
            // views behind it.
            content.setClickable(true);

            // Content always starts hidden, meaning closed, except in the layout editor when
            // showInEditMode is set.
            if (isInEditMode() && showInEditMode)
                content.setVisibility(View.VISIBLE);
            else
                content.setVisibility(View.GONE);

            handle.setVisibility(View.VISIBLE);

            // With a weight, the content fills the drawer along the slide axis, so the exact size
            // from onMeasure goes to the content.
            if (weight > 0) {
                final ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
                if (vertical)
                    contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                else
                    contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                content.setLayoutParams(contentLayoutParams);
            }
            invalidate();
        } else {
            // Hides whichever of the two views was found, so a half-configured drawer shows
            // nothing.
            state = DrawerState.NOT_READY;
            if (handle != null)
                handle.setVisibility(View.GONE);
            if (content != null)
                content.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewParent viewParent = getParent();
        if (viewParent != null && viewParent instanceof FrameLayout) {
            attachedToFrame = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies only while open. For example, a weight of 0.4 and a parent height of 1000 give
        // an exact height of 400 px. The parent size comes from its previous layout.
        if (this.weight > 0 && content.getVisibility() == View.VISIBLE) {
            final View parent = (View) getParent();
            if (parent != null) {
                if (vertical) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (parent.getHeight() * this.weight), MeasureSpec.EXACTLY);
                } else {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (parent.getWidth() * this.weight), MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (content != null) {
            // Cached on each layout, so the slide distance follows any size change of the content.
            contentWidth = content.getWidth();
            contentHeight = content.getHeight();
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Between startOpening or setOpen and the start of the animation, the content is already
        // visible but has to look closed. The drawer is therefore drawn shifted by the content
        // size. For example, a content height of 300 gives a shift of 300 for position 1 and -300
        // for position 0.
        if (this.state == DrawerState.ABOUT_TO_ANIMATE && !closed) {
            int dX = 0, dY = 0;
            if (vertical) {
                dY = contentHeight;
            } else {
                dX = contentWidth;
            }
            if (position == 2 || position == 0) {
                dX = -dX;
                dY = -dY;
            }

            if (vertical) {
                canvas.translate(0, dY);
            } else {
                canvas.translate(dX, 0);
            }
        }

        // During a drag or fling, the offset set by onScroll is drawn.
        if (this.state == DrawerState.TRACKING || this.state == DrawerState.FLYING) {
            canvas.translate(offsetX, offsetY);
        }

        super.dispatchDraw(canvas);
    }

    private float clamp(final float val, final int min, final int max) {
        return Math.min(Math.max(val, min), max);
    }

    public boolean startOpening() {
        boolean ret = false;

        if (this.state == DrawerState.READY) {
            this.state = DrawerState.ABOUT_TO_ANIMATE;

            // A drawer that is open now becomes a closing one, and a closed one becomes an opening
            // one whose content is shown at once.
            closed = content.getVisibility() == View.VISIBLE;

            if (!closed)
                content.setVisibility(View.VISIBLE);
            // Returns true only from READY, so a second press during a motion does not restart it.
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The content is hidden only after the slide ends, so it stays visible while it moves out.
        this.state = DrawerState.READY;

        if (closed)
            content.setVisibility(View.GONE);

        finishAnimation();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        // ANIMATING makes the touch listener ignore input until onAnimationEnd.
        this.state = DrawerState.ANIMATING;
    }

    private void finishAnimation() {

        // A fresh listener and detector throw away the drag offset and gesture tracking left from
        // the finished interaction.
        gestureListener = new DrawerGestureListener();

        if (!isInEditMode()) {
            gestureDetector = new GestureDetector(gestureListener);
            gestureDetector.setIsLongpressEnabled(false);
        }

        if (closed && closedHandleDrawable != null)
            handle.setBackgroundDrawable(closedHandleDrawable);
        else if (!closed && openedHandleDrawable != null)
            handle.setBackgroundDrawable(openedHandleDrawable);

        if (drawerListener != null)
            if (closed)
                drawerListener.onClosed(this);
            else
                drawerListener.onOpened(this);
    }


    // Shared by the handle and the content.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        int deltaX;
        int deltaY;
        boolean touching;

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (!zombie && Drawer.this.state != DrawerState.ANIMATING) {
                final int action = e.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    if (attachedToFrame)
                        Drawer.this.bringToFront();

                    deltaX = deltaY = 0;
                    // For a closed drawer, the touch-down starts with the content hidden, but
                    // onDown then shows it and the layout grows. deltaX and deltaY hold the
                    // direction of that shift: +1 for position 1 and -1 for position 0.
                    if (Drawer.this.content.getVisibility() == View.GONE)
                        if (vertical) {
                            deltaY = (Drawer.this.position == 0 ? -1 : 1);
                        } else {
                            deltaX = (Drawer.this.position == 2 ? -1 : 1);
                        }
                    touching = true;
                } else {
                    // On the first event after the touch-down, the direction is scaled by the
                    // content size, for example 1 × 300 = 300. The gesture listener's drag starts
                    // from that offset, which matches the shift dispatchDraw applies. From then on
                    // each event is moved by the negated amount, -300.
                    if (touching) {
                        deltaX *= contentWidth;
                        deltaY *= contentHeight;

                        gestureListener.setDownOffset(deltaX, deltaY);
                        touching = false;
                        deltaX = -deltaX;
                        deltaY = -deltaY;
                    }

                    e.offsetLocation(deltaX, deltaY);
                }

                // When the detector leaves an UP unhandled, as after a tap or a drag without a
                // fling, animationRunnable is posted to settle the drawer.
                if (gestureDetector != null && !gestureDetector.onTouchEvent(e))
                    if (action == MotionEvent.ACTION_UP)
                        post(animationRunnable);
            }

            // Returning false lets the handle's own touch handling go on, so its click listener
            // still fires.
            return false;


        }
    };

    class DrawerGestureListener implements GestureDetector.OnGestureListener {
        float downOffsetY;
        float downOffsetX;

        /**
         * Sets the starting drag offset so that the drag continues from where the drawer is drawn.
         */
        public void setDownOffset(int x, int y) {
            this.downOffsetX = x;
            this.downOffsetY = y;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Starts the drag offset at 0. For a closed drawer, the touch listener replaces it on
            // the next event.
            this.downOffsetY = this.downOffsetX = 0;
            Drawer.this.startOpening();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Drawer.this.state = DrawerState.FLYING;

            // Only the velocity along the slide axis matters.
            Drawer.this.flingVelocity = (!vertical ? velocityX : velocityY);
            Drawer.this.post(animationRunnable);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Drawer.this.state = DrawerState.TRACKING;

            float dX = 0, dY = 0;

            if (vertical) {
                // onScroll gives the previous minus the current position, so subtracting adds up
                // the finger's travel. Clamping keeps the offset within one content size on the
                // side the content moves. For example, with position 1 and height 300, an offset
                // of 350 becomes 300.
                downOffsetY -= distanceY;
                if (Drawer.this.position == 0)
                    dY = clamp(downOffsetY, -contentHeight, 0);
                else
                    dY = clamp(downOffsetY, 0, contentHeight);


            } else {
                downOffsetX -= distanceX;
                if (Drawer.this.position == 2)
                    dX = clamp(downOffsetX, -contentWidth, 0);
                else
                    dX = clamp(downOffsetX, 0, contentWidth);
            }

            // Redraws only when the offset actually changed.
            if ((Math.abs(dX - Drawer.this.offsetX) > 0.0000001) || (Math.abs(dY - Drawer.this.offsetY) > 0.0000001)) {
                Drawer.this.offsetX = dX;
                Drawer.this.offsetY = dY;
                Drawer.this.invalidate();
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }


    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            int fromXDelta = 0, toXDelta = 0;
            int fromYDelta = 0, toYDelta = 0;

            int duration = 0;
            // For position 1 and a velocity of 800, false ^ true = true, so the drawer closes.
            // Positions 0 and 2 close on a velocity of zero or less.
            if (state == DrawerState.FLYING) {
                //by flinging
                closed = ((position == 0 || position == 2) ^ (flingVelocity > 0));
            }

            // When closing, the move goes from 0 to the content height, negative for position 0.
            // When opening, it goes from that value back to 0. For example, position 1 with height
            // 300 opens from 300 to 0.
            if (vertical) {
                toYDelta = contentHeight;

                if (closed) {
                    if (position == 0)
                        toYDelta = -toYDelta;
                } else {
                    fromYDelta = toYDelta;
                    toYDelta = 0;
                    if (position == 0) {
                        fromYDelta = -fromYDelta;
                    }
                }

                // After a drag, the drawer snaps to the nearer end. For opening from 300 to 0, an
                // offset of 100 keeps opening, because 200 is not less than 100. An offset of 250
                // flips to closing with a target of 300, because 50 is less than 250.
                if (state == DrawerState.TRACKING) {
                    if (Math.abs(offsetY - fromYDelta) < Math.abs(offsetY - toYDelta)) {
                        closed = !closed;
                        toYDelta = fromYDelta;
                    }

                    fromYDelta = (int) offsetY;

                } else if (state == DrawerState.FLYING)
                    fromYDelta = (int) offsetY;

                // A linear fling takes the distance over the speed, so 200 px at 1000 px/s gives
                // 200 ms, with at least 20 ms. Otherwise the time scales with distance: 200 of 300
                // px at 750 ms gives 500 ms.
                if (state == DrawerState.FLYING && linearFling)
                    duration = Math.max((int) (Math.abs((float) (toYDelta - fromYDelta) / flingVelocity) * 1000), 20);
                else
                    duration = (animationDuration * Math.abs(toYDelta - fromYDelta) / contentHeight);

            } else {
                // Works the same as the vertical case, with position 2 taking the negative side.
                toXDelta = contentWidth;

                if (closed) {
                    if (position == 2)
                        toXDelta = -toXDelta;
                } else {
                    fromXDelta = toXDelta;
                    toXDelta = 0;
                    if (position == 2)
                        fromXDelta = -fromXDelta;
                }

                if (state == DrawerState.TRACKING) {
                    if (Math.abs(offsetX - fromXDelta) < Math.abs(offsetX - toXDelta)) {
                        closed = !closed;
                        toXDelta = fromXDelta;
                    }

                    fromXDelta = (int) offsetX;

                } else if (state == DrawerState.FLYING)
                    fromXDelta = (int) offsetX;

                if (state == DrawerState.FLYING && linearFling)
                    duration = Math.max((int) (Math.abs((float) (toXDelta - fromXDelta) / flingVelocity) * 1000), 20);
                else
                    duration = animationDuration * Math.abs(toXDelta - fromXDelta) / contentWidth;

            }
            // The offsets are cleared because the animation now starts from fromDelta.
            offsetX = offsetY = 0;

            // No travel, for example a drag already at its end, finishes at once without an
            // animation.
            if (duration == 0) {
                state = DrawerState.READY;
                if (closed)
                    content.setVisibility(View.GONE);
                finishAnimation();
            } else {
                final TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
                ta.setDuration(duration);
                // A linear fling keeps a constant speed. Otherwise the custom interpolator is used
                // if one is set, and the animation's default if not.
                if (state == DrawerState.FLYING && linearFling)
                    ta.setInterpolator(new LinearInterpolator());
                else if (interpolator != null)
                    ta.setInterpolator(Drawer.this.interpolator);

                // The animation calls onAnimationStart and onAnimationEnd on this view, which move
                // the state through ANIMATING back to READY.
                startAnimation(ta);
            }
        }
    };

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (!Drawer.this.zombie) {
                if (attachedToFrame)
                    Drawer.this.bringToFront();

                // If the touch listener's onDown already left READY, startOpening fails here and
                // nothing is posted twice.
                if (Drawer.this.startOpening()) {
                    Drawer.this.post(Drawer.this.animationRunnable);
                }
            }
        }
    };

    public interface DrawerListener {
        public void onOpened(Drawer drawer);

        public void onClosed(Drawer drawer);
    }

    // NOT_READY means views are missing and READY means idle. ABOUT_TO_ANIMATE covers the time
    // from start to animation start. ANIMATING, TRACKING (drag) and FLYING (fling) mark the
    // motions.
    private enum DrawerState {NOT_READY, ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING}

}
