/*
 * Uploads local images and videos to the server as media assets and turns the server's reply into
 * a MediaIdentifier. Files go up in a multipart request built through the Teapot MediaApiService.
 * Each request has parts named 'large', 'main' and 'thumbnail' plus one JSON graphic-info part
 * carrying the pixel sizes. saveMediaIdentifier sends the same kind of data as AssetUploadModel
 * entries through MediaManageApi instead. uploadImage and uploadVideo either run the upload on the
 * calling thread and return the result, or run it on a worker and report to an
 * HttpResponseHandler. sendHandler routes a result code to a listener or to the Handler given to
 * the constructor.
 */
package com.syvemex.truspertips.business.base;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.manage.base.MediaManageApi;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.MediaApiService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 提供媒体管理相关的业务操作
 * 
 */
public class MediaService {

	/**
	 * Target for sendHandler; only the Handler constructor sets it, so instances built with the
	 * no-argument constructor, the getInstance singleton among them, leave it null.
	 */
	private Handler handler;
	public MediaManageApi mediaManageApi;
	public MediaIdentifier mediaIdentifier;
	/**
	 * Lazily created shared instance handed out by getInstance.
	 */
	private static MediaService instance;

	public MediaService(Handler handler) {
		this.handler = handler;
		mediaManageApi = MediaManageApi.getManager();
	}

	public MediaService() {
		mediaManageApi = MediaManageApi.getManager();
	}

	// 提供全局使用的单例
	public static MediaService getInstance() {
		// Locks on the class on every call so two threads cannot both see null and create separate
		// instances; the instance is built with the no-argument constructor.
		synchronized (MediaService.class) {
			if (null == instance) {
				instance = new MediaService();
			}
		}
		return instance;
	}

	/**
	 * Sends each non-empty image URL as a 'large', 'main' or 'thumbnail' entry plus one
	 * graphic-info JSON entry through MediaManageApi. It returns the response data only for status
	 * 200, 201 or 204; a null identifier, a null result or any other status gives null.
	 */
	public String saveMediaIdentifier(MediaIdentifier mi) throws JSONException {

		if (mi != null) {
			List<AssetUploadModel> assetUploadModels = new ArrayList<AssetUploadModel>();
			// 1、设置大图片
			if (mi.getLargeURL() != null && !"".equals(mi.getLargeURL())) {
				// 处理大图片
				AssetUploadModel aumModel = new AssetUploadModel();
				aumModel.setKey("large");
				aumModel.setValue(mi.getLargeURL());
				aumModel
						.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
				aumModel.setTypes(Constants.MEDIACLASS_PICTURE);
				assetUploadModels.add(aumModel);
			}
			// 2、设置中图片
			if (mi.getMainURL() != null && !"".equals(mi.getMainURL())) {

				AssetUploadModel aumModel = new AssetUploadModel();
				aumModel.setKey("main");
				aumModel.setValue(mi.getMainURL());
				aumModel
						.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
				aumModel.setTypes(Constants.MEDIACLASS_PICTURE);

				assetUploadModels.add(aumModel);
			}

			if (mi.getThumbnailURL() != null && !"".equals(mi.getThumbnailURL())) {

				AssetUploadModel aumModel = new AssetUploadModel();
				aumModel.setKey("thumbnail");
				aumModel.setValue(mi.getThumbnailURL());
				aumModel
						.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
				aumModel.setTypes(Constants.MEDIACLASS_PICTURE);

				assetUploadModels.add(aumModel);
			}


			// Only non-zero sizes are written, so lHigh 800, lWidth 600 and the rest 0 give the
			// entry value {"gi":{"lh":800,"lw":600}}; with all sizes 0 it is {"gi":{}}, and the
			// entry is still added.
			JSONObject graphicInfos = new JSONObject();
			if (mi.getlHigh() != 0) {
				graphicInfos.put("lh", mi.getlHigh());
			}
			if (mi.getlWidth() != 0) {
				graphicInfos.put("lw", mi.getlWidth());
			}

			if (mi.getmHigh() != 0) {
				graphicInfos.put("mh", mi.getmHigh());
			}
			if (mi.getmWidth() != 0) {
				graphicInfos.put("mw", mi.getmWidth());
			}
			if (mi.gettHigh() != 0) {
				graphicInfos.put("th", mi.gettHigh());
			}
			if (mi.gettWidth() != 0) {
				graphicInfos.put("tw", mi.gettWidth());
			}
			// 设置gi值
			JSONObject gis = new JSONObject();
			gis.put("gi", graphicInfos);
			AssetUploadModel gisModel = new AssetUploadModel();
			gisModel.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
			gisModel.setValue(gis.toString());
			gisModel
					.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
			assetUploadModels.add(gisModel);

			HttpResponseResult hrr = mediaManageApi
					.saveAssetDataHttp(assetUploadModels);
			
			if (hrr != null
					&& (hrr.getResultCode() == 200
							|| hrr.getResultCode() == 201 || hrr
								.getResultCode() == 204)) {
				return hrr.getResultData();
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Builds a multipart request from the identifier's local paths and uploads it synchronously,
	 * returning the raw body string. It returns null for a null identifier, a failed status, a
	 * null body or an IOException.
	 */
	public String createAsset(MediaIdentifier identifier) {
		if (identifier != null) {
			List<AssetUploadModel> assetUploadModels = new ArrayList<AssetUploadModel>();
			// 1、设置大图片
			if (identifier.getLargeURL() != null
					&& !"".equals(identifier.getLargeURL())) {
				// 处理大图片
				AssetUploadModel aumModel = new AssetUploadModel();
				aumModel.setKey("large");
				aumModel.setValue(identifier.getLargeURL());
				aumModel
						.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
				aumModel.setTypes(Constants.MEDIACLASS_PICTURE);

				assetUploadModels.add(aumModel);
			}

			List<MultipartBody.Part> files = new ArrayList<>();

			// Each non-empty path is read as a local File and sent under its size name, with the
			// file's own name as the filename; TextUtils.isEmpty treats null and "" alike.
			String large = identifier.getLargeURL();
			if (!TextUtils.isEmpty(large)) {
				File file = new File(large);
				MultipartBody.Part b = MultipartBody.Part.createFormData("large", file.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), file));
				files.add(b);
			}

			String main = identifier.getMainURL();
			if (!TextUtils.isEmpty(main)) {
				File file = new File(main);
				MultipartBody.Part b = MultipartBody.Part.createFormData("main", file.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), file));
				files.add(b);
			}

			String thumbnail = identifier.getThumbnailURL();
			if (!TextUtils.isEmpty(thumbnail)) {
				File file = new File(thumbnail);
				MultipartBody.Part b = MultipartBody.Part.createFormData("thumbnail", file.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), file));
				files.add(b);
			}

			// A JSONException here only drops the graphic-info part; the file parts are still
			// uploaded.
			try {
				JSONObject graphicInfo = new JSONObject();

				JSONObject graphicInfos = new JSONObject();
				if (identifier.getlHigh() != 0) {
					graphicInfos.put("lh", identifier.getlHigh());
				}
				if (identifier.getlWidth() != 0) {
					graphicInfos.put("lw", identifier.getlWidth());
				}

				if (identifier.getmHigh() != 0) {
					graphicInfos.put("mh", identifier.getmHigh());
				}
				if (identifier.getmWidth() != 0) {
					graphicInfos.put("mw", identifier.getmWidth());
				}
				if (identifier.gettHigh() != 0) {
					graphicInfos.put("th", identifier.gettHigh());
				}
				if (identifier.gettWidth() != 0) {
					graphicInfos.put("tw", identifier.gettWidth());
				}

				graphicInfo.put("gi", graphicInfos);
				// Sent with a null filename so the server receives it as a plain form field rather
				// than a file.
				MultipartBody.Part b = MultipartBody.Part.createFormData(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO, null, RequestBody.create(MediaType.parse(Constants.UPLOAD_JSON_CONTENTYPE), graphicInfo.toString().getBytes()));
				files.add(b);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Call<String> call = ApiFactory.getTeapotApi(MediaApiService.class).createAsset(files);
			try {
				// execute() blocks until the reply arrives, so a caller without a handler must
				// already be off the Android main thread.
				Response response = call.execute();
				if (response.isSuccessful() && response.body() != null) {
					return response.body().toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Chains createAsset with MediaIdentifier.parseJSON; an empty reply or a body that is not a
	 * JSON object yields null.
	 */
	public MediaIdentifier uploadAsset(MediaIdentifier mi) {
		String data = createAsset(mi);
		if (TextUtils.isEmpty(data)) {
			return null;
		}

		try {
			JSONObject json = new JSONObject(data);
			return MediaIdentifier.parseJSON(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * TrusperUtils.wrapImageFile turns the local path into the identifier that gets uploaded. With
	 * no handler the upload runs on the calling thread and its result is returned. With a handler
	 * the work goes to the Thread wrapper and null is returned at once, so the outcome arrives
	 * only through onSuccess with the identifier or onError with nulls.
	 */
	public MediaIdentifier uploadImage(String localUrl, HttpResponseHandler handler) {
		if (handler == null) {
			return MediaService.getInstance().uploadAsset(TrusperUtils.wrapImageFile(localUrl));
		} else {
			new com.syvemex.truspertips.business.manager.Thread(() -> {
				MediaIdentifier mi = MediaService.getInstance().uploadAsset(TrusperUtils.wrapImageFile(localUrl));
				if (mi != null) {
					handler.onSuccess(null, mi);
				} else {
					handler.onError(null, null);
				}
			}).start();
			return null;
		}
	}

	/**
	 * Same split as uploadImage, around uploadVideoInternal.
	 */
	public MediaIdentifier uploadVideo(String localUrl, HttpResponseHandler handler) {
		if (handler == null) {
			return MediaService.getInstance().uploadVideoInternal(localUrl);
		} else {
			new com.syvemex.truspertips.business.manager.Thread((() -> {
				MediaIdentifier mi = MediaService.getInstance().uploadVideoInternal(localUrl);
				if (mi != null) {
					handler.onSuccess(null, mi);
				} else {
					handler.onError(null, null);
				}
			})).start();
			return null;
		}
	}

	/**
	 * Makes a thumbnail bitmap from the video and writes it to the derived thumb path. It then
	 * uploads the video as 'large', with that one thumbnail file sent as both 'main' and
	 * 'thumbnail'.
	 */
	protected MediaIdentifier uploadVideoInternal(String localUrl) {
		String videoThumbFilePath = TrusperUtils.getVideoThumbFilePath(localUrl);
		Bitmap bitmap = TrusperUtils.getVideoThumbnail(localUrl);
		TrusperUtils.getFilePathByBitmap(bitmap, videoThumbFilePath, 70);
		// Width and height are read before the bitmap is recycled, and stay 0 when no thumbnail
		// bitmap was produced.
		int w = 0;
		int h = 0;
		if (bitmap != null) {
			w = bitmap.getWidth();
		}
		if (bitmap != null) {
			h = bitmap.getHeight();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		List<MultipartBody.Part> parts = new ArrayList<>();
		if (!TextUtils.isEmpty(localUrl)) {
			File ldf = new File(localUrl);
			MultipartBody.Part p = MultipartBody.Part.createFormData("large", ldf.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_VIDEO_CONTENTYPE), ldf));
			parts.add(p);
		}

		// The thumbnail parts are added only when the file exists on disk, so a failed thumbnail
		// write still uploads the video alone.
		File thumb = new File(videoThumbFilePath);
		if (thumb.exists()) {
			File mdf = new File(videoThumbFilePath);
			MultipartBody.Part p1 = MultipartBody.Part.createFormData("main", mdf.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), mdf));
			parts.add(p1);

			MultipartBody.Part p2 = MultipartBody.Part.createFormData("thumbnail", mdf.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), mdf));
			parts.add(p2);
		}

		// All three sizes take the thumbnail's dimensions: a 640x360 frame gives lw 640, lh 360,
		// mw 640, mh 360, tw 640, th 360. The part is left out unless both values are positive.
		if (w > 0 && h > 0) {
			try {
				JSONObject gi = new JSONObject();

				JSONObject graphicInfos = new JSONObject();
				graphicInfos.put("lw", w);
				graphicInfos.put("lh", h);
				graphicInfos.put("mw", w);
				graphicInfos.put("mh", h);
				graphicInfos.put("tw", w);
				graphicInfos.put("th", h);

				gi.put("gi", graphicInfos);
				MultipartBody.Part gip = MultipartBody.Part.createFormData(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO, null, RequestBody.create(MediaType.parse(Constants.UPLOAD_JSON_CONTENTYPE), gi.toString().getBytes()));
				parts.add(gip);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Call<String> call = ApiFactory.getTeapotApi(MediaApiService.class).createAsset(parts);
		try {
			Response response = call.execute();
			if (response.isSuccessful() && response.body() != null) {
				try {
					// The body is parsed the same way as in uploadAsset; a parse error falls
					// through to the final null.
					JSONObject json = new JSONObject(response.body().toString());
					return MediaIdentifier.parseJSON(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Receives the int code that sendHandler would otherwise send as a Message.
	 */
	public interface MediaServiceListener {
		void onServiceResult(int result);
	}

	private MediaServiceListener serviceListener;

	/**
	 * With a listener set, posts the callback to the handler's thread so the listener runs there;
	 * without one, sends a Message whose what field is the code. Both branches go through the
	 * Handler passed to the constructor.
	 */
	public void sendHandler(final int what) {
		if (serviceListener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					serviceListener.onServiceResult(what);
				}
			});
		} else {
			Message message = handler.obtainMessage(what);
			handler.sendMessage(message);
		}

	}

	public void setMediaListener(MediaServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}

}
