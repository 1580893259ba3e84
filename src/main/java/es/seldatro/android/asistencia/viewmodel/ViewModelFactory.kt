/*
 * Creates the two known view models, both on this factory's Repositorio, and throws for any other
 * class.
 */
package es.seldatro.android.asistencia.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import es.seldatro.android.asistencia.repositorio.Repositorio

/** Crea los view models sobre un único Repositorio por aplicación **/
class ViewModelFactory private constructor(private val app: Application) : ViewModelProvider.Factory {
    private val repositorio = Repositorio(app)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        modelClass.isAssignableFrom(TerminosCondicionesViewModel::class.java) -> TerminosCondicionesViewModel(repositorio)
        modelClass.isAssignableFrom(AsistenciaAutoViewModel::class.java) -> AsistenciaAutoViewModel(repositorio)
        else -> throw IllegalArgumentException("ViewModel desconocido: ${modelClass.name}")
    } as T

    companion object {
        private var instancia: ViewModelFactory? = null

        @JvmStatic
        fun getInstance(app: Application): ViewModelFactory {
            // Identity check: a different Application object gets a new factory and a new
            // Repositorio, while the same one reuses the cached pair.
            if (instancia?.app !== app) instancia = ViewModelFactory(app)
            return instancia!!
        }
    }
}
