/*
 * Shows one book image full screen with pinch zoom from PhotoViewAttacher, plus an HTML-rendered
 * label and caption taken from the launching intent's extras. onCreate only sets the layout and
 * the one-second fade durations. onResume finds the views, loads the image URI and builds a new
 * attacher, cleaning up any earlier one. Tapping the photo fades the label, caption and back
 * button out or back in together, and closing slides the screen out to the right.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageEnhanced extends Activity {
	private PhotoViewAttacher mAttacher;
	public ImageView mZoomTopView;
	public static final String EPUB_IMAGE_PATH = "ImagePath";
	public static final String EPUB_IMAGE_CAPTION = "ImageCaption";
	public static final String EPUB_IMAGE_LABEL = "ImageLabel";
	public TextView captionView;
	public TextView figlabeView;
	public ImageView backButton;
	/**
	 * One pair of animations is shared by all three views in makeInvisible; their durations are
	 * set in onCreate.
	 */
	final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
	final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			makeInvisible();
		}
	}

	/**
	 * Toggles only when all three views share one visibility; a mixed or INVISIBLE state leaves
	 * everything as it is.
	 */
	public void makeInvisible() {

		if (captionView.getVisibility() == View.VISIBLE
				&& figlabeView.getVisibility() == View.VISIBLE
				&& backButton.getVisibility() == View.VISIBLE) {
			captionView.startAnimation(fadeOutAnimation);
			captionView.setVisibility(View.GONE);
			figlabeView.startAnimation(fadeOutAnimation);
			figlabeView.setVisibility(View.GONE);
			backButton.startAnimation(fadeOutAnimation);
			backButton.setVisibility(View.GONE);

		} else if (captionView.getVisibility() == View.GONE
				&& figlabeView.getVisibility() == View.GONE
				&& backButton.getVisibility() == View.GONE) {
			captionView.startAnimation(fadeInAnimation);
			captionView.setVisibility(View.VISIBLE);
			figlabeView.startAnimation(fadeInAnimation);
			figlabeView.setVisibility(View.VISIBLE);
			backButton.startAnimation(fadeInAnimation);
			backButton.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.epubreadertap_image1);
		fadeInAnimation.setDuration(1000);
		fadeOutAnimation.setDuration(1000);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases the attacher bound in the latest onResume.
		mAttacher.cleanup();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		mZoomTopView = (ImageView) findViewById(R.id.epubreader_image);
		captionView = (TextView) findViewById(R.id.epubreader_imagewebview1);
		figlabeView = (TextView) findViewById(R.id.epubreader_imagewebview);
		backButton = (ImageView) findViewById(R.id.backButton);

		String imagepath = getIntent().getExtras().getString(EPUB_IMAGE_PATH);
		String imageCaption = getIntent().getExtras().getString(
				EPUB_IMAGE_CAPTION);
		String ImageLabel = getIntent().getExtras()
				.getString(EPUB_IMAGE_LABEL);

		Uri uri = Uri.parse(imagepath);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Log.e("image description", ImageLabel);
		// Html.fromHtml turns markup in the label and caption into styled text.
		figlabeView.setText(Html.fromHtml(ImageLabel));
		Log.e("image description html", "" + Html.fromHtml(ImageLabel));
		captionView.setText(Html.fromHtml(imageCaption));
		mZoomTopView.setImageURI(uri);
		// onResume runs on every return to the activity, so the previous attacher is cleaned up
		// before a new one is bound to the same view.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
		mAttacher = new PhotoViewAttacher(mZoomTopView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		super.onResume();
	}
}
