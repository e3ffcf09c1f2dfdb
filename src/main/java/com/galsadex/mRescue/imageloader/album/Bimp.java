/*
 * Static lists shared between screens. Anything added here stays until some screen clears it, as
 * AddRecordActivity does with bmp in onDestroy.
 */
package com.galsadex.mRescue.imageloader.album;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中图片的共享列表：bmp为病历图片，singlebmp/singledrr为头像的图片和路径
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<Bitmap> singlebmp = new ArrayList<Bitmap>();
	public static List<String> singledrr = new ArrayList<String>();
}
