/*
 * Immutable record of a content package's id, display name and license count. UserContentsAdapter
 * greys out and disables entries whose count is 0.
 */
package jp.co.garvarex.xpviewer;

/**
 * ユーザーコンテンツの情報を保持するクラス。
 */
public class UserContents {
    private String mPackageId = null;
    private String mName = null;
    private int mLicenseCount = -1;

    public UserContents( String packageId, String name, int licenseCount ) {
        mPackageId = packageId;
        mName = name;
        mLicenseCount = licenseCount;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public String getName() {
        return mName;
    }

    public int getLicenseCount() {
        return mLicenseCount;
    }
}
