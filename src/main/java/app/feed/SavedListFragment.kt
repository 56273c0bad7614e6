/*
 * Shows the user's saved-for-later inputs. Remote loading calls getQueue: loadFeed starts at
 * offset 0 and loadMore moves on by 10 per page. Both deliver to FeedResultHandler tagged "Saved"
 * on IO threads, with errors to PagingErrorConsumer with 4. buildQuery selects local inputs joined
 * to their user rows and any CardPretext, limited to Saved items that are queued and not
 * completed. onViewCreated builds the empty-state message with enlarged indents and a bookmark
 * icon in place of the {save_icon} token.
 */
package app.feed

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import app.callbacks.QueryFactory
import app.feed2.FeedResultHandler
import app.feed2.InputRepository.ListCallback
import app.feed2.PagingErrorConsumer
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import rx.schedulers.Schedulers

class SavedListFragment : InputFeedFragment() {
    override fun loadFeed(pagingListener: ListCallback) {
        val feedType = "Saved"
        val service = Api.createApiService()
        (if (feedType == "Saved") service.getQueue(0, TelvodorApplication.language) else service.getToday(0, TelvodorApplication.language))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                FeedResultHandler(pagingListener, 0, feedType),
                PagingErrorConsumer(pagingListener, 4),
            )
    }

    override fun loadMore(pagingListener: ListCallback) {
        // The pre-increment value is used: page 1 gives offset 10 and leaves page at 2.
        val offset = page++ * 10
        val feedType = "Saved"
        val service = Api.createApiService()

        (if (feedType == "Saved") service.getQueue(offset, TelvodorApplication.language) else service.getToday(offset, TelvodorApplication.language))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                FeedResultHandler(
                    pagingListener,
                    offset,
                    feedType,
                ),
                PagingErrorConsumer(pagingListener, 4),
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<TextView>(R.id.empty_title)!!.setText(R.string.empty_saved_title)
        val emptyMessage = this.view?.findViewById<TextView>(R.id.empty_message)
        // Used as both the width and height of the bookmark icon, so it matches the message's line
        // height.
        val height = this.view?.findViewById<TextView>(R.id.empty_message)!!.lineHeight
        val emptyMessageString = getString(R.string.empty_saved_message)
        // Every line break is followed by a tab, so "a\nb" becomes "a\n\tb".
        val icon = emptyMessageString.replace("\n", "\n\t")

        val ss = SpannableString(icon)
        var message: CharSequence = ss

        // Index 1 is skipped; the character after every other line break is enlarged
        (icon.indices - 1)
            .forEach { i ->

                if (icon[i] == '\n') {
                    // The span covers the single character after the break, which is always the
                    // inserted tab, so i + 2 never passes the end.
                    ss.setSpan(RelativeSizeSpan(1.3f), i + 1, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

        // The token is searched in the same string the spans were built on, so the indices match.
        val start = icon.indexOf("{save_icon}")
        if (start != -1) {
            // The builder copies the text together with the size spans already set on ss.
            val builder = SpannableStringBuilder(message)
            message = activity?.let {
                it.getDrawable(R.drawable.ic_bookmark)?.let { drawable ->

                    drawable.setBounds(0, 0, height, height)
                    val image = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM)
                    builder.setSpan(image, start, start + "{save_icon}".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder
                }
            } ?: ""
        }

        // Without the token, the message is ss with only the size spans.
        emptyMessage!!.text = message
        // Unlike the overdue list, this empty state shows its action button.
        show(this.view?.findViewById(R.id.empty_action))
        view.id = R.id.saved_list_page
    }

    override val feedType: String
        get() = "Saved"

    /**
     * The location label differs from feedType, which is "Saved".
     */
    override val feedLocation: String
        get() = "Saved for Later"

    override fun buildQuery(): String {
        val sqlQuery = QueryFactory.createQueryBuilder(
            "SELECT * FROM {input_table}, {userinput_table} LEFT JOIN {recommend_table} ON {recommend_ref}={recommend_id} WHERE {input_id}={userinput_id} AND {feed_type}='{feed_type_value}' AND {is_queued}='1' AND {is_completed}='0' ORDER BY {ordering}",
            "input_table",
            "input",
            "userinput_table",
            "user_input",
        )
        // With these names, the filter reads "inputId=RefInputId AND FeedType='Saved' AND
        // isQueued='1' AND isCompleted='0' ORDER BY Ordering", and CardPretext is joined on
        // RefCardPretext=pk.
        return sqlQuery.run {
            put("recommend_table", "CardPretext")
            put("input_id", "inputId")
            put("userinput_id", "RefInputId")
            put("recommend_ref", "RefCardPretext")
            put("recommend_id", "pk")
            put("feed_type", "FeedType")
            put("feed_type_value", "Saved")
            put("is_queued", "isQueued")
            put("is_completed", "isCompleted")
            put("ordering", "Ordering")
            format().toString()
        }
    }
}
