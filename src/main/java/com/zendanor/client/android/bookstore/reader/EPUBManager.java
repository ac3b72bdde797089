package com.zendanor.client.android.bookstore.reader;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.CSSStrings;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.nav.vo.NavPoint;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The open book as the reader screens share it: the parsed EPub with its spine and table of
 * contents, the chapter on screen, the paged layout metrics, the reader settings and the book's
 * selections (bookmarks, highlights and notes).
 */
public class EPUBManager {

	private static EPUBManager instance;

	/** The spine of the open book, in reading order. */
	public static List<Itemref> spineList;

	private Context context;
	private Activity activity;
	private EPub epub;
	private ShelfItem shelfItem;
	private String rootPath;
	private List<TOCItem> tocList = new ArrayList<TOCItem>();
	private boolean enhancedBook;
	private String keyString;
	private String ivString;
	private int readerMode = 1;
	private String opfId;
	private int chapterIndex;
	private TOCItem tocItem;
	private float webviewWidth;
	private float webviewHeight;
	private float webviewContentWidth;
	private int currentpage;
	private int chapterPageCount;
	private boolean bookintialized;
	private ArrayList<SearchData> searchData;

	public static EPUBManager getInstance() {
		if (instance == null) {
			instance = new EPUBManager();
		}
		return instance;
	}

	/**
	 * Parses the book's extracted folder, extracting it first from the downloaded file when the
	 * folder is gone, and loads an enhanced book's advance TOC into the database. The messages of
	 * the exceptions are the ones ReaderActivity tells apart.
	 */
	public void init(ShelfItem item, AsyncTask<?, ?, ?> task) throws ParserException, Exception {
		context = ReaderActivity.mContextEnhanced.getApplicationContext();
		if (context.getExternalFilesDir(null) == null) {
			throw new ParserException("Memory Not Available");
		}
		String bookDir = Utility.getExtractedBookPath(item, context);
		File zip = new File(context.getExternalFilesDir(null), "Android/data/com.lexisnexis.lexread/ebooks/" + item.getId() + ".epub");
		if (!new File(bookDir).isDirectory() && !zip.exists()) {
			throw new ParserException("Epub File Not Available");
		}
		EPub book;
		try {
			book = new ExtractEpub(bookDir, context).parseBook(bookDir, item.getId());
		} catch (ParserException e) {
			if (!new File(bookDir, "META-INF/container.xml").exists()) {
				throw new ParserException("Container File Not Available", e);
			}
			throw e;
		}
		shelfItem = item;
		epub = book;
		String folder = book.getRootFiles().get(0).getRootFolderPath();
		rootPath = new File(bookDir).getAbsolutePath() + File.separatorChar
				+ (folder == null || folder.length() == 0 ? "" : folder + File.separatorChar);
		spineList = book.getContent().getSpine();
		enhancedBook = book.getContent().getManifest().getAdvanceTocNCXFileName() != null;
		if (enhancedBook) {
			new AdvExtractEpub(bookDir, context).parseBook(bookDir, book);
		}
		tocList = new ArrayList<TOCItem>();
		if (book.getNavigator() != null) {
			for (NavPoint point : book.getNavigator().getNavPoints()) {
				tocList.add(new TOCItem(getManifestId(point.getSrc()), point.getLabel(), point.getLevel(), point.getSrc()));
			}
		}
		searchData = null;
		chapterIndex = 0;
		opfId = null;
		tocItem = null;
	}

	private static String withoutFragment(String href) {
		return href == null || !href.contains("#") ? href : href.substring(0, href.indexOf('#'));
	}

	/** The id of the manifest item the href (with or without a #fragment) points at. */
	private String getManifestId(String href) {
		Item item = getManifestItem(withoutFragment(href), false);
		return item != null ? item.getId() : null;
	}

	private Item getManifestItem(String key, boolean byId) {
		for (Item item : epub.getContent().getManifest().getItems()) {
			if (key != null && key.equals(byId ? item.getId() : item.getHref())) {
				return item;
			}
		}
		return null;
	}

	private String getHref(Itemref ref) {
		Item item = getManifestItem(ref.getIdref(), true);
		return item != null ? item.getHref() : null;
	}

	public EPub getEPub() {
		return epub;
	}

	public ShelfItem getShelfItem() {
		return shelfItem;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean deleteDir(File dir) {
		return FileUtils.deleteQuietly(dir);
	}

	public boolean isEnhancedBook() {
		return enhancedBook;
	}

	public void setEnhancedBook(boolean enhancedBook) {
		this.enhancedBook = enhancedBook;
	}

	public void setKeyAndIvString(String keyString, String ivString) {
		this.keyString = keyString;
		this.ivString = ivString;
	}

	public String getKeyString() {
		return keyString;
	}

	public String getIvString() {
		return ivString;
	}

	// ---- the chapter on screen

	public int getReaderMode() {
		return readerMode;
	}

	public void setReaderMode(int readerMode) {
		this.readerMode = readerMode;
	}

	public String getOpfId() {
		return opfId;
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	public int getChapterindex() {
		return chapterIndex;
	}

	public void setChapterindex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public TOCItem getTocItem() {
		return tocItem;
	}

	public void setTocItem(Itemref ref) {
		tocItem = getTocItemFromSpineItem(ref);
	}

	public List<TOCItem> getTocList() {
		return tocList;
	}

	public List<Itemref> getSpineList() {
		return spineList;
	}

	public TOCItem getTocItemFromSpineItem(Itemref ref) {
		return ref == null ? null : getTocItemFromOpfid(ref.getIdref());
	}

	/** The first table-of-contents entry in the chapter with this manifest id. */
	public TOCItem getTocItemFromOpfid(String opfid) {
		for (TOCItem item : tocList) {
			if (opfid != null && opfid.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	public TOCItem getTocForOPFID(String opfid) {
		return getTocItemFromOpfid(opfid);
	}

	public BaseItem getBaseItemFromSpineItem(Itemref ref) {
		return new BaseItem(ref.getIdref(), getHref(ref));
	}

	/** The spine item whose file has this name, whatever its folder. */
	public Itemref getSpineforAnchorLink(String fileName) {
		for (Itemref ref : spineList) {
			String href = getHref(ref);
			if (href != null && (href.equals(fileName) || href.endsWith("/" + fileName))) {
				return ref;
			}
		}
		return null;
	}

	// ---- paths: the content root is the folder of the OPF

	public String getCompleteChapterUrl(Itemref ref) {
		return Uri.fromFile(new File(getCompleteChapterUrlWithoutInitials(ref))).toString();
	}

	public String getCompleteChapterUrlWithoutInitials(Itemref ref) {
		return rootPath + getHref(ref);
	}

	/**
	 * The file of a table-of-contents entry, joined to the content root with a separator of its
	 * own ("OEBPS//text/ch1.xhtml"), or the chapter on screen's when it has none.
	 */
	public String getFileSystemURLWithoutInitial(TOCItem item) {
		String href = item != null ? withoutFragment(item.getCompleteHref()) : getHref(spineList.get(chapterIndex));
		return rootPath + File.separatorChar + href;
	}

	public String getRootPathWithoutInitial() {
		return rootPath;
	}

	// ---- paged layout

	public float getWebviewWidth() {
		return webviewWidth;
	}

	public void setWebviewWidth(Float webviewWidth) {
		this.webviewWidth = webviewWidth;
	}

	public float getWebviewHeight() {
		return webviewHeight;
	}

	public void setWebviewHeight(Float webviewHeight) {
		this.webviewHeight = webviewHeight;
	}

	public float getWebviewContentWidth() {
		return webviewContentWidth;
	}

	public void setWebviewContentWidth(Float webviewContentWidth) {
		this.webviewContentWidth = webviewContentWidth;
	}

	public int getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getChapterPageCount() {
		return chapterPageCount;
	}

	public void setChapterPageCount(int chapterPageCount) {
		this.chapterPageCount = chapterPageCount;
	}

	public boolean isBookintialized() {
		return bookintialized;
	}

	public void setBookintialized(boolean bookintialized) {
		this.bookintialized = bookintialized;
	}

	// ---- reader settings: 0 day, 1 sepia, 2 night

	public int getTheme(Context context) {
		return context.getSharedPreferences(CSSStrings.SETTINGS, Context.MODE_PRIVATE).getInt("Reader_Theme", 0);
	}

	public void setTheme(Integer theme, Context context) {
		context.getSharedPreferences(CSSStrings.SETTINGS, Context.MODE_PRIVATE).edit().putInt("Reader_Theme", theme).apply();
	}

	public ArrayList<SearchData> getSearchData() {
		return searchData;
	}

	public void setSearchData(ArrayList<SearchData> searchData) {
		this.searchData = searchData;
	}

	// ---- selections

	private ServiceClient client() {
		return BookstoreClient.getInstance(context);
	}

	public EpubSelectionItem getEpubSelectionItem(Integer selectionId) {
		return selectionId == null ? null : client().getEpubSelectionItemfromTable(selectionId);
	}

	public int addEpubSelection(EpubSelectionItem item) {
		return client().addEpubSelection(item);
	}

	public int updateEpubSelection(EpubSelectionItem item) {
		return client().updateEpubSelection(item);
	}

	public void deleteEpubSlectionItem(Integer selectionId) {
		client().deleteEpubSelection(selectionId);
	}

	/** The chapter's highlights and notes. */
	public List<EpubSelectionItem> getAllHighLight(String bookId, String opfId) {
		return client().getAllEpubNotesAndHighlights(bookId, opfId);
	}

	/**
	 * A page encrypted with the key and IV strings of the book's shelf entry (AES/CBC, the
	 * strings' bytes as key and IV); a page that is no whole padded message is decrypted again
	 * without padding. Null when the page can't be read or the key does not fit.
	 */
	public String decryptEpubBookPage(String fileUrl, String key, String iv) {
		try {
			byte[] page = FileUtils.readFileToByteArray(new File(Uri.parse(fileUrl).getPath()));
			try {
				return new String(cipher("AES/CBC/PKCS5Padding", key, iv).doFinal(page));
			} catch (BadPaddingException e) {
				return new String(cipher("AES/CBC/NoPadding", key, iv).doFinal(page));
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(String transformation, String key, String iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
		return cipher;
	}
}
