/*
 * Holds the content of one page while a tip is being composed: a type code, a local id, plain text
 * and image or video strings, one of several search-result lists (products, movies and TV, music,
 * books), product image and link data, a video search result, plus tip-level data (addInfo, title,
 * topic) and an edit flag. The class itself does not limit which groups are filled, so any mix of
 * fields may be non-null at once. The fields are public and also have accessors, but productUrl
 * and youtubeSearchVideo have none and are reached only through the fields. The class is
 * Serializable, so every field type it holds must also be serializable for the page to be written
 * out.
 */
package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.addtip.BookItem;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.addtip.YoutubeSearchVideo;
import com.syvemex.truspertips.api.netbean.base.AssetProductUrl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 页面实体 同时赋值 只会用到其中一个实体 start 和 addInfo
 */
public class AddPageModel implements Serializable {

	public int type;

	/**
	 * Stays -1 unless the four-argument constructor or setLocalId assigns another value.
	 */
	public long localId = -1L;


	
	// 以下为各种页面实体
	public String textName;
	public String textContent;

	public String imgContent;

	public String videoContent;

	// 产品列表
	public ArrayList<ProductSearch> productList;
	public ArrayList<MovieAndTvModel> movieTvList;
	public ArrayList<ItunesSearchMusic> musicList;
	public ArrayList<BookItem> bookList;

	// 产品图片url
	public AssetProductUrl assetProductUrl;
	
	// 产品URL链接
	public String productUrl;
	
	// yotube视频
	public YoutubeSearchVideo youtubeSearchVideo;

	/**
	 * Tip-level data rides along with the page, so a caller holding only this object can still
	 * reach the tip's info, title and topic.
	 */
	public AddInfoModel addInfo;
	public String tipTitle;
	public TopicModel topic;
	
	public boolean isEdit=false;//是否需要弹出编辑层参数， 默认false

	public AddPageModel() {

	}

	/**
	 * Sets just these four fields; the lists, addInfo, tipTitle and topic stay null and isEdit
	 * stays false.
	 */
	public AddPageModel(long localId, int type, String textContent,
			String imgContent) {

		this.localId = localId;
		this.type = type;
		this.textContent = textContent;
		this.imgContent = imgContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getImgContent() {
		return imgContent;
	}

	public void setImgContent(String imgContent) {
		this.imgContent = imgContent;
	}

	public String getVideoContent() {
		return videoContent;
	}

	public void setVideoContent(String videoContent) {
		this.videoContent = videoContent;
	}

	public ArrayList<ProductSearch> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<ProductSearch> productList) {
		this.productList = productList;
	}

	public ArrayList<MovieAndTvModel> getMovieTvList() {
		return movieTvList;
	}

	public void setMovieTvList(ArrayList<MovieAndTvModel> movieTvList) {
		this.movieTvList = movieTvList;
	}

	public ArrayList<ItunesSearchMusic> getMusicList() {
		return musicList;
	}

	public void setMusicList(ArrayList<ItunesSearchMusic> musicList) {
		this.musicList = musicList;
	}

	public ArrayList<BookItem> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<BookItem> bookList) {
		this.bookList = bookList;
	}

	public AddInfoModel getAddInfo() {
		return addInfo;
	}

	public void setAddInfo(AddInfoModel addInfo) {
		this.addInfo = addInfo;
	}

	public String getTipTitle() {
		return tipTitle;
	}

	public void setTipTitle(String tipTitle) {
		this.tipTitle = tipTitle;
	}

	public TopicModel getTopic() {
		return topic;
	}

	public void setTopic(TopicModel topic) {
		this.topic = topic;
	}

	/**
	 * The getter has the same name as the field, and the setter is setEdit rather than setIsEdit,
	 * so reflection-based mapping sees the property as "edit".
	 */
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public long getLocalId() {
		return localId;
	}

	/**
	 * @param localId the localId to set
	 */
	public void setLocalId(long localId) {
		this.localId = localId;
	}

	/**
	 * @return the assetProductUrl
	 */
	public AssetProductUrl getAssetProductUrl() {
		return assetProductUrl;
	}

	/**
	 * @param assetProductUrl the assetProductUrl to set
	 */
	public void setAssetProductUrl(AssetProductUrl assetProductUrl) {
		this.assetProductUrl = assetProductUrl;
	}
	
	
}
