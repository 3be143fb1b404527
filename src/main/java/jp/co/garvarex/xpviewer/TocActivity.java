/*
 * Table of contents screen that receives a serialized IndexInfo list and a title through Intent
 * extras, shows the entries in a ListView, and returns the user's choice to the caller as an
 * activity result. Tapping an entry returns RESULT_OK with a zero-based "move_page_index". The
 * bookmark button returns result code 100 with no extras. The extra "display_lock_mode" can lock
 * the screen to landscape or portrait.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 目次画面表示アクティビティ
 * - リストで移動先ページ番号とkeyで画面遷移
 */
public class TocActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current orientation is read first so that a lock keeps the reverse variant the
		// device is already in, rather than flipping the screen.
		int displayOrientation_detail = AndroidUtil.getDisplayOrientation(this);
		// 縦横画面固定の判断
		int displayLockMode = getIntent().getIntExtra("display_lock_mode", 0);	// 0:ロックなし 1:横ロック 2:縦ロック
		// Mode 0, or any value other than 1 and 2, leaves the orientation unlocked.
		switch (displayLockMode) {
		case 1:
			if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case 2:
			if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}
		setContentView(R.layout.activity_toc);

		// 目次リスト
		@SuppressWarnings("unchecked")
		ArrayList<IndexInfo> indexList
			= (ArrayList<IndexInfo>)getIntent().getSerializableExtra("index_list");
		// Both extras are read as given; the list is handed straight to the adapter.
		String contentsName = getIntent().getStringExtra("contents_name");
		
		//リスト全体のタイトル
		TextView listTitle = (TextView)findViewById(R.id.contents_name);
		listTitle.setText(contentsName);
		
		ListView listView = (ListView)findViewById(R.id.contentList);

		//クリックした時の色を指定
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// アダプタを作成
		IndexInfoAdapter adapter
			= new IndexInfoAdapter(
				this, R.layout.toc_item_row, indexList);
		
		// アダプタを設定
		listView.setAdapter(adapter);
		
		//リストビューのアイテムがクリックされた時に呼び出されるコールバックリスナーを登録
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override	
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				ListView listView = (ListView) parent;
				//クリックされた項目を取得
				IndexInfo indexInfo = (IndexInfo)listView.getItemAtPosition(position);
				// A null item is ignored, and the screen stays open.
				if (indexInfo != null) {
					Intent intent = new Intent();
					
					int pageIndex = indexInfo.getPageNumber() - 1;	// 目次のページ番号(1始まり)をページインデックス(0始まり)へ
					// The caller reads this key from the result to choose the page to move to.
					intent.putExtra("move_page_index", pageIndex);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * 栞ボタンタップ時
	 * @param view
	 */
	public void onClickBookMarkButton(View view) {
		// 栞表示を結果として返して閉じる
		Intent intent = new Intent();
		// Code 100 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
		// bookmark request apart from a page choice.
		setResult(100, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.toc, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed here without taking any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
