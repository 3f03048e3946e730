// Stand-in for the cn.cqut wheel picker: the same vertical wheel as the antistatic spinnerwheel stand-in
// (shows the adapter's items, scrolls, reports the chosen index).
package cn.cqut.wheel;

import android.content.Context;
import android.util.AttributeSet;

public class AbstractWheel extends antistatic.spinnerwheel.AbstractWheel {
    public AbstractWheel(Context context) {
        super(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
