/*
 * Pages through photos that carry tagged products. Each page inflates an image container, sizes
 * the image to the screen by aspect ratio, loads the original or filtered file, and places one tag
 * view per child MediaIdentifier. A tap on the image stores the relative tap point in
 * tagProductRelativeLocation and opens the product search, and the host can read that point back
 * with the getter. A tap on a tag, when dragging is allowed, shows a shared yes/no popup; "yes"
 * removes the tag from the photo's data and from the screen. getItemPosition marks every page as
 * changed, so a data refresh rebuilds all pages.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.EditPhotoTagProductsActivity;
import com.syvemex.truspertips.activity.addtip.ProductsSearchActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TaggedProductContainer;
import com.syvemex.truspertips.widget.TaggedProductImageViewContainer;
import com.syvemex.truspertips.widget.custom.TaggedProductView;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PhotoWithTaggedProductsPageAdapter extends PagerAdapter {
	private Context context;
	private BottomPopupWindow deleteTagPopupWindow;
	private ArrayList<MediaIdentifier> mediaIdentifierList;
	/**
	 * Stays null until the first image tap. After that it holds the last tap's relative x at index
	 * 0 and relative y at index 1.
	 */
	private double[] tagProductRelativeLocation;

	public double[] getTagProductRelativeLocation() {
		return tagProductRelativeLocation;
	}

	public PhotoWithTaggedProductsPageAdapter(ArrayList<MediaIdentifier> photoModelList, Context context) {
		this.mediaIdentifierList = photoModelList;
		this.context = context;
		// One popup is shared by all pages and set up once as a titled yes/no question for
		// deleting a tag.
		deleteTagPopupWindow = new BottomPopupWindow( context );
		deleteTagPopupWindow.setTitleVisibility( View.VISIBLE );
		deleteTagPopupWindow.setButton3Visibility( View.GONE );
		deleteTagPopupWindow.setButtonText1( context.getString( R.string.yes) );
		deleteTagPopupWindow.setButtonText2( context.getString( R.string.no) );
		deleteTagPopupWindow.setTitleText( context.getString( R.string.do_you_want_to_delete_this_tag ) );
	}

	@Override
	public int getCount() {return mediaIdentifierList == null ? 0 : mediaIdentifierList.size();}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {container.removeView((View) object);}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);

	}

	TaggedProductContainer.AddTagProductListener addTagProductListener = new TaggedProductContainer.AddTagProductListener() {
		@Override
		public void addTagProduct(TaggedProductContainer parentView, double relativeX, double relativeY) {
            // A new array is stored before the search is launched, so the getter returns the point
            // of the tap that opened the search.
            tagProductRelativeLocation = new double[2];
            tagProductRelativeLocation[0] = relativeX;
            tagProductRelativeLocation[1] = relativeY;

            Intent intent = new Intent( context, ProductsSearchActivity.class );
            intent.putExtra( Constants.TAG_PRODUCT, true );
            IntentManager.launchIntent( context, intent, context, Constants.EDIT_PRODUCT_WITH_DATA );
        }

        @Override
        public boolean canDrag() {
            // Returns true only when the context is EditPhotoTagProductsActivity with
            // canDragProduct set; in any other context it returns false.
            if (context instanceof EditPhotoTagProductsActivity) {
                return ((EditPhotoTagProductsActivity) context).canDragProduct;
            }
            return false;
        }
    };

	TaggedProductView.EditTagProductListener editTagProductListener = new TaggedProductView.EditTagProductListener() {
		@Override
		public void onClickProduct(View view) {
			// Deleting a tag is offered only while canDrag is true; otherwise a tap on a tag does
			// nothing.
			if (addTagProductListener.canDrag()) {
                if (view instanceof TaggedProductView) {
                    deleteTagPopupWindow.showDialog( view, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (view instanceof TaggedProductView) {
                                removeTagProductView( (TaggedProductView) view );
                            }
                            deleteTagPopupWindow.dismiss();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteTagPopupWindow.dismiss();
                        }
                    } );
                }
            }
        }
    };

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching to the container; it is added to the container explicitly
		// further down.
		View layout = LayoutInflater.from( context).inflate( R.layout.item_edit_photo_with_tagged_products, container, false );
		TaggedProductImageViewContainer imageViewContainer = (TaggedProductImageViewContainer) layout.findViewById( R.id.image_container);
		imageViewContainer.setCanDrag( true );
		imageViewContainer.setAddTagProductListener( addTagProductListener );
		imageViewContainer.setEditTagProductListener( editTagProductListener );
		ImageView imageView = imageViewContainer.getContentView();
		MediaIdentifier mediaIdentifier = mediaIdentifierList.get(position);
		PhotoModel photoModel = mediaIdentifier.getPhotoModel();
		// The photo's MediaIdentifier is stored as the container's tag so that
		// removeTagProductView can reach the tag list through a tag view's parent.
		imageViewContainer.setTag(mediaIdentifier);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double screenWidth = dm.widthPixels;
		double screenHeight = dm.heightPixels;
		// 减去头部和底部和图片预留的区域后的高度
		double maybeHeight = screenHeight - TrusperUtils.dip2px( context, 308.0F );
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // 获取图片尺寸
        int width = photoModel.getmWidth();
        int height = photoModel.getmHeight();
        if( width > 0 && height > 0 )
        {
            double aspectRatio = width /(double) height;
            // Portrait photos fill the available height. For example, 1000x2000 has ratio 0.5,
            // giving 708x1416 with the height above. Other photos, squares included, fill the
            // screen width: 2000x1000 on a 1080 px screen gives 1080x540. If either size is not
            // positive, the layout's own params are kept.
            if(width < height)
            {
                lp.height = (int) maybeHeight;
                lp.width = (int) (maybeHeight * aspectRatio);
            }
            else
            {
                lp.height = (int) (screenWidth / aspectRatio);
                lp.width = (int) screenWidth;
            }
            imageView.setLayoutParams( lp );
        }
		// Loads the unfiltered path when the filter type is ORIGINAL and the filtered file
		// otherwise, at the size computed above.
		TaImageLoader.load3( context, photoModel.filterType == PhotoModel.FilterType.ORIGINAL ? photoModel.getmPath() : photoModel.getFilterPath(), imageView, true, 0, lp.width, lp.height );
		container.addView(layout);

		// Existing tag views are cleared first, then each child identifier is placed using the
		// same width and height as the image.
		imageViewContainer.removeAllTaggedProductViews();
		List<MediaIdentifier> mediaIdentifiers = mediaIdentifier.getMediaIdentifierList();
		if (mediaIdentifiers != null && mediaIdentifiers.size() > 0 ) {
			for (MediaIdentifier mediaIdentifierIndex : mediaIdentifiers) {
				imageViewContainer.addTaggedProductView( mediaIdentifierIndex, lp.width, lp.height);
			}
		}

		return layout;
	}

	private void removeTagProductView(TaggedProductView tagProductView) {
        Object tag = tagProductView.getTag();
        ViewParent parent = tagProductView.getParent();
        // The tag is removed from the data list only when both the view and its container are
        // tagged with MediaIdentifiers. The view itself is removed whenever its parent is a
        // ViewGroup.
        if (tag instanceof MediaIdentifier && parent instanceof TaggedProductImageViewContainer) {
            Object containerTag = ((TaggedProductImageViewContainer) parent).getTag();
            if (containerTag instanceof MediaIdentifier) {
                List<MediaIdentifier> tags = ((MediaIdentifier) containerTag).getMediaIdentifierList();
                if (tags != null) {
                    tags.remove( tag );
                }
            }
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView( tagProductView );
        }
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {return view == object;}

	@Override
	public int getItemPosition(Object object) {return POSITION_NONE;}
}
