/*
 * Carries one read of a conversation's saved messages in both directions. The caller sets where
 * the read ends and how many messages to read, and the reader appends the rows to mMessages, which
 * starts as an empty list.
 */
package com.garbenor.gocom.parampool;

import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * What DB_ReadMessage reads: the mReadCount messages of conversation mId that end at position
 * mReadPosition (0 the oldest); the reader adds them to mMessages, oldest first.
 */
public class DBReadMessageParam {

	public String mId;
	public int mFromType;
	public int mReadPosition;
	public int mReadCount;
	public List<XMessage> mMessages = new ArrayList<XMessage>();

	public DBReadMessageParam(String id, int fromType, int readPosition, int readCount) {
		mId = id;
		mFromType = fromType;
		mReadPosition = readPosition;
		mReadCount = readCount;
	}
}
