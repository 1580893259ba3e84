/*
 * Sends the acceptance date to the backend through the auth task and reports the outcome to a
 * listener. acceptPrivacy hands the request and an error callback to the auth task. The Retrofit
 * callback then reports completion on a 2xx status, or gives a failing response or a transport
 * failure back to the auth task, which calls that error callback.
 */
package es.seldatro.android.asistencia.network.task

import android.util.Log

import es.seldatro.android.asistencia.R
import es.seldatro.android.asistencia.network.ApiAsistenciaClient
import es.seldatro.android.asistencia.network.objects.AcceptPrivacyRequest
import es.seldatro.android.commons.network.auth.IAuthAsyncTask
import es.seldatro.android.commons.network.objects.ErrorResponse

import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AcceptPrivacyTask(
    authTask: IAuthAsyncTask,
    apiAsistencia: ApiAsistenciaClient,
    private val mListener: IAcceptPrivacyTask.Listener
) : BaseAsistenciaTask(authTask, apiAsistencia), IAcceptPrivacyTask {

    override fun acceptPrivacy(fecha: Date) {
        // Every failure below reaches the listener only through this lambda, by way of the auth
        // task.
        mAuthTask.execute({ doAcceptPrivacy(fecha) }, { errorResponse: ErrorResponse -> mListener.onAcceptPrivacyError(errorResponse) })
    }

    private fun doAcceptPrivacy(fecha: Date) {
        mApiAsistencia.client.doAcceptPrivacy(AcceptPrivacyRequest(fecha)).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Any 200–299 status counts; the empty body is never read.
                if (response.isSuccessful) {
                    mListener.onAcceptPrivacyCompleted()
                } else {
                    Log.e(TAG, "Se ha producido un error en la respuesta del servidor al enviar la aceptación de la privacidad")
                    mAuthTask.procesarErrorRecibido(response, R.string.error_backend_inesperado)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.e(TAG, "Se ha producido un error al enviar la aceptación de la privacidad")
                // Network or conversion failures, which have no HTTP response, take this path.
                mAuthTask.notificarErrorEnPeticion(call, t, R.string.error_desconocido_conexion_asistencia)
            }
        })
    }

    companion object {
        private const val TAG = "AcceptPrivacyTask"
    }
}
