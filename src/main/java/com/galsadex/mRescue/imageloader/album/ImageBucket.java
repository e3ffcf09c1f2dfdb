/*
 * Plain data holder for one album: its name, image count and images.
 */
package com.galsadex.mRescue.imageloader.album;

import java.util.List;

/**
 * 相册对象
 *
 */
public class ImageBucket {
    public int count = 0; // 图片数目
    public String bucketName;       // 相册的名称
    public List<ImageItem> imageList; //相册包含的图片
}
