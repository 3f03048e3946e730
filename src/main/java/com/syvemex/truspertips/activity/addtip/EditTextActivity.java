package com.syvemex.truspertips.activity.addtip;

/**
 * Edits the text of a text page of a tip being written; returns the text with the page's
 * Constants.INTENT_INDEX and Constants.INTENT_LOCAL_ID.
 */
public class EditTextActivity extends EditTextBasicActivity {
}
