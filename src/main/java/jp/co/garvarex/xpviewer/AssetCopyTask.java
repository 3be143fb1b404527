/*
 * Copies an asset directory tree to a directory on the filesystem on a background thread,
 * optionally showing a horizontal progress dialog, and reports the outcome through a Handler.
 * onPreExecute runs first on the UI thread: it counts asset files to size the dialog and fetches
 * the AssetManager that doInBackground needs. doInBackground checks its inputs and recurses
 * through CopyAsset, which publishes one progress step per copied file. onPostExecute closes the
 * dialog and sends the handler what 1 on success or -1 on failure.
 */
package jp.co.garvarex.xpviewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

    /**
     * アセットファイルコピータスククラス
     *
    */
public class AssetCopyTask extends AsyncTask<Void, Integer, Boolean> {

	//
	// メンバ変数
	//
    private Context mContext = null;  // コンテキスト
    private String mSrcAssetDirName = null;     // コピー元アセットディレクトリ名
    private String mDestDirPath = null;         // コピー先ディレクトリパス
    /**
     * Receives an empty message whose what is 1 on success or -1 on failure.
     */
    private Handler mCompletedHandler = null;   // 処理完了ハンドラ
    private boolean mShowProgress = false;      // 進捗ダイアログを表示するか

    /**
     * Created only when mShowProgress is true; the progress and completion callbacks skip it when
     * it is null.
     */
    private ProgressDialog mProgressDialog = null;  // 進捗ダイアログ
    /**
     * Set in onPreExecute; doInBackground returns false if it is still null.
     */
    private AssetManager mAssetManager = null;      // アセットマネージャ
    
    /**
     * Only stores the arguments; the empty-string checks happen later, in doInBackground.
     */
    public AssetCopyTask(Context context, String srcAssetDirName, 
                          String destDirPath, Handler completedHandler,
                          boolean showProgress) {
        mContext = context;
        mSrcAssetDirName = srcAssetDirName;        
        mDestDirPath = destDirPath; 
        mCompletedHandler = completedHandler;
        mShowProgress = showProgress;
    }
    
    @Override
    protected void onPreExecute() {
        // Counted on the UI thread before the copy starts, so the dialog maximum is known up
        // front.
        int fileCount = AndroidUtil.getAssetFileCount(mContext, 
                                                       mSrcAssetDirName);
        if (mShowProgress) {
            // 進捗ダイアログ表示を表示
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgress(0);
            mProgressDialog.setMax(fileCount);
            mProgressDialog.setCanceledOnTouchOutside(false);  // キャンセル無効
            mProgressDialog.show();
        }
        // Fetched here so that it is set before doInBackground reads it.
        mAssetManager = mContext.getAssets();
    }
    
    /**
     * バックグランドで起動されるメソッド
    ************************************
    */
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret;
        
        // Each failed guard returns false, so the handler receives -1.
        if (mSrcAssetDirName == null || mSrcAssetDirName.isEmpty()) { 
            return false;
        }
        
        if (mDestDirPath == null || mDestDirPath.isEmpty()) {
            return false;
        }
        
        if (mAssetManager == null) {
            return false;
        }
        
        File dir = new File(mDestDirPath);
        if (CopyAsset(mSrcAssetDirName, dir) == false)
            ret = false;
        else
            ret = true;

        return ret;
    }
    
    /**
     * アセットをコピーする
     * @param srcAssetDirName コピー元アセットディレクトリ
     * @param destDir コピー先ディレクトリ
     * @return boolean true:成功 false:失敗
    ************************************
    */
    private boolean CopyAsset(String srcAssetDirName, File destDir) {
        boolean ret = false;
        
        // Fails when the destination exists as a plain file.
        if (destDir.exists() == true && destDir.isDirectory() == false) 
            return ret;

        // mkdir creates only one level, so each recursion makes its own subdirectory.
        if (destDir.exists() || destDir.mkdir()) {
            String array[];
            try {
                array = mAssetManager.list(srcAssetDirName);
                if (array == null)
                    return false;
            } 
            catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            for (String entry : array) {
                // Same dot-in-name test as AndroidUtil.getAssetFileCount, which keeps the dialog
                // maximum and the number of increments in step.
                if (entry.indexOf(".") == -1) {
                    // .がひとつも無いならディレクトリとみなす
                    // アセットのディレクトリ
                    String subAssetDirName = srcAssetDirName.concat("/").concat(entry);
                    
                    // コピー先のディレクトリ
                    File subDestDir = new File(destDir.getAbsolutePath().concat("/").concat(entry));

                    // The first failing subtree aborts the whole copy with false.
                    if(!CopyAsset(subAssetDirName, subDestDir)) {
                        return ret;
                    }
                }
                else {
                    // .があるならファイルとみなしアセットをコピーする
                    String srcFilePath = srcAssetDirName.concat("/").concat(entry);
                    String destFilePath = destDir.getAbsolutePath().concat("/").concat(entry);
                    // Destination files are created or overwritten. After each successful file,
                    // one progress unit is published.
                    if(!AndroidUtil.CopyAssetFile(mAssetManager, srcFilePath, destFilePath)) {
                        return ret;
                    }
                    
                    // 進捗を更新
                    publishProgress(1);
                }
            }
            // Reached only when every entry in this directory and below it copied.
            ret = true;
        }
        else {
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * 進捗を更新する
     * @param params 進捗値
    ************************************
    */
    @Override
    protected void onProgressUpdate(Integer... params) {
        // Runs on the UI thread and does nothing when no dialog was shown; params[0] is always 1.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.incrementProgressBy(params[0]);
        }
    }
   
    /**
     * バックグランド処理完了後に呼ばれるメソッド
     * @param result バックグランド処理の結果
    ************************************
    */
    @Override
    protected void onPostExecute(Boolean result) {
        // ダイアログを閉じる
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Cleared so that later callbacks see no dialog.
            mProgressDialog = null;
        }
        
        // 完了通知
        if (mCompletedHandler != null) {
            // The Boolean result is unboxed here: true maps to 1, false to -1.
            int what = (result == true)? 1 : -1;
            mCompletedHandler.sendEmptyMessage(what);
        }
    }
}
