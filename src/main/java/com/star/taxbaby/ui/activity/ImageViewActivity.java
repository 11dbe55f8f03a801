/*
 * Shows one image full screen from the "src" extra, loaded by ImageLoaderHelper into a PhotoView
 * that is then enabled for gestures; a single tap closes the screen.
 */
package com.star.taxbaby.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.star.taxbaby.R;
import com.star.taxbaby.util.ImageLoaderHelper;

public class ImageViewActivity extends Activity{
	PhotoView photoView;
	Info mInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_image_view);
		photoView = findViewById(R.id.photoview);
		String imageSrc=getIntent().getStringExtra("src");
		ImageLoaderHelper.getImageLoaderHelper().loadImage(imageSrc,photoView);
		photoView.enable();
		photoView.setOnClickListener(v -> {
			finish();
		});
	}
}
