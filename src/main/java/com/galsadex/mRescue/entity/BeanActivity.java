/*
 * Serializable holder that carries a knowledge page's file name and title, plus an mFull flag, as
 * one object.
 */
package com.galsadex.mRescue.entity;

import java.io.Serializable;

/**
 * 知识页面参数：assets/knowledge下的文件名和标题
 */
public class BeanActivity implements Serializable {
	private String fileName;
	private String title;
	private boolean mFull;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setmFull(boolean mFull) {
		this.mFull = mFull;
	}
}
