package financial.atomic.muppet.callbacks

import android.Manifest
import android.os.Bundle
import android.webkit.PermissionRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * Headless fragment that asks for the camera on behalf of a page's video-capture request, then
 * grants or denies the waiting WebView requests.
 */
class PermissionFragment : Fragment() {
    private val pending = mutableListOf<PermissionRequest>()

    private val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val answered = pending.toList()
        pending.clear()
        answered.forEach {
            if (granted) it.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) else it.deny()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests made before the fragment was attached are asked for now.
        if (pending.isNotEmpty()) launcher.launch(Manifest.permission.CAMERA)
    }

    fun requestPermission(request: PermissionRequest) {
        pending.add(request)
        // One prompt answers every waiting request.
        if (pending.size == 1 && isAdded) launcher.launch(Manifest.permission.CAMERA)
    }
}
