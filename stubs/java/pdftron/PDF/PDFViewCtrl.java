// Stand-in for the PDF SDK, which is a renderer and is not served here: the page view. It draws no pages; it keeps
// the document, the current page (1-based) and the colour mode, searches the text through pdfbox, and hands its
// touch gestures to the ToolManager set on it.
package pdftron.PDF;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Tools.ToolManager;

public class PDFViewCtrl extends ViewGroup {

    public static class Selection {
        private final double[] mQuads;

        Selection(double[] quads) {
            mQuads = quads;
        }

        /** Eight numbers a quad, in page coordinates: x1,y1 .. x4,y4 from the lower left, anticlockwise. */
        public double[] getQuads() {
            return mQuads;
        }
    }

    public static class LinkInfo {
    }

    public interface TextSearchListener {
        void onTextSearchStart();

        void onTextSearchProgress(int progress);

        /** 1 found, 0 not found, -1 cancelled. */
        void onTextSearchEnd(int result);
    }

    public interface PageChangeListener {
        void onPageChange(int oldPage, int curPage, int state);
    }

    public interface DocumentDownloadListener {
        void onDownloadEvent(int state, int downloaded, int total, int pageCount, String message);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, PageText> mTexts = new HashMap<>();
    private PDFDoc mDoc;
    private int mPage;
    private int mColorPostProcessMode;
    private PageChangeListener mPageChangeListener;
    private TextSearchListener mTextSearchListener;
    private boolean mSearchCancelled;
    private String mHitQuery;
    private int mHitPage;
    private int mHitEnd;
    private double[] mHitQuads = new double[0];

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Subclasses draw over the pages.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No child views: the stand-in draws no pages.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setDoc(PDFDoc doc) throws PDFNetException {
        if (doc != null && doc.mPd == null) {
            throw new PDFNetException("The document needs its password", null);
        }
        mDoc = doc;
        mTexts.clear();
        mHitPage = 0;
        mHitQuads = new double[0];
        mPage = pageCount() > 0 ? 1 : 0;
        requestLayout();
        invalidate();
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    private int pageCount() {
        return mDoc == null || mDoc.mPd == null ? 0 : mDoc.mPd.getNumberOfPages();
    }

    public int getCurrentPage() {
        return mPage;
    }

    public boolean setCurrentPage(int page) {
        if (page < 1 || page > pageCount()) {
            return false;
        }
        int old = mPage;
        mPage = page;
        invalidate();
        if (old != page && mPageChangeListener != null) {
            mPageChangeListener.onPageChange(old, page, 0);
        }
        return true;
    }

    public boolean gotoNextPage() {
        return setCurrentPage(mPage + 1);
    }

    public boolean gotoPreviousPage() {
        return setCurrentPage(mPage - 1);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setTextSearchListener(TextSearchListener listener) {
        mTextSearchListener = listener;
    }

    public void setDocumentDownloadListener(DocumentDownloadListener listener) {
        // Documents open from files only: there are no download events.
    }

    public void setToolManager(ToolManager toolManager) {
        setOnTouchListener(toolManager);
    }

    public void setColorPostProcessMode(int mode) {
        mColorPostProcessMode = mode;
        invalidate();
    }

    public int getColorPostProcessMode() {
        return mColorPostProcessMode;
    }

    // Settings of the page drawing, which the stand-in does not do.
    public void setUrlExtraction(boolean enabled) {
    }

    public void setupThumbnails(boolean useEmbedded, boolean generateAtRuntime, boolean useDiskCache, int maxSideLength, long maxAbsoluteCacheSize, double maxPercentageCacheSize) {
    }

    public void setPageViewMode(int mode) {
    }

    public void setPageRefViewMode(int mode) {
    }

    public void setPagePresentationMode(int mode) {
    }

    public void setHighlightFields(boolean highlight) {
    }

    public void setZoomLimits(int type, double min, double max) {
    }

    public void setRenderedContentCacheSize(long megabytes) {
    }

    public void rotateClockwise() {
    }

    public void rotateCounterClockwise() {
    }

    public void updatePageLayout() {
        requestLayout();
    }

    public void requestRendering() {
        invalidate();
    }

    public void update(boolean all) {
        invalidate();
    }

    public void update(Annot annot, int page) {
        invalidate();
    }

    public void waitForRendering() {
    }

    public void cancelRendering() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void purgeMemory() {
        mTexts.clear();
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mTexts.clear();
        mDoc = null;
    }

    public void docLock(boolean cancelThreads) {
        if (mDoc != null) mDoc.lock();
    }

    public void docUnlock() {
        if (mDoc != null) mDoc.mLock.writeLock().unlock();
    }

    public void docLockRead() {
        if (mDoc != null) mDoc.mLock.readLock().lock();
    }

    public void docUnlockRead() {
        if (mDoc != null) mDoc.mLock.readLock().unlock();
    }

    /** No annotation is hit: the stand-in shows no pages to tap on. */
    public Annot getAnnotationAt(int x, int y) {
        return null;
    }

    public LinkInfo getLinkAt(int x, int y) {
        return null;
    }

    /** The page is fitted to the view's width from its top left corner. */
    public double[] convPagePtToScreenPt(double x, double y, int page) {
        PDRectangle box = mDoc.mPd.getPage(page - 1).getCropBox();
        double scale = getWidth() > 0 ? getWidth() / box.getWidth() : 1;
        return new double[] {(x - box.getLowerLeftX()) * scale, (box.getUpperRightY() - y) * scale};
    }

    public int getSelectionBeginPage() {
        return mHitPage;
    }

    public int getSelectionEndPage() {
        return mHitPage;
    }

    public Selection getSelection(int page) {
        return new Selection(page == mHitPage ? mHitQuads : new double[0]);
    }

    /**
     * Finds the next hit from the current page on, after the last hit when the query and page are the same, and
     * wraps round the document; with searchUp, the hit before instead, going back from the current page. Runs on the
     * main looper: start, then end, which a cancel in between makes -1.
     */
    public void findText(final String text, final boolean matchCase, final boolean wholeWord, final boolean searchUp, final boolean regExp) {
        mSearchCancelled = false;
        mHandler.post(() -> {
            if (mTextSearchListener != null) mTextSearchListener.onTextSearchStart();
            mHandler.post(() -> {
                int result = mSearchCancelled ? -1 : search(text, matchCase, wholeWord, searchUp, regExp);
                if (mTextSearchListener != null) mTextSearchListener.onTextSearchEnd(result);
            });
        });
    }

    public void cancelFindText() {
        mSearchCancelled = true;
    }

    private int search(String text, boolean matchCase, boolean wholeWord, boolean searchUp, boolean regExp) {
        String regex = regExp ? text : Pattern.quote(text);
        if (wholeWord) regex = "(?<![\\p{L}\\p{N}])(?:" + regex + ")(?![\\p{L}\\p{N}])";
        Pattern pattern = Pattern.compile(regex, matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        int count = pageCount();
        boolean again = text.equals(mHitQuery) && mHitPage == mPage;
        for (int i = 0; i <= count && count > 0; i++) {
            int page = (mPage - 1 + (searchUp ? count - i : i)) % count + 1;
            PageText pageText = pageText(page);
            Matcher m = pattern.matcher(pageText.mText);
            int start = -1, end = 0;
            if (searchUp) {
                // The page's last hit, or on going again the last one that ends before the last hit found.
                while (m.find() && (i > 0 || !again || m.end() < mHitEnd)) {
                    if (m.end() > m.start()) {
                        start = m.start();
                        end = m.end();
                    }
                }
            } else if (m.find(i == 0 && again ? mHitEnd : 0) && m.end() > m.start()) {
                start = m.start();
                end = m.end();
            }
            if (start >= 0) {
                mHitQuery = text;
                mHitPage = page;
                mHitEnd = end;
                mHitQuads = pageText.quads(start, end);
                setCurrentPage(page);
                return 1;
            }
        }
        mHitPage = 0;
        mHitQuads = new double[0];
        return 0;
    }

    private PageText pageText(int page) {
        PageText pageText = mTexts.get(page);
        if (pageText == null) {
            pageText = new PageText(mDoc.mPd.getPage(page - 1).getCropBox());
            pageText.setStartPage(page);
            pageText.setEndPage(page);
            try {
                pageText.getText(mDoc.mPd);
            } catch (IOException ignored) {
                // A page whose text can't be read has no hits.
            }
            mTexts.put(page, pageText);
        }
        return pageText;
    }

    /** The text of one page, with the position of each of its characters (null for the spaces between words). */
    private static class PageText extends PDFTextStripper {
        final StringBuilder mText = new StringBuilder();
        final List<TextPosition> mPositions = new ArrayList<>();
        private final PDRectangle mBox;

        PageText(PDRectangle box) {
            mBox = box;
        }

        @Override
        protected void writeString(String text, List<TextPosition> positions) {
            for (int i = 0; i < text.length(); i++) {
                mText.append(text.charAt(i));
                mPositions.add(positions.isEmpty() ? null : positions.get(Math.min(i, positions.size() - 1)));
            }
        }

        @Override
        protected void writeWordSeparator() {
            mText.append(' ');
            mPositions.add(null);
        }

        @Override
        protected void writeLineSeparator() {
            writeWordSeparator();
        }

        /** One quad for each line that the characters from start to end lie on. */
        double[] quads(int start, int end) {
            List<Double> quads = new ArrayList<>();
            float left = 0, right = 0, base = Float.NaN, height = 0;
            for (int i = start; i <= end; i++) {
                TextPosition p = i < end ? mPositions.get(i) : null;
                if (p != null && p.getYDirAdj() == base) {
                    right = Math.max(right, p.getXDirAdj() + p.getWidthDirAdj());
                    height = Math.max(height, p.getHeightDir());
                    continue;
                }
                if (!Float.isNaN(base)) {
                    double x1 = mBox.getLowerLeftX() + left, x2 = mBox.getLowerLeftX() + right;
                    double y1 = mBox.getUpperRightY() - base, y2 = y1 + height;
                    for (double d : new double[] {x1, y1, x2, y1, x2, y2, x1, y2}) quads.add(d);
                    base = Float.NaN;
                }
                if (p != null) {
                    left = p.getXDirAdj();
                    right = left + p.getWidthDirAdj();
                    base = p.getYDirAdj();
                    height = p.getHeightDir();
                }
            }
            double[] result = new double[quads.size()];
            for (int i = 0; i < result.length; i++) result[i] = quads.get(i);
            return result;
        }
    }
}
