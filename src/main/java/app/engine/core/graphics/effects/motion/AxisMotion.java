package app.engine.core.graphics.effects.motion;

/**
 * How a model moves along its axes; a quad keeps its style here.
 */
public class AxisMotion {

    public int style;
}
