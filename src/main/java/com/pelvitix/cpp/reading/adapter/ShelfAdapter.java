/*
 * Lays the shelf out as rows of three book slots, with at least four rows so an empty or short
 * shelf still fills the list. reflashData copies the books and derives the row count; getView
 * fills each row's slots from mdata in order. Each slot is either an add slot, for a negative id,
 * or a book with its cover or name and its reading progress. Each slot's view id is set to the
 * book's id, which onClick and onCreateContextMenu read back to open the reader, send MainActivity
 * message 9, or tag the context menu.
 */
package com.pelvitix.cpp.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.view.BookReadingActivity;
import com.pelvitix.cpp.reading.view.MainActivity;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class ShelfAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnCreateContextMenuListener {
	ArrayList<BookInfo> mdata;
	private int bookNumber = 0;
	private int totalRow = 0;
	private int realTotalRow = 0;
	/**
	 * One entry per row; the class never writes its elements, so they stay 0 and getCount uses
	 * only the array length.
	 */
	private int size[] = null;
	
	Context context;

	public ShelfAdapter(Context context, ArrayList<BookInfo> data) {
		this.context = context;
		reflashData(data);
	}

	public void reflashData(ArrayList<BookInfo> data) {
		this.mdata = new ArrayList<BookInfo>(data);
		bookNumber = mdata.size();
		// three books per shelf row, at least four rows
		totalRow = bookNumber % 3 > 0 ? bookNumber / 3 + 1 : bookNumber / 3;
		// Example: 7 books give 7 / 3 + 1 = 3 rows, raised here to 4; 13 books give 5 rows and
		// keep that.
		totalRow = totalRow < 4 ? 4 : totalRow;
		realTotalRow = totalRow;
		size = new int[totalRow];
	}

	@Override
	public int getCount() {
		// totalRow is never below 4, so this returns the row count from reflashData.
		return size.length > 4 ? size.length : 4;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not backed by single items, so this returns an int from size rather than a
		// BookInfo.
		return size[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.shelf_list_item, null);
		RelativeLayout buttonView = null;
		if (position < realTotalRow) {
			// Slots in this row are the smaller of 3 and the books left. With 7 books, row 2 gets
			// 7 - 6 = 1, and row 3 gets 7 - 9 = -2, so the loop skips it and the row shows as an
			// empty shelf.
			int buttonNum = bookNumber - position * 3 < 3 ? (bookNumber - position * 3)
					: 3;
			for (int i = 0; i < buttonNum; i++) {
				// Slot i of row position holds book position * 3 + i, so books fill the shelf left
				// to right, top to bottom.
				BookInfo item = mdata.get(position * 3 + i);
				String bookname = item.bookname;
				RecommendBookInfo recommend;
				int id = 0;
				// i picks which of the three slot views to fill; the three cases differ only in
				// their view ids.
				switch (i) {
				case 0:
					buttonView = (RelativeLayout) view
							.findViewById(R.id.button_1);
					id = item.id;
					// A negative id marks the add slot: it gets the add background, its exist
					// marker and progress text are hidden, and it gets no context menu.
					if (id < 0) {
						buttonView
								.setBackgroundResource(R.drawable.booklist_detail_select_add);
						view.findViewById(R.id.already_exist_1).setVisibility(
								View.INVISIBLE);
						view.findViewById(R.id.read_progress_1).setVisibility(
								View.INVISIBLE);
					} else {
						// A stored RecommendBookInfo for the nid supplies a cover image; without
						// one the slot falls back to the default cover plus the book name.
						recommend = NovelListHelper.getBookByNid(item.nid);
						if (recommend != null) {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.cover_1);
							imageView.setVisibility(View.VISIBLE);
							ReadingApplication.imageLoader.displayImage(
									recommend.getBookCover(), imageView,
									ReadingApplication.options);
						} else {
							buttonView
									.setBackgroundResource(R.drawable.cover_default_new);
							// When no cover exists, the name is cut at its first '.'; a name
							// without one shows whole.
							if (bookname.contains("."))
								bookname = bookname.substring(0,
										bookname.indexOf("."));
							TextView textview = (TextView) view
									.findViewById(R.id.book_name_1);
							textview.setText(bookname);
						}
						// Only real books get the long-press menu, whose entries carry this slot's
						// id.
						buttonView.setOnCreateContextMenuListener(this);
						TextView progress = (TextView) view
								.findViewById(R.id.read_progress_1);
						progress.setText(item.progress + "%");
					}

					break;
				case 1:
					buttonView = (RelativeLayout) view
							.findViewById(R.id.button_2);
					id = item.id;
					if (id < 0) {
						buttonView
								.setBackgroundResource(R.drawable.booklist_detail_select_add);
						view.findViewById(R.id.already_exist_2).setVisibility(
								View.INVISIBLE);
						view.findViewById(R.id.read_progress_2).setVisibility(
								View.INVISIBLE);
					} else {
						recommend = NovelListHelper.getBookByNid(item.nid);
						if (recommend != null) {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.cover_2);
							imageView.setVisibility(View.VISIBLE);
							ReadingApplication.imageLoader.displayImage(
									recommend.getBookCover(), imageView,
									ReadingApplication.options);
						} else {
							buttonView
									.setBackgroundResource(R.drawable.cover_default_new);
							if (bookname.contains("."))
								bookname = bookname.substring(0,
										bookname.indexOf("."));
							TextView textview = (TextView) view
									.findViewById(R.id.book_name_2);
							textview.setText(bookname);
						}
						buttonView.setOnCreateContextMenuListener(this);
						TextView progress = (TextView) view
								.findViewById(R.id.read_progress_2);
						progress.setText(item.progress + "%");
					}
					break;
				case 2:
					buttonView = (RelativeLayout) view
							.findViewById(R.id.button_3);
					id = item.id;
					if (id < 0) {
						buttonView
								.setBackgroundResource(R.drawable.booklist_detail_select_add);
						view.findViewById(R.id.already_exist_3).setVisibility(
								View.INVISIBLE);
						view.findViewById(R.id.read_progress_3).setVisibility(
								View.INVISIBLE);
					} else {
						recommend = NovelListHelper.getBookByNid(item.nid);
						if (recommend != null) {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.cover_3);
							imageView.setVisibility(View.VISIBLE);
							ReadingApplication.imageLoader.displayImage(
									recommend.getBookCover(), imageView,
									ReadingApplication.options);
						} else {
							buttonView
									.setBackgroundResource(R.drawable.cover_default_new);
							if (bookname.contains("."))
								bookname = bookname.substring(0,
										bookname.indexOf("."));
							TextView textview = (TextView) view
									.findViewById(R.id.book_name_3);
							textview.setText(bookname);
						}
						buttonView.setOnCreateContextMenuListener(this);
						TextView progress = (TextView) view
								.findViewById(R.id.read_progress_3);
						progress.setText(item.progress + "%");
					}
					break;
				}
				// buttonView is the slot the switch chose for this i; the id set on it is what
				// onClick and onCreateContextMenu read.
				buttonView.setVisibility(View.VISIBLE);
				buttonView.setId(id);
				buttonView.setOnClickListener(this);

			}
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only positive ids open BookReadingActivity, with the id passed as a string under
		// "bookid"; an id of 0 also takes the else branch.
		if (id > 0) {
			Intent intent = new Intent();
			intent.setClass(context, BookReadingActivity.class);
			intent.putExtra("bookid", String.valueOf(view.getId()));
			context.startActivity(intent);
		}else{
			// the "add book" slot has a negative id
			MainActivity.sendMessaget(9);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The slot's book id is passed as the menu order, so the selection handler can read it
		// back with MenuItem.getOrder(); item 0 is the details entry and item 1 deletes the book.
		menu.add(0, 0, v.getId(), "详细信息");
		menu.add(0, 1, v.getId(), "删除本书");
	}
}
