/*
 * Implements Kotlin's ReadOnlyProperty so that a Boolean property reads the flag named by
 * `keyName` from the shared LDClient each time it is accessed, with no caching.
 */
package app.feed2;

import com.launchdarkly.sdk.android.LDClient;

/**
 * Делегат свойства, читающий булев флаг LaunchDarkly.
 * Пока клиент не инициализирован, возвращает значение по умолчанию.
 */
public final class FeatureFlagReader implements kotlin.properties.ReadOnlyProperty<Object, Boolean> {

    public final boolean defaultValue;
    public final String keyName;

    public FeatureFlagReader(boolean defaultValue, String keyName) {
        this.defaultValue = defaultValue;
        this.keyName = keyName;
    }

    @Override
    public final Boolean getValue(Object thisRef, kotlin.reflect.KProperty<?> property) {
        boolean value = defaultValue;
        // getLdClient is reached only after FeatureFlags reports that it is initialized; the
        // default is also passed to boolVariation as the fallback when the client cannot evaluate
        // the flag.
        if (FeatureFlags.INSTANCE.getInitialized()) {
            LDClient client = FeatureFlags.INSTANCE.getLdClient();
            value = client.boolVariation(keyName, value);
        }
        return value;
    }
}
