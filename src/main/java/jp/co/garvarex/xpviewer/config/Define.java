/*
 * Holds content file names, integer codes and download settings as compile-time constants.
 */
package jp.co.garvarex.xpviewer.config;

public class Define {
    public static final String CONTENTS = "contents.xml";
    public static final String CHAPTER = "chapter.xml";
    /**
     * Codes overlap across groups: MAP_FOR_RESULT and SHOWMAPS are 2, PLAYVIDEO and
     * PLAY_VIDEO_FULLSCREEN are 1, and MOVETOPAGE and SLIDE_FULLSCREEN are 0, so a bare int cannot
     * tell the groups apart.
     */
    public static final int MAP_FOR_RESULT = 2;
    public static final int MOVETOPAGE = 0;
    public static final int PLAYVIDEO = 1;
    public static final int SHOWMAPS = 2;
    public static final int OPENURL = 3;
    public static final int CUSTOM = 4;
    public static final int PLAY_VIDEO_FULLSCREEN = 1;
    public static final int SLIDE_FULLSCREEN = 0;
    public static final String FILE_URL_CONTENT_LIST = "https://www.publisher.example/ebook_contents/contentslist_android.xml";
    public static final String DIRECTORY_STORE_LOCAL = "Downloads";
    public static final int SUCCESS = 1;
    public static final String FILE_URL = "http://203.0.113.10:8888/files/downloads/shinsai.zip";
    public static final String FILE_NAME = "shinsai.zip";
}
