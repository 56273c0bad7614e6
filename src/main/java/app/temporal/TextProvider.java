/*
 * Abstract source of display text for temporal field values, with one shared provider slot.
 */
package app.temporal;

import temporal.TemporalField;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.threeten.bp.format.SimpleDateTimeTextProvider;
import org.threeten.bp.format.TextStyle;

public abstract class TextProvider {
    public static final AtomicReference<TextProvider> PROVIDER = new AtomicReference<>();
    public abstract String getText(TemporalField field, long value, TextStyle style, Locale locale);
    public abstract Iterator<Map.Entry<String, Long>> getTextIterator(TemporalField field, TextStyle style, Locale locale);

    public static class ProviderHolder {
        public static final TextProvider instance;

        static {
            // Installs the default provider only if the slot is still empty, so a provider stored
            // before this class first loads is the one cached in instance.
            TextProvider.PROVIDER.compareAndSet(null, new SimpleDateTimeTextProvider());
            instance = (TextProvider)TextProvider.PROVIDER.get();
        }
    }
}
