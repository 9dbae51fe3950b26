/*
 * Collects analytics events into one JSON batch and tracks how often sending that batch has been
 * retried. The first addEvent builds a root object of device and app fields plus an empty events
 * array, and later calls append to it. toString serialises the batch and adds retry counters once
 * report has run. The sender calls report after each failed or retried send, then asks
 * checkReportEnable whether the back-off allows another attempt.
 */
package com.brilavan.kafka.util;

import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.mdid.MdidManager;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventObject {

    /**
     * Root payload. It stays null until the first addEvent, so an unused batch serialises to an
     * empty string and reports size 0.
     */
    private JSONObject object;

    /**
     * Number of report calls so far; it drives both the retrytimes field and the wait in
     * checkReportEnable.
     */
    private int errorTimes = 0;
    private long reportTimes = 0;

    /**
     * Time of the first report call, so subtimes spans every retry; 0 means the batch has not been
     * reported yet.
     */
    private long firstReportTime = 0;

    /**
     * Builds the header once per batch. Identifier fields that need the core manager are written
     * as empty strings until it is initialised, and a JSONException leaves a partly filled object
     * rather than failing.
     */
    private JSONObject initRoot(){
        JSONObject object = new JSONObject();

        try {
            long now = System.currentTimeMillis();
            object.put("idfa","");
            object.put("oaid", Utils.get_oaid());
            object.put("uuid", Utils.get_uuid());
            object.put("android_id", Utils.get_androidid());
            if (CoreManager.getInstance().isInited()) {
                object.put("lsn", Utils.get_c_lsn());
                object.put("imei", Utils.get_imei());
                String dnid = Utils.get_dnid();
                object.put("lsn_new", dnid);
                if (!TextUtils.isEmpty(dnid)) {
                    object.put("lsn_model", MdidManager.getInstance().getOther());
                }
            } else {
                object.put("lsn","");
                object.put("imei", "");
                object.put("lsn_new", "");
                object.put("lsn_model", "");
            }

            if (!TextUtils.isEmpty(MmChnlManager.getValueForKey("sid"))){
                object.put("userTag", MmChnlManager.getValueForKey("sid"));
            }else{
                object.put("userTag", "");
            }

            // A missing launch time reads as 0, which makes the difference huge and marks the user
            // as not new; only a launch within the last 86,400,000 ms gives "1".
            if (now-MMKVUtils.getLong("sdk_kafka_launch_time",0)>= 24*60*60*1000){
                object.put("isNewUser", "0");
            }else{
                object.put("isNewUser", "1");
            }
            object.put("appid", Utils.get_appid());
            object.put("channel", Utils.getChannel());
            object.put("sub_channel", Utils.getSubChannel());
            object.put("pid", Utils.get_prjid());
            object.put("ver", Utils.get_app_ver());
            object.put("os","Android");
            object.put("os_version", Build.VERSION.RELEASE);
            object.put("brand", Build.BRAND);
            object.put("model", Build.MODEL);
            object.put("city","");
            object.put("country", Locale.getDefault().getCountry());
            object.put("ip","");
            object.put("wifissid", EventUtil.getInstance().getWifissid());
            object.put("carrier", EventUtil.getInstance().getCarrier());
            object.put("mac", EventUtil.getInstance().getMac());
            object.put("pn", Utils.get_package_name());
            object.put("buy_id", Utils.getNormalBuyID());
            object.put("buy_act", Utils.getNormalBuyAct());
            object.put("is_wifi", EventUtil.getInstance().getIswifi());
            object.put("timestamp", now);
            object.put("retrytimes", String.valueOf(errorTimes));
            object.put("events",new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void addEvent(Map<String,Object> event){
        if (object ==null) {
            object = initRoot();
        }
        try {
            // Each map becomes its own JSON object, and eventsize is rewritten as a string after
            // every append so it matches the array length.
            object.getJSONArray("events").put(new JSONObject(event));
            object.put("eventsize", String.valueOf(object.getJSONArray("events").length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int size(){
        try {
            if (object !=null) {
                return object.getJSONArray("events").length();

            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return 0;
    }

    @Override
    public String toString() {
        if (object ==null)
            return "";
        // Only batches that have been reported get retrytimes refreshed and a subtimes field
        // added.
        if(errorTimes >0) {
            try {
                object.put("retrytimes", String.valueOf(errorTimes));
                // Seconds since the first report, clamped to 0..960. For example, 90,500 ms
                // elapsed gives 90, and 20 minutes gives 960.
                int subTime = (int) (System.currentTimeMillis() - firstReportTime) / 1000;
                if (subTime > 16 * 60) {
                    subTime = 16 * 60;
                } else if (subTime < 0) {
                    subTime = 0;
                }

                object.put("subtimes", String.valueOf(subTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    public void report(){
        reportTimes = System.currentTimeMillis();
        if (firstReportTime==0){
            firstReportTime= reportTimes;
        }
        errorTimes++;
    }

    /**
     * Returns -1 after more than four attempts so the caller drops the batch, 0 while the wait has
     * not passed, and 1 when a send is allowed.
     */
    public int checkReportEnable(){
        if (errorTimes >4){
            return -1;
        }
        int intTimes = 0;
        if (errorTimes >0) {
            // The wait doubles from one minute: after 1 attempt it is 60,000 ms, after 2 it is
            // 120,000, after 3 it is 240,000 and after 4 it is 480,000. With no attempts the wait
            // is 0, so the result is 1.
            intTimes = (int) Math.pow(2,  errorTimes -1)*60*1000;
        }
        return System.currentTimeMillis() - reportTimes < intTimes ? 0 : 1;
    }

}
