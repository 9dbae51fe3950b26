/*
 * Base result holding retCode and reason. toStr turns it into a JSON string through getHashMap,
 * which subclasses override, calling super, to add their own fields.
 */
package com.brilavan.social;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Result of a social login / share call. retCode: 0 failed, 1 succeeded, 2 cancelled.
 */
public class SocialLoginResult {
    private int retCode;
    private String reason;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void getHashMap(HashMap<String, String> map) {
        map.put("retCode", String.valueOf(retCode));
        map.put("reason", reason);
    }

    public String toStr() {
        HashMap<String, String> map = new HashMap<>();
        getHashMap(map);
        return new JSONObject(map).toString();
    }
}
