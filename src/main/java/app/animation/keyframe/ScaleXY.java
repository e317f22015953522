/*
 * Mutable pair of x and y scale factors that defaults to 1 and 1; isEqualTo compares both using
 * exact float equality.
 */
package app.animation.keyframe;

public class ScaleXY {
 public float scaleX;
 public float scaleY;

 public ScaleXY() {
  this(1, 1);
 }

 public ScaleXY(float scaleX, float scaleY) {
  this.scaleX = scaleX;
  this.scaleY = scaleY;
 }

 public boolean isEqualTo(float x, float y) {
  return this.scaleX == x && this.scaleY == y;
 }

 public float getScaleX() {
  return this.scaleX;
 }

 public float getScaleY() {
  return this.scaleY;
 }

 public void setScale(float x, float y) {
  this.scaleX = x;
  this.scaleY = y;
 }

 @Override
 public String toString() {
  // Formats as, for example, 2.0x0.5.
  return this.getScaleX() + "x" + this.getScaleY();
 }
}
