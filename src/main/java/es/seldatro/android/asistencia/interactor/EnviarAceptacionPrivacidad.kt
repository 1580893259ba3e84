/*
 * Sends the user's privacy acceptance date through the Repositorio and reports it in a LiveData:
 * loading first, then success(true), or an error with the backend message and false.
 */
package es.seldatro.android.asistencia.interactor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import es.seldatro.android.asistencia.network.task.IAcceptPrivacyTask
import es.seldatro.android.asistencia.repositorio.Repositorio
import es.seldatro.android.commons.network.objects.ErrorResponse
import es.seldatro.android.commons.utils.livedata.Resource

import java.util.Date

class EnviarAceptacionPrivacidad(private val repositorio: Repositorio) {
    private val aceptacionEnviada = MutableLiveData<Resource<Boolean>>()

    fun getAceptacionEnviadaObservable(): LiveData<Resource<Boolean>> = aceptacionEnviada

    /** Las respuestas llegan fuera del hilo principal: se publican con postValue **/
    fun execute(fecha: Date) {
        // setValue is synchronous and main-thread only, so execute must run on the main thread;
        // observers see loading before the request starts.
        aceptacionEnviada.value = Resource.loading(null)
        repositorio.enviarAceptacionPrivacidad(fecha, object : IAcceptPrivacyTask.Listener {
            override fun onAcceptPrivacyCompleted() {
                aceptacionEnviada.postValue(Resource.success(true))
            }

            override fun onAcceptPrivacyError(errorResponse: ErrorResponse?) {
                // A null errorResponse still yields an error, with a null message.
                aceptacionEnviada.postValue(Resource.error(errorResponse?.getMensajeCompleto(), false))
            }
        })
    }
}
