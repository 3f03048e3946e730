/*
 * Shows a product or order attached to a chat message as a title and a line of text. It renders
 * through SimpleTextDataView's show.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.model.marketplace.Product;

/**
 * A product or order attached to a chat message: its name, or the item's text.
 */
public class AttachedProductOrderInChatView extends SimpleTextDataView<Object> {
    public AttachedProductOrderInChatView(Context context) {
        super(context);
    }

    public AttachedProductOrderInChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindData(Object data) {
        // A Product gets the title "Product" and its name. Any other object gets no title and its
        // String.valueOf text, and null gets null text.
        if (data instanceof Product) {
            show("Product", ((Product) data).getName());
        } else {
            show(null, data == null ? null : String.valueOf(data));
        }
    }
}
