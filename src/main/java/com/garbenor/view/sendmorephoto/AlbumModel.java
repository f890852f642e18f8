package com.garbenor.view.sendmorephoto;

/**
 * An album of device photos: its name, how many photos it holds, its newest photo and whether it
 * is the one shown.
 */
public class AlbumModel {

	public String mName;
	public int mCount;
	public String mRecent;
	public boolean mIsCheck;

	public AlbumModel(String name, int count, String recent) {
		this(name, count, recent, false);
	}

	public AlbumModel(String name, int count, String recent, boolean isCheck) {
		mName = name;
		mCount = count;
		mRecent = recent;
		mIsCheck = isCheck;
	}

	public void increaseCount() {
		mCount++;
	}
}
