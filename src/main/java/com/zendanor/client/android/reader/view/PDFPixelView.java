/*
 * Shows a PDF page on a SurfaceView, with drag panning, pinch zoom and a blue area-selection
 * overlay. surfaceCreated builds a PDFRender thread, and surfaceChanged sets the screen size, fits
 * the page and either starts that thread or asks it to redraw. Touch events go to PDFRender, which
 * updates the page origin and scale and calls redraw. That call wakes the thread, which works out
 * the visible region, has the adapter render it into a bitmap and paints that bitmap onto the
 * surface. The render field exists only after surfaceCreated, and the adapter must be set before
 * surfaceChanged because the page-fitting step reads its page size.
 */
package com.zendanor.client.android.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;

/**
 * This class present PDF Pixel View. It is customized Android Surface view.
 *
 */
public class PDFPixelView extends SurfaceView implements SurfaceHolder.Callback, PDFViewAdapter.PdfViewObserver {
    /**
     * Taken from getHolder in init; draw() both locks its canvas and synchronizes on it.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Replaced with a new thread on every surfaceCreated; touch handling, update and
     * emulateSelection all call through it.
     */
    private PDFRender render;
    /** Holds range of area selected for text selection */
    private Rect selectionRange;
    /** Flag to identify area selection mode */
    private boolean selectionMode;
    /*
     * Left and right drawable used to adjust text selection.
     */
    private Bitmap rightSelectionCursor, leftSelectionCursor;
    /** Touch position where the selection started */
    private float selectionStartX, selectionStartY;
    /** Holds Adapter reference */
    private PDFViewAdapter adapter;

    public PDFPixelView(Context context) {
        super(context);
        init();
    }

    public PDFPixelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PDFPixelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Registers this view as the surface callback so the surface lifecycle drives the render
     * thread, and starts with an empty selection rectangle.
     */
    private void init() {
        this.getHolder().addCallback(this);
        this.selectionRange = new Rect(0, 0, 0, 0);
        surfaceHolder = this.getHolder();

        this.setFocusable(true);
    }

    /**
     * Starts an area selection at the position of the given event.
     *
     * @param event the touch event where the selection starts.
     */
    public void emulateSelection(MotionEvent event) {
        // Load left and right cursor bitmaps once.
        if (rightSelectionCursor == null) {
            // Cursor bitmaps are decoded only here, and selectionMode is only set true below, so
            // drawSelectionRect always finds both bitmaps loaded.
            rightSelectionCursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_right);
        }
        if (leftSelectionCursor == null) {
            leftSelectionCursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_left);
        }
        // store touch down position of screen.
        this.selectionStartX = event.getX();
        this.selectionStartY = event.getY();

        // selection range fed with 50 by 50 area from the touch down
        // position of screen.
        this.selectionRange.left = (int) event.getX();
        this.selectionRange.top = (int) event.getY();
        // For example, a touch at (100, 200) gives the rectangle (100, 200)-(150, 250).
        this.selectionRange.right = selectionRange.left + 50;
        this.selectionRange.bottom = selectionRange.top + 50;

        // Mark the selectionMode flag true and redraw.
        this.selectionMode = true;
        // Only signals the render thread; the overlay appears on its next pass.
        render.redraw();
    }

    /**
     * Getter for PDF View Adapter.
     */
    public PDFViewAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * The page reaches the screen through the render thread's canvas, not through this method.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A gesture PDFRender claims is consumed here; any other event falls back to the default
        // SurfaceView handling.
        if (render.onTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }

    /**
     * The adapter keeps a single observer, so the previous adapter is detached first; the new
     * adapter must be non-null, since registerObserver is called on it.
     */
    public void setAdapter(PDFViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unRegisterObserver();
        }
        this.adapter = adapter;

        this.adapter.registerObserver(this);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (Logger.isDebugLevel())
            Logger.debug(PDFPixelView.class, "surfaceChanged() -" + w + "x" + h);
        // The screen size is stored before scalePageToScreen because the fit is computed from it.
        render.setScreenSize(w, h);
        render.scalePageToScreen();
        if (render.isRunning() == false) {
            // Set before start(), or run() would see false and exit at once; the new thread's
            // status starts at 0, neither WAIT nor DRAW, so its first pass renders without a
            // redraw call.
            render.running = true;
            render.start();
        } else {
            render.redraw();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (Logger.isDebugLevel())
            Logger.debug(PDFPixelView.class, "surfaceCreated() -");
        // A fresh thread is needed each time because a Java Thread can be started only once; its
        // running flag starts false, so the next surfaceChanged starts it.
        render = new PDFRender();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (Logger.isDebugLevel())
            Logger.debug(PDFPixelView.class, "surfaceDestroyed() -");
        if (render.isRunning() == true) {

            // The thread finishes any pass already in progress and then leaves its loop.
            render.shutdown();
        }
    }

    /**
     * Adapter callback after page navigation or fitScreen; the type is ignored, and refitting
     * resets any zoom and pan before the redraw.
     */
    public void update(int type) {

        this.render.scalePageToScreen();
        this.render.redraw();
        invalidate();
    }

    /**
     * Background renderer holding all page geometry; redraw and run hand off through the status
     * field under this thread's own monitor.
     */
    public class PDFRender extends Thread {
        final private int STATUS_WAIT = 1;
        final private int STATUS_DRAW = 2;

        private boolean running;
        private int status;
        private int NONE = 0;
        private int DRAG = 1;
        private int ZOOM = 2;
        private int SELECTION = 3;
        private int touchMode;
        /**
         * Finger spacing when the pinch began; during the pinch the scale is the scale at that
         * moment times current spacing over this value.
         */
        private float touchInitialSpacing;
        private MotionEvent lastevent;
        /**
         * Page origin and finger position captured at ACTION_DOWN, so each move pans by the total
         * finger travel since then.
         */
        private int touchInitialOriginX;
        private int touchInitialOriginY;
        private float touchInitialScale;
        private float touchDragStartX;
        private float touchDragStartY;
        private PointF touchZoomMidpoint;

        /**
         * Surface size in pixels, while pageWidth and pageHeight hold the page size after scaling.
         */
        private int screenWidth;
        private int screenHeight;
        private int pageWidth;
        private int pageHeight;
        /** Location to be updated by user gesture/interaction */
        private int pageOriginX;
        /**
         * Screen position of the page's top-left corner; it goes negative once the page is
         * scrolled past the left or top edge.
         */
        private int pageOriginY;
        /**
         * Screen pixels per page unit reported by the adapter.
         */
        private float pageScale;
        private Bitmap bitmap;
        /**
         * srcRect selects the part of the bitmap to copy, and desRect says where it lands on the
         * surface; run keeps both the same size.
         */
        private Rect srcRect;
        private RectF desRect;

        public boolean isRunning() {
            return this.running;
        }

        public PDFRender() {
            super();
            srcRect = new Rect(0, 0, 0, 0);
            desRect = new RectF(0, 0, 0, 0);
            touchZoomMidpoint = new PointF(0, 0);
        }

        /**
         * Called from the render thread after rendering.
         */
        private void draw() {
            Canvas c = null;
            try {
                // lockCanvas returns null when the surface is not available, and the pass is then
                // skipped; the finally block posts the canvas even if drawing throws.
                c = surfaceHolder.lockCanvas(null);
                if (c == null)
                    return;
                synchronized (surfaceHolder) {
                    // A translucent grey fill covers the whole surface first, replacing the last
                    // frame wherever the page bitmap does not reach.
                    c.drawARGB(150, 125, 125, 125);
                    c.drawBitmap(bitmap, srcRect, desRect, null);
                    if (selectionMode)
                        drawSelectionRect(c);
                }
            } finally {
                if (c != null)
                    surfaceHolder.unlockCanvasAndPost(c);
            }
        }

        /*
         * Draws selection box over the Pixel View
         */
        private void drawSelectionRect(Canvas c) {
            // Example with a 20x30 cursor and selection (100,200)-(150,250): offset 15, the left
            // cursor is drawn at (80,170), and with a 30-high right cursor the blue rectangle
            // spans (100,200)-(150,220).
            int leftCursorOffset = leftSelectionCursor.getHeight() / 2;
            int startX = selectionRange.left;
            int startY = selectionRange.top - leftCursorOffset;
            int endX = selectionRange.right;
            int endY = selectionRange.bottom - leftCursorOffset;
            // left cursor drawn to the left of the selection rectangle by
            // offsetting its x by the width of itself.
            int offsetX = startX - leftSelectionCursor.getWidth();
            int offsetY = startY - leftCursorOffset;
            // create a paint object to draw the semi-transparent
            // selection with
            Paint mask = new Paint();
            mask.setStyle(Paint.Style.FILL_AND_STROKE);
            mask.setAntiAlias(false);
            // set the selection color
            mask.setColor(Color.BLUE);
            // set some transparency
            mask.setAlpha(170);
            // draw the left cursor onto the canvas
            c.drawBitmap(leftSelectionCursor, offsetX, offsetY, mask);

            // bottom of the rectangle ends at the center of the right cursor
            offsetY = endY - rightSelectionCursor.getHeight() / 2;

            RectF r = new RectF();
            r.left = startX;
            r.top = selectionRange.top;
            r.right = endX;
            r.bottom = offsetY;
            // render a rectangle in the selected area, make it blue and
            // semi-transparent
            c.drawRect(r, mask);

        }

        /**
         * Needs at least two pointers; the result is the average of pointers 0 and 1.
         */
        private void midpoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        private void scalePageToScreen() {
            // Takes the smaller ratio so the whole page fits, then centres it. A 1080x1920 screen
            // and a 612x792 page give scale 1.7647, page 1080x1398 and origin (0, 261).
            float tempPageScaleWidth = (float) this.screenWidth / adapter.getCurrentPageWidth();
            float tempPageScaleHeight = (float) this.screenHeight / adapter.getCurrentPageHeight();
            synchronized (this) {
                if (tempPageScaleWidth < tempPageScaleHeight)
                    this.pageScale = tempPageScaleWidth;
                else
                    this.pageScale = tempPageScaleHeight;
                this.pageWidth = (int) (adapter.getCurrentPageWidth() * this.pageScale + 0.5);
                this.pageHeight = (int) (adapter.getCurrentPageHeight() * this.pageScale + 0.5);
                this.pageOriginX = (this.screenWidth - this.pageWidth) / 2;
                this.pageOriginY = (this.screenHeight - this.pageHeight) / 2;
            }
        }

        /**
         * Clamps so the page always crosses the screen's centre lines. With screen width 1080 and
         * page width 2000, x = -1600 puts the right edge at 400 < 540, so x becomes -1460; a
         * redraw is requested either way.
         */
        private void setPageOriginTo(int x, int y) {
            int _x = x;
            int _y = y;
            if (x + pageWidth < screenWidth / 2)
                _x = 0 - pageWidth + screenWidth / 2;
            else if (x > screenWidth / 2)
                _x = screenWidth / 2;

            if (y + pageHeight < screenHeight / 2)
                _y = 0 - pageHeight + screenHeight / 2;
            else if (y > screenHeight / 2)
                _y = screenHeight / 2;

            if (_x != pageOriginX || _y != pageOriginY) {
                pageOriginX = _x;
                pageOriginY = _y;
            }
            redraw();
        }

        private void setPageScaleTo(float scale, PointF pt) {
            // The page coordinate currently under pt, so that the same page point can be kept
            // under the fingers after rescaling.
            float currentRatioX = (pt.x - (float) pageOriginX) / pageScale;
            float currentRatioY = (pt.y - (float) pageOriginY) / pageScale;
            synchronized (this) {
                float _tempPageWidth = adapter.getCurrentPageWidth() * scale;
                this.pageWidth = (int) (_tempPageWidth + 0.5);
                // The page may not shrink below half the screen width or half the screen height;
                // the scale is raised to meet whichever limit applies.
                if (pageWidth < screenWidth / 2) {
                    _tempPageWidth = (float) (screenWidth / 2);
                    scale = _tempPageWidth / adapter.getCurrentPageWidth();
                    _tempPageWidth = adapter.getCurrentPageWidth() * scale;
                    this.pageWidth = (int) (_tempPageWidth + 0.5);
                }
                float _tempPageHeight = adapter.getCurrentPageHeight() * scale;
                this.pageHeight = (int) (_tempPageHeight + 0.5);
                if (pageHeight < screenHeight / 2) {
                    _tempPageHeight = (float) (screenHeight / 2);
                    scale = _tempPageHeight / adapter.getCurrentPageHeight();
                    _tempPageWidth = adapter.getCurrentPageWidth() * scale;
                    this.pageWidth = (int) (_tempPageWidth + 0.5);
                    _tempPageHeight = adapter.getCurrentPageHeight() * scale;
                    this.pageHeight = (int) (_tempPageHeight + 0.5);
                }
                pageScale = scale;
                float newRatioX = (float) pageWidth / adapter.getCurrentPageWidth();
                float newRatioY = (float) pageHeight / adapter.getCurrentPageHeight();
                // Example: origin 0, scale 2 and pt.x 400 give page x 200; at scale 3 the origin
                // becomes 400 - 600 = -200, so page x 200 stays at screen x 400, unless
                // setPageOriginTo then clamps it.
                setPageOriginTo((int) (pt.x - newRatioX * currentRatioX + 0.5), (int) (pt.y - newRatioY * currentRatioY + 0.5));
            }

        }

        /**
         * Euclidean distance between pointers 0 and 1.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        public boolean onTouchEvent(MotionEvent event) {
            if (this.lastevent == null)
                this.lastevent = event;

            // The mask strips the pointer index bits, so the pointer down and up actions match for
            // any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; after a pinch, the remaining finger does
                // not resume dragging.
                if (this.touchMode != NONE) {
                    this.touchMode = NONE;
                    return true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                this.touchMode = DRAG;
                this.touchDragStartX = event.getX();
                this.touchDragStartY = event.getY();
                this.touchInitialOriginX = this.pageOriginX;
                this.touchInitialOriginY = this.pageOriginY;
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                this.touchInitialSpacing = spacing(event);
                // Fingers closer than 10 px leave the mode unchanged, which also keeps the zoom
                // ratio's divisor away from near zero.
                if (this.touchInitialSpacing > 10f) {
                    this.touchInitialScale = this.pageScale;
                    this.touchMode = ZOOM;
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (this.touchMode == DRAG) {

                    if (PDFPixelView.this.selectionMode) {

                        // The selection only grows while the finger is right of where it started.
                        // It is repainted by the render thread.
                        if (event.getX() > selectionStartX) {
                            PDFPixelView.this.selectionRange.right = (int) event.getX();
                            PDFPixelView.this.selectionRange.bottom = (int) event.getY();
                            redraw();
                        }
                    } else {
                        // The pan is measured from the origin at touch down, and setPageOriginTo
                        // clamps the result.
                        setPageOriginTo(this.touchInitialOriginX + (int) (event.getX() - this.touchDragStartX),
                                this.touchInitialOriginY + (int) (event.getY() - this.touchDragStartY));
                    }

                    return true;
                }
                if (this.touchMode == ZOOM) {
                    float newDist = spacing(event);

                    if (newDist > 10f) {
                        // For example, a starting scale of 1.5 with spacing growing from 200 to
                        // 300 asks for scale 2.25.
                        float _tempScale = this.touchInitialScale * newDist / this.touchInitialSpacing;
                        this.midpoint(this.touchZoomMidpoint, event);
                        setPageScaleTo(_tempScale, this.touchZoomMidpoint);
                        return true;
                    }
                }

                break;
            }

            // Unclaimed events return false so the view's default handling runs.
            return false;
        }

        /**
         * Several requests made before the thread wakes set the same flag and lead to a single
         * render pass.
         */
        public void redraw() {
            synchronized (this) {
                this.status = STATUS_DRAW;
                this.notify();
            }
        }

        @Override
        public void run() {
            // After a wake-up, continue re-tests running, so a wake-up from shutdown exits without
            // rendering.
            while (running) {
                synchronized (this) {
                    if (this.status == STATUS_WAIT) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }

                        continue;
                    }
                    // Requests arriving during this pass set STATUS_DRAW again and cause another pass.
                    this.status = STATUS_WAIT;
                }

                // 1. check screen size and page size
                int sw = this.screenWidth;
                int sh = this.screenHeight;
                int pw = this.pageWidth;
                int ph = this.pageHeight;

                // 2. calculate rendering region
                int rw = sw;
                int rh = sh;
                // rx and ry are where the visible part starts within the scaled page. Example: pw
                // 2000, sw 1080 and origin -1460 give rx 1460; that overruns the page by 540, so
                // rx becomes 920 and srcRect.left becomes 540.
                int rx = -this.pageOriginX;
                int ry = -this.pageOriginY;
                if (rx < 0)
                    rx = 0;
                if (pw <= sw)
                    rw = pw;
                else
                    rw = sw;
                srcRect.left = 0;
                if (rx + rw > pw) {
                    srcRect.left += rx + rw - pw;
                    rx = pw - rw;
                }

                if (ry < 0)
                    ry = 0;
                if (ph <= sh)
                    rh = ph;
                else
                    rh = sh;
                srcRect.top = 0;
                if (ry + rh > ph) {
                    srcRect.top += ry + rh - ph;
                    ry = ph - rh;
                }

                // 3. calculate displaying region
                desRect.left = (float) this.pageOriginX;
                if (desRect.left < 0)
                    desRect.left = 0;
                desRect.top = (float) this.pageOriginY;
                if (desRect.top < 0)
                    desRect.top = 0;

                desRect.right = desRect.left + rw;
                srcRect.right = srcRect.left + rw;
                // Each trim removes the same amount from source and destination, keeping the copy
                // 1:1. In the example above, srcRect.right goes from 1620 to 1080 and
                // desRect.right from 1080 to 540.
                if (srcRect.right > this.screenWidth) {
                    desRect.right -= (srcRect.right - this.screenWidth);
                    srcRect.right -= (srcRect.right - this.screenWidth);
                }

                if (desRect.right > this.screenWidth) {
                    srcRect.right -= (desRect.right - this.screenWidth);
                    desRect.right -= (desRect.right - this.screenWidth);
                }

                desRect.bottom = desRect.top + rh;
                srcRect.bottom = srcRect.top + rh;
                if (srcRect.bottom > this.screenHeight) {
                    desRect.bottom -= (srcRect.bottom - this.screenHeight);
                    srcRect.bottom -= (srcRect.bottom - this.screenHeight);
                }

                if (desRect.bottom > this.screenHeight) {
                    srcRect.bottom -= (desRect.bottom - this.screenHeight);
                    desRect.bottom -= (desRect.bottom - this.screenHeight);
                }

                // 4. do render the page to bitmap
                if (bitmap == null || bitmap.getWidth() != rw || bitmap.getHeight() != rh)
                    bitmap = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
                // The adapter draws the region (rx, ry, rw, rh) of the page, scaled to pw x ph,
                // into the bitmap.
                adapter.render(bitmap, pw, ph, rx, ry, rw, rh);

                // 5. draw to the surface
                draw();
            }
        }

        public void setScreenSize(int w, int h) {
            this.screenWidth = w;
            this.screenHeight = h;
        }

        /**
         * Setting STATUS_DRAW and notifying wakes a thread blocked in wait, which then sees
         * running false and exits.
         */
        public void shutdown() {
            synchronized (this) {
                this.running = false;
                this.status = STATUS_DRAW;
                this.notify();
            }
        }

    }

}
