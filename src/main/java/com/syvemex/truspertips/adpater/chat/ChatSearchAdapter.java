/*
 * Feeds a pinned-section ListView from a flat list of SuperChatData rows. Each row's own viewType
 * picks one of three layouts: a pinned title row, a group row or a chat message row. getView
 * inflates a layout once per new view and caches its child views in a ViewHolder stored on the
 * view's tag; showValue then binds the row's data on every call, including for recycled views. A
 * title row whose dataType is not the title type becomes a "see more" link that hands the current
 * keyword back to the calling Activity, so the context must be an Activity and setKeyword should
 * be called before such rows can be clicked.
 */
package com.syvemex.truspertips.adpater.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.SuperChatData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.pinnedList.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Title rows use view type 0, the only type isItemViewTypePinned reports as pinned.
     */
    public static int VIEW_TYPE_TITLE = 0;
    public static int DATA_TYPE_TITLE = 0;

    public static int VIEW_TYPE_DATA_GROUP = 1;
    public static int VIEW_TYPE_DATA_CHAT = 2;

    /**
     * showValue only compares dataType against DATA_TYPE_TITLE, so a title row with this value, or
     * any other non-zero dataType, is drawn as the see-more link.
     */
    public static int DATA_TYPE_SEE_MORE = 1;

    private List<SuperChatData> list;
    private Context context;
    private LayoutInflater inflater;
    private String keyword;
    /**
     * HTML prefix put in front of the message body when the help-out vote status is "true" or
     * "false".
     */
    private String vote = "<font color='#5bd3cd'><b>[ Vote ]</b></font>";
    /**
     * Glide request options from TaImageLoader, shared by group pictures and user avatars.
     */
    private RequestOptions headerOptions;


    /**
     * A null list is replaced by an empty one so getCount and getItem never dereference null; a
     * non-null list is kept by reference, not copied.
     */
    public ChatSearchAdapter(Context context, List<SuperChatData> list) {
        headerOptions = TaImageLoader.getHeaderOptions();
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>(0);
        }
    }

    /**
     * Same null handling as the constructor, then notifyDataSetChanged makes the ListView rebuild
     * its rows from the new list.
     */
    public void setData(List<SuperChatData> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>(0);
        }
        notifyDataSetChanged();

    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return (viewType == VIEW_TYPE_TITLE);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value returned by getItemViewType to be below this count; the row
        // types used here are 0, 1 and 2.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, so each SuperChatData needs a viewType of 0, 1 or
        // 2. With any other value getView inflates nothing and convertView is still null when
        // setTag is called.
        return list.get(position).viewType;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SuperChatData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with the same item across setData.
        return position;
    }

    /**
     * Read only when a see-more link is clicked, not when the row is bound, so the value current
     * at click time is returned.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is built only when ListView has no view to recycle. A recycled view arrives
        // with the same view type, so the fields cached for its layout match the row being bound.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == VIEW_TYPE_TITLE) {
                convertView = inflater.inflate(R.layout.item_chat_search_title, null);
                holder.title = convertView.findViewById(R.id.titleText);
                holder.seeMoreGroups = convertView.findViewById(R.id.see_more);

            } else if (getItemViewType(position) == VIEW_TYPE_DATA_GROUP) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_groups, null);
                holder.imgGroup = convertView.findViewById(R.id.imgGroup);
                holder.txtGroupName = convertView.findViewById(R.id.txtGroupName);
                holder.txtChats = convertView.findViewById(R.id.txtChats);
                holder.txtMembers = convertView.findViewById(R.id.txtMembers);
            } else if (getItemViewType(position) == VIEW_TYPE_DATA_CHAT) {
                convertView = inflater.inflate(R.layout.item_chat_data, null);
                holder.headImg = convertView.findViewById(R.id.headImage);
                holder.titleText = convertView.findViewById(R.id.titleText);
                holder.contentText = convertView.findViewById(R.id.contentText);
                holder.timeText = convertView.findViewById(R.id.timeText);
                holder.likeNumText = convertView.findViewById(R.id.likeNumText);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled views, so anything one row shows must be
        // overwritten or hidden for the next row.
        showValue(position, holder);
        return convertView;
    }

    private void showValue(int position, ViewHolder holder) {
        if (getItemViewType(position) == VIEW_TYPE_TITLE) {
            if (getItem(position).dataType == DATA_TYPE_TITLE) {
                holder.title.setText(getItem(position).groupTitle);
                holder.title.setVisibility(View.VISIBLE);
                holder.seeMoreGroups.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.GONE);
                holder.seeMoreGroups.setVisibility(View.VISIBLE);
                // The listener is attached again on each bind. A click puts the current keyword in
                // a RESULT_OK intent and finishes the Activity, so the searching screen closes.
                holder.seeMoreGroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(Constants.INTENT_SEARCH_KEYWORD, keyword);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                });
            }
        } else if (getItemViewType(position) == VIEW_TYPE_DATA_GROUP) {
            GroupData groupData = getItem(position).groupData;
            MediaIdentifier mediaIdentifier = groupData.getProfilePic();
            // Loading is skipped when the group has no profile picture or that picture has no main
            // URL.
            if (mediaIdentifier != null && mediaIdentifier.getMainURL() != null) {
                TaImageLoader.load2(holder.imgGroup.getContext(), mediaIdentifier.getMainURL(), holder.imgGroup, headerOptions);
            }

            holder.txtGroupName.setText(groupData.getName());
            // The empty string turns the count into text. Passing the int to setText would make
            // TextView treat it as a string resource id.
            holder.txtChats.setText(groupData.getChatsNumber() + "");
            holder.txtMembers.setText(groupData.getMembersNumber() + "");
        } else if (getItemViewType(position) == VIEW_TYPE_DATA_CHAT) {
            // holder.chatNumText and holder.responseNumLayout are never assigned in getView, so
            // these calls are skipped while the fields are null.
            if (holder.chatNumText != null) holder.chatNumText.setVisibility(View.GONE);
            if (holder.responseNumLayout != null) holder.responseNumLayout.setVisibility(View.GONE);
            // The like count is hidden first and shown again below only when it is positive.
            holder.likeNumText.setVisibility(View.GONE);

            MessageData messageData = getItem(position).chatData;

            holder.timeText.setText(TrusperUtils.dateConversion(messageData.getUpdateTime()));

            String thumbnailUrl = "";

            UserData userData = messageData.getUserData();
            // getUserData is dereferenced without a check, so every chat message needs user data.
            // The avatar uses only the thumbnail URL, and only when a media identifier exists.
            MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
            if (null != mediaIdentifier) {
                thumbnailUrl = mediaIdentifier.getThumbnailURL();
            }

            TaImageLoader.load2(holder.headImg.getContext(), thumbnailUrl, holder.headImg, headerOptions);

            // "true" and "false" both get the vote marker rendered through Html.fromHtml. "nil",
            // "0", any other value, and a null or empty status all show the plain body. For
            // example, status "false" with body "Who wins?" shows a styled "[ Vote ]" followed by
            // "Who wins?".
            String isHelpout = messageData.getHelpOutVoteStatus();
            if (!TextUtils.isEmpty(isHelpout)) {

                if (isHelpout.equals("nil")) {
                    holder.titleText.setText(messageData.getBody());
                } else if (isHelpout.equals("false")) {
                    // The body is joined into the HTML string, so any markup inside the body is
                    // interpreted too.
                    holder.titleText.setText(Html.fromHtml(vote + " " + messageData.getBody()));
                } else if (isHelpout.equals("true")) {
                    holder.titleText.setText(Html.fromHtml(vote + " " + messageData.getBody()));
                } else if (isHelpout.equals("0")) {
                    holder.titleText.setText(messageData.getBody());
                } else {
                    holder.titleText.setText(messageData.getBody());
                }
            } else {
                holder.titleText.setText(messageData.getBody());
            }

            if (holder.responseNumText != null) holder.responseNumText.setText(TrusperUtils.numConvert(messageData.getChatCommentsNumber()) + "");
            if (holder.responseNumLayout != null) holder.responseNumLayout.setVisibility(View.VISIBLE);

            // For example, 0 likes leaves the label hidden after the reset above, and 12 likes
            // shows "12".
            int likedNumber = messageData.getLikedNumber();
            if (likedNumber > 0) {
                holder.likeNumText.setText(likedNumber + "");
                holder.likeNumText.setVisibility(View.VISIBLE);
            }

            MessageData replyData = messageData.getAttachMessageData();
            // With no attached message, the second line shows the reply_to_this_chat string in
            // bold italic on light gray. With an attached message it shows "first name: body" in
            // gray, so a reply by A with body B reads "A: B".
            if (replyData == null) {
                String content = context.getResources().getString(R.string.reply_to_this_chat);
                SpannableString ss = new SpannableString(content);
                // The span covers the whole string, from 0 to its length.
                ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentText.setTextColor(context.getResources().getColor(R.color.light_gray));
                holder.contentText.setText(ss);
            } else {

                UserData replyUserData = replyData.getUserData();
                holder.contentText.setTextColor(context.getResources().getColor(R.color.gray));
                String firstName = replyUserData.getFirstName();
                String replyBody = replyData.getBody();
                holder.contentText.setText(firstName + ": " + replyBody);
            }
        }
    }

    /**
     * Holds the child views of whichever of the three layouts a row uses; fields that belong to
     * the other layouts stay null.
     */
    class ViewHolder {
        BasicTextView seeMoreGroups;
        BasicTextView title;

        ImageView imgGroup;
        TextView txtGroupName;
        TextView txtChats;
        TextView txtMembers;

        RoundImageView headImg;
        View responseNumLayout;
        BasicTextView titleText, contentText, chatNumText, timeText, likeNumText,
                responseNumText;
    }
}
