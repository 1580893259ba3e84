/*
 * Checks how analizarErrorBackend picks an error class from the HTTP code and the body's "tipo",
 * and which message AuthAsyncTask passes to its error callback; Robolectric supplies the
 * application whose string resources the test reads.
 */
package es.seldatro.android.commons.network.interfaces.exception

import es.seldatro.android.asistencia.R
import es.seldatro.android.commons.network.auth.AuthAsyncTask
import es.seldatro.android.commons.network.objects.ErrorResponse

import okhttp3.ResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ErrorBackendParserTest {

    private fun respuesta(codigo: Int, tipo: String) =
        Response.error<Any>(codigo, ResponseBody.create(null, """{"tipo":"$tipo","mensaje":"Fallo del backend"}"""))

    @Test
    fun analizaTipoYCodigoDelError() {
        // With 400 or 401, an authentication or login type means an invalid token; an expiration
        // or unknown type, or a 403 with a body that is not JSON, means an expired token.
        assertTrue(analizarErrorBackend(respuesta(400, "es.seldatro.JwtAuthenticationException")) is ErrorTokenNoValido)
        assertTrue(analizarErrorBackend(respuesta(401, "LoginException")) is ErrorTokenNoValido)
        assertTrue(analizarErrorBackend(respuesta(400, "es.seldatro.JwtExpirationException")) is ErrorTokenCaducado)
        assertTrue(analizarErrorBackend(respuesta(401, "OtroError")) is ErrorTokenCaducado)
        assertTrue(analizarErrorBackend(Response.error<Any>(403, ResponseBody.create(null, "no es json"))) is ErrorTokenCaducado)
        // A 500 keeps the body's "mensaje" as the exception message.
        val error = analizarErrorBackend(respuesta(500, "OtroError"))
        assertTrue(error is ErrorResponseBackendException)
        assertEquals("Fallo del backend", error.message)
    }

    @Test
    fun laTareaDeAutenticacionDaElMensajeDelBackendOElIndicado() {
        val recibidos = mutableListOf<String?>()
        val tarea = AuthAsyncTask(RuntimeEnvironment.getApplication())
        // The error callback records each message in arrival order, so the final list also checks
        // call order.
        tarea.execute({}, { e: ErrorResponse -> recibidos.add(e.getMensajeCompleto()) })
        tarea.procesarErrorRecibido(respuesta(500, "OtroError"), R.string.error_backend_inesperado)
        // For an expired token, the given resource string is delivered instead of the backend
        // message.
        tarea.procesarErrorRecibido(respuesta(401, "es.seldatro.JwtExpirationException"), R.string.error_backend_inesperado)
        val inesperado = RuntimeEnvironment.getApplication().getString(R.string.error_backend_inesperado)
        assertEquals(listOf("Fallo del backend", inesperado), recibidos)
    }
}
