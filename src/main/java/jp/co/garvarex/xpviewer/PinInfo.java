package jp.co.garvarex.xpviewer;

import java.io.Serializable;

/**
 * ピン情報
 */
public class PinInfo implements Serializable {
	/** 緯度 */
	private double mLatitude = 0;
	/** 経度 */
	private double mLongitude = 0;
	/** ピンのインデックス */
	private int mIconIndex = 0;
	/** 吹き出し内容 */
	private String mInfoHtml = null;
	
	/**
	 * 緯度を設定する
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		// Latitude and longitude default to 0 and are stored without any range check, so a pin
		// never given a position reads as 0, 0.
		mLatitude = latitude;
	}
	
	/**
	 * 緯度を取得する
	 * @return
	 */
	public double getLatitude() {
		return mLatitude;
	}
	
	/**
	 * 経度を設定する
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
	
	/**
	 * 経度を取得する
	 * @return
	 */
	public double getLongitude() {
		return mLongitude;
	}
	
	/**
	 * ピンのインデックスを設定する
	 * @param iconIndex
	 */
	public void setIconIndex(int iconIndex) {
		mIconIndex = iconIndex;
	}
	
	/**
	 * ピンのインデックスを取得する
	 * @return
	 */
	public int getIconIndex() {
		return mIconIndex;
	}
	
	/**
	 * 吹き出し内容を設定する
	 * @param infoHtml
	 */
	public void setInfoHtml(String infoHtml) {
		// The balloon content is kept exactly as given. It is not checked or escaped here.
		mInfoHtml = infoHtml;
	}
	
	/**
	 * 吹き出し内容を取得する
	 * @return
	 */
	public String getInfoHtml() {
		return mInfoHtml;
	}
}
