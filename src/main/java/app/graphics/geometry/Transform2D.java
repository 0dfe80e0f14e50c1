/*
 * Declares a 2D transform type whose six-float constructor keeps none of its arguments.
 */
package app.graphics.geometry;

public class Transform2D
{
  public Transform2D(float m0, float m1, float m2, float m3, float m4, float m5) {}
}
