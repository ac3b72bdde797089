/*
 * Shows one book image from the intent's image path with pinch zoom, and applies the reader
 * brightness saved in GoogleVersionPreferences to this window. The views, image and zoom attacher
 * are set up once in onCreate, while onResume sets the brightness and the click listeners. Tapping
 * the back button or the touch frame goes back, and finish closes with a slide to the right.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageNormal extends Activity {
	public static final String EPUB_IMAGE_PATH_NORMAL = "ImagePath";
	private GoogleVersionPreferences mGooglePreferences;

	WindowManager.LayoutParams layoutParams;

	public ImageView backButton;
	public LinearLayout touch_frame;
	final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
	final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	public ImageView mZoomTopView;
	private PhotoViewAttacher mAttacher;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	}

	public void makeInvisible() {

		// Toggles the back button between visible and gone with a one-second fade; an INVISIBLE
		// button is left alone.
		if (backButton.getVisibility() == View.VISIBLE) {
			backButton.startAnimation(fadeOutAnimation);
			backButton.setVisibility(View.GONE);

		} else if (backButton.getVisibility() == View.GONE) {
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
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epubreadertap_image);
		fadeInAnimation.setDuration(1000);
		fadeOutAnimation.setDuration(1000);
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(this);
		// Kept so that onResume can change the screen brightness and write the attributes back to
		// the window.
		layoutParams = this.getWindow().getAttributes();
		mZoomTopView = (ImageView) findViewById(R.id.epubreader_image_norm);
		backButton = (ImageView) findViewById(R.id.backButton_norm);
		touch_frame = (LinearLayout) findViewById(R.id.touch_layout);

		Uri uri = Uri.parse(getIntent().getExtras().getString(
				EPUB_IMAGE_PATH_NORMAL));
		mZoomTopView.setImageURI(uri);
		mAttacher = new PhotoViewAttacher(mZoomTopView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		// Read again on each resume so a brightness changed elsewhere takes effect when returning
		// here.
		layoutParams.screenBrightness = mGooglePreferences
				.getReaderBrightness();
		getWindow().setAttributes(layoutParams);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A tap anywhere on the touch frame leaves the screen, the same as the back button.
		touch_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		super.onResume();
	}
}
