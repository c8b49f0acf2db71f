/*
 * Fetches pages of the novel catalogue and of search results from the novel service, parses them
 * into RecommendBookInfo objects and caches them in RecommendDb. It also reads cached books back
 * by download state or recommendation date. Requests come in two forms: blocking methods that post
 * a hand-built form body through NetHelperNet and parse the reply here, and builders that return
 * xUtils RequestParams without sending them. Every body carries a JSON object with a device node
 * plus the call's own fields, together with appCode 3 and appVersion 2.
 */
package com.pelvitix.cpp.reading.helper;

import android.util.Log;

import com.pelvitix.cpp.reading.db.RecommendDb;
import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.net.NetHelperNet;
import com.pelvitix.cpp.reading.until.BaseJsonUtil;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class NovelListHelper {

    /**
     * Values for the sort_type field. getBookList and searchBooks take a parameter also named asc,
     * which shadows this field inside them.
     */
    public static int asc = 0;
    public static int desc = 1;

    /**
     * Reads the novel_list array. A missing key makes a JSON getter throw, which stops the parse
     * partway with the earlier entries already added to bookInfos. A status of 连载中 maps to 2 and
     * any other status maps to 1. The whole list, including anything the caller put in it before,
     * is saved under the given category only when it is non-empty.
     */
    public static void parseResponse(String respose, ArrayList<RecommendBookInfo> bookInfos, int category) throws Exception {

        JSONObject jsonObject = new JSONObject(respose);
        JSONArray recommned = jsonObject.getJSONArray("novel_list");
        int length = recommned.length();
        for (int i = 0; i < length; i++) {
            JSONObject oj = recommned.getJSONObject(i);
            RecommendBookInfo add = new RecommendBookInfo();
            add.setId(oj.getInt("id"));
            add.setAuthor(oj.getString("author"));
            add.setBookCover(oj.getString("cover"));
            add.setBookname(oj.getString("name"));
            add.setHot(oj.getInt("hot"));
            add.setPrice(oj.getInt("price"));
            add.setUpdate_time(oj.getString("update_time"));
            add.setSize(oj.getString("file_size"));
            add.setStatus(oj.getString("status").equals("连载中") ? 2 : 1);
            add.setBookInfo(oj.getString("info"));
            bookInfos.add(add);
        }

        if (bookInfos.size() > 0) {
            RecommendDb recommendDb = new RecommendDb();
            recommendDb.saveRecommend(bookInfos, false, category);
        }
    }

    /**
     * Clears bookInfos, posts the page query and returns the count reported in the response. The
     * list is filled and cached only when the response code is 200. The category is not sent to
     * the server and only tags the cached rows.
     */
    public int getBookList(ArrayList<RecommendBookInfo> bookInfos, int offset,
                           int pagesize, SortMethod sortMethod, int asc, int category) throws Exception {
        int count = 0;
        bookInfos.clear();
        JSONObject jsonObject = new JSONObject();
        DeviceInfoUtils.addDeviceNode(
                DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                ReadingApplication.sContext);
        jsonObject.put("offset", offset);
        jsonObject.put("pageSize", pagesize);
        jsonObject.put("sort", sortMethod.toString());
        jsonObject.put("sort_type", asc);
        StringBuffer data = new StringBuffer();
        data.append("json=" + jsonObject.toString());
        data.append("&appCode=3&appVersion=2");
        Log.e("data", data.toString());
        String result = NetHelperNet.postMethod(
                "http://api.novel-service.example/novel/novel_list", data.toString());
        result = NetHelperNet.decodeUnicode(result);
        Log.e("result", result);
        if (result != null) {
            BaseJsonUtil baseJsonUtil = new BaseJsonUtil(
                    ReadingApplication.sContext);
            baseJsonUtil.parseResponse(result);
            int code = baseJsonUtil.getCode();
            // The count is read even when the code is not 200, so a caller can get a count back
            // with an empty list.
            count = baseJsonUtil.getCounts();
            Log.e("code:", "" + code);
            if (code == 200) {
                parseResponse(result, bookInfos, category);
            }
        }
        return count;
    }

    /**
     * Returns cached books whose downLoad column is anything but 2. getAllUnfinishedBook below
     * keeps only those where it is 1.
     */
    public static void getBookListFromLocal(ArrayList<RecommendBookInfo> bookInfos) {
        RecommendDb recommendDb = new RecommendDb();
        recommendDb.getAllRecommand(bookInfos, "downLoad!=?", new String[]{"2"});
    }

    public static void getAllUnfinishedBook(ArrayList<RecommendBookInfo> bookInfos) {
        RecommendDb recommendDb = new RecommendDb();
        recommendDb.getAllRecommand(bookInfos, "downLoad=?", new String[]{"1"});
    }

    /**
     * Keeps only rows with recommend=1 and utime equal to the current date from dbHelper, so books
     * recommended on an earlier day are left out.
     */
    public static void getRecommendBookListFromLocal(ArrayList<RecommendBookInfo> bookInfos) {
        bookInfos.clear();
        String date = ReadingApplication.dbHelper.getDate();
        RecommendDb recommendDb = new RecommendDb();
        recommendDb.getAllRecommand(bookInfos, "recommend=? and utime=?", new String[]{"1", date});
    }

    /**
     * Sent as the sort field by constant name; for example, hot is sent as "hot".
     */
    public enum SortMethod {
        price, update, size, hot
    }

    /**
     * Builds the same query as getBookList for the xUtils client. The json, appCode and appVersion
     * values become separate body parameters instead of one hand-joined string.
     */
    public static RequestParams getQueryBookListParams(int offset, int pagesize, SortMethod sortMethod, int asc) throws Exception {
        RequestParams requestParams = new RequestParams("http://api.novel-service.example/novel/novel_list");
        JSONObject jsonObject = new JSONObject();
        DeviceInfoUtils.addDeviceNode(
                DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                ReadingApplication.sContext);
        jsonObject.put("offset", offset);
        jsonObject.put("pageSize", pagesize);
        jsonObject.put("sort", sortMethod.toString());
        jsonObject.put("sort_type", asc);
        requestParams.addBodyParameter("json", jsonObject.toString());
        requestParams.addBodyParameter("appCode", "3");
        requestParams.addBodyParameter("appVersion", "2");
        return requestParams;
    }

    /**
     * Same as the overload above, plus a category filter sent as category_id.
     */
    public static RequestParams getQueryBookListParams(int offset, int pagesize,
                           SortMethod sortMethod, int asc,int caId) throws Exception {
        RequestParams requestParams = new RequestParams("http://api.novel-service.example/novel/novel_list");
        JSONObject jsonObject = new JSONObject();
        DeviceInfoUtils.addDeviceNode(
                DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                ReadingApplication.sContext);
        jsonObject.put("offset", offset);
        jsonObject.put("pageSize", pagesize);
        jsonObject.put("sort", sortMethod.toString());
        jsonObject.put("sort_type", asc);
        jsonObject.put("category_id",caId);
        requestParams.addBodyParameter("json", jsonObject.toString());
        requestParams.addBodyParameter("appCode", "3");
        requestParams.addBodyParameter("appVersion", "2");
        return requestParams;
    }

    /**
     * Posts novel_id with task_id 3 to task_list up to three times, and returns the first URL that
     * is neither null nor empty. Before returning, it stores that URL against the nid in
     * RecommendDb. An exception or an empty URL moves straight on to the next attempt with no
     * delay. After three misses the result is an empty string, not null.
     */
    public static String getDownloadUrl(int nid) {

        for (int i = 0; i < 3; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                DeviceInfoUtils.addDeviceNode(
                        DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                        ReadingApplication.sContext);
                jsonObject.put("novel_id", nid);
                jsonObject.put("task_id", 3);
                StringBuffer data = new StringBuffer();
                data.append("json=" + jsonObject.toString());
                data.append("&appCode=3&appVersion=2");
                String resualt = NetHelperNet.postMethod("http://api.novel-service.example/novel/task_list", data.toString());
                BaseJsonUtil baseJsonUtil = new BaseJsonUtil(ReadingApplication.sContext);
                String url = baseJsonUtil.parseDownloadUrlResponse(resualt);
                if (url != null && !url.equals("")) {
                    new RecommendDb().updateRecommendByNid(nid,url);
                    return url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds the request for the download URL without sending it. If building the JSON throws, the
     * exception is logged and the params are still returned, possibly missing body fields.
     */
    public static RequestParams requestDownloadUrlParams(int nid) {
        RequestParams requestParams = new RequestParams("http://api.novel-service.example/novel/task_list");
        try {
            JSONObject jsonObject = new JSONObject();
            DeviceInfoUtils.addDeviceNode(
                    DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                    ReadingApplication.sContext);
            jsonObject.put("novel_id", nid);
            jsonObject.put("task_id", 3);
            requestParams.addBodyParameter("json", jsonObject.toString());
            requestParams.addBodyParameter("appCode", "3");
            requestParams.addBodyParameter("appVersion", "2");
            Log.e("requstParams",requestParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    /**
     * Follows the same steps as getBookList against novel_search, adding the keyword. Parsed
     * results are cached under category 0.
     */
    public int searchBooks(ArrayList<RecommendBookInfo> bookInfos, int offset, int pageSize, SortMethod sortMethod, String keywords, int asc) throws Exception {
        int count = 0;
        bookInfos.clear();
        JSONObject jsonObject = new JSONObject();
        DeviceInfoUtils.addDeviceNode(
                DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                ReadingApplication.sContext);
        jsonObject.put("offset", offset);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("sort", sortMethod.toString());
        jsonObject.put("sort_type", asc);
        jsonObject.put("keyword", keywords);
        StringBuffer data = new StringBuffer();
        data.append("json=" + jsonObject.toString());
        data.append("&appCode=3&appVersion=2");
        Log.e("search data", data.toString());
        String result = NetHelperNet.postMethod(
                "http://api.novel-service.example/novel/novel_search", data.toString());
        result = NetHelperNet.decodeUnicode(result);
        Log.e("result：：：：：",result);
        if (result != null) {
            BaseJsonUtil baseJsonUtil = new BaseJsonUtil(
                    ReadingApplication.sContext);
            baseJsonUtil.parseResponse(result);
            int code = baseJsonUtil.getCode();
            count = baseJsonUtil.getCounts();
            Log.e("code:", "" + code);
            if (code == 200) {
                parseResponse(result, bookInfos, 0);
            }
        }
        return count;
    }

    /**
     * Builds the same search request for the xUtils client without sending it.
     */
    public static RequestParams searchBooksParams(int offset, int pageSize, SortMethod sortMethod, String keywords, int asc) throws Exception{
        RequestParams requestParams = new RequestParams("http://api.novel-service.example/novel/novel_search");
        JSONObject jsonObject = new JSONObject();
        DeviceInfoUtils.addDeviceNode(DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                ReadingApplication.sContext);
        jsonObject.put("offset", offset);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("sort", sortMethod.toString());
        jsonObject.put("sort_type", asc);
        jsonObject.put("keyword", keywords);
        requestParams.addBodyParameter("json", jsonObject.toString());
        requestParams.addBodyParameter("appCode", "3");
        requestParams.addBodyParameter("appVersion", "2");
        return requestParams;
    }

    public static void setBookDownLoad(int nid, RecommendBookInfo.downloadType state) {

        RecommendDb recommendDb = new RecommendDb();
        recommendDb.updateDownloadInfoByNid(nid, state);
    }

    public static RecommendBookInfo getBookByNid(int nid) {
        return new RecommendDb().findBookVsNid(nid);
    }

    public static void getRecommendBooksIneed(ArrayList<RecommendBookInfo> recommendBookInfoArrayList) {
        new RecommendDb().selectRadmonRecommend(recommendBookInfoArrayList);
    }

    /**
     * True only when the cached book is marked downloaded and a bookmark record exists for the
     * same nid. If either check fails, the result is false.
     */
    public static boolean checkBookIsDownloadFromLocal(int nid) {
        RecommendBookInfo rb = new RecommendDb().findBookVsNid(nid);
        if (rb.getDownLoad() == RecommendBookInfo.downloadType.downloaded) {
            BookInfo bi = BookMarkHelper.findBookByIdByNid(nid);
            if (bi != null) {
                return true;
            }
        }
        return false;
    }
}
