/*
 * Collects the app's shared constants: message codes for download progress and errors, server
 * endpoint URLs, preference and key strings, answer-option codes, welcome-screen states and
 * fragment identifiers. Every URL is built by prefixing HOST_URL, which is read once when the
 * class is initialised. Changing the host at run time therefore has no effect on the URLs already
 * built here.
 */
package com.ralnetro.gcymobileclass.constant;

/**
 * Has only static final fields and no methods, so nothing here needs an instance.
 */
public class Constants {

	public final static int TAG_VIDELIST = 100;
	
	public final static int TAG_NEWVIDELIST = 101;
	
	public static final int UPDATE_PROGRESS = 2;
	
	public static final int DOWNLOAD_COMPLETE = 3;
	
	public static final int NETWORK_ERROR = 0;

	/**
	 * JsonDataService reports this code to its listener when a request finishes with a null
	 * result.
	 */
	public static final int SERVER_ERROR = 1;
	
	// The server's address: the setting gcy.host.url (a JVM system property), the campus server by default.
	public static final String HOST_URL = System.getProperty("gcy.host.url", "http://192.168.2.115");
	
	//登录界面的url
		public static final String LOGIN_URL_1 = HOST_URL+ "/api.php?method=login&user_name=";
		/**
		 * LOGIN_URL_1 ends with "user_name=", so a name must follow it. This part starts with '&',
		 * so it goes after that name and before the password.
		 */
		public static final String LOGIN_URL_2 = "&user_password=";
		
		//登录界面的url
		public static final String LOGIN_URL = HOST_URL+ "/login.php";
		
		//注册界面的url
		public static final String REGIST_URL = HOST_URL+ "/regist.php";
		
		//注册界面的url
		public static final String REGIST_URL_1 = HOST_URL+ "/api.php?method=regist&user_name=";
		public static final String REGIST_URL_2 = "&user_password=&user_phone&user_email=&regist_time=";
		
		
		//用户信息的url
		public static final String PERSON_URL = HOST_URL+ "/getUserMessageAll.php";
		//课程信息的url
		public static final String COURSE_URL = HOST_URL+ "/api.php?method=course";
		//班级信息的url
		public static final String CLASS_URL_1 = HOST_URL+ "/api.php?method=class&channel_id=";
		//获取用户旗下的所有班级的所有直播地址信息的url
		public static final String CLASS_VIDEO_URL_ALL = HOST_URL+ "/getUserClassVideoAll.php";
		//获取用户_id旗下的所有班级的所有直播地址信息的url
		public static final String CHANNEL_ID_VIDEO_URL_ALL = HOST_URL+ "/getChannelVideoAll.php";
		/**
		 * Like CLASS_URL_1 and VIDEO_URL_1, this ends with an id parameter name, so the caller
		 * must append the id value.
		 */
		public static final String CHANNEL_VIDEO_URL_ALL = HOST_URL+ "/api.php?method=channelVideosList&channel_id=";	
		//上传错题集url
		public static final String SUBMIT_URL = HOST_URL + "/user.php";
		//更新获取PhotoUrl的url
		public static final String PHOTO_URL = HOST_URL + "/getPhotoUrl.php";
		//获取全部的txt文档的url
		public static final String URL_ALL_TXTS = HOST_URL + "/get_all_txt_file.php";
		//SharedPreferences的文件名
		public static final String PREFERENCE_NAME = "SaveSetting";
		//存放错题集的文件名
		public static final String ErrorFilename = "My_WrongSet.txt";
		//课程分类
		public static final String VIDEO_URL_ALL = HOST_URL + "/api.php?method=videosList";
		//课程分类
		public static final String VIDEO_URL_1 = HOST_URL + "/api.php?method=videoList&class_id=";
		//获取课程录像Url的url
		public static final String SYS_URL = HOST_URL + "/getVideoUrl.php";
		//自动答题设置
		public static final String CONFIG_AUTO2CHECK = "config_auto2check";
		/**
		 * These automatic-answer setting keys hold no values themselves; the settings are stored
		 * and read under these names.
		 */
		public static final String CONFIG_AUTO2NEXT = "config_auto2next";
		public static final String CONFIG_AUTO2ADDERROR = "config_auto2adderror";
		//下载是否选择WIFI
		public static final String DOWNLOAD_WITH_WIFI = "DOWNLOAD_WITH_WIFI";
		//播放是否选择WIFI
		public static final String PLAY_WITH_WIFI = "PLAY_WITH_WIFI";
		
		
		 //提交按钮的选择项
		public  static final int OPTION_ORDER = 1;
		/**
		 * The option codes 1 to 8 are all distinct, so a switch over them can tell each submit
		 * choice apart.
		 */
		public  static final int OPTION_RDM = 2;
		public  static final int OPTION_TEST = 3;
		public  static final int OPTION_WRONGEXERCISE = 4;
		public  static final int OPTION_TEST_CARD = 5;
		public  static final int OPTION_PRACTICE = 6;
		public  static final int OPTION_EXAM = 7;
		public  static final int OPTION_EXAM_CARD = 8;
		
		//欢迎界面状态归为16，否则18(注册、登录、注销、自动登陆)
		public  static final int WELCOME_NOT_LOGIN = 16;
		public  static final int WELCOME_LOGINED = 18;
		
		/**
		 * Each of these key strings equals its own field name, so a value stored under one
		 * constant is read back through the same constant.
		 */
		public static final String EMAIL = "EMAIL";
		
		public static final String PASSWORD = "PASSWORD";
		
		public static final String PHONE = "PHONE";
		
		public static final String REGIST_TIME = "REGIST_TIME";
		
		public static final String USER_NAME = "USER_NAME";
		
		public static final String DOWNLOAD_VIDEO = "DOWNLOAD_VIDEO";
		
		public static final String SUBJECT_NAME = "SUBJECT_NAME";
		
		public static final String COURSE_ID = "COURSE_ID";
		
		public static final String CLASS_TITLE = "CLASS_TITLE";
		
		public static final String SUBMIT_ANSWER_URL = HOST_URL + "/option_answer.php";
		//本地数据的存放路径
		public static final String LOCAL_DATA_PATH = "/GCY";

		public static final int MODE = 999;
		
		/**
		 * Constants.HOST_URL is the same field as the unqualified HOST_URL used elsewhere in this
		 * class.
		 */
		public final static String GET_ALL_STUDENTS = Constants.HOST_URL+"/get_all_students.php";
		//所有班级信息的url
		public static final String CLASS_URL_ALL = HOST_URL+ "/getUserClassAll.php";

		public static final String VIDEO_NAME = "VIDEO_NAME";
		
		public static final String VIDEO_URL = "VIDEO_URL";
		
		/**
		 * The fragment ids 240 to 244 are consecutive and distinct, so one switch can select among
		 * them.
		 */
		public final static int FRAGMENT_CLASS = 240;

		public final static int FRAGMENT_VIDEO = 241;
				
		public final static int FRAGMENT_SETTING = 242;
		
		public final static int FRAGMENT_ABOUT = 243;
		
		public final static int FRAGMENT_VIDEO_DOWNLOADED = 244;
	}
