/*
 * Models one item of a composite picture-and-text message: an event type plus title, image path,
 * link and body, with optional nested child items and three message fields. Items are built either
 * from explicit values or from the current element of an XmlPullParser, where the element name
 * becomes the type and the other four fields are read as attributes. Child items live in a list
 * that is created lazily on first access, so callers can add to it without checking for null.
 */
package com.garbenor.im;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * 复合图文消息某一项<Item type="事件名"><br/>
 * title="标题" <br/>
 * imageurl="图的路径" <br/>
 * url="点击Item的时候跳转的地址" <br/>
 * body="对应的描述信息" <br/>
 * >
 * </Item>
 */

public class CompositeMsgItem implements Serializable
{
	private static final long serialVersionUID = -3610629214855211511L;
	private String type;// 事件名
	private String title;// 标题
	private String imageurl;// 图的路径
	private String url;// 点击Item的时候跳转的地址
	private String body;// 对应的描述信息
	/**
	 * Nested child items; stays null until getCompositeMsgItems or addCompositeMsgItem is first
	 * called.
	 */
	private List<CompositeMsgItem> compositeMsgItems;

	/**
	 * Holds the attributes read by the parsing constructor; it is public and final, so callers can
	 * query it after construction.
	 */
	public final AttributeHelper mAttris=new AttributeHelper();
	
	private String msgId;
	private String msgUserName;
	private String msgUserId;
	
	public CompositeMsgItem()
	{

	}

	/**
	 * 复合图文子消息项
	 * @param type 事件名
	 * @param title 标题
	 * @param imageurl 图的路径
	 * @param url 点击Item的时候跳转的地址
	 * @param body 对应的描述信息
	 */
	public CompositeMsgItem(String type, String title, String imageurl,
	        String url, String body)
	{
		this.type = type;
		this.title = title;
		this.imageurl = imageurl;
		this.url = url;
		this.body = body;
	}

	/* 从XML节点的属性中解析各字段，节点名即事件名 */
	public CompositeMsgItem(XmlPullParser parser)
	{	
		// The attributes must be loaded before the lookups below, which read them back by name;
		// any attribute absent from the element is taken from mAttris as it stands.
		mAttris.parserAttribute(parser);
		
		type=parser.getName();
		title=mAttris.getAttributeValue("title");
		imageurl=mAttris.getAttributeValue("imageurl");
		url=mAttris.getAttributeValue("url");
		body=mAttris.getAttributeValue("body");
	}
	
	/**
	 * Sets the three message fields in one call, apart from the content fields.
	 */
	public void addMsgInfo(String msgId, String msgUserName, String msgUserId)
	{
		this.msgId=msgId;
		this.msgUserName=msgUserName;
		this.msgUserId=msgUserId;
	}
	
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getImageurl()
	{
		return imageurl;
	}

	public void setImageurl(String imageurl)
	{
		this.imageurl = imageurl;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public List<CompositeMsgItem> getCompositeMsgItems()
	{
		// Creates the list on demand, so it is recreated even after setCompositeMsgItems(null);
		// the returned list is the stored one, so adding to it changes this item.
		if (null == compositeMsgItems)
			compositeMsgItems = new ArrayList<CompositeMsgItem>();
		return compositeMsgItems;
	}

	public void setCompositeMsgItems(List<CompositeMsgItem> compositeMsgItems)
	{
		this.compositeMsgItems = compositeMsgItems;
	}

	public void addCompositeMsgItem(CompositeMsgItem compositeMsgItem)
	{
		// Goes through the getter so the list exists before the add.
		getCompositeMsgItems().add(compositeMsgItem);
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public String getMsgUserName()
	{
		return msgUserName;
	}

	public void setMsgUserName(String msgUserName)
	{
		this.msgUserName = msgUserName;
	}

	public String getMsgUserId()
	{
		return msgUserId;
	}

	public void setMsgUserId(String msgUserId)
	{
		this.msgUserId = msgUserId;
	}

}
