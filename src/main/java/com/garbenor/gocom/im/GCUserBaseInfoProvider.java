/*
 * Supplies avatars and basic user info for IM users, layered over UserBaseInfoProvider's caches.
 * An avatar load tries the memory cache, then the file at the avatar save path, then a default
 * bitmap, and caches whatever it returns under the user id. Missing or stale data is fetched
 * asynchronously by pushing GC_DownloadAvatar or IM_LoadVCard. onEventRunEnd reacts to those
 * events: it saves vcard names, drops avatar entries after a download, and runs batch vcard loads
 * that end with IM_LoadVCardBatEnd.
 */
package com.garbenor.gocom.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.UserBaseInfo;
import com.garbenor.im.UserBaseInfoProvider;
import com.garbenor.utils.FileHelper;

import java.io.File;

public class GCUserBaseInfoProvider extends UserBaseInfoProvider implements EventManager.OnEventListener{
	
	private static GCUserBaseInfoProvider sInstance;
	
	public static GCUserBaseInfoProvider getInstance(){
		if(sInstance == null){
			sInstance = new GCUserBaseInfoProvider();
		}
		return sInstance;
	}
	
	protected GCUserBaseInfoProvider(){
		// The defaults are decoded once here and returned for empty ids, decode failures and
		// out-of-memory cases.
		mBmpDefault = BitmapFactory.decodeResource(XApplication.getApplication().getResources(), R.drawable.avatar_user);
		mGroupBmpDefault = BitmapFactory.decodeResource(XApplication.getApplication().getResources(), R.drawable.avatar_group);
		
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_LoadVCard, this, false);
		AndroidEventManager.getInstance().addEventListener(EventCode.GC_DownloadAvatar, this, false);
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_LoadVCardBatStart, this, false);
	}
	
	@Override
	public Bitmap loadAvatar(String imUser){

		return loadAvatar(imUser, false);
	}
	

	public Bitmap loadChannelAvatar(String imUser) {
		return loadChannelAvatar(imUser, false);
	}
	public Bitmap loadBizAvatar(String imUser) {
		return loadBizAvatar(imUser, false);
	}
	
	/**
	 * 加载imUser的机构头像
	 * @param imUser
	 * @param update	是否更新头像
	 * @return
	 */
	public Bitmap loadBizAvatar(String imUser,boolean update) {
		Bitmap bmp;
		if(TextUtils.isEmpty(imUser)){
			bmp = mBmpDefault;
		}else{
			bmp = getCacheBitmap(imUser);
			if(bmp == null){
				bmp = BitmapFactory.decodeFile(FilePaths.getAvatarSavePath(imUser));
				if(bmp == null){
					// Unlike loadAvatar, a download is requested only when no file exists, so a
					// file that exists but won't decode is not fetched again.
					if(!new File(FilePaths.getAvatarSavePath(imUser)).exists())
						requestDownloadAvatar(imUser,"biz");
				}else{
					if(update){
						requestDownloadAvatar(imUser,"biz");
					}
				}
				if(bmp == null){
					bmp = mBmpDefault;
				}
				// The default bitmap is cached under imUser too, so later calls hit the cache and
				// skip the file until the entry is removed.
				if(bmp != null){
					addAvatarToCache(imUser, bmp);
				}
			}else{
				// With update set, a cached bitmap is still returned now and the download only
				// refreshes it later.
				if(update){
					requestDownloadAvatar(imUser,"biz");
				}
			}
		}
		return bmp;
	}
	
	/**
	 * 加载imUser的频道头像
	 * @param imUser
	 * @param update	是否更新头像
	 * @return
	 */
	public Bitmap loadChannelAvatar(String imUser,boolean update) {
		Bitmap bmp;
		if(TextUtils.isEmpty(imUser)){
			bmp = mBmpDefault;
		}else{
			bmp = getCacheBitmap(imUser);
			if(bmp == null){
				bmp = BitmapFactory.decodeFile(FilePaths.getAvatarSavePath(imUser));
				if(bmp == null){
					// Same existence check as loadBizAvatar: an undecodable existing file does not
					// trigger a download.
					if(!new File(FilePaths.getAvatarSavePath(imUser)).exists())
						requestDownloadAvatar(imUser,"channel");
				}else{
					if(update){
						requestDownloadAvatar(imUser,"channel");
					}
				}
				if(bmp == null){
					bmp = mBmpDefault;
				}
				if(bmp != null){
					addAvatarToCache(imUser, bmp);
				}
			}else{
				if(update){
					requestDownloadAvatar(imUser,"channel");
				}
			}
		}
		return bmp;
	}
	
	/**
	 * 加载imUser的用户头像
	 * @param imUser
	 * @param update	是否更新头像
	 * @return
	 */
	public Bitmap loadAvatar(String imUser,boolean update) {
		Bitmap bmp;
		if(TextUtils.isEmpty(imUser)){
			bmp = mBmpDefault;
		}else{
			bmp = getCacheBitmap(imUser);
			if(bmp == null){
			    try {
			    	bmp = BitmapFactory.decodeFile(FilePaths.getAvatarSavePath(imUser));
				} catch (OutOfMemoryError e) {
					 // On OutOfMemoryError the default is returned without caching it or asking
					 // for a download, so the next call tries the file again.
					 bmp = mBmpDefault;
					 return bmp;
				}
			
				// Any failed decode asks for a download, whether or not the file exists; null is
				// passed as the second event parameter, where the biz and channel loaders pass
				// "biz" and "channel".
				if(bmp == null){
					requestDownloadAvatar(imUser,null);
				}else{
					if(update){
						requestDownloadAvatar(imUser,null);
					}
				}
				if(bmp == null){
					bmp = mBmpDefault;
				}
				if(bmp != null){
					addAvatarToCache(imUser, bmp);
				}
			}else{
				if(update){
					requestDownloadAvatar(imUser,null);
				}
			}
		}
		return bmp;
	}
	
	/**
	 * Works like loadAvatar, but falls back to the group default bitmap.
	 */
	public Bitmap loadGroupAvatar(String imUser,boolean update) {
		Bitmap bmp;
		if(TextUtils.isEmpty(imUser)){
			bmp = mGroupBmpDefault;
		}else{
			bmp = getCacheBitmap(imUser);
			if(bmp == null){
	            try {
	            	String pathString=FilePaths.getAvatarSavePath(imUser);
					bmp = BitmapFactory.decodeFile(pathString);
				} catch (OutOfMemoryError e) {
					 bmp = mGroupBmpDefault;
					 return bmp;
				}
				if(bmp == null){
					requestDownloadAvatar(imUser,null);
				}else{
					if(update){
						requestDownloadAvatar(imUser,null);
					}
				}
				if(bmp == null){
					bmp = mGroupBmpDefault;
				}
				if(bmp != null){
					addAvatarToCache(imUser, bmp);
				}
			}else{
				if(update){
					requestDownloadAvatar(imUser,null);
				}
			}
		}
		return bmp;
	}
	
	@Override
	public String loadUserName(String imUser) {
		String name = super.loadUserName(imUser);
		if(TextUtils.isEmpty(name)){
			// Falls back to the raw id, so an empty id yields that empty id and never a blank
			// name.
			name = imUser;
		}
		return name;
	}

	@Override
	protected UserBaseInfo loadUserBaseInfo(String imUser) {
		UserBaseInfo userInfo;
		if(TextUtils.isEmpty(imUser)){
			userInfo = null;
		}else{
			userInfo = mMapIMUserToUserBaseInfo.get(imUser);
			if(userInfo == null){
				userInfo = loadUserBaseInfoFromDB(imUser);
				if(userInfo == null){
					// The vcard request is only queued, so this call still returns null for a user
					// seen for the first time.
					requestLoadVCard(imUser);
				}else{
					// 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int; an older
					// record is still used but its avatar is fetched again.
					if(System.currentTimeMillis() - userInfo.getLastUpdateTime() > 24 * 3600 * 1000){
						requestDownloadAvatar(imUser,null);
					}
					mMapIMUserToUserBaseInfo.put(imUser, userInfo);
				}
			}
			
			if(userInfo == null){
				// A second map lookup; it finds something only if an entry was stored after the
				// first lookup.
				userInfo = mMapIMUserToUserBaseInfo.get(imUser);
			}
		}
		return userInfo;
	}
	
	/**
	 * Unlike loadUserBaseInfo, this checks the map and database only and never requests a vcard.
	 */
	protected boolean checkUserBaseInfoExist(String userId){
		UserBaseInfo userInfo = mMapIMUserToUserBaseInfo.get(userId);
		if(userInfo == null){
			userInfo = loadUserBaseInfoFromDB(userId);
		}
		return userInfo != null;
	}
	
	@Override
	protected UserBaseInfo loadUserBaseInfoFromDB(String imUser){
		UserBaseInfo info = new UserBaseInfo(imUser);
		AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadUserBaseInfo,info);
		// The DB handler fills the blank object; a last-update time of 0 means no record was
		// found.
		if(info.getLastUpdateTime() == 0){
			info = null;
		}
		return info;
	}
	
	@Override
	protected void requestDownloadAvatar(String imUser,String strUrl){
		// pushEvent queues the download; the second argument goes through as the event's second
		// parameter.
		AndroidEventManager.getInstance().pushEvent(EventCode.GC_DownloadAvatar,imUser,strUrl);
	}
	
	@Override
	protected void requestLoadVCard(String imUser){
		AndroidEventManager.getInstance().pushEvent(EventCode.IM_LoadVCard, imUser);
	}
	
	@Override
	protected void onSaveUserBaseInfoToDB(UserBaseInfo userBaseInfo){
		XApplication.getLogger().info("save UserBaseInfo name = "+userBaseInfo.getName());
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveUserBaseInfo,userBaseInfo);
	}

	@Override
	public void onEventRunEnd(Event event) {
		final int code = event.getEventCode();
		if(code == EventCode.IM_LoadVCard){
			if (event.isSuccess()) {
				GoComVCard vcard = (GoComVCard)event.getReturnParamAtIndex(0);
				UserBaseInfo info = new UserBaseInfo((String)event.getParamAtIndex(0));
				info.setName(vcard.mUsername);
				saveUserBaseInfo(info);
			}
			// Removed whether the load succeeded or not, so a failed vcard cannot keep a batch
			// from finishing.
			cacheNoExistUserBaseInfoList.remove(event.getParamAtIndex(0));
			if(cacheNoExistUserBaseInfoList.size() == 0){
				if("updategroupmanagers".equals(event.getParamAtIndex(1))){
					// Forwards the batch's own parameters: a start of ("updategroupmanagers", a,
					// b) queues loads of (userId, "updategroupmanagers", a, b), and the last of
					// them sends BatEnd("updategroupmanagers", a, b).
					AndroidEventManager.getInstance().pushEvent(EventCode.IM_LoadVCardBatEnd, event.getParamAtIndex(1),event.getParamAtIndex(2),event.getParamAtIndex(3));
				}
			}
		}else if(code == EventCode.GC_DownloadAvatar){
			if (event.isSuccess()) {
				String id = (String)event.getParamAtIndex(0);
					// Dropping the entry makes the next load decode the newly downloaded file.
					mMapIMUserToAvatar.remove(id);
			}
		}else if(code == EventCode.IM_LoadVCardBatStart){
			for(String userId : cacheNoExistUserBaseInfoList){
				AndroidEventManager.getInstance().pushEvent(EventCode.IM_LoadVCard, userId,event.getParamAtIndex(0),
						event.getParamAtIndex(1), event.getParamAtIndex(2));
			}
		}
	}

	/**
	 * Keeps a new avatar of a user from a file, in place of the one shown so far.
	 */
	public void saveBitmapFile(String imUser, String path) {
		FileHelper.copyFile(FilePaths.getAvatarSavePath(imUser), path);
		// Removing the cached bitmap makes the next load decode the file again instead of showing
		// the old image.
		removeCacheAvatar(imUser);
	}
}
