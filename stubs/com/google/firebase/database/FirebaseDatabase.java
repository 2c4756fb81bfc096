package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

// Stand-in for Firebase Realtime Database: the tree is a JSON file named by the system property
// "firebase.database.file" (default stubs/board.json), read each time a listener is added.
public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private boolean persistenceEnabled;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the flag, unlike Firebase, which caches data on disk and throws if enabled after
     * first use.
     */
    public void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    JsonElement read(String path) throws IOException {
        JsonElement node;
        try (Reader reader = new FileReader(System.getProperty(FILE_PROPERTY, "stubs/board.json"))) {
            node = new JsonParser().parse(reader);
        }
        for (String child : path.split("/")) {
            if (child.isEmpty()) {
                continue;
            }
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(child);
        }
        return node;
    }
}
