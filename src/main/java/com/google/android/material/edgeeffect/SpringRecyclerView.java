/*
 * Replaces the RecyclerView glow at the list ends with a spring-back translation of the whole view
 * along one axis, vertical unless horizontal is set. onInterceptTouchEvent and onTouchEvent turn
 * pointer moves into per-move deltas, and once a drag has passed the touch slop they pass them to
 * handleOverScroll. When the list cannot scroll further that way, handleOverScroll calls pullEdge,
 * which drives SpringEdgeEffect.onPull. Each pull adds to pullDistance and sets dampedScrollShift,
 * which draw() applies as a canvas translation. On release or settle, a SpringAnimation writes
 * through DAMPED_SCROLL_SHIFT_PROPERTY and animates the shift back to zero, sharing pullDistance,
 * activePullCount and edgeEffectPulling with the edge effects.
 */
package com.google.android.material.edgeeffect;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

public class SpringRecyclerView extends RecyclerView {

    static final String TAG = SpringRecyclerView.class.getSimpleName();

    /**
     * Lets SpringAnimation read and write dampedScrollShift; writes go through
     * setDampedScrollShift, so each animation frame redraws only when the value actually changes.
     */
    private static final FloatPropertyCompat<SpringRecyclerView> DAMPED_SCROLL_SHIFT_PROPERTY = new FloatPropertyCompat<SpringRecyclerView>("value") {

        @Override
        public float getValue(SpringRecyclerView object) {
            return object.dampedScrollShift;
        }

        @Override
        public void setValue(SpringRecyclerView object, float value) {
            object.setDampedScrollShift(value);
        }
    };
    /**
     * Copied into each SpringEdgeEffect as its direction when the factory creates it, positive for
     * start edges and negative for end edges; it scales both pull distance and absorbed velocity.
     */
    private float velocityMultiplier = .3f;
    private float stiffness = 590;
    /**
     * Used as the SpringForce damping ratio; a value below 1, such as this 0.5, is underdamped, so
     * the view overshoots zero once or more before resting.
     */
    private float bouncy = 0.5f;
    boolean overScrollEnabled = true;
    /**
     * The touch position along the scroll axis, as a fraction of the view size, must lie strictly
     * between minEdgeRatio and maxEdgeRatio for pullEdge to pull; with height 1000, a touch at
     * y=50 gives 0.05 and is ignored.
     */
    float minEdgeRatio = 0.1f;
    float maxEdgeRatio = 0.9f;
    /**
     * Set when pullEdge pulls either edge and cleared by releaseEdgeEffects; while set,
     * canPullEdge allows pulling even if the list could scroll that way.
     */
    private boolean edgeEffectPulling = false;

    /**
     * Pixel translation applied in draw along the scroll axis; positive values move content down
     * or right.
     */
    private float dampedScrollShift = 0.0f;
    private EdgeEffect startEdgeEffect;
    private EdgeEffect endEdgeEffect;
    private SpringEdgeEffectFactory edgeEffectFactory;
    private SpringEdgeEffect activeEdge;

    private VelocityTracker velocityTracker;

    private SpringAnimation springAnimation;
    private float lastMotionX;
    private float lastMotionY;

    /**
     * Accumulated pull as a fraction of the view size along the axis; multiplied by width or
     * height to give dampedScrollShift.
     */
    private float pullDistance = 0.0f;
    private int activePointerId;
    /**
     * Counts onPull calls since the last release or settle; settleEdges does nothing while it is
     * exactly 1.
     */
    private int activePullCount = 0;
    private boolean horizontal = false;
    private int touchSlop;
    private int maxFlingVelocity;
    private int lastX;
    private int lastY;
    /**
     * Subtracted from the pointer position whenever lastX or lastY is stored during a drag.
     */
    private int[] scrollOffset;
    private float pendingFlingVelocity = 0;
    /**
     * When false, both touch methods pass events straight to RecyclerView without any pull
     * tracking.
     */
    private boolean handleTouch = true;
    /**
     * Set by setEdgeEffectDisable; blocks pulls and non-zero spring velocities toward the matching
     * edge.
     */
    private boolean startEdgeDisabled = false;
    private boolean endEdgeDisabled = false;
    private int[] nestedOffsets;
    /**
     * This class's own drag state, separate from the state RecyclerView reports through
     * getScrollState.
     */
    private int scrollState;

    /**
     * Each constructor calls init after super, so the slop, fling limit, edge factory and spring
     * exist before any touch arrives.
     */
    public SpringRecyclerView(Context context) {
        super(context);
        init();
    }

    public SpringRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpringRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * On ACTION_CANCEL, drops tracked velocity and releases both edges, so a held pull springs
     * back, then marks this class idle.
     */
    private void cancelTouch() {
        resetVelocityAndEdges();
        setScrollState(RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Reads density-scaled touch slop and maximum fling velocity, registers the spring factory so
     * RecyclerView asks it for edge effects, and builds the spring.
     */
    private void init() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        scrollOffset = new int[2];
        nestedOffsets = new int[2];
        edgeEffectFactory = new SpringEdgeEffectFactory();
        setEdgeEffectFactory(edgeEffectFactory);

        // The spring's final position is 0 and startSpring never changes it, so each run settles
        // at zero shift.
        springAnimation = new SpringAnimation(this, DAMPED_SCROLL_SHIFT_PROPERTY, 0f);
        final SpringForce springForce = new SpringForce(0f);
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(bouncy);
        springAnimation.setSpring(springForce);

        // The listener is created but never registered.
        new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                boolean leftScrollable = canScrollHorizontally(-1);
                boolean rightScrollable = canScrollHorizontally(1);

                // When the list cannot scroll left and nothing is pulling, a twentieth of the
                // chosen velocity is fed in as a pull at the last touch point and then absorbed to
                // start the spring.
                if (!leftScrollable && !edgeEffectPulling) {
                    float velocity = (pendingFlingVelocity >= 0) ? getScrollVelocity() : pendingFlingVelocity;
                    pullEdge(lastMotionX, velocity / 20, lastMotionY, 0);
                    // Runs the animation
                    if (startEdgeEffect != null) {
                        startEdgeEffect.onAbsorb((int) (velocity / 20));
                    }
                }
                if (!rightScrollable && !edgeEffectPulling) {
                    float velocity = (pendingFlingVelocity <= 0) ? getScrollVelocity() : pendingFlingVelocity;
                    pullEdge(lastMotionX, velocity / 20, lastMotionY, 0);
                    // Runs the animation
                    if (endEdgeEffect != null) {
                        endEdgeEffect.onAbsorb((int) (velocity / 20));
                    }
                }
            }
        };
    }

    /**
     * Calls onRelease on each edge effect that exists; for SpringEdgeEffect that starts the spring
     * to zero unless it was already released. It also ends the pulling state.
     */
    private void releaseEdgeEffects() {
        boolean needsInvalidate = false;
        if (startEdgeEffect != null) {
            startEdgeEffect.onRelease();
            edgeEffectPulling = false;
            needsInvalidate = startEdgeEffect.isFinished();
        }
        if (endEdgeEffect != null) {
            endEdgeEffect.onRelease();
            edgeEffectPulling = false;
            needsInvalidate |= endEdgeEffect.isFinished();
        }
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Besides clearing velocity and releasing edges, this also stops any nested scroll begun by
     * RecyclerView.
     */
    private void endTouch() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll();
        releaseEdgeEffects();
    }

    private void resetVelocityAndEdges() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        releaseEdgeEffects();
    }

    /**
     * Infinite shift values are logged and ignored. A start edge passes positive velocity and an
     * end edge negative, so a disabled edge never starts a spring with velocity; zero velocity, as
     * from onRelease, is never blocked. Starting from the current shift lets the spring continue
     * from where the finger left the view.
     */
    private void startSpring(float velocity) {
        if (dampedScrollShift > Float.MAX_VALUE || dampedScrollShift < -Float.MAX_VALUE) {
            Log.e("SpringRecyclerView", "animation parameter out of range!");
            return;
        }
        if (velocity > 0 && startEdgeDisabled) return;
        if (velocity < 0 && endEdgeDisabled) return;
        springAnimation.setStartVelocity(velocity);
        springAnimation.setStartValue(dampedScrollShift);
        springAnimation.start();
    }

    /**
     * x and y are touch coordinates; deltaX and deltaY are the previous position minus the current
     * one, so a negative delta means the finger moved down or right. Example: height 1000, y=500,
     * dy=-20 gives ratio 0.5 and a start-edge onPull(0.02, ...); with direction 0.3 that adds
     * 0.002 to pullDistance, a 2 px shift.
     */
    private void pullEdge(float x, float deltaX, float y, float deltaY) {
        if (horizontal) {
            if (x > getWidth() || x < 0) return;
        } else {
            if (y > getHeight() || y < 0) return;
        }
        float ratioX = x / getWidth();
        float ratioY = y / getHeight();
        // ratioX is reused to hold the ratio along the active axis.
        ratioX = horizontal ? ratioX : ratioY;
        float delta = horizontal ? deltaX : deltaY;
        boolean invalidate = false;
        if (delta < 0 && ratioX < maxEdgeRatio && ratioX > minEdgeRatio) {
            ensureStartEdgeEffect();
            if (startEdgeEffect != null) {
                if (!horizontal) {
                    // The pull fraction is negated so the start edge receives a positive distance
                    // for a negative delta.
                    startEdgeEffect.onPull(-deltaY / getHeight(), x / (float) getWidth());
                } else {
                    startEdgeEffect.onPull(-deltaX / getWidth(), y / (float) getHeight());
                }
                invalidate = true;
                edgeEffectPulling = true;
            }
        } else if (delta > 0 && ratioX > minEdgeRatio && ratioX < maxEdgeRatio) {
            ensureEndEdgeEffect();
            if (endEdgeEffect != null) {
                if (!horizontal) {
                    endEdgeEffect.onPull((float) deltaY / getHeight(), 1f - x / (float) getWidth());
                } else {
                    endEdgeEffect.onPull((float) deltaX / getWidth(), 1f - y / (float) getHeight());
                }
                invalidate = true;
                edgeEffectPulling = true;
            }
        }
        // A redraw is posted for any non-zero delta, even when neither edge was pulled.
        if (invalidate || deltaX != 0 || deltaY != 0) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * If the lifted pointer was the active one, tracking moves to the other of the first two
     * pointers, and its position is rounded to the nearest pixel.
     */
    private void onPointerUp(MotionEvent e) {
        final int actionIndex = e.getActionIndex();
        if (e.getPointerId(actionIndex) == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            activePointerId = e.getPointerId(newIndex);
            lastY = (int) (e.getY(newIndex) + 0.5f);
            lastX = (int) (e.getX(newIndex) + 0.5f);
        }
    }

    /**
     * Returns false with no adapter or an empty list. While a pull is in progress it returns true,
     * so dragging back toward the list keeps driving the same pull. Otherwise it returns true only
     * when the list is already at its end in the drag direction; negativeDirection means the start
     * end.
     */
    private boolean canPullEdge(boolean negativeDirection) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return false;
        }
        if (edgeEffectPulling) {
            return true;
        }
        if (negativeDirection) {
            return horizontal ? !canScrollHorizontally(-1) : !canScrollVertically(-1);
        } else return horizontal ? !canScrollHorizontally(1) : !canScrollVertically(1);
    }

    private void setActiveEdge(SpringEdgeEffect edge) {
        final SpringEdgeEffect previousEdge = this.activeEdge;
        activeEdge = edge;
    }

    /**
     * When no pull is possible, settleEdges springs any leftover shift back. Mouse events never
     * pull. Only the vertical delta is checked by releaseEdgeEffectsWithDelta, which releases the
     * edge opposite to the current drag. Both paths return false.
     */
    boolean handleOverScroll(int dX, int dY, MotionEvent e) {
        int direction = horizontal ? dX : dY;
        if (!canPullEdge(direction < 0)) {
            settleEdges();
            return false;
        }
        if (overScrollEnabled && getOverScrollMode() != View.OVER_SCROLL_NEVER) {
            if (e != null && !e.isFromSource(InputDevice.SOURCE_MOUSE)) {
                pullEdge(e.getX(), dX, e.getY(), dY);
            }
            releaseEdgeEffectsWithDelta(dX, dY);
        }
        if (!awakenScrollBars()) {
            invalidate();
        }
        return false;
    }

    /**
     * A drag upward (dY > 0) releases the start edge and a drag downward releases the end edge, so
     * reversing direction lets the spring take over, provided the effect reports it is not
     * finished.
     */
    void releaseEdgeEffectsWithDelta(int dX, int dY) {
        boolean needsInvalidate = false;
        if (startEdgeEffect != null && !startEdgeEffect.isFinished() && dY > 0) {
            startEdgeEffect.onRelease();
            needsInvalidate = startEdgeEffect.isFinished();
        }
        if (endEdgeEffect != null && !endEdgeEffect.isFinished() && dY < 0) {
            endEdgeEffect.onRelease();
            needsInvalidate |= endEdgeEffect.isFinished();
        }
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The translation wraps super.draw, so the background, children and scrollbars all move
     * together. save and restoreToCount keep the shift from leaking into whatever the parent draws
     * next; a zero shift skips the save.
     */
    @Override
    public void draw(Canvas canvas) {
        if (dampedScrollShift != 0) {
            final int restore = canvas.save();
            if (horizontal) {
                canvas.translate(dampedScrollShift, 0);
            } else {
                canvas.translate(0, dampedScrollShift);
            }
            super.draw(canvas);
            canvas.restoreToCount(restore);
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Created lazily with DIRECTION_BOTTOM even in horizontal mode; the factory maps BOTTOM and
     * RIGHT to the same negative direction, so the sign is correct. It is sized once, from the
     * measured size at creation, minus padding when children are clipped to it.
     */
    void ensureEndEdgeEffect() {
        if (edgeEffectFactory == null) {
            Log.e("SpringRecyclerView", "setEdgeEffectFactory first, please!");
            return;
        }
        if (endEdgeEffect == null) {
            endEdgeEffect = edgeEffectFactory.createEdgeEffect(this, EdgeEffectFactory.DIRECTION_BOTTOM);
            if (getClipToPadding()) {
                endEdgeEffect.setSize(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            } else {
                endEdgeEffect.setSize(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    /**
     * Counterpart of ensureEndEdgeEffect for the start edge, created with DIRECTION_TOP, which
     * shares the positive direction with LEFT.
     */
    void ensureStartEdgeEffect() {
        if (edgeEffectFactory == null) {
            Log.e("SpringRecyclerView", "setEdgeEffectFactory first, please!");
            return;
        }
        if (startEdgeEffect == null) {
            startEdgeEffect = edgeEffectFactory.createEdgeEffect(this, EdgeEffectFactory.DIRECTION_TOP);
            if (getClipToPadding()) {
                startEdgeEffect.setSize(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            } else {
                startEdgeEffect.setSize(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    /**
     * Tracks pointers and deltas in parallel with RecyclerView and still returns RecyclerView's
     * own interception result. A down event during settling claims the gesture from the parent and
     * marks dragging.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!handleTouch) {
            return super.onInterceptTouchEvent(e);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        final int actionMasked = e.getActionMasked();
        final MotionEvent vtev = MotionEvent.obtain(e);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                final int pointerIndex = e.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                lastY = (int) (e.getY() + 0.5f);
                lastX = (int) (e.getX() + 0.5f);
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
                }
                nestedOffsets[0] = nestedOffsets[1] = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = e.findPointerIndex(activePointerId);
                if (activePointerIndex < 0) {
                    android.util.Log.e(TAG, "Error processing scroll; pointer index for id " + activePointerId + " not found. Did any MotionEvents get skipped?");
                    vtev.recycle();
                    return false;
                }
                // The 0.5 rounds the float position to the nearest pixel before deltas are taken.
                final int x = (int) (e.getX(activePointerIndex) + 0.5f);
                final int y = (int) (e.getY(activePointerIndex) + 0.5f);
                int dy = lastY - y;
                int dx = lastX - x;

                // Until the slop is crossed, lastX and lastY stay at the down point, so deltas
                // build up from there. The slop is then subtracted so the drag starts without a
                // jump: with a slop of 8 and dy of 20, the first delta passed on is 12.
                if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    boolean startScroll = false;

                    if (!horizontal) {
                        if (Math.abs(dy) > touchSlop) {
                            if (dy > 0) {
                                dy -= touchSlop;
                            } else {
                                dy += touchSlop;
                            }
                            startScroll = true;
                        }
                    } else {
                        if (Math.abs(dx) > touchSlop) {
                            if (dx > 0) {
                                dx -= touchSlop;
                            } else {
                                dx += touchSlop;
                            }
                            startScroll = true;
                        }
                    }

                    if (startScroll) {
                        setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
                    }
                }

                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!horizontal) {
                        lastY = y - scrollOffset[1];
                        final boolean intercept = handleOverScroll(0, dy, vtev);
                        if (intercept) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        lastX = x - scrollOffset[0];
                        final boolean intercept = handleOverScroll(dx, 0, vtev);
                        if (intercept) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
            }
            break;
        }
        vtev.recycle();

        // Stored for the scroll listener, which uses them as the pull position.
        lastMotionX = e.getX();
        lastMotionY = e.getY();

        return super.onInterceptTouchEvent(e);
    }

    /**
     * Handles the same move logic as onInterceptTouchEvent, adds pointer down and up handling, and
     * turns the final lift into a release that springs the view back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!handleTouch) {
            return super.onTouchEvent(e);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        final MotionEvent vtev = MotionEvent.obtain(e);
        final int actionMasked = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        boolean endTouch = false;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                lastY = (int) (e.getY() + 0.5f);
                lastX = (int) (e.getX() + 0.5f);
                break;

            // A new finger becomes the active pointer, and deltas continue from its position.
            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerId = e.getPointerId(actionIndex);
                lastY = (int) (e.getY(actionIndex) + 0.5f);
                lastX = (int) (e.getX(actionIndex) + 0.5f);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = e.findPointerIndex(activePointerId);
                if (activePointerIndex < 0) {
                    android.util.Log.e(TAG, "Error processing scroll; pointer index for id " + activePointerId + " not found. Did any MotionEvents get skipped?");
                    vtev.recycle();
                    return false;
                }
                final int x = (int) (e.getX(activePointerIndex) + 0.5f);
                final int y = (int) (e.getY(activePointerIndex) + 0.5f);
                int dy = lastY - y;
                int dx = lastX - x;

                if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    boolean startScroll = false;

                    if (!horizontal) {
                        if (Math.abs(dy) > touchSlop) {
                            if (dy > 0) {
                                dy -= touchSlop;
                            } else {
                                dy += touchSlop;
                            }
                            startScroll = true;
                        }
                    } else {
                        if (Math.abs(dx) > touchSlop) {
                            if (dx > 0) {
                                dx -= touchSlop;
                            } else {
                                dx += touchSlop;
                            }
                            startScroll = true;
                        }
                    }

                    if (startScroll) {
                        setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
                    }
                }

                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!horizontal) {
                        lastY = y - scrollOffset[1];
                        final boolean intercept = handleOverScroll(0, dy, vtev);
                        if (intercept) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        lastX = x - scrollOffset[0];
                        final boolean intercept = handleOverScroll(dx, 0, vtev);
                        if (intercept) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
            }
            break;

            case MotionEvent.ACTION_UP: {
                endTouch = true;

                // The up event is added here before computing velocity; the endTouch flag stops it
                // being added a second time below.
                velocityTracker.addMovement(vtev);
                // Velocity is computed in pixels per second, capped at the maximum fling speed,
                // and negated so its sign matches the previous-minus-current delta convention.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float yVelocity = -velocityTracker.getYVelocity(activePointerId);
                float xVelocity = -velocityTracker.getXVelocity(activePointerId);
                boolean startpring = false;
                // && binds tighter than ||, so this tests for non-zero velocity along the active
                // axis only.
                if (xVelocity != 0 && horizontal || yVelocity != 0 && !horizontal) {
                    pendingFlingVelocity = xVelocity;
                } else {
                    startpring = true;
                }
                if (startpring) {
                    setScrollState(RecyclerView.SCROLL_STATE_IDLE);
                }
                endTouch();
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                cancelTouch();
            }
            break;
        }
        if (!endTouch) {
            velocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        lastMotionX = e.getX();
        lastMotionY = e.getY();

        return super.onTouchEvent(e);
    }


    /**
     * 设置弹簧的 bouncy 参数
     */
    public void setBouncy(float bouncy) {
        this.bouncy = bouncy;
        springAnimation.getSpring().setDampingRatio(bouncy);
    }

    /**
     * Redraws only on a real change, so repeated equal values from the spring cause no extra
     * frames.
     */
    protected void setDampedScrollShift(float damped) {
        if (damped != this.dampedScrollShift) {
            this.dampedScrollShift = damped;
            invalidate();
        }
    }

    /**
     * Bit flags: 1 is the top edge and 2 the bottom edge in vertical mode; 4 is the left edge and
     * 8 the right edge in horizontal mode. Example: passing 3 in vertical mode disables both ends,
     * while 4 does nothing there. Flags are only ever set here, never cleared.
     */
    public void setEdgeEffectDisable(int direction) {
        // Bit flags: 1 and 2 for the vertical edges, 4 and 8 for the horizontal ones
        int direction_top = 1;
        int direction_bottom = 2;

        if (horizontal) {
            direction_bottom = 8;
            direction_top = 4;
        }

        if ((direction & direction_top) !=0) {
            startEdgeDisabled = true;
        }
        if ((direction & direction_bottom) !=0) {
            endEdgeDisabled = true;
        }
    }

    public void setHandleTouch(boolean handleTouch) {
        this.handleTouch = handleTouch;
    }

    /**
     * Updates only this class's field; RecyclerView's own scroll state is not touched.
     */
    void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
    }

    /**
     * 设置回弹刚度
     *
     * @param stiffness: [0, 1]     映射到 200 ~ 1500
     */
    public void setStiffness(float stiffness) {
        // Linear map from 0 to 200 and from 1 to 1500. The input 0.3 gives 0.7 × 200 + 0.3 × 1500
        // = 590, the default. Inputs at or below about -0.154 map to a stiffness of zero or less,
        // which SpringForce rejects with IllegalArgumentException.
        this.stiffness = (1 - stiffness) * 200 + stiffness * 1500;
        springAnimation.getSpring().setStiffness(this.stiffness);
    }

    /**
     * 设置速度乘法因子
     */
    public void setVelocityMultiplier(float multiplier) {
        // Only edge effects created afterwards see the new value, since each copies it into its
        // final direction field.
        this.velocityMultiplier = multiplier;
    }

    /**
     * Returns the active pointer's horizontal velocity in pixels per second from whatever
     * movements the tracker still holds; endTouch and cancelTouch clear those movements.
     */
    float getScrollVelocity() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        //计算1000ms内的速度
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return velocityTracker.getXVelocity(activePointerId);
    }

    /**
     * Skipped when exactly one pull has happened or springAnimation.isRunning() holds. Otherwise it clears
     * the pull state and starts with zero velocity.
     */
    public void settleEdges() {
        if (activePullCount == 1) {
            return;
        }
        if (springAnimation.isRunning()) {
            return;
        }
        pullDistance = 0;
        activePullCount = 0;
        startSpring(0);
    }

    /**
     * Draws nothing and returns false, so it never asks for further frames itself; instead it
     * turns pulls into a translation of the whole list and releases into the shared spring.
     */
    private class SpringEdgeEffect extends EdgeEffect {

        /**
         * Signed multiplier, the factory's velocityMultiplier for start edges and its negation for
         * end edges.
         */
        private final float direction;
        /**
         * Starts true so a release before any pull does nothing, and guards onRelease so the
         * spring starts once per pull sequence.
         */
        private boolean released = true;

        public SpringEdgeEffect(Context context, float direction) {
            super(context);
            this.direction = direction;
        }

        @Override
        public boolean draw(Canvas canvas) {
            return false;
        }

        @Override
        public void onAbsorb(int velocity) {

            // A start edge with direction 0.3 turns an absorbed 1000 into a spring start velocity
            // of 300; an end edge gives -300.
            startSpring(velocity * direction);

        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            // Cancelling a running spring lets the finger take over the shift from wherever the
            // spring had moved it.
            if (springAnimation.isRunning()) {
                springAnimation.cancel();
            }
            activePullCount++;
            setActiveEdge(this);
            // Dividing by 3 damps the pull: a 0.06 fraction with direction 0.3 adds 0.006, which
            // is 6 px on a 1000 px tall view.
            pullDistance += deltaDistance * (direction / 3f);
            // A pull toward a disabled edge resets the accumulated distance and leaves the current
            // shift as it is.
            if ((pullDistance > 0 && startEdgeDisabled) || (pullDistance < 0 && endEdgeDisabled)) {
                pullDistance = 0;
            } else {
                setDampedScrollShift(pullDistance * (horizontal ? getWidth() : getHeight()));
            }
            released = false;
        }

        @Override
        public void onRelease() {
            if (released) return;
            // Clears the shared pull state before springing to zero from the current shift.
            pullDistance = 0;
            activePullCount = 0;
            startSpring(0);
            released = true;
        }
    }

    /**
     * Gives the top and left edges positive spring effects and the bottom and right edges negative
     * ones.
     */
    private class SpringEdgeEffectFactory extends EdgeEffectFactory {


        @Override
        protected EdgeEffect createEdgeEffect(RecyclerView view, @EdgeEffectFactory.EdgeDirection int direction) {

            switch (direction) {
                case DIRECTION_TOP:
                case DIRECTION_LEFT:
                    return new SpringEdgeEffect(getContext(), velocityMultiplier);
                case DIRECTION_RIGHT:
                case DIRECTION_BOTTOM:
                    return new SpringEdgeEffect(getContext(), -velocityMultiplier);
            }
            // Any other direction value gets RecyclerView's default edge effect.
            return super.createEdgeEffect(view, direction);
        }
    }
}
