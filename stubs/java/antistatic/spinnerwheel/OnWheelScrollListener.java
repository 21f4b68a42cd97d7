// Stands in for android-spinnerwheel's antistatic.spinnerwheel.OnWheelScrollListener (no registry
// serves the library): told when the user starts and stops dragging a wheel.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
