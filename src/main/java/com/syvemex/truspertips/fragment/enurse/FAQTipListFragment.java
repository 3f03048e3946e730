/*
 * Lists an FAQ folder's tips as tappable questions. initData reads the folder id and name from the
 * arguments, sets the title (the FAQ string when no name is given) and asks ViewFolderService for
 * the tips in the folder. Each MessageData in the reply becomes a row added by addQuestion, and
 * tapping a row opens that tip's detail page with the same folder id and name.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewFolderService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.HashMap;
import java.util.List;

/**
 * The questions of an FAQ folder (Constants.INTENT_FOLDER_ID, "folderText" its name): the folder's tips by title,
 * each opening its answer.
 */
public class FAQTipListFragment extends BasicFragment {
    protected LinearLayout questionsLayout;
    protected long folderId;
    protected String folderText;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_help_list;
    }

    @Override
    protected void initView() {
        questionsLayout = findViewById(R.id.sections);
        // The shared help layout has a contact button that this list does not use, so it is
        // hidden.
        findViewById(R.id.contact_us).setVisibility(android.view.View.GONE);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            folderId = getArguments().getLong(Constants.INTENT_FOLDER_ID);
            folderText = getArguments().getString("folderText");
        }
        setTitle(TextUtils.isEmpty(folderText) ? getString(R.string.enurse_faq) : folderText);
        // A missing or zero id leaves the list empty and sends no request; getLong returns 0 when
        // the key is absent.
        if (folderId <= 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // "n" is sent as 100 in a single request, and no later page is asked for.
        params.put("n", "100");
        ViewFolderService.getInstance().getTipsInFolder(String.valueOf(folderId), params, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // getContext is checked because addQuestion builds views from it and the reply can
                // arrive after the fragment is detached; items of other types are skipped.
                if (data instanceof List && getContext() != null) {
                    for (Object item : (List) data) {
                        if (item instanceof MessageData) {
                            addQuestion((MessageData) item);
                        }
                    }
                }
            }
        });
    }

    protected void addQuestion(MessageData tip) {
        TextView questionView = new TextView(getContext());
        questionView.setText(tip.getTitle());
        questionView.setTextSize(16);
        questionView.setPadding(0, 24, 0, 24);
        questionView.setOnClickListener(v -> IntentManager.FAQ.viewFAQDetailPage(getContext(), tip, folderId, folderText, null));
        questionsLayout.addView(questionView);
    }

    @Override
    protected void setEvent() {
    }
}
