/*
 * Drives the muses feed, where each MusesData item chooses its own row kind. getAdvanceViewType
 * maps an item to a view type, and onCreateAdvanceViewHolder builds the matching holder. Each
 * holder's setWrapperData then unwraps the MusesData to reach the value it shows. Titles and
 * see-more rows are plain text views built in code. Every type without its own case becomes a
 * horizontal strip, built cell by cell from a list.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.adpater.search.SearchStoreRecyclerAdapter;
import com.syvemex.truspertips.api.netbean.MusesData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.fragment.MusesListFragment;
import com.syvemex.truspertips.fragment.PopularStoresFragment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.vh.PostSummaryViewHolder;
import com.syvemex.truspertips.widget.custom.PostSummaryView;
import com.syvemex.truspertips.widget.custom.TopMuseView;

import java.util.List;

/**
 * The muses feed, by MusesData type: posts (data is a ThreadData), 3 a top muse, 4 a hot brand,
 * 5 a section title, 6 and 7 the see-more rows of muses and brands, 8 the empty-feed note, and
 * the share/earn, top selling, trending products, connect and create sections (9, 10, 11, 12, 16)
 * as strips of the tips, products or users they hold.
 */
public class MusesAdapter extends BasicAdvancedAdapter<MusesData> {

    /**
     * An item whose type is 0 also gets the post holder, even when its data is not a ThreadData.
     */
    protected static final int TYPE_POST = 0;

    public MusesAdapter(Context context, List<MusesData> objects) {
        super(context, objects);
    }

    @Override
    public int getAdvanceViewType(int position) {
        // A null item, or one holding a ThreadData, is a post whatever its type. For example, an
        // item of type 9 with ThreadData data still gets TYPE_POST. Otherwise item.type is the
        // view type as is.
        MusesData item = getItemData(position);
        if (item == null || item.data instanceof ThreadData) {
            return TYPE_POST;
        }
        return item.type;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            case TYPE_POST:
                return new PostSummaryViewHolder(new PostSummaryView(context)).bindAdapter(this);
            case 3:
                return new BasicViewHolderImpl<Object>(new TopMuseView(context)) {
                    @Override
                    public void setWrapperData(Object data, int index) {
                        // The MusesData is unwrapped first; any value other than a UserData leaves
                        // the TopMuseView unchanged.
                        Object inner = data instanceof MusesData ? ((MusesData) data).data : data;
                        if (inner instanceof UserData) {
                            ((TopMuseView) itemView).setData((UserData) inner);
                        }
                    }
                };
            case 4:
                // Reuses the store row holder on the row layout, but rebinds only Shop values
                // unwrapped from the MusesData.
                return new SearchStoreRecyclerAdapter.StoreViewHolder(
                        android.view.LayoutInflater.from(context).inflate(R.layout.layout_vhd_row, parent, false)) {
                    @Override
                    public void setWrapperData(Object data, int index) {
                        Object inner = data instanceof MusesData ? ((MusesData) data).data : data;
                        if (inner instanceof Shop) {
                            setData((Shop) inner, index);
                        }
                    }
                };
            // Type 5 takes its text from the item at bind time, while types 6 to 8 get fixed text
            // when they are created.
            case 5:
            case 6:
            case 7:
            case 8:
                return createTextViewHolder(context, viewType);
            // Every other type, including 9, 10, 11, 12 and 16, becomes a horizontal section
            // strip.
            default:
                return createSectionViewHolder(parent);
        }
    }

    protected BasicViewHolder createTextViewHolder(Context context, final int viewType) {
        TextView textView = new TextView(context);
        // 15 dp is converted to pixels by screen density and truncated; at density 2.75 that is 41
        // px on each side.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // The view is built in code with no parent, so these params make it span the list width.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == 6) {
            textView.setText(R.string.vhd_see_more_muses);
            // Opens the muses list and passes the popular-users title in the bundle.
            textView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString(Constants.INTENT_TITLE_TEXT, context.getString(R.string.vhd_popular_users));
                IntentManager.CommonFragment.launchFragmentIntent(context, MusesListFragment.class, bundle, 0);
            });
        } else if (viewType == 7) {
            textView.setText(R.string.vhd_see_more_brands);
            textView.setOnClickListener(v -> IntentManager.CommonFragment.launchFragmentIntent(context, PopularStoresFragment.class, null, 0));
        } else if (viewType == 8) {
            textView.setText(R.string.vhd_no_following);
        }
        return new BasicViewHolderImpl<Object>(textView) {
            @Override
            public void setWrapperData(Object data, int index) {
                // After the base binding, only type 5 replaces its text, and only when the item's
                // data is a String. This is why the fixed texts of types 6 to 8 stay.
                super.setWrapperData(data, index);
                if (viewType == 5 && data instanceof MusesData && ((MusesData) data).data instanceof String) {
                    ((TextView) itemView).setText((String) ((MusesData) data).data);
                }
            }
        };
    }

    protected BasicViewHolder createSectionViewHolder(ViewGroup parent) {
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_horizontal_section, parent, false);
        return new BasicSectionViewHolder(view) {
            @Override
            public void setWrapperData(Object data, int index) {
                // A MusesData hides the strip title and binds its list; a MusesData without a list
                // binds nothing. Any value not wrapped in MusesData goes to the base binding.
                if (data instanceof MusesData) {
                    titleView.setVisibility(View.GONE);
                    Object inner = ((MusesData) data).data;
                    if (inner instanceof List) {
                        setData((List) inner, index);
                    }
                } else {
                    super.setWrapperData(data, index);
                }
            }

            @Override
            protected View createRow(ViewGroup parent, Object item, int position) {
                // Builds one strip cell per item, chosen by the item's class. A user cell shows
                // the avatar's main URL and the full name. Items of any other class give null.
                if (item instanceof MessageData) {
                    return inflateTipRow(parent, R.layout.layout_vhd_cell, (MessageData) item);
                }
                if (item instanceof Product) {
                    return inflateProductRow(parent, R.layout.layout_vhd_cell, (Product) item);
                }
                if (item instanceof UserData) {
                    UserData user = (UserData) item;
                    View cell = inflateRow(parent, R.layout.layout_vhd_cell,
                            user.getMediaIdentifier() != null ? user.getMediaIdentifier().getMainURL() : null,
                            user.getFullName(), null);
                    // The listener captures this cell's user, so each cell opens its own profile.
                    cell.setOnClickListener(v -> IntentManager.User.viewUserProfile(mContext, user.getUserId()));
                    return cell;
                }
                return null;
            }
        };
    }
}
