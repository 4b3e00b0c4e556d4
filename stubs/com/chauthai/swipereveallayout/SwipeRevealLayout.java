/*
 * Reveals the secondary view (child 0) behind the main view (child 1) by shifting the main view's
 * translationX to the left, clamped between minus the secondary width and zero. A drag starts once
 * horizontal movement passes the touch slop and exceeds vertical movement. On release the layout
 * opens if more than a third of the secondary width is showing. setOpened moves the main view for
 * both open and close and tells the listener only on a real change.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the not-served SwipeRevealLayout library: a small working replacement on
 * FrameLayout. Child 0 is the secondary view behind (the buttons), child 1 the main view on top.
 * Dragging the main view to the left reveals the secondary view; on release it opens when dragged
 * beyond a third of the secondary width, and closes otherwise. Only the members this app calls,
 * plus a state hook for ViewBinderHelper.
 */
public class SwipeRevealLayout extends FrameLayout {

    /** Told about every change between open and closed. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private boolean opened = false;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private float startTranslation;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        // Only the AttributeSet is passed to FrameLayout here, unlike the library, which also
        // reads its own attributes such as dragEdge and mode; the reveal direction stays fixed to
        // dragging left.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        setOpened(true, animate);
    }

    public void close(boolean animate) {
        setOpened(false, animate);
    }

    private View getSecondaryView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getMainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getSecondaryWidth() {
        View secondary = getSecondaryView();
        return secondary == null ? 0 : secondary.getWidth();
    }

    private void setOpened(boolean open, boolean animate) {
        boolean changed = opened != open;
        opened = open;

        View main = getMainView();
        if (main != null) {
            float target = open ? -getSecondaryWidth() : 0f;
            main.animate().cancel();
            if (animate) {
                main.animate().translationX(target).setDuration(ANIMATION_MS).start();
            } else {
                main.setTranslationX(target);
            }
        }

        if (changed && stateListener != null) {
            stateListener.onStateChanged(this, open);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // open(false) may come before the secondary view has a width, so the offset is set again.
        View main = getMainView();
        if (main != null && !dragging) {
            main.setTranslationX(opened ? -getSecondaryWidth() : 0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) {
                    beginDragging();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = getMainView();
        if (main == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    beginDragging();
                    // stop the press / click this gesture started
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    float x = startTranslation + ev.getX() - downX;
                    main.setTranslationX(Math.max(-getSecondaryWidth(), Math.min(0f, x)));
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    setOpened(-main.getTranslationX() > getSecondaryWidth() / 3f, true);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOpened(opened, true);
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        View main = getMainView();
        startTranslation = main == null ? 0f : main.getTranslationX();
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy;
    }

    private void beginDragging() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
