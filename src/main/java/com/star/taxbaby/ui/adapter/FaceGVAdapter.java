/*
 * Backs a grid of face images whose file names come from the given list; each cell decodes the
 * asset at "p/" plus the name and also shows that path as text. Inflation and asset access use the
 * application context from BaseApplication, and the constructor's context argument is not stored.
 * Cells are recycled through a holder kept in the view's tag.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceGVAdapter extends BaseAdapter {

	private List<String> list;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		// Only a newly inflated cell looks up and caches its two views; a recycled cell gets its
		// holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.face_image, null);
			hodler = new ViewHodler();
			hodler.iv = convertView.findViewById(R.id.face_img);
			hodler.tv = convertView.findViewById(R.id.face_text);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHodler) convertView.getTag();
		}
		// The asset stream is closed once decoded.
		try (InputStream in = BaseApplication.getContext().getAssets().open("p/"+list.get(position))) {
			// decodeStream returns null for data it cannot decode, leaving the ImageView without a
			// bitmap; a missing asset throws IOException and skips setImageBitmap.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			hodler.iv.setImageBitmap(bitmap);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The label repeats the asset path, so the name a.png shows as p/a.png.
		hodler.tv.setText("p/"+list.get(position));
		return convertView;
	}

	class ViewHodler{
		ImageView iv;
		TextView tv;
	}
}
