/*
 * Single data access point for the asistencia screens: each privacy call builds its own auth task
 * and network task over one shared API client, and the user type comes from a string resource.
 */
package es.seldatro.android.asistencia.repositorio

import android.app.Application

import es.seldatro.android.asistencia.R
import es.seldatro.android.asistencia.modelo.TipoUsuario
import es.seldatro.android.asistencia.network.ApiAsistenciaClient
import es.seldatro.android.asistencia.network.task.AcceptPrivacyTask
import es.seldatro.android.asistencia.network.task.GetPrivacyTask
import es.seldatro.android.asistencia.network.task.IAcceptPrivacyTask
import es.seldatro.android.asistencia.network.task.IGetPrivacyTask
import es.seldatro.android.commons.network.auth.AuthAsyncTask

import java.util.Date

class Repositorio(private val app: Application) {
    private val apiAsistencia = ApiAsistenciaClient(app)

    fun solicitarPrivacidad(listener: IGetPrivacyTask.Listener) {
        // A fresh AuthAsyncTask per call, because it keeps the error callback passed to execute.
        GetPrivacyTask(AuthAsyncTask(app), apiAsistencia, listener).getPrivacy()
    }

    fun enviarAceptacionPrivacidad(fecha: Date, listener: IAcceptPrivacyTask.Listener) {
        AcceptPrivacyTask(AuthAsyncTask(app), apiAsistencia, listener).acceptPrivacy(fecha)
    }

    /** Tipo de usuario de la app (ajuste en los recursos); null si no es válido **/
    fun obtenerTipoUsuario(): TipoUsuario? {
        val ajuste = app.getString(R.string.tipo_usuario_app)
        // Exact, case-sensitive match: "USUARIO_ASISTENTE" gives that value, and anything else
        // gives null.
        return TipoUsuario.values().find { it.name == ajuste }
    }
}
