/*
 * Feeds a RecyclerView with a mixed profile list of SuperTipAndCollectionData wrappers, where the
 * first populated field, checked in a fixed order, decides whether a row is a head, foot, tip,
 * collection, post or button. getAdvanceViewType maps each wrapper to one of the VIEW_TYPE
 * constants, onCreateViewHolder builds the matching holder, and onBindAdvanceViewHolder fills it,
 * leaving plain tip and ad rows to the base adapter. Post rows get like, detail, edit, delete,
 * see-fewer and report actions that call HelpOutService and change the shared MessageData in
 * place. Deleting a post also removes its wrapper from datas and refreshes the whole list. Both
 * type lookup and binding index datas by the same position, so any change to the list must be
 * followed by a notify call.
 */
package com.syvemex.truspertips.adpater.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.VoteStatus;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.fragment.tip.Operation;
import com.syvemex.truspertips.model.profile.SuperTipAndCollectionData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.VideoTipFeedViewHolder;
import com.syvemex.truspertips.widget.custom.FacebookAdItemView;
import com.syvemex.truspertips.widget.custom.PostPageFactory;
import com.syvemex.truspertips.widget.custom.PostSummaryView;
import com.syvemex.truspertips.widget.custom.TipItemView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.MoreOptionPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class SuperTipAndCollectionAdapter extends
    BasicAdvancedAdapter<SuperTipAndCollectionData> {

  /**
   * Row kinds returned by getAdvanceViewType; 0 is returned when a wrapper has none of the checked
   * fields set, and both switches send 0 to the base adapter.
   */
  public static final int VIEW_TYPE_HEAD = 1;
  public static final int VIEW_TYPE_FOOT = 2;
  public static final int VIEW_TYPE_TIP = 3;
  public static final int VIEW_TYPE_COLLECTION = 4;
  public static final int VIEW_TYPE_POST = 5;
  public static final int VIEW_TYPE_BUTTON = 6;
  public static final int VIEW_TYPE_TIP_VIDEO = 7;
  public static final int VIEW_TYPE_TIP_FB_AD = 8;
  private String from = null;

  /**
   * Used as the launching side when editing a post; it stays null until setActivity is called.
   */
  private Activity mActivity = null;

  /**
   * Indexed directly by the position given to getAdvanceViewType and onBindAdvanceViewHolder, with
   * no offset applied here.
   */
  private List<SuperTipAndCollectionData> datas;

  public void setActivity(Activity activity) {
    mActivity = activity;
  }

  class ButtonItemView extends ItemView {

    TextView button;

    public ButtonItemView(View view) {
      super(view);
      button = (TextView) view.findViewById(R.id.button);
    }
  }

  class PostItemView extends ItemView {

    public PostItemView(View itemView) {
      super(itemView);
    }
  }

  class CollectionItemView extends ItemView {

    TextView name;
    ImageView image;
    TextView tipCount;
    TextView noTip;
    ImageView newIcon;
    ImageView privateIcon;

    public CollectionItemView(View view) {
      super(view);
      name = (TextView) view.findViewById(R.id.name);
      image = (ImageView) view.findViewById(R.id.image);
      tipCount = (TextView) view.findViewById(R.id.tip_count);
      noTip = (TextView) view.findViewById(R.id.no_tip);
      newIcon = (ImageView) view.findViewById(R.id.new_image);
      privateIcon = (ImageView) view.findViewById(R.id.private_icon);
    }
  }

  class FootItemView extends ItemView {

    TextView foot;

    public FootItemView(View view) {
      super(view);
      foot = (TextView) view.findViewById(R.id.foot);
    }
  }

  class HeadItemView extends ItemView {

    TextView head;

    public HeadItemView(View view) {
      super(view);
      head = (TextView) view.findViewById(R.id.head);
    }
  }

  class ItemView extends RecyclerView.ViewHolder {

    public ItemView(View view) {
      super(view);
    }
  }

  public SuperTipAndCollectionAdapter(List<SuperTipAndCollectionData> datas,
      String from) {
    // A null list is replaced by an empty ArrayList before it reaches the base class; the
    // one-argument constructor passes an empty source string.
    super(datas == null ? new ArrayList<>() : datas);
    this.from = from;
    // The right side is the inherited data member, not the datas parameter, so this field holds
    // whatever the base class stored from the super call.
    this.datas = data;
  }

  public SuperTipAndCollectionAdapter(List<SuperTipAndCollectionData> datas) {
    this(datas, "");
  }

  @Override
  public int getAdvanceViewType(int position) {
    // Checks run in a fixed order and the first non-null field wins, so a wrapper with both tip
    // and collection set becomes a tip row.
    SuperTipAndCollectionData d = datas.get(position);
    if (d.head != null) {
      return VIEW_TYPE_HEAD;
    } else if (d.foot != null) {
      return VIEW_TYPE_FOOT;
    } else if (d.tip != null) {
      // The video check comes first, so a video tip that also carries a native ad still gets
      // VIEW_TYPE_TIP_VIDEO; only non-video tips with a native ad become Facebook ad rows.
      return d.tip.isVTip() ? VIEW_TYPE_TIP_VIDEO :
          d.tip.getNativeAd() != null ?
              VIEW_TYPE_TIP_FB_AD : VIEW_TYPE_TIP;
    } else if (d.collection != null) {
      return VIEW_TYPE_COLLECTION;
    } else if (d.post != null) {
      return VIEW_TYPE_POST;
    } else if (d.object != null) {
      return VIEW_TYPE_BUTTON;
    }
    return 0;
  }

  @Override
  protected View createItemView(ViewGroup parent, final int position) {
    return null;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    RecyclerView.ViewHolder viewHolder;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      case VIEW_TYPE_HEAD:
        // Inflated against the parent without attaching, so layout params exist at the first bind.
        // The bind step checks the layout params' type before casting them.
        viewHolder = new HeadItemView(
            inflater.inflate(R.layout.profile_tip_head,
                parent, false));
        break;
      case VIEW_TYPE_FOOT:
        viewHolder = new FootItemView(
            inflater.inflate(R.layout.profile_tip_foot,
                parent, false));
        break;
      case VIEW_TYPE_TIP:
        // Tip and ad holders wrap custom views rather than inflated layouts, and their binding
        // falls through to the base adapter's default branch.
        viewHolder = new BasicViewHolderImpl<>(new TipItemView(parent.getContext())).autoSetDataInView(true);
        break;
      case VIEW_TYPE_TIP_VIDEO:
        viewHolder = new VideoTipFeedViewHolder(inflater.inflate(R.layout.item_tips_video_feed, parent, false))
            .setVideoRoundedMaskColor(parent.getResources().getColor(R.color.light_gray));
        break;
      case VIEW_TYPE_TIP_FB_AD:
        viewHolder = new BasicViewHolderImpl<>(new
            FacebookAdItemView(parent.getContext()))
            .autoSetDataInView(true);
        break;
      case VIEW_TYPE_COLLECTION:
        // Collection and button rows are inflated with a null root, so the layout_ attributes on
        // the XML root are not resolved against the parent, and binding sets no full span for
        // them.
        viewHolder = new CollectionItemView(
            inflater.inflate(R.layout.item_folder_list,
                null));
        break;
      case VIEW_TYPE_POST:
        viewHolder = new PostItemView(new PostSummaryView(parent.getContext()));
        break;
      case VIEW_TYPE_BUTTON:
        viewHolder = new ButtonItemView(
            inflater.inflate(R.layout.layout_add_a_collection,
                null));
        break;
      default:
        viewHolder = super.onCreateViewHolder(parent, viewType);
    }
    return viewHolder;
  }

  @Override
  protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder,
      int position) {
    // Read once for all row kinds but used only by head and foot rows, which span every column of
    // a staggered grid.
    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
    int type = getAdvanceViewType(position);
    switch (type) {
      case VIEW_TYPE_HEAD:
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
          ((StaggeredGridLayoutManager.LayoutParams) lp)
              .setFullSpan(true);
        }
        HeadItemView mHeadItemView = (HeadItemView) holder;
        // The head string is parsed as HTML, so markup in it is rendered instead of shown as tags.
        mHeadItemView.head.setText(Html.fromHtml(datas.get(position).head));
        break;
      case VIEW_TYPE_FOOT:
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
          ((StaggeredGridLayoutManager.LayoutParams) lp)
              .setFullSpan(true);
        }
        FootItemView mFootItemView
            = (FootItemView) holder;
        String content = datas.get(position).foot;
        mFootItemView.foot.setText(content);
        // The prefix test ignores case: "More tips" gets a down arrow and "See all" a right arrow,
        // while any other text leaves the compound drawables as they were.
        if (content.toUpperCase().startsWith("MORE")) {
          mFootItemView.foot.setCompoundDrawablesWithIntrinsicBounds(0, 0,
              R.drawable.down_arrow_profile, 0);
        } else if (content.toUpperCase().startsWith("SEE ALL")) {
          mFootItemView.foot.setCompoundDrawablesWithIntrinsicBounds(0, 0,
              R.drawable.right_arrow_profile, 0);
        }
        break;
      case VIEW_TYPE_TIP_VIDEO:
        ((VideoTipFeedViewHolder) holder).setData(datas.get(position)
            .tip, position);
        break;
      case VIEW_TYPE_COLLECTION:
        CollectionItemView mCollectionItemView
            = (CollectionItemView) holder;
        showCollectionData(mCollectionItemView, datas.get(position).collection);
        break;
      case VIEW_TYPE_POST:
        // The post holder's itemView is the PostSummaryView created in onCreateViewHolder, which
        // is why this cast holds.
        showPostData((PostSummaryView) (((PostItemView) holder).itemView), datas.get(position).post);
        break;
      case VIEW_TYPE_BUTTON:
        TextView button = ((ButtonItemView) holder).button;
        Object object = datas.get(position).object;
        if (object instanceof String) {
          // A non-String object leaves the button text as the layout or an earlier bind left it.
          button.setText(String.valueOf(object));
        }
        break;
      // VIEW_TYPE_TIP, VIEW_TYPE_TIP_FB_AD and type 0 all reach this branch.
      default:
        super.onBindAdvanceViewHolder(holder, position);
    }
  }

  private void showPostData(final PostSummaryView postSummaryView,
      final ThreadData threadData) {
    postSummaryView.setData(threadData);
    postSummaryView.headerViewLayout.setClickable(false);
    postSummaryView.avatarImageView.setClickable(false);
    postSummaryView.userNameView.setClickable(false);
    final MessageData data = threadData.getMessageData();
    // Without message data the row still shows the thread, but no like, detail or menu listeners
    // are attached.
    if (data == null) {
      return;
    }
    postSummaryView.setOnLikeButtonClickedListener(new PostSummaryView.CallbackListener() {
      @Override
      public void run() {
        // The local mContext below is not yet in scope, so this uses the adapter's own mContext
        // member; a true result from the login check abandons the like.
        if (MuselyHelper.loginIntercept(mContext, postSummaryView.getLikeButton(),
            "To like this discussion")) {
          return;
        }
        // The request sends the opposite of the current state: NO_VOTE when already liked,
        // otherwise LIKES, with no callback.
        HelpOutService.getInstance()
            .voteOnRootTipRequest(String.valueOf(data.getMessageID()),
                (VoteStatus.LIKES.equals(data.getVoteStatusEnum()) ? VoteStatus.NO_VOTE
                    : VoteStatus.LIKES).toString(), null);
        // The model is updated right away. For example, liked with 5 likes becomes NO_VOTE with 4;
        // not liked with 0 becomes LIKES with 1. The count is never decremented below zero.
        int likeNumber = data.getLikedNumber();
        if (VoteStatus.LIKES.equals(data.getVoteStatusEnum())) {
          data.setVoteStatus(VoteStatus.NO_VOTE);
          if (likeNumber != 0) {
            data.setLikedNumber(--likeNumber);
          }
        } else {
          Map<String, String> extraValues = new HashMap<>();
          // Analytics are logged only when liking. Visibility "g" is reported as Group, and
          // anything else as Public with its topic ID.
          if ("g".equalsIgnoreCase(data.getVisibility())) {
            extraValues.put("From", "Group");
          } else {
            extraValues.put("From", "Public");
            extraValues.put("Topic ID", String.valueOf(data.getTopicID()));
          }
          extraValues.put("Post ID", String.valueOf(data.getMessageID()));
          extraValues.put("Votable", String.valueOf(data.isVotable()));
          extraValues.put("Has Tip", String.valueOf(data.hasTip()));
          extraValues.put("Has Image", String.valueOf(data.hasImage()));
          PostPageFactory.POST_TYPE postType = postSummaryView.getType();
          extraValues.put("Has Product", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_PRODUCT));
          extraValues.put("Has Shop", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_STORE));
          extraValues.put("Has Group", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_GROUP));
          // The group ID is added only when positive.
          if (data.getGroupID() > 0) {
            extraValues.put("Group ID", String.valueOf(data.getGroupID()));
          }
          GlobalAnalytics.getInstance().log("LIKE_POST", extraValues);
          data.setVoteStatus(VoteStatus.LIKES);
          data.setLikedNumber(++likeNumber);
        }

        // The button is redrawn from the model just updated, not from the server response.
        postSummaryView.updateLikeButtonUI(data.getVoteStatusEnum(), data.getLikedNumber());
      }
    });
    // Taken from the view and captured by the detail and menu listeners below.
    final Context mContext = postSummaryView.getContext();
    final PostSummaryView.CallbackListener detailClickListener = new PostSummaryView.CallbackListener() {
      @Override
      public void run() {
        Intent i = new Intent(mContext, PostDetailActivity.class);
        i.putExtra("helpOutId", data.getMessageID());
        mContext.startActivity(i);
      }
    };
    // The comment button and the general area share one listener that opens PostDetailActivity
    // with the message ID under "helpOutId".
    postSummaryView.setOnCommentButtonClickedListener(detailClickListener);
    postSummaryView.setOnGeneralAreaClickedListener(detailClickListener);
    if (postSummaryView.isSelf()) {
      // On the user's own posts the name is replaced with "I" in black.
      postSummaryView.userNameView.setText("I");
      postSummaryView.userNameView.setTextColor(mContext.getResources().getColor(R.color.txt_black));
    }
    postSummaryView.setMoreOptionPopupWindowListener(new MoreOptionPopupWindow.MoreOptionPopupWindowListener() {
      @Override
      public void onEditClick() {
        // The edit screen is started with request code 1000 through mActivity.
        IntentManager.Post.edit(mContext, data, mActivity, 1000);
      }

      @Override
      public void onDeleteClick() {
        CommonAlertDialog confirmDialog = new CommonAlertDialog(mContext);
        confirmDialog.setTitle(mContext.getResources().getString(R.string.confirmatin));
        confirmDialog.setContent(mContext.getResources().getString(R.string.del_helpout_message));
        confirmDialog.setDialogMode(2);
        confirmDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
          @Override
          public void onDialogButtonClickListener(int buttonAction) {
            switch (buttonAction) {
              case CommonAlertDialog.BUTTON_YES:
                // With no callback passed, the delete request gets no result back here, and the
                // row is removed locally at once.
                HelpOutService.getInstance().deleteTipRequest(data.getMessageID(), null);
                // the list holds wrapper items, so drop the one carrying this post
                for (int index = 0; index < datas.size(); index++) {
                  // This compares references, so only the wrapper holding this exact ThreadData
                  // instance matches, and the first match is removed.
                  if (datas.get(index).post == threadData) {
                    datas.remove(index);
                    break;
                  }
                }
                // A full refresh is used because every position after the removed index shifts
                // down by one.
                notifyDataSetChanged();
                break;
              default:
                break;
            }
          }
        });
        confirmDialog.show();
      }

      @Override
      public void onReply() {

      }

      @Override
      public void onBlock() {

      }

      @Override
      public void onSeeFewerClick() {
        Operation operation = Operation.LIKE;
        // Sends the vote value "d" for this message with no callback, then shows an untitled
        // notice.
        HelpOutService.getInstance().voteOnRootTipRequest(String.valueOf(data.getMessageID()), "d", null);
        showMessageDialog(mContext, mContext.getResources().getString(R.string.chat_more_option_notice_see_fewer), false);
      }

      @Override
      public void onSubmitClick(String content) {
        Operation operation = Operation.REPORT;
        // The report text from the menu is posted as a flag on this message, and a titled notice
        // follows.
        HelpOutService.getInstance().postHelpOutFlag(data.getMessageID(), content, null);
        showMessageDialog(mContext, mContext.getResources().getString(R.string.chat_more_option_notice_dialog_content_you_ve), true);
      }
    });
  }

  private void showMessageDialog(Context context, String title, boolean displayTitle) {

    CommonAlertDialog dlg = new CommonAlertDialog(context);
    // A true displayTitle sets the fixed title "Notice"; false hides the title instead.
    if (displayTitle) {
      dlg.setTitle("Notice");
    } else {
      dlg.setDisplayTitle(displayTitle);
    }
    dlg.setContent(title);
    dlg.setDialogMode(1);
    // Any button dismisses the dialog.
    dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
      @Override
      public void onDialogButtonClickListener(int buttonAction) {
        dlg.dismiss();
      }
    });
    // Dismissing or cancelling the dialog also clears the progress indicator through TrusperUtils.
    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        TrusperUtils.dismissProgress();
      }
    });
    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        TrusperUtils.dismissProgress();
      }
    });
    dlg.show();
  }

  private void showCollectionData(CollectionItemView mCollectionItemView,
      FolderData folderData) {
    // A null folder leaves every view in the row as an earlier bind left it.
    if (folderData != null) {
      mCollectionItemView.name.setText(folderData.name);
      // The picture is dereferenced without a null check, so a folder must carry one.
      String url = folderData.picture.getMainURL();
      TaImageLoader.load2(mCollectionItemView.image.getContext(),
          url, mCollectionItemView.image, options);
      // Zero tips swaps the count for the "no tip" label; any other number is shown as text.
      if (folderData.numberOfTips == 0) {
        mCollectionItemView.tipCount.setVisibility(View.GONE);
        mCollectionItemView.noTip.setVisibility(View.VISIBLE);
      } else {
        mCollectionItemView.tipCount.setVisibility(View.VISIBLE);
        mCollectionItemView.tipCount.setText(folderData.numberOfTips + "");
        mCollectionItemView.noTip.setVisibility(View.GONE);
      }
      // collections created within the last day get the "new" icon
      if ((System.currentTimeMillis() - folderData.createTime) / 1000 < 86400) {
        // createTime is subtracted from currentTimeMillis, so it is in milliseconds. A folder made
        // 3,600,000 ms ago gives 3600 s, which is under 86400, so the icon shows.
        mCollectionItemView.newIcon.setVisibility(View.VISIBLE);
      } else {
        mCollectionItemView.newIcon.setVisibility(View.GONE);
      }
      // Only visibility "o" shows the private icon.
      if ("o".equals(folderData.visibility)) {
        mCollectionItemView.privateIcon.setVisibility(View.VISIBLE);
      } else {
        mCollectionItemView.privateIcon.setVisibility(View.GONE);
      }
    }
  }
}
