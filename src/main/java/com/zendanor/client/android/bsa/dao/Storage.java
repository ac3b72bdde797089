package com.zendanor.client.android.bsa.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This interface provides APIs to perform CRUD operations in database
 */
public interface Storage {
	/**
	 * Codes for insert, delete and update of a table. Each value is distinct, so a caller
	 * switching on them can tell the three apart; keep any new code distinct as well.
	 */
	public static final int INSERT_TABLE = 0x49;
	public static final int DELETE_TABLE = 0x44;
	public static final int UPDATE_TABLE = 0x55;
	/**
	 * These two flags form their own pair and share no value with the table codes above.
	 */
	public static final int UPDATE_BOOKSHELF = 0x01;
	public static final int UPDATE_CATLOGS_BOOKSHELF = 0x00;

	/**
	 * Sort and filter codes share one int space. Values 0 to 14 run in sequence, then 20, 21, 40,
	 * 41 and 77 follow; a new code needs an unused value or it will be handled as an existing one.
	 */
	public static final int SORTBY_ALL = 0;
	public static final int SORTBY_YETTODOWNLOAD = 1;
	public static final int SORTBY_DOWNLOADED = 2;
	public static final int SORTBY_LIKE = 3;
	public static final int SORTBY_CATEGORY = 4;
	public static final int SORTBY_TITLE_ASC = 5;
	public static final int SORTBY_TITLE_DESC = 6;
	public static final int SORTBY_NAME_ASC = 7;
	public static final int SORTBY_NAME_DESC = 8;
	public static final int SORTBY_AUTHOR_DESC = 9;
	public static final int SORTBY_AUTHOR_ASC = 10;
	public static final int SORT_BY_E_BOOKS = 11;
	public static final int SORT_BY_JOURNALS = 12;
	public static final int SORT_BY_VIDEO_BOOKS = 13;
	public static final int SORT_BY_ARTICLE = 14;
	
	public static final int SORTBY_INSTITUTIONAL_BOOK = 20;
	public static final int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
	public static final int SORTBY_RECENT = 77;
	
	
	public static final int SORTBY_PUBLISHED_DATE_ASC = 40;
	public static final int SORTBY_PUBLISHED_DATE_DSC = 41;

	int addBookshelfBooks(List<ShelfItem> bookItems); 

	int addBookshelfBook(ShelfItem bookItem);

	int updateBookshelfBook(ShelfItem bookItem);

	/**
	 * Unlike updateBookshelfBook, this variant needs a Context from the caller.
	 */
	int updateCpBookshelfBook(ShelfItem bookItem, Context context);
	
	int updateBookshelf(List<ShelfItem> items);

	int deleteBookshelfBook(String bookId);
	
	/**
	 * sortBy takes one of the sort codes above. categoryId is an int here, while the catalog
	 * queries take it as a String.
	 */
	List<ShelfItem> getBookselfItems(int sortBy, int rows,
			int count, final int categoryId, String searchText, String accountId);

	/**
	 * Same query as getBookselfItems plus filterList. The map is a raw HashMap, so its key and
	 * value types are not checked at compile time.
	 */
	List<ShelfItem> getBookselfItemsNew(int sortBy, int rows,
			int count, final int categoryId, HashMap filterList, String searchText, String accountId);
	/**
	 * A method to get all the items in bookShelf table
	 * 
	 * @return
	 */

	List<ShelfItem> getBookshelfItems();

	/**
	 * A method to calculate total count of Catalog books
	 * 
	 * @return {@link int} Returns the count
	 */
	int getcpbooksItemsCount();
	/**
	 * A method to get the book shelf item based on bookId.It will get book based on entire book table
	 * 
	 * @return {@link ShelfItem} Returns the item from the table
	 */
	ShelfItem getBookshelfItem(
			String bookId);
	/**
	 * A method to get the book shelf item based on unique key and BookShelf
	 * 
	 * @return {@link ShelfItem}
	 */	
	ShelfItem getBookshelfItemFromBookshelfTable(String uniqueKey);
	/**
	 * A method to remove the book item from BooksTable
	 */
	int deleteBookFromBooksTable(String bookId);
	
	/**
	 * A method to delete all the items in bookshelf table
	 * 
	 */	

	int deleteBookshelfItems();

	/**
	 * A method to update the download status of a Book....
	 * 
	 * @param uniquekey
	 * @param oldDownloadStatus
	 */
	int updateDownloadStatus(String uniquekey, int oldDownloadStatus,
			int curDownloadStatus, String bookContentUri);
	
	/**
	 * Updates a bookshelf entry from a CatalogItem rather than a ShelfItem.
	 */
	int updateBookshelfCPBookCategory(CatalogItem catalogItem);

	/**
	 * A method to update the download status of a Book....
	 */
	int updateDownloadStatus();

	/**
	 * A method to calculate total count of books
	 * 
	 * @return {@link int} Returns the count
	 */
	int getBookselfItemsCount();

	/**
	 * A method to delete entire account
	 * 
	 * @return {@link int} Returns the count
	 */
	int deleteMyBookshelf(int accountId);

	

	/**
	 * Plain update of the books table; updateBooksTableEnc is a separate path for the same item
	 * type.
	 */
	int updateBooksTable(ShelfItem shelfItem);

	/**
	 * A method to return all the rows from Books table
	 * 
	 * @return
	 */
	List<ShelfItem> getAllFromBooksTable();

	/**
	 * A method to return the book items list
	 * 
	 * @param account
	 * @return
	 */
	List<ShelfItem> getBookItemsByAccount(Account account);
	
	/**
	 * A method to get update entries in database
	 * 
	 * @return
	 */
	List<ShelfItem> getBackup();

	/**
	 * A method to update the thumbNail URI in BooksTable
	 * 
	 * @param uniqueKey
	 *            String which is unique to book
	 * @param thumbnailUri
	 *            String which is thumbnailUri of book cover image
	 * @param isCP
	 *            specifies whether to update CP book table
	 * @return int
	 */
	int updateBookThumbImage(String uniqueKey, String thumbnailUri,
			int isCP);

	/**
	 * Returns nothing, so the caller cannot tell whether a row matched; isHavingThumbImage reads
	 * the state back.
	 */
	void updateThumbImage(String bookId, String thumbImageUri);

	/**
	 * Same pattern as updateThumbImage for the medium image; isHavingMediumImage reads it back.
	 */
	void updateMediumImage(String bookId, String mediumImageUri);

	/**
	 * A method to get a list of catlog books
	 * @param sortBy 
	 * @param rows 
	 * @param items 
	 * @param categoryId 
	 * @param searchText 
	 * 
	 * @return
	 */
	List<CatalogItem> getCatalogBooks(int sortBy, int rows, int items,
			String categoryId, String searchText);
	
	/**
	 * Overload with no sort, paging, category or search arguments.
	 */
	List<CatalogItem> getCatalogBooks();

	/**
	 * Returns void, unlike getCatalogBooks, and takes a boolean flag in place of the item count.
	 */
	void queryCatalogBookTable(int sortBy, int rows, boolean flag,
			String categoryId, CatalogItem catalogItem);

	/**
	 * A method to save Category details into Category table
	 * 
	 * @param category
	 * @return
	 */
	int addCategory(Category category);

	/**
	 * A method to add category list in to category table
	 * 
	 * @param categoryList
	 * 
	 */
	int addCategories(List<Category> categoryList);

	/**
	 * A method to get a list from category table
	 * 
	 * @return
	 */
	List<Category> getCategories();

	/**
	 * A method to calculate total count of Catalog books
	 * 
	 * @return {@link int} Returns the count
	 */
	int getCPBooksCount();

	/**
	 * A method to calculate total count of Catalog books
	 * 
	 * @return {@link int} Returns the count
	 */
	int getCatalogsCount();

	/**
	 * A method to update a catalog book
	 * 
	 * @return {@link int} changes
	 */
	int updateCatlogBook(CatalogItem catalogItem);

	/**
	 * @param catalogItems
	 * @return
	 */
	int addCatlogBooks(List<CatalogItem> catalogItems);

	/**
	 * @param bookId
	 * @return
	 */
	int deleteCatlogBook(String bookId);

	/**
	 * @param catalogItem
	 * @return
	 */
	int addCatlogBook(CatalogItem catalogItem);

	/**
	 * @param bookId
	 * @return
	 */
	CatalogItem getCatalogBook(String bookId);

	/**
	 * @param bookId
	 * @return
	 */
	CatalogItem getCatalogitem(String bookId);

	/**
	 * Takes ready-built ContentProviderOperation entries, so the caller decides which rows and
	 * columns are written.
	 */
	int addImageShelf(ArrayList<ContentProviderOperation> imgShelfEntries);

	/**
	 * @param bookId
	 * @return
	 */
	int deleteImageShelf(String bookId);
	
	/**
	 * Overload without isOpfChange; see getChapterListForImageShelf(String, boolean).
	 */
	List<String> getChapterListForImageShelf(String bookId);

	   boolean isHavingThumbImage(String bookId);

	   boolean isHavingMediumImage(String bookId);

	   int deleteCategory(String categoryId);

	   int updateCategory(String categoryId, String categoryName);

	   List<Category> getSubCategories();

	   int addMappingToShelfToBookTable (ShelfToBookMapping mapping);

	/**
	 * The caller owns the returned Cursor and must close it when done.
	 */
	Cursor getAllImagesOfChapter(String currentChapterUrl, String bookId);

	String getImageDescription(String selectedItem, String uriPath);
 /**
  * The date goes in as a formatted String, but getLastUpdatedDate returns it as a long.
  */
 int setUpdatedDate(String bookId, String formattedEndDate);
 long getLastUpdatedDate(String bookId);

  int deletePdfSelection(Integer selectionId,String bookId);
  
  /**
   * Returns the stored item rather than a boolean; the lookup takes book, range, opf id and
   * selection type together.
   */
  EpubSelectionItem isBookmarkExist(String bookId, String selectionRange, String bookOpfId, int selectionType);
   
  int updatePdfSelection(EpubSelectionItem pdfSelection);

  int updatePdfSelections(List<EpubSelectionItem> pdfSelections);

  EpubSelectionItem getPDFSelectionItemfromTable(long pdfSelectionId);

  /**
   * Sync inserts return ContentProviderResult entries instead of a row count. Only this variant
   * also takes a bookId.
   */
  ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> pdfSelection, String bookId);

  ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> pdfNotes);

  ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> pdfBookmarks);
  
  EpubSelectionItem getItemPdfSelectionIdfromTable(String selectionRange);
  HashMap<String, String> getIpeftoBook(String bookId);
  int addIpeftoBook(String searchedBookId, String searchedBookName, String key);
  
  List<EpubSelectionItem> getAllEpubBookmarks(String bookId);
  List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String opfId);
  List<EpubSelectionItem> getAllPdfNotesForBook(String bookID);
  /**
   * Overload of getAllEpubNotesAndHighlights without the opfId argument.
   */
  List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

  int addPdfNotesAnnotation(EpubSelectionItem pdfNotes);
  
  EpubSelectionItem getPdftronBookMark(String bookID,int selectionType);

	
	
   EpubSelectionItem getPDFNotesSelectionIdFromTable(int notesId);

   /**
    * notesId is a long here but an int in getPDFNotesSelectionIdFromTable, so an id beyond int
    * range cannot be passed there.
    */
   int updatePDFNotesAnnotations(EpubSelectionItem pdfNotes, long notesId);
   
   List<EpubSelectionItem> getAllPdfNotesUpdate(String bookID);
   
   int addPdftronBookmark(EpubSelectionItem pdfBookmark);
   
   int updatePdftronBookmark(EpubSelectionItem pdfSelection);
   
   int updatePDFNotesAndHighlights(EpubSelectionItem pdfSelection, long selectionId);
   
   int updateBookamrksBasedonTocOpfId(String bookId, String opfId, String tocOpfId);




   /**
    * Settings are string key and value pairs; addSettings writes a whole map in one call.
    */
   int addSetting(String key, String value);

  /**
   * Returns a Map even though only one key is given.
   */
  Map<String, String> getSettings(String key);
  int updateSetting(String key, String value);
  int deleteSetting(String key);
  int addSettings(Map<String, String> settings);
  Map<String, String> getAllSettings();

   /**
    * Gets the list of book marks for pdf based on bookId
    * @param bookId
    * @return
    */
   List<EpubSelectionItem> getAllPdfBookmarks(String bookId);

   List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(String bookId);
   List<EpubSelectionItem> getAllBookMarksForEpub(String bookId, String opfId);

   int deletePdftronBookmark(Integer pdfMark);
   List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId, int isSelectionType);
   String getJournalIdFromArticleId(String articleId, Context context);
   int updateEpubSelection( EpubSelectionItem epubitem );
   int updateEpubSelections(List<EpubSelectionItem> epubSelections);
   String getServerCpUrlSettings(String key);
   int deleteEpubSelection(Integer selectionId);
   int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubSel);

   int deletePdftronAnnot(Integer selectionId);
   ShelfItem getVolumeFromIssueId(String articleId);
   
   CatalogItem getJournalFromIssueId(String articleId);
   /**
    * for_sync is an int flag, not a boolean.
    */
   EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem epubItem, int for_sync);
   EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem epubItem, int for_sync, String opf_Id);

   List<ShelfItem> getFavoriteArticle(String userName);

   int updateEpubSelectionViaSync(List<EpubSelectionItem> epubSel);
   int addEpubSelection(EpubSelectionItem item);
   ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> epubSelections);

   /**
    * sortBy takes one of the sort codes above, as in the list queries.
    */
   int getCategoryCount(int sortBy, String searchText, String userName);

   int getBooksCountByCategoryId(String catID);
   boolean isJournalBookSavedToBookshelfToJournal(String journalID);
   
   boolean isJournalBookSaved(String journalID);

   List<ShelfItem> getTypeOfIssuesBasedOnJournalId(String journalID,
			String typeName);
	
	int getShelfCategoryCount(int sortBy, String searchText, String userName) ;

	List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context context);
	List<ShelfItem> getIssuesBasedOnJournalId(String issueId, Context context);
  
	ArrayList<String> getAllBooksformat();

	/**
	 * Overload without the selection type argument of getAllEpubSelectionsForBook(String, int).
	 */
	List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId);

	EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId);

	EpubSelectionItem getLastReadSyncPage(String bookId);

	List<Category> getSubCategories(String categoryId);

	ArrayList<String> getAllCategoriesFromBookshelf();

	List<String> getChapterListForImageShelf(String bookId, boolean isOpfChange);

int updateBooksTableEnc(ShelfItem bookItem);

   List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId);
   /**
    * Same arguments as getImageListOfChapterForImageShelf, but returns ImageShelfVO objects
    * instead of Strings.
    */
   List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId);

	String getServerUrlFromBookshelf(String bookId);

}
