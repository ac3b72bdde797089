package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Signing in, registering and signing out against the local store server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void signsInWithUserNameAndPasswordAndRefusesAWrongPassword() throws Exception {
		BookstoreClient client = store.client();

		assertNull(client.login("reader", "reader1"));
		assertEquals("1001", client.getUserId());
		assertEquals("1001", store.storage().getSettings("AuthSettings").get("AuthSettings"));
		GoogleVersionPreferences preferences = GoogleVersionPreferences.getGoogleAppVersion(store.app);
		assertEquals("1001", preferences.getuId());
		assertEquals("site-1", preferences.getInsightsSiteId());
		assertEquals(1, store.broadcasts("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));

		try {
			client.login("reader", "not-the-password");
			fail();
		} catch (BookstoreException e) {
			assertEquals("Invalid user name or password", e.getMessage());
		}
	}

	@Test
	public void registersANewAccountThatCanSignIn() throws Exception {
		BookstoreClient client = store.client();

		client.createNewAccount("new.reader", "secret7");
		assertEquals("1002", client.getUserId());
		client.login("new.reader", "secret7");
		assertEquals("1002", client.getUserId());
	}

	@Test
	public void signingOutDeregistersAndClearsTheShelfAndTheUsersBooks() throws Exception {
		BookstoreClient client = store.signedIn();
		store.shelf("{\"id\": \"101\"}");
		client.doSyncMyBookShelf(null);
		assertNotNull(store.storage().getBookshelfItem("101"));
		File book = new File(client.getBooksCacheDirectory(), "1001/101");
		book.mkdirs();

		client.logout();
		assertFalse(client.isSignedUp());
		assertEquals(0, store.storage().getBookselfItemsCount());
		LocalStore.await(() -> !book.getParentFile().exists(), "the user's books deleted");
	}
}
