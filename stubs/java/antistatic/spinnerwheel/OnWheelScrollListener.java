// Stand-in for the antistatic spinnerwheel library (wheel pickers): told when a scroll starts and settles.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
