/*
 * Holds one subscription record, filled from JSON by parseJson and written back by toJson, with
 * getters for each value. Defaults are empty strings and isSample false, so keys absent from the
 * input leave those values.
 */
package com.tordenex.bookshelf.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription implements Serializable {
    private String type = "";
    private String id = "";
    private String status = "";
    private String expiry = "";
    private String startDate = "";
    private Boolean isSample = false;

    public Boolean isSample() {
        return this.isSample;
    }

    public void setStatus(String str) {
        this.status = str;
    }


    /**
     * id, type, status and expiry are required and read in that order. The first missing one
     * throws, the catch only prints it, and every later field keeps its prior value. For example,
     * a missing "status" leaves expiry, startDate and isSample untouched. startDate and isSample
     * are optional.
     */
    public void parseJson(JSONObject jSONObject) {
        try {
            this.id = jSONObject.getString("id");
            this.type = jSONObject.getString("type");
            this.status = jSONObject.getString("status");
            this.expiry = jSONObject.getString("expiry");
            if (jSONObject.has("startDate")) {
                this.startDate = jSONObject.getString("startDate");
            }
            if (!jSONObject.has("isSample")) {
                return;
            }
            this.isSample = Boolean.valueOf(jSONObject.getBoolean("isSample"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public String getStatus() {
        return this.status;
    }

    public String getExpiry() {
        return this.expiry;
    }

    /**
     * Writes all six fields, an empty startDate included, so the output always carries the keys
     * that parseJson requires.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", this.id);
            jSONObject.put("type", this.type);
            jSONObject.put("status", this.status);
            jSONObject.put("expiry", this.expiry);
            jSONObject.put("startDate", this.startDate);
            jSONObject.put("isSample", this.isSample);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }
}
