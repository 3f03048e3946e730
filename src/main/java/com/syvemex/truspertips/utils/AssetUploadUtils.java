/*
 * Converts between tip media and search-result models, and collects which local files of a media
 * still need uploading. The createMediaIdentifierBy methods wrap a search result in a
 * MediaIdentifier tagged with a media type code, and the convertTo methods reverse that,
 * rebuilding a result from the stored fields when the original object is gone. createUploadMedias
 * walks a media, and for image pages each picture in its image list, through addPictureParts,
 * addParts and addPart. The result is a list of upload parts per index, each with a content type
 * chosen from its path.
 */
package com.syvemex.truspertips.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.syvemex.truspertips.api.netbean.addtip.BookItem;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.addtip.ThemoviedbSearchMovie;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.MovieAndTvModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.marketplace.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Between tip pages and what they show: search results (products, movies, music, books) as tip
 * media, and the local files of a media as upload parts.
 */
public class AssetUploadUtils {

    /** Keys of the upload parts of one media. */
    public static class Indices {
        /**
         * Positional names for the three parts; addParts labels each part with the strings
         * "large", "main" and "thumbnail", not with these numbers.
         */
        public static final int LARGE = 0;
        public static final int MAIN = 1;
        public static final int THUMBNAIL = 2;
    }

    /**
     * Shared Gson used only to copy a shop Product into a ProductSearch.
     */
    private static final Gson gson = new Gson();

    public static MediaIdentifier createMediaIdentifierByProduct(ProductSearch product) {
        // Each factory sets a type code and fills only the matching result field, leaving the
        // other result fields null.
        MediaIdentifier identifier = newIdentifier("tp");
        identifier.productSearch = product;
        return identifier;
    }

    public static MediaIdentifier createMediaIdentifierByMovie(MovieAndTvModel movie) {
        MediaIdentifier identifier = newIdentifier("m");
        identifier.movieTv = movie;
        return identifier;
    }

    public static MediaIdentifier createMediaIdentifierByMusic(ItunesSearchMusic music) {
        MediaIdentifier identifier = newIdentifier("is");
        identifier.itunesSearchMusic = music;
        return identifier;
    }

    public static MediaIdentifier createMediaIdentifierByBook(BookItem book) {
        MediaIdentifier identifier = newIdentifier("ab");
        identifier.bookItem = book;
        return identifier;
    }

    private static MediaIdentifier newIdentifier(String type) {
        MediaIdentifier identifier = new MediaIdentifier();
        identifier.setlMediaType(type);
        return identifier;
    }

    public static ProductSearch convertToProductSearch(MediaIdentifier identifier) {
        // Never null: a media without a product gets an empty ProductSearch.
        return identifier.productSearch != null ? identifier.productSearch : new ProductSearch();
    }

    /** A stored movie page's item (its asset id, name and picture) as a movie search result. */
    public static MovieAndTvModel convertToMovieSearch(MediaIdentifier identifier) {
        // The original search result is returned when it is still attached; otherwise a new one is
        // built from the identifier's stored fields. The music and book converters below follow
        // the same rule.
        if (identifier.movieTv != null) {
            return identifier.movieTv;
        }
        MovieAndTvModel model = new MovieAndTvModel();
        ThemoviedbSearchMovie movie = new ThemoviedbSearchMovie();
        movie.setId(identifier.getAssetID());
        movie.setTitle(identifier.getName());
        movie.setPage_img_url(identifier.getMainURL());
        model.setMovie(movie);
        return model;
    }

    /** A stored song (its asset id, name, picture and the song's address) as a music search result. */
    public static ItunesSearchMusic convertToMusicSearch(MediaIdentifier identifier) {
        if (identifier.itunesSearchMusic != null) {
            return identifier.itunesSearchMusic;
        }
        ItunesSearchMusic music = new ItunesSearchMusic();
        music.setId(identifier.getAssetID());
        music.setTrackName(identifier.getName());
        music.setArtworkUrl100(identifier.getMainURL());
        // The preview address is taken from the large URL field.
        music.setPreviewUrl(identifier.getLargeURL());
        return music;
    }

    /** A stored book (its asset id, name and picture) as a book search result. */
    public static BookItem convertToBookItem(MediaIdentifier identifier) {
        if (identifier.bookItem != null) {
            return identifier.bookItem;
        }
        BookItem book = new BookItem();
        book.setId(identifier.getAssetID());
        book.setTitle(identifier.getName());
        book.setMediumImageURL(identifier.getMainURL());
        return book;
    }

    /** A shop product as an add-tip product result (same-named fields copied). */
    public static ProductSearch convertMPProductToProductSearch(Product product) {
        if (product == null) {
            return null;
        }
        // Round-trips through JSON, so fields are matched by their serialized names; fields
        // ProductSearch lacks are dropped, and fields missing from Product keep their defaults.
        return gson.fromJson(gson.toJson(product), ProductSearch.class);
    }

    /**
     * The local files of the media that still have to be uploaded, one upload (its large, main and
     * thumbnail parts) a key: an image page's own picture under -1 and the pictures of its image list
     * under their index there; other media under 0. Web addresses are left out.
     */
    public static SparseArray<List<AssetUploadModel>> createUploadMedias(MediaIdentifier identifier) {
        SparseArray<List<AssetUploadModel>> array = new SparseArray<>();
        // An image page contributes its own picture plus one entry per picture in its list; every
        // other page type contributes a single entry.
        if (identifier.pageType == TipPageType.TYPE_IMAGE) {
            // -1 keeps the page's own picture apart from list index 0.
            addPictureParts(array, -1, identifier);
            List<MediaIdentifier> images = identifier.getMediaIdentifierList();
            // A null list counts as empty, and null entries are skipped but keep their index, so
            // key j always matches position j in the list.
            for (int j = 0; images != null && j < images.size(); j++) {
                if (images.get(j) != null) {
                    addPictureParts(array, j, images.get(j));
                }
            }
        } else {
            // For a video page the large URL is also passed as the video path, so addPart marks
            // that part as a video; other pages pass null and every part is a picture.
            addParts(array, 0, identifier.getLargeURL(), identifier.getMainURL(), identifier.getThumbnailURL(),
                    identifier.pageType == TipPageType.TYPE_VIDEO ? identifier.getLargeURL() : null);
        }
        // An index with no local file gets no entry, so a media whose files are all remote returns
        // an empty array.
        return array;
    }

    /** A picture's parts: the sizes its PhotoModel holds, else its image (imgContent) for each. */
    private static void addPictureParts(SparseArray<List<AssetUploadModel>> array, int index, MediaIdentifier picture) {
        PhotoModel photo = picture.getPhotoModel();
        String image = picture.imgContent;
        // Without a PhotoModel, the single imgContent path serves as all three parts.
        if (photo == null) {
            addParts(array, index, image, image, image, null);
            return;
        }
        // Missing sizes fall back: main falls back to imgContent, and large and thumbnail fall
        // back to main. For example, with only mPath set, all three parts use mPath.
        String main = !TextUtils.isEmpty(photo.getmPath()) ? photo.getmPath() : image;
        addParts(array, index, !TextUtils.isEmpty(photo.getlPath()) ? photo.getlPath() : main, main,
                !TextUtils.isEmpty(photo.gettPath()) ? photo.gettPath() : main, null);
    }

    /** A video page's video (its large part) goes up as a video, the other parts as pictures. */
    private static void addParts(SparseArray<List<AssetUploadModel>> array, int index, String large, String main,
                                 String thumbnail, String video) {
        List<AssetUploadModel> list = new ArrayList<>();
        addPart(list, "large", large, video);
        addPart(list, "main", main, video);
        addPart(list, "thumbnail", thumbnail, video);
        // An index is stored only when at least one part is local, so callers can treat every
        // entry as work to upload.
        if (!list.isEmpty()) {
            array.put(index, list);
        }
    }

    private static void addPart(List<AssetUploadModel> list, String key, String path, String video) {
        // Empty paths and paths that FileUtils.isLocal rejects add no part.
        if (TextUtils.isEmpty(path) || !FileUtils.isLocal(path)) {
            return;
        }
        AssetUploadModel model = new AssetUploadModel();
        model.setKey(key);
        // file: URIs are reduced to their filesystem path; other local paths are kept as they are.
        model.setValue(path.startsWith("file:") ? android.net.Uri.parse(path).getPath() : path);
        // Video is decided by exact string match with the video path, so if main or thumbnail is
        // the same file as the video, that part is typed as video too.
        boolean isVideo = path.equals(video);
        // Otherwise a path ending in .gif, in any letter case, gets the GIF content type and
        // anything else the image type; a GIF's media class is still picture.
        model.setContentType(isVideo ? Constants.UPLOAD_VIDEO_CONTENTYPE : path.toLowerCase().endsWith(".gif")
                ? Constants.UPLOAD_GIF_CONTENTTYPE : Constants.UPLOAD_IMAGE_CONTENTTYPE);
        model.setTypes(isVideo ? Constants.MEDIACLASS_VIDEO : Constants.MEDIACLASS_PICTURE);
        list.add(model);
    }
}
