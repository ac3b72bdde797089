// Stand-in for the PDF SDK, which is a renderer and is not served here: a PDF document, read and written by
// pdfbox. The file is read into memory, so it can be opened again with a password and saved back to its path.
package pdftron.PDF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pdftron.Common.PDFNetException;

public class PDFDoc {
    final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private final byte[] mBytes;
    // Null while the document waits for its password.
    PDDocument mPd;
    private boolean mModified;

    public PDFDoc(String path) throws PDFNetException {
        try {
            mBytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage(), e);
        }
        open("");
    }

    public PDFDoc(InputStream in) throws PDFNetException, IOException {
        mBytes = in.readAllBytes();
        open("");
    }

    private void open(String password) throws PDFNetException {
        try {
            mPd = Loader.loadPDF(mBytes, password);
        } catch (InvalidPasswordException e) {
            mPd = null;
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage(), e);
        }
    }

    /** True when the document opens without a password. */
    public boolean initSecurityHandler() {
        return mPd != null;
    }

    /** True when the password opens the document; null is no password. */
    public boolean initStdSecurityHandler(String password) throws PDFNetException {
        if (mPd == null) {
            open(password == null ? "" : password);
        }
        return mPd != null;
    }

    public void lock() {
        mLock.writeLock().lock();
    }

    public boolean tryLock() {
        return mLock.writeLock().tryLock();
    }

    public void unlock() throws PDFNetException {
        mLock.writeLock().unlock();
    }

    public int getPageCount() throws PDFNetException {
        if (mPd == null) {
            throw new PDFNetException("The document needs its password", null);
        }
        return mPd.getNumberOfPages();
    }

    public Page getPage(int pageNumber) {
        return new Page(this, mPd.getPage(pageNumber - 1));
    }

    public boolean isModified() {
        return mModified;
    }

    /** Appends the changes to the file that was read and writes it to the path (the code asks for an incremental
     * save, flags 1). The update is built in memory first, so a failure leaves the file as it was. */
    public void save(String path, long flags, Object monitor) throws PDFNetException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mPd.saveIncremental(out);
            Files.write(Paths.get(path), out.toByteArray());
            mModified = false;
        } catch (IOException | RuntimeException e) {
            throw new PDFNetException(e.getMessage(), e);
        }
    }

    public void close() {
        try {
            if (mPd != null) {
                mPd.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Stand-in glue for pdftron.PDF.Controls: the pdfbox document, null until it is open. */
    public PDDocument getPDDocument() {
        return mPd;
    }

    /** Stand-in glue for pdftron.PDF.Controls, which change the document's user bookmarks. */
    public void setModified() {
        mModified = true;
    }
}
