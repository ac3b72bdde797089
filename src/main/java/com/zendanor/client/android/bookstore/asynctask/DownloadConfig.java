/*
 * Refreshes the stored image-shelf configuration for one book id. doInBackground asks the client
 * whether the file changed; if not, it returns a marker Exception whose message is "uptodate".
 * Otherwise it deletes the stored image-shelf rows for that id, fetches the configuration stream
 * and SAX-parses it with ImageShelfHandler. The resulting operations go to client.addImageShelf.
 * onPostExecute only logs one of three outcomes: success, up to date, or failure.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.epub.parser.saxhandler.ImageShelfHandler;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class DownloadConfig extends AsyncTask<String, String, Exception> {
	private static final String TAG_DOWNLOAD_CONFIG_FILE = "Config File Download";
	private Context context;
	private ServiceClient client;
	private String bookId;
	private GoogleVersionPreferences mGooglePreferences;

	public DownloadConfig(Context context,
		ServiceClient client, String bookId) {
		this.context = context;
		this.client = client;
		this.bookId = bookId;
		mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
	}

	/**
	 * The stream is closed in the finally block whether or not parsing succeeds. Parser, SAX and
	 * IO errors are rethrown as RuntimeException, which the catch in doInBackground turns into the
	 * returned result.
	 */
	private void parseImageshelfXML(InputStream is) {

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			// An id with an underscore uses only the text before its first underscore to look up
			// the server stamp, while the handler still gets the full id.
			if (!bookId.contains("_")) {
				ImageShelfHandler handler = new ImageShelfHandler(context,
						bookId, client.getServerStamp(bookId));
				sp.parse(is, handler);
				client.addImageShelf(handler.getImageShelfOperations());
			} else {
				// E.g. "123_4" gives index 3 and itemId "123".
				int index = bookId.indexOf("_");
				String itemId = bookId.substring(0, index);
				ImageShelfHandler handler = new ImageShelfHandler(context,
						bookId, client.getServerStamp(itemId));
				sp.parse(is, handler);
				client.addImageShelf(handler.getImageShelfOperations());
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}

	}

	@Override
	protected Exception doInBackground(String... params) {
		// A parameter, when passed, replaces the id given to the constructor; with none, the
		// constructor's id is used.
		int length = params.length;
		if (length > 0)
			bookId = params[0];
		if(!client.checkIfFileGotUpdated(bookId)){
			Log.d("IMAGESHELF","DownloadConfig uptodate");
			// Marker result, matched by its message in onPostExecute.
			return new Exception("uptodate");
		}else{
			Log.d("IMAGESHELF","DownloadConfig from no of rows got deleted");
			// Old rows for this id are removed before the new configuration is fetched and added.
			int no_of_rows_removed=client.deleteImageShelf(bookId);
			Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from no of rows got deleted:-"+no_of_rows_removed);
		}
		try {

			// The stream is fetched by the full id, or by the part before the first underscore,
			// matching the stamp lookup in the parser.
			if (!bookId.contains("_")) {
				InputStream is = client.getConfigurationStream(bookId);
				parseImageshelfXML(is);
			} else {
				int index = bookId.indexOf("_");
				String itemId = bookId.substring(0, index);
				InputStream is = client.getConfigurationStream(itemId);
				parseImageshelfXML(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e;

		}
		return null;
	}

	@Override
	protected void onPostExecute(Exception e) {
		// A null result means the fetch, parse and add all finished without an exception.
		if (e == null) {
			Log.i(TAG_DOWNLOAD_CONFIG_FILE,"Config file has been downloaded successfuly"+e);
			
		} else if(e.getMessage()!=null && e.getMessage().equalsIgnoreCase("uptodate")){
			 Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from post else if"+e);
		}else{
			Log.e(TAG_DOWNLOAD_CONFIG_FILE,"Config file has got some serious issue while downloading. Please check logs"+e.toString());
		}
		
		super.onPostExecute(e);

	}

	@Override
	protected void onPreExecute() {
		Log.d("IMAGESHELF","DownloadConfig onPreExecute");
		super.onPreExecute();
	}

}
