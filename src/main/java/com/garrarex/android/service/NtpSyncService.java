/*
 * Keeps an estimate of server time by pairing one server timestamp with the device's
 * elapsed-realtime clock. A sync runs on a background thread that fetches the time page five times
 * and takes half the median round trip as the one-way delay. It then parses the last response as a
 * GMT+8 timestamp and posts the date to a Handler, which stores it plus that delay through
 * setServerTime. getServerTime adds the time elapsed since then, and before any sync has finished
 * it starts one and returns the device clock. All state is static and shared by every caller.
 */
package com.garrarex.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.util.Benchmark;
import com.garrarex.android.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class NtpSyncService {
    public static final String TAG = "NtpSyncService";
    /**
     * Server time in ms at the moment mLocalStartTime was read; -1 until the first sync succeeds,
     * which getServerTime uses as the "not yet synced" test.
     */
    public static long mCurrentServerTime = -1;
    /**
     * Uses elapsedRealtime rather than the wall clock, so the offset added later does not jump
     * when the user changes the device time.
     */
    public static long mLocalStartTime = -1;
    /**
     * The pattern carries no zone, so the zone set in calcServerDateTime decides how the text is
     * read. The one instance is shared by every sync.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Half of the median round trip in ms; -1 until a sync has measured it.
     */
    private static long networkDelay = -1;
    private static long lastSyncTime = -1;

    public static void setServerTime(long serverTime) {
        Log.d(TAG, "setServerTime：" + serverTime);
        mLocalStartTime = SystemClock.elapsedRealtime();
        mCurrentServerTime = serverTime;
    }

    /**
     * Returns the page body with a newline after each line, or "" when the status is not 200. With
     * retries 3, a failing fetch makes up to four attempts, about a second apart.
     */
    private static String getServerTimeFromNetwork(int retries) {
        String resultData = "";
        try {
            String serverURL = "https://web.example/time";
            URL url = new URL(Config.resolveUrl(serverURL));
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(5000);

            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String inputLine;
                while ((inputLine = buffer.readLine()) != null) {
                    resultData += inputLine + "\n";
                }
                in.close();
            }
            urlConn.disconnect();
        } catch(IOException e) {
            // retry after a second, at most `retries` more times; after that the answer is empty
            // and sets no time
            if (retries <= 0) {
                return resultData;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            resultData = getServerTimeFromNetwork(retries - 1);
        }
        return resultData;
    }

    public static void calcServerDateTime(final Context context) {
        // skip if a sync was started within the last 5 seconds
        long now = System.currentTimeMillis();
        if(lastSyncTime > 0 && now - lastSyncTime < 5 * 1000) {
            return;
        }
        // Set before the thread starts, so calls made while a sync is still running, or just after
        // one failed, are also held off for 5 seconds.
        lastSyncTime = now;

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one. handleMessage then runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Date date = (Date) msg.obj;
                Log.d(TAG, "getServerTimeDelay:" + networkDelay);
                // Example: the server says 12:00:00.000 and the median round trip is 300 ms.
                // networkDelay is 150, so 12:00:00.150 is stored against the current elapsed time.
                setServerTime(date.getTime() + networkDelay);
            }
        };
        // Set before the thread parses, so the server's text is read as GMT+8.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Thread getServerTimeTh = new Thread() {
            @Override
            public void run() {
                super.run();
                Benchmark.start("getServerDateTime");
                if(NetworkUtils.isNetworkConnected(context)) {
                    try {
                        List<Long> networkDealys = new ArrayList<Long>();
                        String serverTime = "";
                        // All five fetches are timed, but only the body from the last one is
                        // parsed. The earlier four serve only to measure delay.
                        for(int i = 0; i < 5; i ++) {
                            long before = System.currentTimeMillis();
                            serverTime = getServerTimeFromNetwork(3);
                            long after = System.currentTimeMillis();
                            networkDealys.add(after - before);
                            Log.d(TAG, "network delay:" + (after - before));
                        }

                        // median round trip, halved as one-way delay
                        Collections.sort(networkDealys, new CompareLong());
                        // Example: delays 120, 80, 300, 90 and 100 sort to 80, 90, 100, 120, 300.
                        // Index 2 gives 100, so networkDelay is 50.
                        networkDelay = networkDealys.get(2) / 2;


                        Log.d(TAG, "getServerTime:" + serverTime);
                        // An empty or unparsable body throws ParseException. It is caught below,
                        // so no message is sent and the stored time stays as it was.
                        Date date = sdf.parse(serverTime);
                        Message message = handler.obtainMessage();
                        message.obj = date;
                        message.sendToTarget();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                Benchmark.end("getServerDateTime");
            }
        };
        getServerTimeTh.start();
    }

    /**
     * Orders Long values ascending, giving the sort above its median at index 2.
     */
    static class CompareLong implements Comparator<Long> {

        @Override
        public int compare(Long lhs, Long rhs) {
            return lhs > rhs ? 1 : (lhs < rhs) ? -1 : 0;
        }
    }

    /**
     * Example: server time 1,000,000 was stored at elapsed 5,000, and elapsed is now 8,000. The
     * result is 1,003,000. When unsynced, the device clock is returned while a sync starts in the
     * background.
     */
    public static long getServerTime() {
        long serverTime = 0;
        Log.d(TAG, "getServerTime:" + mCurrentServerTime);
        if(mCurrentServerTime < 0) {
            calcServerDateTime(AppContext.getInstance());

            return System.currentTimeMillis();
        }else {
            long currentTime = SystemClock.elapsedRealtime();
            long distance = currentTime - mLocalStartTime;
            serverTime = mCurrentServerTime + distance;
        }
        return serverTime;
    }
}
