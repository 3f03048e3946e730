/*
 * Keeps the product list and free text of one tip page while the user edits them. initData loads
 * both from the starting intent, and the list becomes the rows of a plain ListView. The add button
 * opens ProductsSearchActivity, and onActivityResult appends what it picks. A tap on a row removes
 * that product. The Done button sends the list, the text and the page index back. The products
 * list is the only state; showProducts rebuilds the rows from it after every change, so row
 * positions always match list indexes.
 */
package com.syvemex.truspertips.activity.addtip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;

/**
 * The products page of a tip being written: its products (Constants.INTENT_PRODUCTS) and text
 * (Constants.INTENT_TEXT_CONTENT). "Add a product" searches one (ProductsSearchActivity), a tap on
 * a product takes it off; Done returns both with RESULT_OK, with the page's Constants.INTENT_INDEX.
 */
public class EditProductsHomeActivity extends BasicActivity {

    /**
     * Request code that lets onActivityResult tell the product search result apart from any other
     * result.
     */
    private static final int REQUEST_SEARCH = 3020;

    private EditText textEdit;
    private ArrayAdapter<String> adapter;
    /**
     * Source of truth for the page; the adapter only holds titles copied from it in the same
     * order.
     */
    private ArrayList<ProductSearch> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_products_home);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        textEdit = findViewById(R.id.products_text);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.products_list)).setAdapter(adapter);
        if (title != null) {
            title.setText(R.string.shared_products_title);
        }
    }

    @Override
    protected void initData() {
        // A missing extra becomes an empty list, so the add and remove handlers never see null;
        // initView must run first because textEdit is set there.
        products = (ArrayList<ProductSearch>) getIntent().getSerializableExtra(Constants.INTENT_PRODUCTS);
        if (products == null) {
            products = new ArrayList<>();
        }
        textEdit.setText(getIntent().getStringExtra(Constants.INTENT_TEXT_CONTENT));
        showProducts();
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.products_add).setOnClickListener(v ->
                startActivityForResult(new Intent(getContext(), ProductsSearchActivity.class), REQUEST_SEARCH));
        ((ListView) findViewById(R.id.products_list)).setOnItemClickListener((parent, view, position, id) -> {
            // The row position equals the list index because showProducts adds titles in list
            // order; for example, removing position 1 from [A, B, C] leaves [A, C], and the rows
            // are rebuilt to match.
            products.remove(position);
            showProducts();
        });
        if (rightText != null) {
            rightText.setOnClickListener(v -> {
                Intent data = new Intent();
                data.putExtra(Constants.INTENT_PRODUCTS, products);
                data.putExtra(Constants.INTENT_TEXT_CONTENT, textEdit.getText().toString());
                // The page index is passed back unchanged, or -1 if the starter gave none, so the
                // caller knows which page to update.
                data.putExtra(Constants.INTENT_INDEX, getIntent().getIntExtra(Constants.INTENT_INDEX, -1));
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }

    /**
     * Rebuilds the rows from scratch on each call instead of patching them, which keeps the rows
     * aligned with products after removals and appends.
     */
    private void showProducts() {
        adapter.clear();
        for (ProductSearch product : products) {
            adapter.add(product.getTitle());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or a result without data, leaves the list as it was.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            ArrayList<ProductSearch> found = (ArrayList<ProductSearch>) data.getSerializableExtra(Constants.INTENT_PRODUCTS);
            if (found != null) {
                // New products are appended with no duplicate check, so picking the same product
                // twice lists it twice.
                products.addAll(found);
                showProducts();
            }
        }
    }
}
