/*
 * Builds small XML trees in memory and writes them out as strings. Each node holds a tag name,
 * attributes in an AttributeHelper, either children or a text value, and a back-link to its parent
 * set by addChildElement. The static builders assemble rich message shapes for images, sound,
 * movies and text, each a richmsg node with default font attributes wrapping a ranges node that
 * wraps one range carrying the media attributes, plus an unnamed wrapper of title, description,
 * href and thumb. toXmlString then walks the tree recursively, depth first, in insertion order.
 */
package com.garbenor.gocom.improtocol;

import android.util.Log;

import java.util.ArrayList;

import org.jivesoftware.smack.util.AttributeHelper;

public class PlainDomStruct {
    /**
     * Attributes of this node, written onto the opening tag by toXmlString; public, so callers can
     * read or add to them directly.
     */
    public final AttributeHelper mAttris = new AttributeHelper();

    //存储子元素
    private ArrayList<PlainDomStruct> childElements = new ArrayList<PlainDomStruct>();

    //存储父元素
    private PlainDomStruct parentElement;

    //存储根元素名称
    private String rootElementName;

    //存储根元素的值
    private String TextValue;

    public PlainDomStruct(){
    }

    /**
     * The name becomes the tag; a null or empty name makes toXmlString emit only the children or
     * text, with no surrounding tag.
     */
    public PlainDomStruct(String rootName){
        rootElementName = rootName;
    }

    public void putProperty(String key,String value){
        mAttris.addAttribute(key, value);
    }

    public String getProperty(String key){
        return mAttris.getAttributeValue(key);
    }

    /**
     * Sets the child's parent to this node; the child is not removed from any earlier parent, and
     * adding it twice lists it twice.
     */
    public void addChildElement(PlainDomStruct subElement){
        childElements.add(subElement);
        subElement.parentElement = this;
    }

    public String getTextValue() {
        return TextValue;
    }

    public void setTextValue(String textValue) {
        this.TextValue = textValue;
    }

    //得到指定名称的直接子节点
    public ArrayList<PlainDomStruct> getChildElement(String childElement){
        // Matches only direct children by exact tag name; grandchildren are not searched, and no
        // match gives an empty list rather than null.
        ArrayList<PlainDomStruct> results = new ArrayList<PlainDomStruct>();
        for(PlainDomStruct element:this.childElements){
            if(element.rootElementName.equals(childElement)){
                results.add(element);
            }

        }
        return results;
    }

    //默认字体值，生成图片、语音、视频、文本子节点时使用
    public void setDefaultFontValue(){
        // All six attributes land on this node itself, which is why the builders call it on the
        // outer richmsg node rather than on the range.
        putProperty("fontname", "Microsoft YaHei");
        putProperty("fontsize", "14");
        putProperty("fontcolor", "000000");
        putProperty("fontbold", "false");
        putProperty("fontunderline", "false");
        putProperty("fontitalic", "false");
    }

    //生成图片的子节点
    public static PlainDomStruct buildPhotoSubElement(String filename) {
        //创建<richmsg>节点
        PlainDomStruct photoSubElement = new PlainDomStruct("richmsg");

        //添加字体
        photoSubElement.setDefaultFontValue();

        //创建<ranges>
        PlainDomStruct rangesDom = null;
        rangesDom = new PlainDomStruct("ranges");

        //创建<range>,把图片的一些字段加入
        PlainDomStruct imageDom = new PlainDomStruct("range");
        imageDom.putProperty("type", "image");
        // The same file name serves as both url and thumburl, so no separate thumbnail is
        // referenced.
        imageDom.putProperty("url", filename);
        imageDom.putProperty("thumburl", filename);

        //把range加入到ranges
        rangesDom.addChildElement(imageDom);

        //把ranges加入
        photoSubElement.addChildElement(rangesDom);

        // Resulting shape: <richmsg fontname=...><ranges><range type="image" url=...
        // thumburl=...></range></ranges></richmsg>; toXmlString never self-closes a tag.
        return photoSubElement;
    }

    //生成音频子节点
    public static PlainDomStruct buildSoundSubElement(String url, String length, String filetype) {
        //创建<richmsg>节点
        PlainDomStruct soundSubElement = new PlainDomStruct("richmsg");

        //添加字体
        soundSubElement.setDefaultFontValue();

        //创建<ranges>
        PlainDomStruct rangesDom = null;
        rangesDom = new PlainDomStruct("ranges");

        //创建<range>,把语音的一些字段加入
        PlainDomStruct soundDom = new PlainDomStruct("range");
        soundDom.putProperty("type", "sound");
        // Length and file type are passed through as given strings, with no checks.
        soundDom.putProperty("url", url);
        soundDom.putProperty("length", length);
        soundDom.putProperty("filetype", filetype);

        //把range加入到<ranges>
        rangesDom.addChildElement(soundDom);

        //把ranges加入
        soundSubElement.addChildElement(rangesDom);

        return soundSubElement;
    }

    //生成视频子节点
    public static PlainDomStruct buildMovieSubElement(String url, String thumburl, String length, String filetype) {
        //创建<richmsg>节点
        PlainDomStruct movieSubElement = new PlainDomStruct("richmsg");

        //添加字体
        movieSubElement.setDefaultFontValue();

        //创建<ranges>
        PlainDomStruct rangesDom = null;
        rangesDom = new PlainDomStruct("ranges");

        //创建<range>,把视频的一些字段加入
        PlainDomStruct movieDom = new PlainDomStruct("range");
        movieDom.putProperty("type", "movie");
        movieDom.putProperty("url", url);
        movieDom.putProperty("thumburl", thumburl);
        movieDom.putProperty("length", length);
        movieDom.putProperty("filetype", filetype);

        //把range加入到<ranges>
        rangesDom.addChildElement(movieDom);

        //把ranges加入
        movieSubElement.addChildElement(rangesDom);

        return movieSubElement;
    }

    //生成文本子节点
    public static PlainDomStruct buildTextSubElement(String messageText) {
        //创建<richmsg>节点
        PlainDomStruct textSubElement = new PlainDomStruct("richmsg");

        //添加字体
        textSubElement.setDefaultFontValue();

        //创建<ranges>
        PlainDomStruct rangesDom = null;
        rangesDom = new PlainDomStruct("ranges");


        //创建<range>
        PlainDomStruct textDom = new PlainDomStruct("range");
        textDom.putProperty("type", "text");
        // The message text is stored as the content attribute rather than as element text.
        textDom.putProperty("content", messageText);

        //把range加入到<ranges>
        rangesDom.addChildElement(textDom);

        //把ranges加入
        textSubElement.addChildElement(rangesDom);

        return textSubElement;
    }

    /**
     * Each of the four values becomes a text-only child; a null or blank value still gives the
     * tags, e.g. <href></href>, because toXmlString skips only the text.
     */
    public static PlainDomStruct buildInfoSubElement(String title, String description, String href, String thumb) {
        //创建无名称的外层节点，只输出其子节点
        PlainDomStruct infoSubElement = new PlainDomStruct("");

        //创建标题
        PlainDomStruct titleSubElement =new PlainDomStruct("title");
        titleSubElement.setTextValue(title);

        //创建描述
        PlainDomStruct descriptionSubElement=new PlainDomStruct("description");
        descriptionSubElement.setTextValue(description);

        //创建连接
        PlainDomStruct hrefSubElement=new PlainDomStruct("href");
        hrefSubElement.setTextValue(href);

        //创建缩略图
        PlainDomStruct thumbSubElement=new PlainDomStruct("thumb");
        thumbSubElement.setTextValue(thumb);

        //整合成一个infoSubElement类的结构
        infoSubElement.addChildElement(titleSubElement);
        infoSubElement.addChildElement(descriptionSubElement);
        infoSubElement.addChildElement(hrefSubElement);
        infoSubElement.addChildElement(thumbSubElement);

        return infoSubElement;
    }

    public String  toXmlString() {
        StringBuilder xml = new StringBuilder();

		/*root元素字符串*/
        if(rootElementName!=null&&!rootElementName.equals("")){
            // Attributes go on the opening tag, so a node with an empty name writes none of its
            // attributes.
            xml.append("<");
            xml.append(rootElementName);
            xml.append(mAttris.toAttributeXml());
            xml.append(">");
        }

		/*子元素字符串*/
        if(childElements.size()>0){
            for(int i=0;i<childElements.size();i++){
                xml.append(childElements.get(i).toXmlString());
            }
        }
        else{
			/*元素值字符串*/
            if(TextValue!=null&&!TextValue.trim().equals("")){
                // Text that is null or only whitespace is skipped; other text is escaped but not
                // trimmed, e.g. " a<b " is written as " a&lt;b ".
                xml.append(escapeXmlText(TextValue));
            }

        }
        if(rootElementName!=null&&!rootElementName.equals("")){
            xml.append("</");
            xml.append(rootElementName);
            xml.append(">");
        }
        // Every recursive call logs its own fragment, so serializing a tree of n nodes logs n
        // lines.
        Log.i("PlainDomStruct:", "PlainDomStruct toXML= " + xml.toString());
        return xml.toString();
    }

    /**
     * Escapes all five XML special characters, e.g. a<b&c becomes a&lt;b&amp;c, so the result can
     * go in element content or a quoted attribute.
     */
    private static String escapeXmlText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
