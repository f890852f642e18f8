/*
 * Two text fields, both null until their setters run. Nothing checks that the state holds one of
 * the three values.
 */
package com.garbenor.gocom.improtocol;

/**
 * Today's activeness ranking of the signed-in user: the rank and whether it went up (1), down (-1)
 * or stayed (0).
 */
public class Rank {

	private String mRank;
	private String mState;

	public String getRank() {
		return mRank;
	}

	public void setRank(String rank) {
		mRank = rank;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		mState = state;
	}
}
