/*
 * Exposes the privacy policy and the result of accepting it as LiveData for the screen. Two
 * interactors built on the same repository do the work: the request methods only start them, and
 * results reach the UI through the two observables.
 */
package es.seldatro.android.asistencia.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import es.seldatro.android.asistencia.interactor.EnviarAceptacionPrivacidad
import es.seldatro.android.asistencia.interactor.SolicitarPrivacidadBackend
import es.seldatro.android.asistencia.modelo.PoliticaPrivacidad
import es.seldatro.android.asistencia.repositorio.Repositorio
import es.seldatro.android.commons.utils.livedata.Resource

import java.util.Calendar
import java.util.TimeZone

class TerminosCondicionesViewModel(private val repositorio : Repositorio) : ViewModel() {
    private val enviarAceptacionTC = EnviarAceptacionPrivacidad(repositorio)
    private val solicitarTC = SolicitarPrivacidadBackend(repositorio)

    /**
     * Identity map: it republishes the interactor's LiveData, and the source is observed only
     * while this one has active observers.
     */
    val docPrivacidadObservable : LiveData<Resource<PoliticaPrivacidad>> = Transformations.map(solicitarTC.getPrivacidadObservable()) { doc -> doc }
    val resultadoAceptacionObservable : LiveData<Resource<Boolean>> = Transformations.map(enviarAceptacionTC.getAceptacionEnviadaObservable()) { res -> res }

    /** Solicitar la política de privacidad **/
    fun solicitarPoliticaPrivacidad() : Void? {
        return solicitarTC.execute(null)
    }

    /** Enviar aceptación a la política de privacidad **/
    fun enviarAceptacionPoliticaPrivacidad(){
        // The acceptance timestamp is the moment of this call.
        enviarAceptacionTC.execute(Calendar.getInstance(TimeZone.getDefault()).time)
    }

}
