/*
 * Holds one search hit, the keyword with its page number and that page's full text, and builds a
 * short snippet for a result list.
 */
package jp.co.garvarex.xpviewer.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSearchResult {
	private String mSearchKeyword;  //検索キーワード
	private int mPageNo;         //該当ページ
	private String mTargetText;     //検索対象テキスト全文
	
	//コンストラクター
	public TextSearchResult(String searchKeyword, int pageNo, String targetText){
		mSearchKeyword = searchKeyword;
		mPageNo = pageNo;
		mTargetText = targetText;
	}
	
	//プロパティ 検索結果表示用のテキストを返す
	public String getSearchHitText() {
		// Example: keyword "cat" in "The Cat sat on the mat" matches at index 4, takes the 15
		// characters from there and returns "...Cat sat on the ..."; the snippet starts at the
		// match, and null is returned when nothing matches.
		StringBuffer hitText = new StringBuffer();
		hitText.append("...");
		// Keywordの位置（検索クエリのLIKEと同じく英字の大文字・小文字を区別しない）
		Matcher hit = Pattern.compile(Pattern.quote(mSearchKeyword), Pattern.CASE_INSENSITIVE).matcher(mTargetText);
		int hitIndex = hit.find() ? hit.start() : -1;
		if (hitIndex == -1){
			return null;
		}
		else{
			//表示テキストの後の長さを設定する
			int getCount = 15;
			if (hitIndex + getCount > mTargetText.length()){
				//テキストの残が15未満の時、テキストの残りを取得する
				getCount = mTargetText.length() - hitIndex;
			}

			String temp = mTargetText.substring(hitIndex, hitIndex + getCount);
			hitText.append(temp);
			hitText.append("...");
		}
		return hitText.toString();       
	}
	
	public int getPageNo() {
		return mPageNo;
	}

	public String getTargetText() {
		return mTargetText;
	}
}
