/*
 * Creates or edits a folder. initData decides the mode from the intent and fills the fields, and
 * the title bar's right text calls save, which checks the trimmed name and asks ViewFolderService
 * to create or modify. The reply arrives on a handler that closes the progress dialog and either
 * finishes with the folder or shows a failure alert. Throughout the page, a null folderData is
 * what marks create mode.
 */
package com.syvemex.truspertips.activity.tip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewFolderService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Edit Collection page: a new collection (Constants.INTENT_COLLECTION_PERMISSION 0) or the one
 * passed under FolderData's class name (1), its name and description. Saved, it returns RESULT_OK
 * with the saved folder as Constants.INTENT_FOLDER_DATA.
 */
public class EditCollectionActivity extends BasicActivity {

    private EditText nameEdit;
    private EditText descriptionEdit;
    /**
     * Null in create mode; it is set only when the intent asks for edit mode.
     */
    private FolderData folderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_collection);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        nameEdit = findViewById(R.id.collection_name);
        descriptionEdit = findViewById(R.id.collection_description);
    }

    @Override
    protected void initData() {
        // Without the permission extra the default is create, so the folder extra is ignored
        // unless edit is asked for explicitly.
        if (getIntent().getIntExtra(Constants.INTENT_COLLECTION_PERMISSION, Constants.COLLECTION_PERMISSTION_CREATE) == Constants.COLLECTION_PERMISSTION_EDIT) {
            folderData = (FolderData) getIntent().getSerializableExtra(FolderData.class.getName());
        }
        // title and rightText come from the base class and may be null, so every use is guarded.
        if (title != null) {
            title.setText(folderData == null ? R.string.shared_collection_new : R.string.shared_collection_edit);
        }
        if (folderData != null) {
            nameEdit.setText(folderData.name);
            descriptionEdit.setText(folderData.description);
        }
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> save());
        }
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();
        // A name that is blank after trimming, such as "   ", blocks saving with an alert; the
        // description may be empty.
        if (TextUtils.isEmpty(name)) {
            TrusperUtils.showAlertDialog(getString(R.string.shared_collection_name_needed), getContext(), R.string.ok);
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        // The no-argument Handler binds to the looper of the thread that calls save, which is the
        // UI thread of the click listener.
        BasicHttpResponseHandler handler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                Intent intent = new Intent();
                // If the reply data is not a FolderData, the folder passed in is returned instead,
                // which is null for a new collection.
                intent.putExtra(Constants.INTENT_FOLDER_DATA, data instanceof FolderData ? (FolderData) data : folderData);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog(getString(R.string.shared_collection_save_failed), getContext(), R.string.ok);
            }
        };
        // A null folderData means create; otherwise its id selects the folder to change.
        if (folderData == null) {
            ViewFolderService.getInstance().createFolder(name, description, handler);
        } else {
            ViewFolderService.getInstance().modifyFolder(folderData.id, name, description, handler);
        }
    }
}
