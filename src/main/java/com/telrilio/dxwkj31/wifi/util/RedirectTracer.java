/*
 * Finds the address a URL finally lands on after HTTP redirects. redirectPath lets the connection
 * follow redirects itself and reads back its final URL. recursiveTracePath instead requests one
 * hop at a time, reads the Location header and recurses on the target. mStackDeep caps those hops
 * at 15 and is refilled only by getAndDecreamentTraceTimes, which also spends one of mTraceTimes,
 * so a second trace on the same object gets fewer hops unless that method is called first.
 */
package com.telrilio.dxwkj31.wifi.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 控制检测重定向的次数和循环调用检测是否发生重定向
 */

public class RedirectTracer {
	public static interface TracerCallback{
		public void  callback(boolean want_exec_unreal_redirect_trace, String real_connect_url);
	}
	/**
	 * Remaining trace count, starting at 1; only getAndDecreamentTraceTimes lowers it, and nothing
	 * stops it going below zero.
	 */
	private AtomicInteger mTraceTimes = new AtomicInteger(1);
	/**
	 * Hop budget for recursiveTracePath: calls that see 15 down to 1 make a request, so at most 15
	 * requests run and the 16th call returns null.
	 */
	private AtomicInteger mStackDeep = new AtomicInteger(15);
	private static final String TAG = RedirectTracer.class.getSimpleName();
	public static final String DEFAULT_USER_AGENT_PC = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.10; rv:38.0) Gecko/20100101 Firefox/38.0";
	private static final String DEFAULT_USER_AGENT_PHONE = "Mozilla/5.0 (Linux; U; Android 4.4.2; en-us; Xoom Build/HMJ25) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13";
	/**
	 * Returns the count from before the decrement, for example 1 and then 0, and refills the hop
	 * budget.
	 */
	public int getAndDecreamentTraceTimes(){
		int ret =  mTraceTimes.getAndDecrement();
		mStackDeep.set(15);
		return ret;
		
	}
	
	public int getTraceTimes(){
		return mTraceTimes.get();
	}
	public static String redirectPath(String pathString) throws MalformedURLException {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
        	int timeout = 30*1000;
        	try {
        		url = new URL(pathString);
			} catch (MalformedURLException e) {
				throw e;
			}
        	urlConnection = (HttpURLConnection)url.openConnection();
        	urlConnection.setConnectTimeout(timeout);
        	urlConnection.setReadTimeout(timeout);
        	urlConnection.setRequestProperty("User-Agent", DEFAULT_USER_AGENT_PHONE);
        	urlConnection.setInstanceFollowRedirects(true);
        	// Sending the request here runs the redirect chain; only after this does getURL give
        	// the final address.
        	urlConnection.getResponseCode();
        	String redirectPath = urlConnection.getURL().toString();
        	Log.d(TAG, pathString+"\r\n"+"redirect to "+"\r\n"+redirectPath);
        	return redirectPath;
        } catch (MalformedURLException e) {
        	throw e;
        } catch (IOException e) {
        	e.printStackTrace();
        }finally {
        	if (urlConnection != null) {
        		urlConnection.disconnect();
			}
		}
        // Reached only after an IOException.
        return null;
    }
	
	public String recursiveTracePath(String pathString, String preRealPath){
		URL url;
		String retRealPath = null;
		// The budget is spent even by calls that then fail.
		if (mStackDeep.getAndDecrement()>0) {
			HttpURLConnection urlConnection = null;
			try {
				int timeout = 30*1000;
				try {
					url = new URL(pathString);
				} catch (MalformedURLException e) {
					Log.w(TAG, "recursiveTracePath MalformedURLException");
					return retRealPath;
				}
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestProperty("User-Agent", DEFAULT_USER_AGENT_PHONE);
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
				// Redirects are off so that each hop's status and Location header can be read
				// here.
				urlConnection.setInstanceFollowRedirects(false);
				int responseCode = urlConnection.getResponseCode();
				if (needRedirect(responseCode)) {
					String forwardPathString  = urlConnection.getHeaderField("Location");
					if (forwardPathString == null) {
						forwardPathString = urlConnection.getHeaderField("location");
					}
					// Absolute targets are used as they are; if both header lookups gave null,
					// this line throws and the generic catch makes the method return null.
					if (forwardPathString.startsWith("http://")||forwardPathString.startsWith("https://")) {//可能服务器是绝对路径重定向和只到 路径的重定向
						
					}else {
						// 相对地址按当前地址解析，保留端口和所在目录
						forwardPathString = new URL(url, forwardPathString).toString();
					}
					  
					// This connection stays open until the deeper calls return, because finally
					// runs only afterwards.
					retRealPath = recursiveTracePath(forwardPathString, pathString);
				}else {
					retRealPath = pathString;
				}
			} catch (MalformedURLException e) {
				Log.w(TAG, "recursiveTracePath MalformedURLException");
			} catch (IOException e) {
				Log.w(TAG, "recursiveTracePath IOException");
			} catch (Exception e) {
				Log.w(TAG, "unknow exception");
			}finally {
				if (urlConnection!=null) {
					urlConnection.disconnect();
				}
			}
		}
		return retRealPath;
	}
	 /**
	  * Only 301, 302, 303 and 307 count; codes such as 308 end the trace at the current URL.
	  */
	 private boolean needRedirect(int code) {
	        return code == HttpURLConnection.HTTP_MOVED_PERM
	                || code == HttpURLConnection.HTTP_MOVED_TEMP
	                || code == HttpURLConnection.HTTP_SEE_OTHER
	                || code == 307;
	    }
}
