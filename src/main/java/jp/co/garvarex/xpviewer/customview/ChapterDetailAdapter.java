/*
 * Renders a list of chapter rows and runs the confirmation flow for buying a chapter. A null list
 * item becomes a bold header row, an item with order above -1 becomes a chapter row with a price
 * button, and any other item becomes a blank row. Each chapter's price button carries its
 * ChapterDetail as a tag; a click checks the stored chapter record and may open a confirmation
 * dialog. For a free chapter, confirming records the purchase and leaves for
 * ListBookOnClientActivity through an exit animation. For a paid chapter, confirming passes the
 * chapter id to BookDetailActivity instead. mBookId and mChapterId must be set by the dialog
 * before purchaseComplete reads them.
 */
package jp.co.garvarex.xpviewer.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.base.ActivitySwitcher;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.debug.ALog;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;

public class ChapterDetailAdapter extends ArrayAdapter<ChapterDetail> {

	/**
	 * Kept for purchaseComplete, which casts it to BookDetailActivity, so the constructor's
	 * context must be that activity.
	 */
	private Context mContext;

	private String mPurchaseItemID;
	/**
	 * Written by the dialog's purchase button and read by purchaseComplete.
	 */
	private String mChapterId;
	private String mBookId;

	/**
	 * Caches the row's views, found once per inflated row and stored as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	private class ViewHolder {
		TextView orderText;
		TextView contentText;
		TextView sizeText;
		Button priceButton;
	}

	public ChapterDetailAdapter(Context context, int textViewResourceId, List<ChapterDetail> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem may return null, and a null entry renders as the header row.
		ChapterDetail bookDetail = getItem(position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.detail_chapter_row, null);
			holder.orderText = (TextView) convertView.findViewById(R.id.chapterOrderText);
			holder.contentText = (TextView) convertView.findViewById(R.id.chapterContentText);
			holder.sizeText = (TextView) convertView.findViewById(R.id.chapterSizeText);
			holder.priceButton = (Button) convertView.findViewById(R.id.priceButton);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder as its tag.
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams layoutparams;

		// Header row: each right margin is set equal to its top margin, the labels are bold, and
		// the button is a transparent, unclickable label.
		if (bookDetail == null) {
			layoutparams = (LinearLayout.LayoutParams) holder.orderText.getLayoutParams();
			layoutparams.rightMargin = layoutparams.topMargin;
			holder.orderText.setLayoutParams(layoutparams);

			layoutparams = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
			layoutparams.rightMargin = layoutparams.topMargin;
			holder.contentText.setLayoutParams(layoutparams);

			layoutparams = (LinearLayout.LayoutParams) holder.sizeText.getLayoutParams();
			layoutparams.rightMargin = layoutparams.topMargin;
			holder.sizeText.setLayoutParams(layoutparams);

			String content_text = getContext().getString(R.string.detail_book_content_text);
			String size_text = getContext().getString(R.string.size_text);
			String price_text = getContext().getString(R.string.price_text);

			holder.orderText.setText("");
			holder.contentText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			holder.contentText.setText(content_text);
			holder.sizeText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			holder.sizeText.setText(size_text);
			holder.priceButton.setBackgroundColor(Color.TRANSPARENT);
			holder.priceButton.setClickable(false);
			// The tag is null here, so the null-tag check in priceButtonClickListener ignores
			// clicks on the header.
			holder.priceButton.setTag(bookDetail);
			holder.priceButton.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			holder.priceButton.setTextColor(Color.BLACK);
			holder.priceButton.setText(price_text);

		} else {
			// For example, order 0 shows "0" with a live price button, while -1 falls to the blank
			// row below.
			if (bookDetail.order > -1) {
				layoutparams = (LinearLayout.LayoutParams) holder.orderText.getLayoutParams();
				layoutparams.rightMargin = layoutparams.topMargin;
				holder.orderText.setLayoutParams(layoutparams);

				layoutparams = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
				layoutparams.rightMargin = layoutparams.topMargin;
				holder.contentText.setLayoutParams(layoutparams);

				layoutparams = (LinearLayout.LayoutParams) holder.sizeText.getLayoutParams();
				layoutparams.rightMargin = layoutparams.topMargin;
				holder.sizeText.setLayoutParams(layoutparams);

				holder.orderText.setText("" + bookDetail.order);
				// Rows are recycled, so every branch resets paint flags, margins, background and
				// clickability; dropping a reset lets header bold text or a transparent button
				// leak into chapter rows.
				holder.contentText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
				holder.contentText.setText(bookDetail.content);
				holder.sizeText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
				holder.sizeText.setText(bookDetail.size);
				holder.priceButton.setBackgroundResource(R.drawable.price_button_selector);
				holder.priceButton.setClickable(true);
				// The click handler reads this ChapterDetail back from the button.
				holder.priceButton.setTag(bookDetail);
				holder.priceButton.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
				holder.priceButton.setTextColor(Color.WHITE);
				holder.priceButton.setText(bookDetail.price);

				holder.priceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						priceButtonClickListener(v);
					}
				});
				// Re-enabled on every bind because a recycled row may have been disabled as
				// already purchased.
				holder.priceButton.setEnabled(true);
				// A purchased chapter overrides the price and selector with the bought label and a
				// disabled gray button.
				if (bookDetail.isPurchased == true) {
					Context context = getContext();
					String bought_content = context.getResources().getString(R.string.bought_content);
					holder.priceButton.setText(bought_content);
					holder.priceButton.setBackgroundResource(R.drawable.gray_green_button);
					holder.priceButton.setEnabled(false);
				}

			} else {
				layoutparams = (LinearLayout.LayoutParams) holder.orderText.getLayoutParams();
				// Blank row: right margins are zeroed and every text is cleared.
				layoutparams.rightMargin = 0;
				holder.orderText.setLayoutParams(layoutparams);

				layoutparams = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
				layoutparams.rightMargin = 0;
				holder.contentText.setLayoutParams(layoutparams);

				layoutparams = (LinearLayout.LayoutParams) holder.sizeText.getLayoutParams();
				layoutparams.rightMargin = 0;
				holder.sizeText.setLayoutParams(layoutparams);
				
				holder.orderText.setText("");
				holder.contentText.setText("");
				holder.sizeText.setText("");
				holder.priceButton.setBackgroundColor(Color.TRANSPARENT);
				holder.priceButton.setClickable(false);
				holder.priceButton.setTag(bookDetail);
				holder.priceButton.setText("");
			}
		}

		return convertView;
	}
	
	/**
	 * Reads the chapter from the button tag and loads its stored record with getChapterInfo using
	 * ebookId and chapterId. The dialog opens only when the ids match and neither the bound item
	 * nor the stored record is marked purchased, so a purchase saved after binding blocks a second
	 * dialog. Any exception is caught and printed.
	 */
	protected void priceButtonClickListener(View v) {

		ALog.d("Button click", "clicked.");
		try {
			if (v.getTag() != null)
			{
				ChapterDetail info = (ChapterDetail) v.getTag();

				// Check if purchased.
				DatabaseTransactions dbOperation = DatabaseTransactions.getInstance(getContext());
				BooksEntity.ChapterEntity chapterInfo = dbOperation.getChapterInfo(info.ebookId, info.chapterId);
				if (chapterInfo.getChapterId().equals(info.chapterId)
						&& info.isPurchased != true
						&& chapterInfo != null
						&& chapterInfo.isPurchased() != true) {
					showAlertDialog(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dialog that cannot be dismissed by back or outside touch, so the user must choose
	 * cancel or purchase.
	 */
	private void showAlertDialog(final ChapterDetail info) {

		Context context = getContext();

		final String cancel_text = context.getString(R.string.cancel_text);
		final String ok_text = context.getString(R.string.ok_text);

		@SuppressWarnings("unused")
		DatabaseTransactions dbOperation = DatabaseTransactions.getInstance(context);

		// chapter purchase confirmation title
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		String title = context.getString(R.string.chapter_purchase_confirmation_title);
		alertDialogBuilder.setTitle(title);

		// chapter purchase confirmation message
		String messgae = context.getString(R.string.purchase_confirmation_message, info.content);
		alertDialogBuilder
				.setMessage(messgae)
				.setCancelable(false)
				.setNegativeButton(context.getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(context.getString(R.string.button_purchase),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Set before purchaseComplete runs, because that method reads only
								// these fields.
								mBookId = info.ebookId;
								mChapterId = info.chapterId;
								if (info.isFree) {
									purchaseComplete();
								} else {
									// For example, productId "Book" and chapterId "C1" give
									// "book.c1" after lowercasing.
									String itemId = info.productId + "." + info.chapterId;
									mPurchaseItemID = itemId.toLowerCase();
									// For a paid chapter the purchase is not recorded here; only
									// the chapter id is handed to BookDetailActivity.
									BookDetailActivity.sharedInstance();
									BookDetailActivity.setChapterId(info.chapterId);
								}
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	private void purchaseComplete() {
		DatabaseTransactions db = DatabaseTransactions.getInstance(mContext);
		// Marks the chapter purchased, then adds the book to the purchased contents list if it is
		// not already there.
		db.updatePurchasedChapter(mBookId, mChapterId, true);
		if (db.existsPurechasedContents(mBookId) != true) {
			// The new entry's number is the current count plus one; with three entries the book
			// gets 4.
			int amount = db.getCountPurechasedContents();
			amount++;
			db.insertPurechasedContents(mBookId, amount);
		}

		final Intent intent = new Intent(mContext, ListBookOnClientActivity.class);
		intent.putExtra("book_id", mBookId);
		intent.putExtra("chapter_id", mChapterId);
		// Static field read by ListBookOnClientActivity, so it is set before the intent is
		// started.
		ListBookOnClientActivity.targetActivity = 0;

		int NO_ANIMATION_FLAG = 0x00010000; // the integer value of
											// Intent.FLAG_ACTIVITY_NO_ANIMATION.
		intent.addFlags(NO_ANIMATION_FLAG);

		// The intent starts and the host activity finishes only in the animation callback, so the
		// current screen animates out first.
		ActivitySwitcher.animationOut(((BookDetailActivity) mContext).findViewById(R.id.container),
				((BookDetailActivity) mContext).getWindowManager(),
				new ActivitySwitcher.AnimationFinishedListener() {
					@Override
					public void onAnimationFinished() {
						((BookDetailActivity) mContext).startActivity(intent);
						((BookDetailActivity) mContext).finish();
					}
				});
	}
}
