/*
 * Robolectric tests of the privacy acceptance screen shown by MainActivity against
 * BackendAsistenciaStub. They cover loading the policy with its links, a rejected policy request
 * ending the activity, and a rejected and then accepted acceptance that navigates by user type.
 * Responses come back on other threads, so each check polls with esperar while draining the main
 * looper.
 */
package es.seldatro.android.asistencia.ui.tc

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.navigation.Navigation

import es.seldatro.android.asistencia.R
import es.seldatro.android.asistencia.backend.BackendAsistenciaStub
import es.seldatro.android.asistencia.modelo.TipoUsuario
import es.seldatro.android.asistencia.network.objects.GetPrivacyResponse
import es.seldatro.android.asistencia.ui.main.MainActivity

import java.util.Date

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TerminosCondicionesTest {
    /**
     * Built in each test by abrir and stopped after it.
     */
    private lateinit var backend: BackendAsistenciaStub

    @After
    fun parar() = backend.parar()

    /**
     * Polls until the condition holds, running posted main-thread work between tries, then fails
     * if it never did.
     */
    private fun esperar(condicion: () -> Boolean) {
        // ~5 s; Robolectric's clock doesn't move while sleeping, so count the turns
        for (i in 1..250) {
            if (condicion()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condicion())
    }

    /**
     * Text of a dialog, or null when there is no dialog or no message.
     */
    private fun mensaje(dialogo: AlertDialog?) = dialogo?.let { shadowOf(it).message?.toString() }

    private fun abrir(documento: GetPrivacyResponse?): MainActivity {
        // Made before the activity so it is ready when setup() drives the lifecycle.
        backend = BackendAsistenciaStub(RuntimeEnvironment.getApplication(), documento)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The policy mixes tags, an anchor and a bare URL, and the approval text has one anchor; waits
     * until the policy text view is visible.
     */
    private fun abrirConDocumento() = abrir(GetPrivacyResponse(
        "<p>Sus datos se tratan <b>con cuidado</b> (<a href=\"https://example.org/rgpd\">RGPD</a>): https://example.org/privacidad</p>",
        "Acepto la <a href=\"https://example.org/tc\">política de privacidad</a>"))
        .also { act -> esperar { act.findViewById<View>(R.id.tv_inicial_terminos_condiciones).visibility == View.VISIBLE } }

    /**
     * URLs of every URLSpan in the text; throws if the text is not Spanned.
     */
    private fun enlaces(texto: CharSequence) = (texto as Spanned).getSpans(0, texto.length, URLSpan::class.java).map { it.url }

    @Test
    fun muestraLaPoliticaDelBackendConEnlaces() {
        val act = abrirConDocumento()
        // The first dialog shown is the loading message, and the latest dialog is closed again
        // once the policy has loaded.
        val primero = ShadowDialog.getShownDialogs().first() as AlertDialog
        assertEquals(act.getString(R.string.text_rotulo_espera), mensaje(primero))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val texto = act.findViewById<TextView>(R.id.tv_inicial_terminos_condiciones).text
        // Tags are stripped from the displayed text.
        assertEquals("Sus datos se tratan con cuidado (RGPD): https://example.org/privacidad", texto.toString().trim())
        // Both the anchor and the bare URL become links.
        assertEquals(setOf("https://example.org/rgpd", "https://example.org/privacidad"), enlaces(texto).toSet())
        val casilla = act.findViewById<CheckBox>(R.id.check_terminos_condiciones)
        assertEquals(View.VISIBLE, casilla.visibility)
        assertEquals("Acepto la política de privacidad", casilla.text.toString())
        assertEquals(listOf("https://example.org/tc"), enlaces(casilla.text))
    }

    @Test
    fun documentoRechazadoMuestraErrorYTerminaLaActividad() {
        // A null document makes BackendAsistenciaStub reject the policy request.
        val act = abrir(null)
        esperar { mensaje(ShadowAlertDialog.getLatestAlertDialog()) == BackendAsistenciaStub.MENSAJE_ERROR }
        // The error dialog alone does not finish the activity; its dismissal does.
        assertFalse(act.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the dismiss listener queued by the button click.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(act.isFinishing)
    }

    @Test
    fun aceptacionRechazadaSeQuedaYLaAceptadaNavegaSegunTipoDeUsuario() {
        val act = abrirConDocumento()
        val boton = act.findViewById<Button>(R.id.button_terminos_condiciones)
        // The accept button stays disabled until the checkbox is ticked.
        assertFalse(boton.isEnabled)
        act.findViewById<CheckBox>(R.id.check_terminos_condiciones).performClick()
        assertTrue(boton.isEnabled)
        val navController = Navigation.findNavController(act, R.id.nav_host_fragment)

        // First the backend rejects the acceptance: the error is shown and, after OK, the screen
        // stays put.
        backend.rechazar = true
        boton.performClick()
        esperar { mensaje(ShadowAlertDialog.getLatestAlertDialog()) == BackendAsistenciaStub.MENSAJE_ERROR }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(act.isFinishing)
        assertEquals(R.id.terminosCondicionesFragment, navController.currentDestination?.id)

        backend.rechazar = false
        // Taken before the click to bound the recorded acceptance date.
        val antes = Date()
        boton.performClick()
        esperar { navController.currentDestination?.id != R.id.terminosCondicionesFragment }
        assertEquals(1, backend.aceptaciones.size)
        // Exactly one acceptance is recorded, dated between the click and now, so the rejected
        // attempt is not counted.
        assertTrue(backend.aceptaciones[0] in antes..Date())
        // Only the exact organiser name expects navigation_auto; any other setting expects
        // navigation_bienvenida_asistente.
        val organizador = act.getString(R.string.tipo_usuario_app) == TipoUsuario.USUARIO_ORGANIZADOR.name
        val esperado = if (organizador) R.id.navigation_auto else R.id.navigation_bienvenida_asistente
        assertEquals(esperado, navController.currentDestination?.id)
    }
}
