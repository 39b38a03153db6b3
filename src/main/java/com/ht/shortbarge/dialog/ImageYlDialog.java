/*
 * A full-screen DialogFragment that loads the imgpath argument with Picasso, by URL when the path
 * starts with "http" and as a local file otherwise, on a black background. A tap anywhere on the
 * image closes it.
 */
package com.ht.shortbarge.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片预览：全屏显示参数imgpath（本地路径或网址）的图片，点击关闭
 */
public class ImageYlDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is built, for the full-screen theme
		// to apply.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView img = new ImageView(getActivity());
		img.setBackgroundColor(Color.BLACK);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The arguments must include a non-null imgpath string.
		String path = getArguments().getString("imgpath");
		Picasso picasso = Picasso.with(getActivity());
		(path.startsWith("http") ? picasso.load(path) : picasso.load(new File(path))).into(img);
		return img;
	}
}
