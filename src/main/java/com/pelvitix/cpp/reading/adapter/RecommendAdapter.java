/*
 * Backs a list of recommended books, each row showing a cover loaded through
 * ReadingApplication.imageLoader with the author, name and book info. Rows carry their position as
 * the view id, and onClick uses it to pick the RecommendBookInfo and open BookDetailActivity with
 * it parcelled under "bookInfo".
 */
package com.pelvitix.cpp.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.listener.RecommendListener;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.view.BookDetailActivity;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter implements View.OnClickListener{
	ArrayList<RecommendBookInfo> mdata;
	Context context;
	RecommendListener recommendListener;
	public void setRecommendListener(RecommendListener listener){
		recommendListener=listener;
	}
	/**
	 * Copies the given list so later edits by the caller do not change what rows show; it does not
	 * call notifyDataSetChanged, so the caller must do that for the list to redraw.
	 */
	public void reflashData(ArrayList<RecommendBookInfo> data) {
		this.mdata = new ArrayList<RecommendBookInfo>(data);
	}
	
	public void reflashData() {
		this.mdata = new ArrayList<RecommendBookInfo>(mdata);
	}
	
	public RecommendAdapter(Context context,
			ArrayList<RecommendBookInfo> data) {
		reflashData(data);
		this.context=context;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.shop_list_item, null);
		RecommendBookInfo item=mdata.get(position);
		ImageView cover = (ImageView) view
				.findViewById(R.id.button_book_cover);
		ReadingApplication.imageLoader.displayImage(
				mdata.get(position).getBookCover(), cover, ReadingApplication.options);
		TextView author = (TextView) view
				.findViewById(R.id.book_author);
		author.setText(item.getAuthor());
		TextView bookname = (TextView) view
				.findViewById(R.id.book_name);
		bookname.setText(item.getBookname());
		TextView bookinfo = (TextView) view
				.findViewById(R.id.book_info);
		bookinfo.setText(item.getBookInfo());
		// the view id carries the row position for onClick
		view.setId(position);
		view.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		// The id is the row position set in getView, so it indexes mdata directly; a view whose id
		// was not set that way would read the wrong book or throw.
		int id=v.getId();
		Intent intent=new Intent(context, BookDetailActivity.class);
		Bundle bundle=new Bundle();
		bundle.putParcelable("bookInfo", mdata.get(id));
		intent.putExtras(bundle);
		context.startActivity(intent);
		
	}
}
