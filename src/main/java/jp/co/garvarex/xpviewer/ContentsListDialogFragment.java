package jp.co.garvarex.xpviewer;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * コンテンツリストダイアログフラグメントクラス<br>
 * <P><ul>
 * <li>ContentsListDialogFragment コンストラクタ</li>
 * <li>onCreateView コンテンツリストダイアログを生成します</li>
 * <li>onActivityCreated コンテンツリストダイアログを生成後の処理を行います</li>
 * <li>onItemClick コンテンツがクリックされたときの処理を行います</li>
 * <li>setOnContentsSelectedAction コンテンツ選択リスナーを設定します</li>
 * </ul>
 */
public class ContentsListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	/** リストビュー */
	private ListView mContentsList = null;
	/** ユーザコンテンツリスト */
	private List<UserContents> mUserContentsList = null;
	/** リストへ一時的に設定するデータ */
	String[] listitems = { "item01", "item02", "item03", "item04" };
	/** コンテンツ選択リスナーインスタンス */
	private OnContentsSelectedActionListener mContentsSelectedActonListener = null;


	/**
	 * Used by the system to recreate the dialog, e.g. after a rotation; the list starts empty.
	 */
	public ContentsListDialogFragment() {
		this(new ArrayList<UserContents>());
	}

	/**
	 * Constructor<br>
	 *　上位Activity側のコンテンツリストを受け取ってフィールド変数に設定し、
	 *　アダプターでの判定を行える様にします
	 * <br>
	 * @param userContentsList 上位Activityが保持するユーザコンテンツ情報
	 */
	public ContentsListDialogFragment(List<UserContents> userContentsList) {
		// The caller's list is kept by reference, not copied, and the adapter reads this same
		// list.
		mUserContentsList = userContentsList;
	}

	/**
	 * コンテンツリストダイアログを生成します<br>
	 * <br>
	 * @param inflater レイアウトインフレータ
	 * @param container ビューグループコンテナ
	 * @param savedInstanceState 保存状態のBundleインスタンス
	 * @return コンテンツリストダイアログのビュー
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("コンテンツ追加");
		// Inflated without a parent; the DialogFragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.contents_list_dialog, null, false);
		mContentsList = (ListView) view.findViewById(R.id.contents_list);

		return view;
	}

	/**
	 * コンテンツリストダイアログ生成後の処理を行います<br>
	 * <br>
	 * @param savedInstanceState 保存状態のBundleインスタンス
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mContentsList was found in onCreateView, which runs before this method.
		super.onActivityCreated(savedInstanceState);
		
		// リストとリストビューを結びつける
		UserContentsAdapter adapter = new UserContentsAdapter(getActivity(), R.layout.user_contents_row, mUserContentsList);
		mContentsList.setAdapter(adapter);
		
	    // セレクタ解除
	    ColorDrawable dr = new ColorDrawable(Color.TRANSPARENT);
	    mContentsList.setSelector(dr);
		// クリックイベントリスナー登録
		mContentsList.setOnItemClickListener(this);
		
	}

	/**
	 * コンテンツがクリックされたときの処理を行います<br>
	 * <br>
	 * @param parent 表示されるアダプタービューインスタンス
	 * @param view 選択されたビューインスタンス
	 * @param position 選択された位置
	 * @param id 選択されたアイテムのＩＤ
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ダイアログを閉じる
		dismiss();
        // The dialog closes before the listener is called, and it still closes when no listener is
        // set.
        if (mContentsSelectedActonListener != null) {
            // 選択されたコンテンツオブジェクトを取得し、通知する。
            UserContents contents = (UserContents)view.getTag();
            // The contents object comes from the row view's tag, so the adapter must set it on
            // each row; position is not used.
            mContentsSelectedActonListener.OnContentsSelected(contents);
        }
		
	}

	/**
	 * コンテンツ選択リスナーを設定します<br>
	 * <br>
	 * @param listener コンテンツ選択リスナーインスタンス
	 */
	public void setOnContentsSelectedAction(OnContentsSelectedActionListener listener) {
		// Null is allowed; a selection then only closes the dialog.
		mContentsSelectedActonListener = listener;
	}
	
	/**
	 * コンテンツリストダイアログの選択リスナー<br>
	 * <P><ul>
	 * <li>OnContentsSelected コンテンツが選択されました</li>
	 * </ul>
	 */
	public interface OnContentsSelectedActionListener {
		public void OnContentsSelected(UserContents contents);
	}
}
