package app.animation.keyframe;

import app.animation.keyframe.a_2;

public class AnimatedValueProvider<T> {

 public Object value;

 public j6.a_2 valueCallback;

 public final a_2 keyframeHelper = new a_2();

 public AnimatedValueProvider() {
  this.value = null;
 }

 public AnimatedValueProvider(Object value) {
  this.value = value;
 }

 /**
  * Ignores the helper and returns the stored value; subclasses override this to compute a result.
  */
 public T getValue(a_2 frameValueHelper) {
  return (T)this.value;
 }

 /**
  * Final, so subclasses change the result only by overriding getValue.
  */
 public final T getInterpolatedValue(float startFrame, float endFrame, Object startValue, Object endValue, float linearProgress, float interpolatedProgress, float overallProgress) {
  return this.getValue(this.keyframeHelper.h(startFrame, endFrame, startValue, endValue, linearProgress, interpolatedProgress, overallProgress));
 }

 public final void setValueCallback(j6.a_2 valueCallback) {
  this.valueCallback = valueCallback;
 }
}
