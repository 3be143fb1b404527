/*
 * Shows a content's bookmark list in a ListView backed by IndexInfoAdapter, filled from the index
 * list, current page, content ID and content name that the starting Intent carries. Tapping a row
 * returns RESULT_OK with a zero-based page index and closes the screen, while the
 * table-of-contents button closes it with result code 101. The add button scans the adapter rows
 * for the current page. Only when the page is absent does it store the page through
 * DatabaseTransactions, mark the Page as bookmarked and append a row. mCurrentPage, mContentsId
 * and mAdapter are set in onCreate and read by the button handlers, so those handlers depend on
 * onCreate having run first.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import jp.co.garvarex.xpviewer.config.DatabaseTransactions;

/**
 * ブックマーク画面クラス<br>
 * <P><ul>
 * <li>onCreate ブックマーク画面の初期化を行います</li>
 * <li>onClickTocButton 目次ボタン押下時の処理を行います</li>
 * <li>onClickAddBookMarkButton ブックマーク追加時に押下する処理を行います</li>
 * <li>onCreateOptionsMenu メニュー項目の作成を行います</li>
 * <li>onOptionsItemSelected メニュー選択時の処理を行います</li>
 * </ul>
 */
public class BookMarkActivity extends Activity {

	/** ページ情報インスタンス */
	private Page mCurrentPage = null;
	/** コンテンツＩＤ */
	private String mContentsId = null;
	/** ＬｉｓｔＶｉｅｗのアダプタ */
	private IndexInfoAdapter mAdapter = null;
	/**
	 * ブックマーク画面の初期化を行う<br>
	 * ・コンテンツ名を取得して画面内に表示する<br>
	 * ・目次の内容をリスト表示する<br>
	 * ・選択されているコンテンツの縦横対応を行う<br>
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//現在の画面の向きを取得する。
		int displayOrientation = AndroidUtil.getDisplayOrientation(this);
		//呼び出し元で選択されているコンテンツの縦横の取得
		int orientation = this.getIntent().getIntExtra("display_lock_mode", 0);
		//縦横対応
		switch (orientation) {
		// A display_lock_mode of 1 locks landscape, but if the device already shows reverse
		// landscape that side is kept, so the screen does not turn upside down on opening.
		case 1:
			if (displayOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;

		// A value of 2 locks portrait in the same way and keeps reverse portrait if the device
		// already shows it; any other value, including the default 0, requests no orientation at
		// all.
		case 2:
			if (displayOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}
		
		//ブックマーク画面のレイアウトの作成
		setContentView(R.layout.activity_book_mark);
		// インテントから目次のリストを取得する。
		ArrayList<IndexInfo> indexList = (ArrayList<IndexInfo>) this
				.getIntent().getSerializableExtra("index_list");
		// インテントから現在ページを取得する。
		mCurrentPage = (Page) this.getIntent().getSerializableExtra(
				"current_page");
		// インテントからコンテンツIDを取得する。
		mContentsId = getIntent().getStringExtra("contents_id");
		//インテントからコンテンツ名を取得する。
		String contentsName = getIntent().getStringExtra("contents_name");
		TextView contents_name_view = (TextView)this.findViewById(R.id.contents_name);
		contents_name_view.setText(contentsName);
		
		// リストビューを取得
		ListView listView = (ListView) findViewById(R.id.contentList);
		
		// セレクタ解除
		ColorDrawable dr2 = new ColorDrawable(Color.TRANSPARENT);
        listView.setSelector(dr2);
		
		// リストとリストビューを結びつける
		mAdapter = new IndexInfoAdapter(this, R.layout.bookmark_item_row, indexList);
		mAdapter.setContentsId(mContentsId);
		listView.setAdapter(mAdapter);
		
		// リストビュークリック時のイベントリスナーを定義する
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 選択されたリストビューから項目を取得する
				ListView listView = (ListView) parent; 
				// getItemAtPosition reads from the adapter, so rows appended later by the add
				// button can be tapped like the original ones.
				IndexInfo indexInfo = (IndexInfo) listView.getItemAtPosition(position);
				// 取得した項目を元に画面遷移する
				if (indexInfo != null) {
					Intent intent = new Intent();
					// IndexInfo page numbers count from 1 and the caller receives a zero-based
					// index, so a row for page 5 sends 4.
					intent.putExtra("move_page_index", indexInfo.getPageNumber() -1);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		// 編集ボタンの処理
		// ボタンを取得する。
		final ToggleButton editBookmark = (ToggleButton)this.findViewById(R.id.button_edit_bookmark);
		// イベントリスナーを登録する。
		editBookmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// アダプターの編集モードフラグを設定して再描画
				mAdapter.setChecked(isChecked);
				// notifyDataSetChanged makes the list rebuild its visible rows, so the new edit
				// flag shows on rows already on screen and not only on rows scrolled in later.
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
 
	/**
	 * 目次ボタン押下時の処理を行う<br>
	 * ・結果戻り値を設定して画面を閉じる<br>
	 * @param view
	 */
	public void onClickTocButton(View view) {
		Intent intent = new Intent();
		// Result code 101 differs from RESULT_OK, so the caller can tell a return to the table of
		// contents apart from a page choice; this intent carries no extras.
		setResult(101, intent);
		finish();
	}
	
	/**
	 * ブックマーク追加ボタン押下時の処理を行う<br>
	 * ・ブックマーク一覧に登録済みかを確認して、存在しなければ新規ブックマークを追加する<br>
	 * <br>
	 * @param view
	 */
	public void onClickAddBookMarkButton(View view) {
		// 現在ページが取得できていない場合は処理を行わない
		if (mCurrentPage == null) {
			return;
		}
		
		// データベースインスタンスを取得
		DatabaseTransactions databaseTransactions = DatabaseTransactions.getInstance(this.getApplicationContext());
		
		// ブックマーク一覧に登録済みかどうかの判定
		boolean found = false;
		// Linear scan of the adapter rows; a row with the same page number means the page is
		// already bookmarked, so nothing is stored twice and only the "already exists" toast is
		// shown.
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			IndexInfo searchInfo = mAdapter.getItem(i);
			if (searchInfo != null) {
				if (mCurrentPage.getDisplayPageNo() == searchInfo.getPageNumber()) {
					found = true;
					break;
				}
			}
		}

		// The database row takes the zero-based form, displayPageNo minus 1 (page 12 is stored as
		// 11), which matches what a row tap sends back.
		if (!found) {
			// ブックマークテーブルに追加
			databaseTransactions.insertBookmark(mContentsId, (mCurrentPage.getDisplayPageNo() - 1));
			// 現在ページのブックマークフラグON
			mCurrentPage.setBookMark(true);

			// The new row keeps the one-based display page number that the duplicate check
			// compares, so a second tap on the same page finds this row and adds nothing.
			IndexInfo info = new IndexInfo(mCurrentPage.getDisplayPageNo(),
					                       1,
					                       mCurrentPage.getTitle(),
					                       mCurrentPage.getThumbnailFile(),
					                       mCurrentPage.getNombre());
			
			// アダプターへ項目を追加する
			mAdapter.add(info);
			
			// メッセージ表示
			final Toast toast = Toast.makeText(this, R.string.bookmark_add, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			final Toast toast = Toast.makeText(this, R.string.bookmark_already_exist, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.book_mark, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item goes to the default
		// Activity handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
