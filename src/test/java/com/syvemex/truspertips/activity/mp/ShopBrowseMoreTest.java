/*
 * Checks the shop's "more" pages against a stub server that is reset and signed into before each
 * test. The steps are driven through AccountSteps: nextIntent waits for a started Intent, start
 * builds it, and await polls a condition. Clicks go through a text search that climbs to the
 * nearest clickable ancestor. The tests cover a Shop tab category with two products, an empty
 * category, and the eGift pack bought as a gift through to checkout. They also cover a store found
 * by search with its full product and tip lists, a brand whose product count leaves out
 * prescription items, and brand requests sent from the wish list, including names containing "&".
 * The PlainTabHost and PlainTabSpec shadows replace the tab host classes for every test here.
 */
package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ChangeEmailPopupActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.fragment.ShopHomeTabFragment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Shop browse's "more" pages: a category of the main page's Shop tab (an empty one with its note) and the gift pack it lists, bought as a gift; a store's more
 * products and tips (as many as it counts), and a brand request from the wish list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class ShopBrowseMoreTest {

    // Shared by all tests in the class. It is assigned once and reset before each test.
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSteps.server();
    }

    @Before
    public void signIn() {
        // The reset runs before every test, so one test's cart, orders or brand requests do not
        // carry over to the next.
        server.reset();
        MuselyHelper.setToken(server.store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that the pages' analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void categoryOfTheShopTabListsItsProducts() throws Exception {
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        assertTrue(click(main.getWindow().getDecorView(), "Shop"));
        // A one-slot array lets the lambda store the view it finds, since a lambda may only
        // capture effectively final locals.
        View[] shop = new View[1];
        // The Shop tab's fragment appears asynchronously, so the condition retries both the
        // fragment lookup and the layout until "Makeup" is visible or the limit of 10 passes.
        assertTrue(AccountSteps.await(10, () -> (shop[0] = shopHome((FragmentActivity) main)) != null
                && laidOut(shop[0], "Makeup") != null));
        assertTrue(click(shop[0], "Makeup"));
        // A false result from click would mean the label was not found or had no clickable
        // ancestor, and the assertion above catches that.
        Activity page = AccountSteps.start(AccountSteps.nextIntent(3));
        // The list is assumed to be the first RecyclerView on the page, and its adapter to be a
        // BasicCommonAdapter.
        BasicCommonAdapter list = (BasicCommonAdapter) recycler(page.getWindow().getDecorView()).getAdapter();
        // The category's two products; a tap opens the product's page
        assertTrue(AccountSteps.await(5, () -> list.getItemCount() == 2));
        assertEquals("Under-Eye Brush", ((Product) list.getItemData(0)).getName());
        assertEquals("Blending Sponge", ((Product) list.getItemData(1)).getName());
        // Laid-out child 1 is taken to match adapter item 1, whose id the started Intent must
        // carry.
        recycler(page.getWindow().getDecorView()).getChildAt(1).performClick();
        Intent product = AccountSteps.nextIntent(1);
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(((Product) list.getItemData(1)).getId(), product.getStringExtra(Constants.INTENT_PRODUCT_ID));

        // A category without products says so
        assertTrue(click(shop[0], "Hair"));
        Activity hair = AccountSteps.start(AccountSteps.nextIntent(3));
        assertTrue(AccountSteps.await(5, () -> laidOut(hair, "No products") != null));

        // The gift pack the tab lists is bought as a gift: Buy eGift goes to checkout with the recipient row and its Edit
        assertTrue(click(laidOut(shop[0], "Seasonal eGift Pack"), "Seasonal eGift Pack"));
        Activity pack = AccountSteps.start(AccountSteps.nextIntent(3));
        assertTrue(AccountSteps.await(5, () -> laidOut(pack, "Buy eGift") != null));
        ((EditText) pack.findViewById(R.id.recipient_email)).setText("cara@example.com");
        // the name it asks for is the sender's, the order's "From"
        assertEquals("Enter your name", ((EditText) pack.findViewById(R.id.recipient_name)).getHint().toString());
        assertTrue(click(pack.getWindow().getDecorView(), "Buy eGift"));
        Activity checkout = AccountSteps.start(AccountSteps.nextIntent(5));
        assertTrue(AccountSteps.await(5, () -> laidOut(checkout, "cara@example.com") != null));
        checkout.findViewById(R.id.recipient_email_edit).performClick();
        // The Edit button starts the email popup for a result, so it appears under
        // started-for-result and not under the plain started Intents.
        assertEquals(ChangeEmailPopupActivity.class.getName(), shadowOf(checkout).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void storeMoreProductsAndTips() throws Exception {
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        main.findViewById(R.id.search_view).performClick();
        Activity search = AccountSteps.start(AccountSteps.nextIntent(10));
        Activity store = store(search, "trusper", "Trusper Store");
        assertTrue(AccountSteps.await(5, () -> laidOut(store, "Hydrating Night Cream") != null));
        // See All opens the list once the shop itself has come (its header counts its products)
        assertTrue(AccountSteps.await(5, () -> ((TextView) store.findViewById(R.id.contents)).length() > 0));
        assertTrue(click(store.findViewById(R.id.popular_products_layout), "See All"));
        Activity products = AccountSteps.start(AccountSteps.nextIntent(10));
        ListView productList = products.findViewById(R.id.list);
        // The store's twelve products, the pre-order one and the eGift cards and pack among them
        assertTrue(AccountSteps.await(5, () -> productList.getAdapter().getCount() == 12));
        assertNotNull(laidOut(products, "Retinol Eye Balm"));

        assertTrue(click(store.findViewById(R.id.popular_tip_layout), "See All"));
        Activity tips = AccountSteps.start(AccountSteps.nextIntent(10));
        ListView list = tips.findViewById(R.id.list);
        // The tips about the store are those on its products
        assertTrue(AccountSteps.await(5, () -> list.getAdapter().getCount() == 1));
        assertNotNull(laidOut(tips, "Serum before moisturiser"));

        // A brand with prescription products lists the nine products its header counts, not those
        Activity brand = store(search, "glow", "Glow Lab");
        // The prescription product appears on the brand page itself, while the header count is
        // checked below.
        assertTrue(AccountSteps.await(5, () -> laidOut(brand, "Doctor Consultation") != null));
        assertTrue(AccountSteps.await(5, () -> ((TextView) brand.findViewById(R.id.contents)).getText().toString()
                .startsWith("Products: 9 ")));
        // The night cream is expected to be absent from the brand page.
        assertNull(laidOut(brand, "The Anti-Aging Night Cream"));
    }

    @Test
    public void brandRequestFromTheWishList() throws Exception {
        Activity wishList = AccountSteps.start(new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class));
        // Gives the wish list page a round to settle before its buttons are searched.
        AccountSteps.settle(1);
        assertTrue(click(wishList.getWindow().getDecorView(), "Request brands"));
        Activity page = AccountSteps.start(AccountSteps.nextIntent(3));
        ((EditText) page.findViewById(R.id.brand_name)).setText("Aurora Skin");
        ((EditText) page.findViewById(R.id.product_name)).setText("Night oil");
        assertTrue(click(page.getWindow().getDecorView(), "Submit"));
        // The request page finishing is the sign that submission completed.
        assertTrue(AccountSteps.await(5, page::isFinishing));
        // Entry 0 is read as this test's request, which relies on the reset before each test.
        Map<String, Object> request = Json.map(server.store().list("brandRequests").get(0));
        assertEquals("Aurora Skin", request.get("brandName"));
        assertEquals("Night oil", request.get("productName"));
    }

    @Test
    public void brandRequestWithAmpersandKeepsWholeNames() throws Exception {
        // Names holding "&" reach the server whole, not cut at the "&"
        Activity wishList = AccountSteps.start(new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class));
        AccountSteps.settle(1);
        assertTrue(click(wishList.getWindow().getDecorView(), "Request brands"));
        Activity page = AccountSteps.start(AccountSteps.nextIntent(3));
        ((EditText) page.findViewById(R.id.brand_name)).setText("Dolce & Gabbana");
        ((EditText) page.findViewById(R.id.product_name)).setText("Rose & Oud");
        assertTrue(click(page.getWindow().getDecorView(), "Submit"));
        assertTrue(AccountSteps.await(5, page::isFinishing));
        Map<String, Object> request = Json.map(server.store().list("brandRequests").get(0));
        // Both names must arrive whole, with nothing cut off at the "&".
        assertEquals("Dolce & Gabbana", request.get("brandName"));
        assertEquals("Rose & Oud", request.get("productName"));
    }

    /** The store that the search page finds for the keyword, opened by a tap on its name. */
    private static Activity store(Activity search, String keyword, String name) throws Exception {
        // Sending the search action through onEditorAction runs the field's action listener, as a
        // search key press would.
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AccountSteps.await(5, () -> laidOut(search, name) != null));
        assertTrue(click(search.getWindow().getDecorView(), name));
        return AccountSteps.start(AccountSteps.nextIntent(3));
    }

    private static View laidOut(Activity page, String text) {
        return laidOut(page.getWindow().getDecorView(), text);
    }

    // Laid out 1080 wide and 6000 tall so content far down the page can be found. find skips
    // invisible views.
    private static View laidOut(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return find(root, text);
    }

    /** The shop home list of the main page's Shop tab, once shown. */
    private static View shopHome(FragmentActivity main) {
        // The Shop tab's home fragment sits one level down, inside the child fragment manager of
        // one of the activity's fragments. null means it is not there yet.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
                if (fragment instanceof ShopHomeTabFragment) return fragment.getView();
            }
        }
        return null;
    }

    // A depth-first search returning the first RecyclerView in child order, or null.
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean click(Object root, String text) {
        // The root is typed Object so callers can pass a View found by laidOut directly. A
        // non-View root would throw ClassCastException.
        View view = find((View) root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // The climb stops at the first clickable ancestor, or at the top when the parent is no
        // longer a View. The result is false when nothing matched or when the top view has no
        // click handling.
        return view != null && view.performClick();
    }

    private static View find(View view, String text) {
        // An invisible view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
