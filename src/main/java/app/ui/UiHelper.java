/*
 * Styles an activity's status bar from stored brand preferences and shows long snackbars that
 * start with an icon, either a drawable through an ImageSpan or a glyph from an icon font, over a
 * chosen background color with white text. Both snackbar methods build a SpannableString whose
 * first character is the icon and look up the snackbar's text view to recolor it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.telvodor.android.R;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class UiHelper {

    /** The status bar style an activity takes on resume (BaseTelvodorActivity). */
    public static void onResume(Activity activity, boolean styleSecondary) { applyStatusBarStyle(activity, styleSecondary); }

    /**
     * Reads brandColor, falling back to the white color resource, and useLightText from the
     * default shared preferences; the secondary style ignores brandColor and forces opaque white.
     */
    public static void applyStatusBarStyle(Activity activity, boolean styleSecondary) {
        Context context = activity;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        final int statusBarColor =
                preferences.getInt("brandColor", ContextCompat.getColor(context, R.color.white));
        final boolean lightStatusBarText = preferences.getBoolean("useLightText", false);

        final int statusBarColorToUse = styleSecondary ? 0xffffffff : statusBarColor;

        Window window = activity.getWindow();
        // Drawing the system bar background and clearing translucency are both needed for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(statusBarColorToUse);

        // Starting from the current flags keeps every other visibility bit and toggles only the
        // light-status-bar one.
        int uiFlags = window.getDecorView().getSystemUiVisibility();

        // Light text is used only when preferred and the bar is not opaque white, so icons on
        // white stay readable. Example: brandColor 0xff1a237e with useLightText true clears the
        // flag and gives white icons, while the same call with styleSecondary true sets it and
        // gives dark icons.
        if (lightStatusBarText && (statusBarColorToUse != 0xffffffff)) {
            uiFlags = uiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // white statusBarText
        } else {
            uiFlags = uiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // dark statusBarText
        }

        window.getDecorView().setSystemUiVisibility(uiFlags);
    }

    public static void showIcon(int messageStringId, int drawableId, int backgroundColorId, View viewContainer) { showIconSnackbar(messageStringId, drawableId, backgroundColorId, viewContainer); }

    /**
     * The drawable is fetched from the container's context and needs explicit bounds, here its
     * intrinsic size, or the ImageSpan would draw nothing.
     */
    public static void showIconSnackbar(int messageStringId, int drawableId, int backgroundColorId, View viewContainer) {
        Drawable drawable = ContextCompat.getDrawable(viewContainer.getContext(), drawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // the first leading space is replaced by the icon
        SpannableString text = new SpannableString("   "
                + viewContainer.getContext().getString(messageStringId));
        // Only index 0 is covered, so the icon replaces the first space and the other two leave a
        // gap before the message.
        text.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Snackbar snackbar = Snackbar.make(viewContainer,
                text,
                Snackbar.LENGTH_LONG
        );

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(viewContainer.getContext().getResources().getColor(backgroundColorId));
        TextView textView = snackbarView.findViewById(com.telvodor.android.R.id.snackbar_text);
        // The text is always white whatever background color is passed, so backgroundColorId must
        // be dark enough to read against.
        textView.setTextColor(viewContainer.getContext().getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * The icon character sits at index 0, followed by three spaces and the message; the spans
     * below give index 0 the icon font at 0.8 size and everything from index 1 the text font.
     */
    public static void showTypefaceSnackbar(int messageStringId, Character iconBitmap, int backgroundColorId, View viewContainer) {
        SpannableString text = new SpannableString(iconBitmap + "   " +
                viewContainer.getContext().getString(messageStringId));

        // apply degreedicons font to the icon
        text.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(viewContainer.getContext().getAssets(), "degreedicons.ttf"))
                , 0,
                1,
                0);

        // apply Inter Regular to the text
        text.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(viewContainer.getContext().getAssets(), "Inter-Regular.otf"))
                , 1,
                text.length(),
                0);

        // make the icon slightly smaller than the text
        text.setSpan(new RelativeSizeSpan(0.8f), 0, 1, 0);

        Snackbar snackbar = Snackbar.make(viewContainer,
                text,
                Snackbar.LENGTH_LONG
        );

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(viewContainer.getContext().getResources().getColor(backgroundColorId));
        TextView textView = snackbarView.findViewById(com.telvodor.android.R.id.snackbar_text);
        textView.setTextColor(viewContainer.getContext().getResources().getColor(R.color.white));
        // Centering applies to the whole line, icon included, unlike showIconSnackbar, which keeps
        // the default alignment.
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

}
