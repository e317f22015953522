/*
 * Draws a tooltip bubble made of a translucent rounded rectangle and a triangular arrow on one of
 * its four sides, around inflated content holding a message and an optional cancel icon. setArrow
 * stores the side (1 left, 2 right, 3 top, 4 bottom) and a fractional position along that side,
 * rebuilds the arrow path relative to the arrow tip, reserves a strip of tooltipHeight for the
 * arrow through content margins, and invalidates. onDraw moves the canvas to the tip, draws the
 * path, then draws the rectangle over the rest of the view. showWithAnimation and
 * hideWithAnimation scale and fade around a pivot at the arrow tip, moving visibility between
 * GONE, INVISIBLE and VISIBLE.
 */
package com.google.android.material.tooltipview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import control.animation.Interpolators;
import control.tooltip.res.values.Colors;
import control.tooltip.res.values.Dimens;
import control.tooltip.res.values.Ids;
import control.tooltip.res.values.Layouts;

/**
 * 4 more flexible tooltip view</br> 4 arrow diff place support
 */
public class TooltipView extends LinearLayout {
	private LinearLayout contentLayout;
	private TextView messageView;
	private Paint backgroundPaint;
	private Path path;
	private int backgroundColor;
	/** 为了修正RoundRect的圆角，根据系统的RoundRect */
	private int radius;
	/**
	 * Codes are 1 left, 2 right, 3 top, 4 bottom; any other value leaves the path empty, the
	 * margins unchanged and the canvas untranslated.
	 */
	private int arrowPlacement;
	/**
	 * 记录bar显示位置的左边x / top的y
	 */
	private float arrowPosition = 0.5f;
	/**
	 * 绘图使用，为了切割
	 */
	private PorterDuffXfermode xfermode;
	private RectF contentRect = new RectF();
	private ImageView cancelView;
	/**
	 * Depth of the arrow strip, used both as the content margin on the arrow side and as the strip
	 * cut from the background rectangle.
	 */
	private int tooltipHeight;
	/**
	 * Length of the arrow base along the side it sits on.
	 */
	private int tooltipWidth;

	public TooltipView(Context context) {
		this(context, null);
	}

	public TooltipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Top arrow by default; setArrow below needs the field set before it runs.
		arrowPlacement = 3;
		LayoutInflater.from(context).inflate(Layouts.control_tooltip_view,
				this);
		findViews();
		// Without this, a LinearLayout with no background skips onDraw and the bubble would never
		// be painted.
		setWillNotDraw(false);
		Resources resources = getResources();
		radius = resources.getDimensionPixelSize(Dimens.op_control_radius_r12);
		tooltipHeight = resources
				.getDimensionPixelSize(Dimens.control_tooltip_height);
		tooltipWidth = resources
				.getDimensionPixelSize(Dimens.control_tooltip_width);
		initPaint();
		// The width and height are still 0 here, so the edge-snapping checks in setArrow are
		// skipped and a centred triangle is built; calling setArrow again after layout is what
		// enables snapping.
		setArrow(arrowPlacement, 0.5f);
	}

	private void initPaint() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundColor = getResources().getColor(
				Colors.op_control_system_color_tips_default);
		backgroundPaint.setColor(backgroundColor);
		// Must follow setColor, because setColor replaces the alpha channel as well as the RGB
		// channels.
		backgroundPaint.setAlpha(0xdd);
		backgroundPaint.setAntiAlias(true);
	}

	private void findViews() {
		contentLayout = (LinearLayout) findViewById(Ids.content);
		messageView = (TextView) findViewById(Ids.message);
		cancelView = (ImageView) findViewById(Ids.tooltips_cancel);
	}

	/** 更改content的位置，仅内容 */
	private void updateContentMargins() {
		// LayoutParams here is LinearLayout.LayoutParams, so the cast holds only while the
		// content's parent supplies that type.
		LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
		switch (arrowPlacement) {
		case 3: // top
			// Every margin is written on each side so switching the arrow side leaves no stale
			// margin behind.
			params.leftMargin = 0;
			params.topMargin = tooltipHeight;
			params.rightMargin = 0;
			params.bottomMargin = 0;
			break;
		case 4: // bottom
			params.leftMargin = 0;
			params.topMargin = 0;
			params.rightMargin = 0;
			params.bottomMargin = tooltipHeight;
			break;
		case 2: // right
			params.leftMargin = 0;
			params.topMargin = 0;
			params.rightMargin = tooltipHeight;
			params.bottomMargin = 0;
			break;
		case 1: // left
			params.leftMargin = tooltipHeight;
			params.topMargin = 0;
			params.rightMargin = 0;
			params.bottomMargin = 0;
			break;
		default:
			break;
		}
		contentLayout.setLayoutParams(params);

	}

	/**
	 * 这是tips消失的时候的缩小动画，显示的是渐变消失
	 */
	public void hideWithAnimation() {
		// Visibility stays VISIBLE until the animation ends, so a second call during a running
		// hide restarts it.
		if (getVisibility() == View.VISIBLE) {
			int pivotX = 0;
			int pivotY = 0;
			if (3 == arrowPlacement) {
				// The pivot is the arrow tip; for a top arrow with width 300 and position 0.5 the
				// view shrinks toward (150, 0).
				pivotX = (int) (getWidth() * arrowPosition);
				pivotY = 0;
			} else if (4 == arrowPlacement) {
				pivotX = (int) (getWidth() * arrowPosition);
				pivotY = getHeight();
			} else if (1 == arrowPlacement) {
				pivotX = 0;
				pivotY = (int) (getHeight() * arrowPosition);
			} else if (2 == arrowPlacement) {
				pivotX = getWidth();
				pivotY = (int) (getHeight() * arrowPosition);
			}
			// Shrinks from 100% to 60% while the alpha fades from 1 to 0 over the same 325 ms.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.6f,
					1.0f, 0.6f, pivotX, pivotY);
			scaleAnimation.setDuration(325);
			scaleAnimation.setInterpolator(Interpolators.EXIT_INTERPOLATOR);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(325);
			alphaAnimation.setInterpolator(Interpolators.EXIT_INTERPOLATOR);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.setDuration(325);
			animationSet.setInterpolator(Interpolators.EXIT_INTERPOLATOR);
			animationSet.addAnimation(scaleAnimation);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Going GONE at the end is what lets the next showWithAnimation pass its GONE
					// check.
					TooltipView.this.setVisibility(View.GONE);
				}
			});
			this.startAnimation(animationSet);
		}

	}

	/**
	 * 显示箭头位置
	 * 
	 * @param gravity
	 *            the direction (1 left, 2 right, 3 top, 4 bottom)
	 * @param position
	 *            the percent align of this view, and between 0-1(such as 0.5
	 *            means the center)
	 */
	public void setArrow(int gravity, float position) {
		arrowPlacement = gravity;
		arrowPosition = position;
		// Out-of-range positions are clamped, e.g. 1.4 becomes 1 and -0.2 becomes 0.
		if (arrowPosition > 1) {
			arrowPosition = 1;
		} else if (arrowPosition < 0) {
			arrowPosition = 0;
		}
		// Points are relative to the arrow tip; onDraw translates the canvas to where the tip
		// belongs.
		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		Point start = null;
		Point p1 = null;
		Point p2 = null;
		if (3 == arrowPlacement) {
			// Snap to the far edge when a centred base would cross the rounded corner: width 300,
			// tooltipWidth 40, radius 12, position 0.95 gives 285 + 20 + 12 = 317 > 300, so the
			// triangle becomes right-angled, running left from the tip and reaching radius past
			// the strip into the rectangle.
			if (getWidth() != 0
					&& (arrowPosition * getWidth() + tooltipWidth / 2 + radius > getWidth())) {
				// The snapped value is stored, so onDraw and the animation pivots use 1 rather
				// than the requested position.
				arrowPosition = 1;
				start = new Point(0, 0);
				p1 = new Point(-tooltipWidth, tooltipHeight);
				p2 = new Point(0, tooltipHeight + radius);
			} else if (getWidth() != 0
					&& (arrowPosition * getWidth() < tooltipWidth / 2 + radius)) {
				arrowPosition = 0;
				start = new Point(0, 0);
				p1 = new Point(0, tooltipHeight + radius);
				p2 = new Point(tooltipWidth, tooltipHeight);
			} else {
				// Centred triangle: tip at the origin, base spanning plus and minus half of
				// tooltipWidth at the bottom of the strip.
				start = new Point(0, 0);
				p1 = new Point(-tooltipWidth / 2, tooltipHeight);
				p2 = new Point(tooltipWidth / 2, tooltipHeight);
			}

		} else if (4 == arrowPlacement) {
			// Mirror of the top case: the tip sits at y = tooltipHeight and the base lies at y =
			// 0, with any radius extension going upward.
			if (getWidth() != 0
					&& (arrowPosition * getWidth() + tooltipWidth / 2 + radius > getWidth())) {
				arrowPosition = 1;
				start = new Point(0, tooltipHeight);
				p1 = new Point(-tooltipWidth, 0);
				p2 = new Point(0, -radius);
			} else if (getWidth() != 0
					&& (arrowPosition * getWidth() < tooltipWidth / 2 + radius)) {
				arrowPosition = 0;
				start = new Point(0, tooltipHeight);
				p1 = new Point(0, -radius);
				p2 = new Point(tooltipWidth, 0);
			} else {
				start = new Point(0, tooltipHeight);
				p1 = new Point(-tooltipWidth / 2, 0);
				p2 = new Point(tooltipWidth / 2, 0);
			}
		} else if (1 == arrowPlacement) {
			// Left and right arrows test against the height, because the base runs vertically; the
			// tip is at x = 0 and the base at x = tooltipHeight.
			if (getHeight() != 0
					&& (arrowPosition * getHeight() + tooltipWidth / 2 + radius > getHeight())) {
				arrowPosition = 1;
				start = new Point(0, 0);
				p1 = new Point(tooltipHeight + radius, 0);
				p2 = new Point(tooltipHeight, -tooltipWidth);
			} else if (getHeight() != 0
					&& (arrowPosition * getHeight() < tooltipWidth / 2 + radius)) {
				arrowPosition = 0;
				start = new Point(0, 0);
				p1 = new Point(tooltipHeight + radius, 0);
				p2 = new Point(tooltipHeight, tooltipWidth);
			} else {
				start = new Point(0, 0);
				p1 = new Point(tooltipHeight, tooltipWidth / 2);
				p2 = new Point(tooltipHeight, -tooltipWidth / 2);
			}
		} else if (2 == arrowPlacement) {
			// For a right arrow the tip is at x = tooltipHeight and the base at x = 0, and onDraw
			// shifts the origin to getWidth() - tooltipHeight.
			if (getHeight() != 0
					&& (arrowPosition * getHeight() + tooltipWidth / 2 + radius > getHeight())) {
				arrowPosition = 1;
				start = new Point(tooltipHeight, 0);
				p1 = new Point(-radius, 0);
				p2 = new Point(0, -tooltipWidth);
			} else if (getHeight() != 0
					&& (arrowPosition * getHeight() < tooltipWidth / 2 + radius)) {
				arrowPosition = 0;
				start = new Point(tooltipHeight, 0);
				p1 = new Point(-radius, 0);
				p2 = new Point(0, tooltipWidth);
			} else {
				start = new Point(tooltipHeight, 0);
				p1 = new Point(0, -tooltipWidth / 2);
				p2 = new Point(0, tooltipWidth / 2);
			}
		}

		// The points stay null for an unknown placement, leaving an empty path.
		if (null != start && null != p1 && null != p2) {
			path.moveTo(start.x, start.y);
			path.lineTo(p1.x, p1.y);
			path.lineTo(p2.x, p2.y);
			path.lineTo(start.x, start.y);
		}
		path.close();
		// Margins and a redraw are refreshed so a new side or position shows without further
		// calls.
		updateContentMargins();
		invalidate();
	}


	/**
	 * 弹出tips的方法，带缩放和渐显动画
	 */
	public void showWithAnimation() {
		// Starts only from GONE; INVISIBLE takes part in layout, and posting defers the pivot
		// maths until the pending layout has given the view a real width and height.
		if (getVisibility() == View.GONE) {
			setVisibility(View.INVISIBLE);
			post(new Runnable() {

				@Override
				public void run() {
					int pivotX = 0;
					int pivotY = 0;
					if (3 == arrowPlacement) {
						pivotX = (int) (getWidth() * arrowPosition);
						pivotY = 0;
					} else if (4 == arrowPlacement) {
						pivotX = (int) (getWidth() * arrowPosition);
						pivotY = getHeight();
					} else if (1 == arrowPlacement) {
						pivotX = 0;
						pivotY = (int) (getHeight() * arrowPosition);
					} else if (2 == arrowPlacement) {
						pivotX = getWidth();
						pivotY = (int) (getHeight() * arrowPosition);
					}
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f,
							1.0f, 0.6f, 1.0f, pivotX, pivotY);
					scaleAnimation.setDuration(325);
					scaleAnimation.setInterpolator(Interpolators.ENTER_INTERPOLATOR);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,
							1.0f);
					alphaAnimation.setDuration(325);
					alphaAnimation.setInterpolator(Interpolators.ENTER_INTERPOLATOR);
					AnimationSet animationSet = new AnimationSet(false);
					animationSet.setDuration(325);
					animationSet.setInterpolator(Interpolators.ENTER_INTERPOLATOR);
					animationSet.addAnimation(scaleAnimation);
					animationSet.addAnimation(alphaAnimation);
					animationSet.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// The view becomes VISIBLE only as the animation starts, so it never
							// shows for a frame at full size before the fade-in.
							TooltipView.this.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});
					TooltipView.this.startAnimation(animationSet);
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 下面的代码用于给背景色绘制圆角矩形
		canvas.save();
		// 用来定制箭头的位置
		if (3 == arrowPlacement) {
			// Places the origin at the arrow tip, e.g. (150, 0) for width 300 and position 0.5.
			canvas.translate(arrowPosition * getWidth(), 0);
		} else if (4 == arrowPlacement) {
			// For a bottom arrow the origin is at the top of the bottom strip, since the path's
			// tip is at y = tooltipHeight.
			canvas.translate(arrowPosition * getWidth(), getHeight()
					- tooltipHeight);
		} else if (1 == arrowPlacement) {
			canvas.translate(0, arrowPosition * getHeight());
		} else if (2 == arrowPlacement) {
			canvas.translate(getWidth() - tooltipHeight, arrowPosition
					* getHeight());
		}
		canvas.drawPath(path, backgroundPaint);
		canvas.restore();
		// SRC makes the rectangle replace, not blend over, the pixels where the arrow overlaps it
		// by radius, so the 0xdd alpha is not applied twice there.
		backgroundPaint.setXfermode(xfermode);
		// 下面的代码主要用来画圆角矩形和中间矩形
		if (arrowPlacement == 3) {
			// The rectangle excludes the arrow strip, matching the margins set in
			// updateContentMargins.
			contentRect.set(0, tooltipHeight, getWidth(), getHeight());
		} else if (arrowPlacement == 4) {
			contentRect.set(0, 0, getWidth(), getHeight() - tooltipHeight);
		} else if (arrowPlacement == 1) {
			contentRect.set(tooltipHeight, 0, getWidth(), getHeight());
		} else if (arrowPlacement == 2) {
			contentRect.set(0, 0, getWidth() - tooltipHeight, getHeight());
		}
		canvas.drawRoundRect(contentRect, radius, radius, backgroundPaint);
		// Cleared so the next frame's arrow path is drawn in the default mode.
		backgroundPaint.setXfermode(null);
	}

	/**
	 * 给tips设置取消关闭的方法
	 */
	public void setWithCancelAction(OnClickListener listener) {
		// The cancel icon appears only once a listener is given; hiding the tooltip is left to
		// that listener.
		cancelView.setVisibility(View.VISIBLE);
		cancelView.setOnClickListener(listener);
	}

	/**
	 * @param msg
	 *            更改message
	 */
	public void setmMessage(CharSequence msg) {
		messageView.setText(msg);
	}

}
