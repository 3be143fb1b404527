package jp.co.garvarex.xpviewer.model;

/**
 * Page size of a book (the type of Ebooks_.pageSize).
 */
public class Boundaries {
}
