/*
 * Carries a thumbnail URL and a full-size image URL as plain strings, with getters and setters and
 * no checks on either value.
 */
package com.galsadex.mRescue.mArchive;

public class HeadPic {
	private String imageUrlList;//缩略图URL
	private String imageUrlList_raw;//图片的原图URL
	public String getImageUrlList() {
		return imageUrlList;
	}
	public void setImageUrlList(String imageUrlList) {
		this.imageUrlList = imageUrlList;
	}
	public String getImageUrlList_raw() {
		return imageUrlList_raw;
	}
	public void setImageUrlList_raw(String imageUrlList_raw) {
		this.imageUrlList_raw = imageUrlList_raw;
	}
}
