/*
 * Shows a tip's cover header above its comment list in a load-more-only recycler, and takes all of
 * its data from the hosting TipsDetailActivity. onCreateView logs a view event, inflates the
 * layout and hands off to initViewEvent. initData and setEvent use views and the adapter that
 * initView creates, so initView must run first. The activity owns the comment list and the paging:
 * onLoadMore delegates to it, and it pushes results back through the notify methods. Header clicks
 * either move to the next page or, for a real tip, open the author profile or the related tips
 * screen.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.tip.RelatedActivity;
import com.syvemex.truspertips.activity.tip.TipsDetailActivity;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DetailFirstFragment extends BasicFragment implements
        PullLoadMoreRecyclerView.PullLoadMoreListener {

    //--------------------------------------------for recyclerview-----------------------------------------


    private List<MessageData> comments;

    /**
     * Wraps the activity's own comment list, so changes the activity makes show up only after one
     * of the notify methods runs; position 0 holds the cover header.
     */
    private CommentsRecyclerAdapter commentAdapter;

    /**
     * Taken from the message ID in initData and left at 0 when there is no message data; a value
     * of zero or less turns off load more and the profile and related clicks.
     */
    private long tipId;

    private long messageID_Update;

    private MessageData messageData;

    /**
     * Copied from the activity; the edit and add launch types turn off load more and let a "pr"
     * media entry supply the cover image from its nested list.
     */
    private int launchType;

    private BasicTextView name;

    private BasicTextView title;

    private BasicTextView shortView;

    private BasicTextView timeView;

    private RoundImageView headimg;

    private Button relatedButton;

    private View headerView;

    /**
     * A blank 100 px spacer that is added only when the tip reports at least one comment.
     */
    private View footerView;

    private ImageView photoImage;

    private ImageView rightArrow;

    private BasicTextView visibilityText;

    private PullLoadMoreRecyclerView recycler;

    private View view;

    private UserModel userModel;

    private MyHandler handler = new MyHandler(getActivity());

    /**
     * Both arguments are ignored, because initData reads everything from the host activity.
     */
    public static DetailFirstFragment newInstance(Activity activity, String tradeId) {
        return new DetailFirstFragment();
    }

    /**
     * Returns null while the fragment is detached or before initView has found the recycler.
     */
    public RecyclerView getRecyclerView(){
        if (isAdded() && recycler != null){
            return recycler.getRecyclerView();
        }
        return null;
    }

    private RequestOptions options = TaImageLoader.getIntersOptions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The event is tagged with the "Tip Cover" source each time the view is created.
        Map<String,String> data = new HashMap<>();
        data.put("From","Tip Cover");
        GlobalAnalytics.getInstance().log("VIEW_TIP_COMMENTS",data);

        view = inflater.inflate(R.layout.fragment_tips_detail_first_end_page, container, false);
        initViewEvent();
        return view;
    }

    @Override
    protected void initView() {
        recycler = view.findViewById(R.id.recycler);
        // Pull to refresh is switched off below, so these colours matter only if it is re-enabled;
        // paging happens through load more only.
        recycler.setColorSchemeResources(R.color.musely_green, R.color.red,
                R.color.orange, R.color.yellow);
        recycler.setLinearLayout();
        recycler.setPullRefreshEnable(false);

        // Inflated with no parent, so it has no layout params until the adapter attaches it, which
        // is why the posted resize checks for null.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.tip_detail_header,null);
        photoImage = headerView.findViewById(R.id.tip_header_icon);
        name = headerView.findViewById(R.id.tip_detail_img_name);
        title = headerView.findViewById(R.id.tip_detail_name);
        // TextView runs its filters on setText, so the title set in showHeaderViewValue goes
        // through EmojiFilter.
        title.setFilters(new InputFilter[]{new EmojiFilter()});
        shortView = headerView.findViewById(R.id.tip_right);
        timeView = headerView.findViewById(R.id.tip_time);
        headimg = headerView.findViewById(R.id.tip_detail_img);
        relatedButton = headerView.findViewById(R.id.tip_detail_related_button);

        visibilityText = headerView.findViewById(R.id.visibility_text);
        rightArrow = headerView.findViewById(R.id.right_arrow);
        rightArrow.setVisibility(View.GONE);

        commentAdapter = new CommentsRecyclerAdapter(getContext(),getTipsDetailActivity().getComments());
        commentAdapter.addHeaderView(headerView);

        recycler.setAdapter(commentAdapter);

        // Posted so that it runs after the current pass, once the header may have layout params; a
        // recycler measuring 1800 px gives a 1500 px header.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (headerView.getLayoutParams() != null){
                    ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                    layoutParams.height = getTargetHeight(recycler) - 300;
                }
            }
        });
    }

    /**
     * Throws when detached too, since getActivity() then returns null and fails the instanceof
     * test.
     */
    private TipsDetailActivity getTipsDetailActivity(){
        if (getActivity() instanceof TipsDetailActivity){
            return (TipsDetailActivity) getActivity();
        }else {
            throw new UnsupportedOperationException(getClass().getName() + " should be only in a TipsDetailActivity.");
        }
    }

    @Override
    protected void initData() {
        launchType = getTipsDetailActivity().launchType;
        messageData = getTipsDetailActivity().getMessageData();

        userModel = TrusperUtils.getUserInfo(getActivity());
        // Without message data the header stays empty and tipId stays 0, which then turns off load
        // more below.
        if (messageData != null) {
            tipId = messageData.getMessageID();
            messageID_Update = messageData.getAssociatedTipID();
            showHeaderViewValue();
        }

        // The checks run in order and the last one to set the flag wins, so a false from
        // hasComments overrides the true set here; this also replaces what showHeaderViewValue
        // set.
        if (launchType == Constants.LAUNCH_TYPE_EDIT || launchType == Constants.LAUNCH_TYPE_ADD || tipId <=0 ){
            recycler.setHasMore(false);
        }else {
            recycler.setHasMore(true);
        }
        if (!getTipsDetailActivity().hasComments()){
            recycler.setHasMore(false);
        }

        // Type 1 also makes the click listener and onLoadMore return early.
        if (getTipsDetailActivity().type == 1){
            relatedButton.setVisibility(View.GONE);
        }
    }

    //fills the header with the tip's image, author, category, time, title and visibility
    private void showHeaderViewValue() {
        // Requires messageData to be non-null; if the media list is null or empty, the cover image
        // is left untouched.
        String url = null;
        List<MediaIdentifier> mediaIdentifiers = messageData.getMediaIdentifierList();
        if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
            MediaIdentifier mediaIdentifier = mediaIdentifiers.get(0);
            // In edit or add mode, a "pr" entry takes its image from the first URL in its nested
            // list; in any other case the loop below picks the image.
            if ("pr".equals(mediaIdentifier.getlMediaClass())) {
                if ((launchType == Constants.LAUNCH_TYPE_EDIT || launchType == Constants.LAUNCH_TYPE_ADD)
                        && mediaIdentifier.getMediaIdentifierList() != null &&
                        mediaIdentifier.getMediaIdentifierList().size() > 0) {
                    url = mediaIdentifier.getMediaIdentifierList().get(0).getMainURL();
                }
            }
            if (url == null) {
                //fall back to the first media that has a main url
                for (MediaIdentifier mediaIdentifier1 : mediaIdentifiers) {
                    if (!TextUtils.isEmpty(url)){
                        break;
                    }
                    url = mediaIdentifier1.getMainURL();
                    List<MediaIdentifier> identifiers = mediaIdentifier1.getMediaIdentifierList();
                    if (identifiers != null && identifiers.size() > 0) {
                        if (TextUtils.isEmpty(url)){
                            url = mediaIdentifier1.getMainURL();
                        }else {
                            break;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(url)) {
                /*
                 * urls not starting with http are local paths.
                 */
                if (!url.startsWith("http")) {
                    url = "file://" + url;
                }
                TaImageLoader.load2(photoImage.getContext(), url, photoImage, options);
            } else {
                // With no usable URL, the bundled text-only graphic is shown and center-cropped.
                photoImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.text_only_graphic));
                photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        UserData userData = messageData.getUserData();
        if (userData != null) {
            name.setText(userData.getFirstName());
            MediaIdentifier headMedia = userData.getMediaIdentifier();
            // An empty string is still passed to the loader when the user has no avatar media.
            String headUrl = "";
            if (headMedia != null) {
                headUrl = headMedia.getThumbnailURL();
            }
            TaImageLoader.load2(headimg.getContext(), headUrl, headimg, TaImageLoader.getHeaderOptions());
        }

        // Also clears hasMore, though initData's later checks decide the final value.
        if (messageData.getCommentsNumber() == 0){
            recycler.setHasMore(false);
        }else {
            footerView = new View(getActivity());
            footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    100));
            commentAdapter.addFooterView(footerView);
        }


        // "Food" with subcategory "Pizza" gives "Food  > Pizza", with two spaces; an empty
        // subcategory leaves a trailing space.
        shortView.setText(String.format("%s %s", messageData.getDeprecated(),
                TextUtils.isEmpty(messageData.getSubCategory()) ? "" : " > " + messageData.getSubCategory()));
        if (messageData.getCreatedTime() != null) {
            timeView.setText(""+TrusperUtils.countDate(messageData.getCreatedTime()));
        }
        title.setText(messageData.getTitle());
        if (userData != null) {
            // The visibility label is shown only to the tip's author, and only when a visibility
            // code is present.
            if (userModel != null && userModel.getId() == userData.getUserId() && !TextUtils.isEmpty(messageData.getVisibility())) {
                visibilityText.setVisibility(View.VISIBLE);
                //if the visibility is full set the visibilityText is gone
                if ("f".equals(messageData.getVisibility())) {
                    visibilityText.setVisibility(View.GONE);
                } else if ("o".equals(messageData.getVisibility())) {
                    visibilityText.setText(getResources().getString(R.string.popu_private));

                } else if ("p".equals(messageData.getVisibility())) {
                    visibilityText.setText(getResources().getString(R.string.popu_public));
                } else if ("r".equals(messageData.getVisibility())) {
                    visibilityText.setText(getResources().getString(R.string.popu_recipient));
                } else {
                    // Codes other than f, o, p and r are shown as the raw code.
                    visibilityText.setText(messageData.getVisibility());
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        headimg.setOnClickListener(clickListener);
        relatedButton.setOnClickListener(clickListener);
        photoImage.setOnClickListener(clickListener);
        recycler.setPullLoadMoreListener(this);
        // The activity receives the adapter's callbacks, so comment item actions are handled
        // there.
        commentAdapter.setCallback(getTipsDetailActivity());
    }

    /**
     * Calls the child's onMeasure by reflection, using the parent's width as an AT_MOST limit and
     * an unspecified height, then reads the measured height. getDeclaredMethod looks only at the
     * runtime class itself, so if that class does not declare onMeasure, or the parent is null,
     * the exception is swallowed and the last measured height is returned.
     */
    private int getTargetHeight(View child) {
        try {
            Method measure = child.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            measure.setAccessible(true);
            measure.invoke(child, View.MeasureSpec.makeMeasureSpec(((View) child.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } catch (Exception ignore) {

        }

        return child.getMeasuredHeight();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Moving to the next page does not end the handler; the checks below still run but
            // match neither view.
            if (view == title || view == photoImage){
                ((TipsDetailActivity)getActivity()).setNextPage();
            }
            if (getTipsDetailActivity().type == 1){
                return;
            }
            if (tipId <= 0 ) {
                return;
            }
            if (view == headimg) {
                getTipsDetailActivity().startToProFile();
            } else if (view == relatedButton) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RelatedActivity.class);
                // Passes the activity's tipId, not this fragment's copy.
                intent.putExtra("tipId", getTipsDetailActivity().tipId);
                intent.putExtra("from","Tip Cover");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull to refresh is disabled in initView, so this only clears any progress dialog and
        // resets the loading state.
        TrusperUtils.dismissProgress();
        recycler.setPullLoadMoreCompleted();
    }

    @Override
    public void onLoadMore() {
        if (getTipsDetailActivity().type == 1){
            recycler.setPullLoadMoreCompleted();
            return;
        }
        // The callback may run off the main thread, so it checks that an activity is still
        // attached and posts the adapter change to the UI thread.
        getTipsDetailActivity().onLoadMore(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.addFooterView(null);
                    }
                });
            }
        });
    }

    /**
     * A null hasMore keeps the current flag; loading is marked complete and the list is rebound in
     * every case while attached.
     */
    public void notifyDataBack(Boolean hasMore){
        if (!isAdded()){
            return;
        }
        if (hasMore != null) {
            recycler.setHasMore(hasMore);
        }
        recycler.setPullLoadMoreCompleted();
        commentAdapter.notifyDataSetChanged();
    }

    public void notifyDataChanged(MessageData messageData){
        // RecyclerView throws IllegalStateException if notified while computing layout, so the
        // update is dropped here and not retried.
        if (!isAdded() || recycler.getRecyclerView().isComputingLayout()){
            return;
        }
        commentAdapter.notifyItemChanged(messageData);
    }

    public void notifyDataSetChanged() {
        if (isAdded()) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    public void notifyCommentInserted() {
        if (isAdded()) {
            // Uses position 1 because the header sits at 0, so the new comment is expected
            // directly under the header.
            commentAdapter.notifyItemInserted(1);
        }
    }

}
