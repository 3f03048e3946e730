/*
 * Shows post summaries and chooses between two row types. Posts that PostPageFactory classifies as
 * video tips use a PostSummaryToroViewHolder, and all other items use a plain
 * PostSummaryViewHolder. Both row types link their holder to the RecyclerView's adapter when that
 * adapter is a BasicAdvancedAdapter.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.PostSummaryToroViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegateGroup;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.vh.PostSummaryViewHolder;
import com.syvemex.truspertips.widget.custom.PostPageFactory;
import com.syvemex.truspertips.widget.custom.PostSummaryToroView;
import com.syvemex.truspertips.widget.custom.PostSummaryView;

public class InspirePostVHDGroup extends VHDelegateGroup {

    public InspirePostVHDGroup() {
        this( new PostSummaryVideoVHD(), new PostSummaryVHD());
    }

    /**
     * getVHDelegate uses positions 0 and 1, so any delegates passed here must put the video
     * delegate first and the general delegate second.
     */
    public InspirePostVHDGroup(VHDelegate... delegates) {
        super(delegates);
    }

    @Override
    public VHDelegate getVHDelegate(Object data) {
        if (data instanceof ThreadData) {
            // The post type is worked out from the thread's message data, with null as the second
            // argument. Only TYPE_VIDEO_TIP selects the video delegate, and anything that is not a
            // ThreadData falls back to position 1.
            PostPageFactory.POST_TYPE postType = PostPageFactory.getPostType(((ThreadData) data).getMessageData(), null);
            if (PostPageFactory.POST_TYPE.TYPE_VIDEO_TIP.equals(postType)) {
                return vhDelegates[0];
            }
        }
        return vhDelegates[1];
    }

    public static class PostSummaryVHD extends SimpleVHDelegate {

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            PostSummaryViewHolder viewHolder = new PostSummaryViewHolder(new PostSummaryView(parent.getContext()));
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                // The adapter link happens only when the parent is a RecyclerView whose adapter is
                // a BasicAdvancedAdapter. In any other case the holder is returned without it.
                if (recyclerView.getAdapter() instanceof BasicAdvancedAdapter) {
                    viewHolder.bindAdapter((BasicAdvancedAdapter) recyclerView.getAdapter());
                }
            }
            return viewHolder;
        }
    }

    public static class PostSummaryVideoVHD extends SimpleVHDelegate {

        @Override
        public BasicViewHolder createItemViewHolder(final ViewGroup parent) {
            return new PostSummaryToroViewHolder(new PostSummaryToroView(parent.getContext())) {
                PostSummaryViewHolder postSummaryViewHolder;

                @Override
                public void initView(View rootView) {
                    super.initView(rootView);
                    // A second, plain summary holder is wrapped around the same root view, so the
                    // video row also gets the normal summary binding and the adapter link.
                    postSummaryViewHolder = new PostSummaryViewHolder(rootView);
                    if (parent instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) parent;
                        if (recyclerView.getAdapter() instanceof BasicAdvancedAdapter) {
                            postSummaryViewHolder.bindAdapter((BasicAdvancedAdapter) recyclerView.getAdapter());
                        }
                    }
                }

                @Override
                public void setData(ThreadData data) {
                    // The plain summary binding runs first and the video holder's own binding runs
                    // after it. The null check covers the case where the inner holder has not been
                    // created yet.
                    if (postSummaryViewHolder != null) {
                        postSummaryViewHolder.setData(data);
                    }
                    super.setData(data);
                }
            };
        }
    }
}
