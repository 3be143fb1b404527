/*
 * Copies a directory tree off the UI thread, optionally showing a horizontal progress dialog and
 * deleting the source afterwards. onPreExecute counts the source files to size the dialog, and
 * doInBackground checks the paths and runs the recursive CopyDir. Each copied file publishes one
 * step to onProgressUpdate. onPostExecute closes the dialog, removes the source only on success,
 * and posts 1 or -1 to the handler.
 */
package jp.co.garvarex.xpviewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;

public class DirCopyTask extends AsyncTask<Void, Integer, Boolean> {

	private Context mContext = null;
	private String mSrcDirPath = null;
	private String mDestDirPath = null;
	private Handler mCompletedHandler = null;
	private boolean mShowProgress = false;
	private boolean mDeleteSrcDir = false;
	
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * 
	 * @param context
	 * @param srcDirPath
	 * @param destDirPath
	 * @param completedHandler 完了時のメッセージを受け取るハンドラ、即値1：成功、即値-1：失敗
	 * @param showProgress
	 * @param deleteSrcDir コピー成功後にコピー元のディレクトリを削除するか
	 */
	public DirCopyTask(Context context, String srcDirPath, String destDirPath, Handler completedHandler, boolean showProgress, boolean deleteSrcDir) {
		mContext = context;
		mSrcDirPath = srcDirPath;
		mDestDirPath = destDirPath;
		mCompletedHandler = completedHandler;
		mShowProgress = showProgress;
		mDeleteSrcDir = deleteSrcDir;
	}
	
	@Override
	protected void onPreExecute() {
		// The count sets the progress maximum, so it has to match the one step CopyDir publishes
		// per copied file; directories add no steps.
		int fileCount = AndroidUtil.getDirFileCount(mSrcDirPath);
		
		if (mShowProgress) {
			// 進捗バーを表示する
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(fileCount);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result;
		
		// Missing or empty paths fail before any file is touched, and onPostExecute then reports
		// -1.
		if (mSrcDirPath == null || mSrcDirPath.isEmpty()) {
			return false;
		}
		if (mDestDirPath == null || mDestDirPath.isEmpty()) {
			return false;
		}
		
		File srcDir = new File(mSrcDirPath);
		File destDir = new File(mDestDirPath);
		result = CopyDir(srcDir, destDir);
		if (!result) {
			// TODO: エラー処理
			// コピーに失敗
			return false;
		}
		
		return true;
	}
	
	private boolean CopyDir(File srcDir, File destDir) {
		
		if (!srcDir.isDirectory()) {
			return false;
		}
		if (destDir.exists()) {
			if (!destDir.isDirectory()) {
				// 同じ名前のファイルが存在
				return false;
			}
		}
		if (!destDir.exists()) {
			// mkdir creates only this one level, so the destination's parent must already exist;
			// deeper levels are created by the recursive calls as they descend.
			boolean result = destDir.mkdir();
			if (!result) {
				return false;
			}
		}
		
		File[] lstFiles = srcDir.listFiles();
		if (lstFiles == null) {
			return false;
		}
		for (File f : lstFiles) {
			if (f.isDirectory()) {
				// サブディレクトリの再帰処理 
				String destSubdirPath = destDir.getAbsolutePath().concat("/").concat(f.getName());
				File destSubDir = new File(destSubdirPath);
				// The first failure anywhere aborts the whole walk and leaves whatever was already
				// copied in place.
				if (!CopyDir(f, destSubDir)) {
					return false;
				}
			} else {
				// ファイルのコピー
				String srcFilePath = f.getAbsolutePath();
				String destFilePath = destDir.getAbsolutePath().concat("/").concat(f.getName());
				if (!AndroidUtil.CopyFile(srcFilePath, destFilePath)) {
					return false;
				}
				publishProgress(1);
			}
		}
		
		return true;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.incrementProgressBy(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		// The source is deleted only after a successful copy, so a failed copy still leaves the
		// data in at least one place.
		if (mDeleteSrcDir && result) {
			// コピー元のディレクトリを削除
			File srcDir = new File(mSrcDirPath);
			AndroidUtil.deleteDirAndFile(srcDir);
		}
		
		if (mCompletedHandler != null) {
			int msgCode = result ? 1 : -1;
			mCompletedHandler.sendEmptyMessage(msgCode);
		}
	}
}
