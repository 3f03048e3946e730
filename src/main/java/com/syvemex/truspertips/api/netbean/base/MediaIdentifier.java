/*
 * Models one media entry of a tip, which may hold child entries of the same class, and converts it
 * to and from a compact JSON form with short keys. The JSON constructor fills three renditions
 * (large, main and thumbnail), an asset payload chosen by the large media type, and relation
 * metadata. toJSONObject writes the same keys back and recurses into the children under "cm".
 * Other methods keep the child list in step with a local search list, pick cover URLs, fill
 * preview fields from page content, copy editable extras between two parallel trees, and filter or
 * collect marketplace products recursively.
 */
package com.syvemex.truspertips.api.netbean.base;

import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.TaVideoAnnotation;
import com.syvemex.truspertips.api.netbean.addtip.BookItem;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.addtip.YoutubeSearchVideo;
import com.syvemex.truspertips.model.AddInfoModel;
import com.syvemex.truspertips.model.MovieAndTvModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AssetUploadUtils;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Java serialization of an instance also writes every non-transient field, including the nested
 * child list, so each field type has to be serializable for that to succeed.
 */
public class MediaIdentifier implements Serializable {

    // 辅助Tips属性
    private boolean isPlay;//是否正在播放
    /**
     * Editor-side state: toJSONObject never writes isPlay or photoModel; convertToPreview reads
     * photoModel's lPath as a preferred main URL.
     */
    private PhotoModel photoModel;

    /**
     * pageType, videoContent, textContent and imgContent hold page content; convertToPreview turns
     * them into caption, media class/type and URLs.
     */
    public TipPageType pageType;
    public String videoContent;
    public String textContent;
    public String imgContent;
    // 以下为视频剪辑所需属性
    public ArrayList<TrimVideoBean> videoList;
    public TrimVideoBean trimVideo;

    /**
     * 商品URL地址
     */
    public String productUrl;
    /**
     * 影片详情数据
     */
    public MovieAndTvModel movieTv;
    /**
     * 产品详情数据
     */
    public ProductSearch productSearch;
    /**
     * youtube视频详情数据
     */
    public YoutubeSearchVideo youtubeSearchVideo;
    /**
     * 音乐详情数据
     */
    public ItunesSearchMusic itunesSearchMusic;
    /**
     * 书籍详情数据
     */
    public BookItem bookItem;

    private String caption;//图片描述

    public AddInfoModel addInfo;

    /**
     * Written as key "i" by getMediaJSONObject even when zero, but toSimpleJSONObject and the
     * deletion collector only use values above zero.
     */
    private int assetID;//资源ID
    /**
     * The l/m/t groups describe three renditions of the same media; getCover indexes them as 2 for
     * large, 1 for main and 0 or below for thumbnail, and lMediaType also selects which asset
     * payload "m" is parsed into or written from.
     */
    private String lMediaClass;//large media class
    private String lMediaType;//large media type
    private String largeURL;//large url
    private int lHigh;
    private int lWidth;
    private String mMediaClass;//middle media class
    private String mMediaType;//middle media type
    private String mainURL;//image url, video pic  url
    private int mHigh;
    private int mWidth;
    private String tMediaClass;//thumbnail media class
    private String tMediaType;//thumbnail media type
    private String thumbnailURL;//image url
    private int tHigh;
    private int tWidth;
    /**
     * Child entries of the same class, read from and written to key "cm"; most list operations
     * here recurse into them.
     */
    private List<MediaIdentifier> mediaIdentifierList;
    private List<ExternalLink> externalLinkList;
    private AssetBookData assetBookData;
    private AssetSongData assetSongData;
    private AssetMovieData assetMovieData;
    private AssetProductData assetProductData;
    private AssetProductUrl assetProductUrl;

    /**
     * Read from key "localid" but never written back by toJSONObject.
     */
    private long localid;

    /**
     * Written as "nv" only when zero or above; "v" carries hasVote and is always written.
     */
    private int numVote;//投票数
    private boolean hasVote; //是否已投票

    private String name;//资源的名字，不一定是图片描述
    private String richCaption;//富文本格式图片描述

    private CampaignMediaData campaignMediaData;


    private String promoterShopName;
    private String promoterId;
    /**
     * Two-element array parsed from and written to the "ptp" relation entry; arrays shorter than
     * two are ignored when serializing and when copied by updateExtra.
     */
    private double[] productLocation;
    /**
     * Kept apart from productLocation: no shown parse, serialize or copy step touches it.
     */
    private double[] tempProductLocation;


    /**
     * Built from the "vcp" relation entry, whose "ad" value is itself a JSON text of annotation
     * objects.
     */
    private List<TaVideoAnnotation> videoAnnotationList;


    /**
     * The four typed getters below cast the raw list built by getSearchList; each returns null,
     * not an empty list, when there are no children.
     */
    public ArrayList<ProductSearch> getProductSearchList() {
        return (ArrayList<ProductSearch>) getSearchList(ProductSearch.class);

    }

    public ArrayList<MovieAndTvModel> getMovieTVSearchList() {
        return (ArrayList<MovieAndTvModel>) getSearchList(MovieAndTvModel.class);

    }

    public ArrayList<ItunesSearchMusic> getItunesMusicSearchList() {
        return (ArrayList<ItunesSearchMusic>) getSearchList(ItunesSearchMusic.class);

    }

    public ArrayList<BookItem> getBookItemSearchList() {
        return (ArrayList<BookItem>) getSearchList(BookItem.class);

    }

    /**
     * Collects one field from each child, picked by tClass. The list is created on the first child
     * even if that child lacks the field, so with children present but none matching, the result
     * is an empty list; an unsupported tClass, no children, or a null child list all give null.
     */
    private List getSearchList(Class tClass) {
        List list = null;
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                if (ProductSearch.class.equals(tClass)) {
                    if (list == null) {
                        list = new ArrayList<ProductSearch>();
                    }
                    if (mediaIdentifier.productSearch != null) {
                        list.add(mediaIdentifier.productSearch);
                    }
                } else if (MovieAndTvModel.class.equals(tClass)) {
                    if (list == null) {
                        list = new ArrayList<MovieAndTvModel>();
                    }
                    if (mediaIdentifier.movieTv != null) {
                        list.add(mediaIdentifier.movieTv);
                    }
                } else if (ItunesSearchMusic.class.equals(tClass)) {
                    if (list == null) {
                        list = new ArrayList<ItunesSearchMusic>();
                    }
                    if (mediaIdentifier.itunesSearchMusic != null) {
                        list.add(mediaIdentifier.itunesSearchMusic);
                    }
                } else if (BookItem.class.equals(tClass)) {
                    if (list == null) {
                        list = new ArrayList<BookItem>();
                    }
                    if (mediaIdentifier.bookItem != null) {
                        list.add(mediaIdentifier.bookItem);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the first child whose attached search result has the same identity as info, or null.
     * Products match on a non-null product ID by equals, movies and TV items on the id of their
     * movie or tv part, music and books on getId. An info of any other type never matches.
     */
    public MediaIdentifier has(Object info) {
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                if (info instanceof ProductSearch && mediaIdentifier.productSearch != null) {
                    if (((ProductSearch) info).getProductID() != null && ((ProductSearch) info).getProductID().equals(mediaIdentifier.productSearch.getProductID())) {
                        return mediaIdentifier;
                    }
                } else if (info instanceof MovieAndTvModel && mediaIdentifier.movieTv != null) {
                    // A movie match is tried first; the tv comparison runs only when the movie
                    // check fails, so an item carrying both parts can match on either.
                    if ((((MovieAndTvModel) info).movie != null)
                            && mediaIdentifier.movieTv != null && mediaIdentifier.movieTv.movie != null
                            && ((MovieAndTvModel) info).movie.getId() == mediaIdentifier.movieTv.movie.getId()) {
                        return mediaIdentifier;
                    } else if ((((MovieAndTvModel) info).tv != null)
                            && mediaIdentifier.movieTv != null && mediaIdentifier.movieTv.tv != null
                            && ((MovieAndTvModel) info).tv.getId() == mediaIdentifier.movieTv.tv.getId()) {
                        return mediaIdentifier;
                    }
                } else if (info instanceof ItunesSearchMusic && mediaIdentifier.itunesSearchMusic != null) {
                    if (((ItunesSearchMusic) info).getId() == mediaIdentifier.itunesSearchMusic.getId()) {
                        return mediaIdentifier;
                    }
                } else if (info instanceof BookItem && mediaIdentifier.bookItem != null) {
                    if (((BookItem) info).getId() == mediaIdentifier.bookItem.getId()) {
                        return mediaIdentifier;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Picks the AssetUploadUtils factory by the runtime type of info, covering the same four
     * search types that has and getSearchList understand.
     */
    public static MediaIdentifier createMediaIdentifierBy(Object info) {
        if (info instanceof ProductSearch) {
            return AssetUploadUtils.createMediaIdentifierByProduct((ProductSearch) info);
        } else if (info instanceof MovieAndTvModel) {
            return AssetUploadUtils.createMediaIdentifierByMovie((MovieAndTvModel) info);
        } else if (info instanceof ItunesSearchMusic) {
            return AssetUploadUtils.createMediaIdentifierByMusic((ItunesSearchMusic) info);
        } else if (info instanceof BookItem) {
            return AssetUploadUtils.createMediaIdentifierByBook((BookItem) info);
        }
        // Reached for null and for any other type; the message names the class, or "null", so the
        // failing input shows in the stack trace.
        throw new UnsupportedOperationException("createMediaIdentifierBy: " + "Unsupported type of " + (info != null ? info.getClass().getName() : "null"));
    }

    /**
     * Rebuilds the child list in searchList order. Items already present reuse their child, new
     * items get a fresh one from createMediaIdentifierBy. Matched children are removed from the
     * old list as they are reused, so whatever remains afterwards is the set dropped by the user,
     * and their asset IDs go into oldMediaIdSet for deletion on the server.
     */
    public void updateMediaIdentifierListByLocalSearchList(List<?> searchList, Set<Integer> oldMediaIdSet) {
        final List<MediaIdentifier> newMediaIdentifierList = new ArrayList<MediaIdentifier>();
        for (Object info : searchList) {
            // Matching must run against the old list before that list is shrunk below; with a
            // duplicate item in searchList, the second copy finds no match once the first has
            // removed the child, and becomes a new entry.
            final MediaIdentifier mediaIdentifier = has(info);
            if (mediaIdentifier == null) {
                newMediaIdentifierList.add(
                        createMediaIdentifierBy(info)
                );
                continue;
            }
            if (mediaIdentifierList == null || mediaIdentifierList.isEmpty()) {
                continue;
            }
            // Removing here is what leaves only unmatched children in the old list for the
            // deletion pass.
            mediaIdentifierList.remove(mediaIdentifier);
            newMediaIdentifierList.add(mediaIdentifier);
        }
        // 若mediaIdentifierList中还有内容，说明有需要删除的内容，即:需要从服务端删除的资源对应的id
        if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty() && oldMediaIdSet != null) {
            // Only children still in the old list are reported, and only when the caller passed a
            // set to fill.
            for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {

                // IDs of zero or below are skipped, since no server asset with such an ID exists
                // to delete.
                if (mediaIdentifier.getAssetID() > 0) {
                    oldMediaIdSet.add(mediaIdentifier.getAssetID());
                }
            }
        }
        // Replaces the list reference rather than mutating it, so a list obtained earlier from
        // getMediaIdentifierList keeps only the removed leftovers.
        mediaIdentifierList = newMediaIdentifierList;
        // 将列表中第一个资源的地址赋值给当前mediaIdentifier
        if (newMediaIdentifierList.size() > 0) {
            // The parent mirrors the first child's three URLs; with an empty new list, the
            // parent's URLs are left as they were.
            final MediaIdentifier firstMediaIdentifier = newMediaIdentifierList.get(0);
            if (firstMediaIdentifier != null) {
                this.largeURL = firstMediaIdentifier.getLargeURL();
                this.mainURL = firstMediaIdentifier.getMainURL();
                this.thumbnailURL = firstMediaIdentifier.getThumbnailURL();
            }
        }
    }

    /**
     * 实例化多媒体中枢信息的相关信息
     *
     * @param pageType 页面类型
     */
    public MediaIdentifier(TipPageType pageType) {
        // Used when a tip page is created locally; all media fields stay at their defaults until
        // convertToPreview or the setters fill them.
        this.pageType = pageType;
    }

    /**
     * Same as the page-type constructor but also seeds the text and image content that
     * convertToPreview later copies into caption and mainURL.
     */
    public MediaIdentifier(TipPageType pageType, String textContent, String imageContent) {
        this.pageType = pageType;
        this.textContent = textContent;
        this.imgContent = imageContent;
    }

    public MediaIdentifier() {
    }

    /**
     * 查看当前是否在播放
     */
    public boolean isPlay() {
        return isPlay;
    }

    /**
     * 设置是否正在播放
     */
    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * 获取当前的图片模型
     */
    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    /**
     * 设置当前的图片模型
     */
    public void setPhotoModel(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }


    /**
     * Json转MediaIdentifier实体
     *
     * @param jsonObject 根json
     * @return MediaIdentifier实体
     */
    public static MediaIdentifier parseJSON(JSONObject jsonObject) {
        // Converts the checked JSONException into a null result, so callers must handle null both
        // for a null input and for malformed JSON.
        try {
            return jsonObject != null ? new MediaIdentifier(jsonObject) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 异常中抛出了JSONException,使用需捕获异常
     *
     * @param jsonObjectPara json(根json)
     * @throws JSONException
     */
    public MediaIdentifier(JSONObject jsonObjectPara) throws JSONException {
        // A null argument yields an entry with every field at its default rather than an
        // exception.
        if (jsonObjectPara == null) return;
        final JSONObject jsonObject;
        // Accepts either a wrapper holding the entry under "mi" or the entry object itself; every
        // key below is read from whichever object was chosen.
        if (!jsonObjectPara.isNull("mi")) {
            jsonObject = jsonObjectPara.getJSONObject("mi");
        } else {
            jsonObject = jsonObjectPara;
        }
        if (!jsonObject.isNull("n")) {
            this.name = jsonObject.getString("n");
        }

        if (!jsonObject.isNull("c")) {
            this.caption = jsonObject.getString("c");
        }
        if (!jsonObject.isNull("rtc")) {
            this.richCaption = jsonObject.getString("rtc");
        }
        if (!jsonObject.isNull("i")) {
            this.assetID = jsonObject.getInt("i");
        }
        if (!jsonObject.isNull("lc")) {
            this.lMediaClass = jsonObject.getString("lc");
        }
        if (!jsonObject.isNull("lt")) {
            this.lMediaType = jsonObject.getString("lt");
        }
        if (!jsonObject.isNull("lu")) {
            // The large URL may arrive as a number; integers are kept as their decimal text, and
            // any other non-string type leaves largeURL unset.
            Object object = jsonObject.get("lu");
            if (object instanceof String) {
                this.largeURL = object.toString();
            } else if (object instanceof Integer) {
                this.largeURL = String.valueOf(object);
            }
        }
        if (!jsonObject.isNull("lh")) {
            this.lHigh = jsonObject.getInt("lh");
        }
        if (!jsonObject.isNull("lw")) {
            this.lWidth = jsonObject.getInt("lw");
        }
        if (!jsonObject.isNull("mc")) {
            this.mMediaClass = jsonObject.getString("mc");
        }
        if (!jsonObject.isNull("mt")) {
            this.mMediaType = jsonObject.getString("mt");
        }
        if (!jsonObject.isNull("mu")) {
            this.mainURL = jsonObject.getString("mu");
        }
        if (!jsonObject.isNull("mh")) {
            this.mHigh = jsonObject.getInt("mh");
        }
        if (!jsonObject.isNull("mw")) {
            this.mWidth = jsonObject.getInt("mw");
        }
        if (!jsonObject.isNull("tc")) {
            this.tMediaClass = jsonObject.getString("tc");
        }
        if (!jsonObject.isNull("tt")) {
            this.tMediaType = jsonObject.getString("tt");
        }
        if (!jsonObject.isNull("tu")) {
            this.thumbnailURL = jsonObject.getString("tu");
        }
        if (!jsonObject.isNull("th")) {
            this.tHigh = jsonObject.getInt("th");
        }
        if (!jsonObject.isNull("tw")) {
            this.tWidth = jsonObject.getInt("tw");
        }
        if (!jsonObject.isNull("cm")) {
            // "cm" is normally an array; when getJSONArray throws because the value is a single
            // object, that object is parsed as the only child. An exception from a child's own
            // parse inside the loop also lands in the catch, which then calls getJSONObject on the
            // same key.
            this.mediaIdentifierList = new ArrayList<>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("cm");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    this.mediaIdentifierList.add(new MediaIdentifier(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                this.mediaIdentifierList.add(new MediaIdentifier(jsonObject.getJSONObject("cm")));
            }
        }
        if (!jsonObject.isNull("el")) {
            this.externalLinkList = new ArrayList<>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("el");
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.externalLinkList.add(new ExternalLink(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                this.externalLinkList.add(new ExternalLink(jsonObject.getJSONObject("el")));
            }
        }
        // lt must already be parsed, which the earlier key order ensures, because lMediaType alone
        // decides which asset class reads "m". Types with an empty branch or no branch leave every
        // asset field null.
        if (!jsonObject.isNull("m")) {
            JSONObject assetJsonObject = jsonObject.getJSONObject("m");
            if ("ab".equals(lMediaType)) {
                assetBookData = new AssetBookData(assetJsonObject);
            } else if ("is".equals(lMediaType)) {
                assetSongData = new AssetSongData(assetJsonObject);
            } else if ("m".equals(lMediaType)) {
            } else if ("tm".equals(lMediaType)) {
                assetMovieData = new AssetMovieData(assetJsonObject);
            } else if ("v".equals(lMediaType) || "y".equals(lMediaType)) {
            } else if ("tp".equals(lMediaType)) {
                assetProductData = new AssetProductData(assetJsonObject);
            } else if ("su".equals(lMediaType)) {
                assetProductUrl = new AssetProductUrl(assetJsonObject);
            } else if ("mp".equals(lMediaType)) {
                assetProductData = new AssetProductData(assetJsonObject);
            }
        }
        if (!jsonObject.isNull("localid")) {
            this.localid = jsonObject.getLong("localid");
        }
        if (!jsonObject.isNull("nv")) {
            this.numVote = jsonObject.getInt("nv");
        }
        if (!jsonObject.isNull("v")) {
            this.hasVote = jsonObject.getBoolean("v");
        }
        // Relation metadata: each entry pairs a role "r" with a value "ad". A single object is
        // wrapped in a one-element array so the loop below handles both shapes.
        if (!jsonObject.isNull("rm")) {
            final JSONArray rmObjects;
            final Object o = jsonObject.get("rm");
            if (o instanceof JSONObject) {
                rmObjects = new JSONArray();
                rmObjects.put(o);
            } else {
                rmObjects = jsonObject.getJSONArray("rm");
            }
            for (int i = 0; i < rmObjects.length(); i++) {
                JSONObject rmJsonObject = rmObjects.getJSONObject(i);
                // Entries missing either key are skipped; unknown roles fall through every branch
                // and are ignored.
                if (rmJsonObject.isNull("r") || rmJsonObject.isNull("ad")) {
                    continue;
                }
                if ("pi".equals(rmJsonObject.getString("r"))) {
                    this.promoterId = rmJsonObject.getString("ad");
                } else if ("ps".equals(rmJsonObject.getString("r"))) {
                    this.promoterShopName = rmJsonObject.getString("ad");
                } else if ("ptp".equals(rmJsonObject.getString("r"))) {
                    // Expects two comma-separated numbers, e.g. "1.5,2.25" gives productLocation =
                    // {1.5, 2.25}; extra parts are ignored, fewer than two leave the field as it
                    // was, and a non-number resets it to null.
                    String productLocationString = rmJsonObject.getString("ad");
                    if (!TextUtils.isEmpty(productLocationString)) {
                        try {
                            String[] locationArray = productLocationString.split(",");
                            if (locationArray != null && locationArray.length >= 2) {
                                productLocation = new double[2];
                                productLocation[0] = Double.parseDouble(locationArray[0]);
                                productLocation[1] = Double.parseDouble(locationArray[1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            productLocation = null;
                        }
                    }
                } else if ("vcp".equals(rmJsonObject.getString("r"))) {
                    // 视频字幕
                    JSONArray array = null;
                    // The annotation payload is JSON text inside a string, so it is tokenized
                    // again here; a single object is wrapped into an array, and any other value
                    // type leaves the list unset.
                    Object object = new JSONTokener(rmJsonObject.getString("ad")).nextValue();
                    if (object instanceof JSONObject) {
                        array = new JSONArray();
                        array.put(object);
                    } else if (object instanceof JSONArray) {
                        array = (JSONArray) object;
                    }
                    if (array != null && array.length()> 0) {
                        videoAnnotationList = new ArrayList<TaVideoAnnotation>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject annotationObject = array.getJSONObject(j);
                            // Annotations need both text "t" and time reference "tr"; an entry
                            // missing either is dropped without an error.
                            if (!annotationObject.isNull("t") && !annotationObject.isNull("tr")) {
                                videoAnnotationList.add(new TaVideoAnnotation(
                                        annotationObject.getString("t"),
                                        annotationObject.getString("tr")
                                ));
                            }
                        }
                    }
                }
            }
        }
    }


    public String getCaption() {
        return caption;
    }


    public void setCaption(String caption) {
        this.caption = caption;
    }


    public String getRichCaption() {
        // Falls back to the plain caption when no rich caption is set, so callers always get some
        // caption text when one exists.
        return !TextUtils.isEmpty(richCaption) ? richCaption : caption;
    }


    public void setRichCaption(String caption) {
        this.richCaption = caption;
    }


    public int getAssetID() {
        return assetID;
    }


    public void setAssetID(int assetID) {
        this.assetID = assetID;
    }


    public String getlMediaClass() {
        return lMediaClass;
    }


    public void setlMediaClass(String lMediaClass) {
        this.lMediaClass = lMediaClass;
    }


    public String getlMediaType() {
        return lMediaType;
    }


    public void setlMediaType(String lMediaType) {
        this.lMediaType = lMediaType;
    }

    public boolean isMediaTypeImage(String type) {
        // Tests only the given string, not this entry's own types; exactly the three codes "p",
        // "j" and "g" return true.
        return "p".equals(type) || "j".equals(type) || "g".equals(type);
    }

    public String getLargeURL() {
        return largeURL;
    }


    public void setLargeURL(String largeURL) {
        this.largeURL = largeURL;
    }


    public String getmMediaClass() {
        return mMediaClass;
    }


    public void setmMediaClass(String mMediaClass) {
        this.mMediaClass = mMediaClass;
    }


    public String getmMediaType() {
        return mMediaType;
    }


    public void setmMediaType(String mMediaType) {
        this.mMediaType = mMediaType;
    }


    public String getMainURL() {
        return mainURL;
    }


    public void setMainURL(String mainURL) {
        this.mainURL = mainURL;
    }


    public String gettMediaClass() {
        return tMediaClass;
    }


    public void settMediaClass(String tMediaClass) {
        this.tMediaClass = tMediaClass;
    }


    public String gettMediaType() {
        return tMediaType;
    }


    public void settMediaType(String tMediaType) {
        this.tMediaType = tMediaType;
    }


    public String getThumbnailURL() {
        return thumbnailURL;
    }


    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }


    public int gettHigh() {
        return tHigh;
    }


    public void settHigh(int tHigh) {
        this.tHigh = tHigh;
    }


    public int gettWidth() {
        return tWidth;
    }


    public void settWidth(int tWidth) {
        this.tWidth = tWidth;
    }


    public List<MediaIdentifier> getMediaIdentifierList() {
        return mediaIdentifierList;
    }


    public void setMediaIdentifierList(List<MediaIdentifier> mediaIdentifierList) {
        this.mediaIdentifierList = mediaIdentifierList;
    }

    public List<ExternalLink> getExternalLinkList() {
        return externalLinkList;
    }

    public void setExternalLinkList(List<ExternalLink> externalLinkList) {
        this.externalLinkList = externalLinkList;
    }

    public AssetMovieData getAssetMovieData() {
        return assetMovieData;
    }


    public void setAssetMovieData(AssetMovieData assetMovieData) {
        this.assetMovieData = assetMovieData;
    }


    public AssetSongData getAssetSongData() {
        return assetSongData;
    }


    public void setAssetSongData(AssetSongData assetSongData) {
        this.assetSongData = assetSongData;
    }


    public AssetBookData getAssetBookData() {
        return assetBookData;
    }


    public void setAssetBookData(AssetBookData assetBookData) {
        this.assetBookData = assetBookData;
    }


    public AssetProductData getAssetProductData() {
        return assetProductData;
    }


    public void setAssetProductData(AssetProductData assetProductData) {
        this.assetProductData = assetProductData;
    }


    public int getmHigh() {
        return mHigh;
    }


    public void setmHigh(int mHigh) {
        this.mHigh = mHigh;
    }


    public int getmWidth() {
        return mWidth;
    }


    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }


    public int getlHigh() {
        return lHigh;
    }


    public void setlHigh(int lHigh) {
        this.lHigh = lHigh;
    }


    public int getlWidth() {
        return lWidth;
    }


    public void setlWidth(int lWidth) {
        this.lWidth = lWidth;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public AssetProductUrl getAssetProductUrl() {
        return assetProductUrl;
    }


    public void setAssetProductUrl(AssetProductUrl assetProductUrl) {
        this.assetProductUrl = assetProductUrl;
    }


    public long getLocalid() {
        return localid;
    }


    public void setLocalid(long localid) {
        this.localid = localid;
    }


    public int getNumVote() {
        return numVote;
    }


    public void setNumVote(int numVote) {
        this.numVote = numVote;
    }


    public boolean getHasVote() {
        return hasVote;
    }


    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;
    }


    public CampaignMediaData getCampaignMediaData() {
        return campaignMediaData;
    }


    public void setCampaignMediaData(CampaignMediaData campaignMediaData) {
        this.campaignMediaData = campaignMediaData;
    }


    public String getPromoterShopName() {
        return promoterShopName;
    }


    public void setPromoterShopName(String promoterShopName) {
        this.promoterShopName = promoterShopName;
    }


    public String getPromoterId() {
        return promoterId;
    }


    public void setPromoterId(String promoterId) {
        this.promoterId = promoterId;
    }

    public double[] getProductLocation() {
        return productLocation;
    }


    public void setProductLocation(double[] productLocation) {
        this.productLocation = productLocation;
    }

    public double[] getTempProductLocation() {
        return tempProductLocation;
    }


    public void setTempProductLocation(double[] productLocation) {
        this.tempProductLocation = productLocation;
    }

    public List<TaVideoAnnotation> getVideoAnnotationList() {
        return videoAnnotationList;
    }

    public void setVideoAnnotationList(List<TaVideoAnnotation> videoAnnotationList) {
        this.videoAnnotationList = videoAnnotationList;
    }

    public String getCover(int max) {
        // Uses the lenient lookup, which skips empty and ".mp4" URLs when it can.
        return getCover(max, false);
    }

    /**
     * Strict mode returns exactly the rendition for max. Lenient mode first tries that rendition;
     * if it is empty or ends in ".mp4" (case-insensitive), it scans large, main and thumbnail in
     * that order for the first usable URL. For example, max 0 with thumbnail "a.mp4", main empty
     * and large "b.jpg" returns "b.jpg".
     */
    public String getCover(int max, boolean strictMode) {
        if (!strictMode) {
            String cover = getCover(max, true);
            if (TextUtils.isEmpty(cover) || cover.toLowerCase().endsWith(".mp4")) {
                for (int i = 2; i >= 0; i--) {
                    String coverDef = getCover(i, true);
                    if (!TextUtils.isEmpty(coverDef) && !coverDef.toLowerCase().endsWith(".mp4")) {
                        return coverDef;
                    }
                }
            } else {
                return cover;
            }
        }
        // Reached in strict mode, or in lenient mode when no rendition was usable; the result may
        // then be the empty or ".mp4" URL.
        if (max <= 0) {
            return this.thumbnailURL;
        } else if (max == 1) {
            return this.mainURL;
        } else if (max >= 2) {
            return this.largeURL;
        }
        return null;
    }


    /**
     * 获取媒体信息的json
     *
     * @throws JSONException 需要捕获json异常
     */
    public JSONObject getMediaJSONObject() throws JSONException {
        // Writes only the shared media keys: string fields appear only when non-empty, while "i"
        // and all six dimensions are always present, as zero when unset.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("i", assetID);
        if (caption != null && !"".equals(caption)) {
            jsonObject.put("c", caption);
        }
        if (lMediaClass != null && !"".equals(lMediaClass)) {
            jsonObject.put("lc", lMediaClass);
        }
        if (lMediaType != null && !"".equals(lMediaType)) {
            jsonObject.put("lt", lMediaType);
        }
        if (largeURL != null && !"".equals(largeURL)) {
            jsonObject.put("lu", largeURL);
        }
        if (mMediaClass != null && !"".equals(mMediaClass)) {
            jsonObject.put("mc", mMediaClass);
        }
        if (mMediaType != null && !"".equals(mMediaType)) {
            jsonObject.put("mt", mMediaType);
        }
        if (mainURL != null && !"".equals(mainURL)) {
            jsonObject.put("mu", mainURL);
        }
        if (tMediaClass != null && !"".equals(tMediaClass)) {
            jsonObject.put("tc", tMediaClass);
        }
        if (tMediaType != null && !"".equals(tMediaType)) {
            jsonObject.put("tt", tMediaType);
        }
        if (thumbnailURL != null && !"".equals(thumbnailURL)) {
            jsonObject.put("tu", thumbnailURL);
        }

        jsonObject.put("th", tHigh);
        jsonObject.put("tw", tWidth);
        jsonObject.put("lh", lHigh);
        jsonObject.put("lw", lWidth);
        jsonObject.put("mh", mHigh);
        jsonObject.put("mw", mWidth);
        return jsonObject;
    }

    /**
     * Minimal form for requests that only need identity and caption; it may be an empty object
     * when the ID is not positive and there is no caption.
     */
    public JSONObject toSimpleJSONObject() {
        try {
            final JSONObject jsonObject = new JSONObject();
            if (assetID > 0) {
                jsonObject.put("i", assetID);
            }
            if (!TextUtils.isEmpty(caption)) {
                jsonObject.put("c", caption);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * 将当前实体转成json
     */
    public JSONObject toJSONObject() {
        // Extends getMediaJSONObject with name, rich caption, asset payload, votes, links,
        // relation metadata and children, using the same keys the JSON constructor reads. Any
        // JSONException, including one from a child, makes the whole result an empty object.
        try {
            JSONObject mediaJSONObject = getMediaJSONObject();//通用媒体部分
            if (!TextUtils.isEmpty(this.name)) {
                mediaJSONObject.put("n", name);
            }

            // When a rich caption exists, "c" is overwritten with the text TrusperUtils.removeHtml
            // returns for it, so the plain caption field never disagrees with the rich one in the
            // output.
            if (!TextUtils.isEmpty(this.richCaption)) {
                mediaJSONObject.put("rtc", richCaption);
                // 富文本处理
                mediaJSONObject.put("c", TrusperUtils.removeHtml(richCaption));
            }
            JSONObject assetJSONObject = null;
            if ("ab".equals(lMediaType) && assetBookData != null) {
                assetJSONObject = assetBookData.toJSONObject();
            } else if ("is".equals(lMediaType) && assetSongData != null) {
                assetJSONObject = assetSongData.toJSONObject();
            } else if ("m".equals(lMediaType)) {
            } else if ("tm".equals(lMediaType) && assetMovieData != null) {
                assetJSONObject = assetMovieData.toJSONObject();
            } else if ("v".equals(lMediaType) || "y".equals(lMediaType)) {
            } else if (("tp".equals(lMediaType) || "mp".equals(lMediaType)) && assetProductData != null) {
                assetJSONObject = assetProductData.toJSONObject();
            } else if ("su".equals(lMediaType) && assetProductUrl != null) {
                assetJSONObject = assetProductUrl.toJSONObject();
            }
            if (assetJSONObject != null) {
                mediaJSONObject.put("m", assetJSONObject);
            }
            if (numVote >= 0) {
                mediaJSONObject.put("nv", numVote);// 投票数
            }
            mediaJSONObject.put("v", hasVote); // 是否投票
            if (externalLinkList != null && !externalLinkList.isEmpty()) {
                JSONArray externalArray = new JSONArray();
                for (ExternalLink externalLink : externalLinkList) {
                    // Each link is serialized through its potting method; the "el" key is omitted
                    // when the list is empty.
                    externalArray.put(externalLink.potting());
                }
                if (externalArray.length() > 0) {
                    mediaJSONObject.put("el", externalArray); // 外输链接
                }
            }
            // Relation entries are built in the same {"r","ad"} shape the constructor's "rm" loop
            // parses, so a round trip restores the promoter fields, location and annotations.
            final JSONArray relationMetaArray = new JSONArray();
            if (!TextUtils.isEmpty(this.promoterId)) {
                // 推荐人ID
                final JSONObject promoterIdJsonObject = new JSONObject();
                promoterIdJsonObject.put("ad", promoterId);
                promoterIdJsonObject.put("r", "pi");
                relationMetaArray.put(promoterIdJsonObject);
            }
            if (!TextUtils.isEmpty(this.promoterShopName)) {
                // 推荐人店铺
                final JSONObject promoterShopJsonObject = new JSONObject();
                promoterShopJsonObject.put("ad", promoterShopName);
                promoterShopJsonObject.put("r", "ps");
                relationMetaArray.put(promoterShopJsonObject);
            }
            if (productLocation != null && productLocation.length >= 2) {
                // 商品位置
                final JSONObject productLocationJsonObject = new JSONObject();
                // Locale.US keeps a dot as the decimal separator whatever the device locale; "%f"
                // gives six decimals, so {1.5, 2.25} becomes "1.500000,2.250000", which the "ptp"
                // parser splits back.
                productLocationJsonObject.put("ad", String.format(Locale.US, "%f,%f", productLocation[0], productLocation[1]));
                productLocationJsonObject.put("r", "ptp");
                relationMetaArray.put(productLocationJsonObject);
            }
            if (videoAnnotationList != null && !videoAnnotationList.isEmpty()) {
                // 视频字幕
                final JSONObject videoAnnotationJsonObject = new JSONObject();
                JSONArray annotationArray = new JSONArray();
                for (TaVideoAnnotation annotation : videoAnnotationList) {
                    JSONObject annotationObject = new JSONObject();
                    annotationObject.put("t", annotation.getText());
                    annotationObject.put("tr", annotation.getTimeReference());
                    annotationArray.put(annotationObject);
                }
                // The annotations are stored as a JSON string, not a nested array, matching the
                // JSONTokener step in the constructor.
                videoAnnotationJsonObject.put("ad", annotationArray.toString());
                videoAnnotationJsonObject.put("r", "vcp");
                relationMetaArray.put(videoAnnotationJsonObject);
            }
            if (relationMetaArray.length() > 0) {
                mediaJSONObject.put("rm", relationMetaArray);
            }

            if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                    // Children are serialized recursively with the full form, so nested
                    // grandchildren are written as well.
                    jsonArray.put(mediaIdentifier.toJSONObject());
                }
                if (jsonArray.length() > 0) {
                    mediaJSONObject.put("cm", jsonArray);
                }
            }
            return mediaJSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * 根据页面内容补全预览所需的媒体数据
     */
    public void convertToPreview() {
        // imgContent fills mainURL only when it is empty, but a photo model's lPath below then
        // overrides mainURL unconditionally.
        if (TextUtils.isEmpty(mainURL) && !TextUtils.isEmpty(imgContent)) {
            mainURL = imgContent;
        }
        if (this.photoModel != null && !TextUtils.isEmpty(photoModel.lPath)) {
            mainURL = photoModel.lPath;
        }

        // Caption is always replaced, with "" when there is no text content, so any earlier
        // caption is lost.
        caption = TextUtils.isEmpty(textContent) ? "" : textContent;
        // Everything below, including the video URL and the child fallback, is skipped when
        // pageType is null.
        if (pageType != null) {
            if (pageType == TipPageType.TYPE_VIDEO) {
                lMediaClass = "v";
                lMediaType = "v";
            } else if (pageType == TipPageType.TYPE_YOUTUBE) {
                lMediaClass = "v";
                lMediaType = "y";
            } else if (pageType == TipPageType.TYPE_IMAGE) {
                lMediaClass = "p";
                lMediaType = "p";
            }
            // As with the image, the video content fills largeURL only when it is empty.
            if (TextUtils.isEmpty(largeURL) && !TextUtils.isEmpty(videoContent)) {
                largeURL = videoContent;
            }
            if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()) {
                MediaIdentifier mediaIdentifier = mediaIdentifierList.get(0);
                // The three page types above always set class and type, so the first child's type
                // and URLs are copied only for other page types that have no class or type yet.
                if (TextUtils.isEmpty(lMediaClass) || TextUtils.isEmpty(lMediaType)) {
                    lMediaClass = mediaIdentifier.getlMediaClass();
                    lMediaType = mediaIdentifier.getlMediaType();
                    largeURL = mediaIdentifier.getLargeURL();
                    mainURL = mediaIdentifier.getMainURL();
                    thumbnailURL = mediaIdentifier.getThumbnailURL();
                }
            }

        }

    }


    /**
     * Copies the user-editable extras from a parallel tree into this one, recursing into children
     * paired by index up to the shorter list. Caption, name and annotation list are always taken,
     * even when null, and the list is shared by reference; promoter fields and location are taken
     * only when the source has them.
     */
    public void updateExtra(MediaIdentifier mediaIdentifier) {
        if (mediaIdentifier != null) {
            this.caption = mediaIdentifier.getCaption();
            // Goes through getRichCaption, so a source without a rich caption gives this entry its
            // plain caption as rich caption.
            this.richCaption = mediaIdentifier.getRichCaption();
            this.name = mediaIdentifier.getName();
            this.videoAnnotationList = mediaIdentifier.getVideoAnnotationList();
            if (!TextUtils.isEmpty(mediaIdentifier.getPromoterId())) {
                this.promoterId = mediaIdentifier.getPromoterId();
            }
            if (!TextUtils.isEmpty(mediaIdentifier.getPromoterShopName())) {
                this.promoterShopName = mediaIdentifier.getPromoterShopName();
            }
            if (mediaIdentifier.getProductLocation() != null && mediaIdentifier.getProductLocation().length >= 2) {
                this.productLocation = mediaIdentifier.getProductLocation();
            }

            final List<MediaIdentifier> subMediaIdentifierList = mediaIdentifier.getMediaIdentifierList();
            if (this.mediaIdentifierList != null
                    && this.mediaIdentifierList.size() > 0
                    && subMediaIdentifierList != null
                    && subMediaIdentifierList.size() > 0) {
                final int miniumSize = Math.min(this.mediaIdentifierList.size(), subMediaIdentifierList.size());
                for (int i = 0; i < miniumSize; i++) {
                    if (this.mediaIdentifierList.get(i) != null) {
                        this.mediaIdentifierList.get(i).updateExtra(subMediaIdentifierList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Takes only the cover renditions, main and thumbnail, and only when the source has a
     * non-empty value; largeURL is never touched.
     */
    public void updateVideoCoverImage(MediaIdentifier mediaIdentifier) {
        if (mediaIdentifier != null) {
            if (!TextUtils.isEmpty(mediaIdentifier.getMainURL())) {
                this.setMainURL(mediaIdentifier.getMainURL());
            }
            if (!TextUtils.isEmpty(mediaIdentifier.getThumbnailURL())) {
                this.setThumbnailURL(mediaIdentifier.getThumbnailURL());
            }
        }
    }

    @Override
    public String toString() {
        return "MediaIdentifier [caption=" + caption + ", assetID=" + assetID + ", lMediaClass=" + lMediaClass + ", lMediaType=" + lMediaType + ", largeURL=" + largeURL + ", mMediaClass=" + mMediaClass + ", mMediaType=" + mMediaType
                + ", mainURL=" + mainURL + ", tMediaClass=" + tMediaClass + ", tMediaType=" + tMediaType + ", thumbnailURL=" + thumbnailURL + ", tHigh=" + tHigh + ", tWidth=" + tWidth + ", mediaIdentifierList="
                + mediaIdentifierList + "]";
    }

    /**
     * Depth-first search over this entry and all descendants for an attached product with the
     * given ID; an empty or null ID is never found.
     */
    public boolean hasMPProduct(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        if (assetProductData != null && assetProductData.getProduct() != null && id.equals(assetProductData.getProduct().getId())) {
            return true;
        }

        if (mediaIdentifierList != null) {
            for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                if (mediaIdentifier.hasMPProduct(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the caller should drop this entry, and removes such descendants from the
     * child list as it goes. An entry is dropped if its product is unavailable, if it has "mp"
     * asset data with no product and neither S1 nor S2, or if its type is "tp" with other asset
     * data. The product checks return early, so children of a dropped entry are not visited.
     */
    public boolean filterNotAvailableNonMPProducts() {
        if (assetProductData != null) {
            final Product product = assetProductData.getProduct();
            if (product != null && product.isNotAvailable()) {
                // 商品不可用
                return true;
            }
            // The "tp" branch is tested only when the "mp" case does not apply, so an "mp" entry
            // with an empty product but some S1 or S2 text is kept.
            if (product == null && "mp".equals(assetProductData.getTypes())) {
                if (TextUtils.isEmpty(assetProductData.getS1()) && TextUtils.isEmpty(assetProductData.getS2())) {
                    return true;
                }
            } else if ("tp".equals(this.lMediaType)) {
                // 非MP商品
                return true;
            }
        }

        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            // Removal uses the iterator so the list can shrink during the loop without a
            // ConcurrentModificationException.
            final Iterator<MediaIdentifier> iterator = mediaIdentifierList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().filterNotAvailableNonMPProducts()) {
                    iterator.remove();
                }
            }
            // A product container whose children were all removed is dropped too; one that started
            // with an empty or null child list skips this check and is kept.
            if (mediaIdentifierList.isEmpty() && ("mp".equals(lMediaType) || "tp".equals(lMediaType))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only an available product counts; an unavailable one yields null just like having no
     * product.
     */
    public Product getMPProduct() {
        if (assetProductData != null) {
            final Product product = assetProductData.getProduct();
            if (product != null && !product.isNotAvailable()) {
                return product;
            }
        }
        return null;
    }

    /**
     * Collects this entry's product and its direct children's, one level deep; grandchildren are
     * not searched, unlike hasMPProduct.
     */
    public List<Product> getAllMPProducts() {
        final List<Product> productList = new ArrayList<>();
        final Product mainProduct = getMPProduct();
        if (mainProduct != null) {
            productList.add(mainProduct);
        }
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                final Product product = mediaIdentifier.getMPProduct();
                if (product != null) {
                    productList.add(product);
                }
            }
        }
        return productList;
    }

    /**
     * Decided only by the large media class; the other two renditions' classes are not checked.
     */
    public boolean hasVideo() {
        return Constants.MEDIACLASS_VIDEO.equals(getlMediaClass());
    }
}
