package com.calvodex.ads.fw.common.taglib;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

/**
 * Base of the layout tag: its attributes, and the attributes of every rendered layout by its id.
 */
public class LayoutTag extends TagSupport {

    /** The attributes of each rendered layout, by its layout tag id. */
    protected static HashMap<Long, HashMap> attributeMap = new HashMap<>();
    /**
     * Ids start at 1 and never repeat within one JVM run.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    protected JSONObject params;
    protected HashMap attributesValue = new HashMap();
    protected Long userId;
    protected String layoutName;
    protected Long layoutTagId;

    public LayoutTag() {
    }

    public LayoutTag(HashMap attributesValue) {
        this.attributesValue = attributesValue;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    /** The tag's params attribute: a JSON object. */
    public void setParams(String params) {
        // Throws JSONException for text that is not a JSON object.
        this.params = new JSONObject(params);
    }

    /** A new layout tag id, under which a copy of the current attributes is kept. */
    protected Long getUniqueLayoutTagId() {
        Long id = LAST_ID.incrementAndGet();
        synchronized (attributeMap) {
            // Stores a copy, so later changes to this tag's attributesValue do not reach the map.
            // The plain HashMap is shared across requests, so readers must also lock on it.
            attributeMap.put(id, new HashMap(attributesValue));
        }
        return id;
    }
}
