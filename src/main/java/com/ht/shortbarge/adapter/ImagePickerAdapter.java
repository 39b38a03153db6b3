/*
 * Shows a private copy of the image list as RecyclerView rows and adds one add-button row when
 * isAdded is set. A click reports the image index, or TaskPicUpActivity.IMAGE_ITEM_ADD for the add
 * row, to the listener. setImages decides the add row from maxImgCount, while setImagesNoAdd and
 * clear always leave it out.
 */
package com.ht.shortbarge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ht.shortbarge.R;
import com.ht.shortbarge.TaskPicUpActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格: 已选图片(服务器地址或本地文件), 不足 maxImgCount 张时末尾加一个添加按钮
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageHolder> {
	private Context mContext;
	private int maxImgCount;
	private List<ImageItem> mData = new ArrayList<>();
	/** 末尾是否有添加按钮 */
	private boolean isAdded;
	private OnRecyclerViewItemClickListener listener;

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
		this.mContext = context;
		this.maxImgCount = maxImgCount;
		setImages(data);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.listener = listener;
	}

	public void setImages(List<ImageItem> data) {
		// Copying means later changes to the caller's list do not change the rows without another
		// set call.
		mData = new ArrayList<>(data);
		// With maxImgCount 9, eight images give nine rows including the add row; nine images give
		// nine rows and no add button.
		isAdded = mData.size() < maxImgCount;
		notifyDataSetChanged();
	}

	public void setImagesNoAdd(List<ImageItem> data) {
		mData = new ArrayList<>(data);
		isAdded = false;
		notifyDataSetChanged();
	}

	public void clear() {
		mData = new ArrayList<>();
		isAdded = false;
		notifyDataSetChanged();
	}

	public List<ImageItem> getImages() {
		// Returns a copy, so callers editing it do not change what is shown.
		return new ArrayList<>(mData);
	}

	@Override
	public int getItemCount() {
		return mData.size() + (isAdded ? 1 : 0);
	}

	@Override
	public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_image, parent, false));
	}

	@Override
	public void onBindViewHolder(ImageHolder holder, int position) {
		// The click target is worked out at bind time and captured for the click handler.
		final int clickPosition;
		Picasso picasso = Picasso.with(mContext);
		// Only one extra row can exist, so any position past the data is the add row.
		if (position >= mData.size()) {
			// A recycled holder may still have an image request pending, so it is cancelled to
			// keep it from replacing the add icon later.
			picasso.cancelRequest(holder.ivImg);
			holder.ivImg.setImageResource(R.mipmap.img_add);
			clickPosition = TaskPicUpActivity.IMAGE_ITEM_ADD;
		} else {
			// 服务器图片按地址加载, 本地图片按文件加载
			String path = mData.get(position).path;
			RequestCreator request = path.startsWith("http") ? picasso.load(path) : picasso.load(new File(path));
			request.fit().centerCrop().into(holder.ivImg);
			clickPosition = position;
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, clickPosition);
				}
			}
		});
	}

	static class ImageHolder extends RecyclerView.ViewHolder {
		ImageView ivImg;

		ImageHolder(View view) {
			super(view);
			ivImg = (ImageView) view.findViewById(R.id.iv_img);
		}
	}
}
