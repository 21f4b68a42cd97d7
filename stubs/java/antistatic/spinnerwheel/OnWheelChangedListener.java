// Stands in for android-spinnerwheel's antistatic.spinnerwheel.OnWheelChangedListener (the library is
// distributed as source only, no registry serves it): told when a wheel's current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
