/*
 * Builds one HTML page from the product's description, key benefits, how-to-use text and feature
 * list, in that order. Sections with no text are left out, and the result is shown in the
 * inherited text view.
 */
package com.syvemex.truspertips.activity.mp;

import android.text.Html;
import android.text.TextUtils;

import com.syvemex.truspertips.model.marketplace.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A product's description page: the description ("details"), its key benefits, how to use it and
 * its feature details ("featureDetails", a list of Product.FeatureDetail), each under a heading.
 */
public class ProductDescriptionActivity extends ProductDetailsTextActivity {

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(getIntent().getStringExtra("title"));
        }
        StringBuilder html = new StringBuilder();
        // The description comes first and has no heading.
        append(html, null, getIntent().getStringExtra("details"));
        append(html, "Key Benefits", getIntent().getStringExtra("keyBenefits"));
        append(html, "How to Use", getIntent().getStringExtra("howToUse"));
        Serializable features = getIntent().getSerializableExtra("featureDetails");
        if (features instanceof List) {
            // Features appear in list order, each under its own name; entries of any other type
            // are skipped.
            for (Object feature : (List) features) {
                if (feature instanceof Product.FeatureDetail) {
                    append(html, ((Product.FeatureDetail) feature).getName(), ((Product.FeatureDetail) feature).getDescription());
                }
            }
        }
        // With every section empty the builder is "", and the page shows no text.
        textView.setText(Html.fromHtml(html.toString()));
    }

    private static void append(StringBuilder html, String heading, String text) {
        // An empty body drops the whole section, heading included.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!TextUtils.isEmpty(heading)) {
            // The heading is escaped because it is plain text. The body is inserted unescaped
            // because it is already HTML.
            html.append("<p><b>").append(TextUtils.htmlEncode(heading)).append("</b></p>");
        }
        html.append("<p>").append(text).append("</p>");
    }
}
