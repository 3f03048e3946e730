// Stand-in for the antistatic spinnerwheel library (wheel pickers): told when the chosen item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
