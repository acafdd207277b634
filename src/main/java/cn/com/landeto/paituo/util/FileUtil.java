/*
 * Builds external-storage paths for cached images and moves bitmaps between those paths, the
 * network and memory. getSdcardImagesPath returns null when storage is not mounted, and otherwise
 * a directory ending in "/". getBitMap appends id + ".jpg" to such a directory, decodes the local
 * file if it exists, and otherwise hands off to HttpDownloader. Decoding is subsampled against
 * Zenvatra's screen size. The saveFile overloads write id-named JPEGs into the same directories,
 * and deleteAllAvatar clears the avatar and album directories.
 */
package cn.com.landeto.paituo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.com.landeto.paituo.main.Zenvatra;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件管理
 */
public class FileUtil {

	public static final String SUFFIX = ".jpg";
	
	private static final String BASE_IMAGES_PATH  = "/landeto/images";
	
	private static final String THUMB = "/thumb";
	
	public static final String AVATAR =  "/avatar";
	
	public static final String ALBUM =  "/album";
	
	public static final String PHOTO =  "/photo";

	/**
	 * 是否插有SD卡
	 */
	public static boolean hasSDCard() {
		// Every path builder and deleter below calls this first and returns null or does nothing
		// when it is false.
		String status = Environment.getExternalStorageState();
		
		if (!Environment.MEDIA_MOUNTED.endsWith(status))
			return false;
		
		return true;
	}

	/**
	 * 获得图片保存路径
	 * @param sImageType 图片分类。包括头像、专辑、照片
	 */
	public static String getSdcardImagesPath(String sImageType){
		return getSdcardImagesPath(sImageType,false);
	}
	
	/**
	 * Returns null without storage, and prefers <storage>/DCIM/Camera when that folder exists.
	 * That result has no trailing "/", while the photo-cache fallback has one.
	 */
	public static String getDefaultCaremaPath(){
	    StringBuffer sb = new StringBuffer();
	    String caremaPath = null;
	    if (!hasSDCard())
            return caremaPath;
        
        File sdcardDir = Environment.getExternalStorageDirectory();
        
        
        sb.append(sdcardDir);
        sb.append("/DCIM/Camera");
        File caremaFloader = new File(sb.toString());
        if(caremaFloader.exists()){
            caremaPath = sb.toString();
        }else{
            caremaPath = getSdcardImagesPath(PHOTO);
        }
        
        return caremaPath;
	}
	
	public static String getSdcardImagesPath(String sImageType,boolean isThumb){
		// A null type throws even when no storage is mounted, because this check comes before
		// hasSDCard. The type is appended as is, so it must begin with "/", like the constants
		// above.
		if(sImageType == null)
			throw new IllegalArgumentException("The type of imageTyps should be not null!");
		
		StringBuffer sb = new StringBuffer();
		String sbImagePath = null;
		if (!hasSDCard())
			return sbImagePath;
		
		File sdcardDir = Environment.getExternalStorageDirectory();
		sb.append(sdcardDir);
		sb.append(BASE_IMAGES_PATH);
		sb.append(sImageType);
		// The result always ends with "/", so callers append id + ".jpg" directly. For example,
		// AVATAR with isThumb true gives <sdcard>/landeto/images/avatar/thumb/.
		if(isThumb)
			sb.append(THUMB);
		sb.append("/");
		sbImagePath = sb.toString();
		return sbImagePath;
	}
	
	/**
	 * 通过网络和本机状态来返回bitmap。
	 * @param sdCardImagePath 图片在SD卡上的保存目录
	 * @param width 图片的宽度
	 * @param height 图片的高度
	 */
	public static  Bitmap getBitMap(String url, int id,String sdCardImagePath,int width,int height){
	    //头像的专门处理,过滤掉noavatar的字符串。
	    if(url!=null && url.indexOf("noavatar")>-1){
	        // Any url containing "noavatar" returns null before the cache or the network is tried.
	        return null;
	    }
		Bitmap bitmap=null;
		// The path is concatenated before the null check, so a null directory gives the relative
		// name "null<id>.jpg". The check on the next line keeps that file from being read.
		File f = new File( sdCardImagePath+id+".jpg");//判断文件是否存在
		if(sdCardImagePath!=null && f.exists() ){
			bitmap = resizeBitmap(f);
			if(bitmap != null)
				return bitmap;
		}
		
		// The network is reached only when there was no readable cached file and a url is given. A
		// target size is passed only when both width and height are positive; otherwise nulls are
		// passed.
		if (bitmap == null && url!=null){
			try{
				// 压缩原图
				if(width  >0 &&height  >0){
					bitmap = HttpDownloader.downLoadBitMap(url, sdCardImagePath, id,width, height);
				}else{
					bitmap = HttpDownloader.downLoadBitMap(url, sdCardImagePath, id,null, null);
				}
			}catch(MyConnErrorException ex){
			    // A failed download is logged and the method returns null.
			    Log.d("",ex.getMessage());
			    CommonUtils.writeLog(new Exception(ex.getMessage()+"picId:"+id));
			}
		}
		
		return bitmap;
	}
	
	/**
	 * 据图片大小对取出的bitmao进行缩放。
	 * @param imageFile
	 */
	public static Bitmap resizeBitmap(File imageFile){
		Bitmap bitmap = null;
		// 缩放Bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 不为图片申请内存空间，但可以获得图片的大小等参数
		options.inPurgeable = true;
		// This first pass only fills outWidth and outHeight, so the sample size can be picked
		// before any pixels are allocated.
		BitmapFactory.decodeFile(imageFile.getPath(), options);
		int width_tmp = options.outWidth;
		int height_tmp = options.outHeight;

		Log.v("Main", "dispose before" + imageFile.length() + "======宽/高"
				+ width_tmp + "/" + height_tmp);
		// Only the longer side is compared, with integer division. For example, 3000x2000 on a
		// 1080-wide screen gives 3000/1080 = 2, so the image decodes at half size. 1500x1000 gives
		// 1, so there is no reduction.
		options.inSampleSize = 1;
		if (width_tmp > height_tmp) {
			if (width_tmp > Zenvatra.screenWidth)
				options.inSampleSize = width_tmp / Zenvatra.screenWidth;
		} else {
			if (height_tmp > Zenvatra.screenHeight)
				options.inSampleSize = height_tmp / Zenvatra.screenHeight;
		}

		options.inJustDecodeBounds = false;
		try{
			// Returns null if the file cannot be decoded or memory runs out; the OutOfMemoryError
			// is swallowed here.
			bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 据图片大小对取出的bitmao进行缩放。
	 * @param inputstream
	 */
	public static Bitmap resizeBitmapByConnection(InputStream inputstream){
		Bitmap bitmap = null;
		// 缩放Bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 不为图片申请内存空间，但可以获得图片的大小等参数
		options.inPurgeable = true;
		// Both passes decode the same bytes: the stream can be read only once.
		byte[] data = new byte[0];
		try {
			// On an IOException the array stays empty, so both decodes see zero bytes and the
			// method returns null.
			data = CommonUtils.inputStream2Byte(inputstream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width_tmp = options.outWidth;
		int height_tmp = options.outHeight;


		options.inSampleSize = 1;
		// Same sizing rule as resizeBitmap, applied to the in-memory bytes.
		if (width_tmp > height_tmp) {
			if (width_tmp > Zenvatra.screenWidth)
				options.inSampleSize = width_tmp / Zenvatra.screenWidth;
		} else {
			if (height_tmp > Zenvatra.screenHeight)
				options.inSampleSize = height_tmp / Zenvatra.screenHeight;
		}

		options.inJustDecodeBounds = false;
		try{
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static  Bitmap getBitMap(String url, int id,String sImageType){
		// The third argument is used as the cache directory itself, so callers pass a full path
		// from getSdcardImagesPath, not a bare type constant.
		return getBitMap(url,id,sImageType,0,0);
	}
	
	/**
	 * 去除照片的专用接口
	 * @param url
	 * @param id
	 */
	public static  Bitmap getBitMap(String url, int id){
		// Uses the full-size photo directory with no target size, so any cached file goes through
		// resizeBitmap.
		return getBitMap(url,id,getSdcardImagesPath(PHOTO),0,0);
	}

	public static  Bitmap getBitMap(String url, int id,int width,int height) throws MyConnErrorException{
		return getBitMap(url,id,getSdcardImagesPath(PHOTO),0,0);
	}
	
	  /**
     * 从SDcard中删除文件
     */
    public static void deleteFileFromSDCard(String sFilePath) {
    	
        if (!hasSDCard())
            return;
        
        File sdcardDir = Environment.getExternalStorageDirectory();
        // The path is resolved relative to the storage root. The result of delete is ignored, so a
        // missing file is silently skipped.
        File saveFile = new File(sdcardDir, sFilePath);
        saveFile.delete();
    }
	
	
	private static  Bitmap getBitMapFromSdcard(int id,String sImagePath){
		Bitmap bitmap = null;
		StringBuffer sb = new StringBuffer();
		sb.append(sImagePath);
		sb.append(id);
		sb.append(SUFFIX);
		File f = new File(sb.toString());
		if(!f.exists())
			return bitmap;
		// Looks up the same <dir><id>.jpg name that getBitMap and saveFile use.
		return resizeBitmap(f);
	}
	
	/**
	 * 缩放实现bitmap压缩
	 * @param id
	 * @param sImagePath
	 * @param width
	 * @param height
	 */
	private static  Bitmap getBitMapFromSdcard(int id,String sImagePath,Integer width,Integer height){
		Bitmap bitmap = null;
		Bitmap bmptemp = null;
		StringBuffer sb = new StringBuffer();
		sb.append(sImagePath);
		sb.append(id);
		sb.append(SUFFIX);
		File f = new File(sb.toString());
		if(!f.exists())
			return bitmap;
		// Decodes at full size, then scales to exactly width x height without keeping the aspect
		// ratio. A null Integer throws on unboxing.
		bmptemp=BitmapFactory.decodeFile(sb.toString());
		if(bmptemp!=null)
		bitmap=Bitmap.createScaledBitmap(bmptemp, width, height, false);
		return bitmap;
	}
	
	
	public static void saveFile(Bitmap bm,String filePath,int id) {
    	BufferedOutputStream bos = null;
		// filePath must end with a separator, because the id is appended directly to it below.
		File dirFile = new File(filePath);
		if (!dirFile.exists()) 
			dirFile.mkdirs();
		
		File myCaptureFile = new File(filePath  + id + ".jpg");
		//判断当前目录是头像目录或者是专辑目录是设定delete on exit属性
		
		if(filePath.indexOf(AVATAR)>-1 ||filePath.indexOf(ALBUM)>-1 ){
			// Files whose path contains the avatar or album segment are registered for deletion
			// when the VM exits normally, so only photos persist.
			myCaptureFile.deleteOnExit();
		}
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// Encodes at JPEG quality 100. Failures are only logged; the caller gets no signal.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (Exception e) {
			CommonUtils.writeLog(e);
		    Log.d("",e.getMessage());
		}finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
			    CommonUtils.writeLog(e);
				Log.d("Save image fail",e.getMessage());
			}
		}
    }
	
	public static boolean saveFile(Bitmap bm,String fileName) {
    	BufferedOutputStream bos = null;
		// Always writes into the fixed <storage>/landeto/ directory, whatever kind of image it is.
		String filePath = Environment.getExternalStorageDirectory() + "/landeto/";
		File dirFile = new File(filePath);
		if (!dirFile.exists()) 
			dirFile.mkdirs();
		
		File myCaptureFile = new File(filePath + fileName + ".jpg");
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (Exception e) {
		    CommonUtils.writeLog(e);
		    Log.d("",e.getMessage());
		    // False is returned only when opening or compressing fails; flush or close errors
		    // still end in true.
		    return false; 
		} finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
			    CommonUtils.writeLog(e);
				Log.d("Save image fail",e.getMessage());
			}
		}
		return true;
    }
	
	public static void saveFile(byte[] bytes,String filePath,String id){
		BufferedOutputStream bos = null;
		File dirFile = new File(filePath);
		if (!dirFile.exists()) 
			dirFile.mkdirs();
		
		File myCaptureFile = new File(filePath  + id + ".jpg");
		//判断当前目录是头像目录或者是专辑目录是设定delete on exit属性
		
		if(filePath.indexOf(AVATAR)>-1 ||filePath.indexOf(ALBUM)>-1 ){
			myCaptureFile.deleteOnExit();
		}
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// The bytes are written unchanged with no re-encoding, so they are expected to already
			// hold JPEG data. Errors are only printed.
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
                CommonUtils.writeLog(e);
				Log.d("Save image fail",e.getMessage());
			}
		}
	}
	
	
	/**
	 * 保存头像
	 * @param bm
	 * @param id
	 */
	public static void saveAvatarToFile(Bitmap bm,int id){
		// Full-size avatar directory; the three-argument overload can target the thumb
		// subdirectory.
		saveFile(bm,getSdcardImagesPath(AVATAR),id);
	}
	
	/**
	 * 保存头像到文件
	 * @param bm
	 * @param id
	 * @param bFlag 是否是头像的缩略图
	 */
	public static void saveAvatarToFile(Bitmap bm,int id,boolean bFlag){
		saveFile(bm,getSdcardImagesPath(AVATAR,bFlag),id);
	}
	
	// 删除头像和专辑。

	public static void deleteAllAvatar(){
		// Thumbnail directories go first. deleteDir removes only plain files before deleting the
		// directory, and File.delete fails on a directory that is not empty, so a parent could not
		// be removed while its thumb folder remained.
		deleteDir(getSdcardImagesPath(AVATAR,true));
		deleteDir(getSdcardImagesPath(AVATAR));
		deleteDir(getSdcardImagesPath(ALBUM,true));
		deleteDir(getSdcardImagesPath(ALBUM));
	}
	private static void deleteDir(String path){
		// This check must stay before new File(path): without storage the path is null and the
		// File constructor would throw.
		if(!hasSDCard())
			return;
		
		File dirFile = new File(path);
		 // A missing path, or one that is a plain file, gets a single delete attempt and nothing
		 // else.
		 if ( !dirFile.exists()||!dirFile.isDirectory() ){
			 dirFile.delete();
			 return;
		 }
		 File  AvaterFiles[]= new File(path).listFiles();
		 // Subdirectories are skipped, so if any remain the final delete of the directory fails
		 // silently.
		 for (int i=0; i<AvaterFiles.length; i++) {
			 if (AvaterFiles[i].isFile()) {
				 AvaterFiles[i].delete();
			 }
		 }
		 dirFile.delete();
	}
}
