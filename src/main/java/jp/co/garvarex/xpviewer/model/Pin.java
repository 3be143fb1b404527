/*
 * Map pin data: position, icon index and balloon HTML, all kept as strings. It is Parcelable:
 * writeToParcel writes the four strings and CREATOR reads them back in the same order through the
 * private constructor.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

// / <summary>
// / ピン情報
// / </summary>
public class Pin implements Parcelable {
    private String latitude;
    private String longitude;
    /**
     * Kept as text, like the coordinates; nothing here parses it.
     */
    private String iconIndex;
    // / バルーンのHTML (null のこともある)
    private String infoHtml;

    public Pin() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them.
     */
    private Pin(Parcel in) {
        // readString returns null for a string written as null, so a missing infoHtml survives the
        // round trip.
        latitude = in.readString();
        longitude = in.readString();
        iconIndex = in.readString();
        infoHtml = in.readString();
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setIconIndex(String iconIndex) {
        this.iconIndex = iconIndex;
    }

    public void setInfoHtml(String infoHtml) {
        this.infoHtml = infoHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order latitude, longitude, iconIndex, infoHtml must match the Parcel constructor.
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(iconIndex);
        dest.writeString(infoHtml);
    }

    /**
     * Parcelable needs a public static field named CREATOR to rebuild pins.
     */
    public static final Parcelable.Creator<Pin> CREATOR = new Parcelable.Creator<Pin>() {
        @Override
        public Pin createFromParcel(Parcel in) {
            return new Pin(in);
        }

        @Override
        public Pin[] newArray(int size) {
            return new Pin[size];
        }
    };
}
