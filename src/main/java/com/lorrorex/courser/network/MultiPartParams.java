/*
 * Contract that MultiPartStack tests for: a request exposing named files and string fields to send
 * as multipart form parts.
 */
package com.lorrorex.courser.network;

import java.io.File;
import java.util.Map;

/**
 *
 * 封装multipart请求的接口
 *
 */
public interface MultiPartParams {

    public Map<String, File> getFiles();

    public void putFile(String key, File value);

    public void putParam(String key, String value);

    public Map<String, String> getStringParams();
}
