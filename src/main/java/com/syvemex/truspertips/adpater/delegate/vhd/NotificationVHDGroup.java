/*
 * Chooses between two row types for a notification list: message rows for MessageData whose type
 * is 2, and activity rows for everything else. The constructor registers both delegates with the
 * group. getVHDelegate routes each item, passing the group's obj on to the message delegate so
 * that its holders can get a remover.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegateGroup;
import com.syvemex.truspertips.adpater.profile.ActivitiesRecyclerAdapter;
import com.syvemex.truspertips.adpater.profile.MessageRecyclerAdapter;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

public class NotificationVHDGroup extends VHDelegateGroup {

    protected MessageVHD messageVHD = new MessageVHD();
    protected ActivityVHD activityVHD;

    public NotificationVHDGroup() {
        activityVHD = new ActivityVHD();
        setVhDelegates(new VHDelegate[]{messageVHD, activityVHD});
    }

    @Override
    public VHDelegate getVHDelegate(Object data) {
        // Only a MessageData of type 2 becomes a message row; any other object, including null,
        // gets the activity delegate.
        if ((data instanceof MessageData) && ((MessageData) data).getType() == 2) {
            return messageVHD.setObj(obj);
        }
        return activityVHD;
    }

    public static class MessageVHD extends SimpleVHDelegate {
        @Override
        protected int getItemViewLayoutId() {
            return R.layout.item_message_new;
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            MessageRecyclerAdapter.MessageViewHolder messageViewHolder = new MessageRecyclerAdapter.MessageViewHolder(getItemView(parent));
            // obj is used as the remover only if it implements MessageRemover; otherwise the
            // holder is built without one.
            if (obj instanceof MessageRecyclerAdapter.MessageViewHolder.MessageRemover) {
                messageViewHolder.setRemover((MessageRecyclerAdapter.MessageViewHolder.MessageRemover) obj);
            }
            return messageViewHolder;
        }
    }

    public static class ActivityVHD extends SimpleVHDelegate {
        @Override
        protected int getItemViewLayoutId() {
            return R.layout.item_activity_layout;
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new ActivitiesRecyclerAdapter.NewActivityViewHolder(getItemView(parent));
        }
    }
}
