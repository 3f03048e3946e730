/*
 * Shows a grid of external purchase links in a dialog and opens the tapped one in an in-app web
 * page. The caller fills the title, type label, link list and product type through the setters,
 * then shows the dialog. onCreate inflates the layout, and initData copies those stored values
 * into the views and the adapter once. Setters called after the dialog is first created are stored
 * but never shown, because nothing runs initData again.
 */
package com.syvemex.truspertips.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.adpater.tip.ProductBuyAdapter;
import com.syvemex.truspertips.api.netbean.base.ExternalLink;

import java.util.List;

public class MMBSongDialog extends Dialog {
    private Button cancel;

    private GridView listView;

    private Context mContext;

    /**
     * Held by reference and read in two places: it is handed to the adapter for display and
     * indexed by grid position on click, so both must see the same list in the same order.
     */
    private List<ExternalLink> externalLinkList;
    private ProductBuyAdapter adapter;
    private ProductBuyAdapter.ProductEnum productType;
    private String title;
    private String type;
    private TextView titleView;
    private TextView typeView;

    public MMBSongDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public MMBSongDialog(Context context) {
        // Falls back to the CustomDialog style when no theme is given.
        super(context, R.style.CustomDialog);
        mContext = context;

    }

    public MMBSongDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: views must be found before initData writes to them, and setEvent
        // needs the grid and cancel button that initView looked up.
        setContentView(R.layout.dialog_down_music);

        initView();
        initData();

        setEvent();


    }

    private void initView() {

        cancel = findViewById(R.id.dialog_song_cancel);
        listView = findViewById(R.id.dialog_down_gridview);
        titleView = findViewById(R.id.dialog_down_title);
        typeView = findViewById(R.id.dialog_down_type);


    }

    private void initData() {
        titleView.setText(title);
        typeView.setText(type);
        adapter = new ProductBuyAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setType(productType);
        adapter.setValue(externalLinkList);
        // Refreshes the grid only after both the type and the list have been given to the adapter.
        adapter.notifyDataSetChanged();
    }

    private void setEvent() {

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebActivity.class);
                // The position indexes the stored list directly, so tapping the third cell opens
                // the URL of externalLinkList.get(2). The dialog is dismissed only after the
                // activity has been started.
                intent.putExtra("weburl", externalLinkList.get(position).getExternalUrl());
                intent.putExtra("title", "PURCHASE");
                intent.putExtra("type", 1);

                mContext.startActivity(intent);
                dismiss();

            }
        });
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(List<ExternalLink> value) {
        this.externalLinkList = value;
    }
    public void setProductType(ProductBuyAdapter.ProductEnum productType) {
        this.productType = productType;
    }
}
