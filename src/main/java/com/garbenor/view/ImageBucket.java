/*
 * Holds a named group of image items with a count and a selected flag.
 */
package com.garbenor.view;

import java.util.List;

/**
 * Bucket实体类
 */
public class ImageBucket {
	/** 图片集 */
	public List<ImageItem> imageList;
	/** 图片集的名字 */
	public String bucketName;
	public int count = 0;
	public boolean selected = false;
}
