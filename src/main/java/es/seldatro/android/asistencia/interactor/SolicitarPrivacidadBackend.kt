/*
 * Fetches the privacy policy through the Repositorio and publishes it as a LiveData of
 * Resource<PoliticaPrivacidad>: loading, then success with both texts, or an error with the
 * backend message.
 */
package es.seldatro.android.asistencia.interactor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import es.seldatro.android.asistencia.modelo.PoliticaPrivacidad
import es.seldatro.android.asistencia.network.objects.GetPrivacyResponse
import es.seldatro.android.asistencia.network.task.IGetPrivacyTask
import es.seldatro.android.asistencia.repositorio.Repositorio
import es.seldatro.android.commons.network.objects.ErrorResponse
import es.seldatro.android.commons.utils.livedata.Resource

class SolicitarPrivacidadBackend(private val repositorio: Repositorio) {
    private val privacidad = MutableLiveData<Resource<PoliticaPrivacidad>>()

    fun getPrivacidadObservable(): LiveData<Resource<PoliticaPrivacidad>> = privacidad

    /** Las respuestas llegan fuera del hilo principal: se publican con postValue **/
    fun execute(params: Void?): Void? {
        // Set synchronously, so this must be called on the main thread.
        privacidad.value = Resource.loading(null)
        repositorio.solicitarPrivacidad(object : IGetPrivacyTask.Listener {
            override fun onGetPrivacyCompleted(response: GetPrivacyResponse?) {
                // A null response gives success with null data rather than an error, so observers
                // must check data.
                privacidad.postValue(Resource.success(response?.let { PoliticaPrivacidad(it.textoPrincipal, it.textoAprobacion) }))
            }

            override fun onGetPrivacyError(errorResponse: ErrorResponse?) {
                privacidad.postValue(Resource.error(errorResponse?.getMensajeCompleto(), null))
            }
        })
        return null
    }
}
