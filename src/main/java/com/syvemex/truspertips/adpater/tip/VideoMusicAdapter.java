/*
 * Shows music tracks as expandable groups in a RecyclerView, where each group MusicModel lists its
 * tracks through getList(). At most one track is selected across all groups. Tapping an unselected
 * track clears every track's flag and selects that one, and tapping the selected track clears it.
 * Each tap redraws the whole list and then tells the OnChildClickListener.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.addtip.MusicModel;
import com.syvemex.truspertips.widget.recycler.expandable.BaseExpandableItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoMusicAdapter extends BaseExpandableItemAdapter<VideoMusicAdapter
        .GroupViewHolder, VideoMusicAdapter.ChildViewHolder> {
    private Context context;
    private List<MusicModel> mData;
    private OnChildClickListener listener;

    public VideoMusicAdapter(Context context, List<MusicModel> data) {
        this.context = context;
        // A null list becomes an empty one so the count methods never see null; a non-null list is
        // kept as the same object, so later changes to it show after a redraw.
        if (data == null)
            mData = new ArrayList<>();
        else
            mData = data;
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        listener = onChildClickListener;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildCount(int i) {
        // A position past the end, or a group with no track list, counts as having no children.
        if (i < mData.size())
            return mData.get(i).getList() == null ? 0 : mData.get(i).getList().size();
        else
            return 0;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public int getGroupItemViewType(int i) {
        // Groups and children each use a single layout, so both view-type methods return 0.
        return 0;
    }

    @Override
    public int getChildItemViewType(int i, int i1) {
        return 0;
    }

    @Override
    public VideoMusicAdapter.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int j) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_video_music_group, parent, false);
        return new VideoMusicAdapter.GroupViewHolder(view);
    }

    @Override
    public VideoMusicAdapter.ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int j) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_video_music_child, parent, false);
        return new VideoMusicAdapter.ChildViewHolder(view);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(VideoMusicAdapter.GroupViewHolder
                                                           groupViewHolder, int i, int i1, int i2, boolean b) {
        // Every group may expand or collapse whenever asked.
        return true;
    }

    @Override
    public void onBindGroupViewHolder(VideoMusicAdapter.GroupViewHolder holder, int i, int i1) {
        MusicModel MusicModel = mData.get(i);
        holder.title.setText(MusicModel.getName());
    }

    @Override
    public void onBindChildViewHolder(final ChildViewHolder holder, final int groupPosition,
                                      final int childPosition, int viewType) {
        final MusicModel MusicModel = mData.get(groupPosition).getList().get(childPosition);
        holder.title.setText(MusicModel.getName());
        // The choice icon mirrors the stored flag; the click handler below reads this visibility
        // to decide whether a tap selects or deselects.
        if (MusicModel.isSelected()) {
            holder.choice.setVisibility(View.VISIBLE);
        } else {
            holder.choice.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The track is fetched again at click time by the captured positions instead of
                // using the instance bound above.
                MusicModel m = mData.get(groupPosition).getList().get(childPosition);
                // Since bind sets the icon from isSelected, an invisible icon means the track is
                // unselected; every track in all groups is cleared first so only this one stays
                // selected.
                if (holder.choice.getVisibility() == View.INVISIBLE) {
                    cancelAllMusic();
                    m.setSelected(true);
                } else {
                    holder.choice.setVisibility(View.INVISIBLE);
                    m.setSelected(false);
                }
                // The redraw runs before the callback, so the listener sees the new state in
                // child.isSelected().
                VideoMusicAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    listener.onChildClick(mData.get(groupPosition), m, childPosition);
                }
            }
        });
    }

    private void cancelAllMusic() {
        for (MusicModel model : mData) {
            // Groups with a null track list are skipped, as getChildCount tolerates them.
            if (model.getList() == null)
                continue;
            for (MusicModel mm : model.getList()) {
                mm.setSelected(false);
            }
        }
    }


    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView choice;

        public ChildViewHolder(View itemView) {
            super(itemView);
            choice = (ImageView) itemView.findViewById(R.id.choice);
            title = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Receives the group model, the tapped track and its index within the group, after the
     * selection flag has been updated.
     */
    public interface OnChildClickListener {
        void onChildClick(MusicModel group, MusicModel child, int childPosition);
    }


}
