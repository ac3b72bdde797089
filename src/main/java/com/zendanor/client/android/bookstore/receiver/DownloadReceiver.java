/*
 * Routes two kinds of broadcast intents to the download machinery, and logs any other action only
 * at debug level. A book-download intent carries a serialized catalog item; the receiver resolves
 * it to a shelf item, hands it to BookDownloadService1 and starts that service with the book id.
 * An image-download intent carries a book id, an image URL and an image type; when all three are
 * valid it queues an ImageDownloadTask on the client's image download basket.
 */
package com.zendanor.client.android.bookstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * A broadcast receiver to handle download requests.
 * 
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.isDebugLevel()) {
            String action = intent.getAction();
            Logger.debug(DownloadReceiver.class, "onReceive() :-  action =" + action);
        }

        // The constant is the receiver of equalsIgnoreCase, so a null action matches neither
        // branch and falls through to the final else.
        if ("com.zendanor.ebindia.android.bookstore.downloadbook".equalsIgnoreCase(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Despite its key, the "book.id" extra holds a whole CatalogItem object, not an id;
            // the extras bundle is assumed to be present.
            CatalogItem extra = (CatalogItem) bundle.getSerializable("book.id");
            // A ShelfItem passed directly is used as is; any other CatalogItem is replaced by the
            // shelf record that storage returns for the same id.
            ShelfItem book = extra instanceof ShelfItem ? (ShelfItem) extra : StorageFactory.getInstance(context).getStorage().getBookshelfItem(extra.getId());
            if (Logger.isDebugLevel()) {
                String bookName = book.getName();
                Logger.debug(DownloadReceiver.class, "Adding to book download basket :-" + bookName);
            }

            // The book object is given to the service's static update first, and the intent that
            // starts the service then carries only the id.
            BookDownloadService1.updateBookItem(book);
            Intent i = new Intent(context, BookDownloadService1.class);
            i.putExtra("bookId", book.getId());
            context.startService(i);

            Log.i("download receiver", "Book id " + book.getId());

        } else if ("com.zendanor.ebindia.android.bookstore.downloadimage".equalsIgnoreCase(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String bookId = bundle.getString("download.book.id");

            String downloadUrl = bundle.getString("catalog.image.url");
            // A missing type defaults to -1, so it fails the imageType > 0 check below.
            int imageType = bundle.getInt("catalog.image.type", -1);

            Logger.debug(DownloadReceiver.class, "download url is " + downloadUrl);
            Logger.debug(DownloadReceiver.class, "image type  is " + imageType);
            Logger.debug(DownloadReceiver.class, "bookId   is " + bookId);

            // All three values must be present and the type must be positive; otherwise the
            // request is dropped with no error, leaving only the debug lines above.
            if (null != bookId && null != downloadUrl && imageType > 0) {
                if (Logger.isDebugLevel()) {
                    Logger.debug(DownloadReceiver.class, "Adding to image download basket :-" + bookId);
                }

                // The task is only queued here; the receiver itself performs no network work.
                ImageDownloadTask task = new ImageDownloadTask(bookId, imageType, downloadUrl);
                BookstoreClient.getInstance(context).addToImageDownloadBasket(task);
            }

        } else {
            if (Logger.isDebugLevel()) {
                Logger.debug(DownloadReceiver.class, "Ignoring Intent :-  unknown action ");
            }
        }
    }
}
