/*
 * Serializable data holder for one image's id, thumbnail and full paths, and its selection flag.
 */
package com.galsadex.mRescue.imageloader.album;

import java.io.Serializable;

/**
 * 图片对象
 */
public class ImageItem implements Serializable {
    public String imageId;      //图片id
    public String thumbnailPath;//缩略图路径
    public String imagePath;    //图片路径
    public boolean isSelected=false; //是否被选择
}
