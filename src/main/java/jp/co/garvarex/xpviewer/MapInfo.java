/*
 * Serializable holder for the settings of one map screen: center coordinates, map type, default
 * zoom, control visibility and position, navigation-bar title and caption, and a list of pins.
 * Unset numbers default to zero, the control flag to false and the texts to null.
 */
package jp.co.garvarex.xpviewer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapInfo implements Serializable {

	/** 地図の中心座標　緯度 */
	private double mCenterLatitude = 0;

	/** 地図の中心座標　経度 */
	private double mCenterLongitude = 0;

	/** 地図の種類 */
	private int mMapType = 0;

	/** デフォルトの地図の縮尺(ズーム) */
	private int mDefaultZoom = 0;

	/** 地図コントロールの表示フラグ */
	private boolean mShowMapControl = false;

	/** 地図コントロールを表示する位置 */
	private int mMapControlLocation = 0;

	/** ナビゲーションバーに表示する名称 */
	private String mNavBarTitle = null;

	/** ナビゲーションバーに表示する説明 */
	private String mNavBarCaption = null;

	/** ピンのリスト */
	private ArrayList<PinInfo> mPinInfoList = null;

	/**
	 * The pin list always starts empty and non-null, so getPinInfoList never returns null.
	 */
	public MapInfo() {
		mPinInfoList = new ArrayList<PinInfo>();
	}

	public void setCenterLatitude(double centerLatitude) {
		mCenterLatitude = centerLatitude;
	}

	public double getCenterLatitude() {
		return mCenterLatitude;
	}

	public void setCenterLongitude(double centerLongitude) {
		mCenterLongitude = centerLongitude;
	}

	public double getCenterLongitude() {
		return mCenterLongitude;
	}

	public void setMapType(int mapType) {
		mMapType = mapType;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setDefaultZoom(int defaultZoom) {
		mDefaultZoom = defaultZoom;
	}

	public int getDefaultZoom() {
		return mDefaultZoom;
	}

	public void setShowMapControl(boolean showMapControl) {
		mShowMapControl = showMapControl;
	}

	public boolean isShowMapControl() {
		return mShowMapControl;
	}

	public void setMapControlLocation(int mapControlLocation) {
		mMapControlLocation = mapControlLocation;
	}

	public int getMapControlLocation() {
		return mMapControlLocation;
	}

	public void setNavBarTitle(String navBarTitle) {
		mNavBarTitle = navBarTitle;
	}

	public String getNavBarTitle() {
		return mNavBarTitle;
	}

	public void setNavBarCaption(String navBarCaption) {
		mNavBarCaption = navBarCaption;
	}

	public String getNavBarCaption() {
		return mNavBarCaption;
	}

	/**
	 * Returns the internal list itself, so pins added to it become part of this map.
	 */
	public List<PinInfo> getPinInfoList() {
		return mPinInfoList;
	}
}
