/*
 * Holds how a page number is drawn: a bold flag, font size, red, green and blue color parts, a
 * background image name, a format type and an x, y position. It only stores these values and
 * checks no range.
 */
package jp.co.garvarex.xpviewer.model;

public class PageNumberInfos {

    private boolean fontBold;
    private float fontSize;
    private int mFontColorRed;
    private int mFontColorGreen;
    private int mFontColorBlue;
    private String bkImage;
    private int mFormatType;
    private float x;
    private float y;

    /**
     * Leaves every number at zero, the bold flag false and the background image null.
     */
    public PageNumberInfos() {
    }

    /**
     * Sets every field except the format type, which stays 0 until setFormatType is called;
     * bkImage comes before x and y in the argument list.
     */
    public PageNumberInfos(boolean fontB, float fontS, int fontColorRed,
            int fontColorGreen, int fontColorBlue, String bkImage, float x,
            float y) {
        this.fontBold = fontB;
        this.fontSize = fontS;
        this.bkImage = bkImage;
        this.x = x;
        this.y = y;
        // The three color parts are stored as given, with no clamping to any range.
        this.mFontColorRed = fontColorRed;
        this.mFontColorGreen = fontColorGreen;
        this.mFontColorBlue = fontColorBlue;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontB) {
        this.fontBold = fontB;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontS) {
        this.fontSize = fontS;
    }

    public String getBkImage() {
        return bkImage;
    }

    public void setBkImage(String bkImage) {
        this.bkImage = bkImage;
    }

    public int getFontColorRed() {
        return mFontColorRed;
    }

    public void setFontColorRed(int mFontColorRed) {
        this.mFontColorRed = mFontColorRed;
    }

    public int getFontColorGreen() {
        return mFontColorGreen;
    }

    public void setFontColorGreen(int mFontColorGreen) {
        this.mFontColorGreen = mFontColorGreen;
    }

    public int getFontColorBlue() {
        return mFontColorBlue;
    }

    public void setFontColorBlue(int mFontColorBlue) {
        this.mFontColorBlue = mFontColorBlue;
    }

    public int getFormatType() {
        return mFormatType;
    }

    public void setFormatType(int mFormatType) {
        this.mFormatType = mFormatType;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

}
