/*
 * Lists press articles in a scrolling column. initData shows progress and parses the press XML on
 * a network worker thread, storing the result only when it is non-empty. The worker then always
 * sends a message to pressHandler, which dismisses the progress and either adds one row per
 * article or, with no articles, opens the server's /press page in an external browser and closes
 * this screen.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.adpater.delegate.vhd.MuselyPressVHD;
import com.syvemex.truspertips.api.bean.PressArticle;
import com.syvemex.truspertips.api.http.MuselyPressHandler;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.List;

public class PressListFragment extends BasicFragment {

    protected ScrollView scrollView;
    protected LinearLayout pressContentLayout;

    protected List<PressArticle> articles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code: the ScrollView holds a single vertical LinearLayout that
        // receives the article rows.
        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);

        pressContentLayout = new LinearLayout(getContext());
        pressContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pressContentLayout);

        rootView = scrollView;

        return rootView;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void initData() {
        setTitle("Musely Featured");

        getMuselyPress();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. This is how the worker's result reaches the UI.
     */
    private Handler pressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The parse can finish after the user has left, so nothing is touched once the
            // fragment is detached or its activity is finishing.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;

            TrusperUtils.dismissProgress();

            if (articles != null && articles.size() > 0) {
                pressContentLayout.removeAllViews();

                // Taking the minimum with Integer.MAX_VALUE gives the list size, so every article
                // gets a row.
                int size = Math.min(articles.size(), Integer.MAX_VALUE);

                for (int i = 0; i < size; i++) {
                    MuselyPressVHD.MuselyPressViewHolder holder = new MuselyPressVHD.MuselyPressViewHolder(PressListFragment.this.getContext());
                    holder.setData(articles.get(i), i);
                    pressContentLayout.addView(holder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    // The last row hides its bottom divider so the list does not end with a line.
                    if (i == size - 1) {
                        holder.bottomLine.setVisibility(View.GONE);
                    }
                }
            } else {
                IntentManager.openExternalWebBrowser(getContext(), BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/press");
                finishInstantly();
            }
        }

    };

    private void getMuselyPress() {
        TrusperUtils.showEmptyProgress(getContext());
        NetworkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MuselyPressHandler handler = new MuselyPressHandler();
                try {
                    List<PressArticle> parsed = handler.parsePressXml();
                    if (parsed != null && !parsed.isEmpty()) {
                        // The result is kept only when non-empty. A parse failure is printed, and
                        // the finally block still sends the message so the progress is dismissed
                        // either way.
                        articles = parsed;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pressHandler.sendEmptyMessage(0);
                }
            }
        });
    }

}
