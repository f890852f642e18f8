/*
 * Reads image rows from the external MediaStore image table through a ContentResolver and turns
 * them into PhotoModel and AlbumModel lists. Most methods test for a non-empty cursor with
 * moveToNext, jump to the last row and walk back with moveToPrevious, so results come out in
 * reverse cursor order. With the DATE_ADDED sort, that order is newest first. Images at or under
 * 10240 bytes are left out of the photo lists, while album counts keep images of exactly 10240
 * bytes. The only state kept between calls is the resolver and context captured at construction.
 */
package com.garbenor.view.sendmorephoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册管理类
 */
public class AlbumController
{
	/**
	 * Used by getCurrent, getAlbums and getAlbum; taken from the context once in the constructor.
	 */
	private ContentResolver resolver;
	/**
	 * Only getDisplayName uses it, fetching a resolver from it on each call.
	 */
	private Context mContext;
	
	public AlbumController(Context context)
    {
        resolver = context.getContentResolver();
        mContext=context;
    }
	
	/***
	 * 得到所有图片集合
	 * @return
	 */
	public List<PhotoModel> getCurrent()
    {
		List<PhotoModel> photos=new ArrayList<PhotoModel>();
        try
        {
            // SIZE feeds the size filter and DATA gives the file path; the ascending DATE_ADDED
            // sort is what makes the backward walk below yield newest first.
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
            { 
                MediaStore.Images.Media.DATA, 
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE}, null, null, MediaStore.Images.Media.DATE_ADDED); // 得到按date_added升序的遍历结果
            // On a fresh cursor moveToNext lands on the first row, so this only checks that at
            // least one row exists before jumping to the end.
            if (cursor != null && cursor.moveToNext())
            {
            	photos=new ArrayList<PhotoModel>();
                cursor.moveToLast(); // date_added最晚的在最后，从后往前遍历
                do
                {
                	// Strict comparison: a 10240-byte image is dropped here and a 10241-byte one
                	// kept.
                	long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                	if(size>10*1024)
                	{
                		PhotoModel photo=new PhotoModel();
	                	photo.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
	                	photos.add(photo);
                	}
                    
                }
                while (cursor.moveToPrevious());
            }else
            {
            	// A null or empty cursor yields an empty list, never null.
            	photos=new ArrayList<PhotoModel>();
            }
            if (cursor != null)
            	cursor.close();
        } catch (Exception e)
        {
            // On any exception the stack trace is printed and the photos added before the failure
            // are returned.
            e.printStackTrace();
        }
        return photos;
    }
	
	/***
	 * 得到所有相册
	 * @return
	 */
    public List<AlbumModel> getAlbums()
    {
    	List<AlbumModel> albums=null;
    	
        Map<String, AlbumModel> albumsByName = new HashMap<String, AlbumModel>();
        // No sort order is passed, so the backward walk follows whatever order the provider
        // returns, and bucket albums are appended in the order their first qualifying image is
        // met.
        Cursor cursor = resolver
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media.DATA,
                                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.SIZE }, null,
                        null, null);
        if (cursor != null && cursor.moveToNext())
        {
            albums=new ArrayList<AlbumModel>();
            cursor.moveToLast();
            // The first entry spans every bucket; its count starts at 0 and grows with each
            // qualifying image, and its cover path comes from the last row before any size check.
            AlbumModel album = new AlbumModel("最近照片",0, cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA)),true);
            albums.add(album);
            do
            {
                int size = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Images.Media.SIZE));
                // Uses >=, so a 10240-byte image counts here; e.g. sizes 20000, 5000 and 10240 in
                // one bucket give that bucket and the first entry 2 each.
                if(size>=10*1024)
                {
                	album.increaseCount();
                    String displayName = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    // Keyed on BUCKET_DISPLAY_NAME, so buckets sharing a display name merge into
                    // one AlbumModel.
                    if (albumsByName.keySet().contains(displayName))
                    {
                        AlbumModel ca = albumsByName.get(displayName);
                        ca.increaseCount();
                    } else
                    {
                        // The first qualifying image met for a bucket, the last one in cursor
                        // order, supplies its cover path and a starting count of 1.
                        AlbumModel c = new AlbumModel(displayName,1, cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA)));
                        albumsByName.put(displayName, c);
                        albums.add(c);
                    }
                }
            } while (cursor.moveToPrevious());
        } else
        {
        	albums=new ArrayList<AlbumModel>();
        }
        if (cursor != null)
        	cursor.close();
        return albums;
    }
    
    /***
     * 通过相册名得到相片集合
     * @param name
     * @return
     */
    public List<PhotoModel> getAlbum(String name)
    {
    	List<PhotoModel> photos=null;
        // The bound selection argument limits rows to one bucket display name, and the backward
        // walk below returns them newest first.
        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE },
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?",
                new String[] { name }, MediaStore.Images.Media.DATE_ADDED);
        if (c != null && c.moveToNext())
        {
        	photos=new ArrayList<PhotoModel>();
            c.moveToLast(); // cursor数据是按照时间顺序递增的
            do
            {
            	long size = c.getLong(c.getColumnIndex(MediaStore.Images.Media.SIZE));
            	if(size>10*1024)
            	{
            		PhotoModel photo=new PhotoModel();
	            	photo.setOriginalPath(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
	            	photos.add(photo);
            	}
            }
            while (c.moveToPrevious());
        }else
        {
        	photos=new ArrayList<PhotoModel>();
        }
        if (c != null)
        	c.close();
        return photos;
    }
    
    /** 返回所有图片的文件名，没有图片时返回null */
    public ArrayList<String> getDisplayName(){
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME,
        };

        ArrayList<String> displayNames = null;

        // Unlike the other queries, this walks forward from the first row with no size filter,
        // listing every image's DISPLAY_NAME in provider order.
        Cursor cur = mContext.getContentResolver().query(
        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);
        if (cur.moveToFirst()) {
            // getColumnIndexOrThrow raises IllegalArgumentException instead of returning -1 if the
            // column is absent.
            int displayNameColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            displayNames = new ArrayList<String>();
            do {
                String displayName = cur.getString(displayNameColumn);
                displayNames.add(displayName);
            } while (cur.moveToNext());
        }
        cur.close();
        return displayNames;
    }
}
