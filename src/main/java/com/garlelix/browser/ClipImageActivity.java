/*
 * Crop screen that decodes the image at the path passed under the Constants.BGFILEDIR extra and
 * shows it in a ClipImageView. The title button clips the image, encodes it as JPEG at quality 100
 * and saves the bytes under Constants.BGFILEDIR plus the "name" extra. It then returns the bytes
 * and the name with RESULT_OK. The decoded bitmap is recycled when the activity is destroyed.
 */
package com.garlelix.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.PicDecodeFile;
import com.garlelix.browser.view.ClipImageView;

import java.io.ByteArrayOutputStream;

public class ClipImageActivity extends Activity {

	private ClipImageView imageView;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clipimage);
		TextView title_msg = (TextView) findViewById(R.id.title_msg);
		title_msg.setText("编辑主题");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_fvn = (TextView) findViewById(R.id.title_fvn);
		title_fvn.setText("裁剪");
		title_fvn.setVisibility(View.VISIBLE);
		imageView = (ClipImageView) findViewById(R.id.src_pic);
		String filePath = getIntent().getStringExtra(Constants.BGFILEDIR);
		// BitmapFactory.decodeFile returns null when the path is missing or cannot be decoded.
		bitmap = BitmapFactory.decodeFile(filePath);
		imageView.setImageBitmap(bitmap);


		title_fvn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = getIntent().getStringExtra("name");
						Bitmap bitmap2 = imageView.clip(bitmap);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] jpeg = baos.toByteArray();
						// Constants.BGFILEDIR serves both as the intent extra key and as the
						// prefix of the saved path.
						PicDecodeFile.saveBitmapToFile(ClipImageActivity.this,Constants.BGFILEDIR.concat(name),jpeg);
						Intent intent = new Intent();
						intent.putExtra("bitmap",jpeg);
						intent.putExtra("name",name);
						setResult(RESULT_OK, intent);
						ClipImageActivity.this.finish();
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the decoded source is recycled here. The clipped bitmap2 is left to the garbage
		// collector.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
