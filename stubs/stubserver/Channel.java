// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: a business channel from the data file, its menu and its articles.
package stubserver;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Channel {

	String mId;
	String mName;
	// the user ids that get its articles
	List<String> mSubscribers;
	// <menustrip> of the data file; its urls are paths on the file service
	org.w3c.dom.Element mMenu;
	// its articles, oldest first; an article of msgtype "composite" holds its <head> and <item>s
	List<org.w3c.dom.Element> mArticles = new CopyOnWriteArrayList<org.w3c.dom.Element>();
	private org.w3c.dom.Document mDocument;

	Channel(org.w3c.dom.Element e) {
		mId = e.getAttribute("id");
		mName = e.getAttribute("name");
		mSubscribers = Arrays.asList(e.getAttribute("subscribers").split(","));
		mDocument = e.getOwnerDocument();
		for(Node node = e.getFirstChild(); node != null; node = node.getNextSibling()){
			if(node.getNodeName().equals("menustrip")){
				mMenu = (org.w3c.dom.Element)node;
			}else if(node.getNodeName().equals("article")){
				mArticles.add((org.w3c.dom.Element)node);
			}
		}
	}

	/** A new text article, now. */
	org.w3c.dom.Element addArticle(String id, String title, String description) {
		org.w3c.dom.Element a = mDocument.createElement("article");
		a.setAttribute("id", id);
		a.setAttribute("msgtype", "text");
		a.setAttribute("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		a.setAttribute("title", title);
		a.setAttribute("description", description);
		mArticles.add(a);
		return a;
	}

	boolean isSubscriber(String userId) {
		return mSubscribers.contains(userId);
	}

	/** The menu with each path made a URL on base ("http://host:port"). */
	String menuXml(String base) throws Exception {
		org.w3c.dom.Element menu = (org.w3c.dom.Element)mMenu.cloneNode(true);
		menu.setAttribute("bizId", mId);
		NodeList all = menu.getElementsByTagName("*");
		for(int i = 0; i < all.getLength(); i++){
			org.w3c.dom.Element e = (org.w3c.dom.Element)all.item(i);
			for(String attr : new String[]{"url", "icon_url"}){
				if(e.getAttribute(attr).startsWith("/")){
					e.setAttribute(attr, base + e.getAttribute(attr));
				}
			}
		}
		StringWriter sw = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(menu), new StreamResult(sw));
		return sw.toString();
	}

	/**
	 * An article as the channel's message to a user: a <biz type="b2p"> with title, description, its
	 * page's link and its picture (thumb), if any, or a composite one's head and items, their
	 * paths made URLs on base.
	 */
	String articleXml(org.w3c.dom.Element a, String base) {
		StringBuilder sb = new StringBuilder(StubServer.startTag("biz", "type", "b2p", "appid", mId, "appname", mName, "msgtype", a.getAttribute("msgtype"),
				"id", a.getAttribute("id"), "datetime", a.getAttribute("datetime")))
				.append("<title>").append(StubServer.escape(a.getAttribute("title"))).append("</title><description>")
				.append(StubServer.escape(a.getAttribute("description"))).append("</description><href>")
				.append(StubServer.escape(base + "/biz/" + mId + "/" + a.getAttribute("id") + ".html")).append("</href>");
		if(a.hasAttribute("thumb")){
			sb.append("<thumb>").append(StubServer.escape(base + a.getAttribute("thumb"))).append("</thumb>");
		}
		for(Node node = a.getFirstChild(); node != null; node = node.getNextSibling()){
			if(node.getNodeType() == Node.ELEMENT_NODE){
				org.w3c.dom.Element c = (org.w3c.dom.Element)node;
				sb.append(StubServer.tag(c.getTagName(), "title", c.getAttribute("title"), "imageurl", base + c.getAttribute("imageurl"),
						"url", base + c.getAttribute("url"), "body", c.getAttribute("body")));
			}
		}
		return sb.append("</biz>").toString();
	}

	/**
	 * The page of an article (name "<id>.html", with a link to its attached file, if any), of the
	 * list of all ("list.html"), an attached file ("files/<name>"), the page to write a mail
	 * ("write.html", its links those that the app's web screen takes), or null.
	 */
	String page(String name, String base) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(StubServer.escape(mName)).append("</title></head><body>");
		if(name.equals("write.html")){
			for(String type : new String[]{"outbox", "copy", "bcc"}){
				sb.append("<p><a href=\"choosePeople?type=").append(type).append("&amp;t=1\">").append(type).append("</a></p>");
			}
			return sb.append("<p><a href=\"choosefile\">附件</a></p></body></html>").toString();
		}
		for(org.w3c.dom.Element a : mArticles){
			if(name.equals("list.html")){
				sb.append("<p><a href=\"").append(a.getAttribute("id")).append(".html\">").append(StubServer.escape(a.getAttribute("title"))).append("</a></p>");
			}else if(name.equals(a.getAttribute("id") + ".html")){
				sb.append("<h3>").append(StubServer.escape(a.getAttribute("title"))).append("</h3><p>")
						.append(StubServer.escape(a.getAttribute("description"))).append("</p>");
				if(a.hasAttribute("file")){
					sb.append("<p><a href=\"getFile?name=").append(a.getAttribute("file")).append("&amp;path=").append(base).append("/biz/")
							.append(mId).append("/files/").append(a.getAttribute("file")).append("\">").append(a.getAttribute("file")).append("</a></p>");
				}
				return sb.append("</body></html>").toString();
			}else if(name.equals("files/" + a.getAttribute("file"))){
				return a.getAttribute("text");
			}
		}
		return name.equals("list.html") ? sb.append("</body></html>").toString() : null;
	}
}
