package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;

import java.io.File;

/**
 * A video of the book full screen, with playback controls. "VIDEOPATHSTREAM" is a URL, or a path
 * in the book's content folder as the page names it.
 */
public class FullScreenVideoAAo extends Activity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String source = getIntent().getStringExtra("VIDEOPATHSTREAM");
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(source.contains("://") ? Uri.parse(source)
				: Uri.fromFile(new File(EPUBManager.getInstance().getRootPathWithoutInitial(), source)));
		videoView.start();
	}
}
