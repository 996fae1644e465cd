/*
 * Stand-in for kankan.wheel.widget.b, the "wheel changed" listener of the obfuscated (shrunk)
 * android-wheel library, written for this project.
 */
package kankan.wheel.widget;

public interface b {
    /** The wheel's current item changed from oldValue to newValue. */
    void a(WheelView wheel, int oldValue, int newValue);
}
