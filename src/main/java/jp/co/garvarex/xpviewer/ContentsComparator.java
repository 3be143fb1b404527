/*
 * Orders Ebooks by ascending mOrderNumber, using Integer.compare so that a large difference
 * between the values cannot overflow.
 */
package jp.co.garvarex.xpviewer;

import java.util.Comparator;

import jp.co.garvarex.xpviewer.model.Ebooks;

/**
 * コンテンツ比較クラス<br>
 * <P><ul>
 * <li>compare コンテンツの比較を行います</li>
 * </ul>
 */
public class ContentsComparator implements Comparator<Ebooks> {

	@Override
	public int compare(Ebooks c1, Ebooks c2) {
		return Integer.compare(c1.mOrderNumber, c2.mOrderNumber);
	}
	
}
