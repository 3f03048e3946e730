/*
 * Shows every FaceRx product in a vertical list made from an anonymous TreatmentProductsViewHolder
 * added to the base fragment's button layout. Each item row hides its debug text and button, and a
 * tap on the rating score opens that product's reviews. initData sets the title and loads all
 * products through MuselyHelper, and the callback passes the list to the holder.
 */
package com.syvemex.truspertips.debug;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vh.TreatmentProductSection;

import java.util.List;

@DebugClassPage(related = DebugFaceRxProductsCartFragment.class)
public class DebugFaceRxProductsFragment extends DebugToolBaseFragment {

    protected TreatmentProductSection.TreatmentProductsViewHolder productsViewHolder;

    @Override
    protected void createButtons() {
        super.createButtons();

        // The anonymous subclass changes two things: the list layout, and how each product row is
        // built.
        productsViewHolder = new TreatmentProductSection.TreatmentProductsViewHolder(getContext()) {
            @Override
            protected void initRecyclerView(RecyclerView recyclerView) {
                super.initRecyclerView(recyclerView);

                // This is set after super.initRecyclerView, so the vertical linear layout replaces
                // whatever layout manager the base holder set up.
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }

            @Override
            protected BasicViewHolder createProductItemViewHolder() {
                TreatmentProductSection.TreatmentProductInCategoryViewHolder vh = new TreatmentProductSection.TreatmentProductInCategoryViewHolder(getContext(), false) {
                    @Override
                    public void setData(Product product) {
                        super.setData(product);
                        // Runs after each bind, so the debug text stays hidden every time a row is
                        // rebound to another product.
                        DebugTextView.showed(debugTextView, false);
                    }
                };
                // Each row gets the same obj value that the section holder has.
                vh.obj = obj;
                vh.setHandleClickInner(true);

                if (vh instanceof TreatmentProductSection.TreatmentProductInCategoryViewHolder) {
                    vh.hideButton(true);
                    // The product is read with getData when the tap happens, so the reviews open
                    // for whatever product the row shows at that moment. A tap on a row with no
                    // product does nothing.
                    vh.ratingViewHolder.scoreLayout.setOnClickListener(v -> {
                        Product p = vh.getData();
                        if (p != null) {
                            IntentManager.FaceRx.viewFaceRxProductReviews(getContext(), p, null, 0);
                        }
                    });
                }

                return vh;
            }
        };
        // The section title is hidden, and the page title is set in initData.
        productsViewHolder.titleLabel.setVisibility(View.GONE);

        // The holder's view goes into buttonLayout, so the product list appears where the base
        // fragment puts its buttons.
        buttonLayout.addView(productsViewHolder.itemView);
    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("All FaceRx Products");
        getAllFaceRxProducts();
    }

    protected void getAllFaceRxProducts() {
        TrusperUtils.showEmptyProgress(getContext());

        // Passing true requests the same full list that the cart page loads when its showAll flag
        // is set.
        MuselyHelper.getAllRxProducts(getActivity(), true, new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                // Only a List result updates the holder. Any other value leaves the current rows
                // as they are.
                if (obj instanceof List) {
                    List<Product> products = (List<Product>) obj;
                    productsViewHolder.setData(products);
                }
            }
        });
    }
}
