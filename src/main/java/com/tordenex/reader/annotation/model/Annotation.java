/*
 * Holds one annotation: the text range it covers within a chapter and spine item, its type, owner,
 * groups and state flags. fromJson fills fields from a JSON object and overwrites only the keys
 * present, except id, which it always reads. toJson writes a fixed subset back. As an Observable,
 * it pushes EventMessage notifications to its observers through publish.
 */
package com.tordenex.reader.annotation.model;

import java.io.Serializable;
import java.util.Observable;

import com.taldatra.event.EventMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Annotation extends Observable implements Serializable {
    private String chapterId;
    private Integer endRange;
    private String id;
    private String label;
    private String note;
    private String owner;
    private String rangeSpanId;
    private String rangeSpanKey;
    private String rangeText;
    private Integer startRange;
    private String spineId;
    private String topicId;
    private String type;
    private String userId;
    /**
     * Transient, so Java serialization skips it and a deserialized Annotation has null groups.
     */
    private transient JSONArray groups;
    /**
     * These boxed flags stay null until fromJson or a setter assigns them, so callers that unbox
     * getLocked, isDirty or getInSession must handle null.
     */
    private Boolean locked;
    private Boolean dirty;
    private Boolean inSession;
    private String lastModifiedTime;
    /**
     * Unlike the other flags, this starts as false, so getDeleted returns null only after
     * setDeleted(null).
     */
    private Boolean deleted = false;
    /**
     * Starts at -1 until setIndex is called.
     */
    private int index = -1;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * setChanged is required first because Observable.notifyObservers does nothing unless the
     * object is marked changed; observers get the EventMessage synchronously on the calling
     * thread.
     */
    public void publish(String topic, Object data) {
        EventMessage msg = new EventMessage(topic, data);
        this.setChanged();
        this.notifyObservers(msg);
        this.clearChanged();
    }

    public void setGroups(JSONArray groups) {
        this.groups = groups;
    }

    /**
     * id has no has() guard, so a missing id throws JSONException and no other field is read.
     * Absent keys leave their fields unchanged, so calling this on an existing instance merges;
     * for example, {"id":"a1","startRange":3} sets only id and startRange. The JSON key "isDirty"
     * fills the dirty field.
     */
    public void fromJson(JSONObject object) {
        try {
            this.id = object.getString("id");
            if (object.has("endRange")) {
                this.endRange = object.getInt("endRange");
            }
            if (object.has("chapterId")) {
                this.chapterId = object.getString("chapterId");
            }
            if (object.has("spineId")) {
                this.spineId = object.getString("spineId");
            }
            if (object.has("startRange")) {
                this.startRange = object.getInt("startRange");
            }
            if (object.has("topicId")) {
                this.topicId = object.getString("topicId");
            }
            if (object.has("type")) {
                this.type = object.getString("type");
            }
            if (object.has("inSession")) {
                this.inSession = object.getBoolean("inSession");
            }
            if (object.has("isDirty")) {
                this.dirty = object.getBoolean("isDirty");
            }
            if (object.has("groups")) {
                this.groups = object.getJSONArray("groups");
            }
            if (object.has("userId")) {
                this.userId = object.getString("userId");
            }
            if (object.has("owner")) {
                this.owner = object.getString("owner");
            }
            if (object.has("lastModifiedTime")) {
                this.lastModifiedTime = object.getString("lastModifiedTime");
            }
            if (object.has("deleted")) {
                this.deleted = object.getBoolean("deleted");
            }
        } catch (JSONException exc) {
            // A failing getter, such as getInt on a non-numeric value, stops parsing there; fields
            // read before it keep their new values.
            exc.printStackTrace();
        }
    }

    public Boolean getLocked() {
        return this.locked;
    }

    public void setDeleted(Boolean value) {
        this.deleted = value;
    }

    public void setRangeText(String rangeText) {
        this.rangeText = rangeText;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public void setRangeSpanKey(String rangeSpanKey) {
        this.rangeSpanKey = rangeSpanKey;
    }

    public Integer getEndRange() {
        return this.endRange;
    }

    public String getId() {
        return this.id;
    }

    public String getSpineId() {
        return this.spineId;
    }

    public Integer getStartRange() {
        return this.startRange;
    }

    public String getTopicId() {
        return this.topicId;
    }

    public String getType() {
        return this.type;
    }

    public String getNote() {
        return this.note;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Returns topicId, the same value as getTopicId.
     */
    public String getTopicKey() {
        return this.topicId;
    }

    public JSONArray getGroups() {
        return this.groups;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getRangeText() {
        return this.rangeText;
    }

    /**
     * Backed by the JSON key "isDirty" in fromJson; may be null.
     */
    public Boolean isDirty() {
        return this.dirty;
    }

    public Boolean getInSession() {
        return this.inSession;
    }

    /**
     * JSONObject.put with a null value drops the key, so unset fields are left out; for example,
     * an Annotation with only id set gives {"id":...}. note, label, rangeText, rangeSpanKey,
     * userId, locked, dirty and deleted are not written, so passing this output to fromJson does
     * not restore them.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("chapterId", this.chapterId);
            json.put("spineId", this.spineId);
            json.put("topicId", this.topicId);
            json.put("rangeSpanId", this.rangeSpanId);
            json.put("endRange", this.endRange);
            json.put("startRange", this.startRange);
            json.put("type", this.type);
            json.put("owner", this.owner);
            json.put("groups", this.groups);
            json.put("lastModifiedTime", this.lastModifiedTime);
            json.put("inSession", this.inSession);
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
        return json;
    }

    public Boolean getDeleted() {
        return this.deleted;
    }

    public String getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    public String getRangeSpanKey() {
        return this.rangeSpanKey;
    }
}
