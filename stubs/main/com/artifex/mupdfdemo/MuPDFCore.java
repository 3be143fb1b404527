/*
 * Stand-in for the MuPDF renderer (com.artifex.mupdfdemo.MuPDFCore, native outside code), with
 * only the members the app calls. It hands the rendering to Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MuPDFCore {
	private PDDocument mDocument;
	private PDFRenderer mRenderer;

	public MuPDFCore(String filename) throws Exception {
		mDocument = PDDocument.load(new File(filename));
		mRenderer = new PDFRenderer(mDocument);
	}

	public MuPDFCore(String filename, Context context) throws Exception {
		this(filename);
	}

	public int countPages() {
		return mDocument.getNumberOfPages();
	}

	/**
	 * The page's size in PDF units.
	 */
	public PointF getPageSize(int page) {
		PDRectangle box = mDocument.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * The patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH, on white, as
	 * a mutable ARGB_8888 bitmap; null when the page cannot be drawn.
	 */
	public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY,
			int patchW, int patchH) {
		try {
			PointF size = getPageSize(page);
			BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			// PDFBox clears the page with the background colour before it draws.
			graphics.setBackground(Color.WHITE);
			graphics.translate(-patchX, -patchY);
			graphics.scale(pageW / size.x, pageH / size.y);
			mRenderer.renderPageToGraphics(page, graphics);
			graphics.dispose();
			int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
			return Bitmap.createBitmap(pixels, patchW, patchH, Bitmap.Config.ARGB_8888)
					.copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The same drawing; the folder the native library keeps its page images in is not used.
	 */
	public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW,
			int patchH, String folder) {
		return drawPage(page, pageW, pageH, patchX, patchY, patchW, patchH);
	}

	public synchronized void onDestroy() {
		try {
			mDocument.close();
		} catch (Exception e) {
			// already closed
		}
	}
}
