package com.syvemex.truspertips.activity.addtip;

/**
 * The message sent with a tip shared to a group (the group in Constants.INTENT_INDEX, the tip in
 * "message"); returns the text with the starter's extras.
 */
public class EditTextAttachedTipActivity extends EditTextBasicActivity {
}
