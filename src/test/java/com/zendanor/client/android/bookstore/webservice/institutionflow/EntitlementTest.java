/*
 * Checks that a shelf book tied to an institution is refused when the entitlement URL registered
 * for it answers with an error. After an institutional login and an institution sync, the download
 * must end at status 6. It must also produce an urlnotfound broadcast naming the book and a first
 * bookDownloadUrl log line that carries the server's ES_1006 code twice.
 */
package com.zendanor.client.android.bookstore.webservice.institutionflow;

import static org.junit.Assert.assertEquals;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The entitlement (licence) server refuses an institution's book download. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void anInstitutionBookIsNotDownloadedWithoutEntitlement() throws Exception {
		store.epub("101", "<html/>");
		store.shelf("{\"id\": \"101\", \"bookType\": 11, \"institutionID\": \"inst-1\"}");
		BookstoreClient client = store.client();
		client.institutionalLogin(LocalStore.UID, "2", "inst-1", "reader", "Law School");
		client.doSyncInstitutionBooks(null);
		// The entitlement URL is registered after the institution sync and points at the local
		// server's preentitlement endpoint, so the refusal comes from that server's answer.
		store.storage().addIpeftoBook("101", "site-1", "http://127.0.0.1:" + store.port + "/entitlement/preentitlement");

		store.download("101");
		LocalStore.await(() -> store.storage().getBookshelfItem("101").getDownloadStatus() == 6, "the refusal");
		assertEquals("101", store.lastBroadcast("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound").getStringExtra("ItemId"));
		assertEquals("Book download url ES_1006 ES_1006", ShadowLog.getLogsForTag("bookDownloadUrl").get(0).msg);
	}
}
