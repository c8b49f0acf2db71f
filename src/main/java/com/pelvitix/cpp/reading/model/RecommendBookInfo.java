/*
 * Holds one book's listing data from the novel service plus its local download state, and flattens
 * it into a Parcel for intents. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding or reordering a field means changing both methods together.
 * The download state travels as its enum ordinal, and every other field is written as a plain int
 * or String. The getters and setters only read and store fields.
 */
package com.pelvitix.cpp.reading.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book of the novel service; id is the service's novel id. It travels in intents to the detail
 * screen and to the download service.
 */
public class RecommendBookInfo implements Parcelable {
    /**
     * Ordinals 0, 1 and 2 are what go into the Parcel, so reordering these constants changes which
     * state a parcelled book reads back as.
     */
    public enum downloadType {
        undownload, downloading, downloaded
    }

    private int id;
    private String bookname;
    private String author;
    private int price;
    private String size;
    private String bookInfo;
    private int status;
    private String src;
    private String bookCover;
    private int hot;
    private String update_time;
    private int progress;
    private int category;
    /**
     * Books built with the no-argument constructor start as undownload; the Parcel constructor
     * overwrites this.
     */
    private downloadType downLoad = downloadType.undownload;

    public RecommendBookInfo() {
    }

    /**
     * Reads in writeToParcel's order; a String written as null comes back as null.
     */
    protected RecommendBookInfo(Parcel in) {
        id = in.readInt();
        bookname = in.readString();
        author = in.readString();
        price = in.readInt();
        size = in.readString();
        bookInfo = in.readString();
        status = in.readInt();
        src = in.readString();
        bookCover = in.readString();
        hot = in.readInt();
        update_time = in.readString();
        progress = in.readInt();
        category = in.readInt();
        // Maps the stored ordinal back to its constant, e.g. 2 gives downloaded; an ordinal
        // outside 0..2 throws ArrayIndexOutOfBoundsException.
        downLoad = downloadType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bookname);
        dest.writeString(author);
        dest.writeInt(price);
        dest.writeString(size);
        dest.writeString(bookInfo);
        dest.writeInt(status);
        dest.writeString(src);
        dest.writeString(bookCover);
        dest.writeInt(hot);
        dest.writeString(update_time);
        dest.writeInt(progress);
        dest.writeInt(category);
        // The ordinal, not the name, is written; see the enum for what this ties down.
        dest.writeInt(downLoad.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendBookInfo> CREATOR = new Creator<RecommendBookInfo>() {
        @Override
        public RecommendBookInfo createFromParcel(Parcel in) {
            return new RecommendBookInfo(in);
        }

        @Override
        public RecommendBookInfo[] newArray(int size) {
            return new RecommendBookInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(String bookInfo) {
        this.bookInfo = bookInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCategory() {
        return category;
    }

    /**
     * After construction, only setDownLoad changes this state.
     */
    public downloadType getDownLoad() {
        return downLoad;
    }

    public void setDownLoad(downloadType downLoad) {
        this.downLoad = downLoad;
    }
}
