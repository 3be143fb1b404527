package jp.co.garvarex.xpviewer.config;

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
		// Example: for the target "abcdefghijklmnopqrstuvwxyz" and the keyword "c", this returns
		// "...cdefghijklmnopq...". That is 15 characters starting at the hit.
		StringBuffer hitText = new StringBuffer();
		hitText.append("...");
		// Keywordの位置
		int hitIndex = mTargetText.indexOf(mSearchKeyword);
		// Callers must handle null when the keyword is absent. An empty keyword matches at index
		// 0.
		if (hitIndex == -1){
			return null;
		}
		else{
			//表示テキストの後の長さを設定する
			int getCount = 15;
			// With length 20 and a hit at 18, only 2 characters remain, so getCount becomes 2.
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
