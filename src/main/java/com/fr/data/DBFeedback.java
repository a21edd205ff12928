/*
 * Carries the database's message for a failed commit and turns it into a JSON object marked
 * unsuccessful.
 */
package com.fr.data;

import org.json.JSONObject;

/**
 * 提交数据库失败时的反馈: 数据库的消息.
 */
public class DBFeedback {
    private String message;

    public DBFeedback(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * {"success": false, "message": 数据库的消息}
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("success", false);
        // A null message is written as JSON null, so the message key is always present.
        json.put("message", message == null ? JSONObject.NULL : message);
        return json;
    }
}
