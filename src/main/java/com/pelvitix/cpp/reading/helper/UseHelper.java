/*
 * Builds the form parameters for the novel API, turns a recommend JSON response into
 * RecommendBookInfo rows saved through RecommendDb, and resets or reads the recommend and downLoad
 * flags of stored rows. The two request builders read device data from ReadingApplication.sContext
 * and send it as one JSON string in the json field, along with fixed appCode and appVersion
 * values.
 */
package com.pelvitix.cpp.reading.helper;

import com.pelvitix.cpp.reading.db.RecommendDb;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class UseHelper {
    public static RequestParams getUidParams() throws Exception{
        String path = "http://api.reading.example/novel/uid";
        RequestParams params = new RequestParams(path);
        JSONObject obj = new JSONObject();
        DeviceInfoUtils.addDeviceNode("", obj, ReadingApplication.sContext);
        params.addBodyParameter("json", obj.toString());
        // The expression 3 + "" yields the string "3", since form fields are sent as strings.
        params.addBodyParameter("appCode", 3 + "");
        params.addBodyParameter("appVersion", 2 + "");
        return params;
    }

    public static RequestParams getRecommndParams() throws Exception{
        String path = "http://api.reading.example/novel/uid";
        RequestParams params = new RequestParams(path);
        JSONObject obj = new JSONObject();
        // Unlike getUidParams, this adds a gender node and passes the device UUID to the device
        // node.
        DeviceInfoUtils.addGenderNode(obj, ReadingApplication.sContext);
        DeviceInfoUtils.addDeviceNode(DeviceInfoUtils.getUUID(ReadingApplication.sContext), obj, ReadingApplication.sContext);
        params.addBodyParameter("json", obj.toString());
        params.addBodyParameter("appCode", 3 + "");
        params.addBodyParameter("appVersion", 2 + "");
        return params;
    }

    public static void restRecommend() {
        // Clears the flag on every row, so getAllRecommend finds nothing until rows are flagged
        // again.
        String sql = "update Recommend set recommend=0";
        ReadingApplication.dbHelper.executeSqlVsW(sql);
    }


    /**
     * Expects {"recommend":{"data":[...]}}. The org.json getters throw on a missing key or wrong
     * type, and saving runs only after the loop, so one bad element saves none of the batch.
     */
    public static void parseResponse(String response, final int category) throws Exception{
        ArrayList<RecommendBookInfo> books = new ArrayList<RecommendBookInfo>();
        JSONObject jsObj = new JSONObject(response);
        JSONObject dataJsObj = jsObj.getJSONObject("recommend");
        JSONArray js = dataJsObj.getJSONArray("data");
        int length = js.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = js.getJSONObject(i);
            RecommendBookInfo add = new RecommendBookInfo();
            add.setId(obj.getInt("id"));
            add.setAuthor(obj.getString("author"));
            add.setBookCover(obj.getString("cover"));
            add.setBookname(obj.getString("name"));
            add.setHot(obj.getInt("hot"));
            add.setPrice(obj.getInt("price"));
            add.setUpdate_time(obj.getString("update_time"));
            add.setSize(obj.getString("file_size"));
            // Status text "连载中" becomes 2, and any other text becomes 1.
            add.setStatus(obj.getString("status").equals("连载中")? 2:1);
            add.setBookInfo(obj.getString("info"));
            books.add(add);
        }

        RecommendDb rdb = new RecommendDb();
        rdb.saveRecommend(books, true, category);
    }

    public void getAllRecommend(ArrayList<RecommendBookInfo> books) {
        RecommendDb rdb = new RecommendDb();
        String sql = "recommend=? and downLoad=?";
        String[] whereArgs = {"1", "0"};
        // Fills the caller's list with the rows where recommend is 1 and downLoad is 0.
        rdb.getAllRecommand(books, sql, whereArgs);
    }
}
