package es.seldatro.android.commons.network.auth

import es.seldatro.android.commons.network.objects.ErrorResponse

import retrofit2.Call
import retrofit2.Response

interface IAuthAsyncTask {
    /** Ejecuta la petición autenticada; los errores van a onError **/
    fun execute(action: () -> Unit, onError: (ErrorResponse) -> Unit)
    fun notificarErrorEnPeticion(call: Call<*>, t: Throwable, idMensaje: Int)
    fun procesarErrorRecibido(respuesta: Response<*>, idMensaje: Int)
}
