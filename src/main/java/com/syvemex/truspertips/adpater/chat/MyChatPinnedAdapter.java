/*
 * Runs the chat page's group list as a ListView with five row kinds. getItemViewType folds each
 * item's viewType into 0 to 4. getView inflates the row layout for kind 3 and the title layout for
 * the others. The ViewHolder kept as the tag either fills a title or hands the item to a
 * GroupListItemViewHolder. Listeners are set once per row and read the holder's current item when
 * they fire.
 */
package com.syvemex.truspertips.adpater.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.model.SuperChatData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The groups list of the chat page, by SuperChatData.viewType: 0 the create-group header, 1 a
 * section title (with an info button), 2 and 4 the see-more rows of my groups and popular groups,
 * 3 a group, topic or post row. Row buttons report through the OnClickEventListener; each row
 * keeps its ViewHolder as its tag.
 */
public class MyChatPinnedAdapter extends BaseAdapter {

    public interface OnClickEventListener {
        void onSeeMoreOfMyGroup(String title);

        void onSeeMoreOfPopularGroup(String title);

        void onInfoClick(View anchor, String title);

        void onCreateGroupClick();
    }

    protected Context mContext;
    protected List<SuperChatData> data;
    /**
     * The flag is read only at bind time, so a change shows when rows are next bound, for example
     * after notifyDataSetChanged.
     */
    protected boolean shouldShowRedDot;
    protected OnClickEventListener onClickEventListener;

    public MyChatPinnedAdapter(Context context, List<SuperChatData> data) {
        this.mContext = context;
        this.data = data;
    }

    public void setData(List<SuperChatData> data) {
        // setData does not notify; the caller refreshes the list.
        this.data = data;
    }

    public void setShouldShowRedDot(boolean shouldShowRedDot) {
        this.shouldShowRedDot = shouldShowRedDot;
    }

    public void setOnClickEventListener(OnClickEventListener listener) {
        this.onClickEventListener = listener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the 0 to 4 range of getItemViewType, so that ListView keeps a separate
        // recycle pool for each kind.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        int type = data.get(position).viewType;
        // Out-of-range values fall back to group rows; for example, a viewType of 7 or -1 is shown
        // as kind 3.
        return type >= 0 && type < 5 ? type : 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuperChatData item = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            int viewType = getItemViewType(position);
            // The kind is fixed when the row is inflated. ListView only offers a convertView of
            // the same kind, so the holder in the tag always matches.
            int layout = viewType == 3 ? R.layout.layout_vhd_row : R.layout.layout_chat_pinned_title;
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
            holder = new ViewHolder(convertView, viewType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(item);
        return convertView;
    }

    public class ViewHolder {
        public int viewType;
        public TextView titleView;
        public View infoView;
        public GroupListItemViewHolder groupListItemViewHolder;
        protected SuperChatData item;

        public ViewHolder(View view, int viewType) {
            this.viewType = viewType;
            // Group rows get their own holder, with no row or info listeners.
            if (viewType == 3) {
                groupListItemViewHolder = new GroupListItemViewHolder(view);
                return;
            }
            titleView = view.findViewById(R.id.title);
            infoView = view.findViewById(R.id.info);
            // Row taps act only for kinds 0, 2 and 4; a section title (kind 1) reacts only through
            // its info button. The item is read when the tap happens, so a recycled row reports
            // the item bound last.
            view.setOnClickListener(v -> {
                if (onClickEventListener == null || item == null) {
                    return;
                }
                if (this.viewType == 0) {
                    onClickEventListener.onCreateGroupClick();
                } else if (this.viewType == 2) {
                    onClickEventListener.onSeeMoreOfMyGroup(item.groupTitle);
                } else if (this.viewType == 4) {
                    onClickEventListener.onSeeMoreOfPopularGroup(item.groupTitle);
                }
            });
            infoView.setOnClickListener(v -> {
                if (onClickEventListener != null && item != null) {
                    onClickEventListener.onInfoClick(v, item.groupTitle);
                }
            });
        }

        public void bind(SuperChatData item) {
            this.item = item;
            if (viewType == 3) {
                groupListItemViewHolder.bind(item);
                return;
            }
            // Kind 0 shows the fixed create-group text; the other kinds show the item's
            // groupTitle.
            titleView.setText(viewType == 0 ? mContext.getString(R.string.vhd_create_group) : item.groupTitle);
            // The info button is visible only on section titles.
            infoView.setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A group, topic or post row: picture, name, description and a red dot for unseen activity.
     */
    public class GroupListItemViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView descView;
        public ImageView redDot;

        public GroupListItemViewHolder(View view) {
            imageView = view.findViewById(R.id.image);
            nameView = view.findViewById(R.id.name);
            descView = view.findViewById(R.id.desc);
            // The red dot is made in code and appended as the row's last child, so the row root
            // must be a ViewGroup.
            redDot = new ImageView(mContext);
            redDot.setId(R.id.reddot);
            redDot.setImageResource(android.R.drawable.presence_busy);
            ((ViewGroup) view).addView(redDot);
        }

        public void bind(SuperChatData item) {
            String name = null;
            String desc = null;
            String image = null;
            // Sources are tried in order: group data, then topic data, then chat data. An item
            // with none of them shows an empty name, with no description and no image.
            if (item.groupData != null) {
                GroupData group = item.groupData;
                name = group.getName();
                image = group.getProfilePic() != null ? group.getProfilePic().getMainURL() : null;
                // The member count, cast to int, picks the plural form, and the original count
                // fills the format; for example, 1 member picks the singular form.
                desc = mContext.getResources().getQuantityString(R.plurals.group_members, (int) group.getMembersNumber(), group.getMembersNumber());
            } else if (item.tipTopicData != null) {
                name = item.tipTopicData.getShortName();
            } else if (item.chatData != null) {
                name = item.chatData.getTitle();
                desc = item.chatData.getBody();
            }
            nameView.setText(name);
            descView.setText(desc);
            // The visibility of the description, image and dot is set on every bind, so a recycled
            // row keeps nothing from its last item.
            descView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
            if (image != null) {
                imageView.setVisibility(View.VISIBLE);
                TaImageLoader.load2(mContext, image, imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The dot is shown only when the adapter flag is on and the item's dataType is 10.
            redDot.setVisibility(shouldShowRedDot && item.dataType == 10 ? View.VISIBLE : View.GONE);
        }

        public void hideRedDot() {
            // hideRedDot hides the dot only until the next bind, which sets it again from the flag
            // and dataType.
            redDot.setVisibility(View.GONE);
        }
    }
}
