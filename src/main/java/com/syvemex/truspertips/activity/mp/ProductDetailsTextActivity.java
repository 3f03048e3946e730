/*
 * Shows a product text passed in the intent as a title and an HTML body. Subclasses reuse the
 * layout and textView and fill them in differently.
 */
package com.syvemex.truspertips.activity.mp;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;

/**
 * A product's long text on a page of its own ("title", and "details" as HTML), such as its
 * ingredients.
 */
public class ProductDetailsTextActivity extends BasicActivity {

    /**
     * Protected so subclasses such as ProductDescriptionActivity can set their own text.
     */
    protected TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_text);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        textView = findViewById(R.id.product_text);
    }

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(getIntent().getStringExtra("title"));
        }
        String details = getIntent().getStringExtra("details");
        // An absent or empty body shows as empty text instead of being parsed as HTML.
        textView.setText(TextUtils.isEmpty(details) ? "" : Html.fromHtml(details));
    }

    /**
     * The page has no controls of its own.
     */
    @Override
    protected void setEvent() {
    }
}
