/*
 * Loads a saved tip into an editable draft, applies edits to that draft, and then uploads pending
 * media and the edited tip to the server. The draft lives in the temp tip store. Each edit reads
 * it with getTempTip, parses its JSON, changes it, and then replaces it through deleteTempTip
 * followed by saveTempTipModel. getEditTipData seeds the draft and returns the page list through
 * the Handler, and the edit methods expect that draft to exist. saveTip finishes the cycle: it
 * writes the draft into the tip record, queues server deletions, uploads media and calls addTip,
 * which clears the draft on success. Pending uploads and pending deletions wait in the temp asset
 * and temp asset-delete tables until saveTip handles them.
 */
package com.syvemex.truspertips.business.addtip;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.manage.base.MediaManageApi;
import com.syvemex.truspertips.api.manage.tip.TipsManageApi;
import com.syvemex.truspertips.api.netbean.addtip.BookItem;
import com.syvemex.truspertips.api.netbean.addtip.GoogleSellerDetail;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.api.netbean.addtip.Product;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.addtip.ThemoviedbSearchMovie;
import com.syvemex.truspertips.api.netbean.base.AssetProductUrl;
import com.syvemex.truspertips.api.netbean.base.ExternalLink;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.TempAssetDBManager;
import com.syvemex.truspertips.db.manager.TempAssetDelDBManager;
import com.syvemex.truspertips.db.manager.TempTipDBManager;
import com.syvemex.truspertips.db.manager.TempTipMediaDBManager;
import com.syvemex.truspertips.db.manager.TipRecordDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.AddInfoModel;
import com.syvemex.truspertips.model.AddPageModel;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.MovieAndTvModel;
import com.syvemex.truspertips.model.addtip.InfoModel;
import com.syvemex.truspertips.model.addtip.MediaIdentifierModel;
import com.syvemex.truspertips.model.addtip.MessageModel;
import com.syvemex.truspertips.model.addtip.TempAssetDel;
import com.syvemex.truspertips.model.addtip.TempTipMediaModel;
import com.syvemex.truspertips.model.addtip.TempTipModel;
import com.syvemex.truspertips.model.addtip.TipRecordModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class EditTipService {

	/**
	 * Receives the results of getEditTipData and preViewTip through sendHandlerMsg. The
	 * no-argument constructor leaves it null, so those two methods and sendHandler need the
	 * Handler constructor.
	 */
	private Handler handler;
	/**
	 * Set by preView from the cached draft and sent by preViewTip. When there is no draft or its
	 * JSON fails to parse, it keeps its earlier value, which may be null.
	 */
	public MessageData messageData;
	/**
	 * Rebuilt from scratch by addPageModelPotting on each successful load. getEditTipData sends it
	 * in both the success and the fail message, so a failed load sends whatever list an earlier
	 * call left here.
	 */
	public List<AddPageModel> addPageModelList;
	public MediaManageApi mediaManageApi;
	/**
	 * Set only by addTip on a 403 or 406 reply, each time to a new map holding "taskName" and
	 * "code", plus "data" on 403. Other outcomes leave the previous map in place.
	 */
	public Map<String, Object> map;

	public EditTipService(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Without a Handler, use only the methods that never message it: the edit methods, saveTip,
	 * addTip and deleteLocalTip.
	 */
	public EditTipService() {

	}

	/**
	 * 加载一个需要被编辑的Tip的内容； 把该Tip的原始记录放进TempTipModel， 同时生成页面列表
	 * 
	 * @param tipID
	 */
	@Deprecated
	public void getEditTipData(final long tipID) {
		// The loading runs inside a Runnable given to the imported Thread wrapper. The outcome
		// reaches the caller only through the Handler message, never as a return value.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The message what is RESPONSE_SUCCESS when the record was found and RESPONSE_FAIL
				// when there is no record for tipID.
				if (addPageModelPotting(tipID)) {
					sendHandlerMsg(Constants.RESPONSE_SUCCESS, addPageModelList);
				} else {
					sendHandlerMsg(Constants.RESPONSE_FAIL, addPageModelList);
				}
			}
		}).start();
	}

	@Deprecated
	private boolean addPageModelPotting(long tipID) {
		// The record's stored JSON is expected to wrap the tip under the key "md". Parsing below
		// relies on that layout.
		TipRecordModel tipRecordModel = TipRecordDBManager.getManager().getTipRecord(tipID);

		// 清空EDIT HTTP删除列表
		TempAssetDelDBManager.getManager().deleteAllTempAssetDel();

		// The pending-deletion table was emptied just before this check, so starting an edit
		// discards deletions queued by an earlier unsaved edit even when the record is missing.
		if (tipRecordModel == null) {
			return false;
		}

		try {
			// A JSONException anywhere in this block, for example a missing "md" or a page without
			// "i", jumps to the catch at the end. The draft and page list are then left however
			// far the work got.
			JSONObject jsonObject = new JSONObject(tipRecordModel.getJson());

			jsonObject = jsonObject.getJSONObject("md");

			if (jsonObject != null) {
				// "m" may hold one page object or an array of pages. Both forms are rewritten as
				// an array, so later methods can index pages by position.
				JSONArray jsonArray = new JSONArray();

				if (!jsonObject.isNull("m")) {
					Object object = jsonObject.get("m");
					if (object instanceof JSONObject) {
						JSONObject o = (JSONObject) object;
						// getLong("i") throws when a page has no "i". A page whose "i" is 0 gets a
						// "localid" from the clock. pagePositionAdjustment, deleteTipPage and
						// saveMedia then find such pages by that "localid".
						if (o.getLong("i") == 0) {
							long localID = System.currentTimeMillis();
							o.put("localid", localID);
							jsonArray.put(o);
						} else {
							jsonArray.put(o);
						}
					} else if (object instanceof JSONArray) {
						JSONArray JA = (JSONArray) object;

						// The counter is incremented before each element, so with a clock reading
						// of 1000 the pages get 1001, 1002 and so on. Pages with a nonzero "i"
						// still advance the counter, which keeps the ids distinct within one load.
						long localid = System.currentTimeMillis();

						for (int i = 0; i < JA.length(); i++) {
							localid = localid + 1;
							if (JA.getJSONObject(i).getLong("i") == 0) {
								JA.getJSONObject(i).put("localid", localid);
								jsonArray.put(JA.getJSONObject(i));
							} else {
								jsonArray.put(JA.getJSONObject(i));
							}
						}
					}
				}

				// When "m" was missing or JSON null, this leaves an empty array under "m". Later
				// edits can then append pages to it.
				jsonObject.remove("m");
				jsonObject.put("m", jsonArray);
			}
			// 清空缓存Tip
			TempTipDBManager.getManager().deleteTempTip();
			// 将需要被编辑的Tip放进缓存
			TempTipModel tempTipModel = new TempTipModel();
			// Only the inner "md" object becomes the draft. Every later edit therefore reads keys
			// such as "i", "m" and "t" at the top level of the draft JSON.
			tempTipModel.setJson(jsonObject.toString());
			tempTipModel.setRecordGeneratedTime(System.currentTimeMillis());
			TempTipDBManager.getManager().saveTempTipModel(tempTipModel);

			// The same normalized object is parsed again as MessageData, so the page models match
			// what was just cached.
			MessageData messageData = new MessageData(jsonObject);
			addPageModelList = new ArrayList<AddPageModel>();

			// The first page model, type 0, carries the title and the topic looked up by ID. Its
			// local ID is the message ID.
			AddPageModel addPageModel = new AddPageModel();
			addPageModel.setLocalId(messageData.getMessageID());
			addPageModel.setEdit(false);
			addPageModel.setTipTitle(messageData.getTitle());
			addPageModel.setTopic(TopicDBManager.getInstance().getTopicByID(messageData.getTopicID()));
			addPageModel.setType(0);
			addPageModelList.add(addPageModel);

			// 加入到列表 等待编辑
			List<MediaIdentifier> list = messageData.getMediaIdentifierList();

			if (list != null && list.size() > 0) {
				for (MediaIdentifier mediaIdentifier : list) {
					// Each media entry becomes a page model chosen by class and type. A picture
					// that is not a product URL becomes type 1, a video type 3, and a picture with
					// the product-URL type type 8. Other non-audio classes map to book 7, music 6,
					// movie 5, product 4, and anything else to 2.
					if (Constants.MEDIACLASS_PICTURE.equals(mediaIdentifier.getlMediaClass())
							&& !Constants.MEDIATYPE_PRODUCT_URL.equals(mediaIdentifier.getlMediaType())) {
						addPageModel = new AddPageModel();
						addPageModel.setType(1);
						addPageModel.setEdit(false);
						addPageModel.setImgContent(mediaIdentifier.getLargeURL());
						addPageModel.setLocalId(mediaIdentifier.getAssetID());
						addPageModel.setTextContent(mediaIdentifier.getCaption());
					} else if (Constants.MEDIACLASS_VIDEO.equals(mediaIdentifier.getlMediaClass())) {
						addPageModel = new AddPageModel();
						addPageModel.setType(3);
						addPageModel.setLocalId(mediaIdentifier.getAssetID());
						addPageModel.setVideoContent(mediaIdentifier.getLargeURL());
						addPageModel.setTextContent(mediaIdentifier.getCaption());
						addPageModel.setImgContent(mediaIdentifier.getMainURL());
					} else if (Constants.MEDIACLASS_PICTURE.equals(mediaIdentifier.getlMediaClass())
							&& Constants.MEDIATYPE_PRODUCT_URL.equals(mediaIdentifier.getlMediaType())) {
						addPageModel = new AddPageModel();
						addPageModel.setType(8);
						addPageModel.setEdit(false);
						addPageModel.setImgContent(mediaIdentifier.getMainURL());
						addPageModel.setLocalId(mediaIdentifier.getAssetID());
						addPageModel.setTextContent(mediaIdentifier.getCaption());
						AssetProductUrl assetProductUrl = new AssetProductUrl();
						// Only T and S1 are copied into a new AssetProductUrl. getAssetProductUrl
						// must be non-null for a product-URL picture.
						assetProductUrl.setT(mediaIdentifier.getAssetProductUrl().getT());
						assetProductUrl.setS1(mediaIdentifier.getAssetProductUrl().getS1());
						addPageModel.setAssetProductUrl(assetProductUrl);

					} else if (!Constants.MEDIACLASS_AUDIO.equals(mediaIdentifier.getlMediaClass())) {
						if (Constants.MEDIACLASS_BOOK.equals(mediaIdentifier.getlMediaClass())) {
							addPageModel = new AddPageModel();
							addPageModel.setType(7);
							addPageModel.setLocalId(mediaIdentifier.getAssetID());
							addPageModel.setTextName(mediaIdentifier.getCaption());
							addPageModel.setTextContent(mediaIdentifier.getCaption());
							addPageModel.setImgContent(mediaIdentifier.getMainURL());

							// Child identifiers of a book entry become BookItems. When there are
							// no children, no book list is set.
							List<MediaIdentifier> mediaIdentifiers = mediaIdentifier.getMediaIdentifierList();

							if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
								ArrayList<BookItem> mList = new ArrayList<BookItem>();
								for (MediaIdentifier mediaIdentifier2 : mediaIdentifiers) {
									BookItem item = new BookItem();
									item.setId(mediaIdentifier2.getAssetID());
									item.setLargeImageURL(mediaIdentifier2.getLargeURL());
									item.setMediumImageURL(mediaIdentifier2.getMainURL());
									item.setSmallImageURL(mediaIdentifier2.getThumbnailURL());
									item.setAsin(mediaIdentifier2.getLargeURL());
									// setAsin is called up to three times. The value that remains
									// is the book data ID when book data exists, and otherwise the
									// parent asset ID as text.
									item.setAsin(mediaIdentifier.getAssetID() + "");
									if (mediaIdentifier2.getAssetBookData() != null) {
										item.setAsin(mediaIdentifier2.getAssetBookData().getId());
										item.setTitle(mediaIdentifier2.getAssetBookData().getS1());
										item.setAuthor(mediaIdentifier2.getAssetBookData().getS2());
										item.setDetailPageURL(mediaIdentifier2.getAssetBookData().getS5());
									}
									mList.add(item);
								}
								addPageModel.setBookList(mList);
							}
						} else if (Constants.MEDIACLASS_MUSIC.equals(mediaIdentifier.getlMediaClass())) {
							addPageModel = new AddPageModel();
							addPageModel.setType(6);
							addPageModel.setLocalId(mediaIdentifier.getAssetID());
							addPageModel.setTextName(mediaIdentifier.getCaption());
							addPageModel.setTextContent(mediaIdentifier.getCaption());
							addPageModel.setImgContent(mediaIdentifier.getMainURL());

							List<MediaIdentifier> mediaIdentifiers = mediaIdentifier.getMediaIdentifierList();
							// Stays null when the entry has no children, so setMusicList receives
							// null rather than an empty list.
							ArrayList<ItunesSearchMusic> mList = null;

							if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
								mList = new ArrayList<ItunesSearchMusic>();
								for (MediaIdentifier mediaIdentifier2 : mediaIdentifiers) {
									ItunesSearchMusic item = new ItunesSearchMusic();
									if (mediaIdentifier2.getAssetSongData() != null) {
										item.setId(mediaIdentifier2.getAssetID());
										item.setTrackId(Long.valueOf(mediaIdentifier2.getAssetSongData().getId()));
										item.setArtistName(mediaIdentifier2.getAssetSongData().getS1());
										item.setTrackName(mediaIdentifier2.getAssetSongData().getS2());
										item.setCollectionName(mediaIdentifier2.getAssetSongData().getS3());
										item.setReleaseDate(mediaIdentifier2.getAssetSongData().getS4());
										item.setPreviewUrl(mediaIdentifier2.getAssetSongData().getS5());
										item.setTrackViewUrl(mediaIdentifier2.getAssetSongData().getS6());
									}
									// This overwrites any trackId parsed from the song data. The
									// final trackId is the large URL read as a decimal number, so
									// that field must hold digits.
									item.setTrackId(Long.valueOf(mediaIdentifier2.getLargeURL()));
									item.setArtworkUrl60(mediaIdentifier2.getMainURL());
									item.setArtworkUrl30(mediaIdentifier2.getThumbnailURL());
									mList.add(item);
								}
							}
							addPageModel.setMusicList(mList);
						} else if (Constants.MEDIACLASS_MOVIE.equals(mediaIdentifier.getlMediaClass())) {
							addPageModel = new AddPageModel();
							addPageModel.setType(5);
							addPageModel.setLocalId(mediaIdentifier.getAssetID());
							addPageModel.setTextName(mediaIdentifier.getCaption());
							addPageModel.setTextContent(mediaIdentifier.getCaption());
							addPageModel.setImgContent(mediaIdentifier.getMainURL());

							List<MediaIdentifier> mediaIdentifiers = mediaIdentifier.getMediaIdentifierList();
							ArrayList<MovieAndTvModel> mList = null;

							if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
								mList = new ArrayList<MovieAndTvModel>();
								for (MediaIdentifier mediaIdentifier2 : mediaIdentifiers) {
									MovieAndTvModel item = new MovieAndTvModel();
									ThemoviedbSearchMovie themoviedbSearchMovie = new ThemoviedbSearchMovie();
									if (mediaIdentifier2.getAssetMovieData() != null) {
										themoviedbSearchMovie.setTitle(mediaIdentifier2.getAssetMovieData().getS1());
										themoviedbSearchMovie.setId(Integer.valueOf(mediaIdentifier2.getAssetID()));
										themoviedbSearchMovie
												.setRelease_date(mediaIdentifier2.getAssetMovieData().getS2());
									}
									themoviedbSearchMovie.setId(Integer.valueOf(mediaIdentifier2.getAssetID()));
									themoviedbSearchMovie.setPage_img_url(mediaIdentifier2.getMainURL());
									// The second call replaces the first, so page_img_url ends up
									// as the thumbnail URL.
									themoviedbSearchMovie.setPage_img_url(mediaIdentifier2.getThumbnailURL());
									item.setMovie(themoviedbSearchMovie);
									mList.add(item);
								}
							}
							addPageModel.setMovieTvList(mList);

						} else if (Constants.MEDIACLASS_PRODUCT.equals(mediaIdentifier.getlMediaClass())) {
							addPageModel = new AddPageModel();
							addPageModel.setType(4);
							addPageModel.setLocalId(mediaIdentifier.getAssetID());
							addPageModel.setTextName(mediaIdentifier.getCaption());
							addPageModel.setTextContent(mediaIdentifier.getCaption());
							addPageModel.setImgContent(mediaIdentifier.getMainURL());

							List<MediaIdentifier> mList = mediaIdentifier.getMediaIdentifierList();
							ArrayList<ProductSearch> mlList = null;
							if (mList != null && mList.size() > 0) {
								ProductSearch productSearch = new ProductSearch();
								mlList = new ArrayList<ProductSearch>();
								for (MediaIdentifier mediaIdentifier2 : mList) {
									if (mediaIdentifier2.getAssetProductData() != null) {
										productSearch = new ProductSearch();
										List<Product> productList = new ArrayList<Product>();
										if (mediaIdentifier2.getExternalLinkList() != null
												&& mediaIdentifier2.getExternalLinkList().size() > 0) {
											for (ExternalLink externalLink : mediaIdentifier2.getExternalLinkList()) {
												Product product = new Product();
												product.setPrice(externalLink.getPrice());
												product.setProductVendor(externalLink.getTextName());
												product.setPurchaseURL(externalLink.getExternalUrl());
												product.setCode(externalLink.getVendorCode());
												productList.add(product);
											}
										}
										productSearch.setProductList(productList);
										productSearch.setSearchProvider(mediaIdentifier2.getAssetProductData().getS1());
										productSearch.setProductID(mediaIdentifier2.getAssetProductData().getId());
										productSearch.setTitle(mediaIdentifier2.getAssetProductData().getS3());
										productSearch.setDescription(mediaIdentifier2.getAssetProductData().getS4());
										productSearch.setId(mediaIdentifier2.getAssetID());
									}
									// This runs after the product-data block, so productID always
									// ends up as the child's large URL even when product data
									// supplied one.
									productSearch.setProductID(mediaIdentifier2.getLargeURL());
									productSearch.setMainURL(mediaIdentifier2.getMainURL());
									productSearch.setThumbanailURL(mediaIdentifier2.getThumbnailURL());
									mlList.add(productSearch);
								}
							}
							addPageModel.setProductList(mlList);

						} else {
							// Type 2 pages take their local ID from "localid" rather than the
							// asset ID. This matches the "localid" stamped earlier on pages whose
							// "i" is 0.
							addPageModel = new AddPageModel();
							addPageModel.setType(2);
							addPageModel.setLocalId(mediaIdentifier.getLocalid());
							addPageModel.setTextContent(mediaIdentifier.getCaption());
						}
					}
					addPageModelList.add(addPageModel);
				}
			}

			// 添加尾页
			addPageModel = new AddPageModel();
			// Three trailing page models follow the content pages in this order: -1, then -4, then
			// -2.
			addPageModel.setType(-1);
			addPageModelList.add(addPageModel);
			addPageModel = new AddPageModel();
			addPageModel.setType(-4);
			addPageModelList.add(addPageModel);
			addPageModel = new AddPageModel();
			addPageModel.setType(-2);
			// Only the -2 page carries info. Its notes, name, location, email and phone are copied
			// from mInfo into an AddInfoModel when mInfo is present.
			if (messageData.getmInfo() != null) {
				AddInfoModel addInfoModel = new AddInfoModel();
				addInfoModel.setNotes(messageData.getmInfo().getInfoStr());
				GoogleSellerDetail googleSellerDetail = new GoogleSellerDetail();
				googleSellerDetail.setName(messageData.getmInfo().getName());
				googleSellerDetail.setAddress(messageData.getmInfo().getLocation());
				googleSellerDetail.setEmail(messageData.getmInfo().getEmail());
				googleSellerDetail.setPhone(messageData.getmInfo().getPhone());
				addInfoModel.setGoogleSellerDetail(googleSellerDetail);
				addPageModel.setAddInfo(addInfoModel);
				addPageModel.setEdit(false);
			}
			addPageModelList.add(addPageModel);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 编辑一个Tip中的内容；包括标题、主题、TipID、 主要内容
	 */
	public void editTipContent(final String title, final Integer topicID, final Integer ltopicID, long tipID) {
		// Like the other wrapped edits, this holds the class lock for the whole read-change-save.
		// Two edits started together then cannot each read the old draft and overwrite the other's
		// change.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (EditTipService.class) {
					TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();
					if (tempTipModel != null) {
						try {
							JSONObject json = new JSONObject(tempTipModel.getJson());
							// Writes title to "t", topic to "ti" and the second topic ID to "tti".
							// In org.json, putting a null value removes the key, so a null
							// argument deletes that field from the draft.
							json.put("t", title);
							json.put("ti", topicID);
							json.put("tti", ltopicID);
							tempTipModel.setJson(json.toString());
							// 清空缓存Tip
							TempTipDBManager.getManager().deleteTempTip();
							// 将需要被编辑的Tip放进缓存
							TempTipDBManager.getManager().saveTempTipModel(tempTipModel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Nothing is written when no draft is cached.
	 */
	public void editTipInfoMessage(final InfoModel infoModel) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (EditTipService.class) {
					TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();
					if (tempTipModel != null) {
						try {
							JSONObject json = new JSONObject(tempTipModel.getJson());
							// The info is stored under "b" as a JSON string, not as a nested
							// object, so readers must parse it again.
							json.put("b", infoModel.potting().toString());
							tempTipModel.setJson(json.toString());
							// 清空缓存Tip
							TempTipDBManager.getManager().deleteTempTip();
							// 将需要被编辑的Tip放进缓存
							TempTipDBManager.getManager().saveTempTipModel(tempTipModel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 编辑一个Tip的主要页面中内容
	 * 
	 * @param tipLocalId
	 *            页面的 Local ID
	 * @param pageType
	 *            页面类型
	 * @param pageContent
	 *            页面内容
	 * @param deleteAssetLocalID
	 *            要删除的资源
	 * @param pageSort
	 *            要编辑的页面位置
	 * **/
	public void editTipPage(final long tipLocalId, final MediaIdentifierModel pageContent, int pageType,
			Map<Long, List<AssetUploadModel>> uploadModelMap, Long[] deleteAssetLocalID, final int pageSort) {

		// Runs on the caller's thread without the class lock. It needs a cached draft, since the
		// result of getTempTip is used without a null check.
		TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();

		try {
			JSONObject jsonObject = new JSONObject(tempTipModel.getJson());
			// Tip ID
			long tipID = jsonObject.getLong("i");
			// 获取
			Object object = jsonObject.get("m");
			// A single-object "m" is wrapped in a new array. The edited array is always written
			// back under "m", so the draft ends up in array form.
			JSONArray mJSONAarray = new JSONArray();
			if (object instanceof JSONObject) {
				mJSONAarray.put((JSONObject) object);
			} else if (object instanceof JSONArray) {
				mJSONAarray = (JSONArray) object;
			}
			// 获取pageSort位置上的页面
			JSONObject pageJson = new JSONObject();
			if (mJSONAarray != null && mJSONAarray.length() > 0) {
				// pageSort counts from 1, so page 3 is index 2. optJSONObject returns null past
				// the end: with two pages and pageSort 3 the page is appended. When "m" is empty,
				// pageJson stays an empty object rather than null, so the result is written at
				// index pageSort - 1.
				pageJson = mJSONAarray.optJSONObject(pageSort - 1);
			}

			// Any delete IDs send the call down the delete path only. The page content passed in
			// is then ignored.
			if (deleteAssetLocalID != null && deleteAssetLocalID.length >= 1) {
				mJSONAarray = deleteTipPage(mJSONAarray, pageSort - 1, tipID, deleteAssetLocalID);
				jsonObject.put("m", mJSONAarray);
			} else {
				// 编辑后的页面
				JSONObject jsonObject2 = null;
				// 编辑不同Type的页面
				switch (pageType) {
				case 0:
					break;
				case 1:
					jsonObject2 = editPageText(tipLocalId, pageContent, pageJson);
					break;
				case 2:
					jsonObject2 = editPageImageOrVideo(tipLocalId, pageContent, pageJson, uploadModelMap);
					break;
				case 3:
					jsonObject2 = editPageMediaList(tipLocalId, pageContent, pageJson, uploadModelMap, deleteAssetLocalID,
							tipID);
					break;
				case 4:
					jsonObject2 = editPageMediaList(tipLocalId, pageContent, pageJson, uploadModelMap, deleteAssetLocalID,
							tipID);
					break;
				case 5:
					jsonObject2 = editPageMediaList(tipLocalId, pageContent, pageJson, uploadModelMap, deleteAssetLocalID,
							tipID);
					break;
				case 6:
					jsonObject2 = editPageMediaList(tipLocalId, pageContent, pageJson, uploadModelMap, deleteAssetLocalID,
							tipID);
					break;
				}

				// A null pageJson means pageSort pointed past the last page, so the new page goes
				// at the end. Otherwise the edited page replaces the old one in place.
				if (pageJson == null) {
					// 在数组后面追加一个页面
					mJSONAarray.put(jsonObject2);
				} else {
					mJSONAarray.put(pageSort - 1, jsonObject2);
				}
				jsonObject.put("m", mJSONAarray);
			}

			// The whole draft is saved again even when only one page changed.
			tempTipModel.setJson(jsonObject.toString());
			TempTipDBManager.getManager().deleteTempTip();
			TempTipDBManager.getManager().saveTempTipModel(tempTipModel);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats a page in two ways. A page without "cm" is removed whole, and the new array without
	 * it is returned. A page with "cm" stays, only the listed entries are dropped from its "cm",
	 * and the same array object is returned with that page updated.
	 */
	private JSONArray deleteTipPage(JSONArray mJSONAarray, int pageSort, long tipID, Long[] deleteAssetLocalID)
			throws JSONException {

		JSONObject jsonObject = mJSONAarray.getJSONObject(pageSort);
		JSONArray jsonArray = new JSONArray();

		// isNull is true both for a missing "cm" and for a JSON null value.
		if (jsonObject.isNull("cm")) {
			long assetID = jsonObject.optLong("i");

			// optLong yields 0 when "i" is missing. A page that never had a server ID therefore
			// queues no server deletion.
			if (assetID != 0) {
				// 这个页面在数据库中已经保存 所以服务器上也有了资源，
				// 需要将页面资源放进TempAssetDelMode表格中
				List<TempAssetDel> tempAssetDel = new ArrayList<TempAssetDel>();
				TempAssetDel temp = new TempAssetDel();
				temp.setAssetid(assetID);
				temp.setTipid(tipID);
				tempAssetDel.add(temp);
				// The queued record carries both the asset ID and the tip ID so saveTip can send
				// the deletion later.
				TempAssetDelDBManager.getManager().save(tempAssetDel);
			}

			// Copies every page except the one at pageSort. For pages [a, b, c] and pageSort 1 the
			// result is [a, c].
			for (int i = 0; i < mJSONAarray.length(); i++) {
				if (pageSort != i) {
					jsonArray.put(mJSONAarray.getJSONObject(i));
				}
			}
		} else {
			Object object = jsonObject.get("cm");
			JSONArray jsonArray2 = new JSONArray();
			// Media List
			if (object instanceof JSONObject) {
				jsonArray2.put((JSONObject) object);
			} else if (object instanceof JSONArray) {
				jsonArray2 = (JSONArray) object;
			}
			for (int j = 0; j < jsonArray2.length(); j++) {
				JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
				// getLong throws when a "cm" entry has no "i". The whole edit is then abandoned
				// through editTipPage's catch.
				Long assetId = jsonObject2.getLong("i");
				boolean isExist = false;
				for (int i = 0; i < deleteAssetLocalID.length; i++) {
					Long id = deleteAssetLocalID[i];
					// An entry is dropped when its "i" equals any requested id, or when its "i" is 0
					// and its "localid" equals a requested id.
					if (id.compareTo(assetId) == 0 || (assetId == 0 && id == jsonObject2.optLong("localid"))) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					jsonArray.put(jsonObject2);
				}
			}

			jsonObject.put("cm", jsonArray);

			// The filtered "cm" goes back into the page at the same index. Pages that were not
			// touched keep their positions.
			mJSONAarray.put(pageSort, jsonObject);

			return mJSONAarray;
		}
		return jsonArray;

	}

	/**
	 * The tipID parameter receives editTipPage's tipLocalId. With no existing page it builds a new
	 * page with "i" 0 and that value as "localid". Otherwise only the caption changes, so
	 * pageContent must be non-null in that case.
	 */
	private JSONObject editPageText(long tipID, MediaIdentifierModel pageContent, JSONObject pageJson)
			throws JSONException {

		if (pageJson == null && pageContent != null) {
			pageJson = new JSONObject();
			pageJson.put("c", pageContent.getCaption());
			pageJson.put("i", 0);
			pageJson.put("localid", tipID);
			return pageJson;
		}

		pageJson.put("c", pageContent.getCaption());

		return pageJson;
	}

	/**
	 * A new page needs a non-null upload map, since its uploads are stored under tipID before the
	 * page is built. An existing page with a null map only gets its caption updated. Otherwise the
	 * page is rebuilt entirely from potting, so fields not produced by potting are dropped.
	 */
	private JSONObject editPageImageOrVideo(long tipID, MediaIdentifierModel pageModel, JSONObject pageJson,
			Map<Long, List<AssetUploadModel>> uploadModelMap) throws JSONException {
		JSONObject jsonObject = null;
		if (pageJson == null) {
			List<AssetUploadModel> assetUploadModels = uploadModelMap.get(tipID);
			createTempAssetForDB(assetUploadModels, tipID);
			jsonObject = new JSONObject();
			jsonObject = pageModel.potting();
			// Every page built or rebuilt here is marked with "t" set to "o".
			jsonObject.put("t", "o");
			return jsonObject;
		}

		if (uploadModelMap == null) {
			pageJson.put("c", pageModel.getCaption());
			return pageJson;
		}

		List<AssetUploadModel> assetUploadModels = uploadModelMap.get(tipID);

		createTempAssetForDB(assetUploadModels, tipID);

		jsonObject = new JSONObject();
		jsonObject = pageModel.potting();
		jsonObject.put("t", "o");

		return jsonObject;

	}

	/**
	 * Covers four cases. It builds a new page from uploads, updates only caption and name, appends
	 * uploaded child entries, or removes child entries. The combination of pageJson, delete IDs
	 * and the upload map picks the case, and a new page requires a non-null, non-empty upload map.
	 */
	private JSONObject editPageMediaList(final long tipID, MediaIdentifierModel pageContent, JSONObject pageJson,
			final Map<Long, List<AssetUploadModel>> uploadModelMap, Long[] deleteAssetLocalID, long oldTipID)
			throws JSONException {

		if (pageJson == null && !uploadModelMap.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
			jsonObject = pageContent.potting();
			jsonObject.put("t", "o");
			List<AssetUploadModel> assetUploadModels = new ArrayList<AssetUploadModel>();
			// The first upload record takes key "large" and the first child's "i" as its value.
			// Content type and types are chosen from the child's class and type together. A class
			// and type pair with no matching branch leaves both unset.
			AssetUploadModel assetUploadModel = new AssetUploadModel();
			assetUploadModel.setKey("large");
			assetUploadModel.setValue(pageContent.getMediaIdentifierModelList().get(0).getI() + "");

			MediaIdentifierModel medial = pageContent.getMediaIdentifierModelList().get(0);

			if (Constants.MEDIACLASS_MUSIC.equals(medial.getlMediaClass())
					&& Constants.MEDIATYPE_ITUNES_SONG.equals(medial.getlMediaType())) {
				assetUploadModel.setContentType(Constants.UPLOAD_MUSIC_URL_CONTENTYPE);
				assetUploadModel.setTypes(Constants.MEDIACLASS_MUSIC);
			} else if (Constants.MEDIACLASS_PRODUCT.equals(medial.getlMediaClass())
					&& Constants.MEDIATYPE_PRODUCT.equals(medial.getlMediaType())) {
				assetUploadModel.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
				assetUploadModel.setTypes(Constants.MEDIACLASS_PRODUCT);
			} else if (Constants.MEDIACLASS_BOOK.equals(medial.getlMediaClass())
					&& Constants.MEDIATYPE_AMAZON_BOOK.equals(medial.getlMediaType())) {
				assetUploadModel.setContentType(Constants.UPLOAD_BOOK_URL_CONTENTYPE);
				assetUploadModel.setTypes(Constants.MEDIACLASS_BOOK);
			} else if (Constants.MEDIACLASS_MOVIE.equals(medial.getlMediaClass())
					&& Constants.MEDIATYPE_TMDB_MOVIE.equals(medial.getlMediaType())) {
				assetUploadModel.setContentType(Constants.UPLOAD_MOVIE_URL_CONTENTYPE);
				assetUploadModel.setTypes(Constants.MEDIACLASS_MOVIE);
			} else if (Constants.MEDIACLASS_PRODUCT.equals(medial.getlMediaClass())
					&& Constants.MEDIATYPE_MARKET_PRODUCT.equals(medial.getlMediaType())) {
				assetUploadModel.setContentType(Constants.UPLOAD_MP_PRODUCT_CONTENT_TYPE);
				assetUploadModel.setTypes(Constants.MEDIATYPE_MARKET_PRODUCT);
			}

			assetUploadModels.add(assetUploadModel);

			// Every list in the map is appended after the "large" record, in the map's key order.
			// All of them are stored under the page's own local ID rather than under the map keys.
			Iterator<Long> iterable = uploadModelMap.keySet().iterator();

			while (iterable.hasNext()) {
				List<AssetUploadModel> assetUploadModels2 = uploadModelMap.get(iterable.next());
				assetUploadModels.addAll(assetUploadModels2);
			}

			createTempAssetForDB(assetUploadModels, pageContent.getLocalid());

			return jsonObject;
		}

		// With neither deletions nor uploads, only "c" and "n" change. The page's media list stays
		// as it was.
		if (deleteAssetLocalID == null && uploadModelMap == null) {

			pageJson.put("c", pageContent.getCaption());
			pageJson.put("n", pageContent.getName());
			return pageJson;
		}

		// Existing entries are collected first so new ones are appended after them. A single "cm"
		// object becomes the first element.
		JSONArray mJSONArray = new JSONArray();
		if (!pageJson.isNull("cm")) {
			Object object = pageJson.get("cm");
			if (object instanceof JSONArray) {
				mJSONArray = (JSONArray) object;
			} else if (object instanceof JSONObject) {
				mJSONArray.put((JSONObject) object);
			}
		}

		// Only children that have an entry in the upload map are stored and appended. Children
		// without uploads are assumed to be in "cm" already and are not added again.
		if (deleteAssetLocalID == null && uploadModelMap != null) {

			List<MediaIdentifierModel> data = pageContent.getMediaIdentifierModelList();

			for (int i = 0; i < data.size(); i++) {
				List<AssetUploadModel> assetUploadModels = uploadModelMap.get(data.get(i).getLocalid());
				if (assetUploadModels != null) {
					createTempAssetForDB(assetUploadModels, data.get(i).getLocalid());

					mJSONArray.put(mJSONArray.length(), data.get(i).potting());

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("localid", data.get(i).getLocalid());
					jsonObject.put("data", data.get(i).potting());
				}
			}
			pageJson.put("cm", mJSONArray);

			return pageJson;
		} else if (deleteAssetLocalID != null && uploadModelMap == null) {
			// Unlike deleteTipPage, these queued records carry only the asset ID, not the tip ID.
			List<TempAssetDel> tempAssetDel = new ArrayList<TempAssetDel>();

			JSONArray jsonArray = new JSONArray();

			// Each entry is kept once unless its "i" equals one of the deleted ids.
			for (int j = 0; j < deleteAssetLocalID.length; j++) {
				TempAssetDel temp = new TempAssetDel();
				temp.setAssetid(deleteAssetLocalID[j]);
				tempAssetDel.add(temp);
			}
			for (int i = 0; i < mJSONArray.length(); i++) {
				if (!containsId(deleteAssetLocalID, mJSONArray.getJSONObject(i).getLong("i"))) {
					jsonArray.put(mJSONArray.getJSONObject(i));
				}
			}
			TempAssetDelDBManager.getManager().save(tempAssetDel);

			pageJson.put("cm", jsonArray);

			return pageJson;
		} else if (deleteAssetLocalID != null && uploadModelMap != null) {

			List<MediaIdentifierModel> data = pageContent.getMediaIdentifierModelList();

			for (int i = 0; i < data.size(); i++) {
				List<AssetUploadModel> assetUploadModels = uploadModelMap.get(data.get(i).getLocalid());
				if (assetUploadModels != null) {
					createTempAssetForDB(assetUploadModels, data.get(i).getLocalid());

					mJSONArray.put(mJSONArray.length(), data.get(i).potting());

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("localid", data.get(i).getLocalid());
					jsonObject.put("data", data.get(i).potting());
				}
			}

			List<TempAssetDel> tempAssetDel = new ArrayList<TempAssetDel>();

			JSONArray jsonArray = new JSONArray();

			for (int j = 0; j < deleteAssetLocalID.length; j++) {
				TempAssetDel temp = new TempAssetDel();
				temp.setAssetid(deleteAssetLocalID[j]);
				tempAssetDel.add(temp);
			}
			for (int i = 0; i < mJSONArray.length(); i++) {
				// The entry is kept once unless its "i" or its "localid" equals one of the ids.
				JSONObject entry = mJSONArray.getJSONObject(i);
				// Entries with no "localid" are matched by "i" only. getLong throws when an entry
				// lacks "i".
				boolean byLocalID = !entry.isNull("localid") && containsId(deleteAssetLocalID, entry.getLong("localid"));
				if (!containsId(deleteAssetLocalID, entry.getLong("i")) && !byLocalID) {
					jsonArray.put(entry);
				}
			}
			TempAssetDelDBManager.getManager().save(tempAssetDel);

			pageJson.put("cm", jsonArray);
			return pageJson;
		}
		return null;

	}

	/**
	 * A linear scan in which each Long is unboxed for comparison, so the array must not contain
	 * null. For ids {5, 9} and value 9 it returns true, and for value 7 it returns false.
	 */
	private static boolean containsId(Long[] ids, long value) {
		for (Long id : ids) {
			if (id == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除临时缓存中 position 位置上的页面
	 * 
	 * @param position
	 */
	public void deleteTempAsset(final int position) {
		// position counts from 1 like editTipPage's pageSort and is shifted to an index before
		// removal. The class lock keeps it from interleaving with the other wrapped edits.
		new Thread(new Runnable() {

			@Override
			public void run() {

				synchronized (EditTipService.class) {
					removeTempMedial(position - 1);
				}

			}
		}).start();
	}

	/**
	 * Copies every page but the one at position into a new array. A position outside the array
	 * removes nothing, but the draft is still saved again. get("m") throws when the draft has no
	 * "m", and nothing changes then.
	 */
	private void removeTempMedial(int position) {
		// 获取缓存TIP
		TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();

		if (tempTipModel != null) {
			try {
				if (tempTipModel.getJson() != null) {
					JSONObject json = new JSONObject(tempTipModel.getJson());

					Object object = json.get("m");
					JSONArray mJSONArray = new JSONArray();
					if (object instanceof JSONObject) {
						mJSONArray.put((JSONObject) object);
					} else if (object instanceof JSONArray) {
						mJSONArray = (JSONArray) object;
					}

					JSONArray newJSONArray = new JSONArray();
					for (int i = 0; i < mJSONArray.length(); i++) {
						if (i != position) {
							newJSONArray.put(mJSONArray.get(i));
						}
					}

					json.put("m", newJSONArray);

					tempTipModel.setJson(json.toString());

					TempTipDBManager.getManager().deleteTempTip();
					TempTipDBManager.getManager().saveTempTipModel(tempTipModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 每个页面调整时，页面在 数组中的位置图片顺序也调整
	 * 
	 */
	public void pagePositionAdjustment(List<Long> changePosition) {

		// 获取缓存TIP
		TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();

		// Builds a new "m" in the order of the given IDs. A page is matched by "localid" when it
		// has one and by "i" otherwise, and the first match per ID wins. For IDs [7, 3] and pages
		// [{i:3}, {localid:7}] the result is [{localid:7}, {i:3}]. Pages whose ID is not listed
		// are dropped, and listed IDs with no page are skipped.
		if (tempTipModel != null) {
			try {
				JSONObject json = new JSONObject(tempTipModel.getJson());

				if (!json.isNull("m")) {
					Object object = json.get("m");
					// Only an array "m" is reordered. A single-object "m" is left as it is and not
					// saved again.
					if (object instanceof JSONArray) {
						JSONArray mJSONArray = (JSONArray) object;

						// 调整好位置的新页面列表
						JSONArray newJSONArray = new JSONArray();

						for (Long position : changePosition) {
							for (int i = 0; i < mJSONArray.length(); i++) {
								JSONObject jsonObject = mJSONArray.getJSONObject(i);
								if (!jsonObject.isNull("localid")) {
									if (position == jsonObject.optLong("localid", 0)) {
										newJSONArray.put(jsonObject);
										break;
									}
								} else if (!jsonObject.isNull("i")) {
									if (position == jsonObject.optLong("i", 0)) {
										newJSONArray.put(jsonObject);
										break;
									}
								}
							}
						}

						json.remove("m");

						json.put("m", newJSONArray);

						tempTipModel.setJson(json.toString());

						TempTipDBManager.getManager().deleteTempTip();
						TempTipDBManager.getManager().saveTempTipModel(tempTipModel);
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	public void updateTopicId(final int topicId) {
		// Update Topic ID
		// 编辑模式下修改topic

		// 获取缓存TIP
		TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();

		if (tempTipModel != null) {
			try {
				JSONObject json = new JSONObject(tempTipModel.getJson());

				// getInt throws when "ti" is missing or not numeric. In that case the catch skips
				// the update, so the topic is only replaced when the draft already has one.
				json.getInt("ti");

				json.put("ti", topicId);

				tempTipModel.setJson(json.toString());

				TempTipDBManager.getManager().deleteTempTip();
				TempTipDBManager.getManager().saveTempTipModel(tempTipModel);

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * preView edit Tip
	 * 
	 * 1 load the cached Tip from the local db
	 * 
	 * 2 call handler and send preView tip to front end
	 * 
	 * @param tipLocalid
	 */
	public void preViewTip(final long tipLocalid) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				preView(tipLocalid);
				// Sends RESPONSE_SUCCESS even when preView found no draft or failed to parse it.
				// The message then carries the previous messageData, which may be null.
				sendHandlerMsg(Constants.RESPONSE_SUCCESS, messageData);
			}
		}).start();
	}

	private void preView(long tipLocalId) {
		// 获取缓存TIP
		TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();

		if (tempTipModel != null) {
			try {
				JSONObject json = new JSONObject(tempTipModel.getJson());

				// Parses the cached draft into the messageData field that preViewTip sends.
				// saveTip also calls this first so the field reflects the draft being saved.
				messageData = new MessageData(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * save edit Tip
	 * 
	 * 1 saved Tip to the local db
	 * 
	 * 2 upload the media and call edit HTTP api to upload the edited tip to the service
	 * 
	 * 3 send the result as a broadcast
	 * 
	 * @param tipLocalid
	 */
	public void saveTip(long tipLocalid, String oldData) {
		// Runs on the caller's thread and blocks until the edit upload in addTip returns. The
		// steps are ordered: update the local record, queue deletions, upload media, then send the
		// tip.
		preView(tipLocalid); // 将缓存Tip转入MessageData类

		// 获取缓存TIP
		TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();

		if (tempTipModel != null) {
			try {
				JSONObject tempJson = new JSONObject(tempTipModel.getJson());

				// Origin Message
				tempJson.put("v", oldData);

				TipRecordModel tipRecord = TipRecordDBManager.getManager().getTipRecord(tipLocalid);
				// The local record gets the edited JSON before the server call. It keeps the edit
				// even when the upload fails.
				if (tipRecord != null) {
					tipRecord.setJson(tempJson.toString());
					TipRecordDBManager.getManager().updateTipRecordForTip(tipRecord);
				}

				// Deletions are read by tipLocalid. deleteAsset removes each record only after its
				// server call succeeds, so failed deletions stay queued for a later save.
				List<TempAssetDel> tempAssetList = TempAssetDelDBManager.getManager().getTempAssetDel(tipLocalid);

				if (tempAssetList != null && tempAssetList.size() > 0) {
					deleteAsset(tempAssetList);
				}

				Object object = tempJson.get("m");
				JSONArray mJSONArray = new JSONArray();
				if (object instanceof JSONObject) {
					mJSONArray.put((JSONObject) object);
				} else if (object instanceof JSONArray) {
					// When "m" is an array, this is the same object held by tempJson. Pages that
					// saveMedia replaces are then part of what addTip sends.
					mJSONArray = (JSONArray) object;
				}

				if (mJSONArray != null && mJSONArray.length() > 0) {
					saveMedia(mJSONArray);
				}

				// Listeners on ACTION_SAVE_TIPS receive RESPONSE_SUCCESS or RESPONSE_FAIL. A
				// JSONException in the steps above sends no broadcast at all.
				boolean res = addTip(tempJson, tipLocalid, oldData);
				if (res) {
					Intent intent = new Intent(Constants.ACTION_SAVE_TIPS);
					intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_SUCCESS);
					LocalBroadcastManager.getInstance(ChajiApplication.getInstance()).sendBroadcast(intent);

					FlurryAgent.logEvent("EditTipSuccess");
				} else {
					Intent intent = new Intent(Constants.ACTION_SAVE_TIPS);
					intent.putExtra(Constants.INTENT_RESPONSE_CODE, Constants.RESPONSE_FAIL);
					LocalBroadcastManager.getInstance(ChajiApplication.getInstance()).sendBroadcast(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true for 200, 201 and 204. On 406 it returns false and keeps the draft. On 403 and
	 * 404 (no such tip) it removes the local draft and media through deleteLocalTip. Any other code,
	 * such as a 500 or a failed request, keeps the draft for another try. On 403 and 406, map
	 * records the task and code for the caller.
	 */
	public boolean addTip(JSONObject jsonObject, long oldLocalID, String v) {
		// http 把编辑保存好的tip上传至服务器

		HashMap<String, String> head = new HashMap<String, String>();

		head.put("ltz", Constants.LOCALE);

		JSONObject putTip = new JSONObject();

		try {
			// "li" is set to the current time on every call. The server reply's "li" is parsed on
			// success but not stored.
			jsonObject.put("li", System.currentTimeMillis());

			putTip.put("md", jsonObject);

			LogUtils.log("className JSON > ", putTip.toString());

			HttpResponseResult responseResult = new HttpResponseResult();

			// oldLocalID identifies the tip to modify, and the body is the draft wrapped under
			// "md".
			responseResult = TipsManageApi.getManager().modifiedTip(oldLocalID, putTip.toString());

			LogUtils.log("className > ", responseResult.getResultData());

			if (responseResult != null && (responseResult.getResultCode() == 200 || responseResult.getResultCode() == 201
					|| responseResult.getResultCode() == 204)) {

				// The reply's "md.i" becomes the local record's identifier. The local record for
				// oldLocalID must exist here, and the draft is cleared only when the reply has a
				// body.
				if (responseResult.getResultData() != null) {
					JSONObject object = new JSONObject(responseResult.getResultData());
					object = object.getJSONObject("md");
					long tipID = object.getLong("i");
					long newLocalID = object.getLong("li");
					TipRecordModel tipRecordModel = TipRecordDBManager.getManager().getTipRecord(oldLocalID);
					tipRecordModel.setIdentifier(tipID);
					TipRecordDBManager.getManager().updateTipRecordForTip(tipRecordModel);

					// Delete Temp Tip
					TempTipDBManager.getManager().deleteTempTip();
				}
				return true;
			} else if (responseResult != null && responseResult.resultCode == 406) {
				LogUtils.log("resultCode", "406");
				map = new HashMap<String, Object>();
				map.put("taskName", TaskType.EDIT_TIP_TYPE);
				map.put("code", 406);
				return false;
			} else if (responseResult != null && responseResult.resultCode == 403) {
				LogUtils.log("resultCode", "403");
				map = new HashMap<String, Object>();
				map.put("taskName", TaskType.EDIT_TIP_TYPE);
				map.put("code", 403);
				map.put("data", responseResult.resultData);
				deleteLocalTip();
				return false;
			} else if (responseResult != null && responseResult.resultCode == 404) {
				// A 404 removes the local draft and media and then falls through to the final
				// false.
				deleteLocalTip();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Requires a cached draft, since its JSON is read without a null check. Temp media rows are
	 * removed per child local ID, but the tip record is deleted only when the draft has media. The
	 * draft itself is always cleared.
	 */
	public void deleteLocalTip() {
		TempTipModel tempTipModel = TempTipDBManager.getManager().getTempTip();

		try {
			JSONObject json = new JSONObject(tempTipModel.getJson());

			MessageModel messageModel = new MessageModel(json);

			if (messageModel.getMediaIdentifierModelList() != null
					&& messageModel.getMediaIdentifierModelList().size() > 0) {

				for (MediaIdentifierModel model : messageModel.getMediaIdentifierModelList()) {
					TempTipMediaDBManager.getManager().deleteTempTipMedia(model.getLocalid());
				}

				TipRecordDBManager.getManager().deleteTipRecordForTipID(messageModel.getLocalID());
			}
			TempTipDBManager.getManager().deleteTempTip();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void deleteAsset(final List<TempAssetDel> tempAssetDelList) {
		// Deletions are sent through the Runnable wrapper, so saveTip continues to the media
		// upload without waiting for them.
		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpResponseResult responseResult = new HttpResponseResult();

				for (TempAssetDel tempAssetDel : tempAssetDelList) {
					responseResult = MediaManageApi.getManager().deleteAssetDataHttp(tempAssetDel.getAssetid());

					if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201
							|| responseResult.resultCode == 204)) {

						// Only a 200, 201 or 204 reply removes the queued record. Any other
						// outcome leaves it for the next saveTip.
						TempAssetDelDBManager.getManager().deleteTempAssetDel(tempAssetDel.getAssetid());
					}
				}

			}
		}).start();
	}

	/**
	 * For each page with a "localid" and pending uploads, it sends the assets, clears them on
	 * success, and replaces the page in mArray with the server's media identifier. It then does
	 * the same for each "cm" entry. Errors are caught per page, so one bad page does not stop the
	 * rest.
	 */
	private void saveMedia(JSONArray mArray) {

		JSONObject object;

		for (int i = 0; i < mArray.length(); i++) {
			try {
				object = mArray.getJSONObject(i);

				if (!object.isNull("localid")) {

					long locaid = object.optLong("localid");

					List<AssetUploadModel> assetUploadModels = TempAssetDBManager.getManager().getTempAsset(locaid);

					if (assetUploadModels != null && assetUploadModels.size() > 0) {
						HttpResponseResult responseResult = new HttpResponseResult();

						responseResult = MediaManageApi.getManager().saveAssetDataHttp(assetUploadModels);

						if (responseResult != null && (responseResult.resultCode == 200 || responseResult.resultCode == 201
								|| responseResult.resultCode == 204)) {

							TempAssetDBManager.getManager().deleteTempAssetForLocalID(locaid);

							JSONObject jsonObject = new JSONObject(responseResult.getResultData());

							// The media identifier may come directly under "mi" or wrapped in
							// "mil". This step unwraps "mil" so both reply shapes are read the
							// same way.
							if (!jsonObject.isNull("mil")) {
								jsonObject = jsonObject.getJSONObject("mil");
							}

							if (!jsonObject.isNull("mi")) {
								// The "rm" value from the page's first "cm" entry, or from its
								// only "cm" object, is carried into the server's identifier. It
								// would otherwise be lost when the page is replaced.
								Object rm = null;
								if (!object.isNull("cm") && !object.isNull("cm")) {
									Object object2 = object.get("cm");
									if (object2 instanceof JSONArray) {
										JSONArray jsonArray = (JSONArray) object2;
										JSONObject jsonObject2 = jsonArray.getJSONObject(0);
										if (!jsonObject2.isNull("rm")) {
											rm = jsonObject2.get("rm");
										}
									} else {
										JSONObject jsonObject2 = (JSONObject) object2;
										if (!jsonObject2.isNull("rm")) {
											rm = jsonObject2.get("rm");
										}
									}
								}

								Object object3 = jsonObject.get("mi");

								if (object3 instanceof JSONObject) {

									JSONObject jsonObject2 = jsonObject.getJSONObject("mi");

									if (rm != null) {
										jsonObject2.put("rm", rm);
									}

									MediaIdentifierModel mediaIdentifier = new MediaIdentifierModel(jsonObject2);
									// 保存到临时缓存表中
									TempTipMediaModel tempTipMediaModel = new TempTipMediaModel();

									// The temp media row is keyed by the page's local ID, through
									// the created-time field.
									tempTipMediaModel.setCreatedTime(locaid);
									tempTipMediaModel.setMediaIdentifierJSON(mediaIdentifier.potting().toString());

									TempTipMediaDBManager.getManager().saveTempTipMediaModel(tempTipMediaModel);

									// The server identifier replaces the page, so the page's
									// caption "c" and name "n" are copied onto it. The edited text
									// is kept that way.
									jsonObject2.put("c", object.optString("c"));
									jsonObject2.put("n", object.optString("n"));

									mArray.put(i, jsonObject2);

								} else if (object3 instanceof JSONArray) {

									JSONArray jsonArray = jsonObject.getJSONArray("mi");
									JSONArray jsonArray2 = new JSONArray();
									JSONObject template = new JSONObject();

									if (jsonArray != null && jsonArray.length() > 0) {

										// For an array reply, the first element becomes the page
										// and the remaining elements become its "cm". For example,
										// a reply of [p, x, y] gives page p with "cm" [x, y]. A
										// one-element reply sets no "cm".
										JSONObject jsonObject2 = jsonArray.getJSONObject(0);

										if (rm != null) {
											jsonObject2.put("rm", rm);
										}

										Iterator<String> iterator = jsonObject2.keys();

										while (iterator.hasNext()) {
											String key = iterator.next().toString();
											template.put(key, jsonObject2.get(key));
										}

										for (int j = 1; j < jsonArray.length(); j++) {
											jsonArray2.put(jsonArray.get(j));
										}

										if (jsonArray2.length() > 0) {
											template.put("cm", jsonArray2);
										}

										template.put("c", object.optString("c"));
										template.put("n", object.optString("n"));
										mArray.put(i, template);
									}
								}
							}
						}
					}
				}

				JSONArray comments = null;

				// Reads "cm" from the page as it was before any replacement above. A single object
				// is wrapped into an array.
				if (!object.isNull("cm")) {
					Object object2 = object.get("cm");
					if (object2 instanceof JSONArray) {
						comments = (JSONArray) object2;
					} else if (object2 instanceof JSONObject) {
						comments = new JSONArray();
						comments.put((JSONObject) object2);
					}
				}

				if (comments != null && comments.length() > 0) {
					for (int j = 0; j < comments.length(); j++) {
						JSONObject jsonObject = comments.getJSONObject(j);
						if (!jsonObject.isNull("localid")) {
							long locaid = jsonObject.getLong("localid");

							List<AssetUploadModel> assetUploadModels = TempAssetDBManager.getManager()
									.getTempAsset(locaid);

							if (assetUploadModels != null && assetUploadModels.size() > 0) {
								HttpResponseResult responseResult = new HttpResponseResult();

								responseResult = MediaManageApi.getManager().saveAssetDataHttp(assetUploadModels);

								if (responseResult != null && (responseResult.resultCode == 200
										|| responseResult.resultCode == 201 || responseResult.resultCode == 204)) {

									TempAssetDBManager.getManager().deleteTempAssetForLocalID(locaid);

									JSONObject json = new JSONObject(responseResult.getResultData());

									if (!json.isNull("mil")) {
										json = json.getJSONObject("mil");
									}

									if (!json.isNull("mi")) {

										Object object3 = json.get("mi");

										if (object3 instanceof JSONObject) {
											JSONObject jsonObject2 = json.getJSONObject("mi");

											// Here "rm" comes from the comment entry itself, not
											// from the page's first entry.
											if (!jsonObject.isNull("rm")) {
												jsonObject2.put("rm", jsonObject.get("rm"));
											}

											MediaIdentifierModel mediaIdentifier = new MediaIdentifierModel(
													jsonObject2);

											// 保存到临时缓存表中
											TempTipMediaModel tempTipMediaModel = new TempTipMediaModel();

											tempTipMediaModel.setCreatedTime(locaid);
											tempTipMediaModel
													.setMediaIdentifierJSON(mediaIdentifier.potting().toString());

											TempTipMediaDBManager.getManager().saveTempTipMediaModel(tempTipMediaModel);
											// The entry is replaced at the same index, so the
											// order of the comments is kept.
											comments.put(j, jsonObject2);
										}
									}
								}
							}
						}
					}

					object.put("cm", comments);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存临时缓存中的资源
	 * 
	 * @param assetUploadModels
	 *            资源列表
	 * @param localID
	 *            资源所属的 Local ID
	 * **/
	private void createTempAssetForDB(List<AssetUploadModel> assetUploadModels, long localID) {
		// The delete runs before the save, so a local ID keeps only the latest upload list. A null
		// or empty list leaves the existing pending assets in place.
		if (assetUploadModels != null && assetUploadModels.size() > 0) {
			// 清空当前缓存资源
			TempAssetDBManager.getManager().deleteTempAssetForLocalID(localID);
			// 重新保存资源 Batch Insert it!
			TempAssetDBManager.getManager().save(assetUploadModels, localID);
		}
	}

	/**
	 * 向主线程发送一个消息
	 * 
	 * @param message
	 *            发送消息的Message ID
	 * */
	public void sendHandler(int message) {
		// obtainMessage takes a Message from the Handler's pool with this what value. sendMessage
		// then queues it on the Handler's looper, where handleMessage receives it.
		Message msg = handler.obtainMessage(message);
		handler.sendMessage(msg);
	}

	/**
	 * 向主线程发送一个消息
	 * 
	 * @param message
	 *            发送消息的Message ID
	 * @param object
	 *            消息内容
	 * */
	public void sendHandlerMsg(int message, Object object) {
		Message msg = handler.obtainMessage(message);
		// The payload travels in obj, so the receiver must cast it back. That is a List of
		// AddPageModel from getEditTipData and MessageData from preViewTip.
		msg.obj = object;
		handler.sendMessage(msg);
	}
}
