// Stand-in for the PDF SDK, which is a renderer and is not served here: a rectangle in page coordinates.
package pdftron.PDF;

public class Rect {
    public final double x1, y1, x2, y2;

    public Rect(double x1, double y1, double x2, double y2) {
        this.x1 = Math.min(x1, x2);
        this.y1 = Math.min(y1, y2);
        this.x2 = Math.max(x1, x2);
        this.y2 = Math.max(y1, y2);
    }
}
