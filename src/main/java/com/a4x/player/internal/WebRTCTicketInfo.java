/*
 * Holds a WebRTC ticket: a result code and message, plus signalling and ICE server details, parsed
 * from JSON text. It also moves the ticket to and from a cache file. parse fills the existing
 * mResult and mData objects in place, and toString re-serialises them under "base" and "data".
 * cacheToLocalStorage parses its input before writing that re-serialised form, and
 * useLocalCacheWebrtcTicket reads the file back through parse. All three file methods build the
 * same path from AppStorage.getAppPrivateDir() plus "/iot_server_cache/", so a name saved by one
 * is the name loaded or deleted by the others.
 */
package com.a4x.player.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备获取到的信息，先处理，后给到播放器
 */
public class WebRTCTicketInfo implements Serializable {

    private final String TAG = "WebRTCTicketInfo";
    /**
     * parse writes into these two objects rather than replacing them, so a reference taken earlier
     * sees the values of each later parse.
     */
    public Result mResult;
    public DataBean mData;

    public WebRTCTicketInfo() {
        mData = new DataBean();
        mResult = new Result();
    }

    public static class Result implements Serializable {
        private int result;
        private String msg;

        /**
         * -1 marks a result never set; parse overwrites it with optInt, which yields 0 when the
         * "result" key is absent.
         */
        public Result() {
            this.result = -1;
        }

        public String getMsg() {
            return this.msg;
        }

        public int getResult() {
            return this.result;
        }


        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setResult(int result) {
            this.result = result;
        }

        @Override
        public String toString() {
            JSONObject root = new JSONObject();
            try {
                root.put("result", result);
                root.put("msg", msg);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }
    }

    /**
     * Signalling and ICE details of a ticket; the scalar fields are public and assigned directly
     * by parse, while the ICE list is replaced only through setIceServer.
     */
    public static class DataBean implements Serializable {
        private final Object iceServerLock = new Object[0];
        public ArrayList<IceServer> iceServer = new ArrayList();
        public String traceId;
        public String groupId;
        public String role;
        public String id;
        public String signalServer;
        public String signalServerIpAddress = "";

        public String sign;
        public long time;
        public Long expirationTime;

        /**
         * Returns the live list itself, not a copy, so a later setIceServer call changes the
         * contents the caller holds.
         */
        public ArrayList<IceServer> getIceServer() {
            synchronized (iceServerLock) {
                return iceServer;
            }
        }

        /**
         * Example: signalServer "S", groupId "g", role "r", id "7", traceId "t", time 100 and sign
         * "x" give "S/g/r/7?traceId=t&time=100&sign=x&name=test-123".
         */
        public String getSignalUrl() {
            return String.format("%s/%s/%s/%s?traceId=%s&time=%s&sign=%s&name=%s", signalServer, groupId, role, id, traceId, String.valueOf(time), sign, "test-123");
        }

        public int signalPingInterval;

        public int appStopLiveTimeout;//应用退到后台自动bye的时间

        /**
         * Empties and refills the same list instance in the incoming order while holding the lock;
         * the incoming list itself is not kept, only its elements.
         */
        public void setIceServer(ArrayList<IceServer> incomingIceServers) {
            synchronized (iceServerLock) {
                iceServer.clear();
                for (int i = 0; i < incomingIceServers.size(); ++i) {
                    iceServer.add(incomingIceServers.get(i));
                }
            }
        }

        /**
         * Uses the same scalar key names that parse reads; each IceServer must print itself as
         * JSON text, and if any step throws JSONException the keys added before it are still
         * returned.
         */
        @Override
        public String toString() {
            JSONObject root = new JSONObject();
            try {
                root.put("traceId", traceId);
                root.put("groupId", groupId);
                root.put("role", role);
                root.put("id", id);
                root.put("signalServer", signalServer);
                root.put("signalServerIpAddress", signalServerIpAddress);
                root.put("sign", sign);
                root.put("time", time);
                root.put("signalPingInterval", signalPingInterval);
                root.put("appStopLiveTimeout", appStopLiveTimeout);
                root.put("expirationTime", expirationTime);
                JSONArray dataArray = new JSONArray();
                for (IceServer iceServer2 : iceServer) {

                    JSONObject object2 = new JSONObject(iceServer2.toString());

                    dataArray.put(object2);

                }

                root.put("iceServer", dataArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }
    }

    //解析出所有字段到dataBean
    public int parse(String jsonStr) {

        try {
            // A missing required key or a wrong type raises JSONException, which the catch turns
            // into -1; fields assigned before that point keep their new values.
            JSONObject root = new JSONObject(jsonStr);
            mResult.result = root.optInt("result");
            mResult.msg = root.optString("msg");

            // "data" must be an object; the getString and getLong keys below are required, while
            // the opt keys fall back to 0 or an empty string.
            JSONObject dataArray = root.getJSONObject("data");

            mData.signalServer = dataArray.getString("signalServer");
            // Overwritten only when the key is present; otherwise the previous value, initially
            // empty, stays.
            if (dataArray.has("signalServerIpAddress"))
                mData.signalServerIpAddress = dataArray.getString("signalServerIpAddress");
            mData.groupId = dataArray.getString("groupId");
            mData.sign = dataArray.getString("sign");
            mData.time = dataArray.getLong("time");
            mData.traceId = dataArray.getString("traceId");
            mData.role = dataArray.getString("role");
            mData.id = dataArray.getString("id");
            // optLong gives 0 when the key is missing, and 0 is below the current time in
            // milliseconds, so a ticket without expirationTime fails the check and parse returns
            // -1; an expirationTime of 1000 against a clock of 2000 fails the same way.
            mData.expirationTime = dataArray.optLong("expirationTime");
            //判断mData.expirationTime值是否小于当前时间，如果小于当前时间抛异常
            if (mData.expirationTime < System.currentTimeMillis()) {
                throw new JSONException("ticket info expired");
            }
            mData.appStopLiveTimeout = dataArray.optInt("appStopLiveTimeout");
            mData.signalPingInterval = dataArray.optInt("signalPingInterval");


            //解析ice server
            ArrayList<IceServer> iceServersFinal = new ArrayList();

            // The list is built separately and swapped in only at the end, so a bad entry leaves
            // the previous ICE list untouched.
            JSONArray iceServerArray = dataArray.getJSONArray("iceServer");
            for (int i = 0; i < iceServerArray.length(); i++) {
                IceServer iceServer = new IceServer();

                iceServer.url = iceServerArray.getJSONObject(i).getString("url");
                iceServer.credential = iceServerArray.getJSONObject(i).getString("credential");
                iceServer.username = iceServerArray.getJSONObject(i).getString("username");

                // ipAddress is optional and defaults to empty, whereas url, credential and
                // username are required for every entry.
                iceServer.ipAddress = iceServerArray.getJSONObject(i).optString("ipAddress", "");

                iceServersFinal.add(iceServer);
            }

            mData.setIceServer(iceServersFinal);

        } catch (JSONException e) {
            // Covers both malformed JSON and the expiry check; the 0 below means every required
            // field parsed.
            return -1;
        }

        return 0;
    }

    //data转成字符串串
    //规范格式 dataKey:键值情况: {base: {} , data {}}
    @Override
    public String toString() {

        // Produces {"base": result, "data": data}; each part is re-parsed from its own toString so
        // the nested values are JSON objects rather than strings.
        JSONObject all = new JSONObject();

        try {
            JSONObject attach = new JSONObject(mResult.toString());
            JSONObject data = new JSONObject(mData.toString());

            all.put("base", attach);
            all.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return all.toString();

    }

    //从本地缓存载入webrtc票据
    public boolean useLocalCacheWebrtcTicket(String fileName) {

        BufferedReader br = null;
        try {

            // A missing file, an empty read and a failed parse each throw IOException, which the
            // second catch swallows, so each ends in false; true comes only after parse succeeds.
            String path = AppStorage.getAppPrivateDir() + "/iot_server_cache/" + fileName;
            PlayerLog.d(TAG, "cache WebrtcTicket File name:" + path);

            File file = new File(path);
            if (!file.exists()) {
                throw new IOException();
            }

            // Only one read call is made into 8 * 1024 chars, so the cached text is expected to
            // fit in that single read.
            char[] buffer = new char[8 * 1024];

            br = new BufferedReader(new FileReader(file));

            int data = br.read(buffer);

            if (data == -1) {
                throw new IOException();
            }

            if (parse(String.valueOf(buffer)) != 0) {
                throw new IOException();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } finally {
            // Closes the reader whether the method returns true or leaves through a catch.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    //保存问本地文件
    public void cacheToLocalStorage(String fileName, String data) {

        // Nothing is written for input that fails parse, and a successful parse also updates this
        // object's fields.
        if (parse(data) != 0) {
            PlayerLog.e(TAG, "parse webrtc ticketinfo failed");
            return;
        }

        String path = AppStorage.getAppPrivateDir() + "/iot_server_cache/";
        FileWriter fw = null;

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            String filenamePath = path + fileName;

            file = new File(filenamePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter truncates an existing file, so the new content replaces the old; what is
            // written is this object's toString, not the raw input text.
            fw = new FileWriter(file);

            fw.write(toString());

            PlayerLog.d(TAG, "======cacheToLocalStorage, data=" + toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            PlayerLog.e(TAG, "file io failed, path=" + path);
            e.printStackTrace();
        } finally {
            // Flush and close run whether or not the write succeeded.
            if (fw != null) {
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //清理本地文件
    public void cleanCacheData(String fileName) {
        String path = AppStorage.getAppPrivateDir() + "/iot_server_cache/";

        File file = new File(path, fileName);


        // Nothing happens when the file is absent, and the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }
}
