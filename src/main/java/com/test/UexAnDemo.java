/*
 * Shares text or images to another app through a send intent, and returns a web cookie to script.
 * getShare stores its parameters in strings and list. Local image paths are inserted into the
 * media store and shared at once. Remote images are each downloaded on their own thread, and every
 * download ends in the synchronized showShare, which counts arrivals in shareCount and shares only
 * when the count reaches the list size. setCookieCallBack must run before getCookie so the cookie
 * reaches the right callback id.
 */
package main.java.com.test;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class UexAnDemo extends EUExBase {

	/**
	 * Holds the last instance the constructor built; getInstance returns it, or null before any is
	 * built.
	 */
	public static UexAnDemo demo;
	public static int  TEXT = 0;
	public static int  DRAWABLE = 1;
	public static int HTML = 2;
	
	/**
	 * Counts finished downloads of the current remote share; showShare resets it to 0 once the
	 * last one has arrived.
	 */
	private static int shareCount = 0;
	private List<Bitmap> bitmaps =new ArrayList<>();
	private List<String> list;
	private String[] strings;
	private int cookieCallBack;
	
	
	public static UexAnDemo getInstance(){
		return demo;
	}
	public Context context;

	public UexAnDemo(Context con,EBrowserView eBrowserView) {
		super(con, eBrowserView);
		demo =UexAnDemo.this;
		context = mContext;
		list = new ArrayList<>();
	}


	public String showToast;
	/**
	 * Any non-empty value turns on the debug toasts in getShare; a null argument becomes the text
	 * "null", which also turns them on.
	 */
	public void showToast(String[] params){
		showToast = ""+params[0];
	}
	public void notShowToast(String[] params){
		showToast = "";
	}
	
	
	/**
	 * parm holds package, activity, action, subject, text, the "1" image flag, a JSON list of
	 * paths and the chooser flag, in that order. For example ["","","","s","t","0","","0"] shares
	 * the text "t" through a chooser, and parm[6] is not read.
	 */
	public void  getShare(String[] parm){
		strings = parm;
		ArrayList<Uri> uris = new ArrayList<Uri>();
		boolean isHttp = false;
		if("1".equals(parm[5])){
			list.clear();
			Type typeOfT = new TypeToken<List<String>>(){}.getType();	
			list = new Gson().fromJson(parm[6], typeOfT);
			for(String str : list){
				if(str.startsWith("http://")){
					isHttp = true;
					break;
				}
			}
			if(isHttp){
				for(final String path: list){
					// Each path gets its own thread, and whichever thread finishes last triggers
					// the share.
					new Thread(new Runnable() {
						@Override
						public void run() {
							getShareBitmap(path, parm[7]);
						}
					}).start();
				}
			}else if(!isHttp){
				for(String path: list){
					try {
						if(!TextUtils.isEmpty(showToast)){
							toast("" +list);
						}
						// insertImage copies the file into the media store and returns a content
						// URI string to share.
						Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), path, null, null));
						uris.add(uri);
					} catch (FileNotFoundException e) {
						toast("exception:"+e.getLocalizedMessage());
					}
				}
				if(!TextUtils.isEmpty(showToast)){
					toast("" +uris);
				}
				shareMsg(parm[0], parm[1], parm[2], parm[3], parm[4], parm[5], parm[7], uris);
			}
		}else{
			shareMsg(parm[0], parm[1], parm[2], parm[3], parm[4], parm[5], parm[7], uris);
		}
	}


		@SuppressLint("NewApi")
		private void shareMsg(String pakname,String actname,String action,String subject,String text,String isText,String intentType,ArrayList<Uri> list){
			 // An empty package name skips the install check, and the intent then always goes
			 // through a chooser.
			 if ((!pakname.isEmpty()) && (!isAvilible(context, pakname))) { 
				  // A remote share gets here on its download thread, which can't show a toast.
				  new Handler(Looper.getMainLooper()).post(new Runnable() {
					  @Override
					  public void run() {
					      Toast.makeText(context, "请先安装" + action, Toast.LENGTH_SHORT).show(); 
					  }
				  });
			    }else{
				try { 
					 Intent intent = new Intent();
					 // Any URI, even a single one, makes this a multiple send, which matches
					 // passing the whole list as EXTRA_STREAM.
					 if(list.size()>0){
						 intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE); 
					 }else{
						 intent.setAction(Intent.ACTION_SEND);
					 }
					
					 if("0".equals(isText)){
						 intent.setType("text/plain");
						 intent.putExtra(Intent.EXTRA_TEXT, text);
					 }else if("1".equals(isText)){
						 intent.setType("image/*");
						 intent.putExtra(android.content.Intent.EXTRA_STREAM, list);
					 }
					 if("朋友圈".equals(action)){
						 intent.putExtra("Kdescription",text);
					 }
					 if("QQ空间".equals(action)){
						 intent.putExtra("sms_body",text);
					   }
					 intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 if(!pakname.isEmpty()){
						 ComponentName component = new ComponentName(pakname, actname);  
						 intent.setComponent(component);
						 // With a fixed component, the chooser wraps that one target only when
						 // intentType is "1".
						 if("1".equals(intentType)){
							 context.startActivity(Intent.createChooser(intent, subject)); 
						 }else{
							 context.startActivity(intent); 
						 }
					 }else{
						 context.startActivity(Intent.createChooser(intent, subject)); 
					}
			   } catch (Exception e) {
				   // A failure to start the activity is only logged, so the caller gets no signal.
				   Log.d("test", "55555");
			        }
			     }
		}

	 private void toast(String msg){
		 Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	 }


	public Bitmap getShareBitmap(String path,String intentType) {
		URL url;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // A non-200 response leaves bitmap null, just as an exception does.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
        	bitmap = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A failed download is counted too, so the share goes on with the images that arrived.
        showShare(bitmap,intentType);
		return bitmap;  
	}
	
	/**
	 * Synchronized because download threads call it concurrently, and it must update shareCount
	 * and bitmaps together. With three paths and one failed download, the third call finds
	 * shareCount 3 equal to list size 3 and shares two images.
	 */
	private synchronized void  showShare(Bitmap bitmap,String intentType){
		shareCount++;
		if(null!=bitmap){
			bitmaps.add(bitmap);
		}
		if(shareCount==list.size()){
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for(Bitmap bit :bitmaps ){
        	    	   String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(),bit, null, null);
        	    	   // insertImage can return null; such images are dropped rather than shared.
        	    	   if(null!=inserted){
        	    		   uris.add(Uri.parse(inserted));
        	    	   }
        	       }
				shareCount = 0;
				if(null!=bitmaps){
					bitmaps.clear();
				}
				Log.d("test", "uris:"+uris);
				// The share reads strings, so its fields come from the latest getShare call.
				shareMsg(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], intentType, uris);
			}
	}
	
	/** 
	  * 判断指定包名的应用是否已安装 
	  */  
      public  boolean isAvilible(Context context, String packageName) {
		  // Scans every installed package and compares names ignoring case; the first match
		  // returns true.
		  final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		  List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		  for (int i = 0; i < pinfo.size(); i++) {
			  String pn = pinfo.get(i).packageName;
			  if (pn.equalsIgnoreCase(packageName)) {
				  return true;
			  }
		   }
		return false;
	 }	
	
	@Override
	protected boolean clean() {
		return true;
	}
	
	/**
	 * 获取cookie
	 * @param parm 至少需要一个参数
	 */
	public void getCookie(String[] parm){
		// Only the argument's presence is required; its value is not read.
		if(parm.length >=1){
			CookieSyncManager.createInstance(mContext);
			CookieSyncManager.getInstance().sync();
			// Cookies are read for one fixed page address, not for anything passed in.
			String cookie = CookieManager.getInstance().getCookie("https://detail.tmall.com/item.htm?id=565069904856&ali_refid=a3_430406_1007:1124100116:N:3117550967873418163_0_398240193112:7d4faa9b71af9610dda95098d076ea9d&ali_trackid=1_7d4faa9b71af9610dda95098d076ea9d&spm=a21bo.2017.201874-sales.15");
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
			// toJson of a String yields a quoted JSON string, so a cookie a=1 reaches script as
			// "a=1" and a null cookie as null; the naming policy has no effect on a plain string.
			cookie = gson.toJson(cookie);
			callbackToJs(cookieCallBack, true, cookie);
		}
	}
	public void setCookieCallBack(String[] parm){
		// Until this runs, the callback id is 0; a non-numeric argument throws
		// NumberFormatException.
		cookieCallBack = Integer.parseInt(parm[0]);
	}
}
