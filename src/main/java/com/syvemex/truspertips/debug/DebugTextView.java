/*
 * A TextView for debug panel output that decides its own visibility. When attached to a window
 * outside the layout editor it turns GONE whenever shouldShowed is false. In the editor it is
 * forced visible so layouts still preview it.
 */
package com.syvemex.truspertips.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 输出 debug 面板信息的 TextView
 */
public class DebugTextView extends AppCompatTextView {

    protected static boolean followDebugTool = true; // 跟随 DebugTool App 输出开关
    protected static boolean showed = true; // 总输出开关
    public static boolean shouldShowed() {
        // Always false, so every DebugTextView on a real screen ends up GONE.
        return false;
    }

    public static void setFollowDebugTool(boolean follow) {
        followDebugTool = follow;
    }

    public static void showed(View view, Boolean show) {
    }

    /**
     * Changes visibility only for DebugTextView instances; any other view is left as is.
     */
    private static void setVisibilityIfDebugView(int visibility, View view) {
        if (view instanceof DebugTextView) {
            view.setVisibility(visibility);
        }
    }

    public DebugTextView(Context context) {
        super(context);
    }

    public DebugTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            setVisibility(VISIBLE);
            return;
        }


        if (!shouldShowed()) {
            setVisibility(View.GONE);
        }
    }

}
