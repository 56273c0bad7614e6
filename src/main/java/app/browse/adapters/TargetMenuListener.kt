package app.browse.adapters

import android.content.Intent
import android.view.MenuItem
import com.telvodor.android.R
import com.telvodor.android.activities.RecommendPeopleActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.model.Input
import ea.d_2

class TargetMenuListener(private val adapter: TargetAdapter, private val input: Input) : d_2 {
    override fun a(bottomSheet: com.kennyc.bottomsheet.a_2, `object`: Any?) {

    }

    override fun b(bottomSheet: com.kennyc.bottomsheet.a_2, component: MenuItem?, `object`: Any?) {
        val id = component?.itemId
        // Request codes 4 and 2 tell the two results apart in the activity's result handling.
        if (id == R.id.menu_report) {
            val intent = Intent(adapter.activity, ReportProblemActivity::class.java)
            intent.putExtra("input", input)
            intent.putExtra("source", "Browse-Target")
            adapter.activity.startActivityForResult(intent, 4)
        } else if (id == R.id.menu_recommend
                && adapter.canRecommend) {
            val intent = Intent(adapter.activity, RecommendPeopleActivity::class.java)
            intent.putExtra("input", input)
            adapter.activity.startActivityForResult(intent, 2)
        }
    }

    override fun c(bottomSheet: com.kennyc.bottomsheet.a_2, `object`: Any?, id: Int) {

    }

}
