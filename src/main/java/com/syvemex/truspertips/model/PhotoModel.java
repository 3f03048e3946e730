package com.syvemex.truspertips.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Date;

/**
 * 
 * image entity
 *
 */
public class PhotoModel  implements Serializable{
	public String lPath;
	public int lWidth;
	public int lHeight;
	public String mPath;
	public int mWidth;
	public int mHeight;
	public Uri mUri;
	public String tPath; 
	public int tWidth;
	public int tHeight;
	//picture description
	public String caption;
	//select flag
	public boolean isSelected;
	// Last update time 
	public Date dateToken;
	public int type;
	public String voteText;
	public long id;
	/**
	 * New photos start unfiltered.
	 */
	public FilterType filterType = FilterType.ORIGINAL;
	public String filterPath;
	
	/**
	 * Order doesn't matter for storage here since the field holds the enum itself, not an ordinal.
	 */
	public static enum FilterType {
		ORIGINAL,//原图
		X_PRO,//X-pro
		NOONDAY,//Noonday
		NOISE,//Noise
		B_W//B&W
	}
	
	/**
	 * @return the dateToken
	 */
	public Date getDateToken() {
		return dateToken;
	}


	/**
	 * @param dateToken
	 *            the dateToken to set
	 */
	public void setDateToken(Date dateToken) {
		this.dateToken = dateToken;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}


	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}


	/**
	 * @return the voteText
	 */
	public String getVoteText() {
		return voteText;
	}


	/**
	 * @param voteText the voteText to set
	 */
	public void setVoteText(String voteText) {
		this.voteText = voteText;
	}


	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}


	public String getlPath() {
		return lPath;
	}

	public void setlPath(String lPath) {
		this.lPath = lPath;
	}

	public int getlHeight() {
		return lHeight;
	}

	public void setlHeight(int lHeight) {
		this.lHeight = lHeight;
	}

	public int getlWidth() {
		return lWidth;
	}

	public void setlWidth(int lWidth) {
		this.lWidth = lWidth;
	}

	public String getmPath() {
		return mPath;
	}

	public void setmPath(String mPath) {
		this.mPath = mPath;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public String gettPath() {
		return tPath;
	}

	public void settPath(String tPath) {
		this.tPath = tPath;
	}

	public int gettHeight() {
		return tHeight;
	}

	public void settHeight(int tHeight) {
		this.tHeight = tHeight;
	}

	public int gettWidth() {
		return tWidth;
	}

	public void settWidth(int tWidth) {
		this.tWidth = tWidth;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	/**
	 * @return the filterType
	 */
	public FilterType getFilterType() {
		return filterType;
	}

	/**
	 * @param filterType
	 *            the filterType to set
	 */
	public void setFilterType(FilterType filterType) {
		this.filterType = filterType;
	}
	/**
	 * @return the filterPath
	 */
	public String getFilterPath() {
		return filterPath;
	}

	/**
	 * @param filterPath
	 *            the filterPath to set
	 */
	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}

	public  Uri getUri(){
		if(mUri != null){
			return mUri;
		} else if (!TextUtils.isEmpty(mPath)) {
			return Uri.parse("file://" + mPath);
		}
		return null;
	}

	// Uri is not Serializable, so it is written as its string form
	private void writeObject(ObjectOutputStream out) throws IOException {
		Uri uri = mUri;
		mUri = null;
		try {
			out.defaultWriteObject();
		} finally {
			mUri = uri;
		}
		out.writeObject(uri != null ? uri.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			String uri = (String) in.readObject();
			mUri = uri != null ? Uri.parse(uri) : null;
		} catch (OptionalDataException e) {
			// data written without a uri string
		}
	}


	// type: 0 large, 1 medium, 2 thumbnail
	public void setPathAndSize(int type, String path, int w, int h) {
		if (type == 0) {
			lPath = path;
			lWidth = w;
			lHeight = h;
		} else if (type == 1) {
			mPath = path;
			mWidth = w;
			mHeight = h;
		} else if (type == 2) {
			tPath = path;
			tWidth = w;
			tHeight = h;
		}
	}
}
