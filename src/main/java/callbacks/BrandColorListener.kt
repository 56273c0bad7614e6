package callbacks

import android.animation.ValueAnimator
import android.widget.RelativeLayout
import com.telvodor.android.activities.LandingActivity

/**
 * Fades the landing screen's background towards the organisation's brand colour; when the fade
 * ends the organisation logo is loaded, which goes on to routing.
 */
class BrandColorListener(val view: RelativeLayout, val activity: LandingActivity, val brandColor: Int, val logoUrl: String?) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.setBackgroundColor(animation.animatedValue as Int)
        if (animation.animatedFraction >= 1f) {
            activity.loadOrgLogo(logoUrl)
        }
    }
}
