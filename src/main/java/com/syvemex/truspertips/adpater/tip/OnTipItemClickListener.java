/*
 * Resolves a tapped list item to something that can be opened and starts the matching screen. The
 * unwrapping runs in a fixed order, so one wrapper may hold the next.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Opens the tip behind a tapped list item: a MessageData, or one wrapped in an ItemData or a
 * ShopProfileSuperModel; a ThreadData opens its post. Other items are ignored.
 */
public class OnTipItemClickListener {

    protected Context mContext;

    public OnTipItemClickListener(Context context) {
        this.mContext = context;
    }

    public void onItemClick(Object data, View view, int position, long id) {
        // ItemData is unwrapped first, so an ItemData holding a ShopProfileSuperModel still
        // reaches the MessageData check in the same call.
        if (data instanceof ItemData) {
            data = ((ItemData) data).data;
        }
        if (data instanceof ShopProfileSuperModel) {
            data = ((ShopProfileSuperModel) data).messageData;
        }
        // Opens the tip through IntentManager.Tip.view, passing an empty string and zero as the
        // remaining arguments.
        if (data instanceof MessageData) {
            IntentManager.Tip.view(mContext, (MessageData) data, "", mContext, 0);
        } else if (data instanceof ThreadData && ((ThreadData) data).getMessageData() != null) {
            mContext.startActivity(new Intent(mContext, PostDetailActivity.class)
                    .putExtra(Constants.HELPOUTID, ((ThreadData) data).getMessageData().getMessageID()));
        }
    }
}
