/*
 * Error body from the backend; unknown fields are skipped, and getMensajeCompleto returns mensaje
 * alone.
 */
package es.seldatro.android.commons.network.objects

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** Error que devuelve el backend **/
@JsonIgnoreProperties(ignoreUnknown = true)
class ErrorResponse(var tipo: String? = null, var mensaje: String? = null) {
    fun getMensajeCompleto(): String? = mensaje
}
