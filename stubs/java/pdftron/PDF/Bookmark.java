// Stand-in for the PDF SDK, which is a renderer and is not served here: an entry of the document's outline. The
// code only passes it on, so it holds nothing.
package pdftron.PDF;

public class Bookmark {
}
