/*
 * Pairs a schema version with a list of table names; the constants give a fixed version and table
 * list, and instances carry whatever pair is passed in.
 */
package storage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The local database's schema version and tables, as com.telvodor.android.DatabaseHelper creates them. */
public final class CursorQuery {
    public static final int DATABASE_VERSION = 87;
    public static final List<String> TABLE_NAMES = Collections.unmodifiableList(Arrays.asList(
            "CardPretext", "followers", "user_input", "input", "user", "target", "embedded_target", "groups",
            "user_group", "link_text", "link_text_feed_location", "free_text", "free_text_feed_location",
            "url_metadata", "opportunity", "ordered_items"));

    public final int version;
    public final List<String> tables;

    public CursorQuery(int version, List<String> tables) {
        this.version = version;
        // Stored as given, not copied: later changes to a mutable list passed in show here too.
        this.tables = tables;
    }
}
