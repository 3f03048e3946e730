/*
 * Builds a full-size cover popup from a layout holding an optional icon, title, description and
 * two buttons, and attaches it to a parent view group on demand. The popup starts hidden; show
 * moves the root view into the given parent, then makes both the root and its inner container
 * visible. The cancel view and both buttons close the popup by default, and setButton can swap
 * that handler for a caller's listener that may or may not also close. Closing hides only the
 * inner container, while closeAll hides the whole root view.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;

public class CustomCoverPopupView extends BasicViewHolder<Object>{

    public TextView button2;
    public TextView button;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;

    /**
     * The cancel view and the buttons close by hiding container, not itemView, so the root stays
     * attached and visible until closeAll.
     */
    protected View cancelView, container;
    public LinearLayout buttonLayout;
    protected LinearLayout contentLayout;
    public CustomCoverPopupView(Context context){
        super(context, R.layout.layout_cover_popup_simple);
    }

    public CustomCoverPopupView(View view){
        super(view);
    }

    @Override
    public void initView(View view) {
        // Makes the root fill its parent, so the cover spans the whole area it is added to.
        fixFullSize();
        container = findViewById(R.id.container);
        cancelView = findViewById(R.id.cancel);
        contentLayout = findViewById(R.id.content_layout);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);

        buttonLayout = findViewById(R.id.button_layout);
        button = findViewById(R.id.button);
        button2 = findViewById(R.id.button2);
        // The secondary button is drawn underlined, like a text link.
        button2.getPaint().setUnderlineText(true);
        cancelView.setOnClickListener(v -> close());
        button.setOnClickListener(v -> close());
        button2.setOnClickListener(v -> close());
        // Starts hidden; show sets itemView back to VISIBLE.
        setVisibility(View.GONE);
    }

    public void setTitle(CharSequence title){
        titleView.setText(title);
        // A null or empty title is hidden so it leaves no blank gap.
        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setDescription(CharSequence desc){
        descView.setText(desc);
        // Visibility follows the text actually set, so null or "" hides the description.
        descView.setVisibility(descView.length() > 0 ? View.VISIBLE : View.GONE);
    }


    public void setButtonText(CharSequence text){
        setButton(1, text, null,true);
    }

    public void setButton2Text(CharSequence text){
        setButton(2, text, null, true);
    }

    /**
     * Index 2 selects button2, and any other value, such as 1 or 0, selects the primary button.
     * With closeOnClick true, the listener runs first and close follows, even when the listener is
     * null. With closeOnClick false and a null listener, the previous handler is kept; by default
     * that is the close handler set in initView.
     */
    public void setButton(int index, CharSequence text, final View.OnClickListener onClickListener, boolean closeOnClick){
        final TextView textView = index==2? button2 : button;
        textView.setText(text);
        textView.setVisibility(textView.length() > 0 ? View.VISIBLE : View.GONE);
        if(closeOnClick){
            textView.setOnClickListener(view -> {
                    if(onClickListener != null){
                        onClickListener.onClick(view);
                    }
                    close();
            });
        }else{
            if(onClickListener != null){
                textView.setOnClickListener(onClickListener);
            }
        }
    }

    public void setIconView(int resId){
        iconView.setImageResource(resId);
        // A resource id of 0 clears the image and hides the icon view.
        iconView.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Edits the existing layout params in place, making the icon a square of size pixels that
     * applies at the next layout pass.
     */
    public void setIconViewSize(int size){
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.height = layoutParams.width = size;
    }


    public void close(){
        container.setVisibility(View.GONE);
    }
    public void closeAll(){
        itemView.setVisibility(View.GONE);
    }

    /**
     * The view is attached before the visibility changes. container is set VISIBLE again because
     * close leaves it GONE.
     */
    public void show(ViewGroup parent){
        addToParent(parent);
        container.setVisibility(View.VISIBLE);
        itemView.setVisibility(View.VISIBLE);
    }

    /**
     * If the root has no layout params yet, new LinearLayout params are created. Otherwise the
     * existing params are switched to MATCH_PARENT in both directions.
     */
    protected void fixFullSize(){
        if(itemView != null){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if(layoutParams == null){
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                itemView.setLayoutParams(layoutParams);
            }else{
                layoutParams.width = layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Does nothing for a null parent, or when the view is already a child of that parent.
     * Otherwise it first detaches the view from its current parent, because Android throws
     * IllegalStateException when a view that already has a parent is added to another.
     */
    public void addToParent(ViewGroup parent){
        if(parent != null){
            ViewGroup pv = (ViewGroup) itemView.getParent();
            if(pv != parent){
                if(pv != null){
                    pv.removeView(itemView);
                }
                parent.addView(itemView);
            }
        }
    }
}
