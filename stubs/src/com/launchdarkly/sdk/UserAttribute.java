// Stand-in for the LaunchDarkly SDK's com.launchdarkly.sdk.UserAttribute (launchdarkly-android-client-sdk is not served).
package com.launchdarkly.sdk;

public final class UserAttribute {
    public final String name;

    private UserAttribute(String name) { this.name = name; }

    public static UserAttribute forName(String name) { return new UserAttribute(name); }
}
