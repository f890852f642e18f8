/*
 * Runs a custom request and reply protocol over a Smack XMPP connection, using attribute-carrying
 * packets such as Sys, Org, Grp, Msg, Whitelist, Adb and Biz. Most request methods follow one
 * pattern: build a packet with a "type" attribute, open a PacketCollector whose filter matches the
 * expected reply, send, wait up to the reply timeout, pass the reply to checkResult, and cancel
 * the collector in a finally block. Fire-and-forget methods only call sendPacket. A successful
 * login fills the user id, the HTTP and AS endpoints and the real name, which sendMessage and the
 * other requests read later. The real name also goes to app-private SharedPreferences, and
 * sendMessage reads it back from there.
 */
package com.garbenor.gocom.improtocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garbenor.core.VersionManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.im.XMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.proxy.DirectSocketFactory;
import org.jivesoftware.smack.util.AttributeHelper;

/**
 * Extends Smack's XMPPConnection, so sendPacket and createPacketCollector come from the base
 * class. Each request tells its reply apart only through the filter it hands to its collector,
 * built from the packet class and sometimes the type or other request attributes.
 */
public class GoComConnection extends XMPPConnection{
	public static final String DOMAIN = "GoCom";
	
	/**
	 * Accepts any Sys packet whatever its type attribute, unlike the SysTypePacketFilter and
	 * GoComPacketFilter instances that some methods build for a single call.
	 */
	private PacketTypeFilter mSysFilter;
	private PacketTypeFilter mOrgFilter;
	
	/**
	 * Set only by a successful login, so getUser returns null until then.
	 */
	private String mUser;
	/**
	 * Becomes true only at the end of a successful login. Nothing in this class sets it back to
	 * false, including loginOut.
	 */
	private boolean mIsLogined;
	
	/**
	 * The HTTP endpoint comes from the login reply. sendMessage joins host and port into the
	 * "fileserver" attribute of media messages.
	 */
	private String mHttpIp;
	private int mHttpPort;
	/**
	 * The AS endpoint also comes from the login reply. As with the HTTP host, the value "local" is
	 * replaced by the connection's own IP.
	 */
	private String mAsIp;
	private int mAsPort;
	
	/**
	 * The real name from the login reply. It is kept here and also written to preferences under
	 * KEY_TRUENAME.
	 */
	private String mTrueName;
	/**
	 * Public and mutable. It supplies the msgtype for p2p text, picture, voice and video messages,
	 * so changing it changes all four at once.
	 */
	public String MSGTYPE = "text";
	
	/**
	 * App-private preferences opened in the constructor. login writes the real name here and
	 * sendMessage reads it as "fromname".
	 */
	private SharedPreferences sp;
	
	/**
	 * Builds the two class filters once for reuse and turns off roster loading at login on the
	 * given configuration, so Smack does not fetch a roster during login. XApplication must
	 * already be set up, because the preferences are fetched here.
	 */
	public GoComConnection(ConnectionConfiguration config) {
		super(config);
		mSysFilter = new PacketTypeFilter(Sys.class);
		mOrgFilter = new PacketTypeFilter(Org.class);
		config.setRosterLoadedAtLogin(false);
		
		sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
	}

	static{
		// Registers a parser for each custom element name, thirteen in all, with Smack's
		// process-wide ProviderManager when the class loads. Incoming elements are then parsed
		// into packet objects before any collector filter checks them.
		ProviderManager.getInstance().addPacketProvider("sys", new SysPacketProvider());
		ProviderManager.getInstance().addPacketProvider("org", new OrgPacketProvider());
		ProviderManager.getInstance().addPacketProvider("grp", new GrpPacketProvider());
		ProviderManager.getInstance().addPacketProvider("msg", new MsgPacketProvider());
		ProviderManager.getInstance().addPacketProvider("adb", new AdbPacketProvider());
		ProviderManager.getInstance().addPacketProvider("whitelist", new WhitelistPacketProvider());
		ProviderManager.getInstance().addPacketProvider("post", new PostPacketProvider());
		ProviderManager.getInstance().addPacketProvider("news", new NewsPacketProvider());
		ProviderManager.getInstance().addPacketProvider("sysmsg", new SysmsgPacketProvider());
		ProviderManager.getInstance().addPacketProvider("trs", new TrsPacketProvider());
		ProviderManager.getInstance().addPacketProvider("ack", new AckPacketProvider());
		ProviderManager.getInstance().addPacketProvider("biz", new BizPacketProvider());
		ProviderManager.getInstance().addPacketProvider("blog", new BlogPacketProvider());
	}
	
	/**
	 * Sends a challenge request with device attributes and returns the parsed reply. Only a
	 * missing reply or a result of "no" throws, so a reply with any other result is returned to
	 * the caller as it is.
	 */
	public Sys challenge() throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "challenge");
		sys.addDeviceAttribute();
		PacketCollector collector = createPacketCollector(mSysFilter);
		try {
			sendPacket(sys);
			// nextResult returns null when the timeout passes, and checkResult turns that null
			// into an XMPPException.
			sys = (Sys) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			checkResult(sys);
		}finally{
			collector.cancel();
		}
		return sys;
	}
	
	/**
	 * Works like challenge but adds one more check: a reply whose result is not ok is replaced by
	 * null. Callers therefore get an ok packet, null, or an exception on timeout or a "no" result.
	 */
	public Sys getGoComServer() throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getgocomserver");
		sys.addDeviceAttribute();
		PacketCollector collector = createPacketCollector(mSysFilter);
		try {
			sendPacket(sys);
			sys = (Sys) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			checkResult(sys);
			if(!sys.isResultAttrOk()){
				sys = null;
			}
		}finally{
			collector.cancel();
		}
		return sys;
	}

	/**
	 * Replaces Smack's login with a custom Sys login packet and ignores the resource argument. It
	 * is synchronized, so two logins on the same connection cannot overlap and interleave their
	 * field updates.
	 */
	@Override
	public synchronized void login(String username, String password, String resource) throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "login");
		sys.mAttris.addAttribute("password", password);
		// The password attribute is added before this check, but an empty or null password throws
		// before anything is sent.
		if(TextUtils.isEmpty(password)){
			throw new XMPPException("password is null");
		}
		sys.mAttris.addAttribute("pushtoken", "");
		sys.mAttris.addAttribute("userid", username);
		sys.mAttris.addAttribute("clientversion", VersionManager.getVersionManager().getNow_version());
		sys.addDeviceAttribute();
		
		PacketCollector collector = createPacketCollector(mSysFilter);
		try {
			sendPacket(sys);
			sys = (Sys) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			checkResult(sys);
			
			if(sys.isResultAttrOk()){
				GoComIMConfig config = GCApplication.getGoComIMConfig();
				// Looks up the configured IP in DirectSocketFactory.mapIp. With no mapping, or an
				// empty one, the configured IP itself is used; for example, config IP "a" with no
				// entry gives ip "a".
				String ip = DirectSocketFactory.mapIp.get(config.getIP());
				if(TextUtils.isEmpty(ip)){
					ip = config.getIP();
				}
				String httpip = sys.mAttris.getAttributeValue("httpip");
				// The value "local" means the service is on the same host as this connection. The
				// reply must carry httpip and asip, and numeric httpport and asport, otherwise
				// parseInt throws NumberFormatException.
				if(httpip.equals("local")){
					httpip =  ip;
				}
				mHttpIp = httpip;
				mHttpPort = Integer.parseInt(sys.mAttris.getAttributeValue("httpport"));
				
				String asip = sys.mAttris.getAttributeValue("asip");
				if(asip.equals("local")){
					asip = ip;
				}
				mAsIp = asip;
				mAsPort = Integer.parseInt(sys.mAttris.getAttributeValue("asport"));
				mTrueName = sys.mAttris.getAttributeValue("truename");
				// commit writes the real name synchronously, so a sendMessage that follows login
				// reads the new value as "fromname".
				SharedPreferences.Editor edit = sp.edit();
				edit.putString(SharedPreferenceManager.KEY_TRUENAME, mTrueName);
				edit.commit();
				// The user id and login flag are set last, so a reply that fails to parse leaves
				// the connection marked as not logged in.
				mUser = username;
				mIsLogined = true;
			}else{
				// A result that is neither "no" nor ok still fails the login, with the server's
				// "desc" as the message.
				throw new XMPPException(sys.mAttris.getAttributeValue("desc"));
			}
		}finally{
			collector.cancel();
		}
	}
	
	/**
	 * Sends a logout request for the current user and does not wait for a reply. It does not touch
	 * mUser or mIsLogined.
	 */
	public void loginOut(){
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "logout");
		sys.mAttris.addAttribute("username", getUser());
		sendPacket(sys);
	}
	
	/**
	 * Shared reply check: null means the server did not answer in time, and a result of "no"
	 * throws with the "reason" attribute. Any other result passes, including a missing result,
	 * which is why some callers also test isResultAttrOk.
	 */
	protected void checkResult(GoComPacket packet) throws XMPPException{
		if(packet == null){
            throw new XMPPException("No response from the server.");
        }
        if(packet.isResultAttrNo()){
        	throw new XMPPException(packet.mAttris.getAttributeValue("reason"));
        }
	}
	
	/**
	 * Returns Smack's reply timeout. Being protected, a subclass can change the wait for the
	 * methods that call it; challenge, getGoComServer, login and getKeyWords read
	 * SmackConfiguration directly and are not affected.
	 */
	protected long getReplayTimeOut(){
		return SmackConfiguration.getPacketReplyTimeout();
	}
	
	/**
	 * Returns the id unchanged. Methods that build uid, to or from attributes route ids through
	 * it, so a subclass can add a suffix in one place.
	 */
	public String addJidSuffix(String id){
		return id;
	}
	
	public String removeJidSuffix(String jid){
		return jid;
	}
	
	/**
	 * Returns the id stored by the custom login, not a Smack-formatted user, and null before
	 * login.
	 */
	@Override
	public String getUser(){
		return mUser;
	}
	
	public boolean isLogined(){
		return mIsLogined;
	}
	
	public String getHttpIp(){
		return mHttpIp;
	}

	public int getHttpPort(){
		return mHttpPort;
	}
	public String getAsIp(){
		return mAsIp;
	}
	public int getAsPort(){
		return mAsPort;
	}
	
	/**
	 * Asks for the offline-message summary of every message type for the current user. The reply,
	 * matched as a Msg packet by a GoComPacketFilter keyed on "offlinemsg", is the summary that
	 * getOfflineMessages takes.
	 */
	public Msg getUnreadMessages() throws XMPPException{
		Msg msg = new Msg();
		msg.mAttris.addAttribute("type", "getofflinemsg");
		msg.mAttris.addAttribute("uid", addJidSuffix(this.getUser()));
		msg.mAttris.addAttribute("msgtype", "all");
		
		PacketCollector collector  = createPacketCollector(new GoComPacketFilter(Msg.class, "offlinemsg"));
		try{
			sendPacket(msg);
			msg = (Msg) collector.nextResult(getReplayTimeOut());
			checkResult(msg);
		}finally{
			collector.cancel();
		}
		return msg;
	}
	
	/**
	 * Turns one summary entry into a fetch request covering the full id range ("0" to "0"). The
	 * uid comes from the entry's "from" attribute, and when an "appId" is also present it is added
	 * afterwards.
	 */
	public OfflineMsg getOfflineMessages(Msg unread)throws XMPPException{
		
		Msg msg = new Msg();
		msg.mAttris.addAttribute("type", "getofflinemsg");
		if(!TextUtils.isEmpty(unread.mAttris.getAttributeValue("from"))){
			msg.mAttris.addAttribute("uid", unread.mAttris.getAttributeValue("from"));
		}
		
		if(!TextUtils.isEmpty(unread.mAttris.getAttributeValue("appId"))){
			msg.mAttris.addAttribute("uid", unread.mAttris.getAttributeValue("appId"));
		}
		
		msg.mAttris.addAttribute("minmsgId", "0");
		msg.mAttris.addAttribute("maxmsgId", "0");
		String type = unread.mAttris.getAttributeValue("type");
		// The summary's "p2p" type maps to msgtype "msg"; any other type value is forwarded
		// unchanged.
		if("p2p".equals(type)) {
			msg.mAttris.addAttribute("msgtype", "msg");
		}else {
			msg.mAttris.addAttribute("msgtype", type);
		}
		// The reply is matched by class alone, so the first OfflineMsg packet to arrive answers
		// this request.
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(OfflineMsg.class));
		OfflineMsg result;
		try {
			sendPacket(msg);
			result = (OfflineMsg) collector.nextResult(getReplayTimeOut());
			checkResult(result);
		}finally{
			collector.cancel();
		}
		return result;
	}
	
	/**
	 * Marks offline messages of one type as read up to maxid, with minid fixed at "0" and id equal
	 * to maxid. It does not wait for a reply.
	 */
	public void updateOfflineMsg(String maxid,String msgtype){
		Msg msg = new Msg();
		msg.mAttris.addAttribute("type", "updateofflinemsg");
		msg.mAttris.addAttribute("msgtype", msgtype);
		msg.mAttris.addAttribute("id", maxid);
		msg.mAttris.addAttribute("minid", "0");
		msg.mAttris.addAttribute("maxid",maxid);
		
		sendPacket(msg);
	}
	/**
	 * Picks the message id from the first non-empty of "Id", "msgId" and "id". If all are empty,
	 * the chat update is sent without an id attribute.
	 */
	public void updateMsg(BaseMsg packet){
		Msg msg = new Msg();
		msg.mAttris.addAttribute("type", "updatemsg");
		msg.mAttris.addAttribute("msgtype", "chat");
		if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("Id")))
			msg.mAttris.addAttribute("id", packet.mAttris.getAttributeValue("Id"));
		else if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("msgId")))
			msg.mAttris.addAttribute("id", packet.mAttris.getAttributeValue("msgId"));
		else  if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("id")))
			msg.mAttris.addAttribute("id", packet.mAttris.getAttributeValue("id"));
		sendPacket(msg);
	}	
	/**
	 * Same id lookup as updateMsg, but the update is tagged msgtype "biz".
	 */
	public void updateMsgForNews(BaseMsg packet){
		Msg msg = new Msg();
		msg.mAttris.addAttribute("type", "updatemsg");
		msg.mAttris.addAttribute("msgtype", "biz");
		if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("Id")))
			msg.mAttris.addAttribute("id", packet.mAttris.getAttributeValue("Id"));
		else if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("msgId")))
			msg.mAttris.addAttribute("id", packet.mAttris.getAttributeValue("msgId"));
		else  if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("id")))
			msg.mAttris.addAttribute("id", packet.mAttris.getAttributeValue("id"));

		sendPacket(msg);
	}

	/**
	 * Lists members under a parent id, with an optional domain. It returns an empty immutable list
	 * when the result is not ok, so callers must not add to the returned list.
	 */
	public List<Departmember> getDepartmembers(String id, String domain) throws XMPPException{
		Org org = new Org();
		org.mAttris.addAttribute("type", "departmembers");
		org.mAttris.addAttribute("parentid", id);
		if(domain != null){
			org.mAttris.addAttribute("domain", domain);
		}
		
		PacketCollector collector = createPacketCollector(mOrgFilter);
		try {
			sendPacket(org);
			org = (Org) collector.nextResult(getReplayTimeOut());
			checkResult(org);
			if(org.isResultAttrOk()){
				return org.getDepartMembers();
			}
		}finally{
			collector.cancel();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Does not call checkResult: a timeout yields false rather than an exception. parseBoolean
	 * gives true only for "true" in any case, so a missing "inlist" is also false, and the boxed
	 * result is never null.
	 */
	public Boolean checkWhitelist(String uid) throws XMPPException{
		Whitelist whitelist = new Whitelist();
		whitelist.mAttris.addAttribute("type", "checkwhitelist");
		whitelist.mAttris.addAttribute("myid", GCApplication.getLocalUser());
		whitelist.mAttris.addAttribute("uid", uid);
		
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(Whitelist.class));
		Boolean isIn = false;
		try {
			sendPacket(whitelist);
			whitelist = (Whitelist) collector.nextResult(getReplayTimeOut());
			if(whitelist != null){
				isIn = Boolean.parseBoolean(whitelist.mAttris.getAttributeValue("inlist"));
			}
		} finally{
			collector.cancel();
		}
		return isIn;
	}

	/**
	 * Sends a whitelist request from the local user to userid with a memo. It throws only on
	 * timeout or a "no" result.
	 */
	public void requestWhitelist(String userid,String msg) throws XMPPException{
		Whitelist whitelist = new Whitelist();
		whitelist.mAttris.addAttribute("type", "whitelistrequest");
		whitelist.mAttris.addAttribute("fromid", GCApplication.getLocalUser());
		whitelist.mAttris.addAttribute("toid", userid);
		whitelist.mAttris.addAttribute("memo", msg);
		
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(Whitelist.class));
		try {
			sendPacket(whitelist);
			whitelist = (Whitelist) collector.nextResult(getReplayTimeOut());
			checkResult(whitelist);
		} finally{
			collector.cancel();
		}
	}

	/**
	 * The approval names userid as fromid, the one who asked, and the local user as toid, the
	 * reverse of requestWhitelist.
	 */
	public void WhitelistApprove(String userid) throws XMPPException{
		Whitelist whitelist = new Whitelist();
		whitelist.mAttris.addAttribute("type", "whitelistapprove");
		whitelist.mAttris.addAttribute("fromid", userid);
		whitelist.mAttris.addAttribute("toid", GCApplication.getLocalUser());
		sendPacket(whitelist);
		
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(Whitelist.class));
		try {
			sendPacket(whitelist);
			whitelist = (Whitelist) collector.nextResult(getReplayTimeOut());
			checkResult(whitelist);
		} finally{
			collector.cancel();
		}
	}

	/**
	 * Uses the same Org class filter and result handling as getDepartmembers. Domains come back as
	 * Departmember entries, or as an empty immutable list when the result is not ok.
	 */
	public List<Departmember> getDomains() throws XMPPException{
		Org org = new Org();
		org.mAttris.addAttribute("type", "getdomains");
		org.mAttris.addAttribute("uid", GCApplication.getLocalUser());
		
		PacketCollector collector = createPacketCollector(mOrgFilter);
		try {
			sendPacket(org);
			org = (Org) collector.nextResult(getReplayTimeOut());
			checkResult(org);
			if(org.isResultAttrOk()){
				return org.getDepartMembers();
			}
		}finally{
			collector.cancel();
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the reply's group list without an ok test; only a timeout or a "no" result throws.
	 */
	public List<Group> getGroups() throws XMPPException{
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getmygroups");
		grp.mAttris.addAttribute("userid", getUser());
		
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Grp.class, "getmygroups"));
		try{
			sendPacket(grp);
			grp = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(grp);
			return grp.getGroups();
		}finally{
			collector.cancel();
		}
	}

	/**
	 * The filter gets its own copy of the request attributes (type and guid), made before sending,
	 * so the reply is matched against the group asked for. The whole reply packet is returned.
	 */
	public Grp getGroupMembers(String gid) throws XMPPException{
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getmembers");
		grp.mAttris.addAttribute("guid", gid);
		AttributeHelper attrs = new AttributeHelper();
		attrs.addAttributesByAttrs(grp.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Grp.class, attrs));
		try{
			sendPacket(grp);
			grp = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(grp);
		}finally{
			collector.cancel();
		}
		return grp;
	}

	/**
	 * Same guid-based matching as getGroupMembers. The reply's attributes are wrapped in a new
	 * Group.
	 */
	public Group getGroupInfo(String gid) throws XMPPException{
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getgrpinfo");
		grp.mAttris.addAttribute("guid", gid);
		AttributeHelper attrs = new AttributeHelper();
		attrs.addAttributesByAttrs(grp.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Grp.class, attrs));
		try{
			sendPacket(grp);
			grp = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(grp);
			return new Group(grp.mAttris);
		}finally{
			collector.cancel();
		}
	}
	
	/**
	 * Managers are added to the packet before the type and guid attributes, which are then copied
	 * into the filter's attribute set.
	 */
	public void setGrpManager(List<User> users, String gid) throws XMPPException{
		Grp grp = new Grp();
		grp.addGrpManagers(users);
		grp.mAttris.addAttribute("type", "updatemanager");
		grp.mAttris.addAttribute("guid", gid);
		AttributeHelper attrs = new AttributeHelper();
		attrs.addAttributesByAttrs(grp.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Grp.class, attrs));
		try{
			sendPacket(grp);
			grp = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(grp);
		}finally{
			collector.cancel();
		}
	}

	/**
	 * The search is limited to the local user's domain via getDomain, so
	 * GCApplication.getLocalUser must be set. The reply is matched by an OrgTypePacketFilter for
	 * "search".
	 */
	public List<Departmember> searchDepartmembers(String key) throws XMPPException{
		Org org = new Org();
		org.mAttris.addAttribute("type", "search");
		org.mAttris.addAttribute("key", key);
		org.mAttris.addAttribute("domain", getDomain());
		
		PacketCollector collector = createPacketCollector(new OrgTypePacketFilter("search"));
		try{
			sendPacket(org);
			org = (Org) collector.nextResult(getReplayTimeOut());
			checkResult(org);
			return org.getDepartMembers();
		}finally{
			collector.cancel();
		}
	}

	/**
	 * Copies the card's fields into an update request, with uid taken from getUser, and waits for
	 * a Sys reply matched by a SysTypePacketFilter for "updateuser".
	 */
	public void setVCard(GoComVCard card) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type ", "updateuser");
		sys.mAttris.addAttribute("sign ", card.mSign);
		
		sys.mAttris.addAttribute("sex", card.mSex);
		sys.mAttris.addAttribute("faxnumber", card.mFaxNum);
		sys.mAttris.addAttribute("zip", card.mPostCode);
		sys.mAttris.addAttribute("uid", getUser());
		sys.mAttris.addAttribute("duty", card.mDuty);
		sys.mAttris.addAttribute("mobile", card.mMobile);
		sys.mAttris.addAttribute("email", card.mEmail);
		sys.mAttris.addAttribute("gender", card.mGender);
		sys.mAttris.addAttribute("needapprove", card.mNeedapprove);
		sys.mAttris.addAttribute("isopen", card.mIsopen);
		sys.mAttris.addAttribute("cansearch", card.mCansearch);
		PacketCollector collector = createPacketCollector(new SysTypePacketFilter("updateuser"));
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(sys);
		}finally{
			collector.cancel();
		}	
	}
	/**
	 * Maps the reply attributes onto a new card. Several fields are assigned twice and the later
	 * line wins, so mDepart ends with the "department" value even when "depart" was set.
	 */
	public GoComVCard getVCard(String uid) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getuserinfo");
		sys.mAttris.addAttribute("uid", uid);
		
		AttributeHelper attrs = new AttributeHelper();
		attrs.addAttributesByAttrs(sys.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Sys.class, attrs));
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			// Runs before checkResult, so a timeout is logged as "null" before the exception is
			// thrown.
			Log.e("XMPPDEBUG", "-------result--------getVCard"+sys);
			checkResult(sys);
			
			GoComVCard vcard = new GoComVCard(uid);
			vcard.mName = sys.mAttris.getAttributeValue("name");
			vcard.mDepart = sys.mAttris.getAttributeValue("depart");
			vcard.mDuty = sys.mAttris.getAttributeValue("duty");
			vcard.mMobile = sys.mAttris.getAttributeValue("mobile");
			vcard.mEmail = sys.mAttris.getAttributeValue("email");
			vcard.mWorkCell = sys.mAttris.getAttributeValue("workcell");
			vcard.mFaxNum = sys.mAttris.getAttributeValue("faxnum");
			vcard.mCPhone = sys.mAttris.getAttributeValue("cphone");
			vcard.mSex = sys.mAttris.getAttributeValue("sex");
		
			String userdetail = sys.mAttris.getAttributeValue("userdetail");
			vcard.mType = sys.mAttris.getAttributeValue("type");
			vcard.mResult = sys.mAttris.getAttributeValue("result");
			vcard.mUid = sys.mAttris.getAttributeValue("uid");
			vcard.mUsername = sys.mAttris.getAttributeValue("username");
			vcard.mDepart = sys.mAttris.getAttributeValue("department");
			vcard.mSign = sys.mAttris.getAttributeValue("sign");
			vcard.mTimestamp = sys.mAttris.getAttributeValue("timestamp");
			vcard.mGender = sys.mAttris.getAttributeValue("gender");
			vcard.mNeedapprove =sys.mAttris.getAttributeValue("needapprove");
			vcard.mIsopen =sys.mAttris.getAttributeValue("isopen");
			vcard.mCansearch = sys.mAttris.getAttributeValue("cansearch");
			vcard.mGender = sys.mAttris.getAttributeValue("gender");
			// An empty or missing "needapprove" defaults to "true"; other values are copied as
			// they are.
			vcard.mNeedapprove = TextUtils.isEmpty(sys.mAttris.getAttributeValue("needapprove"))?"true":sys.mAttris.getAttributeValue("needapprove");
			vcard.mIsopen = sys.mAttris.getAttributeValue("isopen");
			vcard.mCansearch = sys.mAttris.getAttributeValue("cansearch");
			vcard.mFullPath = sys.mAttris.getAttributeValue("fullpath");
			vcard.setUserDetail(userdetail);
			return vcard;
			
		}finally{
			collector.cancel();
		}	
	}	
	
	/**
	 * Asks the server to update the timestamp for the given user and does not wait for a reply.
	 */
	public void updateTimestamp(String uid) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "updatetimestamp");
		sys.mAttris.addAttribute("uid", addJidSuffix(uid));
		sendPacket(sys);
	}	

	/**
	 * Unlike checkResult alone, this also throws, with no message, when the result is anything but
	 * ok.
	 */
	public void setSign(String sign) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "sign");
		sys.mAttris.addAttribute("uid", addJidSuffix(getUser()));
		sys.mAttris.addAttribute("sign", sign);
		
		PacketCollector collector = createPacketCollector(new SysTypePacketFilter("sign"));
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(sys);
			if(!sys.isResultAttrOk()){
				throw new XMPPException();
			}
		}finally{
			collector.cancel();
		}	
	}
	
	/**
	 * Same as updateTimestamp(uid), but for the logged-in user.
	 */
	public void updateTimestamp() throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "updatetimestamp");
		sys.mAttris.addAttribute("uid", addJidSuffix(getUser()));
		
		sendPacket(sys);
	}
	
	/**
	 * The gid argument is sent as the "uid" attribute. Users are returned only on an ok result,
	 * otherwise an empty immutable list.
	 */
	public List<User> getWhitelist(String gid) throws XMPPException{
		Whitelist whitelist = new Whitelist();
		whitelist.mAttris.addAttribute("type", "getwhitelist");
		whitelist.mAttris.addAttribute("uid", gid);
		
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(Whitelist.class));
		try{
			sendPacket(whitelist);
			whitelist = (Whitelist) collector.nextResult(getReplayTimeOut());

			Log.e("XMPPDEBUG", "-------result--------getwhitelist"+whitelist);
			checkResult(whitelist);
			if(whitelist.isResultAttrOk()){
				return whitelist.getWhiteListUsers();
			}
		}finally{
			collector.cancel();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Reads the server variable "whitelistopen" and returns its raw "value" string. The reply is
	 * matched against a copy of the name and type attributes.
	 */
	public String ifWhiteListOpen() throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getsrvar");
		sys.mAttris.addAttribute("name", "whitelistopen");
		AttributeHelper attrs = new AttributeHelper();
		attrs.addAttributesByAttrs(sys.mAttris);
		
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Sys.class, attrs));
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(sys);
			return sys.mAttris.getAttributeValue("value");
		}finally{
			collector.cancel();
		}	
	}
	
	/**
	 * Returns the whole Biz reply for the channel id, matched by a GoComPacketFilter keyed on
	 * "getbizinfo".
	 */
	public Biz getChannelInfo(String id) throws XMPPException{
		Biz biz = new Biz();
		biz.mAttris.addAttribute("type", "getbizinfo");
		biz.mAttris.addAttribute("bizid", id);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Biz.class, "getbizinfo"));
		try{
			sendPacket(biz);
			biz = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(biz);
		}finally{
			collector.cancel();
		}
		return biz;
	}
	
	/**
	 * The filter gets a copy of the request attributes through the AttributeHelper constructor, so
	 * the reply is matched against the same type and uid.
	 */
	public String getSign(String uid) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getsign");
		sys.mAttris.addAttribute("uid", addJidSuffix(uid));
		
		GoComPacketFilter filter = new GoComPacketFilter(Sys.class, new AttributeHelper(sys.mAttris));
		PacketCollector collector = createPacketCollector(filter);
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(sys);
			return sys.mAttris.getAttributeValue("sign");
		}finally{
			collector.cancel();
		}	
	}
	
	/**
	 * The reply's attributes are not read here. Once the reply passes checkResult, the shared
	 * Notify.getInstance() is returned.
	 */
	public Notify getReceiveNewMessageNotify(String uid) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getnotifysettings");
		sys.mAttris.addAttribute("userid", addJidSuffix(uid));
		
		PacketCollector collector = createPacketCollector(mSysFilter);
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(sys);
			return Notify.getInstance();
		}finally{
			collector.cancel();
		}
	}
	
	/**
	 * usertype must not be null. "user" sends a suffixed id and no usertype attribute. "global"
	 * sends id "global" with usertype "user". Any other value, for example "group", sends the raw
	 * id with that usertype.
	 */
	public void setReceiveNewMessageNotify(String id,String usertype,String notify,String uid) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "updatenotifysetting");
		sys.mAttris.addAttribute("userid",addJidSuffix(uid));
		
		if(usertype.equals("user")){
			sys.mAttris.addAttribute("id", addJidSuffix(id));
		}else if(usertype.equals("global")){
			sys.mAttris.addAttribute("id", "global");
			sys.mAttris.addAttribute("usertype",  "user");
		}else{
			sys.mAttris.addAttribute("id", id);
			sys.mAttris.addAttribute("usertype", usertype);
		}
		sys.mAttris.addAttribute("notify", notify);
		
		PacketCollector collector = createPacketCollector(mSysFilter);
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(sys);
		}finally{
			collector.cancel();
		}
	}
	
	/**
	 * Builds AddressBooks from the four lists in the reply: departments, users, groups and
	 * discussions.
	 */
	public AddressBooks getAddressBooks() throws XMPPException{
		Adb adb = new Adb();
		adb.mAttris.addAttribute("type", "getaddressbooks");
		adb.mAttris.addAttribute("uid", getUser());
		
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Adb.class, "getaddressbooks"));
		try{
			sendPacket(adb);
			adb = (Adb) collector.nextResult(getReplayTimeOut());
			checkResult(adb);
			return new AddressBooks(adb.getDepartmemberts(),adb.getUsers(),adb.getGroups(),adb.getDiscussions());
		}finally{
			collector.cancel();
		}	 
	}
	
	public String getKeyWords(String version) throws XMPPException{
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getkeywords");
		sys.mAttris.addAttribute("version", version);

		PacketCollector collector = createPacketCollector(mSysFilter);
		try{
			sendPacket(sys);
			sys = (Sys) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if(sys == null){
				throw new XMPPException("No response from the server.");
			}
			if(!sys.isResultAttrNo()){
				return null;
			}
			// Version and keys are joined with the literal "!~~~~!" separator, so one string
			// carries both and a caller must split on it.
			return sys.mAttris.getAttributeValue("version") + "!~~~~!" + sys.mAttris.getAttributeValue("keys");
		}finally{
			collector.cancel();
		}
	}

	/**
	 * Null or empty lists are skipped. It throws, with no message, unless the result is ok.
	 */
	public void modifyWhiteList(ArrayList<String> addWhiteList,ArrayList<String> deleteWhiteList) throws XMPPException{
		Whitelist wl = new Whitelist();
		wl.mAttris.addAttribute("type", "modifywhitelist");
		wl.mAttris.addAttribute("uid", getUser());
		if(addWhiteList != null && addWhiteList.size() > 0){
			wl.mAddWhiteList.addAll(addWhiteList);
		}
		if(deleteWhiteList != null && deleteWhiteList.size() > 0){
			wl.mDeleteWhiteList.addAll(deleteWhiteList);
		}
		
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Whitelist.class, "modifywhitelist"));
		try{
			sendPacket(wl);
			wl = (Whitelist) collector.nextResult(getReplayTimeOut());
			checkResult(wl);
			if(!wl.isResultAttrOk()){
				throw new XMPPException();
			}
		}finally{
			collector.cancel();
		}
	}
	
	/**
	 * Null collections are skipped. It throws, with no message, unless the reply's result is ok.
	 */
	public void modifyAddressBooks(Collection<String> addDepartIds,Collection<String> addUserIds,Collection<String> addGroupIds,Collection<String> addDiscussIds,
			Collection<String> deleteDepartIds,Collection<String> deleteUserIds,Collection<String> deleteGroupIds,Collection<String> deleteDiscussIds) throws XMPPException{
		Adb adb = new Adb();
		adb.mAttris.addAttribute("type", "modifyaddressbooks");
		adb.mAttris.addAttribute("uid", getUser());
		
		if(addDepartIds != null){
			adb.mAddDeparts.addAll(addDepartIds);
		}
		if(addUserIds != null){
			// Removes the local user from the caller's own collection, so the argument is changed.
			// An unmodifiable collection throws UnsupportedOperationException here.
			addUserIds.remove(getUser());
			adb.mAddUsers.addAll(addUserIds);
		}
		if(addGroupIds != null){
			adb.mAddGroups.addAll(addGroupIds);
		}
		if(addDiscussIds != null){
			adb.mAddDiscussions.addAll(addDiscussIds);
		}
		if(deleteDepartIds != null){
			adb.mDeleteDeparts.addAll(deleteDepartIds);
		}
		if(deleteUserIds != null){
			adb.mDeleteUsers.addAll(deleteUserIds);
		}
		if(deleteGroupIds != null){
			adb.mDeleteGroups.addAll(deleteGroupIds);
		}
		if(deleteDiscussIds != null){
			adb.mDeleteDiscussions.addAll(deleteDiscussIds);
		}
		
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Adb.class, "modifyaddressbooks"));
		try{
			sendPacket(adb);
			adb = (Adb) collector.nextResult(getReplayTimeOut());
			checkResult(adb);
			if(!adb.isResultAttrOk()){
				throw new XMPPException();
			}
		}finally{
			collector.cancel();
		}
	}
	
	// From types: 1 p2p, 2 and 3 group chats, 5 biz channel.
	// Message types: 1 text, 2 voice, 3 picture, 4 video, 5 file, 15 information.
	public void sendMessage(XMessage param){
		// Builds one packet in three steps: choose the packet kind by from type, attach the body
		// by message type, then add the common sender attributes.
		GoComPacket comPacket = null;
		int type = param.getType();
		// p2p messages become Msg packets. Text, picture, voice and video all use MSGTYPE, file
		// uses "offline_send", and type 15 uses "information".
		if(param.getFromType() == 1){
			comPacket = new Msg();
			comPacket.mAttris.addAttribute("type", "p2p");
			comPacket.mAttris.addAttribute("to", addJidSuffix(param.getOtherSideId()));
			if(type == 1){
				comPacket.mAttris.addAttribute("msgtype", MSGTYPE);
			}else if(type == 3){
				comPacket.mAttris.addAttribute("msgtype", MSGTYPE);
			}else if(type == 2){
				comPacket.mAttris.addAttribute("msgtype", MSGTYPE);
			}else if(type == 4){
				comPacket.mAttris.addAttribute("msgtype", MSGTYPE);
			}else if(type == 5){
				comPacket.mAttris.addAttribute("msgtype", "offline_send");
			}else if(type == 15){
				// A type 15 message must be a GCMessage, or this cast throws ClassCastException.
				// Extension strings 2 to 4 fill sourceid, source and memo; strings 0 and 1 plus
				// the two getExtString2 values build the information sub-element.
				GCMessage gcMsg = (GCMessage)param;
				Msg msg = (Msg)comPacket;
				msg.mAttris.addAttribute("msgtype", "information");
				msg.mAttris.addAttribute("sourceid", gcMsg.getExtString(2));
				msg.mAttris.addAttribute("source", gcMsg.getExtString(3));
				msg.mAttris.addAttribute("memo", gcMsg.getExtString(4));
				PlainDomStruct subElement = PlainDomStruct.buildInfoSubElement(gcMsg.getExtString(0), gcMsg.getExtString(1), 
						gcMsg.getExtString2(0),gcMsg.getExtString2(1));
				msg.addSubElement(subElement);
			}
		}
		else if(param.getFromType() == 2){
			// Group chats become Grp packets keyed by guid. The packet's own "type" carries the
			// kind: "msg" for text, picture, voice and video, "offline_send" for file,
			// "information" for type 15.
			comPacket = new Grp();
			comPacket.mAttris.addAttribute("guid", param.getOtherSideId());
			if(type == 1){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 3){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 2){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 4){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 5){
				comPacket.mAttris.addAttribute("type", "offline_send");
			}else if(type == 15){
				comPacket.mAttris.addAttribute("type", "information");
				GCMessage gcMsg = (GCMessage)param;
				Grp grp = (Grp)comPacket;
				grp.mAttris.addAttribute("msgtype", "information");
				grp.mAttris.addAttribute("sourceid", gcMsg.getExtString(2));
				grp.mAttris.addAttribute("source", gcMsg.getExtString(3));
				grp.mAttris.addAttribute("memo", gcMsg.getExtString(4));
				PlainDomStruct subElement = PlainDomStruct.buildInfoSubElement(gcMsg.getExtString(0), gcMsg.getExtString(1), 
						gcMsg.getExtString2(0),gcMsg.getExtString2(1));
				grp.addSubElement(subElement);
			}
		}
		else if(param.getFromType() == 3){
			// From type 3 builds exactly the same Grp packet as from type 2.
			comPacket = new Grp();
			comPacket.mAttris.addAttribute("guid", param.getOtherSideId());
			if(type == 1){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 3){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 2){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 4){
				comPacket.mAttris.addAttribute("type", "msg");
			}else if(type == 5){
				comPacket.mAttris.addAttribute("type", "offline_send");
			}else if(type == 15){
				comPacket.mAttris.addAttribute("type", "information");
				GCMessage gcMsg = (GCMessage)param;
				Grp grp = (Grp)comPacket;
				grp.mAttris.addAttribute("msgtype", "information");
				grp.mAttris.addAttribute("sourceid", gcMsg.getExtString(2));
				grp.mAttris.addAttribute("source", gcMsg.getExtString(3));
				grp.mAttris.addAttribute("memo", gcMsg.getExtString(4));
				PlainDomStruct subElement = PlainDomStruct.buildInfoSubElement(gcMsg.getExtString(0), gcMsg.getExtString(1), 
						gcMsg.getExtString2(0),gcMsg.getExtString2(1));
				grp.addSubElement(subElement);
			}
		}
		else if(param.getFromType() == 5){
			// Channel messages become Biz packets of type "p2b" addressed by appid, with a
			// media-specific msgtype. Type 15 gets no msgtype here.
			comPacket = new Biz();
			comPacket.mAttris.addAttribute("appid", param.getOtherSideId());
			comPacket.mAttris.addAttribute("type", "p2b");
			if(type == 1){
				comPacket.mAttris.addAttribute("msgtype", "text");
			}else if(type == 3){
				comPacket.mAttris.addAttribute("msgtype", "custompic");
			}else if(type == 2){
				comPacket.mAttris.addAttribute("msgtype", "voice");
			}else if(type == 4){
				comPacket.mAttris.addAttribute("msgtype", "video");
			}else if(type == 5){
				comPacket.mAttris.addAttribute("msgtype", "file");
			}
		}
		
		// Text content becomes a text sub-element for Msg and Grp packets; a Biz packet carries it
		// as its body instead.
		if(type == 1){
			if(param.getFromType() == 1){
				Msg msg = (Msg)comPacket;
				PlainDomStruct child = PlainDomStruct.buildTextSubElement(param.getContent());
				msg.addSubElement(child);
			}
			else if(param.getFromType() == 2 ||
					param.getFromType() == 3){
				Grp grp = (Grp)comPacket;
				PlainDomStruct child = PlainDomStruct.buildTextSubElement(param.getContent());
				grp.addSubElement(child);
			}
			else if(param.getFromType() == 5){
				Biz biz = (Biz)comPacket;
				biz.setBody(param.getContent());
			}
		}
		else{
			if(type != 15){
				comPacket.mAttris.addAttribute("fileserver", mHttpIp+":"+mHttpPort);
			}
			
			// Pictures get a photo sub-element holding the file name. Biz packets get no
			// sub-element here.
			if(type == 3){
				if(param.getFromType() == 1){
					Msg msg = (Msg)comPacket;
					PlainDomStruct child = PlainDomStruct.buildPhotoSubElement(param.getFileName());
					msg.addSubElement(child);
				}
				else if(param.getFromType() == 2 ||
						param.getFromType() == 3){
					Grp grp = (Grp)comPacket;
					PlainDomStruct child = PlainDomStruct.buildPhotoSubElement(param.getFileName());
					grp.addSubElement(child);
				}
			}
			else if(type == 2){
				if(param.getFromType() == 1){
					Msg msg = (Msg)comPacket;
					// Voice files are named with ".amr" appended and carry their length as a
					// string: file "abc" with 7 seconds gives "abc.amr", "7", "amr".
					PlainDomStruct child = PlainDomStruct.buildSoundSubElement(param.getFileName()+".amr",
							String.valueOf(param.getVoiceSeconds()),"amr");
					msg.addSubElement(child);
				}
				else if(param.getFromType() == 2 ||
						param.getFromType() == 3){
					Grp grp = (Grp)comPacket;
					PlainDomStruct child = PlainDomStruct.buildSoundSubElement(param.getFileName()+".amr",
							String.valueOf(param.getVoiceSeconds()),"amr");
					grp.addSubElement(child);
				}
			}
			else if(type == 4){
				if(param.getFromType() == 1){
					Msg msg = (Msg)comPacket;
					// The file name is passed as both arguments of the movie sub-element, with the
					// length in seconds and the format "mp4".
					PlainDomStruct child = PlainDomStruct.buildMovieSubElement(param.getFileName(),
							param.getFileName(),String.valueOf(param.getVideoSeconds()),"mp4");
					msg.addSubElement(child);
				}
				else if(param.getFromType() == 2 ||
						param.getFromType() == 3){
					Grp grp = (Grp)comPacket;
					PlainDomStruct child = PlainDomStruct.buildMovieSubElement(param.getFileName(),
							param.getFileName(),String.valueOf(param.getVideoSeconds()),"mp4");
					grp.addSubElement(child);
				}
			}
			else if(type == 5){
				if(param.getFromType() == 1){
					// Files travel as attributes rather than a sub-element. The uuid is new on
					// every call, so sending the same message twice gives two uuids, while filetag
					// stays the message id.
					comPacket.mAttris.addAttribute("filename", param.getDisplayName());
					comPacket.mAttris.addAttribute("url", param.getFileName());
					comPacket.mAttris.addAttribute("filesize", String.valueOf(param.getFileSize()));
					comPacket.mAttris.addAttribute("uuid", UUID.randomUUID().toString());
					comPacket.mAttris.addAttribute("filetag", param.getId());
				}
				else if(param.getFromType() == 2 ||
						param.getFromType() == 3){
					Grp grp = (Grp)comPacket;
					
					grp.mAttris.addAttribute("filename", param.getDisplayName());
					grp.mAttris.addAttribute("url", param.getFileName());
					grp.mAttris.addAttribute("filesize", String.valueOf(param.getFileSize()));
					grp.mAttris.addAttribute("uuid", UUID.randomUUID().toString());
					grp.mAttris.addAttribute("filetag", param.getId());
				}
			}
		}
		
		// Common to every packet: tag is the message id, from is the local user, and fromname is
		// the stored real name, "" if login never stored one.
		comPacket.mAttris.addAttribute("tag", param.getId());
		comPacket.mAttris.addAttribute("from", addJidSuffix(getUser()));
		String name = sp.getString(SharedPreferenceManager.KEY_TRUENAME, "");
		comPacket.mAttris.addAttribute("fromname", name);
		comPacket.mAttris.addAttribute("receipt", "false");
		// Formats the send time in the default time zone to whole seconds; milliseconds are
		// dropped.
		comPacket.mAttris.addAttribute("datetime", DF_MSGTIME.format(new Date(param.getSendTime())));
		sendPacket(comPacket);
	}
	
	/**
	 * Sends the same request as getGroups but reads a stream of replies. Each "getmygroups" packet
	 * becomes a Discussion until a "sendok" packet ends the loop.
	 */
	public List<Discussion> getDiscussions() throws XMPPException{
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getmygroups");
		grp.mAttris.addAttribute("userid", getUser());
		
		PacketCollector collector = createPacketCollector(new PacketFilter() {
			
			@Override
			public boolean accept(Packet packet) {
				// Accepts both the item replies and the closing "sendok" packet, so one collector
				// receives the whole stream.
				if(packet instanceof Grp){
					Grp g = (Grp)packet;
					String type = g.mAttris.getAttributeValue("type");
					if("getmygroups".equals(type) || "sendok".equals(type)){
						return true;
					}
				}
				return false;
			}
		});
		try {
			sendPacket(grp);
			List<Discussion> discussions = new ArrayList<Discussion>();
			while(true){
				// Each wait has its own timeout, so the total time grows with the number of items.
				// If "sendok" never comes, the loop ends with an exception and the items collected
				// so far are dropped.
				grp = (Grp) collector.nextResult(getReplayTimeOut());
				checkResult(grp);
				String type = grp.mAttris.getAttributeValue("type");
				if("sendok".equals(type)){
					break;
				}
				discussions.add(new Discussion(grp.mAttris));
			}
			return discussions;
		}finally{
			collector.cancel();
		}
	}
	
	/**
	 * The group id is a random UUID made on the client and returned after the server accepts.
	 * count is the number of user ids, and names come from mapIdToName, null for ids it lacks.
	 */
	public String createGroup(String name,List<String> userids,HashMap<String,String> mapIdToName) throws XMPPException{
		String id = UUID.randomUUID().toString();
		
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "newgroup");
		grp.mAttris.addAttribute("guid", id);
		grp.mAttris.addAttribute("name", name);
		grp.mAttris.addAttribute("creator", getUser());
		grp.mAttris.addAttribute("domain", getDomain());
		grp.mAttris.addAttribute("grptype", "1");
		grp.mAttris.addAttribute("open", "true");
		grp.mAttris.addAttribute("count", String.valueOf(userids.size()));
		// The group type, open flag and catalog are fixed values for groups created from this
		// client.
		grp.mAttris.addAttribute("catalog", "其他");
		grp.mAttris.addAttribute("from", "client");
		
		for(String userid : userids){
			grp.mUsers.add(new User(userid,mapIdToName.get(userid)));
		}
		
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Grp.class, "newgroup"));
		try{
			sendPacket(grp);
			grp = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(grp);
		}finally{
			collector.cancel();
		}
		return id;
	}
	
	public void reviseGroup(String id,Collection<String> addUserId,Collection<String> deleteUserids) throws XMPPException{
		// When both adds and deletes are given, the invite is sent first through a recursive call
		// with no deletes. For example, add {a,b} and delete {c} send invite "a,b", then
		// removeuser "c".
		if(addUserId != null && addUserId.size() > 0 && deleteUserids != null){
			// One packet carries one type: the invite goes first as a request of its own.
			reviseGroup(id, addUserId, null);
			addUserId = null;
		}
		Grp grp = new Grp();
		PacketCollector collect = null;
		if(addUserId != null && addUserId.size() > 0){
			grp.mAttris.addAttribute("type", "invite");
			grp.mAttris.addAttribute("guid", id);
			grp.mAttris.addAttribute("manager", getUser());
			grp.mAttris.addAttribute("from", "client");
			
			int i = 0;
			// Joins the ids with commas and no trailing comma, for example [a, b, c] gives
			// "a,b,c".
			StringBuffer sb = new StringBuffer();
			for(String userId : addUserId){
				if(i == 0){
					sb.append(userId);
				}else{
					sb.append(",").append(userId);
				}
				i++;
			}
			grp.mAttris.addAttribute("userid", sb.toString());
			collect = createPacketCollector(new GoComPacketFilter(Grp.class, "invite"));
		}
		// A non-null but empty delete collection still sends a removeuser packet, with an empty
		// userid.
		if(deleteUserids != null){
			grp.mAttris.addAttribute("type", "removeuser");
			grp.mAttris.addAttribute("guid", id);
			grp.mAttris.addAttribute("manager", getUser());
			grp.mAttris.addAttribute("from", "client");
			
			int i = 0;
			StringBuffer sb = new StringBuffer();
			for(String userId : deleteUserids){
				if(i == 0){
					sb.append(userId);
				}else{
					sb.append(",").append(userId);
				}
				i++;
			}
			grp.mAttris.addAttribute("userid", sb.toString());
			collect = createPacketCollector(new GoComPacketFilter(Grp.class, "removeuser"));
		}
		try{
			sendPacket(grp);
			grp = (Grp) collect.nextResult(getReplayTimeOut());
			checkResult(grp);
		}finally{
			collect.cancel();
		}
	}

	/**
	 * Removes the local user from the group and waits for the reply matched by "quitgroup".
	 */
	public void exitGroup(String gid) throws XMPPException {
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "quitgroup");
		grp.mAttris.addAttribute("guid", gid);
		grp.mAttris.addAttribute("userid", getUser());
		grp.mAttris.addAttribute("from", "client");
		
		PacketCollector collect = createPacketCollector(new GoComPacketFilter(Grp.class, "quitgroup"));
		try{
			sendPacket(grp);
			grp = (Grp) collect.nextResult(getReplayTimeOut());
			checkResult(grp);
		}finally{
			collect.cancel();
		}
	}
	/**
	 * Sends the local user as the one dismissing the group and waits for the reply matched by
	 * "dismissgroup".
	 */
	public void dismissGroup(String gid) throws XMPPException{
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "dismissgroup");
		grp.mAttris.addAttribute("guid", gid);
		grp.mAttris.addAttribute("userid", getUser());
		grp.mAttris.addAttribute("from", "client");
		
		PacketCollector collect = createPacketCollector(new GoComPacketFilter(Grp.class, "dismissgroup"));
		try{
			sendPacket(grp);
			grp = (Grp) collect.nextResult(getReplayTimeOut());
			checkResult(grp);
		}finally{
			collect.cancel();
		}
	}

	/**
	 * Only the name changes. The other group attributes are copied from the existing Group, with
	 * "open" defaulting to "true" when empty, and it throws unless the result is ok.
	 */
	public void changeGroupInfo(String newName, Group group) throws XMPPException{
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "updategroup");
		grp.mAttris.addAttribute("guid", group.getId());
		grp.mAttris.addAttribute("name", newName);
		grp.mAttris.addAttribute("grptype", group.getAttris().getAttributeValue("grptype"));
		grp.mAttris.addAttribute("open", TextUtils.isEmpty(group.getAttris().getAttributeValue("open"))?"true":group.getAttris().getAttributeValue("open"));
		grp.mAttris.addAttribute("count", String.valueOf(group.getTotalCount()));
		grp.mAttris.addAttribute("catalog", group.getAttris().getAttributeValue("catalog"));
		grp.mAttris.addAttribute("from", "client");
		grp.mAttris.addAttribute("descrption", group.getAttris().getAttributeValue("descrption"));
		
		PacketCollector collect = createPacketCollector(new GoComPacketFilter(Grp.class, "updategroup"));
		try{
			sendPacket(grp);
			grp = (Grp) collect.nextResult(getReplayTimeOut());
			checkResult(grp);
			if(!grp.isResultAttrOk()){
				throw new XMPPException();
			}
		}finally{
			collect.cancel();
		}
	}
	/**
	 * Reports the app version with only the device type attribute and does not wait for a reply.
	 */
	public void appUpdata(String version) {
		Sys sys=new Sys();
		sys.mAttris.addAttribute("version", version);
		sys.mAttris.addAttribute("type", "mobileversion");
		sys.addOnlyDevicetype();
		sendPacket(sys);
	}
	/**
	 * Acts only on one-to-one messages; an empty group id means p2p. It sends a receipt that the
	 * file was received on mobile, using the message id as both filetag and uuid.
	 */
	public void sendReceiveFile(GCMessage message){
		if(TextUtils.isEmpty(message.getGroupId())){
			Msg trs=new Msg();
			String to =addJidSuffix( message.getUserId());
			String from =addJidSuffix( GCApplication.getLocalUser());
			String filename=message.getDisplayName();
			// The sender name comes from GCUserBaseInfoProvider, not from the preferences that
			// sendMessage reads.
			String fromname = GCUserBaseInfoProvider.getInstance().loadUserName(GCApplication.getLocalUser());
			trs.mAttris.addAttribute("type", "p2p");
			trs.mAttris.addAttribute("msgtype", "offline_success_receive");
			trs.mAttris.addAttribute("from", from);
			trs.mAttris.addAttribute("to", to);
			trs.mAttris.addAttribute("receivetype", "mobile");
			trs.mAttris.addAttribute("filename", filename);
			trs.mAttris.addAttribute("fromname", fromname);
			trs.mAttris.addAttribute("filetag", message.getId());
			trs.mAttris.addAttribute("filesize", String.valueOf(message.getFileSize()));
			trs.mAttris.addAttribute("uuid", message.getId());
			sendPacket(trs);	
		}
	}
	
	/**
	 * Each check request is sent without a collector; any answers come in through the registered
	 * packet providers.
	 */
	public void checkPost(){
		Post post = new Post();
		post.mAttris.addAttribute("type", "check");
		sendPacket(post);
	}
	
	public void checkMail(){
		Mail mail = new Mail();
		mail.mAttris.addAttribute("type", "check");
		sendPacket(mail);
	}
	public void checkNews(){
		News news = new News();
		news.mAttris.addAttribute("type", "check");
		sendPacket(news);
	}
	
	public void checkSysmsg(){
		Sysmsg sys = new Sysmsg();
		sys.mAttris.addAttribute("type", "check");
		sendPacket(sys);
	}
	
	/**
	 * Sends a Sys packet the caller built in full; nothing is added here and no reply is awaited.
	 */
	public void changPWD(Sys sys){
		sendPacket(sys);
	}
	
	/**
	 * Catches the XMPPException from a timeout or a "no" result and returns null, so null means
	 * either failure or a reply with no "rights" attribute.
	 */
	public String getRights(String uid){
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type","getrights");
		sys.mAttris.addAttribute("uid", uid);
		
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Sys.class, new AttributeHelper(sys.mAttris)));
		
		String rights = null;
		try {
			sendPacket(sys);
			sys = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(sys);
			rights = sys.mAttris.getAttributeValue("rights");
		} catch (XMPPException e) {
			e.printStackTrace();
		}finally{
			collector.cancel();
		}
		return rights;
	}
	
	/**
	 * Returns the text after the first '@' of the local user, so "u@d" gives "d". With no '@',
	 * indexOf gives -1 and the whole id comes back.
	 */
	public String getDomain(){
		String id = GCApplication.getLocalUser();
		int pos = id.indexOf("@");
		return id.substring(pos + 1);
	}
	/**
	 * A public static format shared by every connection. Its pattern gives second precision, and
	 * the default locale is fixed when the class loads.
	 */
	public static SimpleDateFormat DF_MSGTIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
