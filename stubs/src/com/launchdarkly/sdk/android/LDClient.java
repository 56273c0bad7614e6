// Stand-in for the LaunchDarkly Android SDK's LDClient (launchdarkly-android-client-sdk is not served). Flag values come
// from a properties file (key=value): the system property "launchdarkly.flags" names it, else stubs/feature-flags.properties.
// A flag the file does not set gives the caller's default.
package com.launchdarkly.sdk.android;

import android.app.Application;
import com.launchdarkly.sdk.LDUser;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class LDClient {
    private static LDClient instance;
    private LDUser user;

    private LDClient(LDUser user) {
        this.user = user;
    }

    /** The flag file as it stands now (read at each evaluation, so a test can name another file or change it). */
    private Properties flags() {
        Properties flags = new Properties();
        String path = System.getProperty("launchdarkly.flags", "stubs/feature-flags.properties");
        try (InputStream in = new FileInputStream(path)) {
            flags.load(in);
        } catch (IOException e) {
            // No flag file: every flag gives its default.
        }
        return flags;
    }

    public static synchronized LDClient init(Application application, LDConfig config, LDUser user, int startWaitSeconds) {
        if (instance == null) {
            instance = new LDClient(user);
        }
        return instance;
    }

    public static synchronized LDClient get() {
        if (instance == null) {
            throw new IllegalStateException("LDClient.get() was called before init()!");
        }
        return instance;
    }

    public Future<Void> identify(LDUser user) {
        this.user = user;
        return CompletableFuture.completedFuture(null);
    }

    public boolean boolVariation(String flagKey, boolean defaultValue) {
        String value = flags().getProperty(flagKey);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
