/*
 * Maps a feed resource type to a SQL query over the app database and returns it as a
 * QueryObservable. It also gives a localized title for most of the same types. Each query fills
 * the placeholders of a Phrase template with table and column names, then hands the SQL to
 * createQuery together with a list of table names. User, Opportunity, Target, Directory and Group
 * have fixed queries. Every other type reads the input table, joined with user_input, where
 * FeedType is Browse- followed by the type.
 */
package app.ui

import android.content.Context
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.squareup.phrase.Phrase
import storage.Database.QueryObservable

object FeedQueryBuilder {

    /**
     * isSearch is read only in the User branch; every other branch ignores it.
     */
    fun buildFeedQuery(resourceType: String, isSearch: Boolean): QueryObservable {
        val db = TelvodorApplication.getDatabase()
        when (resourceType) {
            "User" -> {
                // Joins each user row to its user_input row by profile key, keeps only the
                // Browse-User feed and sorts by Ordering.
                val builder = Phrase.from("SELECT * FROM {user_table}, {userinput_table} WHERE {user_profile_key}={userinput_profile_key} AND {feed_type}='Browse-User' ORDER BY {ordering}{limiter}")
                    .put("user_table", "user")
                    .put("userinput_table", "user_input")
                builder.put("user_profile_key", "UserProfileKey")
                builder.put("userinput_profile_key", "RefUserProfileKey")
                builder.put("feed_type", "FeedType")
                builder.put("ordering", "Ordering")
                // Outside search, only the first 10 rows are returned. The leading space keeps the
                // clause apart from the column name, giving ORDER BY Ordering LIMIT 10, while
                // search gets an empty limiter and so no limit.
                builder.put("limiter", if (isSearch) "" else """ LIMIT ${10}""")
                // This table list names both joined tables, unlike the lists in the Opportunity
                // and Group branches.
                return db.createQuery(listOf("user", "user_input"), builder.format().toString())
            }
            "Opportunity" -> {
                // The list_name_value and opportunity_type placeholders sit inside quotes in the
                // template, so the SQL compares ListName to 'Browse' and ItemType to
                // 'Opportunity'. Opportunity rows are matched to ordered_items by _id = ItemId.
                val builder = Phrase.from("SELECT * FROM {opportunity_table}, {ordered_item_table} WHERE {list_name}='{list_name_value}' AND {item_type}='{opportunity_type}' AND {opportunity_id}={item_id} ORDER BY {ordering}")
                    .put("opportunity_table", "opportunity")
                    .put("ordered_item_table", "ordered_items")
                builder.put("list_name", "ListName")
                builder.put("list_name_value", "Browse")
                builder.put("item_type", "ItemType")
                builder.put("opportunity_type", "Opportunity")
                builder.put("opportunity_id", "_id")
                // Only opportunity is passed as a table name here, although ordered_items is also
                // joined.
                return db.createQuery(listOf("opportunity"), builder.put("item_id", "ItemId").put("ordering", "Ordering").format().toString())
            }
            "Target" -> {
                // Target and Directory use the same template on the target table. They differ only
                // in the quoted FeedType value, which is Browse-Target or Browse-Directory.
                val builder = Phrase.from("SELECT * FROM {target_table} WHERE {feed_type}='{feed_type_value}' ORDER BY {ordering}")
                    .put("target_table", "target")
                    .put("feed_type", "FeedType")
                return db.createQuery(listOf("target"), builder.put("feed_type_value", "Browse-Target").put("ordering", "Ordering").format().toString())
            }
            "Directory" -> {
                val builder = Phrase.from("SELECT * FROM {target_table} WHERE {feed_type}='{feed_type_value}' ORDER BY {ordering}")
                    .put("target_table", "target")
                    .put("feed_type", "FeedType")
                return db.createQuery(listOf("target"), builder.put("feed_type_value", "Browse-Directory").put("ordering", "Ordering").format().toString())
            }
            "Group" -> {
                // Joins groups to user_group by _id = GroupId and keeps rows whose FeedType is
                // 'Browse'.
                val builder = Phrase.from("SELECT * FROM {group_table}, {user_group_table} WHERE {group_id}={user_group_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}")
                builder.put("group_table", "groups")
                builder.put("user_group_table", "user_group")
                builder.put("group_id", "_id")
                builder.put("user_group_id", "GroupId")
                builder.put("feed_type", "FeedType")
                // Only groups is passed as a table name here, although user_group is also joined.
                return db.createQuery(listOf("groups"), builder.put("feed_type_value", "Browse").put("ordering", "Ordering").format().toString())
            }
            else -> {
                // The feed type value is passed as a bound argument rather than spliced into the SQL.
                val builder = Phrase.from("SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} AND {feed_type}=? ORDER BY {ordering}")
                    .put("input_table", "input")
                    .put("userinput_table", "user_input")
                builder.put("input_id", "inputId")
                builder.put("userinput_id", "RefInputId")
                builder.put("feed_type", "FeedType")
                // For a resourceType of Book, the SQL reads WHERE inputId=RefInputId AND
                // FeedType=? ORDER BY Ordering, and the bound argument is Browse-Book. Video,
                // Course or any other unlisted type follows the same path.
                return db.createQuery(listOf("input", "user_input"), builder.put("ordering", "Ordering").format().toString(), "Browse-$resourceType")
            }
        }
    }

    /**
     * Returns an empty string when the context is null or the type is not listed. Pathway and
     * Pathway-Featured share one title, and Directory, which has its own query, gets no title
     * here.
     */
    fun getResourceTitle(context: Context?, resourceType: String): String {
        context ?: return ""
        return when (resourceType) {
            "Pathway" -> context.getString(R.string.pathways)
            "Pathway-Featured" -> context.getString(R.string.pathways)
            "Episode" -> context.getString(R.string.podcasts)
            "Book" -> context.getString(R.string.books)
            "Video" -> context.getString(R.string.videos)
            "Course" -> context.getString(R.string.courses)
            "Article" -> context.getString(R.string.articles)
            "Opportunity" -> context.getString(R.string.opportunities)
            "User" -> context.getString(R.string.people)
            "Group" -> context.getString(R.string.groups)
            "Target" -> context.getString(R.string.plans)
            else -> ""
        }
    }
}
