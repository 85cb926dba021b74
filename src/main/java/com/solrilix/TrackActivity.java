/*
 * Shows tracker location marks on a map and replays them point by point. Mark rows are read from
 * the local database, either today's marks for monitored trackers or a chosen date range in browse
 * mode, and kept in mList with the newest first. A handler tick walks mList from oldest to newest.
 * Each tick appends a numbered marker to one ItemOverlays, and in browse mode it also adds a
 * LineOverlay segment to the previous valid point. Live locations arrive through TrackReceiver and
 * are queued in cacheList while a replay runs. The code pairs mList index i with overlay item
 * index size-1-i when it opens the popup, steps prev/next or deletes a mark, while addresses come
 * from GetAddress with a retry timer.
 */
package com.solrilix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.solrilix.data.AppConstant;
import com.solrilix.data.ContactsInfo;
import com.solrilix.data.RGB;
import com.solrilix.data.WayImageData;
import com.solrilix.service.CoomixHttp;
import com.solrilix.service.GetAddress;
import com.solrilix.service.LocateMessage;
import com.solrilix.utils.LogUtils;
import com.solrilix.view.GeneralDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnTouchListener so onTouch can hit-test taps on mapView against the projected marker
 * positions itself, instead of relying on the overlay's tap handling.
 */
public class TrackActivity extends MapActivity implements View.OnTouchListener{
	
	/**
	 * Selects which coordinate pair getLocationValues reads: G_NORMAL_MAP uses the calibrated
	 * lat/lng, and any other value uses the original ones.
	 */
	public enum MapType {
		G_NORMAL_MAP,
		G_SATELLITE_MAP
	}
	/**
	 * Starts null, so until transferMode runs, getLocationValues takes the else branch and uses
	 * the original coordinates.
	 */
	private MapType mapType = null;
	/**
	 * Set by the constructor to the latest instance, so MainActivity, MarkActivity and other
	 * screens can call the public methods below.
	 */
	private static TrackActivity instance=null;

	public TrackActivity(){
		instance = this;
	}
	
	public static TrackActivity getInstance(){
		return instance;
	}
	private Handler mHandler = null;
	private MapView mapView;
	private ImageView typeStatusImg = null;
	private TextView typeStatusDlog = null;
	private ImageView locationStatusImg = null;
	private TextView locationStatusDlog = null;
	/**
	 * geoPoint is the point of the current replay tick; prve is the one from the tick before,
	 * which getMrakScreenLocation remembers.
	 */
	private GeoPoint geoPoint, prve;
	/**
	 * Delay in milliseconds passed to postDelayed between replay ticks; getMrakScreenLocation
	 * switches it between 5 and 300.
	 */
	private int sleepTime = 5; //地图更新频率
	
	private MapController mapController;
    private Projection projection;
	private ZoomControls trackZoomControls;
	private List<Overlay> overlays;
	private TextView titleDlog, addressDlog, dateDlog;
	/**
	 * Display size, read once in onCreate; used by the onTouch hit box and by Draw for on-screen
	 * checks and text sizing.
	 */
	private int width,height; //屏幕宽高，用于标注显示的判断
	private TrackReceiver receiver = null;
	private IntentFilter intentFilter = null;
	/**
	 * mList index of the mark shown in the popup; the prev/next buttons step it and delete uses
	 * it.
	 */
	private int position = 0; //当前点击的点
	
	/**
	 * Indexed by LocateMessage tag (the tracker's "way" column), in the same order as
	 * WayImageData.IMAGE_ARRAY.
	 */
	private Bitmap [] markerBitmap = null; //标注图标
	
	private String[] queryTrackNumber = null; //查找的跟踪器 电话号码
	private Drawable drawable = null;  //公用一个drawable
	private boolean transfer = true;  //true为卫星，false 为标准
	private SharedPreferences mSharePre = null;
	
	/**
	 * Replay cursor: starts at mList.size()-1 (oldest) and counts down to 0 (newest).
	 */
	private int looper = 0; //轨迹回放循环 需要用到公共变量的索引
	
	private String[] queryTrackId = null; //查找的跟踪器  标识码
	
	/**
	 * Scratch fields written by getLocationValues and read right after by its caller; any nested
	 * call that reaches getLocationValues overwrites them.
	 */
	private float lat,lng; //地图的经纬度
	/**
	 * Pixel positions written by Draw.draw each time a marker is drawn.
	 */
	private int begin_X, begin_Y,end_X,end_Y; //轨迹的起点与终点 的地图坐标
	
	private Draw draw = null;
	/**
	 * Item count before drawTag adds its item, used to work out which mList entry the new item
	 * belongs to.
	 */
	private int itemOverlaysSize = 0;
	/**
	 * Per-tracker running number painted on the marker, taken from LocateMessage.getMarkNumber.
	 */
	private int tagNumber =0;
	private Drawable invalidDrawable = null;
	
	private GeoPoint tagGeoPoint = null;
	/**
	 * Point of the previously drawn marker; each drawTag passes it to Draw as its end point and
	 * then replaces it with its own point.
	 */
	private GeoPoint tagGeoPointEnd = null;
	/**
	 * Endpoints of the next route segment; Prev is the last valid point seen and Next the one
	 * being connected to it.
	 */
	private GeoPoint lineGoGeoPointPrev,lineGoGeoPointNext;
	private OverlayItem overlayitem = null;
	
	private LocateMessage messagePrev,messageNext; //是否在轨迹回放时 连接前一轨迹时有用
	
	/**
	 * Newest first: addMarks inserts new entries at index 0.
	 */
	private ArrayList<LocateMessage> mList = null;//存放标注点信息的list
	private ItemOverlays itemOverlays = null;
	
	/**
	 * One running counter per tracker id, used by getTag(String) to number marks.
	 */
	private ArrayList<TagList> tagList = null; //存放标注点添加的标识
	
	/**
	 * Current delay of the address retry timer; startClock doubles it up to MAX_TIMER_CLOCK and
	 * resets it to MIN_TIMER_CLOCK on a forced start.
	 */
	private static long timer_time = 30 * 1000;
	private static final long MAX_TIMER_CLOCK = 60 * 1000;
	private static final long MIN_TIMER_CLOCK = 30 * 1000;
	
	private SimpleDateFormat sdf = null; 
	private SimpleDateFormat MultinationalTimeSDF = null;  
	//true表示需要显示标注信息，false的时候有两种情况：主动关闭标注信息，或者在轨迹回放过程中
	private boolean isShowPopup = false;
	
	
	public static final int ADDRESS_OTHER = -1;
	public static final int ADDRESS_NORMAL = 1;
	//判断状态
	public static final int ADDRESS_FAIL = -1;
	public static final int ADDRESS_SUCCESS = 1;
	
	/**
	 * Static and true while a date-range track is shown instead of today's marks; live location
	 * broadcasts are ignored while it is set.
	 */
	private static boolean isBrowseStrack = false; 
	/**
	 * Id of the LocateMessage in the open popup; updateMark refreshes the popup only when the
	 * updated mark has this id.
	 */
	private int showPositionId = -1; 
	private static final int MESSAGE_BROWSE = 0;
	private static final int MESSAG_AGAIN_ADDRESS = 1;
	
	private static final String ZOOMKEY = "level";  //关闭时存放地图缩放级别
	
	/**
	 * Modes for drawTag's type argument: ASC appends the item, DESC inserts it at position, SET
	 * replaces the item at position.
	 */
	private static final int OVERLAY_ADD_ASC=0;//升序
	private static final int OVERLAY_ADD_DESC=1;//降序
	private static final int OVERLAY_ADD_SET=2;//替换
	
	/**
	 * Reused by onTouch. After a hit it keeps that marker's pixel position, so the next touch can
	 * test whether the tap fell on the marker whose popup is open.
	 */
	private Point point = new Point();
	private OverlayItem overLayItem = null;
	
	/**
	 * Shows the zoom controls and restarts the 5 second countdown. Both pending callbacks are
	 * removed first, so a fade or hide queued by an earlier call cannot cut the new display short.
	 */
	public void ShowSwitcher () {
		mHandler.removeCallbacks(hideSwitcher);
		mHandler.removeCallbacks(startHideAnimation);		
		trackZoomControls.setVisibility(View.VISIBLE);
		mHandler.postDelayed(startHideAnimation, 5000);
	}
	
	/**
	 * Fades the controls out over 500 ms, then hides them 500 ms later. The alpha animation does
	 * not change visibility, so hideSwitcher is needed to make them invisible.
	 */
	private Runnable startHideAnimation = new Runnable()
	{
		public void run () {
			mHandler.removeCallbacks(hideSwitcher);
			AnimationSet set = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(
					1.0f, 0.0f);
			alpha.setDuration(500);
			set.addAnimation(alpha);
			trackZoomControls.startAnimation(set);
			mHandler.postDelayed(hideSwitcher, 500);
		}
	};
	
	private Runnable hideSwitcher = new Runnable()
	{
		public void run () {
			trackZoomControls.setVisibility(View.INVISIBLE);
		}
	};
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Built once on first use; lists the two actions TrackReceiver handles, location data and
	 * location state.
	 */
	private IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(AppConstant.IntentAction.LOCATION_DATA_NOTIC);
			intentFilter.addAction(AppConstant.IntentAction.LOCATION_STATE_NOTIC);
		}
		
		return intentFilter;
	}
	
	/**
	 * Order matters: getMoreTag fills the per-tracker counters before any mark is loaded, and the
	 * receiver is registered before init loads today's marks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track);
		
		getMoreTag(); //将标识加载
		
		mapView = (MapView) findViewById(R.id.track_map);
		width=getWindowManager().getDefaultDisplay().getWidth();
		height=getWindowManager().getDefaultDisplay().getHeight();
		
		receiver = new TrackReceiver();
		registerReceiver(receiver, getIntentFilter());
		
		markerBitmap = getBitmap();  //获取标注图标
		mapView.setSatellite(true);
		// Parses the mark_time column in addMarkInfo.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		mSharePre = getSharedPreferences("SysParam", MODE_PRIVATE);
		// Falls back to a plain date pattern when App returns none; MultinationalTimeSDF only
		// formats the dates that nowDate shows.
		String strTimeFormat =  App.getInstance().getDateFormatDate();
		if (null == strTimeFormat) {
			strTimeFormat = "yyyy-MM-dd";
		}
		MultinationalTimeSDF = new SimpleDateFormat(strTimeFormat); 
		
		// Restores the saved map mode flag (default satellite) before MainActivity refreshes its
		// mode and browse-exit items.
		setTransfer(mSharePre.getBoolean("MapMode", true));
		MainActivity.getInstance().updateTransferMode();
		MainActivity.getInstance().updateExitBrowerItem();
		init();
	}
	
	/**
	 * Saves the zoom level under ZOOMKEY so init can restore it, with 16 as the default.
	 */
	@Override
	protected void onStop() {
		log("TrackActivity stop.");
		if (null == mSharePre) {
			mSharePre = getSharedPreferences("SysParam", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSharePre.edit();
		editor.putInt(ZOOMKEY, mapView.getZoomLevel());
		editor.commit();
		super.onStop();
	}
	/**
	 * Stops the replay tick first, so no handler callback runs against the lists and bitmaps
	 * cleared below.
	 */
	@Override
	protected void onDestroy() {
		if (mThread != null && mhandler != null) {
			mhandler.removeCallbacks(mThread);
			mThread = null;
			mhandler = null;
		}

		if (null != mList) {
			// The entry at the end of mList is the earliest one added, because addMarks inserts at
			// the front; getLoatLocation later reads its original coordinates back.
			final int lenght = mList.size() - 1;
			if (lenght >= 0) {
				saveLastLocation(mList.get(lenght).getLat_org(),
					mList.get(lenght).getLng_org());
			}
		}
		
		// Recycles every marker bitmap; this comes after the replay stops because Draw instances
		// hold these bitmaps.
		if (markerBitmap != null) {
			for (int i = 0; i < markerBitmap.length; ++i) {
				markerBitmap[i].recycle();
				markerBitmap[i] = null;
			}
			markerBitmap = null;
		}

		if (mList != null) {
			clearList();
			mList = null;
		}
		
		if (null != tagList) {
			tagList.clear();
		}
		
		if (null != overlays) {
			overlays.clear();
			overlays = null;
		}
		
		if (null != cacheList) {
			cacheList.clear(); 
		}
		cacheList = null;
		
		// Empties the item list and repopulates, so the ItemizedOverlay's own item count matches
		// the empty list before the overlay is dropped.
		if (itemOverlays != null) {
			itemOverlays.overlayItems.clear();
			itemOverlays.doPopulate();
			itemOverlays = null;
		}
		
		if (null != overlayitem) {
			overlayitem = null;
		}
			
		isBrowseStrack = false;   //恢复为非浏览状态
		invalidDrawable = null; //清空设置的失效图标
		
		// Cancels only the most recent address lookup, the one held in mGetAddress.
		if (null != mGetAddress) {
			mGetAddress.cancle();
			mGetAddress = null;
		}
		
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}
	/**
	 * The controller, projection and overlay list must be fetched before getLastTag draws.
	 * mHandler must exist before ShowSwitcher runs, and the saved zoom is applied before marks are
	 * loaded.
	 */
	private void init() {
		initScreen(); //为标注的window加载不同的屏幕距离
		
		mapController = mapView.getController();
		projection = mapView.getProjection();	
		overlays = mapView.getOverlays();
		
		trackZoomControls = (ZoomControls) findViewById(R.id.track_zoom);
		trackZoomControls.setVisibility(View.INVISIBLE);		
		invalidDrawable = getResources().getDrawable(R.drawable.tarck_vilad_dot); //设置无效坐标点图标
		mapView.setOnTouchListener(this); //设置地图触摸监听
		
		mHandler = new Handler();
		initItem();  //添加一个itemoverlay 
		getDloag();  //生成标注的window
		mList = new ArrayList<LocateMessage>(); //标注信息存放list
		cacheList = new ArrayList<LocateMessage>();
		
		setZoom();
		
		if (null == mSharePre) {
			mSharePre = getSharedPreferences("SysParam", MODE_PRIVATE); 
		}
		mapController.setZoom(mSharePre.getInt(ZOOMKEY, 16));
		
		getLastTag(); //初始化地图
	}
	/**
	 * 为标注的window加载不同的屏幕距离 
	 */
	private int screen_width,screen_heigth;
	private int popup_x,popup_y;
	/**
	 * Chooses the popup's pixel offset from its map anchor: screens up to 320x480 use y -45,
	 * larger ones use y -70. showPopup passes these offsets to MapView.LayoutParams.
	 */
	private void initScreen(){
		screen_width = getWindowManager().getDefaultDisplay().getWidth();
		screen_heigth = getWindowManager().getDefaultDisplay().getHeight();
		if(screen_width <= 320 && screen_heigth <= 480){
			
			popup_x = 0;
			popup_y = -45;
		} else {
			
			popup_x = 0;
			popup_y = -70;
		}
	}

	/**
	 *  生成一个新的itemoverlay 用于存放标注点，旧的itemoverlay会从overlays中移除并清空
	 */
	private void initItem() {
		// An existing overlay that holds items is detached and emptied. One with zero items is
		// replaced without being removed from overlays. Either way a fresh ItemOverlays is created
		// with mark_way_1 as its default marker.
		if(itemOverlays != null && itemOverlays.size() > 0){
			overlays.remove(itemOverlays); //将itemoverlay 从overlayse中移除
			itemOverlays.overlayItems.clear();
			itemOverlays.doPopulate(); 
			itemOverlays = null;
		}
		drawable=getResources().getDrawable(R.drawable.mark_way_1);
		itemOverlays = new ItemOverlays(drawable);
	}
	
	/**
	 * 测试用的方法，可以测试地图标注效果
	 */
	private void test() {
		float lon=-122.08409f;
		float lan=37.422005f;
		
		for(int i=0;i<15;i++){
			LocateMessage info=new LocateMessage();
			info.setId(i);
			info.setIMEI("1212233");
			lan+=3f;
			lon+=3f;
			
			if(i>80){
				info.setIMEI("1231");
				info.setTag(4);
			}else if(i>60){
				
				info.setIMEI("123525");
				info.setTag(1);
			}else if (i>40) {
				info.setIMEI("123535");
				info.setTag(2);
			}else if (i>10) {
				info.setIMEI("123555");
				info.setTag(6);
			}else {
				info.setIMEI("123655");
				info.setTag(0);
			}
			info.setLocate_type(LocateMessage.Locate_Type.GPS);
			info.setLat_org(lan);
			info.setLng_org(lon);
			info.setLng_cal(lon);
			info.setLat_cal(lan);
			info.setSerial_number(21212);
			info.setSpeed(i * 5);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				info.setTime(format.parse("2011-01-23 11:11:11"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			addMarks(info);
		}
		isBrowseStrack = true;
		startDate = "2011-01-21 11:11:11";
		endDate = "2011-01-23 11:11:11";
		startDrawMap();
	}
	
	/**
	 * 获得所有图的图标
	 * @return
	 */
	public Bitmap[] getBitmap(){
		int lenght = WayImageData.IMAGE_ARRAY.length;
		Bitmap [] bitmap = new Bitmap[lenght];
		for(int i=0; i < lenght; i++){
			bitmap[i] = BitmapFactory.decodeResource(getResources(),WayImageData.IMAGE_ARRAY[i]);
		}
		return bitmap;
	}
	
	/**
	 * 根据地图模式 获得经纬度
	 * @param locateMessage
	 */
	private void getLocationValues(LocateMessage locateMessage){
		if(mapType == MapType.G_NORMAL_MAP){
			lat = locateMessage.getLat_cal();
			lng = locateMessage.getLng_cal();
		} else {
			lat = locateMessage.getLat_org();
			lng = locateMessage.getLng_org();
		}
	}

	/**
	 * 为地图添加标注
	 * @param locateMessage
	 * @param position  itemoverlays中的位置
	 * @param index	locateMessage在 mList里的位置
	 * @param type	0--表示添加到last 1--表示添加到fast 2--表示添加到index
	 */
	private void drawTag(LocateMessage locateMessage, int position, int index, int type){
		getLocationValues(locateMessage);
		tagNumber = locateMessage.getMarkNumber();

		if(mList == null) {
			initItem();
		}
		
		if(overlayitem != null) {
			overlayitem = null;
		}
		
		if(draw != null) {
			draw = null;
		}

		// Converts degrees to the micro-degrees GeoPoint expects, e.g. 22.5 becomes 22500000.
		tagGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		
		if(tagGeoPointEnd == null) {
			draw = new Draw(markerBitmap[locateMessage.getTag()], tagNumber, tagGeoPoint, null);
		} else {
			draw = new Draw(markerBitmap[locateMessage.getTag()], tagNumber, tagGeoPoint, tagGeoPointEnd);
		}
		// Remembered as the end point for the next marker's Draw.
		tagGeoPointEnd = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)); 
		
		itemOverlaysSize = itemOverlays.size();
		
		overlayitem = new OverlayItem(tagGeoPoint, 
				tagNumber + "," + lng, 
				index + "," + lat);

		// Removing the overlay here and re-adding it below keeps one copy of itemOverlays, placed
		// last so markers draw above route lines.
		if(overlays.size() > 0 && itemOverlays != null && overlays.get(0) != null){
			overlays.remove(itemOverlays);
		} 
		
		if(itemOverlays == null) {
			itemOverlays = new ItemOverlays(drawable);
		}
		
		if (isValidLocateMessage(locateMessage, -1)) {
			locateMessage.setShowMap(true);
			overlayitem.setMarker(draw);
		} else {
			locateMessage.setShowMap(false);
			overlayitem.setMarker(invalidDrawable);
		}
		
		if (OVERLAY_ADD_DESC == type) {
			itemOverlays.addOverlay(position, overlayitem);
		}else if(OVERLAY_ADD_ASC == type){
			itemOverlays.addOverlay(overlayitem);
		}else if (OVERLAY_ADD_SET == type) {
			itemOverlays.set(position, overlayitem);
		}
		overlays.add(itemOverlays);
		
		// For an ASC append this is the mList index of the new item. Example: mList has 5 entries
		// and the overlay held 2 items, so the new item is mList[2].
		int list_index  = mList.size() - itemOverlaysSize - 1;
		if(list_index > -1 && isValidLocateMessage(mList.get(list_index), -1)){
			if(itemOverlays != null && overlayitem != null && itemOverlays.getItem(itemOverlays.size() - 1) != null){  				
				try{
					itemOverlays.setFocus(itemOverlays.getItem(itemOverlays.size() - 1));
				} catch (ArrayIndexOutOfBoundsException e) {
					itemOverlays.setFocus(null);
				}
				
				// When no replay is running the popup follows the new mark. During a replay it
				// opens only for mList[0], the newest mark, which is drawn on the last tick.
				if(isStartDraw == false){
					setPupupInfo(mList.size() - itemOverlaysSize - 1, itemOverlays.getItem(itemOverlaysSize));
				}
				else if(mList.size() - itemOverlaysSize - 1 == 0) {
					setPupupInfo(mList.size() - itemOverlaysSize - 1, itemOverlays.getItem(itemOverlaysSize));
				}	
			}	
		}
	}
	
	/**
	 * Reads the number before the first comma of the title, e.g. "7,113.9" gives 7.
	 */
	private int getTag(OverlayItem item){
			String str = item.getTitle().trim();
			int tag = Integer.parseInt(str.substring(0, str.indexOf(",")));
			return tag;
	}


	/**
	 * 为地图连接点
	 * @param longitude
	 * @param latitude
	 * @param setOff
	 * @param locateMessage
	 */
	private void drawRouteLine(double longitude, double latitude, boolean setOff, LocateMessage locateMessage){
		if(isValidLocateMessage(locateMessage, -1)){
			if(lineGoGeoPointPrev != null && setOff == true){
				lineGoGeoPointNext = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
				messageNext = locateMessage;
				LineOverlay lineOverlay = new LineOverlay();
				lineOverlay.addGeoPoint(lineGoGeoPointPrev, lineGoGeoPointNext, messagePrev, messageNext);
				overlays.add(lineOverlay);
				lineGoGeoPointPrev = null;
				messagePrev = null;
			} 
			lineGoGeoPointPrev = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
			messagePrev = locateMessage;
		} else {
			CatchOVerlay catchOVerlay = new CatchOVerlay();
			overlays.add(catchOVerlay);
		}

		// Moves itemOverlays back to the end so markers stay on top of the segment just added.
		if(itemOverlays != null && itemOverlays.size() > 0 && setOff == true){
			overlays.remove(itemOverlays);
			overlays.add(itemOverlays);
		}
	}
	
	/**
	 * 删除标注后 重新连接线条
	 * @param longitude
	 * @param latitude
	 * @param setOff
	 * @param position
	 * @param locateMessage
	 */
	private void drawRouteReLine(double longitude, double latitude, boolean setOff, int position, LocateMessage locateMessage){
		if(lineGoGeoPointPrev != null && setOff == true){
			lineGoGeoPointNext = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
			messageNext = locateMessage;
			LineOverlay lineOverlay = new LineOverlay();
			lineOverlay.addGeoPoint(lineGoGeoPointPrev, lineGoGeoPointNext, messagePrev, messageNext);
			overlays.add(position, lineOverlay);
			overlays.remove(lineGoGeoPointPrev);
			lineGoGeoPointPrev = null;
			messagePrev = null; 
		} 
		lineGoGeoPointPrev = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
		messagePrev = locateMessage;

		if(itemOverlays != null && itemOverlays.size() > 0 && setOff == true){
			overlays.remove(itemOverlays);
			overlays.add(itemOverlays);
		}
	}
	
	/**
	 * 增加地图的缩放功能
	 */
	private void setZoom() {
		trackZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int level = mapView.getZoomLevel();
				
				if (level >= mapView.getMaxZoomLevel()) {
					trackZoomControls.setIsZoomInEnabled(false);
					trackZoomControls.setIsZoomOutEnabled(true);
					
				} else {
					trackZoomControls.setIsZoomInEnabled(true);
					trackZoomControls.setIsZoomOutEnabled(true);
				}
				
				mapView.getController().setZoom(level + 1);
				ShowSwitcher();
			}
		});
		
		trackZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int level = mapView.getZoomLevel();
				
				if (level <= 1) {
					trackZoomControls.setIsZoomOutEnabled(false);
					trackZoomControls.setIsZoomInEnabled(true);
				} else {
					trackZoomControls.setIsZoomOutEnabled(true);
					trackZoomControls.setIsZoomInEnabled(true);
				}
				
				mapView.getController().setZoom(level - 1);
				ShowSwitcher();
			}
		});
	}
	
	private int top=-1;
	private int right=-1;
	private int bottom=-1;
	private int left=-1;
	/**
	 * The hit box size depends on the screen. On the smaller layout a tap counts when it is up to
	 * 15 px left or right of the marker point and between 5 and 48 px above it, the area where
	 * Draw paints the icon.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (width <= 400 && height <= 800) {
			top = -49;
			right = 15;
			bottom = -5;
			left = -1;
		}else{
			top = -74;
			right = 18;
			bottom = 0;
			left = -1;
		}
		
		// Handles only the lift of a touch on the map: it shows both activities' controls, closes
		// MainActivity's toolbar, then closes the popup if the tap missed the marker it belongs
		// to.
		if (v == mapView && event.getAction() == MotionEvent.ACTION_UP) {
			MainActivity.getInstance().ShowSwitcher();
			MainActivity.getInstance().closeToolbar();
			ShowSwitcher();
			if (isShowPopup) {
				int x = Math.abs((int)event.getX() - point.x);
				int y = (int)event.getY() - point.y;
				if (!(x > left && x <= right && y > top && y <= bottom) && isShowPopup) {
					NotShowPupup();
				}
			}
			// Tests every item's projected point. Example: marker at (100,200), tap at (108,170)
			// gives x=8 and y=-30, inside the small-screen box. A hit maps overlay index to mList
			// index size-index-1 and consumes the event.
			for (int index=0;index<itemOverlays.size();++index) {
				overLayItem = null;
				overLayItem = itemOverlays.getItem(index);
				projection.toPixels(overLayItem.getPoint(), point);
				int x = Math.abs((int)event.getX() - point.x);
				int y = (int)event.getY() - point.y;
				
				if (x > left && x <= right && y > top && y <= bottom) {
					if (index < 0) {
						return false;
					}
					if (itemOverlays != null && itemOverlays.size() > index && mList != null && mList.size() > index) {
						if (isValidLocateMessage(mList.get(itemOverlays.size() - index - 1), index)){
							setPupupInfo(itemOverlays.size() - index - 1, itemOverlays.getItem(index));
						}
						return true;
					}
				}
				
			}
			
			if (!isShowPopup) {
				NotShowPupup();
			}
		}
		
		return false;
	}
	/**
	 * Ignores out-of-range indexes and null items. Otherwise it records position, fills the popup
	 * text, parses lng from the title and lat from the snippet (the text after the comma), focuses
	 * the item and shows the popup there.
	 */
	private void setPupupInfo(int index, OverlayItem overLayItem){
		if(mList == null || index >= mList.size() || index < 0) {
			return ;
		}
		if (null == overLayItem) {
			return ;
		}

		position = index;

		setDloagValues(mList.get(index), getTag(overLayItem));

		String strb = overLayItem.getTitle().trim();
		double log = Double.valueOf(strb.substring(strb.indexOf(",") + 1,
				strb.length()));

		strb = overLayItem.getSnippet().trim();
		double lat = Double.valueOf(strb.substring(strb.indexOf(",") + 1,
				strb.length()));
		showPositionId = mList.get(index).getId();
		itemOverlays.setFocus(overLayItem);
		showPopup(lat, log);

	}
	/**
	 * 每次点击标注信息时 将信息内容显示在标注上
	 * @param markInfo
	 * @param tag  即mark_number
	 */
	private void setDloagValues(LocateMessage markInfo,int tag){	
		
		dateDlog.setText(String.valueOf(markInfo.getTimeNorm()));
		LocateMessage.setTypeStatusDisplay(this, markInfo.getAlarm_type(), typeStatusImg, typeStatusDlog);
		LocateMessage.setLationStatusDisplay(this, LocateMessage.getLocationStatusType(markInfo), locationStatusImg, locationStatusDlog);

		titleDlog.setText(selectName(String.valueOf(markInfo.getSms_tel_number())) 
				== null ? 
					String.valueOf(markInfo.getSms_tel_number()) 
					: selectName(String.valueOf(markInfo.getSms_tel_number())));
		addressDlog.setText(markInfo.getAddress() == null ? "" : markInfo.getAddress());
	}
	
	// 转义 SQL 字符串中的单引号
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns the name column of the first matching tracker row, or null when no row matches. The
	 * cursor is closed on both paths.
	 */
	private String selectName(String number){
		String name = null;
		final String sql="select * from t_tracker_info where mobile_number='"+sqlEscape(number)+"'";
		final Cursor data = App.getInstance().getDB().query(sql);
		if (null != data && data.getCount() != 0) {
			if (data.moveToFirst()) {
				name = data.getString(data.getColumnIndex("name"));
			}
			data.close();
		}else {
			if (null != data) {
				data.close();
			}
		}
		return name;
	}
	//显示标注时 相关属性的显示
	private void showPopup(double lat,double log){
		if (null == popView) {
			logE("popView is null");
			return;
		} else if(null == mapView) {
			logE("mapview is null");
			return ;
		}
		
		popView.setVisibility(View.VISIBLE);
		mapView.removeView(popView);
		GeoPoint point2 = new GeoPoint((int)(lat * 1e6), (int)(log * 1e6));
		
	
		mapView.addView(popView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point2, popup_x, popup_y, 
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

		mapController.animateTo(point2);
		isShowPopup = true;
	}
	//不显示 标注信息
	private void NotShowPupup(){
		popView.setVisibility(View.GONE);
		isShowPopup = false;
	}
	
	private View popView;
	private ImageButton prevButton, nextButton, deleteButton;
	
	//生成 标注的window
	private View getDloag(){
		popView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.track_overlay_popup, null);
		titleDlog = (TextView) popView.findViewById(R.id.popup_title);
		addressDlog = (TextView) popView.findViewById(R.id.popu_address);
		dateDlog = (TextView) popView.findViewById(R.id.popu_date);
		prevButton = (ImageButton) popView.findViewById(R.id.popup_prev);
		nextButton = (ImageButton) popView.findViewById(R.id.popup_next);
		deleteButton = (ImageButton) popView.findViewById(R.id.popu_delete);
		typeStatusImg = (ImageView) popView.findViewById(R.id.popup_iv_type);
		typeStatusDlog = (TextView) popView.findViewById(R.id.popup_tv_type);
		locationStatusImg = (ImageView) popView.findViewById(R.id.popup_iv_location);
		locationStatusDlog = (TextView) popView.findViewById(R.id.popup_tv_location);
		
		deleteButton.setOnClickListener(pupuListener);
		prevButton.setOnClickListener(pupuListener);
		nextButton.setOnClickListener(pupuListener);
		popView.setOnClickListener(pupuListener);
		
		return popView;
	}
	/**
	 * mList is newest first, so the "prev" button raises position (older mark) and "next" lowers
	 * it, each wrapping around. If the target mark is invalid, the code searches onward and then
	 * from the other end, e.g. size 4, position 3, prev gives 0; if 0 is invalid, 1, 2 and 3 are
	 * tried.
	 */
	View.OnClickListener pupuListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			itemOverlays.setFocus(itemOverlays.getItem(position));   
			boolean isShow = true;
			switch (v.getId()) {
			case R.id.popup_prev:
				position++;
			
				if (position >= mList.size()) {
					position = 0;
				}else {
				}
				if (null != mList  && mList.size() > position 
						&& position >= 0 && itemOverlays.size() > position) {
					if (isValidLocateMessage(mList.get(position), position)) {
						
					}else {
						int i = position;
						for (i = position; i < mList.size(); i++) {
							isShow = isValidLocateMessage(mList.get(i), i);
							if (isShow) {
								position = i;
								break;
							}
						}
						if (!isShow) {
							for (i = 0; i< position; i++) {
								isShow = isValidLocateMessage(mList.get(i), i);
								if (isShow) {
									position = i;
									break;
								}
							}
						}
					}
					
					if (isShow) {
						// Converts the mList index to its overlay index, size-1-position.
						setPupupInfo(position,itemOverlays.overlayItems.get(mList.size() - 1 - position));
					}
				}
				
				break;
			case R.id.popup_next:
				position--;
				if (position < 0) {
					position = mList.size() - 1;
				}
				if (null != mList  && mList.size() > position 
						&& position >= 0 && itemOverlays.size() > position) {
					if (isValidLocateMessage(mList.get(position), position)) {
						
					}else {
						int i = position;
						for (i = position; i > -1; i--) {
							isShow = isValidLocateMessage(mList.get(i), i);
							if (isShow) {
								position = i;
								break;
							}
						}
						if (!isShow) {
							for (i = mList.size() - 1; i > position; i--) {
								isShow = isValidLocateMessage(mList.get(i), i);
								if (isShow) {
									position = i;
									break;
								}
							}
						}
					}
					if (isShow) {
						setPupupInfo(position,itemOverlays.overlayItems.get(mList.size() - 1 - position));
					}
				}	
				break;
			// Asks for confirmation first. The overlay index is computed from position when the
			// confirm button is pressed.
			case R.id.popu_delete:	
				
				final GeneralDialog gdialog = new GeneralDialog(TrackActivity.this, R.style.Theme_Dialog);
		        gdialog.setTitle(R.string.pub_confirm);
		        gdialog.setContent(getResources().getString(R.string.main_toast_are_you_sure_delete) + getResources().getString(R.string.main_toast_are_you_sure_delete_last));
		        gdialog.showLeftButton(R.string.pub_confirm, 
				new View.OnClickListener() {
					public void onClick(View v) {
						deleteMrak(position, mList.size() - 1 - position);
						gdialog.dismiss();
					}
			
				}
				);
		        gdialog.showRightButton(R.string.pub_cancel, 
				new View.OnClickListener() {
					public void onClick(View v) {
						gdialog.dismiss();
					}
		        }
				);
		        gdialog.show();	
				break;
			default:
				break;
			}
		}
	};
	
	GetAddress mGetAddress = null;
	
	/**
	 * 浏览指定的标注点
	 * @param position  mList中的位置
	 * @param index  itemoverlays中的位置
	 */
	public void browerMark(int position, int index){
		if(mList != null && mList.size() > position){
			getLocationValues(mList.get(position));
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			mapController.animateTo(geoPoint);
			this.position = position;
			if(itemOverlays != null && overlayitem != null && itemOverlays.getItem(index) != null){
				try{
					itemOverlays.setFocus(itemOverlays.getItem(index));
					setPupupInfo(position, itemOverlays.getItem(index));
				} catch (ArrayIndexOutOfBoundsException e) {
					itemOverlays.setFocus(null);
				}
			} else {
				logE("TrackActivity is null.");
			}
		}
	}
	
	/**
	 * When the last mark goes, tagList is cleared, so getTag reloads fresh counters and numbering
	 * restarts at 1.
	 */
	private void removeMarkList(int position){
		mList.remove(position);
		if(mList.size() < 1){
			tagList.clear();
		}
	}
	
	/**
	 * 删除标注点
	 * @param position  mList中的位置
	 * @param index  itemoverlays中的位置
	 */
	public void deleteMrak(int position, int index) {
		log(mList.size() + " " + itemOverlays.size());
		log(position + " " + index);

		if(mList != null && mList.size() > position){
			NotShowPupup();
		}
		App.getInstance().getDB_Operation().deleteMarkInfo(mList.get(position));
		itemOverlays.removeOverlay(itemOverlays.getItem(index));
		itemOverlays.setLastFocusedIndex(-1);
		itemOverlays.doPopulate();
		removeMarkList(position);
		
		if (isBrowseStrack && lineGoGeoPointNext != null && overlays.size() > index){
			// After removal, index equals the new mList.size() only when the deleted mark was
			// position 0 (the newest), and index is 0 only when it was the oldest. Those two ends
			// drop one overlay; any middle mark drops two and redraws. Example: 5 marks, delete
			// position 2, index 2, new size 4, middle case.
			if(index != 0 && index != mList.size()){
				overlays.remove(index);
				overlays.remove(index - 1);
					if(lineGoGeoPointNext != null){
						lineGoGeoPointNext = null;
					}
					if(lineGoGeoPointPrev != null){
						lineGoGeoPointPrev = null;
					}

					// prev searches from the newer neighbour toward index 0, and next from the
					// entry that shifted into position toward the oldest.
					int prev = linePositionPrev(position - 1);
					int next = linePositionNext(position);
					
					if(prev > -1){
						getLocationValues(mList.get(prev));
						drawRouteReLine(lng, lat, true, index, mList.get(prev));
					}
					
					if(next > -1){
						getLocationValues(mList.get(next));
						drawRouteReLine(lng, lat, true, index - 1, mList.get(next));
					}
			}else{
				overlays.remove(index > 0 ? index - 1 : 0);
			}

		}
		mapView.postInvalidate();
		if (null != MarkActivity.getInstance()) {
			MarkActivity.getInstance().notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Returns position if that mark is valid, else the nearest lower index holding a valid mark,
	 * or -1. isValidLocateMessage may redraw marks while testing.
	 */
	private int linePositionPrev(int position){
		int i;
		if(!isValidLocateMessage(mList.get(position), position)){
			for(i = position - 1; i > -1; i--){
				if(isValidLocateMessage(mList.get(i), i)){
					return i;
				}
			}
			return -1;
		} else {
			return position;
		}
	}
	/**
	 * Returns position if that mark is valid, else the nearest higher index holding a valid mark,
	 * or -1.
	 */
	private int linePositionNext(int position){
		int i;
		if(!isValidLocateMessage(mList.get(position), position)){
			for(i = position + 1; i < mList.size() ; i++){
				if(isValidLocateMessage(mList.get(i), i)){
					return i;
				}
			}
			return -1;
		} else {
			return position;
		}
	}


	/**
	 * queryTrackId and queryTrackNumber are parallel arrays. When no tracker has marks in the
	 * range, a toast is shown and the map returns to today's view. Otherwise browse mode starts a
	 * replay and MarkActivity's title gets the device count and date span.
	 */
	public void browseStrack(String[] queryTrackId, String[] queryTrackNumber, String startDate, String endDate){
		this.startDate = startDate;
		this.endDate = endDate;
		boolean isShow = false;
		if(null != queryTrackId && null != queryTrackNumber	&& queryTrackId.length > 0 && queryTrackNumber.length > 0)
		{
			mapClear();
			initItem();
			for(int i = 0; i < queryTrackId.length; i++){
				if (addMrak(queryTrackId[i], startDate, endDate, queryTrackNumber[i], true) > 0) {
					isShow = true;
				}
			}
			if (!isShow) {
				Toast.makeText(TrackActivity.this, getResources().getString(R.string.track_not_browse_mark), Toast.LENGTH_SHORT).show();
				isBrowseStrack = false;
				MainActivity.getInstance().updateExitBrowerItem();
				position = 0;
				getLastTag(); //初始化地图
				return;
			}
			isBrowseStrack = true;
			MainActivity.getInstance().updateExitBrowerItem();
			startDrawMap();
			if(MarkActivity.getInstance() != null) {
				MarkActivity.getInstance().changeNowTitle(getNowDeviceCount(), nowDate());
			}
		} else {
			log("queryTrackId=" + queryTrackId + " queryTrackNumber=" + queryTrackNumber);
		}
	}
	/**
	 * Loads only the newest row (highest id) of one tracker.
	 */
	private void addLastMark(final String trackId,final String number){
		if (null == mList) {
			initItem();
			mList = new ArrayList<LocateMessage>();
		}
		
		String sql = "select * from t_mark_info where tracker_id='"+sqlEscape(trackId) +"' order by id desc limit 1";
		final Cursor data = App.getInstance().getDB().query(sql);
		if (data != null) {
			if (data.moveToFirst()) {
				addMarkInfo(data, number);
			}
			data.close();
		}
	}
	
	/**
	 * 分析cousor，并添加标注点
	 * @param trackId
	 * @param startDate
	 * @param endDate
	 * @param number
	 * @param isBrowse
	 */
	private int addMrak(final String trackId,final String startDate,final String endDate,String number, 
			boolean isBrowse) {
		logE(" trackId:"+ trackId + " startDate=" + startDate + " endDate=" + endDate);
		String sql = null;
		if (startDate != null && endDate != null) {
			if (isBrowse) {
				sql = "select * from t_mark_info where tracker_id ='" + sqlEscape(trackId) + "' and datetime(mark_time)>=datetime('"+ sqlEscape(startDate) +
						"') and datetime(mark_time)<=datetime('"+ sqlEscape(endDate) + "')";
			}else {
				sql = "select * from t_mark_info where (" + trackId + ") and datetime(mark_time)>=datetime('"+ sqlEscape(startDate) +
				"') and datetime(mark_time)<=datetime('"+ sqlEscape(endDate) + "')";
			}
		} else {
			log("start Data or end Date is null!");
		}
		final Cursor data = App.getInstance().getDB().query(sql);
		if (data != null) {
			final int count = data.getCount();
			if (count > 0) {
				log("addMrak count=" + count);
			}else {
				isBrowseStrack = false;
				log("addMrak is not find!");
				if (data != null) {
					data.close();
				}
				return 0;
			}
			while (data.moveToNext()) {
				// Rows of a non-browse query can belong to several trackers, so the number is
				// looked up again for every row.
				if (!isBrowse || null == number) {
					number = getNumber(data
							.getString(data.getColumnIndex("tracker_id")));
				}
				
				addMarkInfo(data,number);
			}
			data.close();
			return count;
		}else {
			isBrowseStrack = false;
			log("addMrak is not find!");
			if (data != null) {
				data.close();
			}
		}
		return 0;
	}
	/**
	 * Copies one row into a LocateMessage. An unparsable mark_time only prints the stack trace and
	 * leaves the time unset. The tag comes from the tracker's "way" column, and addMarks assigns
	 * the running number.
	 */
	private void addMarkInfo(final Cursor data,String number){
		final LocateMessage info = new LocateMessage();
		try {
			info.setTime(sdf.parse(data.getString(data
					.getColumnIndex("mark_time"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		info.setIMEI(data.getString(data.getColumnIndex("tracker_id")));
		if (null == number) {
			number = getNumber(info.getIMEI());
		}
		info.setTag(selectTag(number));
		info.setId(data.getInt(data.getColumnIndex("id"))); //ID
		info.setLocate_type_int(data.getInt(data.getColumnIndex("locate_type"))); //定位类型  GPS or LBS
		info.setLbs(data.getString(data.getColumnIndex("lbs"))); //LBS
		info.setLat_org(data.getFloat(data.getColumnIndex("lat_org"))); //原始纬度
		info.setLng_org(data.getFloat(data.getColumnIndex("lng_org"))); //原始经度
		info.setLat_cal(data.getFloat(data.getColumnIndex("lat_cal"))); //地图纬度
		info.setLng_cal(data.getFloat(data.getColumnIndex("lng_cal"))); //地图经度
		info.setSpeed(data.getInt(data.getColumnIndex("speed"))); //速度
		info.setBattery(data.getInt(data.getColumnIndex("battery")));
		info.setAlarm_type(data.getInt(data.getColumnIndex("alarm_type")));
		info.setSms_tel_number(number);
		info.setAddress(data.getString(data.getColumnIndex("address")));
		addMarks(info);
	}
	
	/**
	 * A mark is valid when both original coordinates are non-zero and it has an address.
	 * Calibrated coordinates that are both zero are copied from the original ones. A valid mark
	 * not yet shown is redrawn in place, but only outside a replay.
	 */
	public boolean isValidLocateMessage(LocateMessage info, int index){
		if((info.getLat_org() == 0 || info.getLng_org() == 0) || info.getAddress() == null ) {		
			return false;
		} else {
			if(info.getLat_cal() == 0 && info.getLng_cal() == 0){
				info.setLat_cal(info.getLat_org());
				info.setLng_cal(info.getLng_org());
			}
			
			if (info.isShowMap() == false) {
				// p is the overlay index paired with index. Callers that pass -1 get p equal to
				// mList.size().
				final int p =	mList.size() - index-1;
				if (p > -1 && isStartDraw == false && p < itemOverlays.size()) {
					drawTag(info, mList.size() - 1 - p, p, OVERLAY_ADD_SET);	
					info.setShowMap(true);
					mapView.invalidate();
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Returns true only when the network is up and the mark lacks nothing. Without LBS data and
	 * coordinates the mark gets the invalid-location text. With network and a missing coordinate,
	 * blank address or failed status, a lookup starts, the placeholder text is shown and false is
	 * returned. Without network a fallback address with the coordinates is filled in.
	 */
	private boolean isCorrectInfo(final LocateMessage info, final int index) {
		if ((info.getLbs() == null || info.getLbs().equals("")) 
				&& (info.getLat_org() == 0 && info.getLng_org()== 0)) {
				info.setAddress(getResources().getString(R.string.locating_invalid));
				log("GetAddress cancle, data invalid!!");
			return false;
		}
		
		if(App.getInstance().getNetWorkManager().isNetWorkConnected()) {
			if ((info.getLat_org() == 0 || info.getLng_org() == 0) 
					|| (info.getLat_cal() == 0 || info.getLng_cal() == 0)
					|| (info.getAddress() == null 
						|| info.getAddress().trim().equals(""))
					|| info.getAddressStatus() == ADDRESS_FAIL
				) {
				log("GetAddress start!");
				// mGetAddress keeps only the most recently started lookup; reGetAddress can start
				// one per mark.
				mGetAddress = new GetAddress();
				
			mGetAddress.start(info, new GetAddress.GetAddressResault() {
				
				@Override
				public void successful(LocateMessage locate) {
					info.setAddressStatus(ADDRESS_SUCCESS) ;
					
					//如果谷歌地图库中没相关信息，那么显示 未知
					if (locate.getAddress() != null && locate.getAddress().equals("")) {
						info.setAddress(getResources().getString(R.string.unknow_adress));
					}
					
					App.getInstance().getDB_Operation().updateMarkInfo(locate, locate.getId());
					// The list index is found with indexOf. A result of -1 makes updateMark only
					// refresh MarkActivity.
					updateMark(locate, mList.indexOf(locate));
					if(null != ContactsListActivity.getInstance()){
						ContactsListActivity.getInstance().update_tracker_list();
					}
					log("GetAddress successful!=" + index);
					mGetAddress = null;
				}
				
				@Override
				public void failed(LocateMessage locate, CoomixHttp.Reasion reasion) {
					log("GetAddress failed!   reasion:" + reasion);

					if (CoomixHttp.Reasion.PARAM_ERROR == reasion) {
						info.setAddressStatus(ADDRESS_FAIL);
					}else{
						info.setAddressStatus(ADDRESS_FAIL);
					} 
					if (info.getLat_org() == 0 && info.getLng_org() == 0) {
						info.setAddress(getResources().getString(R.string.track_get_address_error));
					}else {
						info.setAddress(getResources().getString(R.string.neet_net_work_to_locate) + "\n"
								+ getResources().getString(R.string.track_longitude) + ":" + info.getLng_org() + " "
								+ getResources().getString(R.string.track_latitude) + ":" + info.getLat_org());
					}
					updateMark(info,-1);
					if(null != ContactsListActivity.getInstance()){
						ContactsListActivity.getInstance().update_tracker_list();
					}
					mGetAddress = null;
					// Schedules a retry through the backing-off timer; startClock does nothing
					// while a retry is already pending.
					startClock(false);
				}
			});
			info.setAddress(getResources().getString(R.string.tarck_get_address));
			updateMark(info,-1);
			return false;
			}
			return true;
		}else {
			if (info.getAddress() == null || info.getAddress().trim().equals("")) {
				info.setAddressStatus(ADDRESS_FAIL);
				if (info.getLat_org() != 0 && info.getLng_org() != 0) {
					info.setAddress(getResources().getString(R.string.neet_net_work_to_locate) + "\n"
								+ getResources().getString(R.string.track_longitude) + ":" + info.getLng_org() + " "
								+ getResources().getString(R.string.track_latitude) + ":" + info.getLat_org());
				}else {
					info.setAddress(getResources().getString(R.string.neet_net_work_to_locate));
				}
			}
		}
		log("GetAddress cancle, NO network!!");
		return  false;
	}
	/**
	 * Always refreshes MarkActivity. Outside a replay and with a valid index, it also replaces the
	 * mark's overlay item at size-1-index and refreshes the popup if it shows this mark.
	 */
	private void updateMark(LocateMessage info, int index) {
		if (null != MarkActivity.getInstance()) {
			MarkActivity.getInstance().notifyDataSetChanged();
		}
		
		if(itemOverlays != null && index > -1 && !isStartDraw && index < itemOverlays.size()){
			final int position = mList.size() - 1 - index;
			info.setShowMap(true);
			mList.set(index, info);
			drawTag(info, position, index, OVERLAY_ADD_SET);
			if(isShowPopup == true && showPositionId == mList.get(index).getId()){
				setPupupInfo(index, itemOverlays.getItem(position));
			}
			mapView.invalidate();
		}
	}	
	
	/**
	 * Never started as a thread; it is posted to mhandler as a Runnable, so run executes on the
	 * handler's thread and sends one replay tick.
	 */
	Thread mThread = new Thread() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MESSAGE_BROWSE; //发送消息
			
			mhandler.sendMessage(msg);  //发送轨迹回放中改变位置的消息
		}
	};
	
	/**
	 * Starts at the oldest entry, so marks appear in time order; the first tick runs after
	 * sleepTime ms.
	 */
	private void startDrawMap(){
		isStartDraw = true;
		looper = mList.size() - 1;
		mhandler.postDelayed(mThread, sleepTime);
	}
	private boolean isStartDraw = false;
	
	private ArrayList<LocateMessage>cacheList = null;
	/**
	 * Adds marks that arrived by broadcast during the replay. addMarks puts each one at mList[0],
	 * and the DESC insert at mList.size()-1 lands at the end of the overlay list. Example: 4
	 * marks, addMarks makes 5, the overlay holds 4, the insert goes at 4.
	 */
	private boolean isCheckMarkInfo() {
		final int size = cacheList.size();
		if (size > 0) {
			for (int i = 0;i < size;i++) {
				addMarks(cacheList.get(i));
				drawTag(cacheList.get(i), mList.size() - 1, -1, OVERLAY_ADD_DESC);
			}
			cacheList.clear();
			return true;
		}
		return false;
	}
	
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A replay tick draws mList[looper] and its route segment, decrements looper and
			// reposts itself. When looper leaves the list range, queued marks are added,
			// isStartDraw is cleared and no further tick is posted.
			switch (msg.what) {
			case MESSAGE_BROWSE: 
				if (mThread != null && mhandler != null) {
				 if((mList == null) || (looper >= mList.size()) || (looper < 0)) {
					 log(" overlays.size()=" + overlays.size() + " mList.size()=" + mList.size() + " itemOverlays.size()" + itemOverlays.size());
					 isCheckMarkInfo();
					 isStartDraw = false;
					 mhandler.removeCallbacks(mThread);
				 } else {	 
					 getLocationValues(mList.get(looper));
					 geoPoint = new GeoPoint((int) (lat*1E6), (int)(lng*1E6));
					 if(isBrowseStrack) {
						 getMrakScreenLocation(geoPoint);
						 // sleepTime of at least 200 means the point was off screen, so the map
						 // pans to it.
						 if(sleepTime >= 200 && isValidLocateMessage(mList.get(looper), -1)) {
								mapController.animateTo(geoPoint);
						 }
					 }
					 drawTag(mList.get(looper), mList.size() - 1 - looper, looper, OVERLAY_ADD_ASC); //为地图增加一个标注点
					 
					 // Re-reads the shared lat/lng before drawing the line, because drawTag and
					 // the calls it makes write those fields.
					 getLocationValues(mList.get(looper));
					 if(isBrowseStrack) {
						 drawRouteLine(lng, lat, true, mList.get(looper)); //为地图连接线路
					 }
					
					looper--;
					mhandler.postDelayed(mThread, sleepTime); //延迟 sleepTime 后继续更新
				 }
			 }
			 break;
			// Retries every address, then clears the timer flag so a later failure can schedule a
			// new retry.
			case MESSAG_AGAIN_ADDRESS:
				reGetAddress();
				stopClock();
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	private boolean isAgainAddress = false;
	
	// 定时重新获取地址
	Thread thread = new Thread() {
		@Override
		public void run() {
			super.run();
			if (mhandler != null) {
				log("start  timer !");
				mhandler.sendMessage(mhandler.obtainMessage(MESSAG_AGAIN_ADDRESS));
			}
		}
	};
	
	// 频次更换
	private void getMrakScreenLocation(GeoPoint geoPoint) {
		int width, height;
		Point point,point1;
		
		width = mapView.getWidth();
		height = mapView.getHeight();
		point = new Point();
		point1 = new Point();
		
		projection.toPixels(geoPoint, point);
		if(prve != null) {
			projection.toPixels(prve, point1);
			if(point.x >= 0 && point.x <= width && point.y >= 0 && point.y <= height){
				sleepTime = 5;  //如果当前点位的坐标再界面上，更新频次为5
			} else {
                sleepTime = 300;
			}
		}
		prve = geoPoint;
	}
	/**
	 * 退出轨迹回放
	 */
	public void browseExit(){
		log("browseExit.");
		isBrowseStrack = false;
		if(mThread != null && mhandler != null){
			isStartDraw = false;
			mhandler.removeCallbacks(mThread);
		}
		position = 0;
		mapClear();
		initItem();
		getLastTag(); //初始化地图
	}
	
	/**
	 * Clears mList together with MarkActivity's copy and sets tagList to null so getTag reloads
	 * it. It also hides the popup, empties the item overlay and removes every overlay from the
	 * map.
	 */
	private void mapClear() {
		MainActivity.getInstance().updateExitBrowerItem();
		if(null != mList) {
			clearList();
		}
		if(null != tagList){
			tagList.clear();
			tagList = null;
		}
		if(null != overlays){
				NotShowPupup();
				if(lineGoGeoPointPrev != null){
					overlays.remove(lineGoGeoPointPrev);
					lineGoGeoPointPrev = null;
				}
				if(itemOverlays != null){
					itemOverlays.setFocus(null);
					itemOverlays.overlayItems.clear();
					itemOverlays.doPopulate();
				}
				if(null != overlayitem) {
					overlayitem = null;
				}
				overlays.clear();
				log("clear overlays");
		}
	}
	
	/**
	 * True only when the tracker with this number has monitoring_condition 1; live points from
	 * other trackers are not shown.
	 */
	private boolean  selectShowInfo(String number){
		String sql="select * from t_tracker_info where mobile_number='"+sqlEscape(number)+"'";
		final Cursor data = App.getInstance().getDB().query(sql);
		boolean isShow = false;
		if (data != null&& data.getCount()!=0) {
			if (data.moveToFirst()) {
			   int show=	data.getInt(data.getColumnIndex("monitoring_condition"));
			   if (show==1) {
				isShow = true;
			}
			}
			data.close();
		}else {
			if (null != data) {
				data.close();
			}
		}
		return isShow;
	}
	/**
	 * Returns the tracker's "way" value, or 0 when no row matches; it indexes markerBitmap and the
	 * line color table.
	 */
	private int selectTag(String number){
		String sql="select * from t_tracker_info where mobile_number='"+sqlEscape(number)+"'";
		final Cursor data = App.getInstance().getDB().query(sql);
		int tag = 0;
		if (data != null&& data.getCount()!=0) {
			if (data.moveToFirst()) {
			    tag=	data.getInt(data.getColumnIndex("way"));
			}
			data.close();
		}else {
			if (null != data) {
				data.close();
			}
		}
		return tag;
	}

	/**
	 * Any staus other than 0 selects monitored trackers. It fills the parallel id and number
	 * arrays and returns null when no row matches, with both arrays nulled.
	 */
	private String[] getTrackId(int staus){
		String sql=null;
		
		if (staus==0) {
			sql="select * from t_tracker_info where monitoring_condition=0";
		}else {
			sql="select * from t_tracker_info where monitoring_condition=1";
		}
		final Cursor data = App.getInstance().getDB().query(sql);
		if (null != queryTrackNumber) {
			queryTrackNumber = null;
		}
		
		if (null != queryTrackId) {
			queryTrackId = null;
		}
		
		int i = 0;
		if (data != null&& data.getCount()!=0) {
			queryTrackId = new String[data.getCount()];
			queryTrackNumber = new String[data.getCount()];
			while (data.moveToNext()) {
				queryTrackId[i] = data.getString(data
						.getColumnIndex("tracker_id"));
				queryTrackNumber[i] = data.getString(data
						.getColumnIndex("mobile_number"));
				++i;
			}
			data.close();
	
			return queryTrackId;
		}else {
			if (null != data) {
				data.close();
			}
		}
		
		return queryTrackId;
	}
	/**
	 * Loads today's marks for all monitored trackers with one OR condition. For ids a and b it
	 * builds "tracker_id ='a' or tracker_id ='b'". A replay starts if anything was found.
	 */
	private void getLastTag(){
		initItem();
		final String nowDate = App.getCurTime("yyyy-MM-dd ");
		String start = nowDate;
        String end =String.format("%s 23:59:59",nowDate);
        
        log("getLastTag");
        String string="";
        final String [] id = getTrackId(1);
    	if(id != null){
    		final int Lenght = id.length;
    		mapClear();
    		initItem();
		for (int i = 0; i < Lenght; ++i) {
			if(i < Lenght-1){
				string+="tracker_id ='"+sqlEscape(id[i])+"'"+" or ";
			}else {
				string+="tracker_id ='"+sqlEscape(id[i])+"'";
			}
		}
		log(string+"========");
	
		if (Lenght > 0) {
			addMrak(string, start, end,null,false);
		}
		
		if(mList != null && mList.size() > 0) {
			startDrawMap();
		}
		return; 
    	}else {
    		mapClear();
    		log("getTrackId is null;=====================");
		}
    }
	
	private void log(String msg){
		App.getInstance().getLog().logD(LogUtils.Tags.TrackActivity, msg);
	}
	
	private void logE(String msg){
		App.getInstance().getLog().logE(LogUtils.Tags.TrackActivity, msg);
	}

	public boolean mapIsBrowerMode(){
		return isBrowseStrack;
	}
	public boolean isTransfer() {
		return transfer;
	}

	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
		
	}
	
	/**
	 * Toggles the satellite view and sets mapType, which decides whether later draws use
	 * calibrated or original coordinates.
	 */
	public void transferMode(){
		if (isTransfer()) {
			setTransfer(false);
			mapView.setSatellite(false);
			mapType = MapType.G_NORMAL_MAP;
		}else {
			setTransfer(true);
			mapView.setSatellite(true);
			mapType = MapType.G_SATELLITE_MAP;
		}
	}
	
	/**
	 * 切换地图模式  消息使用线路会重新画
	 */
	public void reDrawMark() {
		if (mList == null || mList.size() < 1) {
			 return;
		}

		this.endDate = mList.get(0).getTime();
		this.startDate = mList.get(mList.size() - 1).getTime();
		log(startDate + " - " + endDate + " " + mList.size());
		
		mapClear();
        log("getLastTag");
        String string = "";
        final String [] id = getTrackId(1);
		if (null != id) {	
			final int Lenght = id.length;
			if (isBrowseStrack) {
				for(int i = 0; i < Lenght; ++i) {
					addMrak(id[i], startDate, endDate, null, true);
				}
			}else{
				for (int i = 0; i < Lenght; ++i) {
					if(i < Lenght - 1){
						string += "tracker_id ='" + sqlEscape(id[i]) + "'" + " or ";
					}else {
						string += "tracker_id ='" + sqlEscape(id[i]) + "'";
					}
				}
				addMrak(string, startDate, endDate, null, false);
			}
			// addMrak only fills mList, so a fresh item overlay is made before the replay draws
			// into it.
			initItem();
			startDrawMap();
		}
	}

	/**
	 * Maps a tracker id to its mobile_number, or null when no row matches.
	 */
	private String getNumber(String trackerId){
		String number = null;
		String sql="select * from t_tracker_info where tracker_id ='"+sqlEscape(trackerId)+"'";
		final Cursor data = App.getInstance().getDB().query(sql);

		if (null != data && data.getCount() != 0) {
			if (data.moveToFirst()) {
				number = data.getString(data
						.getColumnIndex("mobile_number"));
			}
			
			log("number="+number);
		}
		if (data != null) {
			data.close();
		}
		
		return number;
	}
	
	/**
	 * After each deletion size and i are both decremented, so the element that shifted into slot i
	 * is checked, and its overlay index is recomputed as size-1-i.
	 */
	public void deleteMorMrak(String treackId){
		int size = mList.size();
		for (int i = 0;i < size;++i) {
			if (mList.get(i).getIMEI().equals(treackId)) {
				deleteMrak(i, size - 1 - i);
				size--;
				i--;
			}
		}
		
		App.getInstance().getDB_Operation().deleteMarkInfo(treackId);
		removeTagList(treackId);
	}
	
	/**
	 * In browse mode with a known range, it re-runs the browse for the currently monitored
	 * trackers; otherwise it reloads today's marks.
	 */
	public void reQurey(){
		 if(startDate != null && endDate != null && isBrowseStrack){
			 mapClear();
			 initItem();
			 mapView.invalidate();
			getTrackId(1);
			browseStrack(queryTrackId,queryTrackNumber,startDate, endDate);
		}else{
			getLastTag();
		}
		 
		 if(MarkActivity.getInstance() != null) {
			 MarkActivity.getInstance().changeNowTitle(getNowDeviceCount(), nowDate());
		 }	
	}
	/**
	 * Decrements i and size after each removal so the shifted element is not skipped.
	 */
	public void removeTagList(String id){
		if (tagList != null) {
			int size = tagList.size();

			for (int i = 0; i < size;++i) {
				if (tagList.get(i).trackId.equals(id)) {
					tagList.remove(i);
					size--;
					i--;
				}
			}
		}
	
	}

	/**
	 * As i falls from size-1, the mList index size-i-1 rises from 0, so the first match is the
	 * newest mark of that number, paired with overlay item i. Without a match the map pans to the
	 * saved last location.
	 */
	public void myLocation(String number){
		int lenght;
		if (null != number && null != mList) {
			lenght = mList.size();
			if (lenght > 0) {
				for (int i = lenght - 1;i > -1;--i) {

					if (mList.get(lenght - i - 1).getSms_tel_number()!=null && 
						mList.get(lenght - i - 1).getSms_tel_number().equals(number)) {
						setPupupInfo(lenght - i - 1,itemOverlays.getItem(i));
						return ;
					}
				}
			}
		}
		
		getLoatLocation();
	}
	/**
	 * Without a saved location both values default to 0.
	 */
	private void getLoatLocation(){
		if (null == mSharePre) {
			mSharePre = getSharedPreferences("SysParam", MODE_PRIVATE); 
		}
		float lat = mSharePre.getFloat("lat", 0);
		float lng = mSharePre.getFloat("lng", 0);
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		mapController.animateTo(point);
	}
	private void saveLastLocation(float lat, float lng){
		if (null == mSharePre) {
			mSharePre = getSharedPreferences("SysParam", MODE_PRIVATE); 
		}
		SharedPreferences.Editor editor = mSharePre.edit();
		editor.putFloat("lat", lat);
		editor.putFloat("lng", lng);
		editor.commit();
		
	}
	/**
	 * Numbers the mark per tracker, inserts it at the front of mList, starts its address check and
	 * notifies MarkActivity. The index passed to isCorrectInfo is only logged there.
	 */
	private void addMarks(LocateMessage info){
		info.setMarkNumber(getTag(info.getIMEI()));

		if(mList.size() > 0){
			mList.add(0, info);
			log("mList.size()-1=" + (mList.size() - 1));
			isCorrectInfo(mList.get(0), mList.size() - 1);
		}else{
			mList.add(info);
			isCorrectInfo(mList.get(mList.size() - 1), mList.size() - 1);
		}
		log("add mark,is id="+info.getId());
		if (null != MarkActivity.getInstance()) {
			MarkActivity.getInstance().addMark(info);
			log("add mark,is id="+info.getId());
		}else {
			logE("add mark error because MarkActivity is null.");
		}
	}
	
	private void clearList(){
		mList.clear();
		if (null != MarkActivity.getInstance()) {
			MarkActivity.getInstance().clearMark();
			log("claerList");
		}else {
			logE("claerList error because MarkActivity is null.");
		}
	}
	
	public ArrayList<LocateMessage>getList(){
		return mList;
	}
	
	public ItemOverlays getItem(){
		return itemOverlays;
	}
	
	/**
	 * Raises the tracker's counter and returns it. Counters loaded by getMoreTag start at 0, so a
	 * tracker's first mark gets 1, and an id not in the list gets a new counter starting at 1.
	 * Returns -1 only when tagList is still null.
	 */
	private int getTag(String id){
		if (null == tagList || tagList.size() < 1) {
			getMoreTag();
		}
		
		if (null != tagList) {
			final int lenght = tagList.size();
			int tag = 0;
			boolean isHave = false;
			for (int i = 0;i < lenght;++i) {
				isHave = false;
				if (tagList.get(i).trackId.equals(id)) {			
					tagList.get(i).tag += 1;			
					tag = tagList.get(i).tag;
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				TagList tags = new TagList();
				tags.tag = 1;
				tags.trackId = id;
				tags.showTag = true; 
				tagList.add(tags);
				tag = 1;
			}
			return tag;
		}
		return -1;
	}
	
	/**
	 * Resets tagList to one zero counter per monitored tracker.
	 */
	private void getMoreTag(){
		String string = "select * from t_tracker_info where monitoring_condition=1";
		final Cursor data = App.getInstance().getDB().query(string);
		
		if (null == tagList) {
			tagList = new ArrayList<TagList>();
		}else {
			tagList.clear();
		}
		
		if (null != data && data.getCount() != 0) {
			while (data.moveToNext()) {
				TagList tag = new TagList();
				tag.tag = 0;
				tag.trackId = data.getString(data
						.getColumnIndex("tracker_id"));
				tag.showTag = true;
				tagList.add(tag);
			}
			data.close();
		} else {
			if (null != data) {
				data.close();
			}
		}

	}
	
	/**
	 * Returns "monitored/total", e.g. "2/5" for 2 monitored trackers out of 5 rows.
	 */
	public String getNowDeviceCount() {
		int showNumber = 0;
		String sql = "select * from t_tracker_info";
		final Cursor data = App.getInstance().getDB().query(sql);
		
		int count = 0;
    	if (null != data) {
    		count = data.getCount();
    		if (count != 0) {
    			while (data.moveToNext()) {
    				if (data.getInt(data.getColumnIndex("monitoring_condition")) == 1) {
    					++ showNumber;
    				}
    			}
    		}
    	}
    	if (null != data) {
    		data.close();
    	}
    	
    	return showNumber + "/" + count;
	}
	
	
	private String startDate, endDate;//浏览轨迹时 开始时间 结束时间 设置不同的轨迹
	/**
	 * In browse mode it uses the first 10 characters of the stored dates, one day or "start —
	 * end". Otherwise it compares the days of the newest and oldest marks and formats one date or
	 * "newest — oldest" with the user pattern. With no marks it shows today.
	 */
	public String nowDate() {
		String nowData = null;
		if (isBrowseStrack) {
			if(startDate != null && endDate != null){
				if(startDate.substring(0,10).equals(endDate.substring(0,10))){
					nowData = startDate.substring(0,10);
				}else{
					nowData = startDate.substring(0,10) + " \u2014 " + endDate.substring(0,10);
				}
			}
		} else {
			if(mList != null) {
				int size = mList.size();
				if(size > 0){
					if(mList.get(0).getTime().substring(0,10).equals(mList.get(size - 1).getTime().substring(0,10))){
						nowData = MultinationalTimeSDF.format(mList.get(size - 1).getTimeDate());
					}else{
						nowData = MultinationalTimeSDF.format(mList.get(0).getTimeDate()) + " \u2014 "
						+ MultinationalTimeSDF.format(mList.get(size - 1).getTimeDate());
					}
				} else {
					nowData = MultinationalTimeSDF.format(new Date(System.currentTimeMillis()));
				} 
			} else {
				nowData = MultinationalTimeSDF.format(new Date(System.currentTimeMillis()));
			}		
		}
		
		return nowData;
	}
	
	/**
	 * Skipped while a replay runs.
	 */
	private void reGetAddress() {
		if (mList != null && !isStartDraw) {
			log("reGetAddress!");
			for (int i = 0; i < mList.size(); i++) {
				isCorrectInfo(mList.get(i), i);
			}
		}
	}
	
	/**
	 * Cancels any pending retry, then runs one at once and resets the delay to MIN_TIMER_CLOCK.
	 */
	public void reStartClock() {
		log("restart again timer!");
		stopClock();
		startClock(true);
	}
	
	private void stopClock() {
		if (isAgainAddress && mhandler != null && thread != null) {
			mhandler.removeCallbacks(thread);
			isAgainAddress = false;
		}
	}
	
	/**
	 * 启动重新获取地址的定时器，失败时间隔翻倍，最长 MAX_TIMER_CLOCK
	 * @param isStart  true 立即执行并重置间隔
	 */
	private void startClock(boolean isStart) {
		if (isAgainAddress && !isStart) {
			return;
		}
		if (mhandler != null && thread != null) {
			isAgainAddress = true;
			if (isStart) {
				timer_time = MIN_TIMER_CLOCK;
				mhandler.postDelayed(thread, 0);
			} else {
				if (timer_time >= MAX_TIMER_CLOCK) {
					timer_time = MAX_TIMER_CLOCK;
				} else {
					timer_time = timer_time * 2;
				}
				mhandler.postDelayed(thread, timer_time);
			}
			log("start  timer!  timer_time=" + timer_time + " isStrar=" + isStart);
		} else {
			log("mhandler threador is null");
		}
	}
	
	/**
	 * Marker drawable for valid marks: the tracker icon is drawn with its bottom-center on the
	 * mark's point, and the running number is painted over it. left and top hold the bitmap's
	 * width and height.
	 */
	class Draw extends Drawable{
		Paint paint = null;
		private Point beginPoint = null;
		private Point endPoint = null;
		private Bitmap bitmap;
		private int tag;
		private GeoPoint begin, end;
		private int left,top;
		private int x,y,size;
		public Draw(Bitmap bitmap, int tag,GeoPoint begin,GeoPoint end) {
			paint = new Paint();
			this.bitmap = bitmap;
			this.tag = tag;
			this.begin = begin;
			this.end = end;
			left = bitmap.getWidth();
			top = bitmap.getHeight();
		}
		
		public int getTag(){
			return tag;
		}
		
		@Override
		public void draw(Canvas canvas) {
			canvas.save();
			if(endPoint == null) {
				endPoint = new Point();
			}
			
			if(end != null) {	
				projection.toPixels(end, endPoint);
				end_X = endPoint.x;
				end_Y = endPoint.y;
			}
			if(beginPoint == null) {
				beginPoint = new Point();
			}
			if(begin != null) {
				projection.toPixels(begin, beginPoint);
				begin_X = beginPoint.x;
				begin_Y = beginPoint.y;
				if(begin_X >= 0 && begin_X <= width && begin_Y >= 0 && begin_Y <= height) {
					if(end != null && (Math.abs(begin_X - end_X) > 0 || Math.abs(begin_Y - end_Y) > 0)){
						drawTag(canvas);
					}else if(end == null && begin != null) {
						drawTag(canvas);
					} else {
						drawTag(canvas);
					}
				} 
				canvas.restore();
			}
		}

		/**
		 * Text position and size depend on the number of digits and the screen size. Example: a
		 * small screen with number 7 uses size 16, drawn at (19 - width/2, 22 - height). Numbers
		 * of 10000 or more get no text.
		 */
		private void drawTag(Canvas canvas){
			paint.setAntiAlias(true); 
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); 
			paint.setColor(Color.rgb(235, 255, 255));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			if (width < 480 && height < 800) {
				if (tag < 10) {
					x = 19;
					y = 24;
					size = 16;
				}else if (tag < 100) {
					x = 16;
					y = 22;
					size = 14;
				}else if (tag< 1000){
					x = 15;
					y = 20;
					size =12;
				}else if (tag < 10000) {
					x = 13;
					y = 20;
					size = 10;
				}
			} else {
				if (tag < 10) {
					x = 29;
					y = 35;
					size = 26;
				} else if (tag < 100) {
					x = 26;
					y = 32;
					size = 18;
				} else if (tag < 1000) {
					x = 23;
					y = 28;
					size = 16;
				} else if (tag < 10000) {
					x = 20;
					y = 28;
					size = 14;
				}	
			}
			
			canvas.drawBitmap(bitmap, - left / 2, -top, paint);		
			paint.setTextSize(size);
			if (tag < 10000) {
				canvas.drawText(String.valueOf(tag), x - left / 2, y - top - 2, paint);
			}
		}
		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {	
		}

		@Override
		public void setColorFilter(ColorFilter cf) {	
		}
	}
	
	/**
	 * ItemizedOverlay backed by an ArrayList. After each change populate must run so the base
	 * class re-reads size and createItem. removeOverlay does not call it, so deleteMrak calls
	 * doPopulate afterwards.
	 */
	class ItemOverlays extends ItemizedOverlay<OverlayItem>{
		MapView mapView;
		ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
		Paint paint = new Paint();
		private int tag = -1;
		public ItemOverlays(Drawable defaultMarker) {
			// Anchors the default marker at its bottom-center, matching how Draw paints the icon.
			super(boundCenterBottom(defaultMarker));
			
		}
		
		@Override
		public void setDrawFocusedItem(boolean drawFocusedItem) {
			super.setDrawFocusedItem(drawFocusedItem);
		}
		
		@Override
		protected void setLastFocusedIndex(int lastFocusedIndex) {
			super.setLastFocusedIndex(lastFocusedIndex);
		}
		
		@Override
		protected boolean hitTest(OverlayItem item, Drawable marker, int hitX,
				int hitY) {
			return super.hitTest(item, marker, hitX, hitY);
		}
		
		@Override
		public OverlayItem getFocus() {
			return super.getFocus();
		}
		
		public void addOverlay(OverlayItem overlayItem){
			overlayItems.add(overlayItem);
			++ tag;
			populate();
		}
		
		public void set(int indext, OverlayItem overlayItem) {
			overlayItems.set(indext, overlayItem);
			populate();
		}
		
		public void addOverlay(int indext, OverlayItem overlayItem) {
			overlayItems.add(indext, overlayItem);
			++ tag;
			populate();
		}
		
		public Drawable boundCenterBottoms(Drawable dmarker) {
			return boundCenterBottom(dmarker);
		}
		
		public void removeOverlay(OverlayItem overay){
			overlayItems.remove(overay);
		}
		
		public void doPopulate(){
			populate();
		}
		
		public void remove(int index){
			log(index + " ---- " + overlayItems.size() + " ");
			overlayItems.remove(index);
			populate();
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return overlayItems.get(i);
		}
		
		@Override
		public int size() {
			return overlayItems.size();
		}
		@Override
		protected boolean onTap(int index) {
		     return true;
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, false);
		}
	}
	
	
	/**
	 * One route segment between two consecutive valid marks, colored from RGB.RGBDATA by the newer
	 * mark's tag. The view size is captured when the segment is created.
	 */
	class LineOverlay extends Overlay{ 
	    private GeoPoint begin,end;
		private Paint paint;
		private int width,height;
		private Point beginPoint,endPoint;
		int red,green,blue;
		LocateMessage messagePrev,messageNext;
		
		public LineOverlay() {
			if (paint == null) {
				paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(2);
				paint.setAntiAlias(true);
			}
			width = mapView.getWidth();
			height = mapView.getHeight();
			beginPoint = null;
			endPoint = null;
			beginPoint = new Point();
			endPoint = new Point();
		}
		
		public void addGeoPoint(GeoPoint begin,GeoPoint end,LocateMessage messagePrev,LocateMessage messageNext){
			this.begin = begin;
			this.end = end;
			this.messagePrev = messagePrev;
			this.messageNext = messageNext;
			int tag;
			// Tags above the table length or below zero use row 0.
			if (messageNext.getTag() > RGB.RGBDATA.length) {
				tag = 0;
			}else if (messageNext.getTag() < 0) {
				tag = 0;
			} else {
				tag = messageNext.getTag();
			}
			red = RGB.RGBDATA[tag][0];
			green = RGB.RGBDATA[tag][1];
			blue = RGB.RGBDATA[tag][2];
			paint.setColor(Color.rgb(red, green, blue));
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapv, boolean shadow) {
			canvas.save();
			projection.toPixels(begin, beginPoint);
			projection.toPixels(end, endPoint);
			// Draws when either end lies inside the view bounds or the segment may cross the view.
			// The two points must differ in pixels and the two marks must share an IMEI, so
			// different trackers are never joined.
			if(beginPoint.x >= 0 && beginPoint.x <= width && beginPoint.y >= 0 && beginPoint.y <= height || 
					endPoint.x >= 0 && endPoint.x <= width && endPoint.y >= 0 && endPoint.y <= height || 
					(beginPoint.x > width || beginPoint.y > height) || 
					((endPoint.x > width || endPoint.y > height) && 
					(beginPoint.x < 0 || beginPoint.y < 0 || endPoint.x < 0 || endPoint.y < 0))){
				if((Math.abs(endPoint.x - beginPoint.x) > 0 || 
						Math.abs(endPoint.y - beginPoint.y) > 0) &&
						messagePrev.getIMEI().equals(messageNext.getIMEI())) {
					if (width < 480 && height <= 800) {
						canvas.drawLine(beginPoint.x , beginPoint.y,  endPoint.x , endPoint.y , paint);
					} else {
						canvas.drawLine(beginPoint.x , beginPoint.y,  endPoint.x , endPoint.y , paint);
					}
				}
			}
			canvas.restore();
			super.draw(canvas, mapv, shadow);
		}
		
		public boolean dispatchMotionEvent(MotionEvent ev) {
			return false;
		}
	}
	
	/**
	 * Draws nothing; drawRouteLine adds it in place of a segment for an invalid mark.
	 */
	class CatchOVerlay extends Overlay{
	}
	
	/**
	 * 广播接收器
	 *
	 */
	private class TrackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			log("onReceive->action:" + action);
			// New locations are ignored in browse mode and for trackers that are not monitored.
			// During a replay they wait in cacheList. Otherwise addMarks puts them at mList[0] and
			// the ASC append keeps overlay order newest-last.
			if (action.equals(AppConstant.IntentAction.LOCATION_DATA_NOTIC)) {
				if(isBrowseStrack){
					return;
				}
				
				LocateMessage info  = (LocateMessage)intent.getSerializableExtra(AppConstant.IntentValues.LOCATION_DATA);
				if (null == info) {
					log("info is null ");
					return ;
				}
				if (selectShowInfo(info.getSms_tel_number())) {
					if (mList == null){
						mList = new ArrayList<LocateMessage>();
						initItem();
					}
					info.setTag(selectTag(info.getSms_tel_number()));
					if (!isStartDraw) {
						addMarks(info);
						drawTag(info, mList.size() - 1, mList.size() - 1, OVERLAY_ADD_ASC);
					}else {
						cacheList.add(info);
					}
					Toast.makeText(TrackActivity.this, selectName(info.getSms_tel_number())
					+ getResources().getString(R.string.track_new_location), Toast.LENGTH_SHORT).show();
					
				}
			} else if (action.equals(AppConstant.IntentAction.LOCATION_STATE_NOTIC)) {
				// Only once-locate requests produce a toast. The tracker's locate status selects
				// the message; no toast is shown for other statuses, or while locating a tracker
				// of unknown type.
				boolean isMode = intent.getBooleanExtra(AppConstant.IntentValues.ONCE_LOCATE_MODE,false);
				if(isMode){
					int string_id = -1;
					String tel_number = intent.getStringExtra(AppConstant.IntentValues.LOCATION_TELEPHONE_NUMBER);
					ContactsInfo contacts_info = DB_Operation.get_tracker_info(tel_number);
					if(null != contacts_info) {
						switch(contacts_info.getLocate_status()) {
						case LOCATING:
							if(ContactsInfo.TrackerType.UNKNOW != contacts_info.getTrackerType()) {
								string_id = R.string.locating_please_waite;
							}
							break;
						case INVALID:
							string_id = R.string.locating_invalid;
							break;
						case DEVICE_FAILTURE:
						case CMD_ERROR:
							string_id = R.string.device_failture_locate_failed;
							break;
						case SEND_SMS_FAILED:
							string_id = R.string.track_not_send_sms_error;
							break;
						case NO_PERMISSION:
							string_id = R.string.locate_no_permission;
							break;
						case NO_RESPOND:
							string_id = R.string.con_status_nonresponce;
							break;
						default:
							break;
						}
					}
					if(-1 != string_id) {
						Toast.makeText(TrackActivity.this,contacts_info.getName()
						+ " " + getResources().getString(string_id),Toast.LENGTH_LONG).show();
					}
				}
			} 
		}
	}
}
