package com.syvemex.truspertips.utils.helper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The "more" menu of a tip page: copy or share the tip's link. The listener is told to refresh the
 * page after an action.
 */
public class TipMoreOptionHelper {

    public interface UpdateTipStateListener {
        void update();
    }

    private final Context context;
    private final int launchType;
    private final MessageData messageData;
    private UpdateTipStateListener listener;

    public TipMoreOptionHelper(Context context, int launchType, MessageData messageData) {
        this.context = context;
        this.launchType = launchType;
        this.messageData = messageData;
    }

    public void setListener(UpdateTipStateListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        if (anchor == null || messageData == null) {
            return;
        }
        final String link = TrusperUtils.constructWebsiteLink(messageData.getTitle(), messageData.getMessageID());
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, 1, 1, "Copy link");
        menu.getMenu().add(0, 2, 2, "Share");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                TrusperUtils.copy(link, context);
                TrusperUtils.showToast("Link copied");
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
                context.startActivity(Intent.createChooser(intent, "Share"));
            }
            if (listener != null) {
                listener.update();
            }
            return true;
        });
        menu.show();
    }
}
