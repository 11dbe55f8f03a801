/*
 * Lets the user pick a location on a Baidu map and hands it to a chat as an uploaded map snapshot
 * plus coordinates and an address name. initData sizes the map, builds the nearby-place list and
 * starts positioning. Each position fix, finished map drag or search result triggers a reverse
 * geocode, which refills the shared poiInfos list and posts message 0 to the handler to redraw and
 * highlight it. latitude, longitude, addressInfo and selectedAddressName are written by the
 * location, drag, list-tap and search callbacks, so whichever runs last decides what is sent.
 * Confirm draws a red marker, snapshots the map, uploads the image, and the response listener
 * returns a ChatLocation through mCallBack and finishes.
 */
package com.star.taxbaby.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.ChatLocation;
import com.star.taxbaby.entity.ImUploadImageEntity;
import com.star.taxbaby.entity.NimToolBarOptions;
import com.star.taxbaby.entity.ToolBarOptions;
import com.star.taxbaby.ui.adapter.NearByAdapter;
import com.star.taxbaby.ui.adapter.OnItemClickListener;
import com.star.taxbaby.util.CompressUtils;
import com.star.taxbaby.util.LocationUtils;
import com.star.taxbaby.util.ScreenUtil;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uikit.common.IUIKitCallBack;

public class LocationSelectActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMapStatusChangeListener, OnGetPoiSearchResultListener {
    /**
     * Tags the upload request in the queue so onSucceed can tell its response apart from any other
     * request on the same queue.
     */
    private static final int NOHTTP_WHAT_MAP = 0x06;
    private PoiSearch mPoiSearch;


    private TextView sendButton;
    private TextView pinInfoTextView;
    private ImageView pinView;
    private View pinInfoPanel;
    private Button btnMyLocation;
    private  RelativeLayout rlMap;

    /**
     * Request code for the address search page. onActivityResult does not check request codes, so
     * any result carrying data is treated as a search result.
     */
    public static final int SEARCH_CODE = 1001;// 搜索地址页面


    private double latitude;
    private double longitude;
    private String cacheAddressInfo;// 缓存拖拽地址
    private String addressInfo; // 定位地址
    /**
     * -1.0 is a sentinel meaning the map has not yet finished a move. updateSendStatus compares
     * against it, and a real map target replaces it.
     */
    private double cacheLatitude = -1.0;
    private double cacheLongitude = -1.0;

    private boolean locating = true;
    private String city;

    private Toolbar toolbar;

    LocationUtils locationUtils;
    /**
     * Name used to pick which list row is highlighted. It is matched case-insensitively against
     * POI names in the handler, and replaced by addressInfo (or the unknown-address text) just
     * before sending.
     */
    private String selectedAddressName = ""; // 选中的地址名
    private Handler handler;
    /**
     * The adapter is built on this same list object, so callbacks clear and refill it in place
     * rather than replacing it.
     */
    private ArrayList<PoiInfo> poiInfos = new ArrayList<>();
    private RecyclerView nearByRecyView;
    private NearByAdapter nearByAdapter;


    /**
     * Created with one worker thread in initData. It carries only the snapshot upload.
     */
    private RequestQueue requestQueue;

    /**
     * Static hook that the launcher must assign before Confirm is pressed. It is shared by every
     * instance of this screen, and the result is silently dropped when it is null.
     */
    public static IUIKitCallBack mCallBack;

    private MapView mapView;
    private BaiduMap baiduMap;
    private UiSettings uiSettings;


    /**
     * Applies options in order: titleId first, then titleString, so a non-empty titleString wins
     * over titleId. The toolbar is registered as the action bar before the navigation icon and
     * back handler are set.
     */
    public void setToolBar(int id, ToolBarOptions options) {
        toolbar = findViewById(id);
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        if (!TextUtils.isEmpty(options.titleString)) {
            toolbar.setTitle(options.titleString);
        }
        if (options.logoId != 0) {
            toolbar.setLogo(options.logoId);
        }
        setSupportActionBar(toolbar);
        if (options.isNeedNavigate) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    private void initHandler(){
        // Created without an explicit Looper while initData runs on the main thread, so geocoder
        // callbacks that post message 0 get the adapter refresh run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                    // Only message 0 is used. It means poiInfos has just been refilled.
                    if (msg.what == 0){
                        nearByAdapter.notifyDataSetChanged();

                        // Keeps the last matching index and defaults to row 0. For example, names
                        // [A, B, a] with selectedAddressName "A" select index 2. An empty name or
                        // no match selects 0.
                        int selected = 0;
                        for (int i = 0;i < poiInfos.size();i++){
                            if (selectedAddressName.equalsIgnoreCase(poiInfos.get(i).name)){
                                selected = i;
                            }
                        }

                        nearByAdapter.refreshItem(selected);

                    }


            }
        };
    }


    @Override
    public void initView() {
        // The action-bar text view becomes the Confirm button, which starts sendLocation through
        // onClick.
        sendButton = findViewById(R.id.action_bar_right_clickable_textview);
        sendButton.setText("确定");
        sendButton.setOnClickListener(this);
        pinView = findViewById(R.id.location_pin);

        pinInfoPanel = findViewById(R.id.location_info);
        pinInfoTextView = pinInfoPanel.findViewById(R.id.marker_address);

        pinView.setOnClickListener(this);
        pinInfoPanel.setOnClickListener(this);

        btnMyLocation = findViewById(R.id.my_location);
        btnMyLocation.setOnClickListener(this);
    }



    @Override
    protected void initData() {
            // The map frame is resized to 40% of the height left after the status and navigation
            // bars. For example, 1920 - 72 - 144 = 1704, then 1704 * 4 / 10 = 681 px, using
            // integer division.
            requestQueue = NoHttp.newRequestQueue(1);
            rlMap = findViewById(R.id.rl_map);
            ViewGroup.LayoutParams params = rlMap.getLayoutParams();
            params.height = ((ScreenUtil.screenHeight - ScreenUtil.getStatusBarHeight(this)- ScreenUtil.getNavBarHeight(this)) * 4/10);
            rlMap.setLayoutParams(params);
            mapView = findViewById(R.id.autonavi_mapView);
            // MapView needs onCreate with the saved state before initMap calls getMap. It also
            // needs the lifecycle forwarding further down.
            mapView.onCreate(this,getSavedInstanceState());

            nearByRecyView = findViewById(R.id.rv_location_nearby);
            // A tap adopts that POI's name and coordinates as the selection and animates the map
            // to it at zoom 18. The list itself is not reordered.
            nearByAdapter = new NearByAdapter(this,poiInfos,new OnItemClickListener(){

                @Override
                public void onItemClick(View view, int position) {
                    addressInfo = poiInfos.get(position).name;
                    selectedAddressName = poiInfos.get(position).name;
                    latitude = poiInfos.get(position).location.latitude;
                    longitude = poiInfos.get(position).location.longitude;

                    // Zoom 18 lies inside the 3 to 20 range set in initMap, so it is not clamped.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                            new LatLng(poiInfos.get(position).location.latitude, poiInfos.get(position).location.longitude), 18);
                    baiduMap.animateMapStatus(mapStatusUpdate);

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
            nearByRecyView.setLayoutManager(new LinearLayoutManager(this));
            nearByRecyView.setAdapter(nearByAdapter);

        // Order matters here. The handler must exist before any geocode result posts to it,
        // initMap must set baiduMap before the location callback animates it, and initLocation
        // must create locationUtils before startLocation.
        setToolBar(R.id.toolbar, new NimToolBarOptions());
        initHandler();
        initView();

        initMap();

        initLocation();
        updateSendStatus();
        locationUtils.startLocation();
    }

    private void initMap(){
        // 隐藏地图上的Logo或缩放控件
        View child = mapView.getChildAt(1);
        // Index 1 is hidden only when it is an ImageView or ZoomControls. Any other view at that
        // index is left visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 不显示缩放比例尺
        mapView.showScaleControl(false);
        // 不显示地图缩放控件（按钮控制栏）
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();


        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //定位的样式
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));


        // The drag-to-select flow depends on this listener. onMapStatusChangeFinish
        // reverse-geocodes each new map center.
        baiduMap.setOnMapStatusChangeListener(this);
        // 设置地图的缩放状态，地图的缩放范围
        baiduMap.setMaxAndMinZoomLevel(3.0f, 20.0f);
        // 获取地图UI设置
        uiSettings = baiduMap.getUiSettings();
        // 设置指南针
        uiSettings.setCompassEnabled(true);
        // 设置是否允许地图旋转
        uiSettings.setRotateGesturesEnabled(true);
        // 设置是否允许地图平移
        uiSettings.setScrollGesturesEnabled(true);
        // 设置是否允许地图俯视
        uiSettings.setOverlookingGesturesEnabled(true);
        // 设置是否允许地图缩放
        uiSettings.setZoomGesturesEnabled(true);


    }

    /**
     * Each call builds a new LocationUtils whose success callback centers the map on the fix,
     * drops a blue marker there and reverse-geocodes it to fill the nearby list. detecting and
     * failed do nothing, so a failed fix leaves the title on the loading text.
     */
    private void initLocation(){
        // 定位并展现
        locationUtils = new LocationUtils(getApplicationContext(), new LocationUtils.LocationListener() {
            @Override
            public void succeed(BDLocation info) {
                // The raw fix is stored first. If the reverse geocode later returns a non-empty
                // address, locationAddressInfo overwrites address and coordinates with the
                // geocoder's values.
                latitude = info.getLatitude();
                longitude = info.getLongitude();
                addressInfo = info.getAddrStr();
                locationAddressInfo(latitude, longitude, info.getAddrStr());
                city = info.getCity();
                LatLng latLng = new LatLng(latitude, longitude);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
                baiduMap.animateMapStatus(mapStatusUpdate);

                BitmapDescriptor point = BitmapDescriptorFactory
                        .fromResource(R.drawable.event_bluepoint);
                MarkerOptions option = new MarkerOptions().position(latLng).icon(point);
                // Each successful fix adds another blue marker. Nothing in this class removes
                // overlays.
                baiduMap.addOverlay(option);

                // A fresh GeoCoder is created per fix. Its listener is set before reverseGeoCode
                // is issued so the result has somewhere to go.
                GeoCoder mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        String address = result.getAddress();
                        if (!TextUtils.isEmpty(address)) {

                            setPinInfoPanel(true);
                            locationAddressInfo(result.getLocation().latitude, result.getLocation().longitude, address);

                            // An empty or null POI list leaves the previous list on screen while
                            // address and title are still updated.
                            List<PoiInfo> poiList = result.getPoiList();
                            if (poiList != null && poiList.size() > 0){
                                poiInfos.clear();
                                poiInfos.addAll(poiList);
                                // 创建更新UI的消息
                                Message msg = new Message();
                                // 添加标识给消息
                                msg.what = 0;
                                // 通过handler发送消息
                                handler.sendMessage(msg);

                            }
                        }
                    }
                });
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));


            }

            @Override
            public void detecting() {}

            @Override
            public void failed() {}
        });



    }


    // 更新发送按钮状态
    private void updateSendStatus() {
        // Title updates are skipped once the activity is finishing, since geocoder callbacks can
        // arrive after finish.
        if (isFinishing()) {
            return;
        }

        int resid = R.string.location_map;
        // 尚未取得地址时显示加载中
        if (TextUtils.isEmpty(addressInfo)) {
            resid = R.string.location_loading;
        }
        // The second test is true only while cacheLatitude is still the -1.0 sentinel (difference
        // 0 < 0.1). After a drag to latitude 31.2 the difference is 32.2, so unless the button is
        // visible the title switches to the my-location text.
        if (btnMyLocation.getVisibility() == View.VISIBLE || Math.abs(-1.0 - cacheLatitude) < 0.1f) {
            setTitle(resid);
        } else {
            setTitle(R.string.my_location);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.map_view_select_layout;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state, so onSaveInstanceState, onPause, onResume and onDestroy are
        // each forwarded to it.
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // locationUtils is null if the activity is destroyed before initData ran initLocation.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
    }

    @Override
    protected void initListener() {

    }

    private void sendLocation() {

        // The center pin is hidden and a red marker is drawn at the selected coordinates, so the
        // snapshot marks the chosen point on the map itself.
        pinView.setVisibility(View.GONE);

        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor pointRed = BitmapDescriptorFactory
                .fromResource(R.drawable.event_gps_red);
        MarkerOptions optionRed = new MarkerOptions().position(latLng).icon(pointRed);
        baiduMap.addOverlay(optionRed);

        // The snapshot arrives asynchronously, so the activity must stay alive until upload and
        // response finish. Only the response listener finishes it.
        baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {

                File file = CompressUtils.compressImage(bitmap);

                // The compressed image is sent as the multipart field "file" in a POST. The
                // response is expected to be JSON with path, width and height under data.
                Request<String> mRequest = NoHttp.createStringRequest("https://www.upload-host.example/SBB/client/imApp/upload", RequestMethod.POST);
                mRequest.add("file",new FileBinary(file));//添加图片数据
                requestQueue.add(NOHTTP_WHAT_MAP,mRequest,onResponseListener);

            }
        });
    }


        /**
         * Only onSucceed is overridden, so a failed upload leaves the screen open with nothing
         * shown to the user.
         */
        private OnResponseListener<String> onResponseListener = new SimpleResponseListener<String>(){
            @Override
            public void onSucceed(int what, Response<String> response) {

                if (what == NOHTTP_WHAT_MAP){
                    try {
                        Gson gson = new Gson();
                        ImUploadImageEntity imUploadImageEntity = gson.fromJson(response.get(),ImUploadImageEntity.class);
                        // Missing data or malformed JSON throws here. The catch below only logs
                        // it, so the screen stays open and mCallBack is not called.
                        String url = imUploadImageEntity.getData().getPath();
                        int imageWidth = imUploadImageEntity.getData().getImageWidth();
                        int imageHeight = imUploadImageEntity.getData().getImageHeight();

                        // The sent name is addressInfo, not the highlighted row's name, and falls
                        // back to the localized unknown-address text when empty.
                        selectedAddressName = TextUtils.isEmpty(addressInfo) ? getString(R.string.location_address_unkown) : addressInfo;

                        Intent intent = new Intent();

                        // The constructor takes coordinates as strings, longitude before latitude,
                        // built by string concatenation of the doubles.
                        ChatLocation chatLocation = new ChatLocation("location",url,imageWidth,imageHeight,longitude+"",latitude+"",selectedAddressName);

                        intent.putExtra("result", new Gson().toJson(chatLocation));
                        // The result goes to the caller through the static callback, not through
                        // setResult, then the screen closes.
                        if (mCallBack!=null) {
                            mCallBack.onSuccess(intent);
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };


    public void onClick(View view) {
        int vid = view.getId();
        // Confirm starts the snapshot upload. The chat receives the location through mCallBack
        // from the response listener, which then finishes the screen: the map must live until
        // its snapshot is taken.
        if (vid == R.id.action_bar_right_clickable_textview) {
            sendLocation();
            // 发送位置
        } else if (vid == R.id.location_pin) {
            // 切换大头针信息面板
            setPinInfoPanel(!isPinInfoPanelShow());

        } else if (vid == R.id.my_location) {
            /**
             * 定位并展现
             */

            initLocation();
            // A new LocationUtils replaces the field on each tap. Clearing selectedAddressName
            // makes the next list refresh highlight row 0 unless a POI has an empty name.
            locationUtils.startLocation();
            selectedAddressName = "";
        }
    }

    // 更新定位地址
    private void locationAddressInfo(double latitude, double longitude, String address) {

        // Returns early before initMap has assigned baiduMap. After that it stores the address and
        // coordinates as the current selection.
        if (baiduMap == null) {
            return;
        }

        LatLng latLng = new LatLng(latitude, longitude);

        // 保存地址和坐标，并刷新状态
        this.addressInfo = address;
        this.latitude = latitude;
        this.longitude = longitude;
        setPinInfoPanel(true);


    }

    //大头针信息panel是否可见
    private boolean isPinInfoPanelShow() {
        return (pinInfoPanel.getVisibility() == View.VISIBLE);
    }

    // 信息面板始终隐藏，仅刷新标题状态
    private void setPinInfoPanel(boolean isShow) {
            // The isShow argument is ignored. Every call ends in updateSendStatus, which is how
            // geocode results refresh the title.
            pinInfoPanel.setVisibility(View.GONE);
        updateSendStatus();
    }

    /**
     * Searches for POIs matching the keyword within 100 m of the current coordinates, up to 20 per
     * page. Results arrive in onGetPoiResult.
     */
    private void searchNeayBy(){
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
        poiNearbySearchOption.keyword("公司");
        poiNearbySearchOption.location(new LatLng(latitude,longitude));
        poiNearbySearchOption.radius(100);
        poiNearbySearchOption.pageCapacity(20);
        mPoiSearch.searchNearby(poiNearbySearchOption);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        Log.d("http","-------------start");
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        Log.d("http","-------------start");
    }


    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        Log.d("http","-------------change");
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        Log.d("http","-------------finish");
        // Each finished move records the new center in the cache fields, which ends the -1.0
        // sentinel state, and reverse-geocodes it with a fresh GeoCoder.
        if (mapStatus != null) {
            cacheLatitude = mapStatus.target.latitude;
            cacheLongitude = mapStatus.target.longitude;
            LatLng latLng = new LatLng(mapStatus.target.latitude, mapStatus.target.longitude);
            // 实例化一个地理编码查询对象

            GeoCoder mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    String address = result.getAddress();
                    // cacheAddressInfo takes the raw result even when it is null or empty. Only a
                    // non-empty address updates the selection and the list.
                    cacheAddressInfo = address;
                    // A failed lookup has no address detail; the city stays as it was.
                    if (result.getAddressDetail() != null) {
                        city = result.getAddressDetail().city;
                    }
                    if (!TextUtils.isEmpty(address)) {
                        setPinInfoPanel(true);
                        locationAddressInfo(result.getLocation().latitude, result.getLocation().longitude, address);

                        List<PoiInfo> poiList = result.getPoiList();
                        if (poiList != null && poiList.size() > 0){
                            poiInfos.clear();
                            poiInfos.addAll(poiList);
                            // 创建更新UI的消息
                            Message msg = new Message();
                            // 添加标识给消息
                            msg.what = 0;
                            // 通过handler发送消息
                            handler.sendMessage(msg);

                        }
                    }
                }
            });
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

        }
    }


    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or not-found shows a toast. Any other outcome changes nothing on screen.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {

            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR){
            if (poiResult!=null){
                if (poiResult.getAllPoi()!=null){
                    int size = poiResult.getAllPoi().size();
                }
            }
        }

    }


    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result returns no Intent. It is ignored, so the current selection
        // stays.
        if (data == null)
            return;

        // Missing extras default to 0, which would move the map to latitude 0, longitude 0.
        longitude = data.getDoubleExtra("longitude", 0);
        latitude = data.getDoubleExtra("latitude", 0);
        selectedAddressName = data.getStringExtra("address");
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), 18);
        baiduMap.animateMapStatus(mapStatusUpdate);
        // The search result's coordinates and name are kept as the selection. The reverse geocode
        // below refreshes only city and the nearby list, and highlights the row whose name matches
        // the searched address.
        getReverseResult();
    }

    private void getReverseResult() {
        LatLng latLng = new LatLng(latitude, longitude);
        GeoCoder mSearch = GeoCoder.newInstance();
        // The request is issued before the listener is attached on the next line.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                String address = result.getAddress();
                // A failed lookup has no address detail; the city stays as it was.
                if (result.getAddressDetail() != null) {
                    city = result.getAddressDetail().city;
                }
                // Unlike the drag path, this does not call locationAddressInfo, so addressInfo
                // keeps its earlier value and the title is not refreshed.
                if (!TextUtils.isEmpty(address)) {
                    List<PoiInfo> poiList = result.getPoiList();
                    if (poiList != null && poiList.size() > 0){
                        poiInfos.clear();
                        poiInfos.addAll(poiList);
                        // 创建更新UI的消息
                        Message msg = new Message();
                        // 添加标识给消息
                        msg.what = 0;
                        // 通过handler发送消息
                        handler.sendMessage(msg);

                    }
                }
            }
        });
    }

}
