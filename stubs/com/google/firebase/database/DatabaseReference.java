package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase Realtime Database's reference: a path into the stand-in's JSON tree. A
// listener gets the node's snapshot on the main looper once added, as the real one does.
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        handler.post(() -> {
            if (!listeners.contains(listener)) {
                return;
            }
            JsonElement node;
            try {
                node = database.read(path);
            } catch (IOException | RuntimeException e) {
                listener.onCancelled(new DatabaseError(e));
                return;
            }
            listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node));
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
