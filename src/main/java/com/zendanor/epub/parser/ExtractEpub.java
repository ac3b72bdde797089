/*
 * Unpacks an EPUB archive into a cache directory and parses its XML parts into an EPub object.
 * Plain zips are extracted by readBook and password-protected ones by readPasswordProtectedEpub;
 * both collect HTML page paths depending on the login level. readBook also encrypts the collected
 * pages and stores an encrypted per-book key in preferences. parseBook then reads
 * META-INF/container.xml, the OPF it points to, SMIL overlays, the NCX and the display-options
 * file, each with its own SAX handler. The fileflag set by a constructor decides whether
 * extraction is skipped, and mSecurity must be assigned before cipherInstance or readBook's key
 * steps run.
 */
package com.zendanor.epub.parser;

import android.content.Context;
import android.util.Log;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.epub.parser.saxhandler.FixedLayoutHandler;
import com.zendanor.epub.parser.saxhandler.NCXHandler;
import com.zendanor.epub.parser.saxhandler.NavHandler;
import com.zendanor.epub.parser.saxhandler.OPFHandler;
import com.zendanor.epub.parser.saxhandler.SmilHandler;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.epub.vo.RootFile;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 
 * Parser class to read the ePub and extract its content.
 * 
 */
public class ExtractEpub {

	/**
	 * These suffixes mark a zip entry or extracted file as an HTML page that may be collected into
	 * pagePaths.
	 */
	private static final String XHTML_SUFFIX = ".xhtml";
	private static final int BUFFER = 1024;
	private static final String HTML_SUFFIX = ".html";
	private static final String SHORT_HTML_SUFFIX = ".htm";
	private File cacheDirectory;
	/**
	 * When true, the archive counts as already extracted, so parseBook and readBook skip
	 * unzipping.
	 */
	private boolean fileflag = false;
	String encryptedBookId;
	private String isNewBook = "";
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * Absolute paths of extracted HTML pages. The list is rebuilt at the start of each extraction
	 * and consumed by encryptExtractedDirectory.
	 */
	ArrayList<String> pagePaths;
	private String bookId;
	private File filepath;
	private Security mSecurity;
	private Context context;
	/**
	 * Static, so every instance shares it. Only the second constructor sets it, and nothing here
	 * sets it back to false.
	 */
	public static boolean isCheckFlag = false;
	private ShelfItem item;

	/**
	 * Class constructor
	 * 
	 * @param cacheDirectory
	 *            directory the book is extracted to
	 */
	public ExtractEpub(String cacheDirectory, Context context) {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		this.context = context;
		this.cacheDirectory = new File(cacheDirectory);
		// An existing cache directory counts as already extracted. Otherwise the directory is
		// created with any missing parents.
		if (this.cacheDirectory.exists() && this.cacheDirectory.isDirectory()) {
			fileflag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(ExtractEpub.class, "*****All ready UnZiped******");
			}
		} else {
			this.cacheDirectory.mkdirs();
		}

	}

	public ExtractEpub(String cacheDirectory, String FilePath, Context context,
			ShelfItem item) {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		this.context = context;
		// item must be non-null, since its id is read before anything else is stored.
		this.bookId = item.getId();
		this.cacheDirectory = new File(cacheDirectory);
		this.item = item;
		filepath = new File(FilePath);
		Log.d("Path", "FilePath - " + FilePath);

		// A missing source file sets fileflag, so later calls skip unzipping. When the file
		// exists, the cache directory is created instead.
		if (!filepath.exists()) {
			fileflag = true;
			isCheckFlag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(ExtractEpub.class, "*****All ready UnZiped******");
			}
		} else {
			this.cacheDirectory.mkdirs();
		}

	}

	/**
	 * Builds the AES cipher from the book content key and the shared IV.
	 * 
	 * @return the cipher, or null if it could not be created
	 */
	private Cipher cipherInstance() {
		// Requires mSecurity to be set first. Any crypto exception leaves the cipher null, and
		// then the key is neither encrypted nor stored.
		Cipher cipher = null;
		final String KEY = mSecurity.generateRandomUUIDForBookContent();
		Log.i("Key", "Key for decryption generated");
		byte[] saltBytes = KEY.getBytes();
		// Arrays.copyOf fixes the AES key at 16 bytes. A 36-byte key string keeps its first 16
		// bytes, while a 10-byte one gets 6 zero bytes appended.
		byte[] keyBytes = Arrays.copyOf(saltBytes, 16);
		// The IV bytes come from a properties resource. For AES/CBC they must be 16 bytes long, or
		// init throws InvalidAlgorithmParameterException and the method returns null.
		byte[] initialisationVector = ((String) ReadProperties.newInstance()
				.getResource().get("KsharedIv")).getBytes();

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec parameterSpec = new IvParameterSpec(
					initialisationVector);

			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, parameterSpec);
		} catch (NoSuchPaddingException e) {
			Logger.debug(EncryptionTool.class, "No Such Padding excpetion");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			Logger.debug(EncryptionTool.class, "Invalid Key exception");
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			Logger.debug(EncryptionTool.class, "InvalidAlgorithmParameterException");
			e.printStackTrace();
		}
		// Encrypt the key and store it in the preferences for this book
		if (cipher != null) {

			// The raw key string is encrypted and saved under bookId, so bookId must already be
			// set.
			encryptedBookId = mSecurity.encryptUserId(KEY);
			mGooglePreferences = GoogleVersionPreferences
					.getGoogleAppVersion(context);
			mGooglePreferences.setUniqueBookIdentifier(bookId, encryptedBookId);

		}

		return cipher;
	}

	/**
	 * Returns true only when the file existed and was removed. A missing file or any exception
	 * gives false, and callers ignore the result.
	 */
	private boolean deleteEpubFileIfExctracted(String extractedEpubFilePath) {

		try {
			File epubFile = new File(extractedEpubFilePath);
			if (epubFile.exists()) {
				return epubFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	private void encryptExtractedDirectory(String uuid) {
		// Pages whose path contains QnA are skipped. Every other collected page is passed to
		// EncryptionTool with the same uuid.
		if (pagePaths != null && pagePaths.size() != 0) {
			for (int i = 0; i < pagePaths.size(); i++) {
				if (!pagePaths.get(i).contains("QnA"))
					EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(
							new File(pagePaths.get(i)), context, uuid);
			}
		}
	}

	/**
	 * Returns everything before the last separator of the absolute path; for example,
	 * /data/book/ch1.xhtml gives /data/book. Returns null for a null or missing file.
	 */
	public static String getFileDirectoryPath(File file) {
		String path = null;

		if (file != null && file.exists()) {
			String absFilePath = file.getAbsolutePath();

			if (absFilePath != null && absFilePath.length() > 0) {
				path = absFilePath.substring(0,
						absFilePath.lastIndexOf(File.separator));
			}
		}

		return path;
	}

	/**
	 * Recognises only the jpeg, jpg, png, ncx and opf endings, matched case-sensitively. For
	 * example, cover.PNG and ch1.xhtml both return null.
	 */
	public static String getFileExt(File file) {
		String path = null;
		String filePath = file.getAbsolutePath();

		if (filePath.endsWith(".jpeg")) {
			path = ".jpeg";
		} else if (filePath.endsWith(".jpg")) {
			path = ".jpg";
		} else if (filePath.endsWith(".png")) {
			path = ".png";
		} else if (filePath.endsWith(".ncx")) {
			path = ".ncx";
		} else if (filePath.endsWith(".opf")) {
			path = ".opf";
		}

		return path;
	}

	/**
	 * Parser of "com.apple.ibooks.display-options.xml" file
	 * 
	 * @param inStream
	 *            InputStream
	 * @param epub
	 *            EPub
	 * @throws ParserException
	 */
	private void parseFixedLayout(final FileInputStream inStream, EPub epub)
			throws ParserException {
		// Every failure is rethrown as a ParserException carrying only the message. parseBook
		// catches it, so a bad display-options file does not stop parsing.
		try {
			// javax.xml.parsers.SAXParserFactory
			SAXParserFactory factory = SAXParserFactory.newInstance();

			// Creates a new instance of a SAXParser using the currently
			// configured factory parameters
			SAXParser saxParser = factory.newSAXParser();

			// parse the display options xml file
			saxParser.parse(inStream, new FixedLayoutHandler(epub));
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (SAXException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		}

	}

	/**
	 * Parser of Navigation XML file
	 * 
	 * @param inStream
	 *            File Stream
	 * @return Ncx Table of Contents Object, or null if parsing failed
	 */
	private Ncx parseNCX(FileInputStream inStream) {
		// Unlike the InputStream overload, this one catches parse errors and returns null. Java
		// picks it whenever the argument's static type is FileInputStream, as in parseBook, so a
		// broken NCX leaves the navigator null.
		NCXHandler ncxHandler = null;
		try {
			SAXParserFactory factory = javax.xml.parsers.SAXParserFactory
					.newInstance();

			// Creates a new instance of a SAXParser using the currently
			// configured factory parameters
			SAXParser saxParser = factory.newSAXParser();

			ncxHandler = new NCXHandler();

			// parse the NCX xml file
			saxParser.parse(inStream, ncxHandler);
			return ncxHandler.getNcx();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Throws ParserException on any failure instead of returning null. It is reached only when the
	 * caller's argument is typed as a plain InputStream.
	 */
	private Ncx parseNCX(InputStream inStream) throws ParserException {
		NCXHandler ncxHandler = null;
		try {
			SAXParserFactory factory = javax.xml.parsers.SAXParserFactory
					.newInstance();

			// Creates a new instance of a SAXParser using the currently
			// configured factory parameters
			SAXParser saxParser = factory.newSAXParser();

			ncxHandler = new NCXHandler();

			// parse the NCX xml file
			saxParser.parse(inStream, ncxHandler);
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (SAXException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		}

		return ncxHandler.getNcx();
	}

	/**
	 * Works like the throwing parseNCX and returns the NavHandler's result once the whole stream
	 * has been read.
	 */
	private Nav parseNav(InputStream inStream) throws ParserException {	
		NavHandler navHandler = null;
		try {
			SAXParserFactory factory = javax.xml.parsers.SAXParserFactory
					.newInstance();
			// Creates a new instance of a SAXParser using the currently
			// configured factory parameters
			SAXParser saxParser = factory.newSAXParser();
			navHandler = new NavHandler();
			// parse the NAV xml file
			Log.d("TAG", inStream.toString());
			saxParser.parse(inStream, navHandler);
			Log.i("TAG", "ExtractingEpub----------parsing completed ...");
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (SAXException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getMessage());
		}

		return navHandler.getNav();
	}

	/**
	 * Smil parser method
	 * 
	 * @param item
	 *            object
	 * @param relSmilPath
	 *            path of the smil file
	 * @return the item, or null if parsing failed
	 */
	private Item parseSmil(Item item, String relSmilPath) {
		FileInputStream inStream = null;
		try {

			inStream = new FileInputStream(relSmilPath);
			// javax.xml.parsers.SAXParserFactory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Creates a new instance of a SAXParser using the currently
			// configured factory parameters
			SAXParser saxParser = factory.newSAXParser();
			
			// Directory part of the SMIL path, including the trailing slash, which is passed to
			// SmilHandler along with the item. For example, /c/OEBPS/smil/ch1.smil gives
			// /c/OEBPS/smil/, and a path without a slash gives an empty string.
			String smilXHTMLRelPATH = relSmilPath.substring(0,(relSmilPath.lastIndexOf("/") + 1));
			// parse the smil xml file
			saxParser.parse(inStream, new SmilHandler(item,smilXHTMLRelPATH));
			// The handler fills the passed item, and that same object is returned. Null means
			// parsing failed, and the stream is closed either way.
			return item;
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();			
		} catch (SAXException ex) {
			ex.printStackTrace();		
		} catch (IOException ex) {
			ex.printStackTrace();
	} catch (Exception ex) {
		ex.printStackTrace();
	} finally {
		IOUtils.closeQuietly(inStream);
	}

		return null;
	}

	/**
	 * Rootfile parser
	 * 
	 * @param is
	 *            Input Stream
	 * @return EPUB Object
	 */
	private EPub parserContainer(InputStream is) {
		try {
			// javax.xml.parsers.SAXParserFactory
			SAXParserFactory factory = javax.xml.parsers.SAXParserFactory
					.newInstance();

			// Creates a new instance of a SAXParser using the currently
			// configured factory parameters
			SAXParser saxParser = factory.newSAXParser();

			// The handler records rootfiles into this EPub. parseBook turns a null return from
			// this method into a ParserException.
			EPub epub = new EPub();

			// parse the container xml file
			saxParser.parse(is, new ContainerHandler(epub));
			return epub;

		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
			
		} catch (SAXException ex) {
			ex.printStackTrace();
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * OPF File parser
	 * 
	 * @param inStream
	 *            File Path
	 * @return OPFDocument Object
	 */
	private OPFDocument parserContent(InputStream inStream) {
		try {

			// javax.xml.parsers.SAXParserFactory
			SAXParserFactory factory = javax.xml.parsers.SAXParserFactory
					.newInstance();

			// Creates a new instance of a SAXParser using the currently
			// configured factory parameters
			SAXParser saxParser = factory.newSAXParser();

			// Returns the handler's OPF document, or null on a configuration, SAX or I/O failure.
			OPFHandler opfHandler = new OPFHandler();

			// parse the OPF xml file
			saxParser.parse(inStream, opfHandler);

			return opfHandler.getContent();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
			
		} catch (SAXException ex) {
			ex.printStackTrace();
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the test.
	 * Adding a separator before the prefix test stops a sibling such as /cache2 from matching
	 * /cache; an entry named ../x.html resolves outside the cache and fails.
	 */
	private boolean isInsideCacheDirectory(File destination) throws IOException {
		String basePath = cacheDirectory.getCanonicalPath();
		String destPath = destination.getCanonicalPath();
		return destPath.equals(basePath)
				|| destPath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator);
	}

	private EPub readBook(InputStream iStream) throws ParserException {
		int BUFFER = 1024;
		ZipInputStream zipInputStream = null;

		try {

			ZipEntry entry;
			int count;
			byte buffer[];
			// Always returns null when it completes, since its work is all side effects. When
			// fileflag is set nothing is read, but the finally block still closes iStream.
			if (!fileflag) {

				zipInputStream = new ZipInputStream(iStream);
				// A fresh list per extraction, so pages from an earlier run are not encrypted
				// again.
				pagePaths = new ArrayList<String>();
				mSecurity = SecurityProvider.getSecurityModule(context, 0);
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "*****Un Ziping Start******");
				}
				while ((entry = zipInputStream.getNextEntry()) != null) {

					try {
						BufferedOutputStream output;
						String file;

						file = cacheDirectory.getAbsolutePath()
								+ File.separatorChar + entry.getName();
						File destination = new File(file);
						// This check runs before any directory or file is created, so an entry
						// that escapes the cache aborts the whole extraction with a
						// ParserException.
						if (!isInsideCacheDirectory(destination)) {
							throw new IOException(
									"Zip entry is outside the target directory: "
											+ entry.getName());
						}
						if ((file.endsWith(HTML_SUFFIX)
								|| file.endsWith(SHORT_HTML_SUFFIX) || file
									.endsWith(XHTML_SUFFIX))) {
							// Pages are selected by login level and book id. With no loginlevel
							// and id 123 the page is collected; with no loginlevel and id 123_4 it
							// is only logged; with loginlevel 1 and id 123 it is collected. Level
							// 1 with an underscore id, or any other level, collects nothing.
							String loginleve = BookstoreClient.getInstance(context).getSetting().get("loginlevel");
							if (loginleve == null && !bookId.contains("_")) {													
								
								pagePaths.add(file);
							} else if (loginleve == null) {
								Log.d("TAG", "CP flow");
							} else if (loginleve.equals("1") && !bookId.contains("_")) {
								Log.d("TAG", "retail flow");
								
								pagePaths.add(file);
							}
						}
						// Create the directory structure if needed
						if (destination.getParent() != null) {
							File dir = new File(destination.getParent());
							if (!dir.exists()) {
								if (Logger.isDebugLevel()) {
									Logger.debug(getClass(),
											"Creating Subdirectory"
													+ dir.getAbsolutePath());
								}

								dir.mkdirs();
							}
						}

						// Directories need no output file
						if (entry.isDirectory()) {
							continue;
						}

						buffer = new byte[BUFFER];

						FileOutputStream fos = new FileOutputStream(file);
						output = new BufferedOutputStream(fos, BUFFER);
						try {
							// Reads at most BUFFER bytes per pass. ZipInputStream returns -1 at
							// the end of the current entry, not at the end of the archive.
							while ((count = zipInputStream.read(buffer, 0, BUFFER)) != -1) {
								output.write(buffer, 0, count);
							}

							output.flush();
							output.close();
						} finally {
							// Closing fos again covers the case where a write throws before
							// output.close() is reached.
							IOUtils.closeQuietly(fos);
						}
					} catch (IOException e) {
						if (Logger.isErrorLevel()) {
							Logger.error(getClass(), e.getMessage());
						}
						e.printStackTrace();
						throw new ParserException(e);

					}

				}
				// Pages are encrypted with a fresh content key only when some were collected, and
				// the key's encrypted form is saved under bookId. In both branches the downloaded
				// .epub in the app's external files directory is deleted.
				if (!pagePaths.isEmpty()) {
					String uuid = mSecurity
							.generateRandomUUIDForBookContent();
					encryptExtractedDirectory(uuid);
					String extractedFilePath = context
							.getExternalFilesDir(null)
							+ "/Android/data/com.lexisnexis.lexread/ebooks/"
							+ bookId + ".epub";
					deleteEpubFileIfExctracted(extractedFilePath);

					encryptedBookId = mSecurity.encryptUserId(uuid);
					mGooglePreferences.setUniqueBookIdentifier(bookId,
							encryptedBookId);
					return null;
				} else {
					String extractedFilePath = context
							.getExternalFilesDir(null)
							+ "/Android/data/com.lexisnexis.lexread/ebooks/"
							+ bookId + ".epub";
					deleteEpubFileIfExctracted(extractedFilePath);

					return null;
				}

			} else {
				return null;
			}

		} catch (IOException e) {
			throw new ParserException(e);

		} finally {
			// Both streams are closed here, so callers must not reuse iStream.
			IOUtils.closeQuietly(zipInputStream);
			IOUtils.closeQuietly(iStream);
		}

	}

	/**
	 * EPub Parsing method
	 * 
	 * @return EPub Object for the Book
	 * @throws ParserException
	 */
	public EPub parseBook(String bookContentDirectoryPath,
			String applicationDataString) throws ParserException {

		// Extracts first if needed, then parses in a fixed order: container, OPF, SMIL overlays,
		// NCX and display options. The container must come first because every later path is built
		// from its first rootfile, and the SMIL and NCX steps read the OPF manifest.
		EPub epub = null;
		FileInputStream inStream;
		this.bookId = applicationDataString;
		mSecurity = SecurityProvider.getSecurityModule(context, 0);
		mSecurity.generateRandomUUIDForBookContent(applicationDataString);

		try {
			Log.d("ipc-259 Path",
					"Cache Directory - " + bookContentDirectoryPath);
			Log.d("Path", "BookId - " + bookId);
			Log.d("Path", "File Flag - " + fileflag);
			if (!fileflag) {
				try {
					// The archive is read from the ebooks folder under the app's external files
					// directory, named by bookId. Any failure here, including a missing file,
					// aborts parsing.
					inStream = new FileInputStream(context.getExternalFilesDir(null)+"/Android/data/com.lexisnexis.lexread/ebooks/"+bookId+".epub");
					readBook(inStream);
				} catch (Exception e) {

					e.printStackTrace();
					throw new ParserException(e);
				}

			}
			File file = new File(bookContentDirectoryPath);
			if (file != null) {
				String path = file.getAbsolutePath() + File.separatorChar
						+ "META-INF/container.xml";
				Log.d("Path", "Container Path - " + path);
				inStream = new FileInputStream(path);
				// / Parsing the container
				try {
					epub = parserContainer(inStream);
				} finally {
					IOUtils.closeQuietly(inStream);
				}
				if (epub == null) {
					throw new ParserException("Container File Not Available");
				}

				// / Parsing the content
				String key;
				String path1;

				// Absolute root folder of the first rootfile, with a trailing separator; SMIL
				// hrefs from the manifest are appended to it. Only the first rootfile is ever
				// used.
				path1 = file.getAbsolutePath()
						+ File.separatorChar
						+ epub.getRootFiles().get(0)
								.getRootFolderPath() + File.separatorChar;
				Log.d("epub3_jmjk", "String rootFolderPath --  "+path1);
				AWSEvents awsEvents = AWSEvents.getInstance(context);
				if(awsEvents!=null)
				{
					if(awsEvents.getMobileAnalyticsManager()!=null)
					{
						
						// String.split drops trailing empty strings, so the last element is the
						// final folder name; for example, /cache/book/OEBPS/ gives OEBPS.
						String [] rootfolder  = path1.split("/");
						Log.d("AWS", "rootFolderPath = "+path1);
						Log.d("AWS", "setBaseFolder = "+path1.split("/"));
						awsEvents.setBaseFolder(rootfolder[rootfolder.length-1]);
					}
				}
				key = file.getAbsolutePath()
						+ File.separatorChar
						+ epub.getRootFiles().get(0)
								.getFullPath();
				Log.d("Path", "OPX Path - " + key);
				inStream = new FileInputStream(key);
				try {
					epub.setContent(parserContent(inStream));
				} finally {
					IOUtils.closeQuietly(inStream);
				}

				// / Parsing the smil sub-files
				List<Item> items = epub.getContent().getManifest().getItems();
				// For each item with a media overlay, the manifest is scanned for the item whose
				// id matches. That item's href is parsed as SMIL into the referencing item, and a
				// failed SMIL parse is ignored.
				for (Item item : items) {
					String mediaOverlay = item.getMediaOverlay();
					if (mediaOverlay != null)
						for (Item itemWithSmil : items) {
							if (mediaOverlay.equals(itemWithSmil.getId())) {
								path = path1 + itemWithSmil.getHref();
								parseSmil(item, path);
							}
						}
				}

				// / Parsing the navigation
				String ncxFilename = epub.getContent().getManifest()
						.getNCXFilename();
				String ncxPath = file.getAbsolutePath()
						+ File.separatorChar
						+ epub.getRootFiles().get(0)
								.getRootFolderPath()
						+ File.separatorChar
						+ ncxFilename;
				Ncx ncx = null;
				// Without an NCX filename the navigator is left unset. With one, a missing or
				// unparseable file sets the navigator to null.
				if (ncxFilename != null) {
					try {
						FileInputStream ncxStream = new FileInputStream(ncxPath);
						try {
							ncx = parseNCX(ncxStream);
						} finally {
							IOUtils.closeQuietly(ncxStream);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					epub.setNavigator(ncx);
				}

				// The display-options file is optional: a missing file or a parse error is logged
				// and parsing continues.
				path = file.getAbsolutePath() + File.separatorChar
						+ "META-INF/com.apple.ibooks.display-options.xml";
				try {
					inStream = new FileInputStream(path);
					try {
						parseFixedLayout(inStream, epub);
					} finally {
						IOUtils.closeQuietly(inStream);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (ParserException e) {
					e.printStackTrace();
				}

			}

		} catch (IOException ex) {

			// Any other I/O failure in this block, such as a missing container.xml or OPF file, is
			// rethrown with the fixed message NCX File Not Available.
			ex.printStackTrace();
			throw new ParserException("NCX File Not Available", ex);

		}
		return epub;
	}

	/**
	 * Opens the archive at zipPath and hands it to readBook, which closes it. The result is always
	 * null when no exception occurs.
	 */
	public EPub read(String zipPath) throws ParserException {
		FileInputStream inStream;
		try {
			inStream = new FileInputStream(zipPath);
			return readBook(inStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ParserException(e);
		} catch (ParserException e) {
			e.printStackTrace();
			throw new ParserException(e);
		}

	}

	public EPub readPasswordProtectedEpub(String epubzipFilePath,
			String encryptedPassword, boolean overwriteFile)
			throws ParserException {
		
		String epubzipPassword;
		Log.d("ENC_KEY", "Encrypted password received");
		// Whitespace is removed from the decrypted password; for example, "ab c d" becomes "abcd".
		epubzipPassword = DecryptionTool
				.decryptRetailUserString(encryptedPassword);
		if (epubzipPassword.contains(" ")) {
			epubzipPassword = epubzipPassword.replaceAll("\\s", "");
		}

		Log.i("BookPWD", "Book Password decrypted");
		pagePaths = new ArrayList<String>();
		// mSecurity must be assigned before cipherInstance, which uses it to create and store the
		// book key.
		mSecurity = SecurityProvider.getSecurityModule(context, 0);
		try {
			File epubzipFile = new File(epubzipFilePath);
			Cipher decipher = cipherInstance();

			ZipFile decEpubZipFile = new ZipFile(epubzipFile, decipher);

			// The password is applied only when the archive reports itself as encrypted.
			if (decEpubZipFile.isEncrypted()) {

				decEpubZipFile.setPassword(epubzipPassword);
			}

			decEpubZipFile.extractAll(
					cacheDirectory.getAbsolutePath(), overwriteFile);
			

			File mydir = cacheDirectory;
			// traverse fills pagePaths after extraction. Unlike in readBook, the collected pages
			// are not encrypted here, and both branches below delete the downloaded .epub.
			traverse(mydir);
			if (!pagePaths.isEmpty()) {
				String extractedFilePath = context.getExternalFilesDir(null)+"/Android/data/com.lexisnexis.lexread/ebooks/"+bookId+".epub";
				deleteEpubFileIfExctracted(extractedFilePath);

			
			} else {
				String extractedFilePath = context.getExternalFilesDir(null)+"/Android/data/com.lexisnexis.lexread/ebooks/"+bookId+".epub";
				deleteEpubFileIfExctracted(extractedFilePath);
			
			}
			// Always returns null on success, and every failure is wrapped in a ParserException.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e);
		}

	}

	/**
	 * Walks the tree depth-first and collects HTML pages only when loginlevel is set and is
	 * neither 2 nor 3. For example, level 1 collects pages, while level 2 or a missing level
	 * collects none. The login setting is read again for every matching file.
	 */
	public void traverse(File mydir) {
		if (mydir.exists()) {
			File[] fileList = mydir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				File file = fileList[i];
				if (file.isDirectory()) {

					traverse(file);
				} else {

					String file2 = file.getAbsolutePath();
					if ((file2.endsWith(HTML_SUFFIX)
							|| file2.endsWith(SHORT_HTML_SUFFIX) || file2
								.endsWith(XHTML_SUFFIX))) {
						String loginleve = BookstoreClient.getInstance(context).getSetting().get("loginlevel");
						if (loginleve != null) {
							if (!loginleve.equals("2")&& !loginleve.equals("3")) {
								pagePaths.add(file2);
								Log.d("PATH_FILE", file2);
							}

						}
					}

				}

			}
		}

	}

}
