/*
 * Tests of the pre-entitlement and entitlement readers on documents whose values are encrypted as
 * the readers expect. IPEF values are encrypted with the "ipefKey" property and written to
 * temporary files. IEF values are encrypted with the document's own transaction time as the key.
 * The checks confirm decrypted values, absent tags read as null, and that a broken IPEF file
 * fails.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Pre-entitlement (IPEF) files and entitlement (IEF) documents with encrypted values. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementDocumentsTest {

	/**
	 * Each test's files go here and are deleted after it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String xml) throws IOException {
		File file = folder.newFile();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(xml);
		}
		return file;
	}

	/**
	 * Uses the same properties key the reader decrypts with, so the plaintext should come back
	 * unchanged.
	 */
	private static String ipef(String value) {
		return EncryptionTool.encryptStringData(value, (String) ReadProperties.newInstance().getResource().get("ipefKey"));
	}

	@Test
	public void readsIpefValuesAsDecrypted() throws IOException {
		File file = file("<ipef><entitlementEndPoint>http://127.0.0.1:9/ent</entitlementEndPoint><item><itemSystemID>"
				+ ipef("book-42") + "</itemSystemID><itemSiteID>" + ipef("site-7") + "</itemSiteID></item><info1>"
				+ ipef("one") + "</info1></ipef>");

		// The endpoint is plain text, while item IDs and info1 are encrypted.
		IpcPreEntitlement pre = new IpcPreEntitlement(file.getPath());
		assertEquals("http://127.0.0.1:9/ent", pre.getEntitlementEndPoint());
		assertEquals("book-42", pre.getItemSystemID());
		assertEquals("site-7", pre.getItemSiteID());
		assertEquals("one", pre.getInfo1());
		// A tag missing from the file reads as null.
		assertNull(pre.getInfo4());
	}

	@Test
	public void aMalformedIpefFailsInsteadOfGivingTheLastFilesValues() throws IOException {
		// A valid file is parsed first, so a truncated second file must fail with
		// NullPointerException rather than return values left from the first.
		new IpcPreEntitlement(file("<ipef><info1>" + ipef("one") + "</info1></ipef>").getPath());
		try {
			new IpcPreEntitlement(file("<ipef><info1>").getPath());
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void readsIefValuesAsDecryptedWithTheTransactionTime() {
		// The transaction time in the document is also the key for its encrypted values.
		String time = "1700000000";
		// Encrypting exactly 16 characters; copyOf then cuts the output to its first 16 bytes.
		byte[] padded = Base64.decode(EncryptionTool.encryptStringData("0123456789abcdef", time), Base64.DEFAULT);
		// a whole block without its padding block is the unpadded form
		String bk = Base64.encodeToString(Arrays.copyOf(padded, 16), Base64.NO_WRAP);
		// itemName is only Base64 encoded, not encrypted, and its &quot; entities must come back
		// as quotes.
		String name = Base64.encodeToString("A &quot;Law&quot; Book".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

		IefParserData ief = new IefParserData("<ief><transactiontime>" + time + "</transactiontime><bk>" + bk + "</bk><itemName>"
				+ name + "</itemName><itemType>" + EncryptionTool.encryptStringData("LIBRARY", time) + "</itemType><itemStatus>"
				+ EncryptionTool.encryptStringData("2", time) + "</itemStatus><itemContentPack>"
				+ EncryptionTool.encryptStringData("http://127.0.0.1:9/b.ief", time) + "</itemContentPack></ief>");
		assertEquals("0123456789abcdef", ief.getBk());
		assertEquals("A \"Law\" Book", ief.getItemName());
		// An itemType of "LIBRARY" marks a library book.
		assertTrue(ief.isLibraryBookOpened());
		assertEquals("http://127.0.0.1:9/b.ief", ief.getItemContentPack());
		// No et tag, so null.
		assertNull(ief.getEt());
	}
}
