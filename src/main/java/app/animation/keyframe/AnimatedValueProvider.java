/*
 * Supplies a fixed value for any frame: getInterpolatedValue fills the shared keyframeHelper with
 * the current frame and progress data and passes it to getValue, which by default ignores it and
 * returns value cast to T.
 */
package app.animation.keyframe;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class AnimatedValueProvider<T> {

 public Object value;

 public BaseKeyframeAnimation valueCallback;

 /**
  * One instance is reused for every call, so each call overwrites the frame data from the previous
  * one.
  */
 public final LottieFrameInfo keyframeHelper = new LottieFrameInfo();

 public AnimatedValueProvider() {
  this.value = null;
 }

 public AnimatedValueProvider(Object value) {
  this.value = value;
 }

 public T getValue(LottieFrameInfo frameValueHelper) {
  return (T)this.value;
 }

 public final T getInterpolatedValue(float startFrame, float endFrame, Object startValue, Object endValue, float linearProgress, float interpolatedProgress, float overallProgress) {
  return this.getValue(this.keyframeHelper.set(startFrame, endFrame, startValue, endValue, linearProgress, interpolatedProgress, overallProgress));
 }

 public final void setValueCallback(BaseKeyframeAnimation valueCallback) {
  this.valueCallback = valueCallback;
 }
}
