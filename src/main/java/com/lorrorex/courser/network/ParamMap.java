/*
 * HashMap of string parameters whose with() adds an entry and returns the same map, so calls can
 * be chained.
 */
package com.lorrorex.courser.network;

import java.util.HashMap;

public class ParamMap extends HashMap<String, String> {

    private static final long serialVersionUID = 2222222222222222L;

    public ParamMap with(String key, String val) {
        this.put(key, val);
        return this;
    }
}
