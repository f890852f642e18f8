/*
 * String ids for the fixed notification sources: validation, bulletins, system messages, news and
 * email.
 */
package com.garbenor.gocom.im;

public class ConstantID {
	/**验证信息id*/
	public static final String Validate = "validate";
	/**公告通知id*/
	public static final String Bulletin = "posts";
	/**系统通知id*/
	public static final String Systemmsg = "systemmsg";
	/**新闻通知id*/
	public static final String News = "news";
	public static final String Email = "email";
}
