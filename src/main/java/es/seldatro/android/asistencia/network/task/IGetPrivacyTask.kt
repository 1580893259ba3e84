/*
 * Contract for fetching the privacy policy, with cancel; its listener gets a possibly null
 * response or a possibly null error.
 */
package es.seldatro.android.asistencia.network.task

import es.seldatro.android.asistencia.network.objects.GetPrivacyResponse
import es.seldatro.android.commons.network.objects.ErrorResponse

interface IGetPrivacyTask {
    fun getPrivacy()
    fun cancel()

    interface Listener {
        fun onGetPrivacyCompleted(response: GetPrivacyResponse?)
        fun onGetPrivacyError(errorResponse: ErrorResponse?)
    }
}
