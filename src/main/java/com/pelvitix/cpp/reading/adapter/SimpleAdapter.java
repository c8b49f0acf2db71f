/*
 * Shows the recommended-book list in a RecyclerView. Each SimpleViewHolder caches a row's name,
 * cover, author and info views once, and onBindViewHolder fills them from mData and wires a click
 * that opens BookDetailActivity with the item parcelled under "bookInfo". restData replaces the
 * list and addData appends to it, each followed by notifyDataSetChanged so the RecyclerView
 * rebinds every row.
 */
package com.pelvitix.cpp.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.view.BookDetailActivity;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {

    private final Context mContext;
    private ArrayList<RecommendBookInfo> mData;
    public static final int LAST_POSITION = -1;
    public SimpleAdapter(Context context, ArrayList<RecommendBookInfo> data ) {
        mContext = context;
        // A null list yields an empty adapter, so getItemCount still works before any data
        // arrives.
        if (data != null) {
            mData=new ArrayList<RecommendBookInfo>(data);
        }else{
        	mData=new ArrayList<RecommendBookInfo>();
        }
    }
    /**
     * Unlike the constructor, this copies data with no null check, so data must not be null.
     */
    public void restData(ArrayList<RecommendBookInfo> data){
    	mData=new ArrayList<RecommendBookInfo>(data);
        notifyDataSetChanged();
    }
    public void addData(ArrayList<RecommendBookInfo> data){
    	// Appends to the existing list in place, so new items follow the current ones at the end.
    	mData.addAll(data);
        notifyDataSetChanged();
    }
    public void removeData(Boolean upDown){
    	if(upDown){
    		
    	}
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false gives the row the parent's layout params without
        // attaching it, since RecyclerView attaches rows itself.
        final View view = LayoutInflater.from(mContext)
                .inflate(R.layout.shop_list_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        RecommendBookInfo item=mData.get(position);
        holder.bookName.setText(item.getBookname());
        ReadingApplication.imageLoader.displayImage(
        		item.getBookCover(), holder.cover, ReadingApplication.options);
        holder.author.setText(item.getAuthor());
        holder.info.setText(item.getBookInfo());

        holder.mView.setOnClickListener(new View.OnClickListener() {//设置item监听
            @Override
            public void onClick(View v) {
            	// The click reads mData at the position captured when this row was last bound.
            	Intent intent=new Intent(mContext, BookDetailActivity.class);
        		Bundle bundle=new Bundle();
        		bundle.putParcelable("bookInfo", mData.get(position));
        		intent.putExtras(bundle);
        		mContext.startActivity(intent);
            }
        });        
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView bookName;
        public final ImageView cover;
        public final TextView author;
        public final TextView info;
        
        /**
         * The four lookups run once per inflated row, so onBindViewHolder only has to set text and
         * images.
         */
        public SimpleViewHolder(View view) {
            super(view);
            mView = view;
            bookName = (TextView) mView.findViewById(R.id.book_name);
            author=(TextView) mView
					.findViewById(R.id.book_author);
            cover = (ImageView) view.findViewById(R.id.button_book_cover);
            info=(TextView) mView
					.findViewById(R.id.book_info);
        }

    }
}
