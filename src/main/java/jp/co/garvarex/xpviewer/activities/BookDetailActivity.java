/*
 * Shows one e-book's details: the book id from the launching intent selects a database record
 * whose detail page loads in a WebView, whose price goes on the total-price button, and whose
 * chapters fill a ListView through ChapterDetailAdapter. The chapter list puts a null entry before
 * the real chapters and an entry of order -1 after them. Tapping the price button either marks the
 * book bought, when every chapter is already purchased, or asks for confirmation; confirming a
 * book priced empty or "0" records the purchase in the database and animates out to
 * ListBookOnClientActivity. The most recently created instance is kept in a static field for
 * sharedInstance.
 */
package jp.co.garvarex.xpviewer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.base.ActivitySwitcher;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.customview.ChapterDetail;
import jp.co.garvarex.xpviewer.customview.ChapterDetailAdapter;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.download.BooksInfo;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.download.ListBooksOnServerActivity;
import jp.co.garvarex.xpviewer.model.Ebooks;

public class BookDetailActivity extends Activity {
    private Button mTotalPriceButton;
    private Button mRestoreButton;
    private Button mBackButton;
    private WebView mWebView;
    private ListView mListView;
    private TextView mTitleText;
    private ArrayList<ChapterDetail> mDetailList;
    private String mPurchaseItemID;

    /**
     * Static, so it is shared by every instance; the shown code writes it only through
     * setChapterId.
     */
    public static String mChapterId = null;

    public static void setChapterId(String mv) {
        mChapterId = mv;
    }

    private Ebooks mCurrentContents;
    public static final String BOOK_ID_KEY = "book_id";
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String mBookId = "1";
    /**
     * Assigned at the end of onCreate, so sharedInstance returns null until the first instance has
     * been created.
     */
    private static BookDetailActivity instance;

    public static BookDetailActivity sharedInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
        setContentView(R.layout.book_detail_layout);
        // Sets the static flag read by ListBooksOnServerActivity to 1; the purchase paths below
        // set ListBookOnClientActivity's flag to 0 instead.
        ListBooksOnServerActivity.targetActivity = 1;
        mListView = (ListView) findViewById(R.id.chapterListView);
        // A transparent selector and zero divider height leave rows with no tap highlight and no
        // separator lines.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mWebView = (WebView) findViewById(R.id.webView);
        mTitleText = (TextView) findViewById(R.id.titleTextView);

        mBackButton = (Button) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonOnClick(v);
            }
        });

        mRestoreButton = (Button) findViewById(R.id.restoreButton);
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTotalPriceButton = (Button) findViewById(R.id.totalPriceButton);
        mTotalPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalPriceButtonOnClick(v);
            }
        });

        // Must come before loadDetail, which looks up the book by mBookId.
        mBookId = getIntent().getStringExtra(BOOK_ID_KEY);
        loadDetail();

        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A device that reports no phone radio (PHONE_TYPE_NONE) is treated as a tablet.
     */
    public static boolean isTablet(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Call only after loadDetail has set an adapter; before that getAdapter returns null and this
     * throws.
     */
    public void notifyChapterDetailAdapterChange() {
        ChapterDetailAdapter adapter = (ChapterDetailAdapter) mListView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Callable from any thread because the UI work is posted with runOnUiThread.
     */
    public void setTotalPriceButtonWhenBookDownloaded(final boolean notifyChapterAdapter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = getString(R.string.bought_content);
                mTotalPriceButton.setText(text);
                mTotalPriceButton.setEnabled(false);
                mTotalPriceButton.setBackgroundResource(R.drawable.gray_green_button);

                if (notifyChapterAdapter) {
                    for (ChapterDetail bd : mDetailList) {
                        if (bd != null) {
                            // Skips the null entry at position 0 and the trailing entry of order
                            // -1, so only real chapters (order 1 and up) are marked downloaded.
                            if (bd.order > -1)
                                bd.isDownloaded = true;
                        }
                    }
                    ChapterDetailAdapter adapter = (ChapterDetailAdapter) mListView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void loadDetail() {
        final String yen_jp = getString(R.string.yen_jp);
        Ebooks ebook = DatabaseTransactions.getInstance(getApplicationContext()).getEbook(mBookId);

        mCurrentContents = null;
        mCurrentContents = ebook;
        // When no book matches the id, the screen keeps its layout defaults and no list adapter is
        // set.
        if (mCurrentContents == null)
            return;
        mWebView.loadUrl(ebook.getBookDetailURL());
        String bookPrice = ebook.getBookPrice();

        // A price of "0" shows the free text, "500" becomes the yen string followed by "500", and
        // a price already starting with the yen string is left as is.
        if (bookPrice != null && "0".equals(bookPrice.trim())) {
            bookPrice = getString(R.string.free_text);
        } else if (bookPrice != null && !bookPrice.trim().startsWith(yen_jp)) {
            bookPrice = yen_jp.concat(bookPrice);
        }
        mTotalPriceButton.setText(bookPrice);

        String title = ebook.getBookName();
        mTitleText.setText(title);

        boolean lumpPackage = true;
        // Throws if the lump-package value is null; "0" keeps the chapter list, any other value
        // hides it and retitles the navigation text.
        if (ebook.getBookLumpPackage().equals("0")) {
            lumpPackage = true;
        } else {
            lumpPackage = false;
        }
        if (!lumpPackage) {
            mListView.setVisibility(View.GONE);
            TextView textNav = (TextView) findViewById(R.id.textView_Nav);
            textNav.setText(getString(R.string.button_buy_contents));
        }

        // Shorten the title to its first line with an ellipsis once it has been laid out
        ViewTreeObserver vto = mTitleText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = mTitleText.getViewTreeObserver();
                // The listener removes itself first, so the shortening runs only on the first
                // layout pass.
                obs.removeGlobalOnLayoutListener(this);
                if (mTitleText.getLineCount() > 1) {
                    int lineEndIndex = mTitleText.getLayout().getLineEnd(0);
                    // Keeps the first line minus its last three characters and appends "...": if
                    // the first line ends at index 20, characters 0 to 16 are kept.
                    String text = mTitleText.getText().subSequence(0, lineEndIndex - 3) + "...";
                    mTitleText.setText(text);
                }
            }
        });

        List<BooksEntity.ChapterEntity> chapterList = DatabaseTransactions.getInstance(getApplicationContext()).getChapterInfos(ebook.getBookID());
        mDetailList = new ArrayList<ChapterDetail>();

        // The null placeholder takes position 0 only when chapters exist, so each chapter sits at
        // the index equal to its order i + 1.
        if (chapterList.size() > 0) {
            ChapterDetail bd = null;
            mDetailList.add(bd);
        }

        int purchasedChapterCount = 0;
        for (int i = 0; i < chapterList.size(); i++) {
            BooksEntity.ChapterEntity chapter = chapterList.get(i);
            String price = chapter.getChapterPrice();
            // Chapter order is 1-based: the first chapter gets 1.
            ChapterDetail bd = new ChapterDetail(i + 1, chapter.getChapterName(), chapter.getChapterFileSize(), price);
            try {
                // A null or non-numeric price throws here; the error is only logged and
                // priceNumber keeps its initial value.
                bd.priceNumber = Float.parseFloat(price.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isFree is set only in these two branches; a price already starting with the yen
            // string keeps isFree at its initial value.
            if (bd.price != null && "0".equals(bd.price.trim())) {
                bd.price = getString(R.string.free_text);
                bd.isFree = true;
            } else if (price != null && !price.trim().startsWith(yen_jp)) {
                bd.price = yen_jp.concat(price);
                bd.isFree = false;
            }

            if (chapter.isPurchased()) {
                bd.isPurchased = true;
                purchasedChapterCount++;
            }
            // The download URL is the book's content base URL plus the chapter id plus ".zip",
            // e.g. base ".../c/" and id "12" give ".../c/12.zip".
            bd.contentUrl = ebook.getBookContentURL().concat(chapter.getChapterId()).concat(".zip");
            bd.ebookId = ebook.getBookID();
            bd.chapterId = chapter.getChapterId();
            bd.productId = ebook.getBookProductID();

            mDetailList.add(bd);
        }

        // The order -1 entry is appended even when there are no chapters, so the list always has
        // at least one entry.
        ChapterDetail bd = new ChapterDetail(-1, "", "", "");
        mDetailList.add(bd);

        ChapterDetailAdapter adapter = new ChapterDetailAdapter(this, R.layout.book_detail_layout, mDetailList);
        mListView.setAdapter(adapter);

        // With zero chapters, purchasedChapterCount 0 equals size 0, so a chapterless book also
        // shows as bought.
        if (ebook.isPurchased() || purchasedChapterCount == chapterList.size()) {
            String text = getString(R.string.bought_content);
            mTotalPriceButton.setText(text);
            mTotalPriceButton.setEnabled(false);
            mTotalPriceButton.setBackgroundResource(R.drawable.gray_green_button);
        }
    }

    /****************************** Action of button ******************************/
    protected void backButtonOnClick(View v) {
        finish();
    }

    protected void totalPriceButtonOnClick(View v) {
        DatabaseTransactions database = DatabaseTransactions.getInstance(this);

        // Re-reads the book from the database instead of using mCurrentContents, so a purchase
        // recorded after loadDetail is seen here.
        final Ebooks ebooks = database.getEbook(mBookId);
        if (ebooks == null || ebooks.isPurchased())
            return;
        // The cast requires getChapterInfos to return an ArrayList at run time.
        ArrayList<BooksEntity.ChapterEntity> chapterEntities = (ArrayList<BooksEntity.ChapterEntity>) database.getChapterInfos(mBookId);
        boolean isAllChapterPurchased = true;
        // An empty chapter list leaves isAllChapterPurchased true, so the book is marked purchased
        // without a dialog.
        for (BooksEntity.ChapterEntity entityEntity : chapterEntities) {
            if (!entityEntity.isPurchased()) {
                isAllChapterPurchased = false;
            }
        }
        if (isAllChapterPurchased) {
            String text = getString(R.string.bought_content);
            mTotalPriceButton.setText(text);
            mTotalPriceButton.setEnabled(false);
            mTotalPriceButton.setBackgroundResource(R.drawable.gray_green_button);

            // Persists the bought state, so the next tap returns early at the isPurchased check.
            database.updatePurchasedEbook(mBookId,true);
        } else {
            BooksInfo currentBook = new BooksInfo(ebooks.getBookID(), ebooks.getBookContentURL(), ebooks.getBookConverPath(), chapterEntities);
            try {
                // Acts as a guard: a null or non-numeric book price throws, the catch below logs
                // it, and no dialog is shown.
                Float.parseFloat(ebooks.getBookPrice().trim());
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String title = getString(R.string.contents_purchase_confirmation_title);
                alertDialogBuilder.setTitle(title);
                String messgae = getString(R.string.purchase_confirmation_message, ebooks.getBookName());
                alertDialogBuilder.setMessage(messgae);
                alertDialogBuilder.setPositiveButton(getString(R.string.button_purchase), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String price = ebooks.getBookPrice();
                        // The check uses the untrimmed price, so " 0" passes the parse above but
                        // is handled as a paid price here, while "" or "0" goes straight to
                        // purchaseComplete.
                        if (!price.isEmpty() && !price.equals("0")) {
                            mPurchaseItemID = ebooks.getBookProductID().toLowerCase();
                        } else // free
                            purchaseComplete();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Not cancelable, so back or an outside tap cannot dismiss it; one of the two
                // buttons must be chosen.
                alertDialogBuilder.setCancelable(false);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the book and all its chapters purchased, then adds it to the purchased-contents list,
     * then leaves the screen.
     */
    private void purchaseComplete() {
        DatabaseTransactions database = DatabaseTransactions.getInstance(this);
        database.updatePurchasedEbook(mBookId, true);
        database.updateAllPurchasedChapter(mBookId, true);
        // The existence check prevents duplicate entries; a new entry gets the next position, e.g.
        // order 4 when three entries exist.
        if (!database.existsPurechasedContents(mBookId)) {
            int order = database.getCountPurechasedContents() + 1;
            database.insertPurechasedContents(mBookId, order);
        }

        final Intent intent = new Intent(getApplicationContext(), ListBookOnClientActivity.class);
        intent.putExtra(BOOK_ID_KEY, mBookId);
        ListBookOnClientActivity.targetActivity = 0;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The next activity starts, and this one finishes, only after the exit animation on the
        // container view completes.
        ActivitySwitcher.animationOut(findViewById(R.id.container), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Marks only the given chapters purchased and passes their ids on as the "chapter_ids" extra;
     * an empty list updates no chapters but still records the book and navigates.
     */
    private void purchaseChapterComplete(ArrayList<String> chapterIds) {
        DatabaseTransactions database = DatabaseTransactions.getInstance(this);
        for (int i = 0; i < chapterIds.size(); i++) {
            String chapterId = chapterIds.get(i);
            database.updatePurchasedChapter(mBookId, chapterId, true);
        }

        if (!database.existsPurechasedContents(mBookId)) {
            int order = database.getCountPurechasedContents() + 1;
            database.insertPurechasedContents(mBookId, order);
        }

        final Intent intent = new Intent(BookDetailActivity.this, ListBookOnClientActivity.class);
        intent.putExtra(BOOK_ID_KEY, mBookId);
        intent.putStringArrayListExtra("chapter_ids", chapterIds);
        ListBookOnClientActivity.targetActivity = 0;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ActivitySwitcher.animationOut(findViewById(R.id.container), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                startActivity(intent);
                finish();
            }
        });
    }
}
