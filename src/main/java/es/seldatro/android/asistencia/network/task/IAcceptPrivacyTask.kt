/*
 * Contract for sending an acceptance date; its listener gets completion or an error that may be
 * null.
 */
package es.seldatro.android.asistencia.network.task

import es.seldatro.android.commons.network.objects.ErrorResponse

import java.util.Date

interface IAcceptPrivacyTask {
    fun acceptPrivacy(fecha: Date)

    interface Listener {
        fun onAcceptPrivacyCompleted()
        fun onAcceptPrivacyError(errorResponse: ErrorResponse?)
    }
}
