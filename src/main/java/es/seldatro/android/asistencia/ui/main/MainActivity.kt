/*
 * Shows the main layout and keeps at most one modal message at a time, tracked in mensajeModal and
 * dismissed before any new one appears. Progress messages have no button and cannot be cancelled;
 * error messages have an OK button, and one variant finishes the activity when its dialog is
 * dismissed.
 */
package es.seldatro.android.asistencia.ui.main

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import es.seldatro.android.asistencia.R
import es.seldatro.android.commons.core.CommonsBase

/** Actividad principal: aloja el grafo de navegación y muestra un único mensaje modal **/
class MainActivity : FragmentActivity() {
    private var mensajeModal: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    fun ocultarBarraNavegacion() {
        findViewById<View>(R.id.barra_navegacion).visibility = View.GONE
    }

    /** Pone la fuente de la app en los TextView bajo view **/
    fun configFuentesView(view: View) {
        if (view is TextView) view.typeface = CommonsBase.getResourcesManager().fuente
        // Recurses depth first, so nested groups and TextView subclasses such as Button and
        // CheckBox get the font too.
        if (view is ViewGroup) for (i in 0 until view.childCount) configFuentesView(view.getChildAt(i))
    }

    fun mostrarMensajeProgreso(idMensaje: Int) {
        mostrarMensaje(getString(idMensaje), false)
    }

    fun mostrarMensajeError(mensaje: String?) {
        mostrarMensaje(mensaje, true)
    }

    /** Al cerrarse el mensaje termina la actividad **/
    fun mostrarMensajeErrorYFinActividad(mensaje: String?) {
        // Fires on any dismissal: the OK button, a back press, or the dismiss done before the next
        // message is shown.
        mostrarMensaje(mensaje, true).setOnDismissListener { finish() }
    }

    fun ocultarMensajeModal() {
        mensajeModal?.dismiss()
        mensajeModal = null
    }

    private fun mostrarMensaje(mensaje: String?, conBoton: Boolean): AlertDialog {
        ocultarMensajeModal()
        val builder = AlertDialog.Builder(this).setMessage(mensaje).setCancelable(conBoton)
        // A null listener still closes the dialog when OK is tapped.
        if (conBoton) builder.setPositiveButton(android.R.string.ok, null)
        return builder.show().also { mensajeModal = it }
    }
}
