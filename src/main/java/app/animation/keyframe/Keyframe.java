/*
 * Describes one animation segment between a start and end value, placed on a 0..1 progress scale
 * of its composition. Progress bounds and unboxed start and end values are computed on first read
 * and then cached in fields, with sentinel defaults meaning "not yet computed". containsProgress
 * tests against the cached bounds, and isHold reports a segment with no interpolators.
 */
package app.animation.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {

 public final LottieComposition composition;
 public final Object startValue;
 public Object endValue;
 public final Interpolator startInterpolator;
 public final Interpolator endInterpolator;
 public final Interpolator yInterpolator;
 public final float startFrame;
 public Float endFrame;
 /**
  * Both float fields start at a sentinel; the getters treat it as unset, unbox the Object value on
  * the first call and keep the result.
  */
 public float startValueFloat = -3987645.8F;
 public float endValueFloat = -3987645.8F;
 /**
  * Same lazy scheme for int values, unboxed from startValue or endValue on the first getter call.
  */
 public int startValueInt = 784923401;
 public int endValueInt = 784923401;
 /**
  * Float.MIN_VALUE marks a bound as uncomputed. Once endProgress is cached, a later change to
  * endFrame is not reflected in it.
  */
 public float startProgress = Float.MIN_VALUE;
 public float endProgress = Float.MIN_VALUE;
 public PointF startPathPoint = null;
 public PointF endPathPoint = null;

 public boolean containsProgress(float progress) {
  // The range is half-open: with bounds 0.5 and 0.75, a progress of 0.75 gives false.
  return progress >= this.getStartProgress() && progress < this.getEndProgress();
 }

 /**
  * Without a composition the keyframe spans 0..1. For example, startFrame 30, start frame 0 and 60 frames
  * give 0.5.
  */
 public float getStartProgress() {
  LottieComposition composition = this.composition;
  if (composition == null) {
   return 0.0F;
  } else {
   if (this.startProgress == Float.MIN_VALUE) {
    this.startProgress = (this.startFrame - composition.getStartFrame()) / this.composition.getDurationFrames();
   }

   return this.startProgress;
  }
 }

 /**
  * A null endFrame runs to 1.0. For example, start 0.5, startFrame 30, endFrame 45 and 60 frames give
  * 0.75.
  */
 public float getEndProgress() {
  if (this.composition == null) {
   return 1.0F;
  } else {
   if (this.endProgress == Float.MIN_VALUE) {
    if (this.endFrame == null) {
     this.endProgress = 1.0F;
    } else {
     float start = this.getStartProgress();
     float end = this.endFrame;
     this.endProgress = start + (end - this.startFrame) / this.composition.getDurationFrames();
    }
   }

   return this.endProgress;
  }
 }

 public float getStartValueFloat() {
  if (this.startValueFloat == -3987645.8F) {
   // The cast unboxes a Float; a null startValue throws NullPointerException and any other type
   // throws ClassCastException.
   this.startValueFloat = (float) startValue;
  }

  return this.startValueFloat;
 }

 public float getEndValueFloat() {
  if (this.endValueFloat == -3987645.8F) {
   this.endValueFloat = (float) endValue;
  }
  return this.endValueFloat;
 }

 public int getStartValueInt() {
  if (this.startValueInt == 784923401) {
   // Unboxes an Integer, failing the same way on null or on another type.
   this.startValueInt = (int) startValue;
  }
  return this.startValueInt;
 }

 public int getEndValueInt() {
  if (this.endValueInt == 784923401) {
   this.endValueInt = (int) endValue;
  }
  return this.endValueInt;
 }

 /**
  * True only when all three interpolators are null, as with the one- and two-value constructors.
  */
 public boolean isHold() {
  return (this.startInterpolator == null && this.endInterpolator == null && this.yInterpolator == null);
 }

 public Keyframe createKeyframe(Object startValue, Object endValue) {
  return new Keyframe(startValue, endValue);
 }
 /**
  * No composition, so the progress bounds are 0 and 1 and the frame arguments never affect them.
  */
 public Keyframe(T value) {
  this(null, value, value, null, null, null, Float.MIN_VALUE, Float.MAX_VALUE);
 }

 public Keyframe(T startValue, T endValue) {
  this(null, startValue, endValue, null, null, null, Float.MIN_VALUE, Float.MAX_VALUE);
 }

 /**
  * startInterpolator is always null here; only the end and y interpolators are kept.
  */
 public Keyframe(LottieComposition composition, T startValue, T endValue,
                 Interpolator endInterpolator, Interpolator yInterpolator,
                 float startFrame, Float endFrame) {
  this.composition = composition;
  this.startValue = startValue;
  this.endValue = endValue;
  this.startInterpolator = null;
  this.endInterpolator = endInterpolator;
  this.yInterpolator = yInterpolator;
  this.startFrame = startFrame;
  this.endFrame = endFrame;
 }

 public Keyframe(LottieComposition composition, T startValue, T endValue,
                 Interpolator startInterpolator, Interpolator endInterpolator, Interpolator yInterpolator,
                 float startFrame, Float endFrame) {
  this.composition = composition;
  this.startValue = startValue;
  this.endValue = endValue;
  this.startInterpolator = startInterpolator;
  this.endInterpolator = endInterpolator;
  this.yInterpolator = yInterpolator;
  this.startFrame = startFrame;
  this.endFrame = endFrame;
 }

 /**
  * endInterpolator and yInterpolator stay null, so isHold depends only on startInterpolator.
  */
 public Keyframe(LottieComposition composition, T startValue, T endValue,
                 Interpolator startInterpolator, float startFrame, Float endFrame) {
  this.composition = composition;
  this.startValue = startValue;
  this.endValue = endValue;
  this.startInterpolator = startInterpolator;
  this.endInterpolator = null;
  this.yInterpolator = null;
  this.startFrame = startFrame;
  this.endFrame = endFrame;
 }

 @Override
 public String toString() {
  return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator=" + startInterpolator + '}';
 }
}
