package com.telvodor.android.services

/**
 * Each constant carries a fixed label, and the label, not the constant name, is the text.
 * PushNotificationClicked's label is just "Notification Clicked", so renaming a constant leaves
 * its label unchanged.
 */
enum class AnalyticsEvent(val label: String) {
    Impressed("Opportunity Impressed"),
    Clicked("Opportunity Clicked"),
    Interested("Opportunity Interested"),
    Uninterested("Opportunity Uninterested"),
    Logon("User Logged On"),
    Logoff("User Logged Off"),
    LoginError("User Login Step Failed"),
    LoginViewed("User Login Page Viewed"),
    LoginStep("User Login Step"),
    ProfileViewed("Profile Viewed"),
    ProfileTabClicked("Profile Tab Clicked"),
    ProfileSettingsViewed("Profile Settings Viewed"),
    ProfileSettingsUpdated("Profile Settings Updated"),
    ProfileFollowersViewed("Profile Followers Viewed"),
    ProfileFollowingViewed("Profile Following Viewed"),
    ProfileSkillsViewed("Profile Skills Viewed"),
    ProfileCollectionViewed("Profile Collection Viewed"),
    ProfilePathwaysViewed("Profile Pathways Viewed"),
    ProfilePlansViewed("Profile Plans Viewed"),
    KnowledgeCenterLinkClicked("Knowledge Center Link Clicked"),
    PushNotificationSettingsViewed("Push Notifications Settings Viewed"),
    PushNotificationSettingUpdated("Push Notification Setting Updated"),
    PushNotificationClicked("Notification Clicked"),
    SkillRatingUpdated("Skill Rating Updated")
}

typealias OpportunityEvent = AnalyticsEvent
