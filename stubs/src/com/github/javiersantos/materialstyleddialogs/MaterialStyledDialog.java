// Stand-in for com.github.javiersantos:MaterialStyledDialogs MaterialStyledDialog (not served by Maven
// Central): a titled message dialog with a positive button, shown as a plain AlertDialog.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {
    public static class Builder {
        private final AlertDialog.Builder builder;
        private Style style = Style.HEADER_WITH_ICON;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            builder.setMessage(descriptionRes);
            return this;
        }

        /**
         * The style is only stored and never read, so every dialog is a plain AlertDialog without
         * the header the library draws.
         */
        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            builder.setPositiveButton(textRes, null);
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
