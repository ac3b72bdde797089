// Stand-in for the PDF SDK, which is a renderer and is not served here: its start-up call. The stand-in has
// nothing to start, and it neither makes nor checks a licence key.
package pdftron.PDF;

import android.content.Context;

import pdftron.Common.PDFNetException;

public class PDFNet {
    public static void initialize(Context context, int resourceId) throws PDFNetException {
    }

    public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
    }
}
