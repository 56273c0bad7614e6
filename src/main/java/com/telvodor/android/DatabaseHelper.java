/*
 * Creates and upgrades the SQLCipher-encrypted app database at schema version 87. The constructor
 * loads the native libraries and removes an older unencrypted file. onCreate builds every table
 * directly. onUpgrade either logs out for very old versions or applies version-gated steps in
 * rising order, dropping and recreating some tables, which discards their rows. Tables with an _id
 * column can back CursorAdapter directly; the others would need an _id alias in the query.
 */
package com.telvodor.android;

import android.content.Context;

import timber.log.Timber;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * SQLCipher helper class to create and upgrade the encrypted database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public Context context;

    public DatabaseHelper(final Context context){
        // The helper compares version 87 with the version stored in the file to decide between
        // onCreate and onUpgrade.
        super(context, "telvodor-enc.db", null, 87);
        // The native SQLCipher libraries must be loaded before this helper opens any database.
        SQLiteDatabase.loadLibs(context);
        // Runs on every construction and removes the unencrypted telvodor.db; the encrypted file
        // has a different name and is left alone.
        context.deleteDatabase("telvodor.db");
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        // Keyed by the text column pk, and has no _id column.
        database.execSQL("CREATE TABLE CardPretext(pk TEXT PRIMARY KEY,Name TEXT,VanityUrl TEXT,Picture TEXT,UserProfileId TEXT,UserProfileKey INTEGER,GroupName TEXT,RecommendedBy TEXT,RecommendationMessage TEXT,UserIsEngaged INTEGER,UserCount INTEGER);");
        // The AUTOINCREMENT _id gives each row a never-reused id, usable as the id column in
        // CursorAdapter.
        database.execSQL("CREATE TABLE followers(_id INTEGER PRIMARY KEY AUTOINCREMENT,RefUserId INTEGER,RefFollowerId INTEGER,Ordering INTEGER,IsSuggestion INTEGER,IsFollowing INTEGER );");
        database.execSQL("CREATE TABLE user_input(_id INTEGER PRIMARY KEY AUTOINCREMENT,RefInputId INTEGER,RefUserProfileKey TEXT,FeedType TEXT,Ordering INTEGER,CreatedAt TEXT,CompletedAt TEXT,DueAt TEXT,RefCardPretext TEXT,CardSet INTEGER);");
        // inputId is the primary key, so a second row with the same inputId violates the key
        // constraint; the table has no _id column.
        database.execSQL("CREATE TABLE input(inputId INTEGER,userInputId INTEGER,inputType TEXT,sourceType TEXT,url TEXT,title TEXT,imageUrl TEXT,author TEXT,hostName TEXT,summary TEXT,providerId TEXT,providerName TEXT,providerUrl TEXT,providerImage TEXT,durationUnits FLOAT,durationUnitType TEXT,durationDisplay TEXT,commentCount INTEGER,internalUrl TEXT,userSuggestionId INTEGER,queueItemId INTEGER,position TEXT,completedAt TEXT,isCompleted INTEGER,isQueued INTEGER,isEnrolled INTEGER,isFollowing INTEGER,isAuthor INTEGER,isFocused INTEGER,isRequiredInContext INTEGER,isExternalCompletionOnly INTEGER,suggestionDetail TEXT,dateCreated TEXT,startDate TEXT,endDate TEXT,commentJson TEXT,dateRange TEXT," +
                "recommendationType TEXT,organizationId INTEGER,dateDue TEXT,creatorUserProfileId TEXT,comment TEXT,rating TEXT,ratings TEXT,node TEXT,reasonForDisplay TEXT," +
                "reference TEXT,PRIMARY KEY (inputId));");
        // Keyed by the text UserProfileId, and has no _id column.
        database.execSQL("CREATE TABLE user(UserProfileId TEXT PRIMARY KEY,UserProfileKey INTEGER,MasterPoints TEXT,FollowerCount INTEGER,FollowingCount INTEGER," +
                "OnboardDate TEXT,FirstName TEXT,LastName TEXT,Email TEXT,VanityUrl TEXT,Name TEXT,Tags TEXT,PrivacyId TEXT,Picture TEXT,TagNames TEXT,Bio TEXT,IsEngaged INTEGER,OrgId INTEGER," +
                "UserFollows INTEGER,ViewersCanFollow INTEGER);");
        database.execSQL("CREATE INDEX UserProfileId_idx on user(UserProfileId)");
        database.execSQL("CREATE TABLE target(_id INTEGER PRIMARY KEY AUTOINCREMENT,TargetId INTEGER,Name TEXT,Description TEXT,PrivacyId INTEGER,IsFollowing INTEGER,Ordering INTEGER,TargetType TEXT,ImageUrl TEXT,TagNames TEXT,AuthorKeys TEXT,Authors TEXT,SectionNodes TEXT,FeedType TEXT);");
        // Same columns as target; a change to one of these layouts is not carried over to the
        // other.
        database.execSQL("CREATE TABLE embedded_target(_id INTEGER PRIMARY KEY AUTOINCREMENT,TargetId INTEGER,Name TEXT,Description TEXT,PrivacyId INTEGER,IsFollowing INTEGER,Ordering INTEGER,TargetType TEXT,ImageUrl TEXT,TagNames TEXT,AuthorKeys TEXT,Authors TEXT,SectionNodes TEXT,FeedType TEXT);");
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it holds the id the caller
        // supplies, or a rowid SQLite assigns when none is given.
        database.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY,Name TEXT,Description TEXT,MemberCount INTEGER,PrivacyLevel INTEGER,Members TEXT,IsMember INTEGER,IsPendingMember INTEGER);");
        // No key or constraint, so the same GroupId and FeedType pair can be stored more than
        // once; the same holds for the other feed_location tables.
        database.execSQL("CREATE TABLE user_group(GroupId INTEGER,Ordering INTEGER,FeedType TEXT);");
		database.execSQL("CREATE TABLE link_text(_id INTEGER PRIMARY KEY,LinkTextValue TEXT,Label TEXT,Link TEXT);");
        database.execSQL("CREATE TABLE link_text_feed_location(LinkTextId INTEGER,FeedType TEXT);");
        database.execSQL("CREATE TABLE free_text(_id INTEGER PRIMARY KEY,FreeTextValue TEXT);");
        database.execSQL("CREATE TABLE free_text_feed_location(FreeTextId INTEGER,FeedType TEXT);");
        // Keyed by Url, so each URL has at most one row.
        database.execSQL("CREATE TABLE url_metadata(Url TEXT PRIMARY KEY,Title TEXT,ImageUrl TEXT);");
        database.execSQL("CREATE TABLE opportunity(_id INTEGER PRIMARY KEY,Title TEXT,Description TEXT,LocationName TEXT,Type TEXT,Tags TEXT,ApplicationStatus INTEGER);");
        // OrderedItemId is the autoincrement key; this table has no _id column.
        database.execSQL("CREATE TABLE ordered_items(OrderedItemId INTEGER PRIMARY KEY AUTOINCREMENT,ItemId INTEGER,ItemType TEXT,Ordering INTEGER,ListName TEXT);");
    }

    /**
     * The steps are independent if-blocks in rising order, so an old version runs every later
     * step; for example oldVersion 81 skips the first two blocks and runs the blocks for 82, 83,
     * 84 and 87.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, int oldVersion, int newVersion) {
        //Versions before 79 are not migrated; the user is logged out instead.
        if(oldVersion < 79) {
            Timber.d("Upgrading database, logging out");
            // Returns before any schema change, so the existing tables are left as they are.
            TelvodorApplication.logout(TelvodorApplication.context, true);
            return;
        }
        if(oldVersion < 80) {
            // Repeats the onCreate statement for this table; the two must match so that upgraded
            // and fresh databases have the same layout.
            database.execSQL("CREATE TABLE opportunity(_id INTEGER PRIMARY KEY,Title TEXT,Description TEXT,LocationName TEXT,Type TEXT,Tags TEXT,ApplicationStatus INTEGER);");
        }
        if(oldVersion < 82) {
            // Dropping discards all stored rows in input and user_input; both tables are rebuilt
            // empty with the onCreate layout.
            database.execSQL("DROP TABLE input");
            database.execSQL("DROP TABLE user_input");

            database.execSQL("CREATE TABLE input(inputId INTEGER,userInputId INTEGER,inputType TEXT,sourceType TEXT,url TEXT,title TEXT,imageUrl TEXT,author TEXT,hostName TEXT,summary TEXT,providerId TEXT,providerName TEXT,providerUrl TEXT,providerImage TEXT,durationUnits FLOAT,durationUnitType TEXT,durationDisplay TEXT,commentCount INTEGER,internalUrl TEXT,userSuggestionId INTEGER,queueItemId INTEGER,position TEXT,completedAt TEXT,isCompleted INTEGER,isQueued INTEGER,isEnrolled INTEGER,isFollowing INTEGER,isAuthor INTEGER,isFocused INTEGER,isRequiredInContext INTEGER,isExternalCompletionOnly INTEGER,suggestionDetail TEXT,dateCreated TEXT,startDate TEXT,endDate TEXT,commentJson TEXT,dateRange TEXT,recommendationType TEXT,organizationId INTEGER,dateDue TEXT,creatorUserProfileId TEXT,comment TEXT,rating TEXT,ratings TEXT,node TEXT,reasonForDisplay TEXT," +
                    "reference TEXT,PRIMARY KEY (inputId));");
            database.execSQL("CREATE TABLE user_input(_id INTEGER PRIMARY KEY AUTOINCREMENT,RefInputId INTEGER,RefUserProfileKey TEXT,FeedType TEXT,Ordering INTEGER,CreatedAt TEXT,CompletedAt TEXT,DueAt TEXT,RefCardPretext TEXT,CardSet INTEGER);");
        }
        if(oldVersion < 83) {
            // Same layout as in onCreate.
            database.execSQL("CREATE TABLE ordered_items(OrderedItemId INTEGER PRIMARY KEY AUTOINCREMENT,ItemId INTEGER,ItemType TEXT,Ordering INTEGER,ListName TEXT);");
        }
        if(oldVersion < 84) {
            // Dropping user also drops UserProfileId_idx, and this step does not recreate it.
            database.execSQL("DROP TABLE user");
            database.execSQL("CREATE TABLE user(UserProfileId TEXT PRIMARY KEY,UserProfileKey INTEGER,MasterPoints TEXT,FollowerCount INTEGER,FollowingCount INTEGER," +
                    "OnboardDate TEXT,FirstName TEXT,LastName TEXT,Email TEXT,VanityUrl TEXT,Name TEXT,Tags TEXT,PrivacyId TEXT,Picture TEXT,TagNames TEXT,Bio TEXT,IsEngaged INTEGER,OrgId INTEGER," +
                    "UserFollows INTEGER,ViewersCanFollow INTEGER);");
        }
        // Versions 82 to 86 rebuild input and user_input here; a version below 82 also ran the
        // earlier rebuild, so the tables are dropped and created twice and end up empty in the
        // onCreate layout.
        if(oldVersion < 87) {
            database.execSQL("DROP TABLE input");
            database.execSQL("DROP TABLE user_input");

            database.execSQL("CREATE TABLE input(inputId INTEGER,userInputId INTEGER,inputType TEXT,sourceType TEXT,url TEXT,title TEXT,imageUrl TEXT,author TEXT,hostName TEXT,summary TEXT,providerId TEXT,providerName TEXT,providerUrl TEXT,providerImage TEXT,durationUnits FLOAT,durationUnitType TEXT,durationDisplay TEXT,commentCount INTEGER,internalUrl TEXT,userSuggestionId INTEGER,queueItemId INTEGER,position TEXT,completedAt TEXT,isCompleted INTEGER,isQueued INTEGER,isEnrolled INTEGER,isFollowing INTEGER,isAuthor INTEGER,isFocused INTEGER,isRequiredInContext INTEGER,isExternalCompletionOnly INTEGER,suggestionDetail TEXT,dateCreated TEXT,startDate TEXT,endDate TEXT,commentJson TEXT,dateRange TEXT,recommendationType TEXT,organizationId INTEGER,dateDue TEXT,creatorUserProfileId TEXT,comment TEXT,rating TEXT,ratings TEXT,node TEXT,reasonForDisplay TEXT," +
                    "reference TEXT,PRIMARY KEY (inputId));");
            database.execSQL("CREATE TABLE user_input(_id INTEGER PRIMARY KEY AUTOINCREMENT,RefInputId INTEGER,RefUserProfileKey TEXT,FeedType TEXT,Ordering INTEGER,CreatedAt TEXT,CompletedAt TEXT,DueAt TEXT,RefCardPretext TEXT,CardSet INTEGER);");
        }
    }

}
