package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

// Stand-in for Firebase Remote Config: fetch reads the values, in the background as the real one
// fetches them, from a local properties file named by the system property "remoteconfig.file"
// (default stubs/remote-config.properties), and fails when the file can't be read;
// activateFetched makes the fetched values the active ones.
public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "remoteconfig.file";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings;
    private Properties fetched;
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        final Task<Void> task = new Task<>();
        final String file = System.getProperty(FILE_PROPERTY, "stubs/remote-config.properties");
        new Thread(() -> {
            Properties values = new Properties();
            try (Reader reader = new FileReader(file)) {
                values.load(reader);
            } catch (IOException e) {
                task.complete(null, e);
                return;
            }
            synchronized (this) {
                fetched = values;
            }
            task.complete(null, null);
        }, "remote-config-fetch").start();
        return task;
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
