/*
 * Static helpers that read device identifiers from system services and keep user state (uid,
 * gender, coin, nickname, page count) in the default SharedPreferences. addDeviceNode chooses
 * between sending the stored uid alone and sending IMEI, Wi-Fi MAC and SIM serial. BaseJsonUtil
 * calls it while building requests and writes uid and coin back through updateUUID and updateCoin
 * after a reply. Each update uses commit, which writes synchronously on the calling thread.
 * getVersion reads through ReadingApplication.sContext instead of a passed context, so that field
 * must be set before it is called.
 */
package com.pelvitix.cpp.reading.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtils extends BaseJsonUtil {

    public DeviceInfoUtils(Context C) {
        super(C);
    }

    public static String getIMEI(Context context){
        TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 获取手机的sim卡号码...
     */
    public static String getSN(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }
    /**
     * 获取WIFI的MAC地址
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }
    /**
     * With a non-empty uid, only the uid key is sent. Otherwise the raw identifiers go in.
     * JSONObject.put with a null value leaves the key absent, which isNull also reports, so the
     * checks below turn each null identifier into an empty string and every key is present.
     * Example: on first launch the stored uid is null, giving imei, imei2, wifimac and sn keys;
     * once a reply has stored a uid, the next request carries only uid.
     */
    public static void addDeviceNode(String uuid,JSONObject jobj,Context context) throws JSONException {
        if(!TextUtils.isEmpty(uuid)){
            jobj.put("uid",uuid);
        }else {
            jobj.put("imei", getIMEI(context));
            jobj.put("imei2", "");
            jobj.put("wifimac", getMacAddress(context));
            jobj.put("sn", getSN(context));
            if (jobj.isNull("imei")) {
                jobj.put("imei", "");
            }
            if (jobj.isNull("wifimac")) {
                jobj.put("wifimac", "");
            }
            if (jobj.isNull("sn")) {
                jobj.put("sn", "");
            }
        }
    }

    public static void updateUUID(Context context,String uuid){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("uid",uuid).commit();
    }
    public static String getUUID(Context context){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null until a server reply has stored a uid, which makes addDeviceNode send the
        // raw identifiers.
        return sp.getString("uid",null);
    }
    public static String getGender(Context context){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("gender",null);
    }
    public static void updateGender(Context context,String gender){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("gender",gender).commit();
    }
    public static void addGenderNode(JSONObject jobj,Context context)throws JSONException{
        // A gender never stored is sent as "m".
        jobj.put("gender",getGender(context)==null?"m":getGender(context));
    }
    public static int getCoin(Context context){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("coin",0);
    }
    public static void updateCoin(Context context,int coin){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("coin",coin).commit();
    }
    public static String getNickName(Context context){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        String nickname= sp.getString("nickname",null);
        if(nickname!=null){
            // updateNickName stores Base64 of the name's bytes in the platform default charset, so
            // it is decoded back here. A name never stored falls back to the default_user_name
            // resource.
            nickname=new String(Base64.decode(nickname.getBytes(),Base64.DEFAULT));
        }else{
            nickname=context.getString(R.string.default_user_name);
        }
        return nickname;
    }
    public static void updateNickName(Context context,String nickname){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("nickname", Base64.encodeToString(nickname.getBytes(), Base64.DEFAULT)).commit();
    }
    public static int getPages(Context context){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("pages",0);
    }
    public static void updatePages(Context context,int pages){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("pages",pages).commit();
    }

    public static String getVersion(){
        String ver;
        try {
            PackageManager packageManager = ReadingApplication.sContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ReadingApplication.sContext.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // The version_name resource is a prefix joined directly to versionName. Any exception,
            // such as the package not being found, gives the can_not_find_version_name text
            // instead.
            ver= ReadingApplication.sContext.getString(R.string.version_name)+versionName;
        } catch (Exception e) {
            e.printStackTrace();
            ver= ReadingApplication.sContext.getString(R.string.can_not_find_version_name);
        }
        return ver;
    }

}
