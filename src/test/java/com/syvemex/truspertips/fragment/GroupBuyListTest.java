package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * F27: Buy Together lists the group buy a friend invited the user to; its page offers the group
 * price and "Buy Item" opens the product to buy into that group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void anInvitedGroupBuyIsOpenedFromBuyTogether() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // As the drawer's Buy Together entry opens it
        IntentManager.CommonFragment.launchFragmentIntent(from, GroupBuyListFragment.class, null, 0);
        Activity list = open(shadowOf(from).getNextStartedActivity());
        RecyclerView rows = findList(list.getWindow().getDecorView());
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) settle(list);
        View row = rows.getChildAt(0);
        assertEquals("Rose Toner", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Created by Ben Ortiz", ((TextView) row.findViewById(R.id.created_by)).getText().toString());

        row.performClick();
        Activity detail = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView status = detail.findViewById(R.id.status);
        for (int i = 0; i < 100 && status.getText().length() == 0; i++) settle(detail);
        assertEquals("Buy now for you and your friends to receive 20% off this item!", status.getText().toString());

        detail.findViewById(R.id.buy_item).performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(product);
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getBooleanExtra("isGroupBuy", false));
        assertEquals("o24-g1", product.getStringExtra(Constants.INTENT_GROUP_BUY_ID));
    }

    private static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle(a);
        return a;
    }

    private static void settle(Activity a) throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
