/*
 * Holds one entitlement record, filled from a JSON object by parseJson and written back by toJson,
 * with plain getters for the parsed values. Every field starts with a default: empty strings,
 * slots -1 and active true. A key missing from the input therefore leaves a usable value instead
 * of null.
 */
package com.tordenex.bookshelf.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tordenex.util.AppConstants;

public class Entitlement implements Serializable {
    private String userId = "";
    private String type = "";
    private String name = "";
    private String expiry = "";
    private String status = "";
    /**
     * Stays -1 unless the input carries the AppConstants max-active-borrows key.
     */
    private int slots = -1;
    private Boolean active = true;

    public Entitlement() {

    }

    public String getType() {
        return this.type;
    }

    public void setStatus(String str) {
        this.status = str;
    }


    /**
     * "type" and "expiry" are read with getString, which throws when the key is absent, and the
     * catch only prints the error. Every field after the failing read keeps its old value, so a
     * record without "type" may end up with only userId set. The other keys are read only when
     * present.
     */
    public void parseJson(JSONObject jSONObject) {
        try {
            if (jSONObject.has("userId")) {
                this.userId = jSONObject.getString("userId");
            }
            this.type = jSONObject.getString("type");
            if (jSONObject.has("name")) {
                this.name = jSONObject.getString("name");
            }
            this.expiry = jSONObject.getString("expiry");
            if (jSONObject.has("status")) {
                this.status = jSONObject.getString("status");
            }
            if (jSONObject.has(AppConstants.drmMobileEnabledKey)) {
                this.active = Boolean.valueOf(jSONObject.getBoolean(AppConstants.drmMobileEnabledKey));
            }
            if (!jSONObject.has(AppConstants.maxActiveBorrowsKey)) {
                return;
            }
            this.slots = jSONObject.getInt(AppConstants.maxActiveBorrowsKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return this.name;
    }

    public String getExpiry() {
        return this.expiry;
    }

    public String getStatus() {
        return this.status;
    }

    public Boolean isActive() {
        return this.active;
    }

    public int getSlots() {
        return this.slots;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("userId", this.userId);
            jSONObject.put("type", this.type);
            // An empty name is left out, while every other field, defaults included, is written. A
            // fresh object parsing this output therefore ends up with the same field values.
            if (!this.name.isEmpty()) {
                jSONObject.put("name", this.name);
            }
            jSONObject.put("expiry", this.expiry);
            jSONObject.put("status", this.status);
            jSONObject.put(AppConstants.drmMobileEnabledKey, this.active);
            jSONObject.put(AppConstants.maxActiveBorrowsKey, this.slots);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }
}
