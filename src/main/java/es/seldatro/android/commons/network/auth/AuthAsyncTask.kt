package es.seldatro.android.commons.network.auth

import android.content.Context

import es.seldatro.android.commons.network.interfaces.exception.ErrorResponseBackendException
import es.seldatro.android.commons.network.interfaces.exception.analizarErrorBackend
import es.seldatro.android.commons.network.objects.ErrorResponse

import retrofit2.Call
import retrofit2.Response

/** Sin inicio de sesión (no reconstruido): ejecuta la acción y traduce sus errores **/
class AuthAsyncTask(private val contexto: Context) : IAuthAsyncTask {
    private var onError: (ErrorResponse) -> Unit = {}

    override fun execute(action: () -> Unit, onError: (ErrorResponse) -> Unit) {
        this.onError = onError
        action()
    }

    override fun notificarErrorEnPeticion(call: Call<*>, t: Throwable, idMensaje: Int) {
        onError(ErrorResponse(mensaje = contexto.getString(idMensaje)))
    }

    /** Con el mensaje del backend si lo trae; si no, con el texto indicado **/
    override fun procesarErrorRecibido(respuesta: Response<*>, idMensaje: Int) {
        val error = analizarErrorBackend(respuesta)
        val delBackend = (error as? ErrorResponseBackendException)?.respuesta
        onError(if (delBackend?.mensaje.isNullOrEmpty()) ErrorResponse(error.javaClass.name, contexto.getString(idMensaje)) else delBackend!!)
    }
}
