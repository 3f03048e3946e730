/*
 * Lists Rx products as SKU option rows inside the base fragment's button layout. Two debug menu
 * entries switch between all products and buyable products and reload. Each load shows progress
 * and asks MuselyHelper for the products, and the callback replaces the rows and sets the title to
 * match the mode.
 */
package com.syvemex.truspertips.debug;

import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.vh.RxProductSkuOptionsViewHolder;

import java.util.List;

@DebugClassPage(related = DebugFaceRxProductsFragment.class)
public class DebugFaceRxProductsCartFragment extends DebugToolBaseFragment {

    /**
     * Wraps buttonLayout and is created in createButtons. The load callback clears it and adds
     * rows to it.
     */
    protected ViewHolderContainerWrapper<RxProductSkuOptionsViewHolder> vhs;

    /**
     * Starts as true, so the first load asks for all products. The menu entries change it before
     * each reload.
     */
    protected boolean showAll = true;

    @Override
    protected void createButtons() {
        super.createButtons();

        this.vhs = new ViewHolderContainerWrapper<>(this.buttonLayout);
    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("Rx Products");
        getData();
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        DebugTools.addDebugMenu(getActivity(), "All Rx Products", v -> {
            showAll = true;
            getData();
        });

        DebugTools.addDebugMenu(getActivity(), "Buyable Products", v -> {
            showAll = false;
            getData();
        });
    }

    protected void getData() {
        TrusperUtils.showEmptyProgress(getContext());

        MuselyHelper.getAllRxProducts(getActivity(), this.showAll, new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                // obj is the result passed to the callback. Anything that is not a List leaves the
                // current rows and title unchanged.
                if (obj instanceof List) {
                    List<Product> products = (List<Product>) obj;
                    // Old rows are removed before the new ones are added, so switching modes
                    // replaces the list.
                    vhs.clear();
                    for (int i = 0; i < products.size(); i++) {
                        Product product = products.get(i);
                        RxProductSkuOptionsViewHolder vh = new RxProductSkuOptionsViewHolder(getContext());
                        // Each row also gets its position in the product list.
                        vh.setData(product, i);

                        vhs.add(vh);
                    }

                    // An empty result shows a snackbar, and the rows are already cleared by this
                    // point.
                    if (products.isEmpty()) {
                        TrusperUtils.showSnackbar(getContext(), "No available products");
                    }

                    // The title is set after the rows are built, and it reflects the mode that was
                    // used for this load.
                    if (showAll) {
                        setTitle("All Rx Products");
                    } else {
                        setTitle("Buyable Products");
                    }
                }
            }
        });
    }
}
