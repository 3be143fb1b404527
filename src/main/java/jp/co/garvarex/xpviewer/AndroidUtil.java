/*
 * Static helpers for an Android viewer: recursive file counting, copying and deleting on disk and
 * in the asset tree, fitting image sizes to the screen or a rectangle, and reading device state.
 * Every file helper reports failure by printing the stack trace and returning false or a partial
 * count, never by throwing. CopyAssetFile hands its opened asset stream to the stream overload of
 * CopyFile, and CopyDir calls the path overload for each file. The image helpers read only an
 * image's bounds, scale it under one of three Configuration orientation modes, and round the
 * result up to whole pixels. The remaining methods read density, phone type, connectivity and the
 * current screen orientation.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

/**
 * アンドロイド用の共通関数群
 *
 */
public class AndroidUtil {
	
	/**
	 * 指定ディレクトリ内のファイル数を取得する
	 * @param dirPath ディレクトリパス
	 * @return int ファイル数
	 */
	public static int getDirFileCount(String dirPath) {
		// Running total of plain files, summed across all recursion levels.
		int ret = 0;
		
		// A null or empty path yields 0 rather than an exception, so callers can pass unchecked
		// input.
		if (dirPath == null || dirPath.isEmpty()) {
			// 引数が無効
			return 0;
		}
		
		File dir = new File(dirPath);
		// A path naming a plain file, or nothing at all, also yields 0, because only a directory
		// is counted.
		if (!dir.isDirectory() || !dir.exists()){
			// ディレクトリが無い
			return 0;
		}
		
		// ファイルからディレクトリ配下にファイル数を取得する
		File[] lstFiles = dir.listFiles();
		// listFiles returns null when the directory cannot be read, so that case counts as empty
		// instead of failing.
		if (lstFiles != null) {
            int len = lstFiles.length;
            for (int i = 0; i < len; i++) {
                File file = lstFiles[i];
                // Only files add to the total; a subdirectory adds nothing itself, only the files
                // beneath it. For example, a.txt plus sub/ holding b.txt and c.txt gives 1 + 2 =
                // 3.
                if (!file.isDirectory()) {
                	// ディレクトでないなら＋１
                	ret++;
                	continue;
                }
                
                // ディレクトリはも中継のファイル数を取得して加算
                ret += getDirFileCount(file.getPath());
            }
		}
		
		return ret;
	}
	
    /**
     * 指定アセットディレクトリ配下のファイル数を再帰的に取得する
     * @param context コンテキスト
     * @param assetDirPath ファイル数をチェックするアセットディレクトリ
     * @return ディレクトリ配下のファイル数
     ************************************
    */
    public static int getAssetFileCount(Context context, String assetDirPath) {
        // Counts entries using the same dot-in-name rule that AssetCopyTask uses when copying, so
        // this count matches the number of progress steps it publishes.
        int ret = 0;
        AssetManager mgr = context.getAssets();
        if (mgr != null) {
            String[] array;
            try {
                // A list failure at this level is caught below, so this directory contributes 0
                // and counting of its siblings in the caller continues.
                array = mgr.list(assetDirPath);
                int len = array.length;
                
                for (int i = 0; i < len; i++) {
                    String entry = array[i];
                    // A name with no dot is treated as a subdirectory and is recursed into. A name
                    // with any dot counts as one file, so "images" is descended while "a.png" adds
                    // 1.
                    if (entry.indexOf(".") == -1) {
                        // .がひとつも無いならディレクトリとみなす
                        String dirPath = assetDirPath.concat("/").concat(entry);
                        ret += getAssetFileCount(context, dirPath);
                    }
                    else {
                        // .があるならファイルとみなす
                        ret++;
                    }
                }
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        
        return ret;
    }
	
	/**
	 * 指定したファイルをコピーする
	 * @param srcFilePath コピー元のファイルパス
	 * @param destFilePath コピー先のファイルパス
	 * @return 正常時true 異常時 false
	 */
	public static boolean CopyFile(String srcFilePath, String destFilePath) {
	    // Starts as true and is turned false by any open, transfer or close failure.
	    boolean ret = true;
	    FileChannel inChannel = null;
	    FileChannel outChannel = null;

	    try {
	        inChannel = new FileInputStream(srcFilePath).getChannel();
	        // FileOutputStream creates the destination, or truncates it if it already exists.
	        outChannel = new FileOutputStream(destFilePath).getChannel();
	        // Copies from offset 0 through the source's size in a single channel transfer.
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } 
	    catch (FileNotFoundException e) {
	        ret = false;
	        e.printStackTrace();
	    } 
	    catch (IOException e) {
	        ret = false;
	        e.printStackTrace();
	    } 
	    finally {
	        try {
	            // Each channel is null-checked because opening the source or the destination may
	            // have thrown before the assignment. A failed close also makes the result false.
	            if (inChannel != null) {
	                inChannel.close();
	            }
	            if (outChannel != null) {
	                outChannel.close();
	            }
	        } 
	        catch (IOException e) {
	            ret = false;
	            e.printStackTrace();
	        }
	    }
	    
	    return ret;
	}

    /**
     * アセットファイルをコピーする
     * @param assetManager 
     * @param srcAssetFilePath コピー元のアセットファイル
     * @param destFilePath コピー先のファイルパス
     * @return 正常時true 異常時false
    ************************************
     */
    public static boolean CopyAssetFile(AssetManager assetManager, 
                                        String srcAssetFilePath, String destFilePath) {
        boolean ret = true;
        
        // The three guards reject a missing manager or empty paths before any stream is opened.
        if (assetManager == null) 
            return false;
        if (srcAssetFilePath == null || srcAssetFilePath.isEmpty())
            return false;
        if (destFilePath == null || destFilePath.isEmpty()) 
            return false;
        
        InputStream in;
        try {
            in = assetManager.open(srcAssetFilePath);

            if (in == null) {
                ret = false;
            }
            else {
                // The stream overload closes its wrapping buffer, and that also closes this asset
                // stream. This method therefore never closes it itself.
                if (CopyFile(in, destFilePath) == false)
                    ret = false;
            }
        } 
        catch (IOException e) {
            ret = false;
            e.printStackTrace();
         }

        return ret;
    }
	    
	/**
	 * 指定した入力ストリームデータをコピーする
	 * @param srcInputStream コピー元の入力ストリーム
	 * @param destFilePath コピー先のファイルパス
	 * @return boolean 正常時true 異常時false
	 */
	public static boolean CopyFile(InputStream srcInputStream, String destFilePath) {
	    boolean ret = true;
        BufferedInputStream inBuffer = null;
        BufferedOutputStream outBuffer = null;
        // 4096-byte chunk buffer reused for every read.
        byte b[] = new byte[4096];
	        
	    try {
	    	inBuffer = new BufferedInputStream(srcInputStream);
	        outBuffer = new BufferedOutputStream(new FileOutputStream(destFilePath));
	        int len;
	        // read returns -1 only at end of stream. A zero-length read writes nothing and the
	        // loop keeps going.
	        while ((len = inBuffer.read(b)) >= 0) {
	            outBuffer.write(b, 0, len);
	        }
	        // The buffer is flushed inside the try, so a write error on the last chunk is reported
	        // here and not only at close.
	        outBuffer.flush();
	        
	    } 
	    catch (FileNotFoundException e) {
	        ret = false;
	        e.printStackTrace();
	    } 
	    catch (IOException e) {
	        ret = false;
	        e.printStackTrace();
	    } 
	    finally {
	        try {
	            // The input is closed before the output, and a failure on either makes the result
	            // false.
	            if (inBuffer != null) {
	            	inBuffer.close();
	            }
	            if (outBuffer != null) {
	            	outBuffer.close();
	            }
	        } 
	        catch (IOException e) {
	            ret = false;
	            e.printStackTrace();
	        }
	    }
	    
	    return ret;
	}
	
	/**
	 * 指定したディレクトリをコピーする
	 * @param srcDir コピー元のファイル
	 * @param destDir コピー先のファイル
	 * @return boolean 正常時true 異常時false
	 */
	public static boolean CopyDir(File srcDir, File destDir) {
	    boolean ret = false;
	    // Fails when the source is not a directory, or when the destination exists but is a file.
	    if(!srcDir.isDirectory() || ((destDir.exists() == true) && (destDir.isDirectory() == false)))
	        return ret;

	    // mkdir creates only the last path level, so the destination's parent must already exist.
	    if(destDir.exists() || destDir.mkdir()) {
	        File[] lstFiles = srcDir.listFiles();
	        if(lstFiles == null)
	            return ret;
	        for(File file : lstFiles) {
	            if(file.isDirectory()) {
	            	String destDirName = destDir.getAbsolutePath().concat("/").concat(file.getName());
	                File subDir = new File(destDirName);
	                // Recursion stops at the first failing entry and returns false; whatever was
	                // copied before it stays in place.
	                if(!CopyDir(file, subDir)) {
	                    return ret;
	                }
	            }
	            else {
	            	String srcFilePath = file.getAbsolutePath();
	                String destFilePath = destDir.getAbsolutePath().concat("/").concat(file.getName());
	                if(!CopyFile(srcFilePath, destFilePath)) {
	                    return ret;
	                }
	            }
	        }
	        // Reached only after every entry, at every level, has copied.
	        ret = true;
	    }
	    else {
	        ret = false;
	    }
	    
	    return ret;
	}

	/**
	 * 指定したディレクトリ以下を削除する
	 * @param dirFile 削除元のファイル
	 * @return boolean 正常時true 異常時false
	 */
	public static boolean deleteDirAndFile(File dirFile) {
	    boolean ret = false;
	    // A null or missing path counts as a failure, not as already deleted.
	    if (dirFile == null || !dirFile.exists()) {
	        return ret;	// 異常
	    }

	    // A plain file is removed directly with no listing.
	    if (dirFile.isFile()) {
	    	if (!dirFile.delete()){
	    		return ret;	// 異常
	    	}
	    }
	    else {
	    	File[] list = dirFile.listFiles();
	    	if (list == null) {
	    		return ret;	// 異常
	    	}
	    	// Children are removed depth-first because a directory can be deleted only when it is
	    	// empty. The first failure stops the walk and leaves the rest.
	    	for (File f : list) {
	    		if (deleteDirAndFile(f) == false){
	    			return ret;	// 異常
	    		}
	    	}
	    	// Runs only after every child has been removed.
	    	if (!dirFile.delete()){
	    		return ret;	// 異常
	    	}
	    }
	    
	    ret = true;
	    return ret;
	}
	
	/**
	 * 指定ファイルからファイルの拡張子を返す
	 * @param targetFile ターゲットファイル
	 * @return 拡張子
	 */
	public static String getSuffix(File targetFile){
		String ext = null;
		// Directories always yield null.
		if (targetFile.isDirectory() == false){
			// ディレクトリ以外の場合、文字列からファイルの拡張子文字列を求めます
			String filename = targetFile.getName();
			// Uses the last dot, so "archive.tar.gz" gives "gz" and ".hidden" gives "hidden". A
			// name with no dot gives null, and "name." gives an empty string.
			int index = filename.lastIndexOf(".");
			if (index != -1){
				ext = filename.substring(index + 1);
			}
		}
		return ext;
	}

    /**
     * 画面サイズの矩形内に収まる画像全体表示サイズを取得する
     * @param context コンテキスト
     * @param origImageWidth 表示したい画像の幅
     * @param origImageHeight 表示したい画像の高さ
     * @param fitOrientaton  Configuration.ORIENTATION_UNDEFINED:縦横の比率で画面内に収める
     *                         Configuration.ORIENTATION_PORTRAIT:画像の幅を画面にあわせる
     *                         Configuration.ORIENTATION_LANDSCAPE:画像の高さを画面にあわせる
     * @return 画像表示サイズ
    ************************************
    */
    public static Point getDisplayFitImageSize(Context context, float origImageWidth, 
            float origImageHeight, int fitOrientaton) {
        
        // Screen-fit variant: the target box is the display's current pixel size. Example: a
        // 1080x1920 screen and a 2000x1000 image in UNDEFINED mode give ratios 1.92 (height) and
        // 0.54 (width). Width is the limit, so the result is 1080 x 0.54*1000 = (1080, 540).
        float adjustedWidth;
        float adjustedHeight;
        
        // 画面サイズを取得
        DisplayMetrics dispMetrics = context.getResources().getDisplayMetrics();
        float dispWidth = dispMetrics.widthPixels;
        float dispHeight = dispMetrics.heightPixels;
        
        switch (fitOrientaton) {
        case Configuration.ORIENTATION_UNDEFINED :
            // 縦横で小さい方の比率にあわせて画面内に収める
            if (dispHeight / origImageHeight < dispWidth / origImageWidth) {
                adjustedWidth = (dispHeight / origImageHeight) * origImageWidth;
                adjustedHeight = dispHeight;
            }
            else if (dispHeight / origImageHeight > dispWidth / origImageWidth) {
                adjustedWidth = dispWidth;
                adjustedHeight = (dispWidth / origImageWidth) * origImageHeight;
            }
            else {
                adjustedWidth = dispWidth;
                adjustedHeight = dispHeight;
            }
            break;
        case Configuration.ORIENTATION_PORTRAIT :
            // 画像の幅を画面にあわせ、縦を adjustedWidth/origImageWidth*origImageHeight
            adjustedWidth = dispWidth;
            adjustedHeight = (adjustedWidth / origImageWidth) * origImageHeight;
            while (adjustedHeight > dispHeight) {
                adjustedWidth -= 1;
                adjustedHeight = (adjustedWidth / origImageWidth) * origImageHeight;
            }
            
            break;
        case Configuration.ORIENTATION_LANDSCAPE :
            // 画像の高さを画面にあわせ、横を adjustedHeight/origImageHeight*origImageWid
            adjustedHeight = dispHeight;
            adjustedWidth = (adjustedHeight / origImageHeight) * origImageWidth;
            while (adjustedWidth > dispWidth) {
                adjustedHeight -= 1;
                adjustedWidth = (adjustedHeight / origImageHeight) * origImageWidth;
            }
            break;
        default:
            // An orientation outside the three handled values returns null, so callers must check
            // for it.
            return null;  // 想定外
        }
            
        // 少数点以下を切り上げる
        adjustedWidth  = (float)Math.ceil(adjustedWidth);
        adjustedHeight = (float)Math.ceil(adjustedHeight);
        
        return new Point((int)adjustedWidth, (int)adjustedHeight);
    }

    /**
     * 画面サイズの矩形内に収まる画像全体表示サイズを取得する
     * @param context コンテキスト
     * @param imageFilePath 表示したい画像ファイルパス
     * @param fitOrientaton  Configuration.ORIENTATION_UNDEFINED:縦横の比率で画面内に収める
     *                         Configuration.ORIENTATION_PORTRAIT:画像の幅を画面にあわせる
     *                         Configuration.ORIENTATION_LANDSCAPE:画像の高さを画面にあわせる
     * @return 全体表示した時のサイズ
    ************************************
    */
    public static Point getDisplayFitImageSize(Context context, String imageFilePath, 
                                                int fitOrientaton) {
        // File variant: reads the image's pixel size and delegates to the float overload above.
        if (imageFilePath == null || imageFilePath.isEmpty()) {
            return null;
        }
        
        // 画像のサイズを取得
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap.
        opt.inJustDecodeBounds = true;  // メモリに乗せずサイズ取得

        // 画像を読み出し
        BitmapFactory.decodeFile(imageFilePath, opt);
        int imageOrigWidth = opt.outWidth;
        int imageOrigHeight = opt.outHeight;
        
        // The int sizes widen to float here, which selects the float overload.
        return getDisplayFitImageSize(context, 
                                      imageOrigWidth, imageOrigHeight, fitOrientaton);
    }

    /**
     * 指定の矩形内に収まる画像全体表示サイズを取得する
     * @param imageFilePath 全体表示したい画像ファイルパス
     * @param areaRectWidth 収めたい矩形の幅
     * @param areaRectHeight 収めたい矩形の高さ
     * @param fitOrientaton  Configuration.ORIENTATION_UNDEFINED:縦横の比率で矩形内に収める
     *                           Configuration.ORIENTATION_PORTRAIT:画像の幅を矩形にあわせる
     *                           Configuration.ORIENTATION_LANDSCAPE:画像の高さを矩形にあわせる
     * @return 全体表示したい時のサイズ
    ************************************
    */
    public static Point getAreaFitImageSize(String imageFilePath, 
                                             int areaRectWidth, int areaRectHeight, 
                                             int fitOrientaton) {
        // Same fitting rules as the screen variant, but against a caller-given rectangle. Example:
        // a 400x300 area and an 800x800 image give 300/800 = 0.375 < 400/800 = 0.5, so the result
        // is (300, 300).
        Point ret = null;
        
        if (imageFilePath == null || imageFilePath.isEmpty()) {
            return ret;
        }
        
        // 画像のサイズを取得
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;  // メモリに乗せずサイズ取得

        // 画像を読み出し
        BitmapFactory.decodeFile(imageFilePath, opt);
        // Stored as floats so that the int/float ratios below divide in floating point.
        float imageOrigWidth = opt.outWidth;
        float imageOrigHeight = opt.outHeight;
        
        float adjustedWidth;
        float adjustedHeight;

        switch (fitOrientaton) {
        case Configuration.ORIENTATION_UNDEFINED :
            // 縦横で小さい方の比率にあわせて矩形内に収める
            if (areaRectHeight / imageOrigHeight < areaRectWidth / imageOrigWidth) {
                adjustedWidth = (areaRectHeight / imageOrigHeight) * imageOrigWidth;
                adjustedHeight = areaRectHeight;
            }
            else if (areaRectHeight / imageOrigHeight > areaRectWidth / imageOrigWidth) {
                adjustedWidth = areaRectWidth;
                adjustedHeight = (areaRectWidth / imageOrigWidth) * imageOrigHeight;
            }
            else {
                adjustedWidth = areaRectWidth;
                adjustedHeight = areaRectHeight;
            }
            break;
        case Configuration.ORIENTATION_PORTRAIT :
            // 画像の幅を画面にあわせ、縦を adjustedWidth/origImageWidth*origImageHeight
            adjustedWidth = areaRectWidth;
            adjustedHeight = (adjustedWidth / imageOrigWidth) * imageOrigHeight;
            // Shrinks width in 1px steps until the scaled height fits the rectangle.
            while (adjustedHeight > areaRectHeight) {
                adjustedWidth -= 1;
                adjustedHeight = (adjustedWidth / imageOrigWidth) * imageOrigHeight;
            }
            
            break;
        case Configuration.ORIENTATION_LANDSCAPE :
            // 画像の高さを矩形にあわせ、横を adjustedHeight/origImageHeight*origImageWid
            adjustedHeight = areaRectHeight;
            adjustedWidth = (adjustedHeight / imageOrigHeight) * imageOrigWidth;
            // Shrinks height in 1px steps until the scaled width fits the rectangle.
            while (adjustedWidth > areaRectWidth) {
                adjustedHeight -= 1;
                adjustedWidth = (adjustedHeight / imageOrigHeight) * imageOrigWidth;
            }
            break;
        default:
            // 想定外
            return ret;  
        }
            
        // 少数点以下を切り上げる
        adjustedWidth  = (float)Math.ceil(adjustedWidth);
        adjustedHeight = (float)Math.ceil(adjustedHeight);
        
        ret = new Point((int)adjustedWidth, (int)adjustedHeight);
        return ret;
    }

    /**
     * 指定の矩形内に収まる画像全体表示サイズを取得する
     * @param imageOrigWidth 全体表示したい画像幅
     * @param imageOrigHeight 全体表示したい画像高さ
     * @param areaRectWidth 収めたい矩形の幅
     * @param areaRectHeight 収めたい矩形の高さ
     * @param fitOrientaton  Configuration.ORIENTATION_UNDEFINED:縦横の比率で矩形内に収める
     *                           Configuration.ORIENTATION_PORTRAIT:画像の幅を矩形にあわせる
     *                           Configuration.ORIENTATION_LANDSCAPE:画像の高さを矩形にあわせる
     * @return 全体表示したい時のサイズ
    ************************************
    */
    public static Point getAreaFitImageSize(int imageOrigWidth, int imageOrigHeight, 
                                             int areaRectWidth, int areaRectHeight, 
                                             int fitOrientaton) {
        // Pure-number variant with no file access; every input is an int.
        float adjustedWidth;
        float adjustedHeight;

        switch (fitOrientaton) {
        case Configuration.ORIENTATION_UNDEFINED :
            // 縦横で小さい方の比率にあわせて矩形内に収める
            if ((float) areaRectHeight / imageOrigHeight < (float) areaRectWidth / imageOrigWidth) {
                adjustedWidth = ((float) areaRectHeight / imageOrigHeight) * imageOrigWidth;
                adjustedHeight = areaRectHeight;
            }
            else if ((float) areaRectHeight / imageOrigHeight > (float) areaRectWidth / imageOrigWidth) {
                adjustedWidth = areaRectWidth;
                adjustedHeight = ((float) areaRectWidth / imageOrigWidth) * imageOrigHeight;
            }
            else {
                adjustedWidth = areaRectWidth;
                adjustedHeight = areaRectHeight;
            }
            break;
        case Configuration.ORIENTATION_PORTRAIT :
            // 画像の幅を画面にあわせ、縦を adjustedWidth/origImageWidth*origImageHeight
            adjustedWidth = areaRectWidth;
            // adjustedWidth is a float, so this division keeps its fraction even with int image
            // sizes.
            adjustedHeight = (adjustedWidth / imageOrigWidth) * imageOrigHeight;
            while (adjustedHeight > areaRectHeight) {
                adjustedWidth -= 1;
                adjustedHeight = (adjustedWidth / imageOrigWidth) * imageOrigHeight;
            }
            
            break;
        case Configuration.ORIENTATION_LANDSCAPE :
            // 画像の高さを矩形にあわせ、横を adjustedHeight/origImageHeight*origImageWid
            adjustedHeight = areaRectHeight;
            adjustedWidth = (adjustedHeight / imageOrigHeight) * imageOrigWidth;
            while (adjustedWidth > areaRectWidth) {
                adjustedHeight -= 1;
                adjustedWidth = (adjustedHeight / imageOrigHeight) * imageOrigWidth;
            }
            break;
        default:
            // 想定外
            return null;
        }
            
        // 少数点以下を切り上げる
        adjustedWidth  = (float)Math.ceil(adjustedWidth);
        adjustedHeight = (float)Math.ceil(adjustedHeight);
        
        // Same upward rounding as the other overloads.
        return new Point((int)adjustedWidth, (int)adjustedHeight);
    }
    
    /**
     * 画面サイズに収まる画像を取得する
     * @param imageFilePath 取得する画像ファイルパス
     * @param width 指定幅
     * @param height 指定高さ
     * @return 画像
    ************************************
    */
    public static Bitmap getImageFile(String imageFilePath, int width, int height) {
        
        // An empty path returns null before any decoding.
        if (imageFilePath == null || imageFilePath.isEmpty()) 
            return null;
        
        // 画像のサイズを取得
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image's size, without allocating pixels.
        options.inJustDecodeBounds = true;  // メモリに乗せずサイズ取得

        // 画像を読み出し
        BitmapFactory.decodeFile(imageFilePath, options);
        int imageOrigWidth = options.outWidth;
        int imageOrigHeight = options.outHeight;
        
        // 読み込むサイズを計算する
        int scale = 1;
        // Downsampling is chosen only when the image exceeds the requested box; otherwise the file
        // decodes at full size.
        if (imageOrigHeight > height || imageOrigWidth > width) {
            // The ratio comes from the image's shorter side. Example: a 4000x3000 image for a
            // 1000x1000 box gives round(3000/1000) = 3.
            if (imageOrigWidth > imageOrigHeight) {
                scale = Math.round((float) imageOrigHeight / (float) height);
            }
            else {
                scale = Math.round((float) imageOrigWidth / (float) width);
            }
        }
        // inSampleSize makes the decoder skip pixels, so the bitmap is roughly 1/scale of each
        // original dimension.
        options.inSampleSize = scale;
        // Second pass decodes the actual pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        
        // 画像を読み込み
        Bitmap retImage = BitmapFactory.decodeFile(imageFilePath,  options);
        
        return retImage;
    }

    /**
     * InputStream を文字列に変換する
     * @param stream InputStreamクラス
     * @return String 変換した文字列
    ************************************
    */
    public static String convertString(InputStream stream) {
        // Holds the text decoded so far; after an I/O error that partial text is still returned.
        StringBuilder builder = new StringBuilder();
        try {
            // 文字列のエンコードを指定！
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            // readLine strips line terminators, so the lines are joined with no separator: "a\nb"
            // becomes "ab".
            for(String line = reader.readLine();line != null;line = reader.readLine()){
                builder.append(line);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return builder.toString();
    }   
    
    /**
     * ポイント数をピクセル値に変換する
     * @param context　コンテキスト
     * @param point ポイント数
     * @return ピクセル値
    ************************************
     */
    public static float point2pixel(Context context, 
                                     float point){
        // 画面のｄｐｉを取得
        DisplayMetrics dispMetrics = context.getResources().getDisplayMetrics();
        // Example: 160 dpi gives 160 / 72 ≈ 2.22, so 10pt becomes about 22.2px.
        int dpi = dispMetrics.densityDpi;
        
        // ポイントからピクセルに変換
        return dpi / 72.0f * point;
    }
    
    /**
     * タブレットか携帯電話かを判断する
     * 
     * @param context　コンテキスト
     * @return true:タブレット false:携帯電話
    ************************************
     */
    public static boolean isTablet(Context context) {
        
        // Any device whose phone type is NONE is classed as a tablet, whatever its screen size.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        } 
        else {
            return false;
        }
        
    }

    /**
     * ネットワークがオンラインかである
     * @param context　コンテキスト
     * @return ture:オンラインである false:オンラインでない
    ************************************
     */
    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager cm = 
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is unavailable or there is no active network, so a
        // missing network never throws.
        if (cm == null)
            return false;
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo == null)
            return false;
        
        // True only when the active network is actually connected, not merely connecting.
        return nInfo.isConnected();
    }

    /**
     * 画面の向きを取得
     * @param activity
     * @return 向き
     ********************************* 
    */
    public static int getDisplayOrientation(Activity activity) {
        // Combines rotation and current pixel size to infer whether the device's natural
        // orientation is portrait or landscape, then maps the rotation to an ActivityInfo
        // constant.
        int retOrientation;
        
        // 画面の向きを取得
        int screenRotaion = activity.getWindowManager().getDefaultDisplay().getRotation();
        
        // 画面サイズを取得
        DisplayMetrics dm = new DisplayMetrics();
        // These metrics reflect the current rotation, so width and height swap when the device
        // turns.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        
        // 端末固有の向きが縦長か横長かを回転とサイズから判断
        if (((screenRotaion == Surface.ROTATION_0) || 
                (screenRotaion == Surface.ROTATION_180)) && 
                (displayHeight > displayWidth)) {
                   // Rotation 0 or 180 with a taller-than-wide display means natural portrait.
                   // Only the ROTATION_0 and ROTATION_180 cases can run here.
                   switch (screenRotaion) {
                       case Surface.ROTATION_0:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                           break;
                       case Surface.ROTATION_90:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                           break;
                       case Surface.ROTATION_180:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                           break;
                       case Surface.ROTATION_270:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                           break;
                       default:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                           break;    
                   }
        } else if (((screenRotaion == Surface.ROTATION_90) || 
                    (screenRotaion == Surface.ROTATION_270)) && 
                   (displayWidth > displayHeight)) {
                   // Rotation 90 or 270 with a wider-than-tall display also means natural
                   // portrait. Only the ROTATION_90 and ROTATION_270 cases can run here.
                   switch (screenRotaion) {
                       case Surface.ROTATION_0:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                           break;
                       case Surface.ROTATION_90:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                           break;
                       case Surface.ROTATION_180:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                           break;
                       case Surface.ROTATION_270:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                           break;
                       default:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                           break;    
                   }
        } else {
                   // 端末固有の向きが横長の場合
                   switch (screenRotaion) {
                       // Natural landscape, so each rotation maps one step over. Example: a tablet
                       // at rotation 0 sized 1280x800 fails both tests above and returns
                       // LANDSCAPE, while rotation 90 returns PORTRAIT.
                       case Surface.ROTATION_0:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                           break;
                       case Surface.ROTATION_90:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                           break;
                       case Surface.ROTATION_180:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                           break;
                       case Surface.ROTATION_270:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                           break;
                       default:
                           retOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                           break;    
                   }
        }
        
        return retOrientation;
    }
}
