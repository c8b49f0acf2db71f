/*
 * Builds the common JSON request body and parses server replies, keeping the last parsed code,
 * coin and counts in fields that the getters return. commonRequest adds device identity through
 * DeviceInfoUtils and throws ConnectException when NetworkUtil reports no network. Both parse
 * methods write a positive coin, and parseResponse also writes a non-empty uid, back to
 * preferences, so a later commonRequest sends the stored uid instead of raw device identifiers.
 */
package com.pelvitix.cpp.reading.until;

import android.content.Context;
import android.text.TextUtils;

import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonUtil {
    private int counts;
    private int coin;
    private int code;
    protected Context context;

    public BaseJsonUtil(Context C){
        context=C;
    }

    public JSONObject commonRequest() throws Exception{
        String uuid= DeviceInfoUtils.getUUID(context);
        JSONObject jobj=new JSONObject();
        try {
            // A JSONException here is only printed, so a partly filled body can still be returned.
            DeviceInfoUtils.addDeviceNode(uuid,jobj,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(NetworkUtil.getNetWorkState()){

        }else{
            throw new ConnectException();
        }
        return jobj;
    }
    public void parseResponse(String response) throws Exception{
        JSONObject jobj=new JSONObject(response);
        code=jobj.optInt("code");
        coin=jobj.optInt("coin");
        // A missing coin reads as 0 through optInt, and 0 leaves the stored balance unchanged.
        if(coin>0){
            DeviceInfoUtils.updateCoin(ReadingApplication.sContext, coin);
        }
        counts=jobj.optInt("counts");
        String uid= jobj.optString("uid");
        if(!TextUtils.isEmpty(uid)) {
            DeviceInfoUtils.updateUUID(ReadingApplication.sContext, uid);
        }
    }

    public  String parseDownloadUrlResponse(String response) throws Exception{
        JSONObject jobj=new JSONObject(response);
        code=jobj.optInt("code");
        // Only code 200 returns the download field; any other code returns an empty string, which
        // callers treat as failure.
        if(code==200) {
            coin = jobj.optInt("coin");
            if (coin > 0) {
                DeviceInfoUtils.updateCoin(ReadingApplication.sContext, coin);
            }
            return jobj.optString("download");
        }else{
            return "";
        }
    }

    public int getCode() {
        return code;
    }

    public int getCounts() {
        return counts;
    }

    public int getCoin() {
        return coin;
    }
}
