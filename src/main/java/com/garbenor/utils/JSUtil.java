/*
 * Builds javascript: URL strings that wire the element with id "gocomsearch" so a click calls
 * window.orglistener.openOrg, and joins lists into delimited text. addOASearchClickListner
 * rewrites any script through a map of regex substitutions. addOrgUser writes an escaped value
 * into the #data# placeholder of jsUsersByClick, and jsListenerOrgSearch is a ready script that
 * reassigns the same click handler.
 */
package com.garbenor.utils;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * js生成工具类
 *
 */
public class JSUtil {
	
	private static final String LOG_TAG = "gocomjs";
	
	/**
	 * Each map key is compiled as a regex and its value is used as a replacement string, so "$"
	 * and "\" in values act as group references. Pairs are applied in map iteration order, each on
	 * the previous result, and a null or empty map returns null rather than the input.
	 */
	public static final String addOASearchClickListner(String matcherJSStr,Map<String, String> repMap){
		
		
		String strNoBlank = null;  
		if(repMap != null && repMap.size() >0){
			strNoBlank = matcherJSStr;
			for (String key : repMap.keySet()) {
				Pattern p = Pattern.compile(key);  
		  		Matcher m = p.matcher(strNoBlank);  
	      		strNoBlank = m.replaceAll(repMap.get(key)); 
			}
		}
		
		// String.valueOf turns a null result into the text "null" for the log.
		Log.i(LOG_TAG, String.valueOf(strNoBlank));
		return strNoBlank;
	
	}
	
	
	
	/**
	 * Public and non-final, so addOrgUser reads whatever value the field holds when it is called.
	 */
	public static  String jsUsersByClick = "javascript:(function(){document.getElementById(\"gocomnextspr\").setAttribute(\"readonly\",\"false\"); document.getElementById(\"gocomnextspr\").setAttribute(\"value\",\"#data#\");" +
			" document.getElementById(\"gocomsearch\").onclick=function(){window.orglistener.openOrg(this)};  var id = document.getElementById(\"gocomnextspr\").value; alert(id);})()";
				
	public static  String jsListenerOrgSearch = "javascript:(function(){document.getElementById(\"gocomsearch\").onclick=\"\";  document.getElementById(\"gocomsearch\").onclick=function(){window.orglistener.openOrg(this)}; " +
			"var id = document.getElementById(\"gocomnextspr\").value; alert(id);})()";

	
	/**
	 * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled:
	 * a"b becomes a\"b inside the script's double-quoted value.
	 */
	public static String addOrgUser(String data){
		
		Pattern p = Pattern.compile("#data#");  
  		Matcher m = p.matcher(jsUsersByClick);  
  		// data 位于 js 双引号字符串内，需转义
  		String jsData = data.replace("\\", "\\\\").replace("\"", "\\\"");
  		// quoteReplacement keeps "$" and "\" in the escaped data literal instead of treating them
  		// as group references.
  		return m.replaceAll(Matcher.quoteReplacement(jsData)); 
	}
	
	  /** 
     * @Title: listToString 
     * @Description: 根据分隔符拼接List<String>
     * @param list
     * @param seperator
     * @return String
     */ 
    public static String listToString(List<?> list, char seperator) {   
        // A separator follows every element and the last character is cut off afterwards: [a, b]
        // with ',' gives "a,b," and then "a,b"; an empty list returns "".
        StringBuilder sb = new StringBuilder();   
        for (int i = 0; i < list.size(); i++) {   
            sb.append(list.get(i)).append(seperator);   
        }   
        if (sb.length() == 0) {
            return "";
        }
        return sb.toString().substring(0, sb.toString().length() - 1);   
    }
}
