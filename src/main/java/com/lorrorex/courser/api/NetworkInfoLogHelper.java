/*
 * Collects device and network details for diagnostics through a lazily created singleton. refresh
 * fetches the Wi-Fi manager, DHCP info and connection info once, on the first call, and formats
 * them into a labelled text block using intToIp. getHeaderMap returns a map of device identifiers
 * and logs its JSON form. buildLogPayload builds a tab-separated log line from the current time,
 * the displayed user id, a DIAG tag and the same device fields as JSON, and returns it wrapped in
 * a one-element JSON array.
 */
package com.lorrorex.courser.api;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkInfoLogHelper {


    public static String logUrl = "http://log.example:5858/";
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private DhcpInfo dhcpInfo;
    private Context context;

    private static NetworkInfoLogHelper instance = null;
    private boolean initialized = false;

    private NetworkInfoLogHelper() {
    }

    /**
     * Created on first use with no locking; every caller shares the one instance and its cached
     * Wi-Fi objects.
     */
    public static NetworkInfoLogHelper getInstance() {
        if (instance == null) {
            instance = new NetworkInfoLogHelper();
        }
        return instance;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    private void loadNetworkInfo() {
        // The flag makes the system-service lookups happen only once; later refreshes reuse the
        // objects fetched on the first call.
        if (!initialized) {
            initialized = true;
            context = CourserApplication.getAppContext();
            // 取得WifiManager对象
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // 取得DhcpInfo对象
            dhcpInfo = wifiManager.getDhcpInfo();
            // 得到连接信息
            wifiInfo = wifiManager.getConnectionInfo();
        }
        this.buildNetworkInfoText();
    }

    private void buildNetworkInfoText() {
        StringBuilder text = new StringBuilder();
        text.append("\u7f51\u7edc\u4fe1\u606f\uff1a");
        text.append("\nipAddress\uff1a" + intToIp(dhcpInfo.ipAddress));
        text.append("\nnetmask\uff1a" + intToIp(dhcpInfo.netmask));
        text.append("\ngateway\uff1a" + intToIp(dhcpInfo.gateway));
        text.append("\nserverAddress\uff1a" + intToIp(dhcpInfo.serverAddress));
        text.append("\ndns1\uff1a" + intToIp(dhcpInfo.dns1));
        text.append("\ndns2\uff1a" + intToIp(dhcpInfo.dns2));
        text.append("\n");
        text.append("Wifi\u4fe1\u606f\uff1a");
        text.append("\nIpAddress\uff1a" + intToIp(wifiInfo.getIpAddress()));
        text.append("\nMacAddress\uff1a" + wifiInfo.getMacAddress());
    }

    /**
     * HashMap, so the key order in the logged JSON is not fixed. The user id comes from SignInUser
     * at the time of the call.
     */
    public Map<String, String> getHeaderMap() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("did", DeviceUtils.getDeviceId(CourserApplication.getAppContext()));
        header.put("os", "Android");
        header.put("osversion", DeviceUtils.getOsVersion());
        header.put("manufacturer", DeviceUtils.getManufacturer());
        header.put("model", DeviceUtils.getModel());
        header.put("lexueid", SignInUser.getInstance().getDisplayUid());
        Gson gson = new Gson();
        String headerStr = gson.toJson(header);
        LogUtils.debug("NetworkInfoLogHelper", "headerStr = " + headerStr);
        return header;
    }

    public String buildLogPayload() {
        Map<String, String> device = new HashMap<String, String>();
        device.put("did", DeviceUtils.getDeviceId(CourserApplication.getAppContext()));
        device.put("os", "Android");
        device.put("osversion", DeviceUtils.getOsVersion());
        device.put("manufacturer", DeviceUtils.getManufacturer());
        device.put("model", DeviceUtils.getModel());
        device.put("lexueid", SignInUser.getInstance().getDisplayUid());

        String body = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = "" + dateFormat.format(Calendar.getInstance().getTime());

        // The body is "<time>\t<uid>\tDIAG\t" followed by the device map as JSON. The time is
        // local time in yyyy-MM-dd HH:mm:ss format.
        body += time + "\t";
        body += SignInUser.getInstance().getDisplayUid() + "\t";
        body += "DIAG" + "\t";
        String headstr = "";
        for (Map.Entry<String, String> entry : device.entrySet()) {
            headstr += entry.getKey() + ":" + entry.getValue();
            headstr += ",";
        }
        body += new Gson().toJson(device);

        Map<String, String> payload = new HashMap<String, String>();
        payload.put("body", body);

        // The result has the form [{"body":"..."}]. If JSONObject.put throws, the error is printed
        // and the array stays empty, giving "[]".
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("body", body);
            jsonArray.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    public void refresh() {
        this.loadNetworkInfo();
    }

}
