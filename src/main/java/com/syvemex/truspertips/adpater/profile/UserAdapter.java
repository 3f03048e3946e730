/*
 * Binds a list of UserData to profile grid rows, where each item's data type chooses between a
 * user card and a button row about inactive friends. getAdvanceViewType gives view type -2 for
 * data type 0 and -4 for any other. onCreateAdvanceViewHolder then builds an ItemView or an
 * InActiveItemView. Binding dispatches on the data type again to set which button is visible, or
 * fills in the name and avatar. isButton lets callers that count a header view map adapter
 * positions back into the list.
 */
package com.syvemex.truspertips.adpater.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends AdvancedAdapter<RecyclerView.ViewHolder> {

  /**
   * Field initializers run before the constructor body, so this is set even though it is written
   * above the constructor.
   */
  RequestOptions headerOptions = TaImageLoader.getHeaderOptions();
  public UserAdapter(List<UserData> userList) {
    // A null argument becomes an empty list, so list is never null after construction.
    if (userList == null) {
      this.list = new ArrayList<>();
    } else{
      this.list = userList;
    }

  }

  List<UserData> list;

  @Override
  public int getAdvanceViewType(int position) {
    // View type codes are separate from the data type codes below: 0 maps to -2 (user card), and
    // any other data type maps to -4 (button row).
    if (list != null)
      return list.get(position).getDataType() == 0 ?
          -2
          : -4;
    else
      return 0;
  }

  @Override
  protected long getAdvanceItemId(int position) {
    // Item IDs are the hash codes of the UserData objects.
    return list.get(position).hashCode();
  }

  @Override
  protected int getAdvanceCount() {
    return list.size();
  }

  /**
   * Data type values for the button rows; binding shows one, the other or neither of the two
   * button views.
   */
  private static final int LOAD_INACTIVE_FRIENDS = -1;
  private static final int MY_INACTIVE_FRIENDS = -2;
  private static final int NO_INACTIVE_FRIENDS = -3;

  @Override
  protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
    final UserData data = list.get(position);
    ItemView itemView;
    int type = data.getDataType();
    if (type == LOAD_INACTIVE_FRIENDS) {
      InActiveItemView inActiveItemView = (InActiveItemView) holder;
      inActiveItemView.loadInActiveFriends.setVisibility(View.VISIBLE);
      inActiveItemView.myInActiveFriends.setVisibility(View.GONE);
      return;
    } else if (type == MY_INACTIVE_FRIENDS) {
      InActiveItemView inActiveItemView = (InActiveItemView) holder;
      inActiveItemView.loadInActiveFriends.setVisibility(View.GONE);
      inActiveItemView.myInActiveFriends.setVisibility(View.VISIBLE);
      return;
    }else if (type == NO_INACTIVE_FRIENDS) {
      InActiveItemView inActiveItemView = (InActiveItemView) holder;
      inActiveItemView.loadInActiveFriends.setVisibility(View.GONE);
      inActiveItemView.myInActiveFriends.setVisibility(View.GONE);
      return;
    }
    // Any data type other than the three codes above is bound as a user card.
    itemView = (ItemView) holder;
    itemView.firstName1.setText(data.getFirstName());
    itemView.lastName1.setText(data.getLastName());

    // The avatar is loaded only when media is present. Otherwise any pending load is cleared and the
    // image is removed.
    if (data.getMediaIdentifier()!=null) {
      TaImageLoader.load2(itemView.head1.getContext(), data.getMediaIdentifier().getMainURL(), itemView.head1,
          headerOptions);
    } else {
      Glide.with(itemView.head1).clear(itemView.head1);
      itemView.head1.setImageDrawable(null);
    }
  }

  @Override
  protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;

    // Only -2 gets the user card layout; every other view type gets the inactive-friends button
    // layout.
    if (viewType == -2) {
      viewHolder = new ItemView(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_profile_grid, parent, false));
    } else {
      viewHolder = new InActiveItemView(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_friend_button, parent, false));
    }
    return viewHolder;
  }

  public boolean isButton(int position) {
    if (list != null) {
      if (mHeaderView != null) {
        // The header occupies adapter position 0, so with a header, position 3 reads list index 2.
        position = position - 1;
      }
      int type = list.get(position).getDataType();
      // NO_INACTIVE_FRIENDS rows, which hide both buttons, are not counted as buttons.
      if (type == LOAD_INACTIVE_FRIENDS || type ==MY_INACTIVE_FRIENDS) {
        return true;
      }
    }
    return false;
  }

  class ItemView extends RecyclerView.ViewHolder {

    LinearLayout layout1;
    RoundImageView head1;
    TextView firstName1;
    TextView lastName1;

    public ItemView(View view) {
      super(view);
      layout1 = (LinearLayout) view.findViewById(R.id.layout1);
      head1 = (RoundImageView) view.findViewById(R.id.head_1);
      firstName1 = (TextView) view.findViewById(R.id.first_name_1);
      lastName1 = (TextView) view.findViewById(R.id.last_name_1);
    }
  }

  class InActiveItemView extends RecyclerView.ViewHolder {
    private View loadInActiveFriends;
    private View myInActiveFriends;

    public InActiveItemView(View view) {
      super(view);
      loadInActiveFriends = view.findViewById(R.id.show_inactive_friends);
      myInActiveFriends = view.findViewById(R.id.my_inactive_friends);
    }
  }
}
