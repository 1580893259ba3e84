// Stand-in for the asistencia backend (not served): a JDK HTTP server on loopback, at the port of
// the url_base_asistencia setting, serving the privacy document it is started with and recording
// each acceptance with its date. Without a document, or told to refuse, it answers an error.
package es.seldatro.android.asistencia.backend

import android.content.Context

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import es.seldatro.android.asistencia.R
import es.seldatro.android.asistencia.network.objects.GetPrivacyResponse

import java.net.InetSocketAddress
import java.net.URL
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class BackendAsistenciaStub(context: Context, private val documento: GetPrivacyResponse?) {
    val aceptaciones = CopyOnWriteArrayList<Date>()
    @Volatile var rechazar = false
    private val mapper = ObjectMapper()
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", URL(context.getString(R.string.url_base_asistencia)).port), 0)

    init {
        servidor.createContext("/asistencia/privacidad") { ex ->
            if (rechazar || documento == null) error(ex) else responder(ex, 200, mapper.writeValueAsString(documento))
        }
        servidor.createContext("/asistencia/privacidad/aceptacion") { ex ->
            if (rechazar) {
                error(ex)
            } else {
                aceptaciones.add(Date(mapper.readTree(ex.requestBody).get("fechaAceptacion").asLong()))
                responder(ex, 200, "{}")
            }
        }
        servidor.start()
    }

    fun parar() = servidor.stop(0)

    private fun error(ex: HttpExchange) =
        responder(ex, 500, """{"tipo":"es.seldatro.backend.ErrorAsistencia","mensaje":"$MENSAJE_ERROR"}""")

    private fun responder(ex: HttpExchange, codigo: Int, cuerpo: String) {
        val bytes = cuerpo.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(codigo, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val MENSAJE_ERROR = "El servidor de asistencia ha rechazado la petición"
    }
}
