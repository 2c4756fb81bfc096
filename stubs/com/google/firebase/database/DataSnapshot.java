package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

// Stand-in for Firebase Realtime Database's snapshot: one node of the JSON tree, mapped onto a
// class by Gson.
public class DataSnapshot {
    private final String key;
    private final JsonElement node;

    DataSnapshot(String key, JsonElement node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null && !node.isJsonNull();
    }

    public <T> T getValue(Class<T> valueType) {
        return exists() ? new Gson().fromJson(node, valueType) : null;
    }
}
