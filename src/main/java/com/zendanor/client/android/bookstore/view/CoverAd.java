/*
 * An ImageView that draws a book cover bitmap scaled to fit a container size, centred horizontally
 * and aligned to the bottom of the view, and optionally faded by an alpha value. Over the cover it
 * can draw a "waiting" text and a download percentage with an animated spinner. Owners drive it
 * through setters; the cover, progress and flag setters force a redraw, but the container-size
 * setters do not. While the progress overlay is on, each onDraw advances the spinner frame and
 * posts another invalidate 350 ms later, so the animation keeps looping until the flag is cleared.
 * Text and spinner offsets depend on BaseActivity.config_change and on screen density.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.lexisnexis.lexread.R;

public class CoverAd extends ImageView {

	/**
	 * Set to the default cover in init, which every constructor calls, and setCover falls back to
	 * the same drawable on null, so onDraw always has a bitmap to scale.
	 */
	private Bitmap cover;
	private boolean showDownloadProgressView = false;
	private boolean waiting = false;
	/**
	 * Only minDownloadProgress is drawn, as the percentage; the maximum is stored but not used
	 * when drawing.
	 */
	private int minDownloadProgress = 0, maxDownloadProgress = 0;
	Handler handler;
	/**
	 * Target cover size before it is fitted to the view; both are 0 until the setters are called.
	 */
	private int containerHeight;
	private int containerWidth;

	/**
	 * Zero draws the cover with no Paint; a positive value draws it through a filtered Paint with
	 * that alpha.
	 */
	private int alpha;
	
	int coverHeight;
	int coverWidth;
	int viewWidth;
	int viewHeight;
	float aspectRatio;

	public CoverAd(Context context) {
		super(context);
		init();
	}

	public CoverAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		handler = new Handler();
		cover = BitmapFactory.decodeResource(getResources(),
				R.drawable.store_deafult_book);

	}

	public int getContainerHeight() {
		return containerHeight;
	}

	public int getContainerWidth() {
		return containerWidth;
	}

	public int getMaxDownloadProgress() {
		return maxDownloadProgress;
	}

	public int getMinDownloadProgress() {
		return minDownloadProgress;
	}

	public boolean isEnableDownloadProgress() {
		return showDownloadProgressView;
	}

	public boolean isShowDownloadProgressView() {
		return showDownloadProgressView;
	}

	/**
	 * Sixteen spinner frames, cycled by frameIndex.
	 */
	int[] progressFrames = { R.drawable.progress_one,
			R.drawable.progress_two, R.drawable.progress_three,
			R.drawable.progress_four, R.drawable.progress_five,
			R.drawable.progress_6, R.drawable.progress_7,
			R.drawable.progress_8, R.drawable.progress_9,
			R.drawable.progress_10, R.drawable.progress_11,
			R.drawable.progress_12, R.drawable.progress_13,
			R.drawable.progress_14, R.drawable.progress_15,
			R.drawable.progress_16 };
	/**
	 * Static, so every CoverAd on screen advances and shares the same frame counter.
	 */
	static int frameIndex;

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Shared by the waiting text, the percentage text and the spinner bitmap.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setTextSize(18);
		paint.setTypeface(Typeface.SANS_SERIF);

		Rect d = new Rect();
		getDrawingRect(d);
		RectF rect = new RectF();

		coverWidth = getContainerWidth();
		coverHeight = getContainerHeight();

		viewWidth = getWidth();
		viewHeight = getHeight();

		// Example: container 200x300 in a 150x400 view gives a ratio of 0.667; the width is
		// clamped to 150, the height becomes 225, which fits under 400; left = 0 and top = 400 -
		// 225 = 175.
		aspectRatio = (float) coverWidth / coverHeight;

		// Fit the cover inside the view while keeping its aspect ratio.
		if (coverWidth > viewWidth ) {
			coverWidth = viewWidth ;
			coverHeight = (int) (coverWidth / aspectRatio);
			// A wide, short view can still overflow in height after the width clamp, so the height
			// is clamped again and the width is recomputed from the ratio.
			if (coverHeight > viewHeight) {
				coverHeight = viewHeight;
				coverWidth = (int) (coverHeight * aspectRatio);
			}
		} else if (coverHeight > viewHeight) {
			coverHeight = viewHeight;
			coverWidth = (int) (coverHeight * aspectRatio);

		}


		rect.left = ((viewWidth ) - coverWidth) / 2 ;
		rect.right = viewWidth - (( coverWidth ) - viewWidth) / 2;

		// The bottom edge matches the view, so any spare height stays above the cover.
		rect.top = viewHeight - coverHeight;
		rect.bottom = viewHeight;

		// Draw the cover with the set alpha, if any.
		if (alpha > 0) {
			Paint coverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			coverPaint.setAlpha(alpha);

			// Scaled to the fitted size on every draw, without filtering, and placed at the
			// computed left and top.
			canvas.drawBitmap(Bitmap.createScaledBitmap(cover, coverWidth,coverHeight, false), rect.left, rect.top, coverPaint); 
		} else {
			try {
				canvas.drawBitmap(Bitmap.createScaledBitmap(cover, coverWidth,coverHeight, false), rect.left, rect.top, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}	
		// The two config_change branches differ only in x offsets: default-density waiting text at
		// g - 6 rather than g, percentage at width*40/94 rather than width*40/90, and spinner at
		// width/4 + 2 rather than + 12.
		if (!BaseActivity.config_change) {
			if (waiting) { 
				int one = R.string.waiting, g, h;
				String readText;
				Resources res = getResources();
				int densityDpi = res.getDisplayMetrics().densityDpi;
				// Densities 160 and 213 place the text at a fifth of the width minus 10; every
				// other density uses a third of the width.
				switch (densityDpi) {
				case 160:
				case 213:
					readText = getResources().getString(one);
					g = getWidth() / 5;
					h = getHeight() / 2;
					canvas.drawText(readText, g - 10, h, paint);
					break;
				default:
					readText = getResources().getString(one);
					g = getWidth() / 3;
					h = getHeight() / 2;
					canvas.drawText(readText, g - 6, h, paint);
				}
			}
			if (showDownloadProgressView) {
				int k = getWidth() * 40 / 94;
				int l = (getHeight() / 2) - 4;
				canvas.drawText(minDownloadProgress + "%", k, l, paint);
				// Wrapped before indexing, so the post-increment below always reads a valid frame
				// in 0..15.
				if (frameIndex >= progressFrames.length)
					frameIndex = 0;
				try {
					canvas.drawBitmap(BitmapFactory.decodeResource(
							getResources(), progressFrames[frameIndex++]),
							(getWidth() / 4) + 2, (getHeight() / 3) + 11, paint);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Runnable r = new Runnable() {
					public void run() {
						CoverAd.this.invalidate();
					}
				};
				// Each draw posts the next redraw; once showDownloadProgressView is false, draws
				// stop posting, though a redraw already posted still runs once.
				handler.postDelayed(r, 350);
			}
		}
		if (BaseActivity.config_change) {
			if (waiting) { 
				int one = R.string.waiting, g, h;
				String readText;
				Resources res = getResources();
				int densityDpi = res.getDisplayMetrics().densityDpi;
				switch (densityDpi) {
				case 160:
				case 213:
					readText = getResources().getString(one);
					g = getWidth() / 5;
					h = getHeight() / 2;
					canvas.drawText(readText, g - 10, h, paint);
					break;
				default:
					readText = getResources().getString(one);
					g = getWidth() / 3;
					h = getHeight() / 2;
					canvas.drawText(readText, g, h, paint);
				}
			}
			if (showDownloadProgressView) {
				int k = getWidth() * 40 / 90;
				int l = (getHeight() / 2) - 4;
				canvas.drawText(minDownloadProgress + "%", k, l, paint);
				if (frameIndex >= progressFrames.length)
					frameIndex = 0;
				try {
					canvas.drawBitmap(BitmapFactory.decodeResource(
							getResources(), progressFrames[frameIndex++]),
							(getWidth() / 4) + 12, (getHeight() / 3) + 11,
							paint);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Runnable r = new Runnable() {
					public void run() {
						CoverAd.this.invalidate();
					}
				};
				handler.postDelayed(r, 350);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Kept so onDraw can apply it to the bitmap paint, and also passed on to ImageView.
		this.alpha = alpha;
		super.setAlpha(alpha);
	}

	/**
	 * Takes effect on the next draw; this setter and setContainerWidth do not call invalidate.
	 */
	public void setContainerHeight(int containerHeight) {
		this.containerHeight = containerHeight;
	}

	public void setContainerWidth(int containerWidth) {
		this.containerWidth = containerWidth;
	}

	/**
	 * Null falls back to the default cover drawable.
	 */
	public void setCover(Bitmap cover) {
		if (cover == null) {
			cover = BitmapFactory.decodeResource(getResources(),R.drawable.store_deafult_book);
		}
		this.cover = cover;
		invalidate();
	}

	public void setMaxDownloadProgress(int maxDownloadProgress) {
		this.maxDownloadProgress = maxDownloadProgress;
		invalidate();
	}

	public void setMinDownloadProgress(int minDownloadProgress) {
		this.minDownloadProgress = minDownloadProgress;
		invalidate();
	}

	public void setShowDownloadProgressView(boolean showDownloadProgressView) {
		this.showDownloadProgressView = showDownloadProgressView;
		invalidate();
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
		invalidate();
	}

}
