/*
 * Reverse-geocodes a latitude and longitude by posting a JSON request through HttpComm and turning
 * the reply into one address string. getAddr builds the request and stores the callback. The
 * HttpComm callback reads and parses the response, then posts either the parsed address object or
 * a failure message to a Handler. The Handler's handleMessage assembles the text and calls
 * returnAddr, and every failure path ends in returnAddr(null). Close releases HttpComm and drops
 * the Handler, after which replies are no longer delivered.
 */
package com.solrilix.service;

import android.os.Handler;
import android.os.Message;

import com.solrilix.App;
import com.solrilix.utils.HttpComm;
import com.solrilix.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGetAddress {

	/**
	 * Message codes for the Handler; INSERT_ADDR is also the value the HTTP callback returns on
	 * every path.
	 */
	private final int INSERT_ADDR = 1;
	private final int INSERT_FAIL = 2;

	private HttpComm mHttp = null;
	private Handler mHandler = null;

	/**
	 * Single callback slot: each getAddr call replaces it, so a reply to an earlier request is
	 * reported to the latest callback.
	 */
	private GoogleGetAddressResault mCallback = null;
    private boolean isAddressFail = false;

	public interface GoogleGetAddressResault
	{
        void returnAddr(String Address);
	}
	
	private void log(String msg)
	{
		App.getInstance().getLog().logD(LogUtils.Tags.GetAddress, msg);
	}
	
	private void logE(String msg)
	{
		App.getInstance().getLog().logE(LogUtils.Tags.GetAddress, msg);
	}
	
	private void showError()
	{
		// Read into a local so that a concurrent Close, which nulls mHandler, cannot clear it
		// between the check and the send.
		Handler handler = mHandler;
		if(null != handler)
			handler.sendMessage(handler.obtainMessage(INSERT_FAIL));
	}
	
	public GoogleGetAddress() {
		mHttp = new HttpComm(new HttpComm.IHttpCallback()
		{
			@Override
			public int httpResponse(String reqFlag, HttpComm.ResponseType responseType, HttpResponse response) {
				
				// Transport errors, a missing response and any status other than 200 all post
				// INSERT_FAIL and stop here.
				if(responseType != HttpComm.ResponseType.SERVER_RESPONSE)
				{
					log("httpResponse-> Comm error");
					showError();
					return INSERT_ADDR;
				}
				
				if(null == response)
				{
					log("httpResponse->Response is null");
					showError();
					return INSERT_ADDR;
				}
				
				log("httpResponse->StatusCode:" + response.getStatusLine().getStatusCode());
				
				if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				{
					showError();
					return INSERT_ADDR;
				}

				HttpEntity entity = response.getEntity();
				BufferedReader br;
				try {
					br = new BufferedReader(new InputStreamReader(entity.getContent()));

					StringBuffer sb = new StringBuffer();
		            String result = br.readLine();
		            while (result != null) 
		            {
		            	log(result);
		                sb.append(result);
		                result = br.readLine();
		            }
		            
		            br.close();
					
					// The reply must hold a location object that contains an address object; a
					// missing key throws JSONException and is reported as a failure.
					JSONObject json = new JSONObject(sb.toString());
					JSONObject data = (JSONObject) json.get("location");
					data = (JSONObject) data.get("address");
					
					// The parsed object is handed to the handler rather than used here, so the
					// callback runs on the handler's thread; after Close there is none.
					Handler handler = mHandler;
					if(null != handler)
						handler.sendMessage(handler.obtainMessage(INSERT_ADDR, data));
					
				}  catch (IllegalStateException e) {
					logE("IllegalStateException->" + e.getMessage());
					showError();
				} catch (IOException e) {
					logE("IOException->" + e.getMessage());
					showError();
				} catch (JSONException e) {
					logE("JSONException->" + e.getMessage());
					showError();
				}
				
				return INSERT_ADDR;
			}
		});
		
		// Created with no Looper argument, so its messages run on the thread that constructs this
		// object, and that thread must have a Looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INSERT_ADDR:
					JSONObject data = (JSONObject) msg.obj;
					try {
						// Parts are joined with no separator, and null or absent keys are skipped:
						// region "A", city "B", no street and street_number "7" give "AB7". If
						// every key is missing, the callback gets an empty string, not null.
						StringBuilder str = new StringBuilder();

						if(!data.isNull("region"))
							str.append(data.getString("region"));

						if(!data.isNull("city"))
							str.append(data.getString("city"));

						if(!data.isNull("street"))
							str.append(data.getString("street"));

						if(!data.isNull("street_number"))
							str.append(data.getString("street_number"));

                        if(mCallback != null)
                            mCallback.returnAddr(str.toString());

					} catch (JSONException e) {
						if(mCallback != null)
							mCallback.returnAddr(null);
						logE("INSERT_ADDR->JSONException:" + e.getMessage());
						showError();
					}
					break;
				case INSERT_FAIL:
					if(mCallback != null)
						mCallback.returnAddr(null);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
	}

    public void getAddr( Float lat, Float lng, GoogleGetAddressResault callback) {
        mCallback = callback;

		JSONObject holder = new JSONObject();
		try {
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);

			// Chinese-language devices ask for zh_CN addresses; any other language falls back to
			// en_US.
			if (Locale.getDefault().getLanguage().equals("zh")) {
				holder.put("address_language", "zh_CN");
			} else {
				holder.put("address_language", "en_US");

			}

			JSONObject locationjObject = new JSONObject();
			locationjObject.put("longitude", lng);
			locationjObject.put("latitude", lat);
			holder.put("location", locationjObject);
			
			// The reply arrives later, tagged GetAddress, through the HttpComm callback set in the
			// constructor.
			mHttp.postJsonReq("GetAddress", "http://www.google.com/loc/json", holder);
			
		} catch (JSONException e) {
			showError();
			logE("getAddr->JSONException:" + e.getMessage());
		}

	}

	public void Close()
	{
		if(null != mHttp)
		{
			mHttp.Close();
			mHttp = null;
		}
		mHandler = null;
	}

}
