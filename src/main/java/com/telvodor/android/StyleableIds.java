/*
 * Collects the labelText and rating attribute ids into one array.
 */
package com.telvodor.android;

@SuppressWarnings("ALL")
public final class StyleableIds {
    public static final int[] ATTR_IDS = new int[] {
            R.attr.labelText,
            R.attr.rating,
    };
}
