package com.syvemex.truspertips.activity;

/**
 * Alarm page. Shows what its starter passed ("cancel" "reminder").
 */
public class AlarmPopupActivity extends SimplePageActivity {
}
