/*
 * Serializable data holder for one image: its id, thumbnail and source paths, display name and
 * selection flag.
 */
package com.garbenor.view;

import java.io.Serializable;

/**
 * 封装的图片实体类
 */
public class ImageItem implements Serializable{
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public String displayName;
	public boolean isSelected = false;
}
