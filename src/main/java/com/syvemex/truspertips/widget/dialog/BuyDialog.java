/*
 * One instance is reused: setValue rebuilds a vertical list of text rows, one per link, inside the
 * base dialog's custom area. Each row's click either opens the link's URL in a browser or just
 * closes the dialog. The Close button is the base OK button.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.base.ExternalLink;

import java.util.List;

/**
 * Lists the shops that sell a product (a tip's external links); a tap opens that shop's page in
 * the browser.
 */
public class BuyDialog extends CommonAlertDialog {
    private final LinearLayout linkLayout;

    public BuyDialog(Context context) {
        super(context);
        setTitle("Buy from");
        setContent(null);
        setDialogMode(1);
        setBtnOKText("Close");
        linkLayout = new LinearLayout(context);
        linkLayout.setOrientation(LinearLayout.VERTICAL);
        setCustomView(linkLayout);
    }

    public void setValue(List<ExternalLink> links) {
        // Clearing first keeps rows from earlier calls from piling up; a null list leaves the
        // dialog with no rows.
        linkLayout.removeAllViews();
        if (links == null) {
            return;
        }
        for (final ExternalLink link : links) {
            TextView row = new TextView(getContext());
            String name = TextUtils.isEmpty(link.getTextName()) ? "Marketplace" : link.getTextName();
            // A positive price is appended with two decimals, e.g. name "Shop" and price 12.5 give
            // "Shop  $12.50"; a price of zero or less shows the name alone.
            row.setText(link.getPrice() > 0 ? String.format("%s  $%.2f", name, link.getPrice()) : name);
            row.setPadding(40, 24, 40, 24);
            row.setTextSize(16);
            row.setOnClickListener(v -> {
                // A row with an empty or null URL only closes the dialog.
                if (!TextUtils.isEmpty(link.getExternalUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getExternalUrl()));
                    // NEW_TASK lets the browser start even when the dialog's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                dismiss();
            });
            linkLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
