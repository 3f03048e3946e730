/*
 * Shares exactly the link, message and image link its starter passes as extras.
 */
package com.syvemex.truspertips.activity.share;

/**
 * Shares what its starter gives: "shareLink", "shareMessage" and "shareImageLink".
 */
public class CommonShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        shareLink = getIntent().getStringExtra("shareLink");
        shareMesssage = getIntent().getStringExtra("shareMessage");
        shareImageLink = getIntent().getStringExtra("shareImageLink");
        // Message "Hi" with link "x" gives "Hi x"; without a link it is just "Hi". Set before
        // super.initData runs.
        shareMesssageWithLink = shareMesssage + (shareLink == null ? "" : " " + shareLink);
        super.initData();
    }
}
