package com.syvemex.truspertips.activity.tip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Edit Collection page. Shows what its starter passed (Constants.INTENT_COLLECTION_PERMISSION FolderData.class.getName).
 */
public class EditCollectionActivity extends SimplePageActivity {
}
