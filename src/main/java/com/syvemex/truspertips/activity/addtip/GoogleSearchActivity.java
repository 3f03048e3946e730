/*
 * Lets the user search for images by text, pages through the results eight at a time and collects
 * picked images in a bottom popup, then returns them to the caller or passes them to
 * AddPhotoPostActivity. Pressing Enter starts a fresh search at page 0, pulling down repeats the
 * last query, and scrolling to the bottom loads the next page. The fields start, isLoading and
 * isEnd hold the paging state. search sets them up, each response handler updates them, and the
 * scroll listener checks them. A positive size from the intent caps how many images can be picked,
 * and the title button shows the count against it.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.helpout.AddPhotoPostActivity;
import com.syvemex.truspertips.adpater.addtip.GoogleImageAdapter;
import com.syvemex.truspertips.api.netbean.addtip.GoogleSearchImage;
import com.syvemex.truspertips.business.addtip.GoogleSearchImageService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow3;
import com.syvemex.truspertips.widget.pulltorefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoogleSearchActivity extends BasicAddTipPageActivity implements View.OnClickListener {
    private EditText editContent;
    private PullRefreshListView lvGoogleImage;

    private GoogleImageAdapter adapter;
    private GoogleSearchImageService googleSearchImageService;

    private BottomPopupWindow3 bottomPopupWindow3;
    private String content;
    /**
     * Zero-based index of the next page to request. It is reset to 0 for a fresh query and
     * incremented after each successful response.
     */
    private int start;
    /**
     * Set only by scroll-triggered loads and cleared in every response handler, so a second page
     * request cannot start while one is in flight.
     */
    private boolean isLoading;
    /**
     * True once a response returned fewer than a full page, which stops further scroll loads until
     * a page-0 search resets it.
     */
    private boolean isEnd;
    private boolean isEdit;
    private boolean isPostPickPhoto;
    /**
     * Pick limit from the intent; 0, the default, means no limit.
     */
    private int size;
    private View footerView;
    private LinearLayout layoutFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields already hold their values if the
        // base class's setup uses them.
        isEdit = getIntent().getBooleanExtra(Constants.INTENT_IS_EDIT, false);
        isPostPickPhoto = getIntent().getBooleanExtra(Constants.PICK_POST_PHOTO, false);
        size = getIntent().getIntExtra("size", 0);

        setContentView(R.layout.activity_google_search);
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("AddTipGoogleImage");

        // With a pick limit, the top direction control is hidden and disabled and the title is
        // disabled.
        if (size > 0) {
            topDerection.setVisibility(View.GONE);
            topDerection.setEnabled(false);
            comment_title_text.setEnabled(false);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        editContent = (EditText) findViewById(R.id.editContent);
        lvGoogleImage = (PullRefreshListView) findViewById(R.id.lvGoogleImage);

        bottomPopupWindow3 = new BottomPopupWindow3(getContext());

        // Footer stays hidden and is shown only while a scroll-triggered page load runs.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        layoutFooter = (LinearLayout) footerView.findViewById(R.id.layoutFooter);
        layoutFooter.setVisibility(View.GONE);

        lvGoogleImage.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        super.initData();
        comment_title_text.setText(R.string.google_images_title);
        isLoading = false;
        isEnd = false;
        adapter = new GoogleImageAdapter(getContext(), new ArrayList<GoogleSearchImage>());
        lvGoogleImage.setAdapter(adapter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key-up, so one Enter press starts one search; empty text is ignored and the
        // event still goes to super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if (!TextUtils.isEmpty(editContent.getText().toString())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //call search
                content = editContent.getText().toString();

                TrusperUtils.showEmptyProgress(getContext());
                // A new query always restarts from the first page.
                start = 0;
                search(content, start);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        comment_title_left_text.setOnClickListener(this);
        comment_title_right_text.setOnClickListener(this);

        // Enabled shows "Done" and disabled shows "Loading". With a limit the count is appended,
        // e.g. count 2 and size 5 gives "Done(2/5)".
        bottomPopupWindow3.setImageCountChangeListener(new BottomPopupWindow3.ImageCountChangeListener() {
            @Override
            public void imageCountChange(int count, boolean isEnable) {
                if (isEnable) {
                    comment_title_right_text.setText("Done");
                    comment_title_right_text.setEnabled(true);
                    comment_title_right_text.setTextSize(16);
                    comment_title_right_text.setBackgroundResource(R.drawable.round_white_bg);
                } else {
                    comment_title_right_text.setText("Loading");
                    comment_title_right_text.setEnabled(false);
                    comment_title_right_text.setTextSize(14);
                    comment_title_right_text.setBackgroundResource(R.drawable.round_5_light_gray_bg);
                }
                if (size > 0) {
                    if (isEnable) {
                        comment_title_right_text.setText("Done(" + count + "/" + size + ")");
                    } else {
                        comment_title_right_text.setText("Loading(" + count + "/" + size + ")");
                    }
                }
            }
        });

        editContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.log("OnFocusChangeListener", String.valueOf(hasFocus));
                // Focusing the search box hides the popup. Losing focus brings it back only when
                // it is hidden and already holds at least one picked image.
                if (hasFocus) {
                    bottomPopupWindow3.dismiss();
                } else if (!hasFocus && !bottomPopupWindow3.isShowing() &&
                        bottomPopupWindow3.getGoogleSearchData().size() > 0) {
                    bottomPopupWindow3.showDialog(comment_title_text);
                }
            }
        });

        lvGoogleImage.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(ListView refreshView) {
                // Refresh re-runs the last submitted query from page 0.
                start = 0;
                search(content, start);
            }

            @Override
            public void onPullUpToRefresh(ListView refreshView) {

            }
        });

        lvGoogleImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a result opens the popup first if it is closed.
                if (!bottomPopupWindow3.isShowing()) {
                    bottomPopupWindow3.showDialog(comment_title_text);
                }
                if (isEdit) {
                    bottomPopupWindow3.removeItem();
                }

                // The item comes from the list's own adapter, so rows without an image bean, such
                // as the footer, give null and are skipped.
                GoogleSearchImage bean = (GoogleSearchImage) parent.getAdapter().getItem(position);
                if (bean != null) {

                    // Once the limit is reached further taps add nothing, e.g. size 3 with 3
                    // already chosen.
                    if (size > 0 && bottomPopupWindow3.getChoiceNum() >= size) {
                        return;
                    }
                    bottomPopupWindow3.addGoogleSearchItem(bean);
                }
            }
        });

        lvGoogleImage.OnXScrollListener(new PullRefreshListView.OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading && !isEnd) {
                    // Fires when the last row is visible and the list has scrolled. A first page
                    // that fits on screen (first 0, visible 9, total 9) does not auto-load.
                    // totalItemCount includes the footer row.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem > 0) {
                        isLoading = true;
                        layoutFooter.setVisibility(View.VISIBLE);

                        // start was already advanced by the previous successful response, so this
                        // asks for the following page.
                        search(content, start);
                    }
                }
            }
        });

    }

    /**
     * page is zero-based. Each call builds a new service whose handler captures page, to decide
     * between replacing and appending the results.
     */
    private void search(String content, final int page) {
        if (page == 0) {
            isEnd = false;
        }

        googleSearchImageService = new GoogleSearchImageService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == ServiceRequest.MSG_SUCCESS) {
                    // Page 0 replaces the data and re-sets the adapter, which scrolls the list
                    // back to the top. Later pages append.
                    if (page == 0) {
                        adapter.setData(googleSearchImageService.googleSearchImageList);
                        lvGoogleImage.setAdapter(adapter);
                    } else {
                        adapter.addData(googleSearchImageService.googleSearchImageList);
                    }

                    // The request asks for 8 results, so a null list or fewer than 8 means no
                    // further pages.
                    if (googleSearchImageService.googleSearchImageList == null || googleSearchImageService.googleSearchImageList.size() < 8) {
                        // last page
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }

                    // Advances only on success, so a failed page is requested again on the next
                    // scroll.
                    start++;
                }

                // Progress, refresh and footer state are cleared for every message, success or
                // not.
                TrusperUtils.dismissProgress();
                lvGoogleImage.onRefreshComplete();
                if (layoutFooter.getVisibility() == View.VISIBLE) {
                    layoutFooter.setVisibility(View.GONE);
                }
                isLoading = false;
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("q", content);
        params.put("num", "8");
        // The API offset is one-based: page 0 sends 1, page 2 sends 17.
        params.put("start", (8 * page + 1) + "");
        googleSearchImageService.getGoogleSearchImageList(params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.comment_title_left_text:
                finish();
                break;
            case R.id.comment_title_right_text:
                // In collage mode outside the post-photo flow, picking fewer than size images asks
                // for confirmation. For example, size 4 with 1 picked gives count 3 and the plural
                // "s". YES runs done(), and NO leaves the screen open.
                if (!isPostPickPhoto && size > 0 && getIntent().getBooleanExtra("collage", false)) {
                    int count = size - bottomPopupWindow3.getGoogleSearchData().size();
                    if (count > 0) {
                        String m = getString(R.string.choose_max_images_for_collage_desc,
                                size, count, count > 1 ? "s" : "");
                        Dialog dialog = TrusperUtils.getChooseDialog(getContext(), "", m, "YES", "NO", null, new Runnable() {
                            @Override
                            public void run() {
                                done();
                            }
                        });
                        dialog.show();
                        return;
                    }
                }
                done();
                break;
        }
    }

    /**
     * In the post-photo flow an empty selection returns without finishing, and otherwise the list
     * is sent to AddPhotoPostActivity. Other callers receive the list as a RESULT_OK result.
     */
    private void done() {
        ArrayList<PhotoModel> photoList = bottomPopupWindow3.getGoogleSearchData();
        Intent intent = new Intent();
        intent.putExtra(Constants.INTENT_GOOGLE_IMAGE, photoList);
        if (isPostPickPhoto) {
            if (photoList.size() == 0) {
                return;
            }
            intent.setClass(getContext(), AddPhotoPostActivity.class);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
