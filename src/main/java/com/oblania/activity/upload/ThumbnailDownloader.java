/*
 * A background thread that turns queued (handle, url) requests into thumbnails and hands them back
 * on the response handler's thread. queueThumbnail records the latest url per handle and posts a
 * message. The looper thread's handler reads that map, builds the bitmap with MyUtils and posts a
 * runnable that delivers it to the listener only if the handle still maps to that url. The thread
 * must be started and its looper prepared before queueThumbnail or clearQueue, since mHandler is
 * created in onLooperPrepared, and a listener must be set before results arrive.
 */
package com.oblania.activity.upload;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.oblania.utils.LogUtils;
import com.oblania.utils.MyUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailDownloader<Handle> extends HandlerThread { //线程类

	private static final String TAG = "ThumbnailDownloader";
	private static final int MESSAGE_DOWNLOAD = 0;

	Handler mHandler; //储存所有的下载请求到消息队列中
	/**
	 * Synchronized because the caller's thread writes it while the worker and response threads
	 * read and remove entries. A newer request for the same handle replaces the url, so only the
	 * latest one is delivered.
	 */
	Map<Handle, String> requestMap = Collections.synchronizedMap(new HashMap<Handle, String>());
	Handler mResponseHandler; //用于回传结果的Handler
	Listener<Handle> mListener; //缩略图加载完成的监听器

	public interface Listener<Handle> { //事件监听器回调接口的方法
		void onThumbnailDownloaded(Handle handle, Bitmap thumbnail);
	}

	public void setListener(Listener<Handle> listener) { //监听器设置
		this.mListener = listener;
	}

	public ThumbnailDownloader(Handler responseHandler) {
		super("ThumbnailDownloader"); //调用父类构造方法，参数是线程名字

		this.mResponseHandler = responseHandler;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onLooperPrepared() { 
		//在Looper开始循环前创建Handler
		mHandler = new Handler() { //创建一个名为mHandler的消息处理器对象
			@Override
			public void handleMessage(Message msg) { //复写消息处理方法

				if (msg.what == MESSAGE_DOWNLOAD) { //判断消息what
					@SuppressWarnings("unchecked")
					Handle handle = (Handle) msg.obj;
					// The url is looked up when the message is handled, so it reflects the newest
					// request for the handle.
					Log.i(TAG, "Got a request for url: " + requestMap.get(handle));
					handleRequest(handle, msg.arg1, msg.arg2); //调用下载方法
				}
			}
		};
	}

	/**
	 * 下载缩略图*/

	private void handleRequest(final Handle handle, int width, int height) {
		try {
			final String url = requestMap.get(handle); //获取该消息的url信息

			if (url == null) {
				// The handle was cleared or already served, so nothing is built.
				return;
			}

			//调用自定义工具类，获取缩略图
			final Bitmap bitmap = MyUtils.getImageThumbnail(url, width, width);
			//把这个Runnable对象加到mResponseHandler的消息队列中
			mResponseHandler.post(new Runnable() { //在mResponseHandler所在线程执行run()方法，在此处回传结果
				@Override
				public void run() {					
					// Reference comparison: delivery is skipped when the handle was requeued or
					// cleared after the thumbnail was built.
					if (requestMap.get(handle) != url) {
						return;
					}
					// Removed before delivery, so a repeated message for the same handle finds no
					// url and returns early.
					requestMap.remove(handle);
					mListener.onThumbnailDownloaded(handle, bitmap);
				}
			});
		} catch (Exception ioe) {
			Log.e(TAG, "Error downloading image", ioe);
		}
	}

	/**
	 * 向消息队列中添加消息*/
	public void queueThumbnail(Handle handle, String url, int width, int height) {
		requestMap.put(handle, url); //把Handle对象和缩略图url进行映射
		Message message = mHandler.obtainMessage(MESSAGE_DOWNLOAD, handle);
		//添加对应的消息
		message.arg1 = width;
		message.arg2 = height;
		message.sendToTarget(); //发送消息到消息队列中
	}


	/**
	 * 清空消息队列*/

	public void clearQueue() {
		LogUtils.i("", "ThumbnailDownloader清楚队列");
		// A thumbnail already being built still finishes, but its result is dropped because the
		// map no longer holds its handle.
		mHandler.removeMessages(MESSAGE_DOWNLOAD); //清空mHandler中MESSAGE_DOWNLOAD类型的消息
		requestMap.clear(); //然后清空我们的requestMap的映射集合
	}

}
