package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;

/** The EPUB reader's page: the chapter on screen, in a CustomWebView. */
public class EpubWebViewFragment extends Fragment {

	public CustomWebView mWebview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebview = new CustomWebView(getActivity());
		return mWebview;
	}

	/**
	 * Loads the reader's spine item, decrypted, as the chapter on screen. With a search term (as
	 * the search dialog passes it, escaped for a script string) the page then marks its hits.
	 */
	public void loadBookPage(String searchTerm) {
		EPUPReader reader = (EPUPReader) getActivity();
		EPUBManager manager = reader.manager;
		Itemref ref = reader.mSpineItem;
		String bookId = reader.shelfItem.getId();
		manager.setChapterindex(ref.getIndex());
		manager.setOpfId(ref.getIdref());
		manager.setTocItem(ref);
		manager.setCurrentpage(0);
		// each chapter measures its own page width and count
		manager.setBookintialized(true);
		mWebview.isSearch = searchTerm != null;
		mWebview.search_word = searchTerm != null ? searchTerm.replace("\\'", "'") : null;
		String url = manager.getCompleteChapterUrl(ref);
		String page;
		// the same keys as CustomWebViewClient's chapter links: a book of its own a per-book key
		if (!bookId.contains("_")) {
			String key = SecurityProvider.getSecurityModule(reader, 0)
					.decryptUserId(GoogleVersionPreferences.getGoogleAppVersion(reader).getUniqueBookIdentifier(bookId));
			page = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, reader, key);
		} else {
			page = manager.decryptEpubBookPage(url, manager.getKeyString(), manager.getIvString());
		}
		reader.bookmarkUtil.onStartPageLoad(ref.getIdref(), bookId);
		mWebview.loadDataWithBaseURL(url, page, "application/xhtml+xml", "utf-8", "");
	}
}
