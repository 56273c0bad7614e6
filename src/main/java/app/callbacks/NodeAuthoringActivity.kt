/*
 * Sends the node name and description typed into two EditTexts to the API, as an update when
 * isEditing and as an add otherwise. pathId and nodeId come from intent extras in onCreate, and
 * confirmAction starts a request only when both are set. It returns true as soon as the request is
 * subscribed, and false with no callback run when either id is missing.
 */
package app.callbacks

import rx.schedulers.Schedulers

import android.os.Bundle
import android.widget.EditText
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.model.network.PathwayNodeParameter

abstract class NodeAuthoringActivity : SimpleListItemEditActivity() {
    var pathId: Long? = null
    var nodeId: String? = null

    override fun confirmAction(onSuccess: () -> Unit, onError: () -> Unit): Boolean {
        pathId?.let { pathId ->
            nodeId?.let { nodeId ->
                if (isEditing) {
                    // observeOn(Schedulers.io()) makes the success and error callbacks run on an
                    // IO thread, not the main thread.
                    Api.createApiService()
                            .updatePathwayNode(pathId, PathwayNodeParameter(pathId, nodeId, findViewById<EditText>(R.id.simple_list_item_name).text.toString(), findViewById<EditText>(R.id.simple_list_item_description).text.toString()))
                            .observeOn(Schedulers.io())
                            .subscribe(ResponseCallback(onSuccess, 7), ResponseCallback(onError, 8))
                } else {
                    Api.createApiService()
                            .addPathwayNode(pathId, PathwayNodeParameter(pathId, nodeId, findViewById<EditText>(R.id.simple_list_item_name).text.toString(), findViewById<EditText>(R.id.simple_list_item_description).text.toString()))
                            .observeOn(Schedulers.io())
                            .subscribe(ResponseCallback(onSuccess, 10), ResponseCallback(onError, 11))
                }
                return true
            }
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 for a missing key, so pathId is null only when there are no
        // extras at all; nodeId is null whenever the key is absent.
        pathId = intent?.extras?.getLong("pathId")
        nodeId = intent?.extras?.getString("node")
    }
}
