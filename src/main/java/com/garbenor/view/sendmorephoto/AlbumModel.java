/*
 * Holds one album's name, photo count, cover path and a checked flag, and lets the count grow one
 * at a time.
 */
package com.garbenor.view.sendmorephoto;

/**
 * A gallery album: its name, how many photos it holds and the path of its cover.
 */
public class AlbumModel {

	private String name;
	private int count;
	private String recent;
	private boolean isCheck;

	public AlbumModel(String name, int count, String recent) {
		this.name = name;
		this.count = count;
		this.recent = recent;
	}

	public AlbumModel(String name, int count, String recent, boolean isCheck) {
		this(name, count, recent);
		this.isCheck = isCheck;
	}

	/**
	 * Adds one to count; nothing in this class lowers it.
	 */
	public void increaseCount() {
		count++;
	}
}
