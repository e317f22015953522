/*
 * Draws an animated circular highlight behind the button's text while it is touched: pressing
 * grows and fades in a "normal" circle, and releasing expands it further while fading it out and
 * pulses a second "blur" circle. The padType layout attribute picks the drawables, sizes and scale
 * limits in onFinishInflate. These values are shared through a static cache keyed by padType,
 * which is cleared when any button detaches. onTouchEvent builds both AnimatorSets lazily and
 * flips idle so onDraw paints the circles, while the animators target the normalScale,
 * normalAlpha, blurScale and blurAlpha properties whose setters invalidate.
 */
package com.android.calculator2.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.oneplus.calculator.R;

import app.util.WindowUtils;

@SuppressLint({"AppCompatCustomView"})
public class CalculatorButton extends Button {
    /** 缓存按钮动画属性和资源，避免重复计算 */
    private static final ArrayMap<String, ButtonCacheEntry> drawableCache = new ArrayMap<>();

    /** 按住缩放动画时 alpha 值 比例,1.0f : 完全展示，0f: 完全透明 */
    private float normalAlpha = 0.85f;
    /** 按住缩放动画时 alpha 值 比例,1.0f : 完全展示，0f: 完全透明 */
    private float blurAlpha = 0.85f;
    /** 普通动画初始缩放值：比例,1.0f : 正常大小，0.5f: 缩小一半  */
    private float normalScale;
    /** 高斯动画初始缩放值：比例,1.0f : 正常大小，0.5f: 缩小一半  */
    private float blurScale;
    /** 普通动画初始缩放值：比例,1.0f : 正常大小，0.5f: 缩小一半  */
    private float normalScaleMin = 0.8f;

    /** 普通动画默认结束时alpha：比例,1.0f : 完全展示，0f: 完全透明 */
    private float normalAlphaMax = 0.9f;
    /** 普通动画默认结束时缩放值：比例,1.0f : 正常大小 */
    private float normalScaleMax = 1.5f;
    // Read once in the constructor; selects the drawables, sizes and scale limits in
    // onFinishInflate and the circle bounds in drawButtonLayers.
    private String padType;
    /** 按钮按下动画: 0-100毫秒，普通动画缩放，普通动画alpha变更*/
    public AnimatorSet pressAnimator;
    /** 按钮抬起动画: 普通动画缩放和alpha变更，高斯动画缩放和alpha变更 */
    public AnimatorSet releaseAnimator;
    /** 普通圆形背景 */
    private Drawable normalDrawable;
    private int buttonHeight;
    private int buttonWidth;
    private Drawable blurDrawable;
    // While true, onDraw skips the circles; any touch event sets it false, and the release set's
    // end listener sets it back to true.
    private boolean idle = true;
    private int blurPressColor;
    // When nonzero, used in place of the left compound drawable's intrinsic width when centering
    // it in applyCompoundTranslation.
    private int drawableWidth = 0;

    private Context context;

    private Boolean pressed;
    public CalculatorButton(Context context) {
        this(context, null);
    }

    public CalculatorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorButton);
        // Index 0 is the first attribute declared in the CalculatorButton styleable; the array is
        // recycled right after this single read.
        padType = a.getString(0);
        a.recycle();
    }

    /** 从缓存读取按钮资源，缓存中没有数据时构建并缓存 */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButtonCacheEntry entry = drawableCache.get(padType);
        // The cache is used only when both cached drawables expose a ConstantState, so that
        // newDrawable can give this button its own Drawable objects instead of sharing the cached
        // ones.
        if (entry != null && entry.normalDrawable.getConstantState() != null && entry.blurDrawable.getConstantState() != null) {
                normalScaleMax = entry.normalScaleMax;
                normalScaleMin = entry.normalScaleMin;
                normalDrawable = entry.normalDrawable.getConstantState().newDrawable();
                blurDrawable   = entry.blurDrawable.getConstantState().newDrawable();
                // The copies are tinted with the same input background color that was applied when
                // the entry was built.
                int background = getContext().getColor(R.color.calculator_input_bg);
                COUITintUtil.tintDrawable(normalDrawable, background);
                COUITintUtil.tintDrawable(blurDrawable, background);
                buttonHeight = entry.buttonHeight;
                buttonWidth = entry.buttonWidth;
        }else {
            // Each case chooses a drawable pair, a pair of dimension resources and scale limits; a
            // field a case leaves untouched keeps its default. For example "tab" ends with max 1.5
            // and min 0.8, while "port55" gets 1.3 and 1.0, so its press starts at full size.
            switch (padType) {
                case "port":
                case "FloatWindow": {
                    normalScaleMax = 1.2f;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port_width);
                    break;
                }
                case "port55": {
                    normalScaleMax = 1.3f;
                    normalScaleMin = 1.f;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle_55);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle_55);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port55_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port55_width);
                    break;
                }
                case "port37": {
                    normalScaleMax = 1.3f;
                    normalScaleMin = 1.f;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle_55);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle_55);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port55_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port55_width);
                    break;
                }
                case "port73": {
                    normalScaleMax = 1.3f;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle_55);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle_55);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port73_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port73_width);
                    break;
                }
                case "tab": {
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_tab_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_tab_width);
                    break;
                }
                case "land": {
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle_land);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle_land);
                    normalScaleMax = 1.5f;
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_land_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_land_width);
                    break;
                }
                case "convert": {
                    normalScaleMax = 1.2f;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_convert_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_convert_width);
                    break;
                }
                case "temperature_sign": {
                    normalScaleMax = 1.5f;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    // The cast binds before the multiplication, so a convert height of 40.5 px
                    // gives 40 * 2 = 80.
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_convert_height) * 2;
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_convert_width);
                    break;
                }
                default: {
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port_width);
                    break;
                }
            }
            // The entry holds the same Drawable objects this button uses, so the tint applied
            // below also lands on this button's own drawables.
            ButtonCacheEntry newEntry = new ButtonCacheEntry();
            newEntry.normalScaleMax = normalScaleMax;
            newEntry.normalScaleMin = normalScaleMin;
            newEntry.normalDrawable = normalDrawable;
            newEntry.blurDrawable   = blurDrawable;
            newEntry.buttonHeight   = buttonHeight;
            newEntry.buttonWidth    = buttonWidth;
            int background = getContext().getColor(R.color.calculator_input_bg);
            COUITintUtil.tintDrawable(newEntry.normalDrawable, background);
            COUITintUtil.tintDrawable(newEntry.blurDrawable, background);
            drawableCache.put(padType, newEntry);
        }
    }
    // Each setter stores the animated value and invalidates so that the next onDraw uses it.
    private void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
        invalidate();
    }
    private void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
        invalidate();
    }
    private void setNormalScale(float normalScale) {
        this.normalScale = normalScale;
        invalidate();
    }
    private void setBlurScale(float blurScale) {
        this.blurScale = blurScale;
        invalidate();
    }

    /** 绘制按钮位图 */
    private void drawButtonLayers(Canvas canvas) {
        // The measured size is read on every draw and overwrites the resource-derived values held
        // in these fields.
        buttonHeight = getHeight();
        buttonWidth = getWidth();

        // Default bounds are a square with the height as its side, centered horizontally: a view
        // 200 wide and 120 high gives left 40, right 160, top 0, bottom 120.
        int left = (int) ((buttonWidth - buttonHeight) / 2.0 );
        int right = (int) (buttonWidth  - left);
        int top = 0;
        int bottom = buttonHeight;
        // 绘制普通圆
        int centerX = buttonWidth / 2;
        int centerY = buttonHeight / 2;
        // "convert" uses a square with the width as its side, centered vertically: 100 wide and
        // 160 high gives top 30, bottom 130.
        if ("convert".equals(padType)) {
            top = (int) ((buttonHeight - buttonWidth) / 2.0);
            bottom = (int) (buttonHeight - top);
            left = 0;
            right = buttonWidth;
        }

        if ("port55".equals(padType)
                || "land55".equals(padType)
                || "port73".equals(padType)
                || "temperature_sign".equals(padType)) {
            // These types size the circle from half the drawable's intrinsic size, and Math.abs
            // keeps the offsets non-negative. Height 150 with intrinsic height 200 gives top
            // |150-100|/2 = 25 and bottom 125; width 180 with intrinsic width 200 gives left 40
            // and right 140.
            top = Math.abs(buttonHeight - normalDrawable.getIntrinsicHeight() / 2) / 2;
            left = Math.abs(buttonWidth - normalDrawable.getIntrinsicWidth() / 2) / 2;
            right = normalDrawable.getIntrinsicWidth() / 2 + left;
            bottom = buttonHeight - top;
        }
        if ("land".equals(padType)) {
            top = (buttonHeight - normalDrawable.getIntrinsicHeight() / 2);
            // "land" clamps negative offsets to 0 instead: height 80 with intrinsic height 200
            // gives 80-100 = -20, so top 0 and bottom 80.
            top = top <= 0 ? 0 : top / 2;

            left = (buttonWidth - normalDrawable.getIntrinsicWidth() / 2);
            left = left <= 0 ? 0 : left / 2;
            right = buttonWidth - left;
            bottom = buttonHeight - top;
        }
        if ("port37".equals(padType)) {
            // Only the horizontal span is recomputed here; top stays at the default 0.
            left = Math.abs(buttonWidth - normalDrawable.getIntrinsicWidth() / 2) / 2;
            right = normalDrawable.getIntrinsicWidth() / 2 + left;
            bottom = buttonHeight;
        }

        // Each circle is scaled about the view center inside its own save/restore, so its scale
        // affects neither the other circle nor the text drawn later. Alpha is mapped onto 0–255,
        // so 0.9 becomes 229.
        canvas.save();
        canvas.scale(normalScale, normalScale, centerX, centerY);
        normalDrawable.setAlpha((int) (normalAlpha * 255));
        normalDrawable.setBounds(left, top, right, bottom);
        normalDrawable.draw(canvas);
        canvas.restore();

        // 绘制高斯圆形
        canvas.save();
        canvas.scale(blurScale, blurScale, centerX, centerY);
        blurDrawable.setBounds(left, top, right, bottom);

        blurDrawable.setAlpha((int) (blurAlpha * 255));
        blurDrawable.draw(canvas);
        canvas.restore();
    }

    /** 抬起动画 */
    private void startRelease() {
        // Ending a running press snaps it to scale 1.1 and alpha normalAlphaMax, which are exactly
        // the values the release animations start from.
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.end();
        }
        if (releaseAnimator != null) {
            releaseAnimator.start();
        }
    }

    /** 按下动画 */
    private void startPress(MotionEvent event) {
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            // end() fires animationEndListener synchronously and sets idle to true, so idle is
            // reset to false to keep the circles drawing.
            releaseAnimator.end();
            idle = false;
        }
        if (pressAnimator != null) {
            if (pressAnimator.isRunning()) {
                pressAnimator.end();
            }
            // Each down restarts the press from normalScaleMin and alpha 0.
            pressAnimator.start();
        }
        invalidate();
    }

    private void onRelease(MotionEvent event) {
        startRelease();
        invalidate();
    }

    // Start and end values are captured at build time, after onFinishInflate has set
    // normalScaleMin and normalScaleMax; later changes to those fields do not reach animators that
    // are already built.
    private void ensureAnimators() {
        if (pressAnimator == null) {
            buildPressAnimator();
        }
        if (releaseAnimator == null) {
            buildReleaseAnimator();
        }
    }

    /**
     * 构建抬起动画
     */
    private void buildReleaseAnimator() {
        // 普通动画scale 1.1 - normalScaleMax, alpha 0.9 - 0;高斯动画 alpha 0 - 0.9 - 0
        PathInterpolator pathInterpolator = new PathInterpolator(0.0f, 0, 0.6f, 1.0f);
        releaseAnimator = new AnimatorSet();
        // 默认缩放值是1.5 然后缩放动画调整为1.1 - 1.5
        ObjectAnimator normalScaleAnim = ObjectAnimator.ofFloat(this, "normalScale", 1.1f, normalScaleMax);
        // The normal circle grows from 1.1 to normalScaleMax and fades out over 160 ms; for
        // "port55" it grows from 1.1 to 1.3.
        normalScaleAnim.setDuration(160);
        normalScaleAnim.setInterpolator(pathInterpolator);
        // 默认alpha值是0.9 - 0
        ObjectAnimator normalAlphaAnim = ObjectAnimator.ofFloat(this, "normalAlpha", normalAlphaMax, 0f);
        normalAlphaAnim.setDuration(160);
        normalAlphaAnim.setInterpolator(pathInterpolator);

        // alpha 0 - 0.9 - 0
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofKeyframe(
                "blurAlpha",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.5f, normalAlphaMax),
                Keyframe.ofFloat(1f, 0f)
        );
        // 高斯透明度动画
        ObjectAnimator blurAlphaAnim = ObjectAnimator.ofPropertyValuesHolder(this, pvhAlpha);
        // The keyframes at fractions 0, 0.5 and 1 make blur alpha rise to normalAlphaMax and fall
        // back to 0 across the interpolated 400 ms.
        blurAlphaAnim.setDuration(400);
        blurAlphaAnim.setInterpolator(pathInterpolator);

        // 高斯缩放动画
        ObjectAnimator blurScaleAnim = ObjectAnimator.ofFloat(this, "blurScale", 1.1f, normalScaleMax);
        blurScaleAnim.setDuration(400);
        blurScaleAnim.setInterpolator(pathInterpolator);

        // All four animations start together, so the set ends after the 400 ms blur animations,
        // and only then does the listener set idle.
        releaseAnimator.play(normalScaleAnim).with(normalAlphaAnim).with(blurScaleAnim).with(blurAlphaAnim);
        // 添加监听器动画结束，隐藏高斯
        releaseAnimator.addListener(animationEndListener);
    }

    /** 构建按下动画 */
    private void buildPressAnimator() {
        pressAnimator = new AnimatorSet();
        // Duration and interpolator set on the AnimatorSet are applied to both child animators.
        pressAnimator.setDuration(100); // 总时长100ms
        pressAnimator.setInterpolator(new PathInterpolator(0.3f, 0f, 1f, 1f));
        // 普通动画缩放 normalScaleMin - 1.1, alpha 0 - 0.9
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(this, "normalScale",normalScaleMin, 1.1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "normalAlpha", 0f, normalAlphaMax);
        pressAnimator.play(scaleUp).with(alpha);
    }

    /** 根据上方或左侧的 compound drawable 平移画布，使其居中 */
    private Canvas applyCompoundTranslation(Canvas canvas) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Indices 0 and 1 are the left and top drawables; a top drawable takes precedence and the
        // right and bottom ones are ignored.
        Drawable leftDrawable = compoundDrawables[0];
        Drawable topDrawable = compoundDrawables[1];
        if (topDrawable != null) {
            // A top drawable 48 high with padding 8 on a view 120 wide gives (48+8-120)/2 = -32,
            // which shifts the content up 32.
            float translateY = (float) (topDrawable.getIntrinsicHeight() + getCompoundDrawablePadding() - getWidth()) / 2;
            canvas.translate(0f,translateY);
        } else if (leftDrawable != null) {
            float translateX = (float) (leftDrawable.getIntrinsicWidth() + getCompoundDrawablePadding() - getWidth()) / 2;
            int currentY = 0;
            // With an intrinsic width of 60, drawableWidth 40, padding 8 and view width 120,
            // currentY is 10 and translateX is -36, so the canvas moves right 36 and down 10.
            if (drawableWidth != 0) {
                currentY = (leftDrawable.getIntrinsicWidth() - drawableWidth) / 2;
                translateX = (float) (drawableWidth + getCompoundDrawablePadding() - getWidth()) / 2;
            }
            canvas.translate(- translateX,currentY);
        }
        return canvas;
    }
    /** 着色 */
    private void applyBlurPressTint(Drawable drawable, int attr) {
        Drawable wrappedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
        int[][] stateSet = {
                {android.R.attr.state_selected},
                {}
        };

        StateListDrawable selector = new StateListDrawable();
        selector.addState(stateSet[0], wrappedDrawable);
        selector.addState(stateSet[1], wrappedDrawable);

        // Both rows of the state set get the same color looked up for attr, so the tint is
        // identical whether or not the drawable is selected.
        int[] colors = {COUIContextUtil.getAttrColor(context, attr, 0), COUIContextUtil.getAttrColor(context, attr, 0)};

        ColorStateList colorStateList = new ColorStateList(stateSet, colors);

        androidx.core.graphics.drawable.DrawableCompat.setTintList(wrappedDrawable, colorStateList);
    }

    // Shared by the release set; setting idle here stops onDraw from painting the circles once the
    // release finishes.
    private Animator.AnimatorListener animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // 抬起动画完成主动隐藏高斯区域
            idle = true;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cache is static, so any detaching button empties it for all of them, and the next
        // button of each type to inflate rebuilds and re-tints its entry.
        if (drawableCache.size() != 0) {
            drawableCache.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circles are drawn before the translation below, so they stay centered on the view
        // while only the text and compound drawables shift.
        if (!idle) {
            drawButtonLayers(canvas);
        }
        canvas = applyCompoundTranslation(canvas);
        super.onDraw(canvas);

     }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 确保动画已构建
        ensureAnimators();
        // Set on every event, including moves, so the circles draw from the first contact.
        idle = false;
        boolean superResult = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                if (isEnabled()) {
                    // Background preloading happens only for enabled buttons; the press animation
                    // runs either way.
                    WindowUtils.preloadDataInBackground(context);
                }
                startPress(event);
                return superResult;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                pressed = false;
                onRelease(event);
                // Release events always report false, whatever the superclass returned.
                return false;
        }
        return superResult;
    }

    /** 按键着色协议 */
    public void setBlurPressColor(int newPressColor) {
        blurPressColor = newPressColor;
        // The value is passed on as a theme attribute to look up, and both circle drawables
        // receive the resulting tint.
        applyBlurPressTint(normalDrawable,newPressColor);
        applyBlurPressTint(blurDrawable,newPressColor);
    }

    public String getPadType() {
        return padType;
    }

    public void setDrawableWidth(int width) {
        // No invalidate here; the new width takes effect on the next draw.
        drawableWidth = width;
    }

    // One entry per padType holding what onFinishInflate needs to skip resource lookups.
    private static class ButtonCacheEntry {
        float normalScaleMax;
        float normalScaleMin;
        Drawable normalDrawable;
        Drawable blurDrawable;
        int buttonHeight;
        int buttonWidth;
    }
}
