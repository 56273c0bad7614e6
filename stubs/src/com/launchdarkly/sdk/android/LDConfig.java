// Stand-in for the LaunchDarkly Android SDK's LDConfig (launchdarkly-android-client-sdk is not served).
package com.launchdarkly.sdk.android;

public final class LDConfig {
    final String mobileKey;

    LDConfig(String mobileKey) { this.mobileKey = mobileKey; }

    public static final class Builder {
        private String mobileKey;

        public Builder mobileKey(String mobileKey) { this.mobileKey = mobileKey; return this; }
        public LDConfig build() { return new LDConfig(mobileKey); }
    }
}
