/*
 * Updates the skill rating sheet as its slider moves: the shown level follows the value, and the
 * confirm button becomes enabled.
 */
package app.feed;

import android.view.View;

import com.telvodor.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

public final class SliderChangeListener implements Slider.OnChangeListener {
    public final SkillRatingSheet sheet;

    public SliderChangeListener(SkillRatingSheet skillRatingSheet) {
        this.sheet = skillRatingSheet;
    }

    @Override
    public final void onValueChange(Slider obj, float f, boolean z) {
        SkillRatingSheet skillRatingSheet = this.sheet;
        Slider slider = (Slider) obj;
        // The float is truncated toward zero, so 3.9 shows level 3. The fromUser flag is not
        // checked, so a change made in code also enables the button.
        skillRatingSheet.showRatingLevel((int) f);
        View view = skillRatingSheet.getView();
        ((MaterialButton) (view == null ? null : view.findViewById(R.id.confirm_button))).setEnabled(true);
    }
}
