package com.zendanor.ebindia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.PicassoProvider;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.ebindia.android.journal.adapter.ArticleListingAdapter;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/** The local store server of LocalStore, with the journal and video screens' shared state (and their receivers) started afresh. */
public class JournalStore extends LocalStore {

	@Override
	protected void before() throws Throwable {
		super.before();
		// Android creates the manifest's providers at start; Robolectric only when asked for them
		Robolectric.setupContentProvider(PicassoProvider.class);
		for (Field singleton : new Field[] {DBHelper.class.getDeclaredField("instance"), LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
			singleton.setAccessible(true);
			singleton.set(null, null);
		}
		ConnectionCheck.snackbar = null;
		ArticleListingAdapter.alselectedbooks.clear();
	}

	/** Runs the article downloads the screens asked for, in one service as Android does. */
	public void runArticleDownloads() {
		ServiceController<ArticleDownloadService> service = Robolectric.buildService(ArticleDownloadService.class).create();
		int startId = 0;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			service.get().onStartCommand(intent, 0, ++startId);
	}
}
