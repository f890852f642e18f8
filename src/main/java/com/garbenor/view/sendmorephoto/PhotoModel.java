package com.garbenor.view.sendmorephoto;

import java.io.Serializable;

/**
 * A photo of the device's gallery, by the path of its file.
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
}
