/*
 * Turns picked photo paths into a zip of downscaled JPEGs, each kept near 100 KB. The three zip
 * builders share one pipeline on a background thread: make sure the app root exists, recreate a
 * folder named from the current date, decode each photo with a sample size fitted to reqHeight and
 * reqWidth, re-encode it at falling JPEG quality, write it under a generated name, zip the folder
 * with XZip, and send the zip path to the handler. They differ only in how paths are grouped and
 * how pictures are named. A small helper drops empty strings from a list.
 */
package com.oblania.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class UploadUtil {
	/**删除List集合中的空字符串值
	 * @param list
	 */
	public static void clearEmptyStringForList(List<String> list) {
		// Removing an element shifts the rest left, so i is stepped back to recheck the same
		// index; e.g. ["a","","","b"] removes index 1 twice and ends as ["a","b"]. Null entries
		// stay, since "".equals(null) is false.
		for(int i=0;i<list.size();i++){
			if("".equals(list.get(i))){
				// remove(Object) drops the first equal entry, which is the one at i because any
				// earlier empty strings were already removed.
				list.remove(list.get(i));
				i--;
			}
		}
	}
	/**压缩包里面的每个文件是缩小后的，并且按小组来建放图片；
	 * 
	 * @param allImageList ：要进行处理的选中的每个小组的图片的集合
	 * @param sp ：存储每个小组结算方式的SharedPreferences
	 * @param reqHeight：压缩的图片的高
	 * @param reqWidth：压缩的图片的宽
	 * @param handler 消息传递Handler
	 */
	public static void getZip(final List<String> allImageList,
			final SharedPreferences sp,final int reqHeight,final int reqWidth,
			final Handler handler) {
		// All file and image work runs off the caller's thread. The caller learns the result only
		// through the message with what = Pub.IS_PROCESS_OK and obj = the zip path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// mkdir creates only the last path level; when storage is not mounted the toast is
				// posted but the work still carries on below.
				File appDir = new File(MyAPPConstant.APP_ROOT);
				if (!appDir.exists()) {// 如果这个地址不存在，就创建出来
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						boolean result = appDir.mkdir();
						if (result) {
							LogUtils.i("", "此APP的根目录是" + MyAPPConstant.APP_ROOT);
						}
					} else {
						// This worker thread has no Looper, so the Toast is shown from the handler's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MyApplication.getContext(), "根目录获取失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
					// One Date names both the picture folder and the zip, so a run's folder and
					// archive share one moment.
					Date date = new Date();
					// 待压缩的文件夹名称所在目录：根目录+/+文件夹的名称
					String folderName = Pub.format.format(date);
					String filderURL = MyAPPConstant.APP_ROOT + File.separator+ folderName;
					File appFilderDir = new File(filderURL);
					// An existing folder with the same name is cleared first, so the zip holds
					// only this run's pictures.
					if (appFilderDir.exists()) {// 如果文件夹存在，
						FileUtil.deleteDir(appFilderDir);// 删除文件夹
					}
					// 如果文件夹不存在,在创建出来
					boolean result = appFilderDir.mkdir();// 创建文件夹
					if (result) {
						LogUtils.i("", "待压缩的文件夹名称：" + folderName + " 待压缩的文件夹路径：" + filderURL);
					}
					// Each list entry is one group; its index i is the group's preference key,
					// while the file name uses i + 1.
					for(int i=0;i<allImageList.size();i++){
						int weightNum = 0;
						//获得里面存储的key是小组号，value是==》[结算方式]
						String settle = sp.getString(i+"", "");
						if("结算方式：现金".equals(settle)){
							weightNum = 0;
						}else if("结算方式：银行".equals(settle)){
							weightNum = 1;
						}else if("结算方式：其他".equals(settle)){
							weightNum = 2;
						}
						//把结算方式重置为现金；
						sp.edit().putString(i+"", "结算方式：现金").commit();
						// num counts pictures within a group from 1 and advances before decoding,
						// so a skipped picture leaves a gap in the numbering.
						int num =1;
						//把每个小组里面的图片放到要压缩的包下
						String[] urlSingle = allImageList.get(i).split("#");
						for(String url : urlSingle){
							//拍摄图片的名称：-xxxx.jpg
							String picName = folderName+Pub.df.format(i+1)+"["+weightNum+"]"+"-"+Pub.df1.format(num)+".jpg";
							num++;
							File picFile= new File(filderURL,picName);
							if (picFile.exists()) {// 如果文件存在,删除文件
								picFile.delete();
							}
							try {
								picFile.createNewFile();// 建立创建的文件
							} catch (IOException e) {
								e.printStackTrace();
							}
							BitmapFactory.Options options = new BitmapFactory.Options();
							// 如果设置为true的话，不会返回解码出来的Bitmap对象，但是可以查询到decode出来的BitMap的outwidth,
							// 先设置InJustDecodeBounds=true来预览一下bitmap的大小，来缩放
							options.inJustDecodeBounds = true;      //防止加载bitmap进内存
							// 如果设置为true，那么在解码的时候将不会返回bitmap，只会返回这个bitmap的尺寸。这个bitmap的属性仍然可以查询，这样就能够在bitmap还没有创建的时候查询他的属性；
							Bitmap bitmap = BitmapFactory.decodeFile(url, options);
							int height = options.outHeight;
							int width = options.outWidth;
							int inSimpleSize=1;
							// height / reqHeight is integer division, so each ratio is floored
							// before Math.round; e.g. a 3000 high, 4000 wide photo with reqHeight
							// 800 and reqWidth 480 gives 3 and 8, and the smaller, 3, keeps both
							// sides at least their requested size. If only one side is too big,
							// the other ratio is 0, which BitmapFactory treats as no scaling.
							if(height>reqHeight||width>reqWidth){
								//计算缩放比例
								final int heighrRatio = Math.round( height / reqHeight);
				                final int widthRatio = Math.round( width / reqWidth);
				                //选取长宽比中的较小的值
				                inSimpleSize = heighrRatio < widthRatio ? heighrRatio : widthRatio;
							}
							Log.i("", "--------->缩放比是:"+inSimpleSize);
							options.inSampleSize = inSimpleSize; //设置缩放比例
							 // 重新读入图片，注意此时缩放的options.inJustDecodeBounds = false
							options.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeFile(url, options);
							// A missing or undecodable file gives no bitmap; its empty picture file is dropped.
							if (bitmap == null) {
								picFile.delete();
								continue;
							}
							// 将bitmap压缩后输出至baos,处理图片的内存
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							int quality = 100;//准备用来压缩的百分比
							
							// Quality starts at 100 here and drops by 10 while the output is over
							// 100 KB, at most ten more passes down to 0; e.g. 260 KB at 100 and 95
							// KB at 90 stops at 90. The size is floored to whole KB, so up to 100
							// KB plus 1023 bytes passes.
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
							
							int length = baos.toByteArray().length/1024;
							//为了计算处理后图片的大小是否满足条件，就换算成KB
							while(length>100 && quality>0){  //循环判断是否大于100k
							     baos.reset();  
							     quality -= 10;  
							     bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
							   length = baos.toByteArray().length/1024;
							}
							try {
								// 此时baos中处理后的图片小于100KB（或质量已降到0），赋给输出流
								FileOutputStream fos = new FileOutputStream(picFile);
								fos.write(baos.toByteArray());
								fos.flush();
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					//创建压缩包名称
					String zipName = Pub.format1.format(date)+".zip";
					String zipURL = MyAPPConstant.APP_ROOT + File.separator+ zipName;
					XZip.ZipFolder(filderURL, zipURL);
					LogUtils.i("", "压缩包名称：" + zipName + " 压缩包路径是：" + zipURL);
					// The message goes out whatever number of pictures was written, including none
					// for an empty list.
					Message message = handler.obtainMessage();
					message.obj = zipURL;
					message.what = Pub.IS_PROCESS_OK;
					handler.sendMessage(message);
				
			}

		}).start();
	}
	
	//这个是所有的压缩包只会有一个文件夹之类的照片就放在这个文件夹下面；
	public static void getZipContainSingleGroup(final List<String> allImageList,final int reqHeight,final int reqWidth,
			final Handler handler, final String settle) {
		// Runs the same pipeline for one flat list of paths; every picture carries group number 1
		// and the given settle string inside the brackets, and no preferences are read or reset.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File appDir = new File(MyAPPConstant.APP_ROOT);
				// Unlike getZip, a missing root with unmounted storage gives no toast.
				if (!appDir.exists()) {// 如果这个地址不存在，就创建出来
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						boolean result = appDir.mkdir();
						if (result) {
							LogUtils.i("", "此APP的根目录是" + MyAPPConstant.APP_ROOT);
						}
					}
				}
					Date date = new Date();
					// 待压缩的文件夹名称所在目录：根目录+/+文件夹的名称
					String folderName = Pub.format.format(date);
					String filderURL = MyAPPConstant.APP_ROOT + File.separator+ folderName;
					File appFilderDir = new File(filderURL);
					if (appFilderDir.exists()) {// 如果文件夹存在，
						FileUtil.deleteDir(appFilderDir);// 删除文件夹
					}
					// 如果文件夹不存在,在创建出来
					boolean result = appFilderDir.mkdir();// 创建文件夹
					if (result) {
						LogUtils.i("", "待压缩的文件夹名称：" + folderName + " 待压缩的文件夹路径：" + filderURL);
					}
					// num runs across the whole list from 1, and a skipped picture still uses up
					// its number.
					int num =1;
					for(String url : allImageList){
						//拍摄图片的名称：-xxxx.jpg--------》Pub.df.format(1)固定为小组0001，以保存格式的前后一致
						String picName = folderName+Pub.df.format(1)+"["+settle+"]"+"-"+Pub.df1.format(num)+".jpg";
						num++;
						File picFile= new File(filderURL,picName);
						if (picFile.exists()) {// 如果文件存在,删除文件
							picFile.delete();
						}
						try {
							picFile.createNewFile();// 建立创建的文件
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						// 如果设置为true的话，不会返回解码出来的Bitmap对象，但是可以查询到decode出来的BitMap的outwidth,outheight，
						// 本例为了省内存
						options.inJustDecodeBounds = true;      //防止加载bitmap进内存
						// 如果设置为true，那么在解码的时候将不会返回bitmap，只会返回这个bitmap的尺寸。这个bitmap的属性仍然可以查询，这样就能够在bitmap还没有创建的时候查询他的属性；
						Bitmap bitmap = BitmapFactory.decodeFile(url, options);
						int height = options.outHeight;
						int width = options.outWidth;
						int inSimpleSize=1;
						if(height>reqHeight||width>reqWidth){
							//计算缩放比例
							final int heighrRatio = Math.round( height / reqHeight);
			                final int widthRatio = Math.round( width / reqWidth);
			                //选取长宽比中的较小的值
			                inSimpleSize = heighrRatio < widthRatio ? heighrRatio : widthRatio;
						}
						options.inSampleSize = inSimpleSize; //设置缩放比例
						 // 重新读入图片，注意此时缩放的options.inJustDecodeBounds = false
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(url, options);
						// A missing or undecodable file gives no bitmap; its empty picture file is dropped.
						if (bitmap == null) {
							picFile.delete();
							continue;
						}
						// 将bitmap压缩后，输出至baos,此对象的Bitmap要么是与传入的原始图片相同，要么是新建的Bitmap,所以只需要处理这个图片的内容
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Quality starts at 80 here, so there are at most eight lower passes,
						// ending at 0.
						int quality = 80;
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
						int length = baos.toByteArray().length/1024;
						while(length>100 && quality>0){  //循环判断是否大于100k  
						   //重置baos即让其清空，以便存入另一次的压缩内容  
						     baos.reset();  
						     quality -= 10;  
						     bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
						   length = baos.toByteArray().length/1024;
						}
						//此时baos中处理后的图片小于100KB（或质量已降到0），赋给输出流
						try {
							FileOutputStream fos = new FileOutputStream(picFile);
							fos.write(baos.toByteArray());
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//创建压缩包名称
					String zipName = Pub.format1.format(date)+".zip";
					String zipURL = MyAPPConstant.APP_ROOT + File.separator+ zipName;
					//根据压缩包的路径来进行压缩；
					XZip.ZipFolder(filderURL, zipURL);
					LogUtils.i("", "压缩包名称：" + zipName + " 压缩包路径是：" + zipURL);
					Message message = handler.obtainMessage();
					message.what = Pub.IS_PROCESS_OK;
					message.obj = zipURL;
					handler.sendMessage(message);
			}

		}).start();
	}
	//这个是识别信息的压缩包的方法，图片名称以账号开头；
	public static void getZipContainSingleGroupID(final List<String> allImageList,final int reqHeight,final int reqWidth,
			final Handler handler, final String account) {
		// Same pipeline as getZipContainSingleGroup, except names start with the account and a
		// dash and carry no settlement bracket.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File appDir = new File(MyAPPConstant.APP_ROOT);
				if (!appDir.exists()) {// 如果这个地址不存在，就创建出来
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						boolean result = appDir.mkdir();
						if (result) {
							LogUtils.i("", "此APP的根目录是" + MyAPPConstant.APP_ROOT);
						}
					}
				}
					Date date = new Date();
					// 待压缩的文件夹名称所在目录：根目录+/+文件夹的名称
					String folderName = Pub.format.format(date);
					String filderURL = MyAPPConstant.APP_ROOT + File.separator+ folderName;
					File appFilderDir = new File(filderURL);
					if (appFilderDir.exists()) {// 如果文件夹存在，
						FileUtil.deleteDir(appFilderDir);// 删除文件夹
					}
					// 如果文件夹不存在,在创建出来
					boolean result = appFilderDir.mkdir();// 创建文件夹
					if (result) {
						LogUtils.i("", "待压缩的文件夹名称：" + folderName + " 待压缩的文件夹路径：" + filderURL);
					}
					int num =1;
					for(String url : allImageList){
						//拍摄图片的名称：-xxxx.jpg--------》Pub.df.format(1)固定为小组0001，以保存格式的前后一致
						String picName = account+"-"+folderName+Pub.df.format(1)+"-"+Pub.df1.format(num)+".jpg";
						num++;
						File picFile= new File(filderURL,picName);
						if (picFile.exists()) {// 如果文件存在,删除文件
							picFile.delete();
						}
						try {
							picFile.createNewFile();// 建立创建的文件
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						// 如果设置为true的话，不会返回解码出来的Bitmap对象，但是可以查询到decode出来的BitMap的outwidth,outheight，
						// 本例为了省内存
						options.inJustDecodeBounds = true;      //防止加载bitmap进内存
						// 如果设置为true，那么在解码的时候将不会返回bitmap，只会返回这个bitmap的尺寸。这个bitmap的属性仍然可以查询，这样就能够在bitmap还没有创建的时候查询他的属性；
						Bitmap bitmap = BitmapFactory.decodeFile(url, options);
						int height = options.outHeight;
						int width = options.outWidth;
						int inSimpleSize=1;
						if(height>reqHeight||width>reqWidth){
							//计算缩放比例
							final int heighrRatio = Math.round( height / reqHeight);
			                final int widthRatio = Math.round( width / reqWidth);
			                //选取长宽比中的较小的值
			                inSimpleSize = heighrRatio < widthRatio ? heighrRatio : widthRatio;
						}
						options.inSampleSize = inSimpleSize; //设置缩放比例
						 // 重新读入图片，注意此时缩放的options.inJustDecodeBounds = false
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(url, options);
						// A missing or undecodable file gives no bitmap; its empty picture file is dropped.
						if (bitmap == null) {
							picFile.delete();
							continue;
						}
						// 将bitmap压缩后，输出至baos,此对象的Bitmap要么是与传入的原始图片相同，要么是新建的Bitmap,所以只需要处理这个图片的内容
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int quality = 80;
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
						// The size is recomputed in the condition on each pass, with the same
						// floored 100 KB test as the other builders.
						while((baos.toByteArray().length/1024)>100 && quality>0){  //循环判断是否大于100k  
						   //重置baos即让其清空，以便存入另一次的压缩内容  
						     baos.reset();  
						     quality -= 10;  
						     bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
						}
						//此时baos中处理后的图片小于100KB（或质量已降到0），赋给输出流
						try {
							FileOutputStream fos = new FileOutputStream(picFile);
							fos.write(baos.toByteArray());
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String zipName = Pub.format1.format(date)+".zip";
					String zipURL = MyAPPConstant.APP_ROOT + File.separator+ zipName;
					// The archive is built from the folder after the loop, so only pictures that
					// decoded are in it.
					XZip.ZipFolder(filderURL, zipURL);
					LogUtils.i("", "压缩包名称：" + zipName + " 压缩包路径是：" + zipURL);
					Message message = handler.obtainMessage();
					message.what = Pub.IS_PROCESS_OK;
					message.obj = zipURL;
					handler.sendMessage(message);
			}

		}).start();
	}
	
}
