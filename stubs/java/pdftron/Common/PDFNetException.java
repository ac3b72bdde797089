// Stand-in for the PDF SDK, which is a renderer and is not served here: its checked exception.
package pdftron.Common;

public class PDFNetException extends Exception {
    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
