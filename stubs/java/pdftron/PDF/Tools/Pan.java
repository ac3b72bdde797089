// Stand-in for the PDF SDK, which is a renderer and is not served here: the default tool, which leaves every
// gesture to the ToolManager's listener (there are no drawn pages to pan).
package pdftron.PDF.Tools;

public class Pan extends Tool {
    @Override
    public int getMode() {
        return 1;
    }
}
