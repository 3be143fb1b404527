/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package jp.co.garvarex.xpviewer.model;

public class Versions {
}
