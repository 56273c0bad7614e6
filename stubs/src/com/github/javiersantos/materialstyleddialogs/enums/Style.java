// Stand-in for com.github.javiersantos:MaterialStyledDialogs enums.Style (not served by Maven Central).
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON,
    HEADER_WITH_TITLE
}
