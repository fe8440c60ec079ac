/*
 * App-wide static values: server address fields, message codes used as Handler what values,
 * attribute codes, date and number formatters, and servlet names. The ip, port, rootUrl and
 * servlet name fields are mutable; the codes and the fixed server name and port are final.
 */
package com.oblania.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class Pub {
	public static String ip;
	public static String port;
	public static String rootUrl;
	/**
	 * Fixed host and port, kept apart from the mutable ip, port and rootUrl above.
	 */
	public final static String SERVER_NAME = "www.server.example";
	public final static String SERVER_PORT = "80";

	public final static String kmsx_zc = "0";
	public final static String kmsx_fz = "1";
	public final static String kmsx_qy = "3";
	public final static String kmsx_sy = "5";

	// 设置页面动态参数
	public final static int SETTINGFINISH = 32;
	/**
	 * These int codes share one space with every code below; each value from 1 to 51 except 31 is
	 * used exactly once, so a handler switch can tell them apart.
	 */
	public final static int TIMETASK = 33;
	public final static int CHANGERSTATE = 34;
	public final static int SERVERFINISH = 38;
	// 网点设置
	public final static int QUXIAN = 40;
	public final static int WDFUJG = 41;
	public final static int QXZPSC = 42;
	public final static int IS_IDUPLOAD_OK = 43;
	public final static int GETCORPLIST = 35;
	public final static int CHECKQY = 36;
	public final static int GTFWJG = 37;
	public final static int GETWDKF = 39;

	public final static int ISREADORDEL = 44;
	public final static int USSERVERFINISH = 45;
	public final static int GETCORPLISTDATA = 46;
	public final static int LEAVEWORDS = 47;
	public final static int BUSINESSCOORP = 48;// 企业会计建账信息

	public final static int GETSIGNORG = 49;
	public final static int SINGORG = 50;
	public final static int SCWJCLXX = 51;

	// 年月日格式
	public static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	// 年月日时分秒st格式
	public static SimpleDateFormat format1 = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	// 年月日，时分秒公司名称格式
	public static SimpleDateFormat format2 = new SimpleDateFormat(
			"HH:mm:ss yyyy年MM月dd日");
	// 年月日
	public static SimpleDateFormat format3 = new SimpleDateFormat("yyyy年MM月dd日");
	// 年月 时分秒
	public static SimpleDateFormat format4 = new SimpleDateFormat(
			"yyyy年MM月dd日  HH:mm:ss");
	// yyyy-mm
	public static SimpleDateFormat format5 = new SimpleDateFormat("yyyy-MM");
	// yyyy-mm-dd
	public static SimpleDateFormat format7 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * All these formatters are shared static SimpleDateFormat instances, which are not
	 * thread-safe, so threads must not use the same one at once.
	 */
	public static SimpleDateFormat format6 = new SimpleDateFormat("yyyy年MM月");
	// 数字格式
	public static DecimalFormat df = new DecimalFormat("0000");
	/**
	 * df pads to four digits and df1 to three: 7 becomes 0007 and 007.
	 */
	public static DecimalFormat df1 = new DecimalFormat("000");
	/**
	 * Groups thousands and always shows two decimals: 1234.5 gives 1,234.50, while 0.5 gives .50
	 * with no leading zero.
	 */
	public static DecimalFormat df2 = new DecimalFormat(",###.00");


	/**
	 * 辅助线程结束点
	 */
	public final static int btnfinish = 27;
	public final static int findfinish = 24;
	public final static int rb = 25;
	public final static int yb = 26;
	public final static int personmanager = 28;
	public final static int personsetting = 29;
	public final static int BAIDUMAP = 30;
	/**
	 * 功能
	 */
	public final static int LOGIN = 1;// 登录界面功能执行后结束点
	public final static int ZCFZ = 2;// 资产负债表
	public final static int LR = 3;// 利润表
	public final static int XJLL = 4;// 现金流量表
	public final static int MX = 5;// 项目明细表
	public final static int REG = 6;// 快速注册
	public final static int UPLOAD = 7;
	public final static int SCAN_OK = 8;
	public final static int LOADPIC = 9;// 加载图片
	public final static int TAKE_PHOTO = 10;// 拍照开始点
	public final static int UPLOAD_FAIL = 11;// 上传图片失败时
	public final static int SEND = 12;// 发送消息
	public final static int IDENTIFY = 13;// 获取验证码
	public final static int MODIFY = 14;// 修改密码
	public final static int IS_UPLOADING = 15;// 判断上传过程中是否又点击上传按钮
	public final static int RE_UPLOAD = 16;// 撤回按钮
	public final static int UPLOAD_SUCCESS = 17;// 上传成功结束点
	public final static int INFO_SYS = 18;// 系统信息获取完毕
	public final static int INFO_PROCESS = 19;// 流程信息获取完毕
	public final static int PICKER_IMAGE = 20;// 选择图片
	public final static int SERVICE = 21;// 开启得到版本更新等后台服务功能
	public final static int IS_PROCESS_OK = 22;
	public final static int CHECKUSERID = 23;

	/**
	 * 服务端接口
	 */
	public static String myService = "getCorpInfoServlet";
	/**
	 * Servlet names have no leading slash, so whatever joins them to a root must add the
	 * separator.
	 */
	public static String modifyUrl = "changeUserPwdServlet";
	public static String regUrl = "registerServlet";
	public static String checkRegUrl = "registerCheckServlet";
	public static String identifyUrl = "getIdentifyServlet";
	public static String loginUrl = "";
	public static String uploadUrl = "ImageUploadServlet";
	public static String zcfzbUrl = "zcfzbServlet";
	public static String lrbUrl = "lrbServlet";
	public static String swbbUrl = "";
	public static String xjllbUrl = "xjllbServlet";
	public static String mxbUrl = "mxzServlet";
	public static String infosys = "getPublicMessageServlet";
	public static String infoProcess = "ImageRephotoMsgServlet";

	public static String markInfoProcess = "ImageRephotoMarkServlet";

	/**
	 * Ends with the FilePath key and an equals sign, so the file path is appended directly after
	 * it.
	 */
	public static String downImageFromServer = "ImageDownloadServlet?FilePath=";

}
