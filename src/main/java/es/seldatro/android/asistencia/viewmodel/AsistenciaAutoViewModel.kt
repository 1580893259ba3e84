/*
 * Exposes the app's configured user type, null when the setting names no TipoUsuario.
 */
package es.seldatro.android.asistencia.viewmodel

import androidx.lifecycle.ViewModel

import es.seldatro.android.asistencia.modelo.TipoUsuario
import es.seldatro.android.asistencia.repositorio.Repositorio

class AsistenciaAutoViewModel(private val repositorio: Repositorio) : ViewModel() {
    fun obtenerTipoUsuarioDeApp(): TipoUsuario? = repositorio.obtenerTipoUsuario()
}
