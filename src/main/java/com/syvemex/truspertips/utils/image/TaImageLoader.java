/*
 * Loads images into ImageViews with Glide through two chains of overloads: the load family ends in
 * the nine-argument load, and load2/load3 end in the eight-argument load3. Both first blank the
 * view and cancel its pending request. When a URL begins with the server address from
 * `BuildEnvironmentManager` and the stored token is valid, both attach a bearer Authorization
 * header. They then build `RequestOptions` and start the request into the view. The option
 * factories share `createPlaceHolderOption`, and `clear` cancels a view's request in the Glide
 * scope of a Fragment, a Context or the view itself.
 */
package com.syvemex.truspertips.utils.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

public class TaImageLoader {

    /**
     * Fixed list setup: explicit size, center crop and the media placeholder. The size is applied
     * only when both sides are positive.
     */
    public static void loadImageForList(@NonNull Context context,final String url, @NonNull ImageView imageView, Integer width, Integer height) {
        load(context,url,imageView,width,height,true,R.drawable.media_placeholder, ImageView.ScaleType.CENTER_CROP,true);
    }

    public static void load(@NonNull Context context, final String url, @NonNull ImageView imageView
    ) {
        // Passes null for centerCrop, width and height, so no size override is set and the view's
        // own scale type decides the fitting.
        load(context,url,imageView,null,null,null);
    }

    public static void load(@NonNull Context context, final String url, @NonNull ImageView imageView, ImageView.ScaleType scaleType
    ) {
        load(context,url,imageView,null,null,true,R.drawable.media_placeholder,scaleType,true);
    }

    protected static void load(@NonNull Context context, final String url, @NonNull ImageView imageView
            , Boolean centerCrop , Integer width, Integer height) {
        // Takes the scale type from the view, so a view set to FIT_CENTER in its layout loads with
        // `fitCenter`.
        load(context,url,imageView,width,height,centerCrop,R.drawable.media_placeholder,imageView.getScaleType(),Boolean.TRUE);
    }

    public static void load2(@NonNull Context context,final String url, @NonNull ImageView imageView) {
        // The options reach load3 with null ccrop and zero sizes, so no crop or override is added
        // and its placeholder branch is skipped. The media placeholder comes from
        // `gettipTabOptions`.
        load2(context,url, imageView,gettipTabOptions());
    }


    public static void load2s(@NonNull Context context,final String url, @NonNull ImageView imageView) {
        // Same path with a transparent colour as placeholder, so the view shows nothing while
        // loading.
        load2(context,url, imageView,getEmptyOption());
    }

    public static void load2(@NonNull Context context,final String url, @NonNull ImageView imageView,RequestOptions options) {

        load3(context,url,imageView,null,0,0,0,options);
    }

    protected static void load(@NonNull Context context, String url, @NonNull ImageView imageView, Integer width,
                               Integer height,Boolean centerCrop, Integer placeHolder,ImageView.ScaleType scaleType , Boolean resetImageTofind) {

        if (context ==null||imageView == null) {
            return;
        }
        if (!TrusperUtils.isValid(context)) {
            return;
        }

        if(resetImageTofind==null){
            resetImageTofind = true;
        }

        // Blanking the view and clearing Glide's pending request for it keeps an older, slower
        // request from landing in the view after this one.
        imageView.setImageDrawable(null);
        Glide.with(context).clear(imageView);

        if(placeHolder ==null){
            placeHolder=R.drawable.media_placeholder;
        }
        RequestBuilder<Drawable> glideRequest = Glide.with(context).load(url);
        // The token is added only for URLs under the server address and only while the stored
        // token is valid; otherwise the plain string request built just above is kept. The header
        // travels in a `GlideUrl` because a string model carries none.
        if(!TextUtils.isEmpty(url) && url.startsWith(BuildEnvironmentManager.getInstance().getTeaDoctorServerAddress())
        && TaUserPreference.getInstance(ChajiApplication.getInstance()).isTeaDoctorTokenValid()){
            String token = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorToken();
            GlideUrl glideUrl = new GlideUrl(url,
                    new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + token).build());
            glideRequest = Glide.with(context).load(glideUrl);
        }
        // Fresh options on each call, starting with center crop, the media placeholder and high
        // priority. The calls below change this object in place, since their return values are not
        // kept.
        RequestOptions options = getDefaultGlideRequestOptions();

        // Both sides must be positive: 200 by 300 sets an override, while 200 by null or 0 by 300
        // leaves Glide to size from the view.
        if(isValidDimension(width,height)){
            options.override(width,height);
        }

        // Replaces the default center crop, which stays for every other scale type.
        if(ImageView.ScaleType.FIT_CENTER==scaleType){
            options.fitCenter();
        }

        glideRequest.apply(options).into(imageView);
    }

    private static boolean isValidDimension(Integer width,Integer height) {
        return width != null && height != null && width > 0 && height > 0;
    }

    public static void load3(@NonNull Context context,final String url, @NonNull ImageView imageView) {
        // Center crop, default placeholder (id 0) and no size override.
        load3(context, url, imageView,  true,0,0,0);
    }

    public static void loadImageUri(@NonNull Context context, Uri uri, @NonNull ImageView imageView ) {
        if (context == null||uri==null||imageView==null) {
            return;
        }

        // Keeps the view's fitting: CENTER_CROP maps to `centerCrop`, and any other scale type
        // maps to `fitCenter` in load3.
        boolean  ccrop = imageView.getScaleType().equals(ImageView.ScaleType.CENTER_CROP);
        load3(context, uri.toString(), imageView, ccrop,0,0,0);

    }

    public static  void load3(@NonNull Context context, Object object, @NonNull ImageView imageView ,
                             boolean ccrop, int placeHolderResId, int overrideWidth, int overrideHeight
                             ) {
        load3(context, object, imageView, ccrop,placeHolderResId
        ,overrideWidth,overrideHeight,null);
    }

    public static  void load3(@NonNull Context context, Object object, @NonNull ImageView imageView ,
                              Boolean ccrop, int placeHolderResId, int overrideWidth, int overrideHeight,
                              RequestOptions requestOptions
    ) {

        if (context == null || object == null || imageView == null||!TrusperUtils.isValid(context)) {
            return;
        }

        imageView.setImageDrawable(null);
        Glide.with(context).clear(imageView);
        RequestBuilder<Drawable> glideRequest = null;

        // if url is our service, add token.
        if(object instanceof String){
            String url = (String)object;
            // A server URL with an invalid token leaves `glideRequest` null, so it is loaded below
            // as a plain string with no header.
            if(URLUtil.isNetworkUrl(url) && url.startsWith(BuildEnvironmentManager.getInstance().getTeaDoctorServerAddress())){
                if (TaUserPreference.getInstance(ChajiApplication.getInstance()).isTeaDoctorTokenValid()) {
                    String token = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorToken();
                    GlideUrl glideUrl = new GlideUrl(url,
                            new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + token).build());
                    glideRequest = Glide.with(context).load(glideUrl);
                }
            }else if(url.startsWith("/")){
                // absolute file path
                url = "file://"+url;
                glideRequest = Glide.with(context).load(url);
            }else if(url.startsWith("drawable://")){
                String resIdStr = url.replace("drawable://","").trim();
                Integer resId = null;
                try {
                    resId = Integer.parseInt(resIdStr);
                    glideRequest = Glide.with(context).load(resId);
                }catch(Exception e){
                }
            }
        }

        // Covers every model the branches above did not build a request for.
        if(glideRequest==null) {
            glideRequest = Glide.with(context).load(object);
        }
        // Caller options are used as given, so the placeholder id is ignored when options are
        // passed; the size and crop steps below still apply to them.
        if(requestOptions==null) {
            requestOptions = getDefaultGlideRequestOptions();
            // A positive id is used as is, 0 selects the media placeholder, and a negative id sets
            // placeholder id 0, replacing the default's media placeholder.
            if (placeHolderResId > 0) {
                requestOptions = requestOptions.placeholder(placeHolderResId);
            } else if (placeHolderResId == 0) {
                requestOptions = requestOptions.placeholder(R.drawable.media_placeholder);
            } else {
                requestOptions = requestOptions.placeholder(0);
            }
        }
        // Both sides positive gives an exact size; only one positive gives a square of the larger,
        // so 300 by 0 becomes 300 by 300.
        if(overrideWidth>0&&overrideHeight>0) {
            requestOptions = requestOptions.override(overrideWidth, overrideHeight);
        }else if(overrideWidth>0||overrideHeight>0){
            requestOptions = requestOptions.override(Math.max(overrideWidth,overrideHeight));
        }
         // Null keeps whatever transformation the options carry. The defaults already center crop,
         // so false is what switches them to `fitCenter`.
         if(ccrop!=null) {
             if(ccrop) {
                 requestOptions = requestOptions.centerCrop();
             }else{
                 requestOptions = requestOptions.fitCenter();
             }
         }

        glideRequest.apply(requestOptions).into(imageView);

    }


    public static RequestOptions getDefaultGlideRequestOptions() {
        // HIGH priority moves these requests ahead of normal-priority ones in Glide's queue.
        return  new RequestOptions().centerCrop().placeholder(R.drawable.media_placeholder).priority(Priority.HIGH);
    }

    public static RequestOptions createPlaceHolderOption(@DrawableRes int placeHolderResId, @DrawableRes int errorResId, @DrawableRes int fallBackResId) {

        // The placeholder is always set, even for id 0, while error and fallback are set only when
        // non-zero. Those two calls change `requestOptions` in place.
        RequestOptions requestOptions = new RequestOptions().placeholder(placeHolderResId);

        if (errorResId != 0) {
            requestOptions.error(errorResId);
        }

        if (fallBackResId != 0) {
            requestOptions.fallback(fallBackResId);
        }

        return requestOptions;
    }

    public static RequestOptions getIntersOptions() {
        return createPlaceHolderOption(R.drawable.tiplist_placeholder,0,0);
    }
    public static RequestOptions gettipTabOptions() {
        return createPlaceHolderOption(R.drawable.media_placeholder,0,0);
    }
    public static RequestOptions getPictureOptions() {
        return createPlaceHolderOption(R.drawable.tiplist_placeholder,0,0);
    }

    public static RequestOptions getHeaderOptions() {
        return createPlaceHolderOption(R.drawable.defaulthead,0,0);
    }

    public static RequestOptions getSearchTipOption() {
        return createPlaceHolderOption(R.drawable.loading_80p,0,0);
    }


    public static RequestOptions getNoImageOption() {
        return createPlaceHolderOption(R.drawable.no_image_placeholder,0,0);
    }

    public static RequestOptions getMessageOption() {
        return createPlaceHolderOption(R.drawable.loading_80p,0,0);
    }

    public static RequestOptions getEmptyOption(){
        // A colour resource serves as the placeholder, so the view stays transparent while
        // loading.
        return createPlaceHolderOption(R.color.all_transparent,0,0);
    }

    public static void clear( Object object ,View view){

        if(view==null){
            return;
        }
        // Picks the request manager from the caller's scope; a null or any other object falls back
        // to the manager Glide finds from the view itself.
        if(object instanceof Fragment){
            Fragment fragment = (Fragment) object;
            Glide.with(fragment).clear(view);
        }else if(object instanceof Context){
            Context context = (Context) object;
            Glide.with(context).clear(view);
        }else{
            Glide.with(view).clear(view);
        }


    }
}
