/*
 * Handles window insets for a ViewPager by passing the result of a ViewCompat call to each child
 * page, then returning insets rebuilt from the smallest left, top, right and bottom values found.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import viewcompat.OnApplyWindowInsetsListener;
import viewcompat.ViewCompat;
import viewcompat.WindowInsetsCompat;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {

    public final ViewPager pager;
    /**
     * Reused on every call instead of being allocated per dispatch; all four sides are overwritten
     * before use.
     */
    public final Rect insets;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat input) {
        WindowInsetsCompat windowInsets = ViewCompat.j(view, input);

        // When g() is true the insets go back unchanged and the children are skipped.
        if (windowInsets.g()) {
            return windowInsets;
        }

        // Seeding with the pager's values caps each side; for example, top 48 with children
        // reporting 48 and 0 gives 0.
        insets.left = windowInsets.c();
        insets.top = windowInsets.e();
        insets.right = windowInsets.d();
        insets.bottom = windowInsets.b();

        // Keep the smallest inset that any child reports on each side
        for (int i = 0, z = pager.getChildCount(); i < z; i++) {
            WindowInsetsCompat childInsets = ViewCompat.c(pager.getChildAt(i), windowInsets);
            insets.left = Math.min(childInsets.c(), insets.left);
            insets.top = Math.min(childInsets.e(), insets.top);
            insets.right = Math.min(childInsets.d(), insets.right);
            insets.bottom = Math.min(childInsets.b(), insets.bottom);
        }
        return windowInsets.h(insets.left, insets.top, insets.right, insets.bottom);
    }
}
