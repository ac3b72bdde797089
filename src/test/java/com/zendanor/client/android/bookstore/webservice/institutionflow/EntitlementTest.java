package com.zendanor.client.android.bookstore.webservice.institutionflow;

import static org.junit.Assert.assertEquals;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The entitlement (licence) server refuses: device verification and institution downloads. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void theEntitlementServerRefusesToVerifyTheDevice() throws Exception {
		String server = "http://127.0.0.1:" + store.port;
		store.write("media/book.ipef", "<ipef><entitlementEndPoint>" + server + "/entitlement</entitlementEndPoint></ipef>");

		// an opened pre-entitlement link, as the splash screen handles it
		String file = new BookstoreHttpClient().downloadIpefFile(new File(store.app.getCacheDir(), "temp.ipef"), server + "/media/book.ipef");
		assertEquals("ES_1006", new BackgroundProcess(store.app).doInBackground(file));
	}

	@Test
	public void anInstitutionBookIsNotDownloadedWithoutEntitlement() throws Exception {
		store.epub("101", "<html/>");
		store.shelf("{\"id\": \"101\", \"bookType\": 11, \"institutionID\": \"inst-1\"}");
		BookstoreClient client = store.client();
		client.institutionalLogin(LocalStore.UID, "2", "inst-1", "reader", "Law School");
		client.doSyncInstitutionBooks(null);
		store.storage().addIpeftoBook("101", "site-1", "http://127.0.0.1:" + store.port + "/entitlement/preentitlement");

		store.download("101");
		LocalStore.await(() -> store.storage().getBookshelfItem("101").getDownloadStatus() == 6, "the refusal");
		assertEquals("101", store.lastBroadcast("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound").getStringExtra("ItemId"));
		assertEquals("Book download url ES_1006 ES_1006", ShadowLog.getLogsForTag("bookDownloadUrl").get(0).msg);
	}
}
