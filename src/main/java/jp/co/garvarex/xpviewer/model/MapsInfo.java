/*
 * Holds the settings of one map view (center, type, zoom, map control and navigation bar strings)
 * together with a list of Pin markers. An instance is built empty, from a DOM element by reading
 * child values through XMLParser, or from an Android Parcel. The Element constructor first resets
 * every field, then reads each setting and walks the pin elements below the given element.
 * writeToParcel and the private Parcel constructor must handle the eight strings and then the pin
 * list in the same order, because a Parcel is read back strictly by position.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.readxml.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// / <summary>
// / マップ情報
// / </summary>
public class MapsInfo implements android.os.Parcelable {
    // / センター緯度
    private String centerLatitude;

    // / センター経度
    private String centerLongitude;

    // / マップタイプ
    private String mapType;

    // / デフォルト表示範囲
    private String defaultZoom;

    // / マップコントロール表示
    private String showMapControl;

    // / マップコントロールの表示位置
    private String mapControlLocation;

    // / ナビバータイトル
    private String navBarTitle;

    // / ナビバー表示文言
    private String navBarCaption;

    // / ピンリスト
    private List<Pin> pins = new ArrayList<Pin>();

    /**
     * Leaves every string null and starts with an empty pin list, so getPinsList returns a usable
     * list until setPinsList replaces it.
     */
    public MapsInfo() {
        pins = new ArrayList<Pin>();
    }

    /**
     * Rebuilds an instance for CREATOR by reading values in exactly the order writeToParcel writes
     * them; swapping any two reads would shift every later value into the wrong field.
     */
    private MapsInfo(Parcel read) {
        centerLatitude = read.readString();
        centerLongitude = read.readString();
        mapType = read.readString();
        defaultZoom = read.readString();
        showMapControl = read.readString();
        mapControlLocation = read.readString();
        navBarTitle = read.readString();
        navBarCaption = read.readString();
        // readTypedList fills the list it is given, so pins must already be non-null here; the
        // field initializer supplies an empty list before this constructor body runs.
        read.readTypedList(pins, Pin.CREATOR);
    }

    public MapsInfo(Element element) {
        setDefautValue();
        XMLParser parser = new XMLParser();
        centerLatitude = parser.getValue(element,
                MapsInfoKey.CENTERLATITUDE);
        centerLongitude = parser.getValue(element,
                MapsInfoKey.CENTERLONGITUDE);
        mapType = parser.getValue(element, MapsInfoKey.MAPTYPE);
        defaultZoom = parser.getValue(element, MapsInfoKey.DEFAULTZOOM);
        showMapControl = parser.getValue(element,
                MapsInfoKey.SHOWMAPCONTROL);
        mapControlLocation = parser.getValue(element,
                MapsInfoKey.MAPCONTROLLOCATION);
        navBarTitle = parser.getValue(element, MapsInfoKey.NAVBARTITLE);
        navBarCaption = parser.getValue(element, MapsInfoKey.NAVBARCAPTION);
        // getElementsByTagName matches descendants at any depth in document order, so pins keep
        // their XML order; with no pin elements the loop is skipped and pins stays empty.
        NodeList nodeListPins = element.getElementsByTagName(MapsInfoKey.PIN);
        for (int i = 0; i < nodeListPins.getLength(); i++) {
            Element e = (Element) nodeListPins.item(i);
            Pin pin = new Pin();
            pin.setLatitude(parser.getValue(e, MapsInfoKey.LATITUDE));
            pin.setLongitude(parser.getValue(e, MapsInfoKey.LONGITUDE));
            pin.setIconIndex(parser.getValue(e, MapsInfoKey.ICONINDEX));
            // Only the first infoHtml element under this pin is used; item(0) returns null when
            // the pin has none, and that null is what getCharacterDataFromElement then receives.
            Element line = (Element) e.getElementsByTagName(
                    MapsInfoKey.INFOHTML).item(0);
            pin.setInfoHtml(parser.getCharacterDataFromElement(line));
            pins.add(pin);
        }
    }

    /**
     * Default zoom is 10, the center and map type are "0", and the text settings are empty
     * strings; pins is replaced, which drops any earlier entries.
     */
    private void setDefautValue() {
        centerLatitude = "0";
        centerLongitude = "0";
        mapType = "0";
        defaultZoom = "10";
        showMapControl = "";
        mapControlLocation = "";
        navBarTitle = "";
        navBarCaption = "";
        pins = new ArrayList<Pin>();
    }

    // / <summary>
    // / センター緯度
    // / </summary>
    public String getCenterLatitude() {
        return centerLatitude;
    }

    public void setCenterLatitude(String centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    // / <summary>
    // / センター経度
    // / </summary>
    public String getCenterLongitude() {
        return centerLongitude;
    }

    public void setCenterLongitude(String centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    // / <summary>
    // / マップタイプ
    // / </summary>
    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    // / <summary>
    // / デフォルト表示範囲
    // / </summary>
    public String getDefaultZoom() {
        return defaultZoom;
    }

    public void setDefaultZoom(String defaultZoom) {
        this.defaultZoom = defaultZoom;
    }

    // / <summary>
    // / マップコントロール表示
    // / </summary>
    public String getShowMapControl() {
        return showMapControl;
    }

    public void setShowMapControl(String showMapControl) {
        this.showMapControl = showMapControl;
    }

    // / <summary>
    // / マップコントロールの表示位置
    // / </summary>
    public String getMapControlLocation() {
        return mapControlLocation;
    }

    public void setMapControlLocation(String mapControlLocation) {
        this.mapControlLocation = mapControlLocation;
    }

    // / <summary>
    // / ナビバータイトル
    // / </summary>
    public String getNavBarTitle() {
        return navBarTitle;
    }

    public void setNavBarTitle(String navBarTitle) {
        this.navBarTitle = navBarTitle;
    }

    // / <summary>
    // / ナビバー表示文言
    // / </summary>
    public String getNavBarCaption() {
        return navBarCaption;
    }

    public void setNavBarCaption(String navBarCaption) {
        this.navBarCaption = navBarCaption;
    }

    // / <summary>
    // / ピンリスト
    // / </summary>
    public List<Pin> getPinsList() {
        // Returns the live list rather than a copy, so changes a caller makes to it appear in this
        // object and in the next writeToParcel.
        return pins;
    }

    /**
     * Keeps the given list by reference, so later changes to it are seen here.
     */
    public void setPinsList(List<Pin> pin) {
        this.pins = pin;
    }

    @Override
    public int describeContents() {
        // Zero reports that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the private Parcel constructor; keep the two in
        // step when adding a field.
        dest.writeString(centerLatitude);
        dest.writeString(centerLongitude);
        dest.writeString(mapType);
        dest.writeString(defaultZoom);
        dest.writeString(showMapControl);
        dest.writeString(mapControlLocation);
        dest.writeString(navBarTitle);
        dest.writeString(navBarCaption);
        // Each Pin is written through its own writeToParcel, and the private constructor reads
        // them back with Pin.CREATOR.
        dest.writeTypedList(pins);
    }

    public static final android.os.Parcelable.Creator<MapsInfo> CREATOR = new android.os.Parcelable.Creator<MapsInfo>() {
        @Override
        public MapsInfo createFromParcel(Parcel in) {
            return new MapsInfo(in);
        }

        @Override
        public MapsInfo[] newArray(int size) {
            return new MapsInfo[size];
        }
    };

    /**
     * Holds the names used to read the XML: the first eight are passed to XMLParser.getValue for
     * the map settings, pin and infoHtml are tag names searched with getElementsByTagName, and
     * latitude, longitude and iconIndex are read from each pin element.
     */
    private class MapsInfoKey {
        private static final String CENTERLATITUDE = "centerLatitude";
        private static final String CENTERLONGITUDE = "centerLongitude";
        private static final String MAPTYPE = "mapType";
        private static final String DEFAULTZOOM = "defaultZoom";
        private static final String SHOWMAPCONTROL = "showMapControl";
        private static final String MAPCONTROLLOCATION = "mapControlLocation";
        private static final String NAVBARTITLE = "navBarTitle";
        private static final String NAVBARCAPTION = "navBarCaption";
        private static final String PIN = "pin";
        private static final String LATITUDE = "latitude";
        private static final String LONGITUDE = "longitude";
        private static final String ICONINDEX = "iconIndex";
        private static final String INFOHTML = "infoHtml";
    }

}
