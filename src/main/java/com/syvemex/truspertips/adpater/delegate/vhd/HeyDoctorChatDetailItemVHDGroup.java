/*
 * Renders a doctor chat as a list of messages, putting the signed-in user's messages on the right
 * and everyone else's on the left. getVHDelegate picks one of two delegates by comparing each
 * message's from_id with heyDocUser's id. Every view holder is an inner class, so all of them
 * share the group's message list, user cache and remembered doctor name. setData(List) must get
 * the same list the adapter shows, because binding a row reads the previous row from it to decide
 * whether to show a timestamp. Binding an unread message from the other party also tells the
 * server it has been read.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegateGroup;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.heydoc.HeyDocMessage;
import com.syvemex.truspertips.model.heydoc.HeyDocUser;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.HeyDoctorApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.CustomLinkMovementMethod;

import java.util.Date;
import java.util.List;

@Deprecated
public class HeyDoctorChatDetailItemVHDGroup extends VHDelegateGroup {

    /**
     * The signed-in user. It decides which side a message goes on, and its name is used for
     * right-side messages that carry no sender. If it is null, every message goes on the left.
     */
    private HeyDocUser heyDocUser;
    /**
     * The list the adapter displays. getItemMessage reads from it by position, so if it is not
     * set, no row finds a previous message.
     */
    private List data;
    private HeyDoctorChatDetailItemVHD left, right;
    private String doctorName; //医生的名字
    /**
     * Users seen in any bound message, keyed by id and shared by all rows. Later messages whose
     * sender object is missing find their name here.
     */
    private SparseArray<HeyDocUser> users = new SparseArray<>();

    public HeyDoctorChatDetailItemVHDGroup(HeyDocUser heyDocUser) {
        this.heyDocUser = heyDocUser;

        left = new HeyDoctorChatDetailItemVHD(false);
        right = new HeyDoctorChatDetailItemVHD(true);

        setVhDelegates(new VHDelegate[]{left, right});
    }


    @Override
    public VHDelegate getVHDelegate(Object data) {
        if (data instanceof HeyDocMessage) {
            // A message goes on the right only if heyDocUser is set and its id equals the sender
            // id. Any other item, including one that is not a HeyDocMessage, goes on the left.
            if (heyDocUser != null && heyDocUser.getId() == ((HeyDocMessage) data).getFrom_id()) {
                return right;
            }
        }
        return left;
    }

    public void setData(List data) {
        this.data = data;
    }

    /**
     * Returns the item at index only if it is in range and is a HeyDocMessage, and null otherwise.
     * An index of -1 for the first row also gives null.
     */
    public HeyDocMessage getItemMessage(int index) {
        if (data != null && index >= 0 && index < data.size()) {
            Object itemData = data.get(index);
            if (itemData instanceof HeyDocMessage) {
                return (HeyDocMessage) itemData;
            }
        }
        return null;
    }

    /**
     * Creates view holders for one side. The flag picks the layout and becomes the holder's self
     * flag.
     */
    public class HeyDoctorChatDetailItemVHD extends SimpleVHDelegate {

        private boolean right;

        public HeyDoctorChatDetailItemVHD(boolean right) {
            this.right = right;
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new HeyDoctorChatDetailItemViewHolder(parent.getContext(), right);
        }
    }

    /**
     * Binds one message. It shows an optional timestamp, resolves the sender's name, and marks
     * incoming messages as read.
     */
    public class HeyDoctorChatDetailItemViewHolder extends BasicViewHolder<HeyDocMessage> {

        boolean self;
        TextView timeView;
        TextView usernameView;
        TextView contentView;
        ImageView avatar;

        CustomLinkMovementMethod customLinkMovementMethod;

        public HeyDoctorChatDetailItemViewHolder(View itemView) {
            super(itemView);
            // The layout is inflated with a null parent, so its root has no RecyclerView layout
            // params. This line gives the row full width and content height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        /**
         * 根据 当前item是属于左边还是右边 初始化不同的layout
         *
         * @param context
         * @param right
         */
        public HeyDoctorChatDetailItemViewHolder(Context context, boolean right) {
            this(LayoutInflater.from(context).inflate(right ? R.layout.item_chat_hey_doc_item_list_right : R.layout.item_chat_hey_doc_item_list_left, null));
            // self is set only after the chained constructor returns, so any code that runs during
            // it sees false.
            this.self = right;
        }

        @Override
        public void initView(View rootView) {
            timeView = ((TextView) findViewById(R.id.time));
            usernameView = ((TextView) findViewById(R.id.username));
            contentView = ((TextView) findViewById(R.id.content));
            avatar = (ImageView) findViewById(R.id.avatar);
            avatar.setVisibility(View.GONE);


            customLinkMovementMethod = new CustomLinkMovementMethod();
            // The proxy answers true only for a URLSpan whose lower-cased host contains one of the
            // four listed domains and whose path contains "facerx/eligibility". Every other span
            // gets false, and what each answer does is left to CustomLinkMovementMethod.
            customLinkMovementMethod.setSpanProxy(ClickableSpan.class, new CustomLinkMovementMethod.SpanProxy() {
                @Override
                public boolean proxySpan(Object span, View proxyView) {
                    if (span instanceof URLSpan) {
                        String url = ((URLSpan) span).getURL();
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            if (uri != null) {
                                String host = uri.getHost();
                                if (!TextUtils.isEmpty(host)) {
                                    host = host.toLowerCase();
                                    if (host.contains("trusper.com") || host.contains("trusper.org")
                                            || host.contains("musely.com") || host.contains("musely.org")) {
                                        String query = uri.getPath();
                                        if (!TextUtils.isEmpty(query)) {
                                            if (query.contains("facerx/eligibility")) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            contentView.setMovementMethod(customLinkMovementMethod);
        }

        @Override
        public void setData(HeyDocMessage data) {
            super.setData(data);
            if (data != null) {
                contentView.setText(data.getBody());
                // Linkify runs after setText so that web URLs in the body become URLSpans, which
                // the movement method above can then check.
                Linkify.addLinks(contentView, Linkify.WEB_URLS);
                long timeStamp = data.getTimeStamp();

                // The view is recycled, so it is hidden first and shown again only when the checks
                // below allow. A timestamp of 0 or less never shows.
                timeView.setVisibility(View.GONE);
                if (timeStamp > 0) {
                    // show the time for the first message or after a gap of at least one minute
                    boolean needShow = mIndex <= 0;
                    HeyDocMessage prevData = getItemMessage(mIndex - 1);
                    if (prevData != null) {
                        if (Math.abs(timeStamp - prevData.getTimeStamp()) >= 60 * 1000) {
                            needShow = true;
                        }
                    }
                    if (needShow) {
                        timeView.setText(TrusperUtils.dateConversion2(new Date(timeStamp)));
                        timeView.setVisibility(View.VISIBLE);
                    }
                }

                HeyDocUser from = data.getFrom();
                HeyDocUser to = data.getTo();
                addUser(from);
                addUser(to);

                // The doctor name is taken once, from the first left-side message that carries a
                // sender. It is then kept for all rows, so that later left-side messages without a
                // sender still get a name.
                if (TextUtils.isEmpty(doctorName)) {
                    if (!self && from != null) {
                        doctorName = from.getFull_name();
                    }
                }
                String name = "";
                // Name lookup order: the message's own sender, then the cached user with from_id,
                // then for right-side rows heyDocUser's name or the locally stored profile name,
                // and for left-side rows the remembered doctor name. Otherwise the name is an
                // empty string.
                if (from == null) {
                    from = users.get(data.getFrom_id());
                }
                if (from != null) {
                    name = from.getFull_name();
                } else if (self) {
                    //自己发言
                    if (heyDocUser != null) {
                        name = heyDocUser.getFull_name();
                        if (TextUtils.isEmpty(name)){
                            name = TrusperUtils.getUserData(getContext()).getFullName();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(doctorName)) {
                        name = doctorName;
                    }
                }
                usernameView.setText(name);

                // Only incoming messages with no read_at and no local read flag qualify. The flag
                // is set before the request is sent, so binding the same object again does not
                // send the request a second time.
                if (!self && TextUtils.isEmpty(data.getRead_at()) && !data.read) {
                    data.read = true;
                    markMessageRead(data.getId());
                }
            }
        }

        private void addUser(HeyDocUser user) {
            if (user != null) {
                int id = user.getId();
                // Ids of 0 or less are skipped, and the first user stored for an id is kept, so
                // later copies do not replace it.
                if (id > 0 && users.get(id) == null) {
                    users.put(id, user);
                }
            }
        }


        @Override
        public void setWrapperData(Object wrapperData, int position) {
            super.setWrapperData(wrapperData, position);
        }


        /**
         * Mark a message is read at HeyDoc server..
         *
         * @param messageId
         */
        protected void markMessageRead(int messageId) {
            // The request runs asynchronously through enqueue. The success callback only defers to
            // the base callback, so the result does not change this row.
            ApiFactory.getHeyDoctorApi(HeyDoctorApiService.class).markMessageAsRead(messageId)
                    .enqueue(new BasicHttpResultResponseCallback<Object>() {
                        @Override
                        public void onSucceed(HttpResponseResult<Object> result, Object data) {
                            super.onSucceed(result, data);
                        }
                    });
        }
    }

    /**
     * Changes only later side choices. Rows that are already bound keep their current layout until
     * they are rebound.
     */
    public void setHeyDocUser(HeyDocUser heyDocUser) {
        this.heyDocUser = heyDocUser;
    }
}
