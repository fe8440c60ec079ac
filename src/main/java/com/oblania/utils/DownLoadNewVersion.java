/*
 * Checks a remote service for a newer app version and, if the user agrees, downloads and installs
 * it. It gets a download token, trades it for a download address, downloads the package to
 * external storage while showing progress in a notification, then opens the system installer. Each
 * network step runs on its own worker thread and reports back with a Message to handler, whose
 * switch starts the next step. The chain runs checkVersion, showUpdateDialog, getDownloadtoken,
 * getAppLoadAddr, download, then installApk. The notification and its RemoteViews are instance
 * state that every progress update rewrites.
 */
package com.oblania.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.oblania.activity.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class DownLoadNewVersion {

	/**
	 * Message codes for handler; each worker thread sets one of them as the what of the Message it
	 * sends.
	 */
	protected static final int FREASHVERTION = 100;
	protected static final int TOAST_EXIST = 101;
	protected static final int EXENET = 102;
	protected static final int GET_DOWNLOAD_TOKEN = 103;
	protected static final int GET_URL = 104;
	protected static final int INSTALL = 105;
	protected static final int PROCESSINF = 106;
	// 定义一个progress变量,存储当前下载百分比
	private int progress = 0;
	/**
	 * Used for system services, toasts, the update dialog and starting the installer;
	 * showUpdateDialog builds an AlertDialog from it.
	 */
	private Context context;
	// 定义好一个prossbar
	private RemoteViews view = null;
	// 定义好一个nofiction
	private Notification notification = new Notification();
	private NotificationManager manager = null;
	private Intent intent = null;
	private PendingIntent pIntent = null;

	public DownLoadNewVersion(Context context) {
		this.context = context;
		// initview
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress layout shown inside the notification; download sets its bar and text before
		// each notify call.
		view = new RemoteViews(context.getPackageName(), R.layout.item_process);

		intent = new Intent(context, Notification.class);

		// Attached as the notification's contentIntent on each progress update.
		pIntent = PendingIntent.getService(context, 0, intent, 0);

	}

	/**
	 * Built when the object is constructed, so it is bound to that thread's Looper; dialogs,
	 * toasts and the start of each next step all run there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FREASHVERTION:
				showUpdateDialog();
				break;
			// The installed version already matches the server's, so nothing is shown.
			case TOAST_EXIST:
				break;
			case EXENET:
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();

				break;
			// Token received; the next request trades it for the real download address.
			case GET_DOWNLOAD_TOKEN:
				String download_token = (String) msg.obj;
				getAppLoadAddr(download_token);

				break;
			// Address received; starts the file download and tells the user it has begun.
			case GET_URL:
				String download_addr = (String) msg.obj;
				download(download_addr);
				Toast.makeText(context, "正在下载应用请稍等..", Toast.LENGTH_SHORT)
						.show();
				break;
			case INSTALL:

				Toast.makeText(context, "下载成功了", Toast.LENGTH_SHORT).show();
				installApk();

				break;

			case PROCESSINF:

				break;
			}

		}

	};

	/**
	 * Fetches a download token with a GET; a non-200 status or any exception becomes EXENET
	 * instead of GET_DOWNLOAD_TOKEN.
	 */
	protected void getDownloadtoken() {
		new Thread() {

			public void run() {

				Message msg = Message.obtain();
				try {

					URL url = new URL(
							"http://api.fir.im/apps/YOUR_APP_ID/download_token?api_token=YOUR_API_TOKEN");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);// 连接超时时间
					conn.setReadTimeout(5000);// 读取网络超时
					conn.setRequestMethod("GET");
					// 获取是否返回200
					int code = conn.getResponseCode();
					if (code == 200) {
						// 拿到返回的inputStream
						InputStream inputStream = conn.getInputStream();

						// The whole body is read and parsed as JSON; if the download_token key is
						// missing, a JSONException is thrown and the catch maps it to EXENET.
						String json = StreamUtils.parserStream(inputStream);
						JSONObject object = new JSONObject(json);
						String download_token = object
								.getString("download_token");

						msg.what = GET_DOWNLOAD_TOKEN;
						msg.obj = download_token;
					} else {
						msg.what = EXENET;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = EXENET;
				} finally {
					// Sent from finally, so the handler gets exactly one message whichever branch
					// ran.
					handler.sendMessage(msg);
				}

			}

		}.start();

	}

	/**
	 * Posts the token as a form body and takes the url field of the JSON reply, forwarding it as
	 * GET_URL, or EXENET on any failure.
	 */
	protected void getAppLoadAddr(final String download_token) {

		new Thread() {

			public void run() {

				Message msg = Message.obtain();
				try {
					// URL-encoded so that characters such as + or & in the token survive the form
					// body.
					String params = "download_token="
							+ URLEncoder.encode(download_token, "utf-8");
					String path = "http://download.fir.im/apps/YOUR_APP_ID/install";
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					// Uses the string's char count, which equals the bytes written below because
					// URL encoding keeps params ASCII.
					conn.setRequestProperty("Content-Length",
							params.length() + "");
					conn.setDoOutput(true);
					OutputStream outx = conn.getOutputStream();
					outx.write(params.getBytes());
					outx.close();

					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream in = conn.getInputStream();

						String json = StreamUtils.parserStream(in);
						JSONObject object = new JSONObject(json);
						String download_addr = object.get("url").toString();
						msg.what = GET_URL;
						msg.obj = download_addr;

					} else {

						msg.what = EXENET;

					}

				} catch (Exception e) {

					e.printStackTrace();
					msg.what = EXENET;

				} finally {

					handler.sendMessage(msg);

				}

			}

		}.start();

	}

	/**
	 * Success posts INSTALL; failure only prints the stack trace, so the user gets no message in
	 * that case.
	 */
	protected void download(String download_addr) {
		HttpUtils httpUtils = new HttpUtils();
		notification.icon = R.drawable.download;
		view.setImageViewResource(R.id.image, R.drawable.download);
	
		// installApk and isSignedAsThisApp read this same literal path, so all three must stay in
		// step.
		httpUtils.download(download_addr, "/mnt/sdcard/dazf.apk",
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						Message msg = Message.obtain();
						msg.what = INSTALL;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						super.onLoading(total, current, isUploading);
						BigDecimal d1 = new BigDecimal(current);
						BigDecimal d2 = new BigDecimal(total);
						// Rounds the ratio to two decimals: 512 of 2048 bytes gives 0.25, so
						// process is 25. A total of zero would make divide throw
						// ArithmeticException.
						BigDecimal result = d1.divide(d2, 2,
								RoundingMode.HALF_UP);
						double do_result = result.doubleValue();
						int process = (int) (do_result * 100);

						// Progress under half a percent rounds to 0 and is skipped, so no
						// notification appears before that point.
						if (process != 0) {
							// 更新progress
							// 1.更新view
							view.setProgressBar(R.id.pb, 100, process, false);
							view.setTextViewText(R.id.tv, "下载" + process + "%");
							notification.contentView = view;
							notification.contentIntent = pIntent;
							// Auto-cancel removes the notification once the user taps it.
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							// 2.更新notification.
							manager.notify(0, notification);

						}

					}

				});
	}

	/**
	 * Checks the downloaded package on a worker thread, then either deletes it or hands it to the
	 * system installer through an ACTION_VIEW intent.
	 */
	protected void installApk() {
		new Thread() {

			public void run() {
				// A package whose name or signatures differ from the running app is deleted, not
				// installed.
				if (!isSignedAsThisApp("/mnt/sdcard/dazf.apk")) {
					new File("/mnt/sdcard/dazf.apk").delete();
					return;
				}
				// 1.创建一个意图吧
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Required when context is not an Activity, since starting an activity from any
				// other context needs NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file:///mnt/sdcard/dazf.apk"),
						"application/vnd.android.package-archive");

				// 1.告诉系统使用另外一个应用程序
				context.startActivity(i);
			}
		}.start();

	}

	// 判断是否当前版本和服务器中的版本比当前版本是老版还是新版.
	public void checkVersion() {
		// Compares the server's versionShort with getVersionName by string equality only. Equal
		// posts TOAST_EXIST; anything else, even an older server version, posts FREASHVERTION and
		// offers the update. A non-200 reply leaves what at 0, which matches no case in handler.
		new Thread() {

			public void run() {

				Message msg = Message.obtain();
				try {

					// 连接服务器 connect with the server
					URL url = new URL(
							"http://api.fir.im/apps/latest/YOUR_APP_ID?api_token=YOUR_API_TOKEN");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);// 连接超时时间
					conn.setReadTimeout(5000);// 读取网络超时
					conn.setRequestMethod("GET");
					// 获取是否返回200
					int code = conn.getResponseCode();
					if (code == 200) {
						// 拿到返回的inputStream
						InputStream inputStream = conn.getInputStream();

						String json = StreamUtils.parserStream(inputStream);
						JSONObject object = new JSONObject(json);
						String versionShort = object.get("versionShort")
								.toString();
						// 拿到服务器返回的新版本的版本号进行比较----versionShort
						if (versionShort.equals(getVersionName())) {
							msg.what = TOAST_EXIST;

						} else {
							msg.what = FREASHVERTION;
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = EXENET;
				} finally {
					handler.sendMessage(msg);
				}

			}

		}.start();

	}

	// 下载的安装包必须与当前应用包名相同且签名一致
	private boolean isSignedAsThisApp(String apkPath) {
		// Returns false if the archive cannot be read, has no signatures, or has a different
		// package name. A failed lookup of the installed app also returns false. Arrays.equals
		// needs the same signatures in the same order.
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 得到当前的应用程序的版本名称
	public String getVersionName() {
		// Returns the manifest versionName, or null if the lookup fails; a null here never equals
		// the server value, so checkVersion then offers the update.
		PackageManager pm = context.getPackageManager();
		// 获取是app的清单文件
		String versionName = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 弹出一个是否更新的窗口
	 */
	protected void showUpdateDialog() {
		// The positive button starts the download chain through getDownloadtoken; the negative one
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("有新版本:是否升级");

		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDownloadtoken();
			}

		});

		builder.setNegativeButton("不升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.show();
	}

}
