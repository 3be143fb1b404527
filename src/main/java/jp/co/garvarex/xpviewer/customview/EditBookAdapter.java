/*
 * Renders the editable book list and turns row buttons into library changes. getView binds each
 * EditBookInfo to a recycled row and attaches click handlers. Up and down swap a row with its
 * neighbour, both in the adapter and in the stored 1-based order. The delete button offers a
 * three-way dialog, and in edit mode the delete icon wipes the book's data and then releases its
 * license through licenseUpdateTask. That task reads the book from mCurrentContents, so the caller
 * must set that field first; its result comes back on the UI thread, which rebuilds the screen
 * through EditBookActivity.sharedInstance().init().
 */
package jp.co.garvarex.xpviewer.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import jp.co.garvarex.xpviewer.AndroidUtil;
import jp.co.garvarex.xpviewer.GarvaRexUtil;
import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.activities.EditBookActivity;
import jp.co.garvarex.xpviewer.base.ContentsUtil;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.download.ListBooksOnServerActivity;
import jp.co.garvarex.xpviewer.model.Ebooks;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EditBookAdapter extends ArrayAdapter<EditBookInfo> {


	/**
	 * Marker stored as the delete icon's content description; while it matches, a tap on the icon
	 * opens the deletion dialog instead of resetting the icon.
	 */
	private static final String HORIZONTAL = "horizontal";
	private static final String VERTICAL = "vertical";
	/**
	 * Left margin of the delete icon, captured from the inflated layout the first time a row
	 * without a delete drawable is bound, so it can be put back when a recycled row later shows
	 * the icon again; -1 means not yet captured.
	 */
	private int margin = -1;

	private boolean isEditMode = false;
	/**
	 * Book whose license licenseUpdateTask releases or uses; it is read on the background thread,
	 * so it must be assigned before the task starts.
	 */
	private Ebooks mCurrentContents = null;
	/**
	 * Error code shown after a failed license request; reset to "E0000" before each request and
	 * replaced by the first response key starting with "E".
	 */
	private String mCurrentErrorCode = null;
	private String licenseUpdateUrl = "https://license-server.example/ebook/license.json";

	/**
	 * Per-book reading time history keyed by book ID; the deletion paths remove the book's key
	 * from it.
	 */
	private SharedPreferences mHistoryReadingTimePref; // 読書時間の履歴

	// コンテキスト
	private Context mContext;


	/**
	 * The layout resource ID is only passed to ArrayAdapter, because getView inflates
	 * edit_chapter_row itself; editMode decides whether the delete icon gets a click handler at
	 * all.
	 */
	public EditBookAdapter(Context context, int textViewResourceId, List<EditBookInfo> objects,boolean editMode) {
		super(context, textViewResourceId, objects);
		this.isEditMode = editMode;
		mHistoryReadingTimePref = context.getSharedPreferences( "ReadingTime", Context.MODE_PRIVATE );
		mContext = context;
	}


	/**
	 * A row is inflated only when convertView is null, and its child views are cached in a
	 * ViewHolder tag; every value and listener is then rebound for the current position, since a
	 * recycled row still carries the previous item's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final EditBookInfo info = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView =
			LayoutInflater.from(getContext()).inflate(R.layout.edit_chapter_row, null);
			holder = new ViewHolder();
			holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImage);
			// A freshly inflated row starts in the state where tapping the icon opens the deletion
			// dialog.
			holder.deleteImage.setContentDescription(HORIZONTAL);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.newImage = (ImageView) convertView.findViewById(R.id.NewImage);
			holder.favoriteImage = (ImageView) convertView.findViewById(R.id.FavoriteImage);
			holder.linkImage = (ImageView) convertView.findViewById(R.id.LinkImage);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams params;
		// Rows with no delete drawable collapse the icon's margins to zero so the title sits
		// flush. Rows with one restore the saved margin, but only when both margins are zero or
		// less, that is when the row was recycled from a collapsed one.
		if(info.deleteImage == null){
			params = (LinearLayout.LayoutParams) holder.deleteImage.getLayoutParams();
			if(margin < 0) margin =  params.leftMargin;
			params.leftMargin = 0; // 指定する座標
			params.rightMargin = 0; // 指定する座標
			holder.deleteImage.setLayoutParams(params);
		}else{
			params = (LinearLayout.LayoutParams) holder.deleteImage.getLayoutParams();
			if(params.leftMargin <= 0 && params.rightMargin <= 0){
				params.leftMargin = margin; // 指定する座標
				params.rightMargin = margin; // 指定する座標
				holder.deleteImage.setLayoutParams(params);
			}

		}
		holder.deleteImage.setImageDrawable(info.deleteImage);
		holder.titleText.setText(info.titleBook);
		holder.newImage.setImageDrawable(info.newImage);
		// Each optional badge is hidden with GONE rather than left empty, so it takes no space
		// when its drawable is null.
		if(info.newImage == null)
			holder.newImage.setVisibility(View.GONE);
		else
			holder.newImage.setVisibility(View.VISIBLE);

		holder.favoriteImage.setImageDrawable(info.favoriteImage);
		if(info.favoriteImage == null)
			holder.favoriteImage.setVisibility(View.GONE);
		else
			holder.favoriteImage.setVisibility(View.VISIBLE);

		holder.linkImage.setImageDrawable(info.linkImage);
		if(info.linkImage == null)
			holder.linkImage.setVisibility(View.GONE);
		else
			holder.linkImage.setVisibility(View.VISIBLE);


		final Button deleteButton = (Button) convertView.findViewById(R.id.button_contents_delete);
		// The item is stored on the button and read back in the listener, so the handler uses the
		// row data bound most recently to this recycled button.
		deleteButton.setTag(info);
		deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditBookInfo bookInfo = (EditBookInfo) deleteButton.getTag();
					if(bookInfo != null) {
						final DatabaseTransactions transactions = DatabaseTransactions.getInstance((mContext));
						final Ebooks ebook = transactions.getEbook(bookInfo.bookId);
						// Nothing happens if the stored book no longer exists in the database.
						if(ebook != null) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
							alertDialogBuilder.setTitle(mContext.getString(R.string.question_title_contents_delete));
							alertDialogBuilder.setMessage(mContext.getString(R.string.question_message_contents_delete));
							// The positive choice drops only the downloaded data and flags the
							// book as deleted with true. The neutral choice also clears the
							// purchase, favorite and saved order and flags it with false. Both
							// then rebuild the list through init.
							alertDialogBuilder.setPositiveButton(mContext.getString(R.string.button_delete_downloaddata), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//DLデータの削除を行う
									ContentsUtil.resetDownload(mContext, ebook);
									ContentsUtil.setDeleted(mContext, ebook, true);
									EditBookActivity.sharedInstance().init();
								}
							});
							alertDialogBuilder.setNeutralButton(mContext.getString(R.string.button_delete_contents), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//コンテンツも削除
									ContentsUtil.resetPurchase(mContext, ebook);
									ContentsUtil.setDeleted(mContext, ebook, false);
									//お気に入りも削除
									ContentsUtil.resetFavorite(mContext, ebook);
									//並び順も削除
									ContentsUtil.deleteAndResetOrder(mContext, ebook);
									EditBookActivity.sharedInstance().init();
								}
							});
							alertDialogBuilder.setNegativeButton(mContext.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							// Not cancelable, so the dialog closes only through one of its three
							// buttons.
							alertDialogBuilder.setCancelable(false);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					}
				}
		});

		// itemIndex is the 0-based list position, while stored order values are 1-based, hence the
		// +1 offsets below.
		final int itemIndex = position;
		final Button downButton = (Button) convertView.findViewById(R.id.button_contents_down);
		downButton.setTag(info);
		downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = itemIndex;
				int itemCount = getCount();
				// The last row has no neighbour below and is left in place.
				if(itemIndex != itemCount-1){
					EditBookInfo contents = (EditBookInfo) v.getTag();
					EditBookInfo belowContents = getItem(itemIndex + 1);
					//下げるエントリーを一旦削除
					remove(contents);
					//一つ下げる
					insert(contents, itemIndex + 1);
					//下げたエントリーの順番と下がったエントリーの順番を更新
					DatabaseTransactions transactions = DatabaseTransactions.getInstance((mContext));
					// The moved row takes order itemIndex + 2 and its former lower neighbour takes
					// itemIndex + 1; for position 2 the row is reinserted at 3 and the stored
					// orders become 4 and 3.
					transactions.updateContentsOrder(contents.bookId,itemIndex + 1 + 1);
					transactions.updateContentsOrder(belowContents.bookId,itemIndex + 1);
					// Redrawing rebinds every row, so each listener captures its new position
					// instead of the one it had before the swap.
					notifyDataSetChanged();
				}
			}
		});

		final Button upButton = (Button) convertView.findViewById(R.id.button_contents_up);
		upButton.setTag(info);
		upButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first row has no neighbour above and is left in place.
				if(itemIndex != 0){
					EditBookInfo contents = (EditBookInfo) v.getTag();
					EditBookInfo aboveContents = getItem(itemIndex - 1);
					//上げるエントリーを一旦削除
					remove(contents);
					//一つ上げる
					insert(contents,itemIndex - 1);
					//上げたエントリーの順番と下がったエントリーの順番を更新
					DatabaseTransactions transactions = DatabaseTransactions.getInstance((mContext));
					// Mirror of the down case: at position 2 the row is reinserted at 1, it takes
					// order 2 and the row formerly above it takes order 3.
					transactions.updateContentsOrder(contents.bookId,itemIndex -1 + 1);
					transactions.updateContentsOrder(aboveContents.bookId,itemIndex + 1);
					notifyDataSetChanged();
				}
			}
		});

		// Outside edit mode no click handler is attached to the delete icon.
		if(isEditMode){
			holder.deleteImage.setTag(info);
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView imageView = (ImageView) v;
					// The content description acts as the icon's state. HORIZONTAL opens the
					// deletion dialog; any other value resets the icon to delete_hor, restores
					// HORIZONTAL and hides the delete button.
					if(HORIZONTAL.equals(v.getContentDescription())){
						EditBookInfo bookInfo = (EditBookInfo) imageView.getTag();
						if(bookInfo != null){
							final DatabaseTransactions transactions = DatabaseTransactions.getInstance((mContext));
							final Ebooks ebook = transactions.getEbook(bookInfo.bookId);
							if(ebook != null){
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
								alertDialogBuilder.setTitle(mContext.getString(R.string.question_title_contents_delete));
								alertDialogBuilder.setMessage(mContext.getString(R.string.question_message_contents_delete));
								// Deletion runs in this order: database rows, favorite, saved
								// order and reading time first. Then mCurrentContents is set so
								// the license task knows which package to release. Finally the
								// book's folder is removed while that task may still be running.
								alertDialogBuilder.setPositiveButton("データ削除",	new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												//DLデータの削除を行う
												transactions.deleteAllEbookInfos(ebook.getBookID());
												//お気に入りも削除
												ContentsUtil.resetFavorite(mContext, ebook);
												//並び順も削除
												ContentsUtil.deleteAndResetOrder(mContext, ebook);
												//読書時間を削除
												mHistoryReadingTimePref.edit().remove(ebook.getBookID()).commit();
												// Must come before licenseUpdateTask, whose
												// background work reads the package ID from this
												// field.
												mCurrentContents = ebook;
												//ライセンスを開放
												licenseUpdateTask(false);
												//DLデータの削除を行う
												File appDataDir = mContext.getFilesDir();
												// The book's files live in a folder named after its
												// book ID directly under the app's private files
												// directory.
												File contentsDir = new File(appDataDir.getAbsolutePath().concat("/").concat(ebook.getBookID()));
												AndroidUtil.deleteDirAndFile(contentsDir);
											}
								});
								alertDialogBuilder.setNegativeButton("Cancel",	new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alertDialogBuilder.setCancelable(false);
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
							}
						}
					}else{
						imageView.setImageResource(R.drawable.delete_hor);
						v.setContentDescription(HORIZONTAL);
						deleteButton.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		return convertView;
	}


	/**
	 * Expects the tapped view to carry an EditBookInfo tag; nothing happens without a tag or a
	 * book ID. The book is marked as not downloaded and its overlay items, pages, chapters and
	 * reading time are deleted. The row is removed only when updateDownloadedEbook returned a
	 * positive ID, and then the server book list, if that screen exists, is told with the book ID
	 * and 1.
	 */
	protected void deleteViewClick(View v) {
		if (v.getTag() != null) {

			EditBookInfo info = (EditBookInfo) v.getTag();
			if(info.bookId != null){
				int id = DatabaseTransactions.getInstance(
						getContext()).updateDownloadedEbook(
						info.bookId,  false);

				DatabaseTransactions.getInstance(
						getContext()).deleteAllOverlayItems(info.bookId);
				DatabaseTransactions.getInstance(
						getContext()).deleteAllPages(info.bookId);
				DatabaseTransactions.getInstance(
						getContext()).deleteAllChapters(info.bookId);
				//読書時間を削除
				mHistoryReadingTimePref.edit().remove(info.bookId).commit();


				if (id > 0) {
					remove(info);
					notifyDataSetChanged();
					if(ListBooksOnServerActivity.sharedInstance() != null)
						ListBooksOnServerActivity.sharedInstance().
						notifySoldBookAdapterChange(info.bookId, 1);
				}
			}
		}
	}


	/*
	 * ライセンス更新を要求する
	 */
	public void licenseUpdateTask(final boolean countUp){

		// Runs the license request on the shared thread pool, so it does not queue behind other
		// AsyncTasks. countUp is sent as license_use, and deletion passes false. The result is
		// true only for an HTTP 200 reply whose JSON status is present, non-empty and not "ng".
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				//エラーコードを初期化
				mCurrentErrorCode = "E0000";
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				//ライセンスサーバーにライセンス更新を要求する
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();

					HttpPost httpPost;
					httpPost = new HttpPost(licenseUpdateUrl);
					JSONObject reqJson = new JSONObject();
					// Credentials come from the default shared preferences and fall back to empty
					// strings when unset.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					String mailAddress = prefs.getString("mail_address", "");
					String password= prefs.getString("password", "");
					reqJson.put("id", mailAddress);
					reqJson.put("password", password);
					// Precondition: mCurrentContents is set; a NullPointerException here is not
					// among the exception types caught below.
					reqJson.put("package_id", mCurrentContents.getBookPackageID());
					reqJson.put("license_use", countUp);

					StringEntity se = new StringEntity(reqJson.toString());
					httpPost.setEntity(se);
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-Type", "application/json");
					HttpResponse response = httpClient.execute(httpPost);
					int status = response.getStatusLine().getStatusCode();

					if (status != HttpStatus.SC_OK) {
						return false;
					}
					// The whole body is buffered and decoded with the platform default charset
					// before parsing.
					ByteArrayOutputStream op = new ByteArrayOutputStream();
					response.getEntity().writeTo(op);
					String resData = op.toString();
					JSONObject resJson = new JSONObject(resData);
					// getString throws JSONException when status is missing, which lands in the
					// catch below and returns false.
					String statusValue = (String) resJson.getString("status");

					// On failure the first key starting with "E" becomes the error code.
					// JSONObject key order is not guaranteed, so with several such keys any one
					// may be picked, and with none the code stays "E0000".
					if (statusValue.isEmpty() || statusValue.equals("ng")) {
						@SuppressWarnings("rawtypes")
						Iterator it = resJson.keys();
						while (it.hasNext()) {
							String keyName = (String) it.next();
							if (keyName.startsWith("E")) {
								mCurrentErrorCode = keyName;
								break;
							}
						}
						return false;
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					return false;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return false;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// Runs on the UI thread. A failure shows the message mapped from
				// mCurrentErrorCode, and the edit screen is rebuilt through init in every case.
				if (!result) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
					String title = mContext.getString(R.string.garvarex_app_title);
					alertDialogBuilder.setTitle(title);
					String messgae = GarvaRexUtil.getErrorMessage(mCurrentErrorCode);
					alertDialogBuilder.setMessage(messgae);
					alertDialogBuilder.setPositiveButton("OK",null);
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				EditBookActivity.sharedInstance().init();
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Built once per inflated row and kept as its tag, so recycled rows skip repeated view
	 * lookups.
	 */
	private class ViewHolder {
		ImageView deleteImage;
		ImageView thumbnailImage;
		TextView titleText;
		ImageView newImage;
		ImageView favoriteImage;
		ImageView linkImage;
	}
}
