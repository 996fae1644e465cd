/*
 * Stand-in for kankan.wheel.widget.d, the "wheel scroll" listener of the obfuscated (shrunk)
 * android-wheel library, written for this project.
 */
package kankan.wheel.widget;

public interface d {
    /** Scrolling (a drag, fling or tap) started. */
    void a(WheelView wheel);

    /** Scrolling finished; getCurrentItem() is the resting item. */
    void b(WheelView wheel);
}
