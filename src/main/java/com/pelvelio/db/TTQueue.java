/*
 * Holds constants shared across the program: queue prefixes and separators, mode and status codes,
 * command names, sleep and timeout lengths, file paths, remote endpoints, and one static map.
 * Every field is static, so code reads them through the class without creating an instance.
 * SubChlObj uses IMPORT_EXCEPTION as a log marker, MSG_TYPE_AT_SSC_MSG to route frames and
 * PUB_OBJ_TYPE_WEBSOCKET_CONNECT as its type.
 */
package com.pelvelio.db;

import java.util.concurrent.ConcurrentHashMap;

public class TTQueue {

	/**
	 * The read prefix "00" is itself a prefix of this write prefix "000", so a startsWith test for
	 * the read prefix also matches written entries; the longer prefix has to be tested first.
	 */
	public static final String TT_QUEUE_PREFIX_W = "000";

	/**
	 * Each single-digit marker is a prefix of its doubled form ("1" of "11", "2" of "22"), so
	 * matching must try the longer form first or compare whole values.
	 */
	public static final String TT_QUEUE_PREFIX_W_SUCESS_POS = "1";
	public static final String TT_QUEUE_PREFIX_W_SUCESS_R_POS = "11";
	public static final String TT_QUEUE_PREFIX_R = "00";

	public static final String TT_QUEUE_PREFIX_R_SUCESS_POS = "2";
	public static final String TT_QUEUE_PREFIX_R_SUCESS_R_POS = "22";

	/**
	 * None of the separators in this class ("!", ":", "#", ";", ",") is a regex metacharacter, so
	 * String.split treats each of them literally.
	 */
	public static final String TT_QUEUE_SPLITER = "!";
	/**
	 * 消息队列头部标识
	 */
	public static final String TT_QUEUE_PREFIX_CONFIRM = "CONFIRM!";
	/**
	 * These two queue modes reuse 1 and 2, which in the TT_MODE_ codes below mean write and
	 * read-tree, so a bare value cannot show which set it came from.
	 */
	public static final int TT_QUEUE_MODE_W = 1;
	public static final int TT_QUEUE_MODE_R = 2;
	public static final int TT_QUEUE_DEFULT_LEN = 10;
	public static final int TT_QUEUE_DEFULT_LEN_2 = 5;
	public static final int TT_QUEUE_DEFULT_TURN_LEN = 9;
	public static final int TT_MODE_READ = 0;
	public static final int TT_MODE_WRITE = 1;
	public static final int TT_MODE_READ_TREE = 2;
	public static final int TT_MODE_READ_WRITE = 3;
	public static final int TT_MODE_READM_WRITE = 4;
	public static final int DEFULT_TT_OUT_TIMES = 5;
	/**
	 * Has the same value as DEFULT_10000_INTERVAL and DEFULT_RESEND_INTERVAL but is a separate
	 * constant, so changing one leaves the others alone.
	 */
	public static final long DEFULT_TT_TIME_OUT = 10000;
	public static final int DEFULT_WARM_MSG_COUNT = 1000;

	public static final String TT_KEY_WORDS = "ttkey";
	public static final int SSC_MSG_COUNT = 99;
	/**
	 * The two SSC separators differ, so text can be split on ";" first and each piece then split
	 * on ","; SPLITER_SSC_CMD repeats the same ",".
	 */
	public static final String SSC_MSG_SEPARATOR = ";";
	public static final String SSC_MSG_FIELD_SEPARATOR = ",";

	public static final int DEFULT_TT_SEND_THREAD = 5;

	public static final int DEFULT_TT_READ_THREAD = 5;

	/**
	 * Kept as text, like IS_RELEASE, so callers compare strings, not numbers.
	 */
	public static final String TT_QUEUE_DEFULT_VALUE = "99999";

	public static final String SPLITER = ":";
	public static final String SPLITER_SECOND = "#";
	public static final String SPLITER_SSC_CMD = ",";

	public static final String ZIM_LOGIN = "zimLogin";
	public static final String ZIM_LOGOUT = "zimLogout";
	public static final String ZIM_IS_ID_LOGOUT = "zimisIdLogout";
	public static final String ZIM_GET_ALL_IMR = "zimGetAllIMR";
	public static final String ZIM_REFRESH_IMR = "zimRefreshIMR";

	public static final String ZIM_QUERY_JID = "queryJid";
	public static final String ZIM_SAVE_RECORD = "saveZimRecord";
	public static final String ZIM_RESET_ALL = "resetAll";

	public static final String ZIM_TX_LOGIN = "zimTXLogin";
	public static final String ZIM_TX_LOGOUT = "zimTXLogout";

	public static final String ZIM_TX_SEND = "zimTXSend";
	public static final String ZIM_TX_REV = "zimTXRev";
	public static final String ZIM_TX_CHECK = "zimTXCheck";

	public static final String ZIM_WX_LOGIN = "zimWXLogin";
	public static final String ZIM_WX_LOGOUT = "zimWXLogout";

	public static final String ZIM_TX_OUT_CALL = "zimTXOutCall";

	public static final String ZIM_DIRECT_SEND_MSG = "ZIM_DIRECT_S_MSG";

	public static final String ZIM_WX_PUBLIC_VOICE = "ZIM_WX_PUBLIC_VOICE";
	public static final String ZIM_WX_PUBLIC_TXT = "ZIM_WX_PUBLIC_TXT_MSG";
	public static final String ZIM_WX_PUBLIC_LOGIN = "ZIM_WX_PUBLIC_LOGIN";

	public static final String ZIM_TX_INIT_QQ_CHAT = "initQQChat";
	public static final String ZIM_TX_GET_AVAILABLE_QQ_NO = "getAvailableQQ";
	public static final String ZIM_TX_ASSIGN_AND_CHECK_QQ_NO = "checkAndAssignQQ";
	public static final String ZIM_TX_SEND_MSG = "sendQQMsg";
	public static final String ZIM_TX_SEND_MSGS = "sendQQMsgs";

	public static final String ZIM_WX_SEND_MSGS = "sendWXMsgs";

	public static final String ZIM_REQ_LOGIN_IMG = "zimReqLoginImg";

	public static final String ZIM_FETION_LOGIN = "zimFetionLogin";
	public static final String ZIM_EMAIL_LOGIN = "zimEmailLogin";

	public static final String ZIM_WEIBO_LOGIN = "zimWeiBoLogin";

	public static final String ZIM_UPDATE_ROBOT = "updateRobot";
	public static final String ZIM_TALK_TO_ROBOT = "talkToRobot";

	public static final String ZIM_SAVE_SESSION_INFO = "ZING_MSG_SESSION_INFO";

	public static final String ZIM_SAVE_MYD = "SAVE_MYD";
	public static final String ZIM_SAVE_BUSINESS_AGENT = "SAVE_BUSINESS_AGENT";

	public static final String ZIM_SERVER_LOG = "zimServerLog";

	public static final String AT_KEEP_ALIVE = "ATKeepAlive";

	public static final String ZIM_LOAD_VIDEO_CONF = "zimLoadVideoConf";
	public static final String ZIM_GEN_CONF_FILE = "zimGenConf";

	/**
	 * Shared by all threads. ConcurrentHashMap allows concurrent reads and writes but rejects null
	 * keys and null values.
	 */
	public static ConcurrentHashMap<String, String> ansConfMap = new ConcurrentHashMap<String, String>();

	/**
	 * Declares Exception although its body is empty, so any code that constructs it must still
	 * handle or rethrow that exception.
	 */
	public TTQueue() throws Exception {
	}

	/**
	 * Two constants, GET and POST, for choosing how a request is sent.
	 */
	public enum TX_METHOD {
		GET, POST
	}

	/**
	 * As constant expressions, these final strings are copied into the classes that use them, so
	 * those classes must be rebuilt after a value changes.
	 */
	public final static String baseConfPath = "/usr/local/tomcat/webapps/manager/";

	public static final String TX_SOURCE_FILE_PATH = "/usr/local/nginx/html/ZDesk/js/1.js";

	public static final String TX_JPG_FILE_PATH = "/usr/local/nginx/html/checkJpg/";
	/**
	 * A drive-style path, unlike the Unix-style paths around it, so it resolves only on that kind
	 * of file system.
	 */
	public static final String TX_JPG_FILE_PATH_WX = "c://";

	public static final String TX_HOST = "http://d.web2.qq.com";
	/**
	 * Not final, so any code can reassign it at run time; its value is built once, when the class
	 * initializes, by appending a path to TX_HOST.
	 */
	public static String TX_REFER = TX_HOST
			+ "/proxy.html?v=20110331002&callback=1&id=2";
	public static String TX_REFER_PAGE = "https://ui.ptlogin2.qq.com/cgi-bin/login?daid=164&target=self&style=5&mibao_css=m_webqq&appid=1003903&enable_qlogin=0&no_verifyimg=1&s_url=http%3A%2F%2Fweb2.qq.com%2Floginproxy.html&f_url=loginerroralert&strong_login=1&login_state=10&t=20130723001";
	/**
	 * Like the other non-final endpoints here, it is shared across threads without
	 * synchronization, so a reassignment on one thread is not guaranteed to be visible on another.
	 */
	public static String GET_FRIENDS_URL = "http://s.web2.qq.com/api/get_user_friends2";

	public static String GET_FRIENDS_URL2 = "http://web2-b.qq.com/api/get_user_friends";

	public static String ALLOW_ADD_URL = "http://s.web2.qq.com/api/allow_and_add2";

	public static String SEARCH_QQ_BY_ACOUNT = "http://s.web2.qq.com/api/search_qq_by_uin2";

	public static String GET_QQ_LEVEL2 = "http://s.web2.qq.com/api/get_qq_level2";

	public static String GET_NICK_URL = "http://s.web2.qq.com/api/get_single_long_nick2";

	public static String ADD_NEED_VERIFY2_URL = "http://s.web2.qq.com/api/add_need_verify2";

	public static String ADD_NO_VERIFY_URL = "http://s.web2.qq.com/api/add_no_verify2";

	public static String ALLOW_Info2_URL = "http://s.web2.qq.com/api/get_allow_info2";

	public static String GET_STRANGER_INFO2_URL = "http://s.web2.qq.com/api/get_stranger_info2";

	public static String GET_FRIEND_UIN2_URL = "http://s.web2.qq.com/api/get_friend_uin2";

	/**
	 * The next value is this one with a port appended; they are independent fields, so changing
	 * one does not update the other.
	 */
	public static String WM_QQ_CHECK_IP = "10.15.0.75";
	public static String WM_QQ_CHECK_CSR_IP = "10.15.0.75:443";

	/**
	 * Three distinct codes with no 0, so an unset int field matches none of them.
	 */
	public static final int NIO_MSG_BEING = 1;
	public static final int NIO_MSG_END = 2;
	public static final int NIO_MSG_ERROR = 3;

	public static final long MSG_SLEEP_100 = 100;

	public static final int INT_200 = 200;

	public static final long DEFULT_MSG_SLEEP_INTERVAL = 200;

	public static final long DEFULT_SLEEP_INTERVAL = 2000;
	public static final long DEFULT_LONG_SLEEP_INTERVAL = 20000;
	/**
	 * 20 * 60 * 1000 evaluates to 1,200,000, which is twenty minutes when read as milliseconds.
	 */
	public static final long DEFULT_FORWARD_INTERVALx = 20 * 60 * 1000;
	/**
	 * 180000 is three minutes when read as milliseconds.
	 */
	public static final long DEFULT_LOG_WARN_INTERVAL = 180000;

	/**
	 * Named after their values. DEFULT_2000_INTERVAL equals DEFULT_SLEEP_INTERVAL above and
	 * DEFULT_10000_INTERVAL equals DEFULT_RESEND_INTERVAL, yet each is its own constant.
	 */
	public static final long DEFULT_1000_INTERVAL = 1000;
	public static final long DEFULT_3000_INTERVAL = 3000;
	public static final long DEFULT_2000_INTERVAL = 2000;
	public static final long DEFULT_10000_INTERVAL = 10000;
	public static final long DEFULT_25000_INTERVAL = 25000;
	public static final long DEFULT_RESEND_INTERVAL = 10000;

	public static final int DEFULT_THREAD_LOGOUT_MSG_TIMES = 5;

	public static final String DEFULT_IMR_ROOT = "im";

	/**
	 * A string, not a boolean, so a check must compare text, as in "false".equals(IS_RELEASE).
	 */
	public static final String IS_RELEASE = "false";

	public static final int INIT_STATUS_NO = 0;

	public static final int INIT_STATUS_CONNECT = 1;

	/**
	 * SubChlObj.getType returns this value; the next constant is the HTTP kind.
	 */
	public static final int PUB_OBJ_TYPE_WEBSOCKET_CONNECT = 1;

	public static final int PUB_OBJ_TYPE_HTTP_CONNECT = 2;

	public static final String MSG_SERV_FAILINBOUND_CLOSE_MSG = "ZING_MSG_SERV_FAILINBOUND_CLOSE";

	/**
	 * SubChlObj matches this with indexOf, so any message body that contains the text counts, not
	 * only a body equal to it.
	 */
	public final static String MSG_TYPE_AT_SSC_MSG = "SSC_AT_MSG";
	public final static String MSG_TYPE_AT_XMPP_MSG = "AT_XMPP_MSG";
	public final static String MSG_TYPE_AT_XMPP_MSG_LOGOUT = "AT_XMPP_MSG_LOGOUT";

	/**
	 * SubChlObj puts this text in front of some log lines and writes the same text literally in
	 * others, so a log search for it finds both kinds.
	 */
	public static final String IMPORT_EXCEPTION = "!!!Exxception";

	public static final String INTERFACE_METHOD_WX_MESSAGE = "transferInformationByService";
	public static final String INTERFACE_METHOD_WX_CHECKSIGNATURE = "checkSignature";

	public static final String INTERFACE_METHOD_WX_QUEUE = "WX_Q";
	
	public static final String INTERFACE_METHOD_WX_END = "WX_END";
	
	/**
	 * The STATUS, ID, TIMESTAMP, TIMEOUT_ALERT and SSCNUM_OPENID values below all begin with this
	 * text, so splitting a key on it also breaks those suffixes apart.
	 */
	public static final String MEMCACHE_SPLITOR = "_ZSP_";
	public static final String MEMCACHE_SPLITOR_STATUS = "_ZSP_STATUS";
	public static final String MEMCACHE_CO_STATUS_BOT = "CO_STATUS_BOT";
	public static final String MEMCACHE_CO_STATUS_INBOUND = "CO_STATUS_INBOUND";
	public static final String MEMCACHE_SPLITOR_ID = "_ZSP_ID";
	public static final String MEMCACHE_SPLITOR_TIMESTAMP = "_ZSP_TIMESTAMP";
	public static final String MEMCACHE_SPLITOR_TIMEOUT_ALERT = "_ZSP_TIMEOUTALERT";
	/**
	 * Equals "false" + MEMCACHE_SPLITOR + "false", so splitting it on the splitter yields two
	 * "false" parts.
	 */
	public static final String MEMCACHE_SPLITOR_TIMEOUT_ALERT_INIT = "false_ZSP_false";
	public static final String MEMCACHE_SPLITOR_SSCNUM_OPENID = "_ZSP_SSCNUM_OPENID";
	/**
	 * Unlike the entries above, these three contain no _ZSP_ text.
	 */
	public static final String MEMCACHE_SPLITOR_ENTRANCE_BOT_NEXT_NODE = "BOT_NEXT_NODE";
	public static final String MEMCACHE_SPLITOR_ENTRANCE_BOT_BEGIN_TIME = "BOT_BEGIN_TIME";
	public static final String MEMCACHE_SPLITOR_ENTRANCE_BOT_TALK_COUNT = "BOT_TALK_COUNT";
	
}
