/*
 * String helpers: cutting text to its first lines, serializing objects to Base64 text and back,
 * checking input against the Android Patterns regexes, scanning for sensitive keywords, converting
 * between lists and delimited strings, and swapping square brackets for marker text.
 * getObjectFromString reads what getStringFromObject writes, and escapeReplaceReverse undoes
 * escapeReplace. getStringFromList joins with a literal separator but getListFromString splits on
 * a regex, so a separator such as "|" must be escaped to split back what was joined. isContainKeys
 * shows a Toast through the application object from GCApplication.getApp().
 */
package com.garbenor.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Toast;

import com.garbenor.gocom.GCApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUitls {

	/**
	 * 截取字符串中的部分行
	 * @param str
	 * @param rowNum
	 * @return
	 */
	public static String getStringWithLines(String str, int rowNum){
		// Only "\r\n" counts as a line break. If there are no more than rowNum lines, the trimmed
		// text is returned as is; otherwise each kept line gets "\r\n" appended: "a\r\nb\r\nc"
		// with rowNum 2 gives "a\r\nb\r\n".
		String content = str.trim();
		StringBuilder sb = new StringBuilder();
		String[] splitString = content.split("\r\n");
		if (splitString.length > rowNum) {
			for (int i=0; i < rowNum; i++) {
				sb.append(splitString[i]);
				sb.append("\r\n");
			}
			content = sb.toString();
		}
		
		return content;
	}
	
	/**
	 * 对象序列化为字符串
	 * @param obj
	 * @return
	 */
	public static String getStringFromObject(Object obj){
		//读写内存中的字节数组  
        ByteArrayOutputStream toByte = new ByteArrayOutputStream();  
        // On IOException the trace is printed and the bytes written so far, possibly none, are
        // still encoded. Base64.DEFAULT adds line breaks, which the DEFAULT decode accepts.
        try {  
            ObjectOutputStream oos;  
            oos = new ObjectOutputStream(toByte);  
            //将对象写入到流中    
            oos.writeObject(obj); 
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
          
        //最后把结果取出来  
        return new String(Base64.encode(toByte.toByteArray(), Base64.DEFAULT));
	}
	
	/**
	 * base64字符串还原需要的对象
	 * @return
	 */
	public static Object getObjectFromString(String base64){
		byte[] base64Bytes = Base64.decode(base64, Base64.DEFAULT);  
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
        // Stays null when any of the three caught exceptions occurs, so callers get null rather
        // than an exception.
        Object object = null;
        try {  
            ObjectInputStream ois = new ObjectInputStream(bais);  
          	//读取出转换后的对象    
            object = ois.readObject(); 
        }catch(StreamCorruptedException e){  
            e.printStackTrace();  
        } catch (IOException e) {  
                e.printStackTrace();  
        }catch (ClassNotFoundException e) {  
                e.printStackTrace();  
        }
        return object;
	}
	/**
	* 验证Ip地址
	* @param ipString Ip地址字符串
	* @return true, 验证成功; false,验证失败
	*/
	public static boolean isValidateIp(String ipString) {
		// matches() needs the whole string to match the pattern, not just a substring.
		Pattern pattern = Patterns.IP_ADDRESS;
		Matcher matcher = pattern.matcher(ipString);
		return matcher.matches();
	}
	
	/**
	* 验证邮箱地址
	* @param email 邮箱地址
	* @return true, 验证成功; false,验证失败
	*/
	public static boolean isValidateEmail(String email) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	* 验证域名地址
	* @param domain 域名
	* @return true, 验证成功; false,验证失败
	*/
	public static boolean isValidateDomain(String domain) {
		Pattern pattern = Patterns.DOMAIN_NAME;
		Matcher matcher = pattern.matcher(domain);
		return matcher.matches();
	}
	
	/**
	 * Scanning stops at the first key found: "abc" with keys [x, bc] returns true after two
	 * checks. A null or empty key list returns false and shows no Toast. Toast must be shown from
	 * a thread with a Looper, such as the main thread.
	 */
	public static boolean isContainKeys(String message, List<String> keyList){
		Boolean containsKey = false;
		if (keyList != null && keyList.size() != 0) {
			int i = 0;
			while (!containsKey && i< keyList.size()) {
				containsKey = message.contains(keyList.get(i));
				i++;
			}
			if (containsKey) {
				Toast.makeText(GCApplication.getApp(), "消息中有敏感信息，请重新编辑！", Toast.LENGTH_SHORT).show();
			}
		}
		return containsKey;
	}
	
	/**
	 * 将list拼接成字符串
	 * @param list
	 * @param split
	 * @return
	 */
	public static String getStringFromList(List<String> list,String split){
		// The separator goes between elements only: [a, b, c] with "," gives "a,b,c". A null or
		// empty list gives "".
		if (list == null || list.size() == 0) {
			return "";
		}else {
			StringBuilder sBuilder = new StringBuilder();
			for(int i=0; i< list.size();i++){
				if (i<list.size()-1){
					sBuilder.append(list.get(i) + split);
				}else{
					sBuilder.append(list.get(i));
				}
			}
			return sBuilder.toString();
		}
	}
	
	/**
	 * 解析字符串，转成list
	 * @param listString
	 * @param split
	 * @return
	 */
	public static List<String> getListFromString(String listString, String split){
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(listString)) {
			// String.split drops trailing empty strings, so "a,b," yields [a, b]. Arrays.asList is
			// fixed-size, so add or remove throw UnsupportedOperationException, unlike the empty
			// ArrayList returned for empty input.
			list = Arrays.asList(listString.split(split));
		}
		return list;
	}
	
	/**
	 * "[","]"要替换成其它字符
	 * @param str
	 * @return
	 */
	public static String escapeReplace(String str){
		// "[x]" becomes "%25x%50".
		String returnString = str.replace("[", "%25");
		returnString = returnString.replace("]", "%50");
		return returnString;
	}
	
	/**
	 * 逆转义，将"%25","%50"还原为"[","]"
	 * @param str
	 * @return
	 */
	public static String escapeReplaceReverse(String str){
		// Every "%25" or "%50" becomes a bracket, whether or not escapeReplace produced it.
		String returnString = str.replace("%25", "[");
		returnString = returnString.replace("%50", "]");
		return returnString;
	}
}
