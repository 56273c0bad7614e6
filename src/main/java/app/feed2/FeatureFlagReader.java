package app.feed2;

import com.launchdarkly.sdk.android.LDClient;

/**
 * Делегат свойства, читающий булев флаг LaunchDarkly.
 * Пока клиент не инициализирован, возвращает значение по умолчанию.
 */
public final class FeatureFlagReader implements fc.b_2 {

    public final boolean defaultValue;
    public final String keyName;

    public FeatureFlagReader(boolean defaultValue, String keyName) {
        this.defaultValue = defaultValue;
        this.keyName = keyName;
    }

    @Override
    public final Object a(Object thisRef, hc.f_2 property) {
        boolean value = defaultValue;
        if (FeatureFlags.initialized) {
            LDClient client = FeatureFlags.ldClient;
            value = client.boolVariation(keyName, value);
        }
        return value;
    }
}
