/*
 * Names the keys used in the app's Gocom preference file and gives access to it through one static
 * SharedPreferences handle. putSPValue and getSPValue choose the typed call from the runtime type
 * of the value or default passed in, so callers pass boxed primitives or strings. Some keys, such
 * as the moment markers, are used with the local user id put in front, so each user gets separate
 * entries.
 */
package com.garbenor.gocom;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

public class SharedPreferenceManager {
	public static final String SP_APP = "Gocom";
	public static final String KEY_USER = "user";//用户ID
	public static final String KEY_PWD = "pwd";//登录密码
	public static final String KEY_LOCKPWD = "lockpwd";//锁屏密码
	public static final String KEY_TRUENAME = "truename";
	public static final String KEY_DOMAIN = "domain";
	public static final String KEY_IP = "ip";
	public static final String KEY_PORT = "port";
	public static final String KEY_RECEIVENOTIFY = "receivenotify";
	public static final String KEY_DOTRECEIVENOTIFY = "dontreceivenotify";
	public static final String KEY_RECEIVESOUNDNOTIFY = "receivesoundnotify";
	public static final String KEY_RECEIVEVIBRATENOTIFY = "receivevibratenotify";
	public static final String KEY_SPEAKERON = "sperkeron";
	public static final String KEY_IMG_TRANSFER = "pictransfertype";
	public static final String KEY_CHAT_BG = "chatbg";
	public static final String KEY_ISGROUPCHECK = "isgroupcheck";
	public static final String KEY_ISAllCompanyCHECK = "isallcompanycheck";
	public static final String KEY_RGISTER_ENABLE = "registerenble";
	public static final String KEY_LAST_LOGINIP = "lastloginip";
	public static final String KEY_ADDRESSBOOKS = "addressbooks";
	public static final String KEY_RIGHTS = "rights";// 用户职位ID
	public static final String KEY_MOMENT_MAXID = "momentmaxid";//用于记录最大的新朋友圈id
	public static final String KEY_MOMENT_MAXTIMESTEMP = "momentmaxtimestemp";//用于记录最大的新朋友圈评论时间戳
	public static final String KEY_MOMENT_MINID = "momentminid";//用于记录最小的朋友圈id
	public static final String KEY_MOMENT_DOT = "momentdot";//用于记录我的tab圆点显示
	public static final String KEY_MOMENTID_COUNT = "momentidcount";//用于记录朋友圈id获取数量
	public static final String ADD_GROUP = "addgroup";
	public static final String ADD_GROUPMEMBER = "addgroupmember";
	public static final String ADD_WHITELIST = "addwhitelist";
	public static final String FristLogin = "frist";
	
	public static final String SAVEORCANCEL = "saveorcancel";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String SP_CONFIG = "config";
	public static final String TOPIC = "topic";
	public static final String COMMITTEESTYLE="committeestyle";
	public static final String TVSIZE="tvSize";
	public static final String TVSIZES="tvSizes";
	public static final String FONTSIZES="fontsizes";
	public static final String STUDYCENTER="newMaterial";
	public static final String SQMY="newSubject";
	public static final String IFFROMGROUP="iffromgroup";
	public static final String SHAKECLEAR="shakeclear";
	public static final String CHANNELTHUMBURL="channelthumburl";
	public static final String CHANNELFILEURL="channelfileurl";
	public static final String IFNOTFIRSTLOGIN = "ifnotfirstlogin";
	public static final String IS_INTRANSIT = "intransit";
	public static final String LARGEPHOTOTOINTRANSIT="largephotointransit";
	public static final String LARGEPHOTOPATH="largephotopath";
	public static final String KEYWORDS="keywords";
	public static final String RANGETEXT="rangetext";
	public static final String RANGETEXTID="rangetextid";
	public static final String LANGUAGE="language";
	public static final String IFWHITEISOPEN = "ifwhiteisopen";

	/**
	 * Opened once when the class loads, so the application object must exist before this class is
	 * first used. getSharedPreferences(context) opens the same named file.
	 */
	private static SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SP_APP, Context.MODE_PRIVATE);
	
	/**
	 * All other members are static, so an instance holds no state.
	 */
	public SharedPreferenceManager() {
		super();
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SP_APP, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSP() {
		return sp;
	}
	
	/**
	 * 添加基本类型值
	 */
	public static boolean putSPValue(String key,Object value)
	{
		// Each write uses commit, which blocks until the value is written to disk. A value that is
		// not a Boolean, String, Float, Integer or Long, including null, writes nothing.
		if(value instanceof Boolean)
		{
			sp.edit().putBoolean(key, (Boolean)value).commit();
		}
		else if(value instanceof String)
		{
			sp.edit().putString(key, (String)value).commit();
		}
		else if(value instanceof Float)
		{
			sp.edit().putFloat(key, (Float)value).commit();
		}
		else if(value instanceof Integer)
		{
			sp.edit().putInt(key, (Integer)value).commit();
		}
		else if(value instanceof Long)
		{
			sp.edit().putLong(key, (Long)value).commit();
		}
		// Returned for every input, whether or not anything was written and whatever commit
		// reported.
		return true;
	}
	
	/**
	 * 读取基本类型值
	 */
	public static Object getSPValue(String key,Object value)
	{
		Object ret = null;
		// The default's type chooses the getter: a default of 0 boxes to Integer and uses getInt,
		// while 0L uses getLong. If the value stored under the key has a different type, the typed
		// getter throws ClassCastException.
		if(value instanceof Boolean)
		{
			ret = sp.getBoolean(key, (Boolean)value);
		}
		else if(value instanceof String)
		{
			ret = sp.getString(key, (String)value);
		}
		else if(value instanceof Float)
		{
			ret = sp.getFloat(key, (Float)value);
		}
		else if(value instanceof Integer)
		{
			ret = sp.getInt(key, (Integer)value);
		}
		else if(value instanceof Long)
		{
			ret = sp.getLong(key, (Long)value);
		}
		// Stays null when the default is null or of an unsupported type; in that case nothing is
		// read.
		return ret;
	}
	
}
