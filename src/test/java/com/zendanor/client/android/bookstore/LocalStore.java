package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import stubs.server.StoreServer;

/**
 * A test's local store server: the shipped data copied into a temporary folder the test may add
 * to, served in-process on a free port. The app's settings name the store at 127.0.0.1:8080; the
 * test routes connections to that address to its own server. The app's singletons start afresh.
 */
public class LocalStore extends ExternalResource {

	public static final String UID = "1001";
	public static final String ZIP_PASSWORD = "zip-secret";
	private static final Pattern APP = Pattern.compile("(com\\.zendanor|com\\.pdftron|pdftron)\\.");

	public final TemporaryFolder folder = new TemporaryFolder();
	public final Application app = RuntimeEnvironment.getApplication();
	public File data;
	public int port;
	private ProxySelector previous;

	@Override
	protected void before() throws Throwable {
		folder.create();
		data = folder.newFolder("data");
		FileUtils.copyDirectory(new File("stubs/server/data"), data);
		port = StoreServer.start(0, data);
		previous = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPort() != 8080 ? Proxy.NO_PROXY
						: new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		set(BookstoreClient.class, "instance", null);
		set(StorageFactory.class, "factory", null);
		BookDownloadService1.concurrentHashMap = null;
		BookDownloadService1.concurrentHashMap_asynctask = null;
		BookDownloadService1.unregisterListener(null);
		forgetFileProviderRoots();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@Override
	protected void after() {
		// The app's background work of the test (the start-up catalogue sync, a download's last steps, the
		// reader's annotation sync) ends first: Robolectric makes the app's provider on its first use, for the
		// app current then, so a late query bound the next test's provider to this test's database.
		try {
			await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
					&& !thread.getKey().isDaemon() && Arrays.stream(thread.getValue()).anyMatch(frame -> APP.matcher(frame.getClassName()).lookingAt())),
					"the test's background work");
		} finally {
			StoreServer.stop(port);
			ProxySelector.setDefault(previous);
			folder.delete();
			forgetFileProviderRoots();
		}
	}

	/** The FileProvider keeps the folders it shares for the process, and each test's app has folders of its own. */
	private static void forgetFileProviderRoots() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public Storage storage() {
		return StorageFactory.getInstance(app).getStorage();
	}

	/** The client as the app gets it; returns once its first catalogue sync (begun on an empty catalogue) has ended. */
	public BookstoreClient client() {
		BookstoreClient client = (BookstoreClient) BookstoreClient.getInstance(app);
		await(() -> broadcasts("com.zendanor.ebindia.android.bookstore.refresh.ui") > 0, "the first catalogue sync");
		return client;
	}

	public BookstoreClient signedIn() throws BookstoreException {
		BookstoreClient client = client();
		client.login("reader", "reader1");
		return client;
	}

	/** Runs the service the app last asked to start, on a device with room where it is running. */
	public void runStartedService() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BookDownloadService1.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		ShadowStatFs.registerStats(app.getExternalFilesDir(null), 10000, 10000, 10000);
		Robolectric.buildService(BookDownloadService1.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** A download as the shelf screens start it. */
	public void download(String bookId) {
		app.startService(new Intent(app, BookDownloadService1.class).putExtra("bookId", bookId));
		runStartedService();
	}

	public int broadcasts(String action) {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			count += action.equals(intent.getAction()) ? 1 : 0;
		return count;
	}

	public Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			last = action.equals(intent.getAction()) ? intent : last;
		return last;
	}

	/** Runs the main looper (and the clock) until the condition holds; fails after 20 s. */
	public static void await(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public void write(String name, String text) throws IOException {
		FileUtils.writeStringToFile(new File(data, name), text, StandardCharsets.UTF_8);
	}

	/** The shipped user's shelf: JSON shelf entries. */
	public void shelf(String... entries) throws IOException {
		write("shelves.json", "{\"" + UID + "\": [" + String.join(",", entries) + "]}");
	}

	/** The encKey of a book zipped with ZIP_PASSWORD, as the store sends it. */
	public static String encKey() {
		return EncryptionTool.encryptStringData(ZIP_PASSWORD, ReadProperties.newInstance().getResource().getProperty("retailKey"));
	}

	/**
	 * A book file as the store serves it: an EPUB (container, OPF, NCX, one page and an image)
	 * zipped with zip4j, protected by ZIP_PASSWORD.
	 */
	public void epub(String id, String page) throws Exception {
		ZipFile zip = new ZipFile(new File(data, "books/" + id + ".epub"));
		String[] names = {"META-INF/container.xml", "OEBPS/content.opf", "OEBPS/toc.ncx", "OEBPS/text/ch1.xhtml", "OEBPS/images/fig.png"};
		new File(data, "books").mkdirs();
		for (String name : names) {
			byte[] bytes;
			if (name.endsWith(".xhtml"))
				bytes = page.getBytes(StandardCharsets.UTF_8);
			else if (name.endsWith(".png"))
				bytes = FileUtils.readFileToByteArray(new File(data, "covers/101.png"));
			else
				try (InputStream in = LocalStore.class.getResourceAsStream("/epub/epub2/" + name)) {
					bytes = IOUtils.toByteArray(in);
				}
			add(zip, name, bytes);
		}
	}

	/** Adds an entry to a book zip as the store makes it: deflated and protected by ZIP_PASSWORD. */
	public static void add(ZipFile zip, String name, byte[] bytes) throws Exception {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(ZIP_PASSWORD);
		parameters.setSourceExternalStream(true);
		parameters.setFileNameInZip(name);
		zip.addStream(new ByteArrayInputStream(bytes), parameters);
	}
}
