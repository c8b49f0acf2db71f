/*
 * Backs a list of download tasks, one row per DownloadTaskModel, showing the book name and a
 * progress bar with cancel, pause and start buttons. getView writes each row's position into its
 * button group's id, and onClick reads it back from the clicked button's parent to find the model.
 * Every button sends an Intent through ReadingApplication.sendBroadCast with an addKey code and
 * the book info under "nid". Cancel also deletes the stored task and hands the removed model to
 * the Handler given to setHandler.
 */
package com.pelvitix.cpp.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.helper.DownloadTaskHelper;
import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class DownloadTaskAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Rows are found by index into this list, so it must match what the list view shows; both
	 * reflashData overloads replace it with a fresh copy.
	 */
	ArrayList<DownloadTaskModel> mdata;
	Context context;
	Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void reflashData(ArrayList<DownloadTaskModel> data) {
		this.mdata = new ArrayList<DownloadTaskModel>(data);
	}

	public void reflashData() {
		this.mdata = new ArrayList<DownloadTaskModel>(mdata);
	}

	public DownloadTaskAdapter(Context context, ArrayList<DownloadTaskModel> data) {
		reflashData(data);
		this.context = context;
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
		// Each call inflates a fresh row and ignores convertView, so the id set below always
		// belongs to this position.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.download_list_item, null);
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
		DownloadTaskModel item = mdata.get(position);
		TextView cancelButton = (TextView) view
				.findViewById(R.id.cancel_download_book);
		TextView stopButton = (TextView) view
				.findViewById(R.id.downlaod_pause);
		TextView startButton = (TextView) view
				.findViewById(R.id.download_start);
		TextView bookName = (TextView) view.findViewById(R.id.book_name);
		if (!mdata.get(position).getBookName().equals("")) {
			bookName.setText(mdata.get(position).getBookName());
		}
		// the button group's id carries the row position for onClick
		view.findViewById(R.id.button_group).setId(position);
		pb.setProgress(item.getProgress());
		cancelButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The clicked button's direct parent must be the button group, since its id is the row
		// index set in getView.
		LinearLayout ll = (LinearLayout) v.getParent();

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancel_download_book:
			intent.putExtra("addKey", 0xf010);
			intent.putExtra("nid", mdata.get(ll.getId()).getBookInfo());
			ReadingApplication.sendBroadCast(intent);
			DownloadTaskHelper
					.deleteDownloadTaskByNid(mdata.get(ll.getId()).getBookInfo());
			// mdata.remove returns the removed model, which becomes the message's obj with what 0.
			// setHandler must have been called first, as handler is used here without a null
			// check.
			handler.obtainMessage(0, mdata.remove(ll.getId())).sendToTarget();
			break;
		case R.id.downlaod_pause:
			intent.putExtra("addKey", 0xf010);
			intent.putExtra("nid", mdata.get(ll.getId()).getBookInfo());
			ReadingApplication.sendBroadCast(intent);
			// Hides pause and shows start in this row only; the start branch below does the
			// reverse and sends code 0xf011.
			ll.findViewById(R.id.downlaod_pause).setVisibility(View.GONE);
			ll.findViewById(R.id.download_start).setVisibility(View.VISIBLE);
			break;
		case R.id.download_start:
			intent.putExtra("addKey", 0xf011);
			intent.putExtra("nid", mdata.get(ll.getId()).getBookInfo());
			ReadingApplication.sendBroadCast(intent);
			ll.findViewById(R.id.downlaod_pause).setVisibility(View.VISIBLE);
			ll.findViewById(R.id.download_start).setVisibility(View.GONE);
			break;
		}
	}
}
