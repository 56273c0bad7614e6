package widgets

import android.widget.RadioGroup
import com.telvodor.android.views.MainTabLayout

/** A checked tab (its id is its page index) becomes the selected index and the pager's page. */
class TabCheckedChangeListener(val layout: MainTabLayout) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId < 0) return
        layout.selectedIndex = checkedId
        layout.viewPager?.currentItem = checkedId
    }
}
