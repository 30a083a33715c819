/*
 * Serializable holder for one mesh network: its credentials, names, gateway map, alarm string and
 * table strings. saveOrUpdate writes only name and password, with a fixed version 2 and the
 * "shareNetwork" command, as a JSON string to a file through FileSaver.
 */
package com.braralor.meshlamp.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

import unnamed.FileSaver;
import unnamed.GatewayInfo;

public class Mesh implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 网络密码
     */
    public String factoryPassword;
    /**
     * 网络名称
     */
    public String factoryName;

    public String password;

    public String name;

    public String showName;

    /**
     * Gateway details, looked up by a String key.
     */
    public Map<String, GatewayInfo> gatewayData;
    /**
     * 当前网络的定时数据
     */
    public String mAlarmStr;

    public String createTime;

    public String deviceTable;

    public String groupTable;

    public String netId;


    public boolean saveOrUpdate() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("meshNetName", name);
        jsonObject.put("meshNetPassword", password);
        jsonObject.put("meshNetVersion ", 2);
        jsonObject.put("meshNetCommand ", "shareNetwork");
        String networkString = jsonObject.toJSONString();
        String sFileName = "doonne.txt";
        // The boolean from FileSaver is passed straight back; no other field of the mesh is
        // written.
        return FileSaver.saveToFile(sFileName, networkString);
    }

}
