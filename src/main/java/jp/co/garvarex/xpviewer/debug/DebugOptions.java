package jp.co.garvarex.xpviewer.debug;

/**
 * Class store all Boolean value for debug and test option.
 * 
 */
public class DebugOptions {
    public static final boolean ENABLE_LOG = false;
    public static final boolean CREATE_TEST_DATA = false;
    public static final boolean ENABLE_DEBUG_MODE = false;
    /**
     * This is the only option that is switched on.
     */
    public static final boolean ENABLE_DEBUG_ADD_TEXT = true;
}
