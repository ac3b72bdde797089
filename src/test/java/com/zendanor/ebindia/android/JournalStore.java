package com.zendanor.ebindia.android;

import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.ebindia.android.journal.adapter.ArticleListingAdapter;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;

import java.lang.reflect.Field;

/** The local store server of LocalStore, with the journal and video screens' shared state started afresh. */
public class JournalStore extends LocalStore {

	@Override
	protected void before() throws Throwable {
		super.before();
		Field helper = DBHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		ConnectionCheck.snackbar = null;
		ArticleListingAdapter.alselectedbooks.clear();
		ArticleListingAdapter.mapselectedbook.clear();
	}
}
