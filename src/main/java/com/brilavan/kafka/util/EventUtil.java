/*
 * Queues analytics events in batches and posts them from a background thread. addEvent fills the
 * current EventObject and queues it for a first send once it holds five events or the clock is in
 * the midnight window. Every 50 ms the worker thread sends those queued batches and moves failures
 * to the retry list. Every five seconds, or sooner when paused or after a fast send, it also
 * flushes the open batch once it is a minute old and runs the retry pass. The network fields
 * stored here are read into each new batch header.
 */
package com.brilavan.kafka.util;

import android.text.TextUtils;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EventUtil extends SingletonParent {

    /**
     * Batches whose first send failed. Entries leave on a successful resend or once their back-off
     * gives up.
     */
    private final CopyOnWriteArrayList<EventObject> retryLists = new CopyOnWriteArrayList<>();
    /**
     * 首次上报列表
     */
    private final CopyOnWriteArrayList<EventObject> firstReportLists = new CopyOnWriteArrayList<>();
    /**
     * Batch currently being filled; reportEvent replaces it with a fresh one.
     */
    EventObject eventObject = new EventObject();

    /**
     * Network details stored by outside callers and copied into each new batch header by
     * EventObject.
     */
    private String wifissid = "";
    private String carrier = "";
    private String mac = "";
    private String iswifi = "0";

    public static EventUtil getInstance() {
        return (EventUtil) EventUtil.getInstance(EventUtil.class);
    }


    /**
     * Time of the last flush; the worker flushes the open batch once 60 seconds have passed since
     * it.
     */
    private long currentTimes = System.currentTimeMillis();
    private static final String URL = "https://stats.example/v2/postSdkData";

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getIswifi() {
        return iswifi;
    }

    public void setIswifi(String iswifi) {
        this.iswifi = iswifi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    private String url = "";
    private boolean pauseReport = false;

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Events are dropped entirely when the remote config sets report to "0". Otherwise the event
     * is appended, and the batch is queued once it holds five events, or at once inside the
     * midnight window.
     */
    public synchronized void addEvent(Map<String, Object> event) {
        try {
            if (CoreManager.getInstance().getMMConfig() != null && CoreManager.getInstance().getMMConfig().getValue("report", "").equals("0")) {
                return;
            }
            LogUtil.i("tj-kafka", "addEvent " + event.toString());
            eventObject.addEvent(event);

            if (isRealTime()) {
                reportEvent();
            } else {
                if (eventObject.size() >= 5) {
                    reportEvent();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Compares the local HHmm time as an integer: 2355 through 2359 and 0000 through 0005 count as
     * real time, so 0003 gives true and 2354 gives false.
     */
    public boolean isRealTime() {
        Date date = new Date();
        //格式化时间为时分
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
        String timeStr = simpleDateFormat.format(date);
        int time = Integer.parseInt(timeStr);
        if (time >= 2355 || time <= 5)
            return true;
        return false;
    }

    /**
     * Only a non-empty batch is queued, but the flush time is reset either way, which postpones
     * the next timed flush.
     */
    private synchronized void reportEvent() {
        currentTimes = System.currentTimeMillis();
        if (eventObject.size() > 0) {
            firstReportLists.add(eventObject);
            eventObject = new EventObject();
        }

    }

    /**
     * Makes the next worker pass skip its five-second wait, flush the open batch and force the
     * retry pass.
     */
    public void onPause() {
        pauseReport = true;
    }

    {

        mOkHttpClient.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY);
        // Each instance starts its own sender thread as it is constructed.
        start();
    }

    public void start() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // time waited since the last retry pass, in milliseconds
                int waitTime = 0;
                while (true) {
                    try {
                        sleep(50);
                        /****************
                         * 第一次上报
                         ****************/
                        int first = 0;
                        // The copy-on-write list lets the loop remove items while iterating it.
                        // Each batch leaves the list after one attempt; on failure it is counted
                        // and moved to the retry list.
                        for (final EventObject item : firstReportLists) {
                            first = report(item.toString(), new HttpResult() {
                                @Override
                                public void onResult(boolean success) {
                                    if (!success) {
                                        item.report();
                                        retryLists.add(item);
                                    }
                                }
                            });
                            firstReportLists.remove(item);
                        }
                        waitTime += 50;
                        // first holds only the last send's result, and a 2 (a fast success) ends
                        // the wait early.
                        if (waitTime < 5 * 1000 && !pauseReport && first != 2) {
                            continue;
                        }
                        waitTime = 0;

                        // A negative difference means the clock moved back, which also triggers a
                        // flush.
                        if (System.currentTimeMillis() - currentTimes < 0 || System.currentTimeMillis() - currentTimes >= 1000 * 60) {
                            reportEvent();
                        } else if (pauseReport) {
                            reportEvent();
                        }

                        if (retryLists.size() > 0) {
                            // Retries ignore the back-off when paused or when the endpoint just
                            // answered quickly.
                            checkAndReport(pauseReport || first == 2);
                        }
                        pauseReport = false;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Walks the retry list once. It drops batches past their attempt limit and resends those whose
     * wait has passed, or all of them when forced; a success removes the batch.
     */
    private void checkAndReport(boolean force) {
        LogUtil.i("tj-kafka", "checkAndReport   ：" + " force  =  " + force);
        for (final EventObject item : retryLists) {
            int check = item.checkReportEnable();
            if (check == -1) {
                retryLists.remove(item);
            } else if (check == 1 || force) {
                report(item.toString(), new HttpResult() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            retryLists.remove(item);
                        }
                    }
                });
                // Unforced sends raise the batch's attempt count even when they succeed. Forced
                // sends leave it unchanged, so forcing never brings a batch closer to being
                // dropped.
                if (!force) {
                    item.report();
                }
            }
        }
    }

    /**
     * The configured bigData address is read once and cached in url; until it is non-empty the
     * built-in address is used.
     */
    private String getUrl() {
        if (TextUtils.isEmpty(url) && CoreManager.getInstance().getMMConfig() != null) {
            if (!TextUtils.isEmpty(CoreManager.getInstance().getMMConfig().getValue("bigData", "")))
                url = CoreManager.getInstance().getMMConfig().getValue("bigData", "");
        }
        if (TextUtils.isEmpty(url) ){
            return URL;
        }
        return url;
    }

    interface HttpResult {
        void onResult(boolean success);
    }

    /**
     * Posts the payload synchronously as raw bytes. The callback always runs, with false on any
     * exception or non-200 code. Returns 2 for a success within 2000 ms, 1 for a slower success
     * and 0 for a failure.
     */
    private int report(String data, HttpResult httpResult) {
        boolean result = false;
        long start = System.currentTimeMillis();
        try {
            String responseData = "";
            LogUtil.d("tj-kafka", "report ");
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/octet-stream"), data.getBytes());

            Request request = new Request.Builder()
                    .url(getUrl())
                    .post(requestBody)
                    .build();

            Response response = mOkHttpClient.newCall(request).execute();
            int code = response.code();
            String message = response.message();
            responseData = response.body().string();

            LogUtil.d("tj-kafka", "reportKafka   data  ： " + data);
            LogUtil.d("tj-kafka", "reportKafka   body  ： " + responseData);

            result = code == 200;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (httpResult != null) {
            httpResult.onResult(result);
        }
        return result && (System.currentTimeMillis() - start < 1000 * 2) ? 2 : result ? 1 : 0;
    }


}
