/*
 * Turns a list of AddPageModel pages into fixed-height grid cells, each a picture above up to two
 * lines of text. getView builds a cell in code the first time and reuses it afterwards. It then
 * picks the picture and the label from the page's type: only types 1 and 3 can show a picture, and
 * labelOf chooses the text. updata and setFirstPageTopic replace state and redraw the whole grid.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.model.AddPageModel;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tip being written, as grid cells: the title page (its title, or its topic when
 * setFirstPageTopic is on), photo and video pages with their picture, text pages with their text,
 * and the "add page" (-1) and "add info" (-2) cells.
 */
public class AddTipBy3pageAdapter extends BaseAdapter {

    private final Context context;
    private List<AddPageModel> list;
    /**
     * When true, the title cell (type 0) shows its topic's name instead of the tip title.
     */
    private boolean firstPageTopic;

    public AddTipBy3pageAdapter(Context context, List<AddPageModel> list) {
        this.context = context;
        // A null list is swapped for an empty one, so getCount and getItem never see null; updata
        // keeps the same rule.
        this.list = list == null ? new ArrayList<AddPageModel>() : list;
    }

    public void updata(List<AddPageModel> list) {
        this.list = list == null ? new ArrayList<AddPageModel>() : list;
        notifyDataSetChanged();
    }

    public void setFirstPageTopic(boolean firstPageTopic) {
        this.firstPageTopic = firstPageTopic;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AddPageModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot in the grid, not a particular page.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        // Any LinearLayout handed back is taken to be a cell built below, because the binding
        // reads its children by index.
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
        } else {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundColor(Color.WHITE);
            // Every cell is 110 dp tall whatever it holds. The image takes all the height the text
            // leaves, through weight 1 with zero height.
            int size = TrusperUtils.dip2px(context, 110);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setMaxLines(2);
            text.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(text);
        }
        // Child 0 is the image and child 1 the text, matching the addView order above; changing
        // that order breaks every bind.
        ImageView image = (ImageView) cell.getChildAt(0);
        TextView text = (TextView) cell.getChildAt(1);
        AddPageModel model = getItem(position);
        // Types 1 and 3 carry their picture in imgContent; every other type shows text only. For
        // example, a type 2 page with imgContent set still shows no image.
        String picture = (model.type == 1 || model.type == 3) ? model.imgContent : null;
        // Visibility is set on every bind, so a reused cell that last held a photo hides its image
        // when the new page has none.
        image.setVisibility(TextUtils.isEmpty(picture) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(picture)) {
            TaImageLoader.load2(context, picture, image);
        }
        text.setText(labelOf(model, position));
        return cell;
    }

    private String labelOf(AddPageModel model, int position) {
        switch (model.type) {
            case 0:
                // The topic name is used only when topic mode is on and the page has a topic.
                // Otherwise the tip title is shown, or "Title" when it is empty.
                if (firstPageTopic && model.topic != null) {
                    return String.valueOf(model.topic.getShoreName());
                }
                return TextUtils.isEmpty(model.tipTitle) ? "Title" : model.tipTitle;
            case -1:
                return "+ Add page";
            case -2:
                return "Add info";
            case 2:
                // A text page's text is shown as it is, even when it is empty or null.
                return model.textContent;
            case 4:
                return "Products";
            default:
                // Types 1, 3 and any value not listed land here: their text if there is any, else
                // a name made from the grid position. For example, a photo page with no caption at
                // position 3 reads "Page 3".
                return TextUtils.isEmpty(model.textContent) ? "Page " + position : model.textContent;
        }
    }
}
