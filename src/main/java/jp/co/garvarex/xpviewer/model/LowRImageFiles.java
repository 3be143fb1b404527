package jp.co.garvarex.xpviewer.model;

/**
 * This class containing list of low image path files.
 * 
 * 
 */
public class LowRImageFiles {
}
