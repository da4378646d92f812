package com.lx.app.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked for a new talk (PublishTalkActivity and its GridAdapter): drr holds their file
 * paths in the order they were picked, bmp the bitmaps shown in the grid.
 */
public class Bimp {

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<String> drr = new ArrayList<String>();
}
