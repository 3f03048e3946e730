/*
 * Builds the popup's body in initWidget, after BasicPopupActivity's own setup. It inflates the
 * winner layout into contentLayout and fills it from the notice, whose generic text is parsed as
 * JSON into a UserData.
 */
package com.syvemex.truspertips.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.FeedNoticeModel;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import org.json.JSONObject;

/**
 * The daily giveaway's winner, from the feed notice ("data", a FeedNoticeModel) whose generic
 * payload is the winning user: the winner's photo and name and the notice's text.
 */
public class DailyGiveawayDetailActivity extends BasicPopupActivity {

    @Override
    protected void initWidget() {
        super.initWidget();
        // Inflated with a null parent, so the layout root's own layout_ attributes are ignored and
        // addView gives it contentLayout's default params.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_daily_giveaway_winner, null);
        contentLayout.addView(contentView);

        // Found through the activity, which works because the inflated view was just added to the
        // page.
        ImageView headImageView = (ImageView) findViewById(R.id.header_img);
        TextView userNameView = (TextView) findViewById(R.id.username);
        TextView textView = (TextView) findViewById(R.id.see_prizes);

        FeedNoticeModel feedNoticeModel = (FeedNoticeModel) getIntent().getSerializableExtra("data");
        // Without a notice, the views keep the layout's own content.
        if (feedNoticeModel == null) {
            return;
        }
        textView.setText(feedNoticeModel.getText());
        if (!TextUtils.isEmpty(feedNoticeModel.getGeneric())) {
            // Malformed JSON or a failing UserData is caught and printed. The notice text set
            // above stays, while name and photo stay empty.
            try {
                UserData userData = new UserData(new JSONObject(feedNoticeModel.getGeneric()));
                userNameView.setText(userData.getFullName());
                // A user without media gets an empty URL passed to the image loader.
                String url = userData.getMediaIdentifier() != null ? userData.getMediaIdentifier().getLargeURL() : "";
                TaImageLoader.load(this, url, headImageView, ImageView.ScaleType.FIT_CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
