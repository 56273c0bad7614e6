// Stand-in for the LaunchDarkly SDK's com.launchdarkly.sdk.LDUser (launchdarkly-android-client-sdk is not served).
package com.launchdarkly.sdk;

import java.util.HashMap;
import java.util.Map;

public class LDUser {
    public final String key;
    public final boolean anonymous;
    /**
     * Values stay raw String or Integer objects, unlike the SDK's LDValue wrappers.
     */
    public final Map<String, Object> custom;

    protected LDUser(Builder builder) {
        key = builder.key;
        anonymous = builder.anonymous;
        custom = new HashMap<>(builder.custom);
    }

    public String getKey() { return key; }

    public static class Builder {
        final String key;
        boolean anonymous;
        final Map<String, Object> custom = new HashMap<>();

        public Builder(String key) { this.key = key; }
        public Builder anonymous(boolean anonymous) { this.anonymous = anonymous; return this; }
        public Builder custom(String name, String value) { custom.put(name, value); return this; }
        public Builder custom(String name, int value) { custom.put(name, value); return this; }
        public LDUser build() { return new LDUser(this); }
    }
}
