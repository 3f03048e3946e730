/*
 * Collapsible feed banner that introduces the FaceRx community. It collapses by sliding its root
 * view down by its height minus 40dp through `translationY`, which leaves a strip visible. Taps on
 * the text or the arrow call `toggle`, and the two scroll hooks collapse or expand the banner only
 * from the matching resting state. The learn-more button opens the configured group's profile and
 * logs an analytics event.
 */
package com.syvemex.truspertips.vh;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;
import java.util.Map;

public class RxFeedIntroduceFaceRxCommunityViewHolder extends CustomBaseViewHolder {
    public View textLayout;
    public TextView textView1;
    public TextView textView2;
    public ImageView arrow;
    public TextView learnMoreButton;
    /**
     * Holds the running slide, if any, so a new call to `expand` can finish it first.
     */
    protected ObjectAnimator animator;

    public RxFeedIntroduceFaceRxCommunityViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        textLayout = findViewById(R.id.text_layout);
        textView1 = findViewById(R.id.text1);
        textView2 = findViewById(R.id.text2);
        arrow = findViewById(R.id.arrow);
        learnMoreButton = findViewById(R.id.learn_more_community);
        // Colours and semi-bolds the "FaceRx" part of the text that the layout supplied.
        textView1.setText(TrusperUtils.highlightText(null, textView1.getText().toString(), "FaceRx", 0xffa63451, TypefaceFactory.getNormalSemiBoldType(getContext())));
        textLayout.setOnClickListener(v -> {
            toggle();
        });
        arrow.setOnClickListener(v -> {
            toggle();
        });
        learnMoreButton.setOnClickListener(v -> {
            long groupId = AppConfigHelper.getFaceRxGroupId();
            Intent intent = new Intent(getContext(), GroupProfileActivity.class);
            intent.putExtra(Constants.INTENT_GROUP_ID, groupId);
            getContext().startActivity(intent);
            Map<String, String> propertyValues = new HashMap<>();
            propertyValues.put("groupId", String.valueOf(groupId));
            propertyValues.put("from", "Feed");
            // Logged after the activity starts, with the group id and the fixed source "Feed".
            GlobalAnalytics.getInstance().log("CLICKED_SEE_MORE_IN_FACE_RX_GROUP", propertyValues);
        });
    }

    protected int getShrinkHeight() {
        // Offset for the collapsed state; for example, a 300px-high root at density 2 gives 300 -
        // 80 = 220px, leaving a 40dp strip showing.
        return rootView.getHeight() - TrusperUtils.dip2px(getContext(), 40.0F);
    }

    protected void toggle() {
        // The banner acts only in one of its two resting positions; during an animation the offset
        // matches neither, so the tap is ignored.
        if (rootView.getTranslationY() == 0) {
            expand(false);
        } else if (rootView.getTranslationY() == getShrinkHeight()) {
            expand(true);
        }
    }

    public void expand(boolean expand) {
        // The arrow is set before the layout check, so it flips at once even when the slide is
        // deferred.
        arrow.setImageResource(expand ? R.drawable.arrow_down_dark_pink : R.drawable.arrow_up_dark_pink);
        int height = getShrinkHeight();
        // Before layout the height is 0, and a banner 40dp tall or less gives no positive offset;
        // either way the method calls itself again in one second, and keeps doing so until a
        // positive offset exists.
        if (rootView.getHeight() <= 0 || height <= 0) {
            // not laid out yet, retry later
            rootView.postDelayed(() -> {
                expand(expand);
            }, 1000);
            return;
        }
        if (animator != null) {
            // Ending the old animator first jumps it to its final value, so two animators never
            // write `translationY` at the same time.
            animator.end();
            animator = null;
        }
        if (expand) {
            // Both directions animate between the fixed end points 0 and the shrink height, so the
            // move starts from a known offset whatever the current one is.
            animator = ObjectAnimator.ofFloat(rootView, "translationY", height, 0);
        } else {
            animator = ObjectAnimator.ofFloat(rootView, "translationY", 0, height);
        }
        if (animator != null) {
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });
            animator.start();
        }
    }

    public void scrollDownToShrink() {
        if (rootView.getTranslationY() == 0) {
            expand(false);
        }
    }

    public void scrollTopToExpand() {
        if (rootView.getTranslationY() == getShrinkHeight()) {
            expand(true);
        }
    }
}
