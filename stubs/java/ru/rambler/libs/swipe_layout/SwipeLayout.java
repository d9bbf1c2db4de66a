// Stand-in for the unserved rambler swipe-layout library: only the members this app calls.
package ru.rambler.libs.swipe_layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Row whose children sit left, center or right by their android:layout_gravity (anything that
 * is not left or right counts as center). Dragging horizontally moves the center view and, with
 * it, the side view it uncovers: moving right uncovers the left view, moving left the right view.
 * The offset stops at the width of the uncovered side view, its clamp. Reaching the clamp during
 * a drag calls onSwipeClampReached and the row stays there on release; letting go before the clamp
 * slides the row back and, once it is at rest, calls onLeftStickyEdge (after a move to the right,
 * which uncovered the left view) or onRightStickyEdge (after a move to the left).
 */
public class SwipeLayout extends ViewGroup {

    /** Told about the swipes the user makes; moveToRight is the direction of the swipe. */
    public interface OnSwipeListener {

        /** A horizontal drag has just started. */
        void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

        /** The drag has moved the center view as far as the uncovered side view allows. */
        void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight);

        /** Released before the clamp after uncovering the left view, the row is back at rest. */
        void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        /** Released before the clamp after uncovering the right view, the row is back at rest. */
        void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);
    }

    private static final long SETTLE_DURATION_MS = 200;

    private final int mTouchSlop;
    private OnSwipeListener mListener;
    /** Horizontal shift of the center view; positive when moved to the right. */
    private int mOffset;
    private ValueAnimator mAnimator;

    private float mDownX;
    private float mDownY;
    private float mDragStartX;
    private int mDragStartOffset;
    private boolean mDragging;
    private boolean mMoveToRight;
    private boolean mClampReached;
    /** Set when the app moves the row during a drag: the rest of that gesture is ignored. */
    private boolean mIgnoreGesture;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }

    public int getOffset() {
        return mOffset;
    }

    /** Moves the center view to the given offset at once, ending any drag or animation. */
    public void setOffset(int offset) {
        cancelAnimation();
        interruptDrag();
        applyOffset(offset);
    }

    /** Slides the center view back to its resting place, ending any drag. */
    public void animateReset() {
        interruptDrag();
        animateTo(0, null);
    }

    /** A move made by the app wins over the user's drag: the rest of that gesture is ignored. */
    private void interruptDrag() {
        if (mDragging) {
            mDragging = false;
            mIgnoreGesture = true;
        }
    }

    // Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int centerWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (side(child) == Gravity.NO_GRAVITY) {
                centerWidth = Math.max(centerWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }
        final int width = resolveSize(centerWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        final int height = resolveSize(Math.max(maxHeight + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Children that match the parent's height take the height the row ended up with.
        final int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || lp.height != LayoutParams.MATCH_PARENT) {
                continue;
            }
            final int childHeight = Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin);
            if (child.getMeasuredHeight() != childHeight) {
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec,
                                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        final int contentLeft = getPaddingLeft() + mOffset;
        final int contentRight = getWidth() - getPaddingRight() + mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int top = getPaddingTop() + lp.topMargin;
            final int left;
            switch (side(child)) {
                case Gravity.LEFT:
                    left = contentLeft - lp.rightMargin - width;
                    break;
                case Gravity.RIGHT:
                    left = contentRight + lp.leftMargin;
                    break;
                default:
                    left = contentLeft + lp.leftMargin;
                    break;
            }
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
        }
    }

    /** Gravity.LEFT, Gravity.RIGHT or Gravity.NO_GRAVITY for a center child. */
    private int side(View child) {
        final int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT ? gravity : Gravity.NO_GRAVITY;
    }

    /** Widest child on the given side, margins included: how far the center view may move. */
    private int clamp(int side) {
        int clamp = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE && side(child) == side) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                clamp = Math.max(clamp, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }
        return clamp;
    }

    private void applyOffset(int offset) {
        if (offset != mOffset) {
            mOffset = offset;
            layoutChildren();
            invalidate();
        }
    }

    // Touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || (!mIgnoreGesture && tryStartDrag(ev));
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                super.onTouchEvent(ev);
                // Always take the gesture, so a drag that starts on this view can be followed.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIgnoreGesture) {
                    return true;
                }
                if (!mDragging && tryStartDrag(ev)) {
                    // The press becomes a drag: no click for it.
                    final MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    drag(ev.getX());
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release();
                    return true;
                }
                return mIgnoreGesture || super.onTouchEvent(ev);
            default:
                return mDragging || super.onTouchEvent(ev);
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        mIgnoreGesture = false;
        cancelAnimation();
    }

    /** Starts a drag once the finger moved sideways past the slop towards an uncoverable side. */
    private boolean tryStartDrag(MotionEvent ev) {
        final float dx = ev.getX() - mDownX;
        final float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        final boolean moveToRight = dx > 0;
        if (moveToRight ? mOffset >= clamp(Gravity.LEFT) : mOffset <= -clamp(Gravity.RIGHT)) {
            return false;
        }
        mDragging = true;
        mMoveToRight = moveToRight;
        mClampReached = false;
        mDragStartX = ev.getX();
        mDragStartOffset = mOffset;
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (mListener != null) {
            mListener.onBeginSwipe(this, moveToRight);
        }
        return true;
    }

    private void drag(float x) {
        final int maxRight = clamp(Gravity.LEFT);
        final int maxLeft = -clamp(Gravity.RIGHT);
        final int offset = Math.max(maxLeft, Math.min(maxRight, mDragStartOffset + Math.round(x - mDragStartX)));
        applyOffset(offset);
        if (!mClampReached && offset != 0 && (offset == maxRight || offset == maxLeft)) {
            // Only the first clamp of a gesture counts; later moves no longer change the outcome.
            mClampReached = true;
            mMoveToRight = offset > 0;
            if (mListener != null) {
                mListener.onSwipeClampReached(this, mMoveToRight);
            }
        }
    }

    private void release() {
        mDragging = false;
        if (mClampReached) {
            animateTo(mMoveToRight ? clamp(Gravity.LEFT) : -clamp(Gravity.RIGHT), null);
            return;
        }
        final boolean moveToRight = mOffset != 0 ? mOffset > 0 : mMoveToRight;
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (moveToRight) {
                    mListener.onLeftStickyEdge(SwipeLayout.this, true);
                } else {
                    mListener.onRightStickyEdge(SwipeLayout.this, false);
                }
            }
        });
    }

    // Animation

    /** Slides to the target offset; onEnd runs when it gets there, not when it is cancelled. */
    private void animateTo(int target, final Runnable onEnd) {
        cancelAnimation();
        if (mOffset == target) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mOffset, target);
        animator.setDuration(SETTLE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                if (!mCancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            final ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jump to where a running animation was heading, so a recycled row is not left halfway.
        if (mAnimator != null) {
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    // Layout params

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /** Margin layout params plus the gravity read from android:layout_gravity. */
    public static class LayoutParams extends MarginLayoutParams {

        /**
         * This stub reads only android:layout_gravity from each child. The library's own child
         * attributes, such as clamp, sticky and bring_to_clamp, are ignored here, so every side
         * view clamps at its own width.
         */
        private static final int[] ATTRS = {android.R.attr.layout_gravity};

        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                gravity = ((LayoutParams) source).gravity;
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
