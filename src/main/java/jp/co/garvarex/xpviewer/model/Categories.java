package jp.co.garvarex.xpviewer.model;

/**
 * This class containing list of categories.
 */
public class Categories {
}
