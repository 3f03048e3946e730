// Stand-in for ExoPlayer 2 UI: the player view: a video frame with a surface (nothing is drawn on it, as this player decodes no
// video), a subtitle view, an overlay frame and the controls, which a tap toggles when they are in use.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private final SubtitleView subtitleView;
    private final FrameLayout overlayFrameLayout;
    private final PlayerControlView controller;
    private Player player;
    private boolean useController = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XML attributes such as the resize mode or controller use are not read here, unlike
        // ExoPlayer's PlayerView. Only the setters change them.
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayFrameLayout = new FrameLayout(context);
        addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context);
        controller.setVisibility(GONE);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        // The controls never show on their own here when playback pauses or ends. ExoPlayer's
        // PlayerView shows them then by default.
        this.player = player;
        if (useController) {
            controller.setPlayer(player);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }

    public boolean getUseController() {
        return useController;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void showController() {
        if (useController) {
            controller.show();
        }
    }

    public void hideController() {
        controller.hide();
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController) {
            // Without controls a tap goes to the view's own click listener.
            return super.onTouchEvent(event);
        }
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
