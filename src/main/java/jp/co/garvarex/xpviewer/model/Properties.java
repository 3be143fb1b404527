/*
 * Declares an empty public class; it has no members to set or read.
 */
package jp.co.garvarex.xpviewer.model;

public class Properties {
}
