/*
 * Shows a map of product locations with a swipeable row of product cards below it, and opens
 * ordering, group chat or external navigation from those cards. onCreate reads the intent extras
 * and flattens each product into one entry per location with changeToAll. initView then sets up
 * the map, and initTab starts the image download and builds the category tabs, markers and card
 * pages. The goods list ties the two views together: page i shows goods[i], and a marker click
 * finds its page through the shared SyGoodsMap instance. A page swipe finds its marker by matching
 * coordinates. markerItem tracks the highlighted marker, and isFling tells a user swipe apart from
 * other page changes. The map's LocationSource hooks start an AMap location client that stops
 * after the first successful fix; that fix is later used for recentering and as the Baidu route
 * origin.
 */
package com.dalvadex.popular.act.chat.location;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.discovery.GoodsDiscountAct;
import com.dalvadex.popular.act.liveroom.ImgGridAdapter;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.service.LocatedFromAmapService;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.utils.BitmapUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.DisplayUtil;
import com.dalvadex.popular.utils.MapUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own location source, location listener, marker, map-click and page-change
 * listener. It is also the click handler for the title bar buttons and for the buttons on every
 * card, and onClick tells them apart by view id.
 */
public class AmapLocationGoodsAct extends BaseAct implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, View.OnClickListener, ViewPager.OnPageChangeListener, AMap.OnMapClickListener {

    /**
     * onCreate, onResume, onPause, onSaveInstanceState and onDestroy are forwarded to this view,
     * as AMap's MapView requires.
     */
    private MapView mv_map;
    /**
     * Obtained once in initView; stays null when no "prod" extra was passed.
     */
    private AMap aMap;

    /**
     * Target location from the "LatLng" extra. Its getAdrLev sets the initial zoom, and
     * showLocation puts the glow marker at its coordinates.
     */
    private SyGoodsMap latlng;
    /**
     * oid and gno are only forwarded when the share screen is opened.
     */
    private String oid;
    private String gno;
    private String from;

    /**
     * Set by activate and cleared by deactivate and stopLocation. onLocationChanged forwards fixes
     * only while it is non-null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private TextView tv_title;
    private TextView tv_right;
    private ImageView iv_left, iv_location;
    private ImageView iv_right;
    private ImageView iv_location_v;
    private LinearLayout ll_share;
    /**
     * Only forwarded to the share screen; mapCata, by contrast, supplies the tab labels.
     */
    private List<String> prodCata;
    private List<String> mapCata;

    private RadioGroup rgChannel = null;
    private HorizontalScrollView hvChannel;
    private ViewPager viewPager;

    /**
     * Replaced by a new adapter each time initViewPager runs.
     */
    private viewpageAdapter adpter;

    /**
     * Flattened one-entry-per-location list for the current tab. Index i is both pager page i and
     * the position onPageSelected reads, so it must be rebuilt together with the pages.
     */
    List<SyGoods> goods = new ArrayList<SyGoods>();
    /**
     * Distinct mapCata labels in first-seen order. A radio button's id equals its index here, and
     * id 0 is handled as the unfiltered view whatever its label.
     */
    List<String> tabs = new ArrayList<>();
    /**
     * The same list object is handed to the adapter, so clearing it also empties the adapter's
     * data.
     */
    private ArrayList<View> gViews = new ArrayList<View>();

    /**
     * Filled from the goods list by PicWallUtils.setPicWallFromSyGoods in initViewPager, together
     * with picIdexMap.
     */
    public List<PicWall> pics = new ArrayList<PicWall>();
    public Map<String, Integer> picIdexMap = new ArrayMap<String, Integer>();
    /**
     * When it equals "anony", tapping an order button opens the login screen instead of the order
     * screen.
     */
    private String token_type = null;
    /**
     * 判断是否是手动滑动
     */
    private boolean isFling = false;
    /**
     * Current filter: "all" or a mapCata label.
     */
    private String goodsType = "all";

    /**
     * 导航方式选择弹框
     */
    TextView tv_amap;
    TextView tv_baidu;
    TextView tv_back;
    private AlertDialog myDialog;

    /**
     * Both slide animations last 300 ms, and hiddenBottom and showBottom wait the same 300 ms
     * before changing the pager's visibility.
     */
    private Animation bShowAction;
    private Animation bHiddenAction;
    /**
     * Markers of the current tab in insertion order; onPageSelected scans them for the one at a
     * page's coordinates.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    /**
     * Unflattened product list from the "prod" extra. Every tab change refilters from this list,
     * and the share button forwards it.
     */
    private List<SyGoods> prods = null;
    /**
     * The highlighted marker. MarkerClick redraws it with the plain icon before highlighting the
     * next one, and callers reset it to null when the highlight is dropped.
     */
    private Marker markerItem;
    private Marker markerLast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_amap_location_goods);
        mv_map = (MapView) findViewById(R.id.mv_map);
        // MapView must receive onCreate before getMap is called in initView.
        mv_map.onCreate(savedInstanceState);
        latlng = (SyGoodsMap) getIntent().getSerializableExtra("LatLng");
        oid = getIntent().getStringExtra("oid");
        gno = getIntent().getStringExtra("gno");
        from = getIntent().getStringExtra("from");
        prodCata = (List<String>) getIntent().getSerializableExtra("prodCata");
        mapCata = (List<String>) getIntent().getSerializableExtra("mapCata");
        // All UI setup depends on this extra. Without it, no map, tabs or cards are created, and
        // only the MapView lifecycle calls run.
        if ((List<SyGoods>) getIntent().getSerializableExtra("prod") != null) {
            prods = (List<SyGoods>) getIntent().getSerializableExtra("prod");
            // Filled before initTab so that the download task and the first markers see the
            // flattened list.
            goods.addAll(changeToAll(prods, goodsType));

            // The token type is read once here, so a login made after this screen opened is not
            // seen until it is created again.
            LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
            if (loginResponse != null && loginResponse.getToken_type() != null) {
                token_type = loginResponse.getToken_type();
            }
            // initView must run first: initTab uses aMap, rgChannel and viewPager, which are set
            // there.
            initView();
            initTab();

        }
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_location = (ImageView) findViewById(R.id.iv_location);

        iv_left.setImageResource(R.drawable.title_bar_return_selector);
        tv_title.setText(getString(R.string.lb_service_map_net));

        iv_left.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        iv_location.setOnClickListener(this);

        if (!StringUtils.isEmpty(from)) {
            ll_share.setVisibility(View.INVISIBLE);
        } else {
            ll_share.setVisibility(View.INVISIBLE);
        }
        rgChannel = (RadioGroup) findViewById(R.id.rgChannel);
        hvChannel = (HorizontalScrollView) findViewById(R.id.hvChannel);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Sets a 7 dp gap between card pages, converted to pixels for this screen's density.
        viewPager.setPageMargin(DisplayUtil.dip2px(mContext, 7));

        // Slides the pager from one own-height below its place up into view; bHiddenAction does
        // the reverse.
        bShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        bHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        bShowAction.setDuration(300);
        bHiddenAction.setDuration(300);

        // When location permission is missing, a message explains this to the user.
        if (aMap == null) {
            aMap = mv_map.getMap();
            if (LocatedFromAmapService.checkLocationPermission(this)) {
                setUpMap();
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.lb_permission_location));
            }
            setUpMap();
        }
        // From now on, any page change reaches onPageSelected, which reacts only to user swipes.
        viewPager.addOnPageChangeListener(this);

    }

    private void initTab() {
        // The task copies goods, so clearing goods on a tab change does not affect its loop.
        // Images that finish downloading only appear in marker icons the next time MarkerClick
        // redraws a marker or markers are rebuilt.
        new DownTask(goods).execute();
        // When there are no map categories, the screen shows the map and target marker but no
        // product markers, tabs or cards.
        if (mapCata != null && mapCata.size() > 0) {
            for (int i = 0; i < mapCata.size(); i++) {
                // Skips repeated labels, so each category gets one tab.
                if (tabs != null && !tabs.contains(mapCata.get(i))) {
                    tabs.add(mapCata.get(i));
                }
            }

            for (int i = 0; i < tabs.size(); i++) {
                RadioButton rb = (RadioButton) LayoutInflater.from(this)
                        .inflate(R.layout.act_tour_news_tab, null);
                // The id equals the index into tabs, so onCheckedChanged can use checkedId to look
                // up the label.
                rb.setId(i);
                rb.setText(tabs.get(i));
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rgChannel.addView(rb, params);

            }

            // Checked before the listener is attached, so this first selection does not trigger a
            // refilter; the initial markers and pages are built explicitly below.
            rgChannel.check(0);
            rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // A refilter clears goods and every map overlay, puts the target marker back,
                    // hides the cards, refilters prods, then adds new markers and rebuilds the
                    // pages in the same order as goods.
                    if (aMap != null) {
                        goods.clear();
                        aMap.clear();
                        showLocation();
                        if (viewPager.getVisibility() == View.VISIBLE) {
                            hiddenBottom();
                        }
                        if (checkedId == 0) {
                            goodsType = "all";
                            goods.addAll(changeToAll(prods, goodsType));
                            // With "all", every location that has a non-zero position is kept, and
                            // addMarkersToMap also requires a non-empty nm.
                            addMarkersToMap(goods, "all");
                        } else {
                            goodsType = tabs.get(checkedId);
                            // getKeyData keeps whole products with at least one location in the
                            // category, and changeToAll then keeps only the matching locations.
                            // For example, a product with locations tagged "A" and "B" gives one
                            // entry, for its "B" location, under tab "B".
                            goods.addAll(changeToAll(getKeyData(prods, goodsType), goodsType));
                            addMarkersToMap(goods, tabs.get(checkedId));
                        }
                        initViewPager(goods);
                    }
                }
            });
            addMarkersToMap(goods, goodsType);
            initViewPager(goods);
        }
    }

    private void initViewPager(List<SyGoods> goodsList) {
        // Rebuilding pages from scratch keeps page index i equal to goodsList index i.
        gViews.clear();
        if (goodsList != null) {
            PicWallUtils.setPicWallFromSyGoods(goodsList, pics, picIdexMap);
            for (int i = 0; i < goodsList.size(); i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.act_goods_amap, null);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                MyGridView gv_photo = (MyGridView) view.findViewById(R.id.gv_photo);
                LinearLayout ll_introduce_id = (LinearLayout) view.findViewById(R.id.ll_introduce_id);
                LinearLayout ll_share_id = (LinearLayout) view.findViewById(R.id.ll_share_id);
                LinearLayout ll_order_id = (LinearLayout) view.findViewById(R.id.ll_order_id);
                LinearLayout ll_discount = (LinearLayout) view.findViewById(R.id.ll_discount);
                TextView tv_order_now = (TextView) view.findViewById(R.id.tv_order_now);
                // Each page keeps its own product in this final local, which the anonymous
                // listeners below capture.
                final SyGoods syGoods = goodsList.get(i);
                if (!StringUtils.isEmpty(syGoods.getCon())) {
                    tv_content.setText(syGoods.getCon());
                }
                // The price is cut to a whole number; for example, 12.9 with unit "kg" shows 12,
                // then the yuan label, then "/kg". A price of zero or less leaves the layout's
                // default text.
                if (syGoods.getSuggestPrice() > 0) {
                    int price = (int) syGoods.getSuggestPrice();
                    if (!StringUtils.isEmpty(syGoods.getProdUnit())) {
                        tv_price.setText(price + getString(R.string.lb_unit_yuan) + "/" + syGoods.getProdUnit());
                    } else {
                        tv_price.setText(price + getString(R.string.lb_unit_yuan));
                    }
                }
                // The discount row shows only when the discount flag is "Y". The order label reads
                // pre-order when the sale flag is "Y" and buy-now otherwise.
                if (syGoods != null && syGoods.getIsDiscount().equals("Y")) {
                    ll_discount.setVisibility(View.VISIBLE);
                    if (syGoods.getIsSale().equals("Y")) {
                        tv_order_now.setText(getString(R.string.lb_pre_order));
                    } else {
                        tv_order_now.setText(getString(R.string.lb_buy_now));
                    }
                    ll_discount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (syGoods != null) {
                                // The discount screen opens only when both the product id and the
                                // discount remark are non-empty.
                                if (!StringUtils.isEmpty(syGoods.getProdId()) && !StringUtils.isEmpty(syGoods.getDiscountRemark())) {
                                    Intent intent = new Intent(mContext, GoodsDiscountAct.class);
                                    intent.putExtra("prodId", syGoods.getProdId());
                                    intent.putExtra("discount", syGoods.getDiscountRemark());
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                } else {
                    ll_discount.setVisibility(View.INVISIBLE);
                }
                if (syGoods != null && syGoods.getImgs() != null && syGoods.getImgs().size() > 0) {
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.addAll(syGoods.getImgs());
                    if (imgs != null && imgs.size() > 0) {
                        List<String> temp = new ArrayList<>();
                        // At most the first three images go into the grid; for example, five
                        // images show the first three.
                        if (imgs.size() > 3) {
                            for (int j = 0; j < 3; j++) {
                                temp.add(imgs.get(j));
                            }
                        } else {
                            temp.addAll(imgs);
                        }
                        ImgGridAdapter gridAdapter = new ImgGridAdapter(temp, mContext);
                        gv_photo.setAdapter(gridAdapter);
                        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Logs the introduce action through the logging service before
                                // navigating.
                                Intent logAction = new Intent(mContext, LogActionService.class);
                                logAction.putExtra("act", "PRODUCT_INTRODUCE_100001");
                                mContext.startService(logAction);

                                // Looks up the group record keyed by product id. When none exists,
                                // a new one is saved with the product id as group number and the
                                // product text as name.
                                SyLR syLR = GpDao.getSyGp(mApp.db, syGoods.getProdId());
                                if (syLR == null) {
                                    syLR = new SyLR();
                                    syLR.setGno(syGoods.getProdId());
                                    syLR.setEp("Y");
                                    syLR.setNm(syGoods.getCon());
                                    syLR.setSt("N");
                                    syLR.setTp("20");
                                    syLR.setOtp("BS");
                                    GpDao.saveSyGp(mApp.db, syLR);
                                }
                                syLR.setOtp("BS");
                                // Asks any open group chat screen to finish. The new chat opens
                                // 500 ms later with this product's id and data.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mContext, GroupChatAct.class);
                                        intent.putExtra("gno", syGoods.getProdId());
                                        intent.putExtra("prod", syGoods);
                                        mContext.startActivity(intent);
                                    }
                                }, 500);

                            }
                        });
                    }
                }
                // Tags carry the data that onClick needs. The share row is tagged only when the
                // entry has a location, which is why onClick checks for null.
                ll_introduce_id.setTag(syGoods);
                if (syGoods.getGoodsMap() != null) {
                    ll_share_id.setTag(syGoods.getGoodsMap());
                }
                ll_order_id.setTag(syGoods);
                tv_content.setTag(syGoods);

                ll_introduce_id.setOnClickListener(this);
                ll_share_id.setOnClickListener(this);
                ll_order_id.setOnClickListener(this);
                tv_content.setOnClickListener(this);
                gViews.add(view);
            }

            // Pages are held in gViews, and a new adapter is set so the pager drops pages built
            // for the previous tab.
            adpter = new viewpageAdapter(gViews);
            viewPager.setAdapter(adpter);
            adpter.notifyDataSetChanged();

        }
    }

    private void setUpMap() {
        // Draws the own-position circle with a white border, zero border width and a mostly
        // transparent blue fill (alpha 15 of 255).
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.WHITE);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(15, 0, 108, 255));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0); // 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering this class as location source means the map calls activate once
        // setMyLocationEnabled(true) turns on the location layer.
        aMap.setLocationSource(this);// 设置定位监听

        // Uses the target's address level as zoom when a target was passed, otherwise 12.5.
        if (latlng != null) {
            aMap.moveCamera(CameraUpdateFactory
                    .zoomTo((float) latlng.getAdrLev()));
        } else {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12.5f));
        }
        // The map's own location button is hidden; iv_location takes its place through
        // showMyLocation.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
    }

    /**
     * 添加标记点
     */
    private void addMarkersToMap(List<SyGoods> syGoods, String type) {
        // Only the list is reset here; on a tab change the caller has already removed the old
        // markers with aMap.clear.
        markers.clear();
        ArrayList<SyGoodsMap> mMaps = new ArrayList<>();
        for (SyGoods prod : syGoods) {
            if (prod.getGoodsMap() != null) {
                SyGoodsMap map = prod.getGoodsMap();
                if (!StringUtils.isEmpty(map.getNm())) {
                    // Locations with an empty nm never get a marker, even under "all".
                    if (type.equals(map.getNm()) || "all".equals(type)) {
                        mMaps.add(prod.getGoodsMap());
                    }
                }
            }
        }
        boolean addDefaultMarker = false;
        for (SyGoodsMap syMap : mMaps) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(syMap.getLat(), syMap.getLng()));
            markerOption.draggable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.location_marker, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
            // Uses the thumbnail DownTask saved as map_<prodId>.jpg if it already exists,
            // otherwise the placeholder drawable.
            File imgFile = new File(Const.IMG_SAVE_PATH, "map_" + syMap.getProdId() + ".jpg");
            if (imgFile.exists()) {
                Bitmap pickupBitmap = BitmapUtil.resizeAndRotateImage(imgFile.getAbsolutePath(), 100);
                imageView.setImageBitmap(pickupBitmap);
            } else {
                imageView.setImageResource(R.drawable.empty_live);
            }
            // Renders the inflated marker layout into a bitmap for the marker icon.
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
            markerOption.icon(descriptor);
            Marker marker = aMap.addMarker(markerOption);
            // Stores the same SyGoodsMap instance that the goods entry holds, which onMarkerClick
            // relies on when it compares by identity.
            marker.setObject(syMap);
            markers.add(marker);

            // Only the first marker is highlighted and centered, and the cards slide in for it.
            if (!addDefaultMarker) {
                aMap.moveCamera(CameraUpdateFactory
                        .changeLatLng(new LatLng(syMap.getLat(), syMap.getLng())));
                MarkerClick(marker);
                marker.setToTop();
                showBottom();
                addDefaultMarker = true;
            }
        }
        // Runs last, so the final camera fits every marker of the tab rather than staying on the
        // first one.
        showAllMarkerOnMap(mMaps);
    }

    private void showAllMarkerOnMap(ArrayList<SyGoodsMap> mMaps) {
        //定义一个保存多个标记点经纬度的对象
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (SyGoodsMap syMap : mMaps) {
            LatLng latLng = new LatLng(syMap.getLat(), syMap.getLng());
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /**
     * Makes one new SyGoods per location of each product, with goodsMap set to that location, and
     * keeps it when the location is not at exactly 0,0 and the filter is "all" or equals the
     * location's nm. For example, a product with location A at 30,120 and location B at 0,0 gives
     * only one entry, for A. A null list returns null.
     */
    private List<SyGoods> changeToAll(List<SyGoods> goodsList, String goodsType) {
        List<SyGoods> newProds = null;
        if (goodsList == null) return null;
        newProds = new ArrayList<>();
        for (SyGoods prod : goodsList) {
            if (prod.getMaps() != null && prod.getMaps().size() > 0) {
                ArrayList<SyGoodsMap> maps = new ArrayList<SyGoodsMap>();
                // Only the list is copied. The SyGoodsMap objects are the product's own, so the
                // pic, product id and battery values set below change them in place.
                maps.addAll(prod.getMaps());
                for (SyGoodsMap map : maps) {
                    SyGoods newProd = new SyGoods();
                    if (prod.getImgs() != null && prod.getImgs().size() > 0) {
                        ArrayList<String> imgs = new ArrayList<String>();
                        imgs.addAll(prod.getImgs());
                        // The first product image becomes the location's pic.
                        map.setPic(imgs.get(0));
                    }
                    map.setProdId(prod.getProdId());
                    newProd.setGoodsMap(map);
                    map.setBattHot(prod.getBattHot());
                    map.setBattSale(prod.getBattSale());

                    // The product id was just copied onto the location, so this holds whenever the
                    // product id is non-empty. Otherwise the entry carries only its location.
                    if (!StringUtils.isEmpty(map.getProdId())) {
                        if (map.getProdId().equals(prod.getProdId())) {
                            newProd.setCon(prod.getCon());
                            newProd.setCostPrice(prod.getCostPrice());
                            newProd.setCutFloorPrice(prod.getCutFloorPrice());
                            newProd.setCutStatus(prod.getCutStatus());
                            newProd.setDiscountRemark(prod.getDiscountRemark());
                            newProd.setGno(prod.getGno());
                            newProd.setId(prod.getId());
                            newProd.setImg(prod.getImg());
                            newProd.setImgs(prod.getImgs());
                            newProd.setIsBuyerRemark(prod.getIsBuyerRemark());
                            newProd.setIsEdit(prod.getIsEdit());
                            newProd.setIsEllipsize(prod.getIsEllipsize());
                            newProd.setIsPlay(prod.getIsPlay());
                            newProd.setIsPublic(prod.getIsPublic());
                            newProd.setIsShare(prod.getIsShare());
                            newProd.setIsDiscount(prod.getIsDiscount());
                            newProd.setIsSale(prod.getIsSale());
                            newProd.setKeyWord(prod.getKeyWord());
                            newProd.setKinds(prod.getKinds());
                            newProd.setMap(prod.getMap());
                            newProd.setMaps(prod.getMaps());
                            newProd.setNm(prod.getNm());
                            newProd.setOid(prod.getOid());
                            newProd.setOrderTips(prod.getOrderTips());
                            newProd.setPeerPrice(prod.getPeerPrice());
                            newProd.setPics(prod.getPics());
                            newProd.setProdId(prod.getProdId());
                            newProd.setProdUnit(prod.getProdUnit());
                            newProd.setRebate(prod.getRebate());
                            newProd.setSaleCnt(prod.getSaleCnt());
                            newProd.setSec(prod.getSec());
                            newProd.setShipping(prod.getShipping());
                            newProd.setShippingAmt(prod.getShippingAmt());
                            newProd.setShippingNum(prod.getShippingNum());
                            newProd.setShowAllText(prod.isShowAllText());
                            newProd.setSid(prod.getSid());
                            newProd.setSkus(prod.getSkus());
                            newProd.setStoreCnt(prod.getStoreCnt());
                            newProd.setSuggestPrice(prod.getSuggestPrice());
                            newProd.setTag(prod.getTag());
                            newProd.setTags(prod.getTags());
                            newProd.setType(prod.getType());
                            newProd.setUrl(prod.getUrl());
                            newProd.setVc(prod.getVc());
                        }
                    }
                    // A location is dropped only when latitude and longitude are both zero.
                    if (map.getLat() != 0 || map.getLng() != 0) {
                        if ("all".equals(goodsType)
                                || (!StringUtils.isEmpty(map.getNm()) && map.getNm().equals(goodsType))) {
                            newProds.add(newProd);
                        }
                    }
                }

            }
        }
        return newProds;
    }

    /**
     * Adds a product once if any of its locations has nm equal to goodsType. Every product needs
     * a non-null maps list, and every map needs a non-null nm. A null list gives null.
     */
    private List<SyGoods> getKeyData(List<SyGoods> goods, String goodsType) {
        List<SyGoods> newProds = null;
        if (goods != null) {
            newProds = new ArrayList<>();
            for (SyGoods prod : goods) {
                for (SyGoodsMap map : prod.getMaps()) {
                    if (map.getNm().equals(goodsType)) {
                        // Products are returned whole; changeToAll later drops their locations in
                        // other categories.
                        newProds.add(prod);
                        break;
                    }
                }
            }
        }
        return newProds;
    }

    /**
     * 显示我要去的位置
     */
    private void showLocation() {
        // Places the glow target marker and centers on it. It runs after the map loads and after
        // each tab change, because aMap.clear removes the marker.
        LatLng lat = null;
        if (latlng != null) {
            lat = new LatLng(latlng.getLat(), latlng.getLng());
        }

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(lat);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.glow_marker2));

        aMap.addMarker(markerOption);
        if (latlng != null) {
            aMap.moveCamera(CameraUpdateFactory
                    .changeLatLng(new LatLng(latlng.getLat(), latlng.getLng())));
        }
    }

    /**
     * Last successful fix. It is read by showMyLocation and as the origin of the Baidu route.
     */
    AMapLocation amapLocat;

    /**
     * Does nothing until a fix has arrived.
     */
    private void showMyLocation() {
        if (amapLocat != null) {
            aMap.moveCamera(CameraUpdateFactory
                    .changeLatLng(new LatLng(amapLocat.getLatitude(), amapLocat.getLongitude())));
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are taken only while the map's location layer is active. Error code 0 is AMap's
        // success code.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                amapLocat = amapLocation;
                mListener.onLocationChanged(amapLocation);
                // Stops after the first good fix, so amapLocat is not updated again on this
                // screen. After failures, the client keeps running and each failure is logged.
                stopLocation();
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created and started only when none exists; otherwise only the listener is
        // replaced.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clears the listener before destroying the client so that no further fix is forwarded.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mv_map.onResume();
        Log.i("DATA", "Map onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mv_map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv_map.onDestroy();
        // Stops and releases any location client that is still running.
        stopLocation();
    }

    /**
     * Nulling the client lets a later activate create and start a new one.
     */
    void stopLocation() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onClick(View v) {
        // Card buttons have the same ids on every page, so the product comes from the view's tag
        // rather than from the pager position.
        switch (v.getId()) {
            case R.id.iv_location:
                // Closes the cards and drops the highlight before recentering on the user's own
                // last fix.
                if (viewPager.getVisibility() == View.VISIBLE) {
                    hiddenBottom();
                    MarkerClick(null);
                    markerItem = null;
                    markerLast = null;
                }
                showMyLocation();
                break;
            case R.id.ll_order_id: {
                SyGoods orderGoods = (SyGoods) v.getTag();
                Intent log = new Intent(mContext, LogActionService.class);
                log.putExtra("act", "PRODUCT_SHOPPING_100001");
                mContext.startService(log);

                // Anonymous sessions go to login; other sessions order only when
                // SyGoods.goodsIsEmpty reports the product as usable.
                if (token_type != null && "anony".equals(token_type)) {
                    startActivity(new Intent(mContext, LoginSpeAct.class));
                } else {
                    if (!SyGoods.goodsIsEmpty(orderGoods)) {
                        Intent orderIntent = new Intent(mContext, CreatePreOrderAct.class);
                        orderIntent.putExtra("prod", orderGoods);
                        startActivity(orderIntent);
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_buy));
                    }
                }
                break;
            }
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_introduce_id:
            case R.id.tv_content: {
                // Follows the same flow as a tap on a card photo: log the action, ensure a group
                // record exists, close any open chat, then open the chat after 500 ms.
                final SyGoods syGoods = (SyGoods) v.getTag();
                Intent logAction = new Intent(mContext, LogActionService.class);
                logAction.putExtra("act", "PRODUCT_INTRODUCE_100001");
                mContext.startService(logAction);

                SyLR syLR = GpDao.getSyGp(mApp.db, syGoods.getProdId());
                if (syLR == null) {
                    syLR = new SyLR();
                    syLR.setGno(syGoods.getProdId());
                    syLR.setEp("Y");
                    syLR.setNm(syGoods.getCon());
                    syLR.setSt("N");
                    syLR.setTp("20");
                    syLR.setOtp("BS");
                    GpDao.saveSyGp(mApp.db, syLR);
                }
                syLR.setOtp("BS");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, GroupChatAct.class);
                        intent.putExtra("gno", syGoods.getProdId());
                        intent.putExtra("prod", syGoods);
                        mContext.startActivity(intent);
                    }
                }, 500);
                break;
            }
            case R.id.ll_share_id: {
                // Opens the navigation app chooser for this card's location.
                SyGoodsMap map = (SyGoodsMap) v.getTag();
                if (map != null) {
                    showAlertDialog(map);
                }

                break;
            }
            case R.id.ll_share: {
                // Forwards the extras this screen received, with the unfiltered product list,
                // leaving out null or empty ones.
                Intent shareIntent = new Intent(mContext, SyGoodsLrAct.class);
                Bundle bundle = new Bundle();
                if (oid != null) {
                    bundle.putString("oid", oid);
                }
                if (gno != null) {
                    bundle.putString("gno", gno);
                }
                if (latlng != null) {
                    bundle.putSerializable("LatLng", latlng);
                }

                if (prods != null) {
                    bundle.putSerializable("prod", (Serializable) prods);
                }
                if (prodCata != null && prodCata.size() > 0) {
                    bundle.putSerializable("prodCata", (Serializable) prodCata);
                }
                if (mapCata != null && mapCata.size() > 0) {
                    bundle.putSerializable("mapCata", (Serializable) mapCata);
                }
                shareIntent.putExtras(bundle);
                startActivity(shareIntent);
                break;
            }
            default:
                break;
        }

    }

    /**
     * 地图标记点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Highlights the marker, brings the cards in if they are hidden, and jumps without
        // animation to the page whose entry holds this marker's location. Returning false lets the
        // map's default marker handling run as well.
        if (aMap != null) {
            MarkerClick(marker);
            if (viewPager.getVisibility() == View.GONE) {
                showBottom();
            }
            if (marker != null) {
                SyGoodsMap goodsMap = (SyGoodsMap) marker.getObject();
                for (int i = 0; i < goods.size(); i++) {
                    SyGoods good = goods.get(i);
                    // Compares by reference, which works because changeToAll gives the marker and
                    // the goods entry the same SyGoodsMap object.
                    if (good.getGoodsMap() == goodsMap) {
                        viewPager.setCurrentItem(i, false);
                        return false;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Any scroll state change marks the next page selection as a user swipe; MarkerClick
        // clears the flag again.
        isFling = true;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 手动切换页面时选中对应的地图标记
     */
    @Override
    public void onPageSelected(int position) {
        if (isFling) {
            // Markers are matched by exact position. If several locations share coordinates,
            // MarkerClick runs for each of them and the last match ends up highlighted.
            SyGoods good = goods.get(position);
            SyGoodsMap goodsMap = good.getGoodsMap();
            LatLng lat = new LatLng(goodsMap.getLat(), goodsMap.getLng());
            if (markers != null && markers.size() > 0) {
                for (Marker marker : markers) {
                    if (lat != null && aMap != null) {
                        if (marker.getPosition().equals(lat)) {
                            MarkerClick(marker);
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat.latitude, lat.longitude)));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on open map hides the cards and drops the marker highlight.
        if (viewPager.getVisibility() == View.VISIBLE) {
            hiddenBottom();
        }
        MarkerClick(null);
        markerItem = null;
        markerLast = null;
    }

    /**
     * With a previous highlight, redraws it with the plain icon. With a non-null marker, redraws
     * that marker with the checked layout, including two battery images, and makes it markerItem.
     * Passing null only removes the highlight, and the caller then resets markerItem.
     */
    private void MarkerClick(Marker marker) {
        ImageView imageView;
        if (markerItem != null) {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.location_marker, null);
            imageView = (ImageView) viewItem.findViewById(R.id.iv_img);
            SyGoodsMap map = (SyGoodsMap) markerItem.getObject();
            if (map != null) {
                if (!StringUtils.isEmpty(map.getProdId())) {
                    File imgFile = new File(Const.IMG_SAVE_PATH, "map_" + map.getProdId() + ".jpg");
                    if (imgFile.exists()) {
                        Bitmap pickupBitmap = BitmapUtil.resizeAndRotateImage(imgFile.getAbsolutePath(), 100);
                        imageView.setImageBitmap(pickupBitmap);
                    } else {
                        imageView.setImageResource(R.drawable.empty_live);
                    }
                } else {
                    imageView.setImageResource(R.drawable.empty_live);
                }
            } else {
                imageView.setImageResource(R.drawable.empty_live);
            }
            markerItem.setIcon(BitmapDescriptorFactory.fromView(viewItem));
        }

        if (marker != null) {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.location_marker_check, null);
            ImageView map_hot_battery = (ImageView) viewItem.findViewById(R.id.iv_map_hot_battery);
            ImageView map_sale_battery = (ImageView) viewItem.findViewById(R.id.iv_map_sale_battery);
            imageView = (ImageView) viewItem.findViewById(R.id.iv_img);
            SyGoodsMap map = (SyGoodsMap) marker.getObject();
            if (map != null) {
                if (!StringUtils.isEmpty(map.getProdId())) {
                    File imgFile = new File(Const.IMG_SAVE_PATH, "map_" + map.getProdId() + ".jpg");
                    if (imgFile.exists()) {
                        Bitmap pickupBitmap = BitmapUtil.resizeAndRotateImage(imgFile.getAbsolutePath(), 100);
                        imageView.setImageBitmap(pickupBitmap);
                    } else {
                        imageView.setImageResource(R.drawable.empty_live);
                    }
                } else {
                    imageView.setImageResource(R.drawable.empty_live);
                }
            } else {
                imageView.setImageResource(R.drawable.empty_live);
            }
            // The value is parsed as a decimal integer. 0 to 5 pick the matching battery image,
            // and anything else shows level zero; for example, "3" gives battery03 and "7" gives
            // battery00.
            switch (Integer.parseInt(map.getBattHot())) {
                case 0:
                    map_hot_battery.setImageResource(R.drawable.map_message_battery00);
                    break;
                case 1:
                    map_hot_battery.setImageResource(R.drawable.map_message_battery01);
                    break;
                case 2:
                    map_hot_battery.setImageResource(R.drawable.map_message_battery02);
                    break;
                case 3:
                    map_hot_battery.setImageResource(R.drawable.map_message_battery03);
                    break;
                case 4:
                    map_hot_battery.setImageResource(R.drawable.map_message_battery04);
                    break;
                case 5:
                    map_hot_battery.setImageResource(R.drawable.map_message_battery05);
                    break;
                default:
                    map_hot_battery.setImageResource(R.drawable.map_message_battery00);
                    break;
            }
            switch (Integer.parseInt(map.getBattSale())) {
                case 0:
                    map_sale_battery.setImageResource(R.drawable.map_message_battery00);
                    break;
                case 1:
                    map_sale_battery.setImageResource(R.drawable.map_message_battery01);
                    break;
                case 2:
                    map_sale_battery.setImageResource(R.drawable.map_message_battery02);
                    break;
                case 3:
                    map_sale_battery.setImageResource(R.drawable.map_message_battery03);
                    break;
                case 4:
                    map_sale_battery.setImageResource(R.drawable.map_message_battery04);
                    break;
                case 5:
                    map_sale_battery.setImageResource(R.drawable.map_message_battery05);
                    break;
                default:
                    map_sale_battery.setImageResource(R.drawable.map_message_battery00);
                    break;
            }
            marker.setIcon(BitmapDescriptorFactory.fromView(viewItem));
            // Raises the highlighted marker above neighbours that overlap it.
            marker.setToTop();
        }

        if (marker != null) {
            markerItem = marker;
        }
        // Clears the swipe flag so that later page changes not caused by a swipe do not move the
        // map.
        if (isFling) {
            isFling = false;
        }
    }

    private void hiddenBottom() {
        // Plays the slide-down animation and sets GONE after 300 ms, which matches the animation
        // length.
        viewPager.startAnimation(bHiddenAction);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.GONE);
            }
        }, 300);
    }

    private void showBottom() {
        // Plays the slide-up animation; the pager becomes VISIBLE only when the 300 ms delay has
        // passed.
        viewPager.startAnimation(bShowAction);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * 选择导航地图的弹框
     */
    private void showAlertDialog(SyGoodsMap map) {
        // show() runs first so that the dialog window exists, and its content is then replaced by
        // the custom layout.
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_photograph);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_amap = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
        tv_baidu = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
        tv_back = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);

        // The layout's photograph and album views are relabelled as the AMap and Baidu choices,
        // and each carries the target location as its tag.
        tv_amap.setText(getString(R.string.lb_amap_map));
        tv_baidu.setText(getString(R.string.lb_baidu_map));
        tv_amap.setTag(map);
        tv_baidu.setTag(map);
        tv_amap.setOnClickListener(new AlertDialogOnClickListener());
        tv_baidu.setOnClickListener(new AlertDialogOnClickListener());
        tv_back.setOnClickListener(new AlertDialogOnClickListener());
    }

    /**
     * Each navigation choice closes the dialog, hides the cards and drops the highlight before
     * launching the app; the return choice only closes the dialog and hides the cards.
     */
    public class AlertDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_return:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    if (viewPager.getVisibility() == View.VISIBLE) {
                        hiddenBottom();
                    }
                    break;
                case R.id.tv_photograph:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    MarkerClick(null);
                    markerItem = null;
                    markerLast = null;
                    if (viewPager.getVisibility() == View.VISIBLE) {
                        hiddenBottom();
                    }

                    SyGoodsMap map = (SyGoodsMap) v.getTag();
                    // AMap navigation starts only when its package is installed, using the app
                    // name and the target's coordinates as strings; otherwise the user is asked to
                    // install the app.
                    if (MapUtil.isInstallByRead("com.autonavi.minimap")) {
                        //高德地图
                        MapUtil.goToNaviActivity(mContext, getString(R.string.app_name), null, String.valueOf(map.getLat()), String.valueOf(map.getLng()), "1", "2");
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_install_amap));
                    }
                    break;
                case R.id.tv_album:
                    //百度地图
                    SyGoodsMap albumMap = (SyGoodsMap) v.getTag();
                    if (viewPager.getVisibility() == View.VISIBLE) {
                        hiddenBottom();
                    }
                    MarkerClick(null);
                    markerItem = null;
                    markerLast = null;
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    // Without a fix, the Baidu driving route gets a null origin and region.
                    if (MapUtil.isInstallByRead("com.baidu.BaiduMap")) {
                        String origin = null;
                        String origin_region = null;
                        if (amapLocat != null) {
                            origin = amapLocat.getLatitude() + "," + amapLocat.getLongitude();
                            origin_region = amapLocat.getCity();
                        }
                        String destination = albumMap.getLat() + "," + albumMap.getLng();
                        MapUtil.goToBaiduActivity(mContext, origin, destination, "driving", "", origin_region, "", "", "", getString(R.string.app_name));
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_install_baidu_map));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 把商品首图下载到本地，用作地图标记的图片
     */
    class DownTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Private copy of the products, taken when the task is created.
         */
        List<SyGoods> list;

        DownTask(List<SyGoods> list) {
            this.list = new ArrayList<SyGoods>(list);
        }

        /**
         * Close failures are logged and never thrown, so cleanup does not hide the original error.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    Log.e("DownTask", "close failed", e);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception escaping the per-image handling ends the loop without notice.
            try {
                for (SyGoods goods : list) {
                    String url = null;
                    if (goods.getImgs() != null && goods.getImgs().size() > 0) {
                        url = goods.getImgs().get(0);
                    }
                    // Products without an image URL or prodId are skipped. A failed download is
                    // logged, its partial file removed, and the loop moves on.
                    if (StringUtils.isEmpty(url) || StringUtils.isEmpty(goods.getProdId())) {
                        continue;
                    }
                    // The image folder is created when it is missing.
                    File imgRoot = new File(Const.IMG_SAVE_PATH);
                    if (!imgRoot.exists()) {
                        imgRoot.mkdirs();
                    }
                    File imgFile = new File(imgRoot, "map_" + goods.getProdId() + ".jpg");
                    // A file that already exists is reused and never downloaded again.
                    if (!imgFile.exists()) {
                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            // Downloads the thumbnail form of the first image URL, as produced by
                            // StringUtils.getThumbBmpUrl.
                            URL dUrl = new URL(StringUtils.getThumbBmpUrl(url));
                            URLConnection con = dUrl.openConnection();
                            is = con.getInputStream();
                            // Copies the stream in 2 KB chunks until read returns -1.
                            byte[] bs = new byte[1024 * 2];
                            int len;
                            os = new FileOutputStream(imgFile);
                            while ((len = is.read(bs)) != -1) {
                                os.write(bs, 0, len);
                            }
                            // The output is closed and nulled here so the finally block does not
                            // close it a second time.
                            os.close();
                            os = null;
                        } catch (Exception e) {
                            Log.e("DownTask", "image download failed", e);
                            closeQuietly(os);
                            os = null;
                            // A failed download deletes the partial file, so addMarkersToMap and
                            // MarkerClick fall back to the placeholder rather than a broken image.
                            imgFile.delete();
                        } finally {
                            closeQuietly(os);
                            closeQuietly(is);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Void result) {


        }
    }

    /**
     * 商品卡片的ViewPager适配器
     */
    public class viewpageAdapter extends PagerAdapter {
        /**
         * 界面列表
         */
        private List<View> list_view;

        /**
         * Keeps a reference to the caller's list, not a copy.
         */
        public viewpageAdapter(List<View> list_view) {
            this.list_view = list_view;
        }

        @Override
        public int getCount() {
            return list_view.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are plain views, so the object returned by instantiateItem is the view itself.
            return view == object;
        }

        /**
         * 载入当前的View
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view can have only one parent, so when a page view is still attached, all children
            // of its old parent are removed before it is added here.
            ViewGroup parent = (ViewGroup) list_view.get(position).getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            container.addView(list_view.get(position));
            return list_view.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Skips positions beyond the current list, since a shorter list may have replaced the
            // pages.
            if (position < list_view.size()) {
                container.removeView(list_view.get(position));
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Adds the target marker 500 ms after the map reports it has loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLocation();
            }
        }, 500);
    }

}
