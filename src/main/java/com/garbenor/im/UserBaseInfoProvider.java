/*
 * Resolves avatars and display names for IM users through layered lookups: an in-memory map first,
 * then the avatar file on disk or the database, and finally asynchronous requests left to
 * subclasses. Avatar bitmaps are held through soft references, so the garbage collector may
 * reclaim them, while user info objects are held strongly. loadUserBaseInfo fills the info map and
 * asks for vCard refreshes, and the save methods write through and evict the cached avatar so the
 * next load re-reads the file.
 */
package com.garbenor.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.garbenor.gocom.FilePaths;
import com.garbenor.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class UserBaseInfoProvider {

	protected HashMap<String,SoftReference<Bitmap>> mMapIMUserToAvatar = new HashMap<String, SoftReference<Bitmap>>();
	protected HashMap<String,UserBaseInfo> mMapIMUserToUserBaseInfo = new HashMap<String, UserBaseInfo>();
	protected Bitmap mBmpDefault;
	protected Bitmap mGroupBmpDefault;
	
	protected UserBaseInfoProvider(){}
	
	public Bitmap loadAvatar(String imUser){
		Bitmap bitmap;
		if(TextUtils.isEmpty(imUser)){
			bitmap = mBmpDefault;
		}else{
			bitmap = getCacheBitmap(imUser);
			if(null == bitmap){
				// decodeFile yields null for a missing or undecodable file, and only that null
				// case leads to a download request.
				bitmap = BitmapFactory.decodeFile(FilePaths.getAvatarSavePath(imUser));
				if(null == bitmap){
					UserBaseInfo userBaseInfo = loadUserBaseInfo(imUser);
					if(null != userBaseInfo && !TextUtils.isEmpty(userBaseInfo.getAvatarUrl())){
						requestDownloadAvatar(imUser, userBaseInfo.getAvatarUrl());
					}
				}
				
				if(null == bitmap){
					bitmap = mBmpDefault;
				}
				
				// The default bitmap is cached as well, so later calls return it without touching
				// disk until the entry is evicted; the check covers a subclass that never set a
				// default.
				if(null != bitmap){
					addAvatarToCache(imUser, bitmap);
				}
			}
		}
		return bitmap;
	}
	
	public Bitmap loadAvatar(String imUser,String strAvatarUrl){
		Bitmap bitmap;
		if(TextUtils.isEmpty(imUser)){
			bitmap = mBmpDefault;
		}else{
			bitmap = getCacheBitmap(imUser);
			if(null == bitmap){
				bitmap = BitmapFactory.decodeFile(FilePaths.getAvatarSavePath(imUser));
				if(null == bitmap){
					bitmap = mBmpDefault;
					// Unlike the one-argument overload, the URL comes from the caller, so stored
					// user info is not consulted and the request is made even if the URL is empty.
					requestDownloadAvatar(imUser, strAvatarUrl);
				}
				if(null != bitmap){
					addAvatarToCache(imUser, bitmap);
				}
			}
		}
		
		return bitmap;
	}
	
	protected Bitmap getCacheBitmap(String imUser){
		SoftReference<Bitmap> sr_bmp = mMapIMUserToAvatar.get(imUser);
		if(null != sr_bmp ){
			// Null here means the referent was cleared, which callers treat exactly like a cache
			// miss.
			return sr_bmp.get();			
		}
		return null;
	}
	
	public String loadUserName(String imUser){
		String strUserName = "";
		if(TextUtils.isEmpty(imUser)){
			strUserName = "";
		}else{
			UserBaseInfo userBaseInfo = loadUserBaseInfo(imUser);
			if(null != userBaseInfo){
				if(TextUtils.isEmpty(userBaseInfo.getName())){
					// The current name, even if empty, is still returned now; the requested vCard
					// only helps later calls.
					requestLoadVCard(imUser);
				}
				strUserName = userBaseInfo.getName();
			}
		}
		return strUserName;
	}
	
	protected abstract void requestDownloadAvatar(String strIMUser,String strAvatarUrl);
	protected abstract void requestLoadVCard(String strIMUser);
	protected abstract UserBaseInfo loadUserBaseInfoFromDB(String strIMUser);
	protected abstract void onSaveUserBaseInfoToDB(UserBaseInfo userBaseInfo);
	public List<String> cacheNoExistUserBaseInfoList = new ArrayList<String>();
	
	public void removeCacheAvatar(String imUser){
		mMapIMUserToAvatar.remove(imUser);
	}
	
	protected void addAvatarToCache(String imUser,Bitmap bitmap){
		mMapIMUserToAvatar.put(imUser, new SoftReference<Bitmap>(bitmap));
	}
	
	protected UserBaseInfo loadUserBaseInfo(String imUser){
		UserBaseInfo userBaseInfo = mMapIMUserToUserBaseInfo.get(imUser);
		if(null == userBaseInfo){
			userBaseInfo = loadUserBaseInfoFromDB(imUser);
			if(null == userBaseInfo){
				// Nothing is cached when the database has no record, so every call for this user
				// repeats the database lookup and the vCard request.
				requestLoadVCard(imUser);
			}else{
				// refresh the vcard when the stored info is older than one day
				if( System.currentTimeMillis() - userBaseInfo.getLastUpdateTime() > 86400000){
					requestLoadVCard(imUser);
				}
				mMapIMUserToUserBaseInfo.put(imUser, userBaseInfo);
			}
		}
		
		return userBaseInfo;
	}
	
	public void saveBitmap(String strIMUser,Bitmap bitmap){
		FileHelper.saveBitmapToFile(FilePaths.getAvatarSavePath(strIMUser),bitmap);
		// Evicting the cached entry makes the next loadAvatar decode the newly written file
		// instead of returning the old bitmap.
		removeCacheAvatar(strIMUser);
	}
	
	public void saveBitmapFile(String strIMUser,String strFilePath){
		FileHelper.copyFile(FilePaths.getAvatarSavePath(strIMUser), strFilePath);
		removeCacheAvatar(strIMUser);
	}

	public void saveUserBaseInfo(UserBaseInfo userBaseInfo){
		UserBaseInfo userInfoOld = mMapIMUserToUserBaseInfo.get(userBaseInfo.getIMUserId());
		if(null == userInfoOld){
			userInfoOld = loadUserBaseInfoFromDB(userBaseInfo.getIMUserId());
		}
		
		boolean bNeedSave = false;
		// Starts true so a user with no earlier record counts as having a new avatar URL, which
		// also evicts any cached avatar for that id.
		boolean bAvatarUrlChanged = true;
		if(null == userInfoOld){
			bNeedSave = true;
		}else{
			// Only a changed avatar URL or, failing that, a changed name leads to a save;
			// differences in other fields are ignored.
			if(userInfoOld.getAvatarUrl().equals(userBaseInfo.getAvatarUrl())){
				bAvatarUrlChanged = false;
			}else{
				bAvatarUrlChanged = true;
			}
			
			if(bAvatarUrlChanged){
				bNeedSave = true;
			}else{
				if(!userInfoOld.getName().equals(userBaseInfo.getName())){
					bNeedSave = true;
				}
			}
		}
		
		if(bNeedSave){
			onSaveUserBaseInfoToDB(userBaseInfo);
			mMapIMUserToUserBaseInfo.put(userBaseInfo.getIMUserId(), userBaseInfo);
			if(bAvatarUrlChanged){
				 removeCacheAvatar(userBaseInfo.getIMUserId());
			}	
		}
	}
}
