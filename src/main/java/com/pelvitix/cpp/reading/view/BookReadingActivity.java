/*
 * Reads the whole book file into a byte array and pages through it by byte offsets kept in
 * BookReadModel: m_mbBufBegin is the first byte of the page on screen, and m_mbBufEnd is the byte
 * just after its last line. pageDown fills the lines list forward from m_mbBufEnd, and pageUp
 * walks back paragraph by paragraph to find the previous page's start. Both size their lines
 * through breakLines with the same paint. PageView draws only the lines list, so the list and both
 * offsets must always change together.
 */
package com.pelvitix.cpp.reading.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.BookSetupHelper;
import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.model.BookReadModel;
import com.pelvitix.cpp.reading.model.SetupInfo;
import com.pelvitix.cpp.reading.ui.SelectPicPopupWindow;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.until.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The reader: opens the shelf book "bookid" at its bookmark (a byte offset in the book file) and
 * shows one page at a time. A tap on the right part turns to the next page, on the left part to
 * the previous one, in the middle it opens the menu (font size, jump, back).
 */
public class BookReadingActivity extends AppCompatActivity implements View.OnClickListener {
    BookInfo bookInfo;
    BookReadModel model;
    SetupInfo setupInfo;
    byte[] buf;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The text of the page on screen, rebuilt by pageDown and drawn by PageView.
     */
    ArrayList<String> lines = new ArrayList<String>();
    PageView pageView;
    SelectPicPopupWindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra holds the shelf row id as a String; a missing or non-numeric value makes
        // parseInt throw.
        bookInfo = BookMarkHelper.findBookById(Integer.parseInt(getIntent().getStringExtra("bookid")));
        model = new BookReadModel(Utils.getScreenWidth(this), Utils.getScreenHeight(this));
        try {
            File file = new File("sdcard/loveReading/books/" + bookInfo.nid + ".txt");
            buf = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked, so the loop repeats until the array is full.
            while (read < buf.length) {
                read += in.read(buf, read, buf.length - read);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            ReadingApplication.makeToast("书籍打开失败");
            finish();
            return;
        }
        model.setM_mbBufLen(buf.length);
        model.setM_mbBufBegin(Math.min(bookInfo.bookmark, buf.length));
        setupInfo = BookSetupHelper.getSetupInfo();
        applySetup();
        pageView = new PageView(this);
        setContentView(pageView);
    }

    /**
     * The stored font size is a tenth of the size in pixels (6 for the model's 60); the page is
     * laid out again from its first byte.
     */
    private void applySetup() {
        model.setM_fontSize(setupInfo.fontsize * 10);
        // Lines per page are the visible height over one line pitch, truncated; e.g. height 1200
        // with font 60 and spacing 20 gives 15 lines.
        model.setmLineCount((int) (model.getmVisibleHeight() / (model.getM_fontSize() + model.getSpaceSize())));
        paint.setTextSize(model.getM_fontSize());
        // pageDown starts at m_mbBufEnd, so setting it to begin rebuilds the current page instead
        // of the next one.
        model.setM_mbBufEnd(model.getM_mbBufBegin());
        pageDown();
    }

    /**
     * Breaks the paragraph buf[start, end) into lines; sizes gets each line's length in bytes, the
     * paragraph's line end counted in its last line.
     */
    private ArrayList<String> breakLines(int start, int end, ArrayList<Integer> sizes) {
        Charset charset = Charset.forName(model.getM_strCharsetName());
        String text = new String(buf, start, end - start, charset)
                .replaceAll("[\r\n]", "");
        ArrayList<String> result = new ArrayList<String>();
        int used = 0;
        int rest = end - start;
        // The isEmpty test yields one empty line for a blank paragraph, so a lone newline still
        // takes up a line and is counted in bytes.
        while (used < text.length() || result.isEmpty()) {
            int n = text.length() == 0 ? 0
                    : Math.max(1, paint.breakText(text, used, text.length(), true, model.getmVisibleWidth(), null));
            String line = text.substring(used, used + n);
            used += n;
            // Inner lines get their own encoded length, and the last line takes the remaining
            // bytes, including the stripped \r and \n; e.g. a 24-byte paragraph ending in \r\n
            // whose first line encodes to 12 bytes gives sizes 12 and 12.
            int size = used < text.length() ? line.getBytes(charset).length : rest;
            rest -= size;
            result.add(line);
            sizes.add(size);
        }
        return result;
    }

    /**
     * Lays out the page that starts at m_mbBufBegin and moves m_mbBufEnd past it.
     */
    private void pageDown() {
        lines.clear();
        int end = model.getM_mbBufEnd();
        // Stops when the page is full or the buffer ends, so the final page may hold fewer lines.
        while (lines.size() < model.getmLineCount() && end < model.getM_mbBufLen()) {
            int paragraphEnd = end;
            // The post-increment leaves paragraphEnd just past the '\n', so the paragraph includes
            // its newline byte.
            while (paragraphEnd < model.getM_mbBufLen() && buf[paragraphEnd++] != '\n') {
            }
            ArrayList<Integer> sizes = new ArrayList<Integer>();
            ArrayList<String> paragraph = breakLines(end, paragraphEnd, sizes);
            // Only the lines that fit are taken, and end moves by exactly their sizes, so the next
            // page can begin mid-paragraph.
            for (int i = 0; i < paragraph.size() && lines.size() < model.getmLineCount(); i++) {
                lines.add(paragraph.get(i));
                end += sizes.get(i);
            }
        }
        model.setM_mbBufEnd(end);
    }

    /**
     * Moves m_mbBufBegin back by one page's lines.
     */
    private void pageUp() {
        int begin = model.getM_mbBufBegin();
        ArrayList<Integer> sizes = new ArrayList<Integer>();
        // Collects line sizes one whole paragraph at a time, prepending them to keep document
        // order, until a page's worth is gathered or the buffer start is reached.
        while (sizes.size() < model.getmLineCount() && begin > 0) {
            int start = begin - 1;
            // start begins at the byte before begin, normally the previous paragraph's newline,
            // and stops on the first byte after the newline before that.
            while (start > 0 && buf[start - 1] != '\n') {
                start--;
            }
            ArrayList<Integer> paragraphSizes = new ArrayList<Integer>();
            breakLines(start, begin, paragraphSizes);
            sizes.addAll(0, paragraphSizes);
            begin = start;
        }
        // Surplus lines at the top are dropped by moving begin forward over their sizes, which
        // leaves exactly mLineCount lines before the old begin.
        while (sizes.size() > model.getmLineCount()) {
            begin += sizes.remove(0);
        }
        model.setM_mbBufBegin(begin);
    }

    void nextPage() {
        model.setM_islastPage(model.getM_mbBufEnd() >= model.getM_mbBufLen());
        if (!model.getIslastPage()) {
            model.setM_mbBufBegin(model.getM_mbBufEnd());
            pageDown();
            pageTurned();
        }
    }

    void prePage() {
        model.setM_isfirstPage(model.getM_mbBufBegin() <= 0);
        if (!model.getIsfirstPage()) {
            pageUp();
            // pageUp moves only begin, so end is reset to let pageDown rebuild the lines from
            // there.
            model.setM_mbBufEnd(model.getM_mbBufBegin());
            pageDown();
            pageTurned();
        }
    }

    /**
     * Each page turned counts toward the daily reading task (BookService).
     */
    private void pageTurned() {
        model.setPagerCountsPlus();
        DeviceInfoUtils.updatePages(this, DeviceInfoUtils.getPages(this) + 1);
        pageView.invalidate();
    }

    /**
     * Opens the page at the given percentage of the book, on the first whole character there.
     */
    void jumpTo(int percent) {
        // Widened to long so the length times 100 cannot overflow; e.g. 1,000,000 bytes at 30
        // gives 300,000.
        int target = (int) ((long) model.getM_mbBufLen() * percent / 100);
        int p = target;
        while (p > 0 && buf[p - 1] != '\n') {
            p--;
        }
        while (p < target) {
            // A negative byte is treated as the lead of a two-byte character and skipped together
            // with the next byte, so p moves in whole pairs and may stop one past target.
            p += buf[p] < 0 ? 2 : 1;
        }
        model.setM_mbBufBegin(Math.min(p, model.getM_mbBufLen()));
        // At or past the end, pageUp backs off one page so the last page shows instead of an empty
        // one.
        if (p >= model.getM_mbBufLen()) {
            pageUp();
        }
        model.setM_mbBufEnd(model.getM_mbBufBegin());
        pageDown();
        pageView.invalidate();
    }

    int getPercent() {
        // e.g. begin 250,000 of 1,000,000 bytes gives 25; an empty file gives 0 rather than
        // dividing by zero.
        return model.getM_mbBufLen() == 0 ? 0 : (int) ((long) model.getM_mbBufBegin() * 100 / model.getM_mbBufLen());
    }

    @Override
    public void onClick(View v) {
        menuWindow.dismiss();
        switch (v.getId()) {
            case R.id.ziti:
                // Raises the stored size by one and wraps from 8 or more back to 4, so sizes 4 to
                // 8 cycle; applySetup multiplies the size by ten.
                int size = setupInfo.fontsize >= 8 ? 4 : setupInfo.fontsize + 1;
                BookSetupHelper.updateSetup(setupInfo.id, "" + size, "" + setupInfo.rowspace, "" + setupInfo.columnspace);
                setupInfo = BookSetupHelper.getSetupInfo();
                applySetup();
                pageView.invalidate();
                break;
            case R.id.jump:
                final EditText percent = new EditText(this);
                percent.setInputType(InputType.TYPE_CLASS_NUMBER);
                percent.setText("" + getPercent());
                new AlertDialog.Builder(this).setTitle("跳转到（%）").setView(percent)
                        .setPositiveButton("跳转", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = percent.getText().toString();
                                if (text.length() > 0) {
                                    // Capped at 100 so the target stays within the buffer; an
                                    // empty field does nothing.
                                    jumpTo(Math.min(100, Integer.parseInt(text)));
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("BookReading");
    }

    /**
     * Leaving saves the bookmark and the percentage read, which the shelf shows.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("BookReading");
        if (buf != null) {
            BookMarkHelper.updateMarks(bookInfo.id, "" + model.getM_mbBufBegin(), getPercent());
        }
    }

    class PageView extends View {

        PageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(model.getM_backColor());
            paint.setColor(model.getM_textColor());
            // Each baseline sits one line pitch below the previous one, and the first sits one
            // pitch below the top margin.
            float y = model.getMarginHeight();
            for (String line : lines) {
                y += model.getM_fontSize() + model.getSpaceSize();
                canvas.drawText(line, model.getMarginWidth(), y, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getX() < getWidth() / 3) {
                    prePage();
                } else if (event.getX() > getWidth() * 2 / 3) {
                    nextPage();
                } else {
                    menuWindow = new SelectPicPopupWindow(BookReadingActivity.this, BookReadingActivity.this);
                    menuWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
                }
            }
            // Consuming every event keeps the gesture's later events, ACTION_UP included, coming
            // to this view.
            return true;
        }
    }
}
