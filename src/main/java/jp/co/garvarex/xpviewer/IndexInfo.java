/*
 * Holds one table-of-contents entry: page number, nesting level, title, an optional thumbnail path
 * and page label (nombre), and a selection flag used by the list's delete mode. Entries come from
 * a Chapter or from a tab-separated index file read by parseIndexFile. The thumbnail is decoded
 * from its path on first request and cached for later calls.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class IndexInfo implements Serializable {
	private int mNumber;
	private String mNombre = null;
	private int mLevel = 1;
	private String mTitle;
	private String mThumbnailPath = null;
	private Drawable mThumbnailImage = null;
	private boolean mSelected = false;

	public IndexInfo(int number, int level, String title, String thumbanilPath, String nombre) {
		mNumber = number;
		mLevel = level;
		mTitle = title;
		mThumbnailPath = thumbanilPath;
		mNombre = nombre;
	}

	public IndexInfo(int number, int level, String title) {
		this(number, level, title, null, null);
	}
	
	/**
	 * A chapter always becomes a level-1 entry that points at its start page.
	 */
	public IndexInfo(Chapter chapter) {
		this(chapter.getStartPageNo(), 1, chapter.getTitle(), chapter.getThumbnailFile(), chapter.getStartNombre());
	}

	public int getPageNumber() {
		return mNumber;
	}
	
	public String getNombre() {
		return mNombre;
	}
	
	public void setNombre(String nombre) {
		mNombre = nombre;
	}

	public int getPageLevel() {
		return mLevel;
	}

	public String getPageTitle() {
		return mTitle;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}
	
	public void setSelected(boolean isSelected) {
		mSelected = isSelected;
	}
	
	public boolean isSelected() {
		return mSelected;
	}
	
	/**
	 * Returns null if there is no path or the file cannot be decoded; a failed decode is not
	 * cached, so the next call tries again. The first success is cached and reused whatever
	 * context is passed later.
	 */
	public Drawable getThumbnailImage(Context context) {
		Drawable retDrawable = null;
		
		if (mThumbnailPath != null && !mThumbnailPath.isEmpty()) {
			if (mThumbnailImage == null) {
				Bitmap bitmap = null;
				if ((bitmap = BitmapFactory.decodeFile(mThumbnailPath)) == null) {
					return retDrawable;
				}
				
				mThumbnailImage = new BitmapDrawable(context.getResources(), bitmap);
			}
			
			retDrawable = mThumbnailImage;
		}
		
		return retDrawable;
	}

	/**
	 * Returns null for a missing path, and an empty list if the file cannot be opened or read,
	 * since the exception is only printed. Otherwise it returns one entry per well-formed line, in
	 * file order.
	 */
	public static ArrayList<IndexInfo> parseIndexFile(String filePath) {
		// インデックスファイル名が無ければ何もしない
		if (filePath == null || filePath.isEmpty()) {
			return null;
		}

		ArrayList<IndexInfo> indexList = new ArrayList<IndexInfo>();

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;

		try {
			fileReader = new FileReader(filePath);
			bufferedReader = new BufferedReader(fileReader);

			String aLine = null;
			while ((aLine = bufferedReader.readLine()) != null) {
				if (aLine.isEmpty()) {
					continue;
				}

				// Fields are level, title, page. Limit -1 keeps trailing empty fields, so
				// "2\tIntro\t15" gives level 2, title "Intro", page 15.
				String[] indexInfos = aLine.split("\t", -1);

				try {
					IndexInfo indexInfo = null;

					// A line whose page number or level is not an integer, or that has fewer than
					// three fields, is dropped, and parsing continues.
					int pageNumber = Integer.parseInt(indexInfos[2]);
					int pageLevel = Integer.parseInt(indexInfos[0]);
					String pageTitle = indexInfos[1];

					indexInfo = new IndexInfo(pageNumber, pageLevel, pageTitle);
					indexList.add(indexInfo);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					continue;
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the FileReader; the second close has no
			// further effect.
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return indexList;
	}

}
