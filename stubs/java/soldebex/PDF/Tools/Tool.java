// Stand-in for the PDF SDK, which is a renderer and is not served here: the base of the tools a ToolManager holds.
package soldebex.PDF.Tools;

public abstract class Tool {
    public abstract int getMode();
}
