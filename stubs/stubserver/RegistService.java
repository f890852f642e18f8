// Stand-in for the organisation's registration web service (port 9901), a small working replacement on this machine: sends codes for sign-up and password reset, registers users, resets passwords, and serves the security pages that lead to the app's register and reset screens.
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class RegistService {

	static final int PORT = 9901;
	private static final String REST = "/GoComWebService/restful/GoComeRestful/";
	private static final String PAGES = "/SecurityCenter/security/m/";

	private StubServer mServer;
	private HttpServer mHttp;
	private Random mRandom = new Random();
	// mobile -> the last code sent to it, until it is used
	Map<String, String> mCodes = new ConcurrentHashMap<String, String>();

	RegistService(StubServer server) {
		mServer = server;
	}

	void start() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		mHttp.createContext(REST, this::rest);
		mHttp.createContext(PAGES, this::page);
		mHttp.start();
	}

	void stop() {
		mHttp.stop(0);
	}

	private void rest(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")){
			int eq = pair.indexOf('=');
			if(eq > 0){
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String method = exchange.getRequestURI().getPath().substring(REST.length());
		String reply;
		if(method.equals("getRegistCode")){
			reply = registCode(form.get("moblie"));
		}else if(method.equals("userRegist")){
			reply = result(userRegist(form.get("username"), form.get("password"), form.get("mobile"), form.get("code")));
		}else if(method.equals("getResetCode")){
			reply = resetCode(form.get("moblie"));
		}else if(method.equals("resetPassword")){
			reply = result(resetPassword(form.get("password"), form.get("mobile"), form.get("code")));
		}else{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		StubServer.send(exchange, "application/json", reply);
	}

	/** Result 1: code sent; 0: the number is registered; 3: no number. */
	private String registCode(String mobile) {
		if(mobile == null || mobile.isEmpty()){
			return codeReply("", 3);
		}
		if(mServer.findUser(mobile) != null){
			return codeReply("", 0);
		}
		return codeReply(newCode(mobile), 1);
	}

	/** 3: registered; 1: the number is registered; 2: the name is taken; 0: wrong code. */
	private int userRegist(String username, String password, String mobile, String code) {
		if(mServer.findUser(mobile) != null){
			return 1;
		}
		synchronized(mServer.mUsers){
			for(User u : mServer.mUsers.values()){
				if(u.mTrueName.equals(username)){
					return 2;
				}
			}
		}
		if(!mCodes.remove(mobile, code)){
			return 0;
		}
		// the account is the number, shown under the chosen name
		User user = new User();
		user.mId = mobile;
		user.mPassword = password;
		user.mTrueName = username;
		user.mMobile = mobile;
		user.mEmail = "";
		user.mDuty = "";
		user.mSex = "";
		mServer.mUsers.put(user.mId, user);
		return 3;
	}

	/** Result 3: code sent; 0: no user has the number; 4: no number. */
	private String resetCode(String mobile) {
		if(mobile == null || mobile.isEmpty()){
			return codeReply("", 4);
		}
		if(mServer.findUser(mobile) == null){
			return codeReply("", 0);
		}
		return codeReply(newCode(mobile), 3);
	}

	/** 1: password changed; 0: wrong code; 2: no user has the number. */
	private int resetPassword(String password, String mobile, String code) {
		if(!mCodes.remove(mobile, code)){
			return 0;
		}
		User user = mServer.findUser(mobile);
		if(user == null){
			return 2;
		}
		user.mPassword = password;
		return 1;
	}

	private String newCode(String mobile) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mCodes.put(mobile, code);
		return code;
	}

	private static String codeReply(String code, int result) {
		return "{\"code\":\"" + code + "\",\"result\":\"" + result + "\"}";
	}

	private static String result(int result) {
		return "{\"result\":\"" + result + "\"}";
	}

	/** The register page and the reset page, each a link to the app's own screen. */
	private void page(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PAGES.length());
		String link = name.equals("reset_1.jsp") ? "<a href=\"app://register\">手机号码注册</a>"
				: name.equals("pwdreset.jsp") ? "<a href=\"app://pwdreset\">通过手机号码重置密码</a>" : null;
		if(link == null){
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		StubServer.send(exchange, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>" + link + "</body></html>");
	}
}
