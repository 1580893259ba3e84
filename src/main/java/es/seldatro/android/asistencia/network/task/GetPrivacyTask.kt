/*
 * Fetches the privacy-policy data from the backend and reports it to a listener. getPrivacy hands
 * doGetPrivacy to the auth task as the work to run, with onError as its error handler.
 * doGetPrivacy then starts an asynchronous Retrofit call and keeps it in mCall so cancel can stop
 * it. A 2xx reply reaches the listener, while other statuses and transport failures go back to the
 * auth task.
 */
package es.seldatro.android.asistencia.network.task

import android.util.Log

import es.seldatro.android.asistencia.R
import es.seldatro.android.asistencia.network.ApiAsistenciaClient
import es.seldatro.android.asistencia.network.objects.GetPrivacyResponse
import es.seldatro.android.commons.network.auth.IAuthAsyncTask
import es.seldatro.android.commons.network.interfaces.exception.NetworkTaskException
import es.seldatro.android.commons.network.objects.ErrorResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetPrivacyTask(
    authTask: IAuthAsyncTask,
    apiAsistencia: ApiAsistenciaClient,
    private val mListener: IGetPrivacyTask.Listener
) : BaseAsistenciaTask(authTask, apiAsistencia), IGetPrivacyTask {

    /**
     * Null until doGetPrivacy runs, so cancel before then does nothing; a second request replaces
     * the held call.
     */
    private var mCall: Call<GetPrivacyResponse>? = null

    private fun onError(errorResponse: ErrorResponse?) {
        mListener.onGetPrivacyError(errorResponse)
    }

    @Throws(NetworkTaskException::class)
    override fun getPrivacy() {
        mAuthTask.execute({ doGetPrivacy() }, { errorResponse: ErrorResponse -> onError(errorResponse) })
    }

    private fun doGetPrivacy() {
        mCall = mApiAsistencia.client.doGetPrivacy()
        mCall?.enqueue(object : Callback<GetPrivacyResponse> {
            // Retrofit calls this for every HTTP reply, including 4xx and 5xx, so the status is
            // checked in procesarRespuestaOK.
            override fun onResponse(call: Call<GetPrivacyResponse>, response: Response<GetPrivacyResponse>) {
                procesarRespuestaOK(response)
            }

            // Reached only when no reply arrived, such as a connection failure or a cancelled
            // call.
            override fun onFailure(call: Call<GetPrivacyResponse>, t: Throwable) {
                Log.e(TAG, "Se ha producido un error al solicitar los datos de la política de privacidad")
                mAuthTask.notificarErrorEnPeticion(call, t, R.string.error_desconocido_conexion_asistencia)
            }
        })
    }

    private fun procesarRespuestaOK(response: Response<GetPrivacyResponse>) {
        if (response.isSuccessful) {
            mListener.onGetPrivacyCompleted(response.body())
        } else {
            Log.e(TAG, "Se ha producido un error en la respuesta del servidor al solicitar los datos de la política de privacidad")
            mAuthTask.procesarErrorRecibido(response, R.string.error_backend_inesperado)
        }
    }

    override fun cancel() {
        mCall?.cancel()
    }

    companion object {
        private const val TAG = "GetPrivacyTask"
    }
}
