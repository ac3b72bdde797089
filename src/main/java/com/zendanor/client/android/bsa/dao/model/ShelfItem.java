/*
 * Models one item on the user's shelf as a Serializable extension of CatalogItem, holding
 * download, subscription, reading-progress and deletion state alongside plain accessors. The
 * format checks and getFileName all read the inherited getFormat() and compare it with the TYPE_
 * codes, so a new format code has to be added to each of them to be recognized. A version counter
 * tracks unsynced local edits: setSynced(false) raises it, setSynced(true) clears it, and
 * isSynched reads it back.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

public class ShelfItem extends CatalogItem implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable; changing it makes Java serialization
     * reject objects written under the old value.
     */
    private static final long serialVersionUID = 2808734103986594543L;

    /**
     * Format codes compared with getFormat(); no method in this class tests 20, 19, 1 or 4, so
     * items with those formats fall through to the ".reader" name in getFileName.
     */
    public static final int TYPE_ARTICLE = 20;
    public static final int TYPE_JOURNAL = 19;
    public static final int TYPE_EPUB = 7;
    public static final int TYPE_EBOOK = 1;
    public static final int TYPE_AUDIOBOOK = 2;
    public static final int TYPE_VIDEOBOOK = 3;
    public static final int TYPE_INTERACTIVEBOOK = 4;
    public static final int TYPE_DRMPDF = 5;
    public static final int TYPE_DRMEPUB = 6;
    public static final int TYPE_PDF = 8;

    public static final String ITEM_TYPE_ARTICLE = "ARTICLE";
    public static final String ITEM_TYPE_BOOK = "BOOK";
    public static final String ITEM_TYPE_ISSUE = "ISSUE";
    public static final String ITEM_TYPE_E_BOOK = "E-BOOK";

    /**
     * Values 11 to 16, a range that does not overlap the TYPE_ format codes.
     */
    public static final int BOOK_TYPE_LIBRARY = 11;
    public static final int BOOK_TYPE_RETAIL = 12;
    public static final int BOOK_TYPE_CP = 13;
    public static final int BOOK_TYPE_DEVICE_STORAGE = 14;
    public static final int BOOK_TYPE_DROPBOX = 15;
    public static final int BOOK_TYPE_CP_USER = 16;


    private String bookTitle;
    private String bookStorageUri;
    private String uniqueKey;
    private int readStatus;
    private Integer bookType;
    private String downloadDate;
    private String fileSize;
    private String subscriptionEndDate;
    private String subscriptionStartDate;
    private String entitlementUrl;
    private String serverUrl;
    private String siteId;
    private String userId;
    private int userRating;
    private int readCount;
    private String encKey;
    private String lastReadDate;
    private int lastReadpage;
    private int itemType;
    private String productType;
    private String subscribed;
    private String downloadedFileLocation;
    /**
     * Boxed fields start as null rather than false, 0 or 0.0, so an unset value can be told from a
     * stored one; auto-unboxing one while it is null throws NullPointerException.
     */
    private Boolean libraryBookDeleteContent;
    private Boolean libraryBookDeleteUserSelection;
    private String libraryBookUserName;
    /**
     * A separate field from the int lastReadpage, with its own accessors; setting one leaves the
     * other unchanged.
     */
    private Integer lastReadPage;
    private String lastViewedDate;
    private Float lastReadPercent;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    private String accountId;
    public String getBookStorageUri()
    {
        return bookStorageUri;
    }


    public void setBookStorageUri( String bookStorageUri )
    {
        this.bookStorageUri = bookStorageUri;
    }


    public String getSiteId()
    {
        return siteId;
    }


    public void setSiteId( String siteId )
    {
        this.siteId = siteId;
    }


    public String getUniqueKey()
    {
        return uniqueKey;
    }


    public void setUniqueKey( String uniqueKey )
    {
        this.uniqueKey = uniqueKey;
    }


    public String getServerUrl()
    {
        return serverUrl;
    }


    public void setServerUrl( String serverUrl )
    {
        this.serverUrl = serverUrl;
    }


    public int getReadStatus()
    {
        return readStatus;
    }


    public void setReadStatus( int readStatus )
    {
        this.readStatus = readStatus;
    }


    public Integer getBookType()
    {
        return bookType;
    }


    public void setBookType( Integer bookType )
    {
        this.bookType = bookType;
    }


    public String getBookTitle()
    {
        return bookTitle;
    }


    public void setBookTitle( String bookTitle )
    {
        this.bookTitle = bookTitle;
    }


    private String author;

    /**
     * Count of local changes since the last sync; zero or below means synced, so a negative value
     * passed to setVersion also reads as synced.
     */
    private int version;


    public String getAuthor()
    {
        return author;
    }


    public void setAuthor( String description )
    {
        this.author = description;
    }


    public void setVersion( int version )
    {
        this.version = version;
    }


    /**
     * True when version is 0 or negative; e.g. starting from 0, two calls to setSynced(false)
     * leave version at 2, and this returns false until setSynced(true) resets it.
     */
    public boolean isSynched()
    {
        return version <= 0;
    }


    /**
     * False increments the counter rather than setting it, so each unsynced change adds one; true
     * drops all pending changes back to 0 at once.
     */
    public void setSynced( boolean sync )
    {
        if ( sync )
        {
            version = 0;
        }
        else
        {
            version++;
        }
    }


    public String getDownloadDate()
    {
        return downloadDate;
    }


    public void setDownloadDate( String downloadDate )
    {
        this.downloadDate = downloadDate;
    }


    public String getFileSize()
    {
        return fileSize;
    }


    public void setFileSize( String fileSize )
    {
        this.fileSize = fileSize;
    }


    public String getSubscriptionEndDate()
    {
        return subscriptionEndDate;
    }


    public void setSubscriptionEndDate( String subscriptionEndDate )
    {
        this.subscriptionEndDate = subscriptionEndDate;
    }


    public String getSubscriptionStartDate()
    {
        return subscriptionStartDate;
    }


    public void setSubscriptionStartDate( String subscriptionStartDate )
    {
        this.subscriptionStartDate = subscriptionStartDate;
    }


    public String getEntitlementUrl()
    {
        return entitlementUrl;
    }


    public void setEntitlementUrl( String entitlementUrl )
    {
        this.entitlementUrl = entitlementUrl;
    }


    public String getUserId()
    {
        return userId;
    }


    public void setUserId( String userId )
    {
        this.userId = userId;
    }


    public int getUserRating()
    {
        return userRating;
    }


    public void setUserRating( int userRating )
    {
        this.userRating = userRating;
    }


    @Override
    public int getReadCount()
    {
        return readCount;
    }


    public void setReadCount( int readCount )
    {
        this.readCount = readCount;
    }


    public String getEncKey()
    {
        return encKey;

    }

    public void setEncKey( String string )
    {
        this.encKey = string;

    }

    public String getLastReadDate()
    {
        return lastReadDate;
    }


    public void setLastReadDate( String lastReadDate )
    {
        this.lastReadDate = lastReadDate;
    }


    public int getLastReadpage()
    {
        return lastReadpage;
    }


    public void setLastReadpage( int lastReadpage )
    {
        this.lastReadpage = lastReadpage;
    }

    public String getInstitutionID() {
        return institutionID;
    }

    public void setInstitutionID(String institutionID) {
        this.institutionID = institutionID;
    }

    private String institutionID;

    @Override
    public boolean isEPUB()
    {
        // Both the DRM (6) and plain (7) EPUB codes count.
        int format = getFormat();
        return format == TYPE_DRMEPUB || format == TYPE_EPUB;
    }


    /**
     * Matches only format 9, which no TYPE_ constant holds; isEPUB is false for it, so getFileName
     * names such an item ".reader".
     */
    public boolean isEPUB3()
    {
        return getFormat() == 9;
    }


    @Override
    public boolean isPDF()
    {
        // The DRM (5) and plain (8) PDF codes both count.
        int format = getFormat();
        return format == TYPE_DRMPDF || format == TYPE_PDF;
    }


    @Override
    public boolean isAudioBook()
    {
        return getFormat() == TYPE_AUDIOBOOK;
    }


    @Override
    public boolean isVideoBook()
    {
        return getFormat() == TYPE_VIDEOBOOK;
    }


    /**
     * Builds the local file name from the inherited id plus an extension chosen by format, e.g. id
     * 42 with format 5 gives "42.pdf"; EPUB codes and audiobooks (2) get ".epub", and every other
     * format, video included, keeps the ".reader" default.
     */
    public String getFileName()
    {
        int format = getFormat();
        String extension = ".reader";
        if ( format == TYPE_DRMEPUB || format == TYPE_EPUB )
        {
            extension = ".epub";
        }
        else if ( format == TYPE_DRMPDF || format == TYPE_PDF )
        {
            extension = ".pdf";
        }
        else if ( format == TYPE_AUDIOBOOK )
        {
            extension = ".epub";
        }
        return getId() + extension;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    @Override
    public String getSubscribed(){return subscribed;}
    @Override
    public void setSubscribed(String subscribed){this.subscribed = subscribed;}

    @Override
    public void setProductType(String productType) {
        this.productType = productType;
    }

    @Override
    public void setDownloadedFileLocation(String downloadedFileLocation) {
        this.downloadedFileLocation = downloadedFileLocation;
    }

    @Override
    public String getDownloadedFileLocation() {
        return downloadedFileLocation;
    }

    public Boolean getLibraryBookDeleteContent() {
        return libraryBookDeleteContent;
    }

    public void setLibraryBookDeleteContent(Boolean libraryBookDeleteContent) {
        this.libraryBookDeleteContent = libraryBookDeleteContent;
    }

    public Boolean getLibraryBookDeleteUserSelection() {
        return libraryBookDeleteUserSelection;
    }

    public void setLibraryBookDeleteUserSelection(Boolean libraryBookDeleteUserSelection) {
        this.libraryBookDeleteUserSelection = libraryBookDeleteUserSelection;
    }

    public String getLibraryBookUserName() {
        return libraryBookUserName;
    }

    public void setLibraryBookUserName(String libraryBookUserName) {
        this.libraryBookUserName = libraryBookUserName;
    }

    public Integer getLastReadPage() {
        return lastReadPage;
    }

    public void setLastReadPage(Integer lastReadPage) {
        this.lastReadPage = lastReadPage;
    }

    public String getLastViewedDate() {
        return lastViewedDate;
    }

    public void setLastViewedDate(String lastViewedDate) {
        this.lastViewedDate = lastViewedDate;
    }

    public Float getLastReadPercent() {
        return lastReadPercent;
    }

    public void setLastReadPercent(Float lastReadPercent) {
        this.lastReadPercent = lastReadPercent;
    }

}
