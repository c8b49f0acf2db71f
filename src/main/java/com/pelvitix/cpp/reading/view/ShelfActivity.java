/*
 * Shows the books stored as bookmarks on a shelf list and opens the download centre from a button.
 * The shared books list is filled by BookMarkHelper and handed to ShelfAdapter. initData clears
 * and refills it, then tells the adapter. initData runs on each resume, each time the fragment
 * becomes visible after its view exists, and after a book is deleted. The long-press menu either
 * opens the book's detail screen from the stored recommendation data or removes the bookmark and
 * marks the book as not downloaded.
 */
package com.pelvitix.cpp.reading.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.adapter.ShelfAdapter;
import com.pelvitix.cpp.reading.db.BookMarkDb;
import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 书架: the books on the shelf, three a row, and the entry to the download centre. The list is
 * read again whenever the shelf shows again, since a finished download adds a book.
 */
public class ShelfActivity extends Fragment {
    View mRootView;
    ListView listView;
    ShelfAdapter shelfAdapter;
    /**
     * Filled in place by initData; the adapter is built on this same list object.
     */
    ArrayList<BookInfo> books = new ArrayList<BookInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_shelf, container, false);
        listView = (ListView) mRootView.findViewById(R.id.shelf_list);
        shelfAdapter = new ShelfAdapter(getActivity(), books);
        listView.setAdapter(shelfAdapter);
        mRootView.findViewById(R.id.download_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownLoadCenterActivity.class));
            }
        });
        return mRootView;
    }

    /**
     * Clearing first keeps a reload from appending a second copy of books already listed.
     */
    private void initData() {
        books.clear();
        BookMarkHelper.getAllBooks(books);
        shelfAdapter.reflashData(books);
        shelfAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, while shelfAdapter is still null, so in that
        // case the reload is left to onResume.
        if (isVisibleToUser && shelfAdapter != null) {
            initData();
        }
    }

    /**
     * ShelfAdapter's long-press menu: the item's order is the book's id.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        BookInfo book = BookMarkHelper.findBookById(item.getOrder());
        switch (item.getItemId()) {
            case 0:
                // Only a book that NovelListHelper still finds by its nid opens; otherwise the
                // press does nothing.
                RecommendBookInfo rb = NovelListHelper.getBookByNid(book.nid);
                if (rb != null) {
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("bookInfo", rb);
                    startActivity(intent);
                }
                break;
            case 1:
                // Deletes the bookmark row and resets the book's download flag to undownload, then
                // reloads so the removed book leaves the shelf.
                new BookMarkDb().delete(book.id);
                NovelListHelper.setBookDownLoad(book.nid, RecommendBookInfo.downloadType.undownload);
                initData();
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // Page timing is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("ShelfActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShelfActivity");
    }
}
