/*
 * Resolves an address for either an lbs string or a latitude/longitude pair by issuing a GET
 * through CoomixHttp and parsing the JSON reply into an AddressInfo. Both start overloads first
 * call cancle, so this object keeps at most one CoomixHttp request. mIsWorking is true from start
 * until the result callback, an error or cancle. The HttpRespond callbacks clear mIsWorking before
 * notifying the caller and drop the CoomixHttp reference afterwards.
 */
package com.solrilix.service;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoomeGetAddress {
	
	/**
	 * Holds the original and calculated coordinates as returned by the service
	 * (originalLng/originalLat versus lng/lat). All four are zero when the reply gives the
	 * no-position value.
	 */
	public static class AddressInfo{
		public String address;
		public float lng_org;
		public float lat_org;
		public float lng_cal;
		public float lat_cal;
	}
	
	public interface GoomeGetAddressResault {
		public void successful(AddressInfo info);
		public void failed(CoomixHttp.Reasion reasion);
	}
	
	/**
	 * Request timeout in milliseconds, that is 40 seconds.
	 */
	private final static int GET_ADDRESS_TIMEOUT_TIME = 40*1000;
	static final String LBS_GET_ADDRESS_INTERFACE = "http://api.tracker-service.example/ApiService?method=getPositionByMultiLbs";
	private GoomeGetAddressResault mResault = null;
	private CoomixHttp coomixHttp = null;

	
	private boolean mIsWorking = false;
	
	public void start(String lbs_string, GoomeGetAddressResault resault) {
		cancle();
		mIsWorking = true;
		mResault = resault;
		// A null string fails synchronously with PARAM_ERROR before any request is made. The
		// callback is called without a check, so resault must not be null.
		if(null == lbs_string) {
			mIsWorking = false;
			mResault.failed(CoomixHttp.Reasion.PARAM_ERROR);
			return;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("lbs", lbs_string);
			map.put("mapType", "G_NORMAL_MAP");
			
			coomixHttp = new CoomixHttp(LBS_GET_ADDRESS_INTERFACE, CoomixHttp.HTTP_TYPE.GET, map, new CoomixHttp.HttpRespond() {
				@Override
				public void received(String rec_string) {
					// A reply that cannot be parsed is reported as SERVICE_ERROR rather than
					// passed on as null.
					AddressInfo address_respond = AddressJsonParser(rec_string);
					if(address_respond == null){
						mIsWorking = false;
						mResault.failed(CoomixHttp.Reasion.SERVICE_ERROR);
					}else{
						mIsWorking = false;
						mResault.successful(address_respond);
					}
					
					coomixHttp = null;
				}
				
				@Override
				public void error(CoomixHttp.Reasion reasion, String error_string) {
					mIsWorking = false;
					mResault.failed(reasion);
					coomixHttp = null;
				}
			});
			coomixHttp.set_timeout(GET_ADDRESS_TIMEOUT_TIME);
			coomixHttp.star();
		}
			
			
	}
	
	public void start(float lat, float lng, GoomeGetAddressResault resault) {
		cancle();
		
		mIsWorking = true;
		mResault = resault;
		
		Map<String, String> map = new HashMap<String, String>();
		// Coordinates are sent as decimal text, e.g. 22.5f becomes "22.5".
		map.put("lat", Float.toString(lat));
		map.put("lng", Float.toString(lng));
		
		map.put("mapType", "G_NORMAL_MAP");
		
		coomixHttp = new CoomixHttp(LBS_GET_ADDRESS_INTERFACE, CoomixHttp.HTTP_TYPE.GET, map, new CoomixHttp.HttpRespond() {
			@Override
			public void received(String rec_string) {
				AddressInfo address_respond = AddressJsonParser(rec_string);
				if(address_respond == null){
					mIsWorking = false;
					mResault.failed(CoomixHttp.Reasion.SERVICE_ERROR);
				}else{
					mIsWorking = false;
					mResault.successful(address_respond);
				}
				
				coomixHttp = null;
			}
			
			@Override
			public void error(CoomixHttp.Reasion reasion, String error_string) {
				mIsWorking = false;
				mResault.failed(reasion);
				coomixHttp = null;
			}
		});
		coomixHttp.set_timeout(GET_ADDRESS_TIMEOUT_TIME);
		coomixHttp.star();
			
	}
	
	public boolean isWorking() {
		return mIsWorking;
	}
	
	/**
	 * Each start calls this first. When no request is running, it only resets mIsWorking, and the
	 * stored callback is left in place.
	 */
	public void cancle() {
		if(coomixHttp != null) {
			coomixHttp.stop();
			coomixHttp = null;	
		}
		mIsWorking = false;
	}
	
	private AddressInfo AddressJsonParser(String address_json_str) {
		AddressInfo address_info = new AddressInfo();

		try {
			JSONObject jsonObject = new JSONObject(address_json_str);
			// All five keys are required: a missing key or a non-numeric coordinate throws
			// JSONException, and the method then returns null.
			address_info.address = jsonObject.getString("address");
			
			address_info.lng_org = (float)jsonObject.getDouble("originalLng");
			address_info.lat_org = (float)jsonObject.getDouble("originalLat");
			address_info.lng_cal = (float)jsonObject.getDouble("lng");
			address_info.lat_cal = (float)jsonObject.getDouble("lat");
			
			// an original position of 86,28 is treated as no position
			if(86.0f == address_info.lng_org && 28.0f == address_info.lat_org) {
				address_info.lat_org = 0.0f;
				address_info.lng_org = 0.0f;
				address_info.lat_cal = 0.0f;
				address_info.lng_cal = 0.0f;
			}
		} catch (JSONException e) {
			address_info = null;
			e.printStackTrace();
		}
		
		return address_info;
	}
}
