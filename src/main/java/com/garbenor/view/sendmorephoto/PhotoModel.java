/*
 * Identifies a device photo by its file path alone, so two models with the same path count as the
 * same photo in lists and hash sets; it is Serializable so a list of them can travel as an intent
 * extra.
 */
package com.garbenor.view.sendmorephoto;

import java.io.Serializable;

/**
 * A photo on the device, known by its file path.
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mOriginalPath;

	public PhotoModel() {
	}

	public PhotoModel(String originalPath) {
		mOriginalPath = originalPath;
	}

	public String getOriginalPath() {
		return mOriginalPath;
	}

	public void setOriginalPath(String originalPath) {
		mOriginalPath = originalPath;
	}

	/**
	 * Compares paths. This is what lets PhotoSelectorActivity's contains and remove find a photo
	 * made by another instance, and String.valueOf keeps a null path of this model from throwing.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof PhotoModel && String.valueOf(mOriginalPath).equals(((PhotoModel) o).mOriginalPath);
	}

	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, so equal photos always hash alike.
		return String.valueOf(mOriginalPath).hashCode();
	}
}
