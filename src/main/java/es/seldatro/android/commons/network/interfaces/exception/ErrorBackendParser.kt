package es.seldatro.android.commons.network.interfaces.exception

import com.fasterxml.jackson.databind.ObjectMapper

import es.seldatro.android.commons.network.objects.ErrorResponse

import java.net.HttpURLConnection

import retrofit2.Response

fun notificarErrorBackend(respuesta : Response<*>){
    throw analizarErrorBackend(respuesta)
}

/** Función encargada de extraer un error desde un response **/
fun analizarErrorBackend(response : Response<*>) : RuntimeException{
    var responseExtracted : ErrorResponse? = null
    try {
        val objectMapper = ObjectMapper()
        // Any failure here, such as a null or unparsable body, is swallowed. The status-code check
        // below then decides, and responseExtracted may stay null.
        val backendError = objectMapper.readValue(response.errorBody()!!.string(), ErrorResponse::class.java)
        responseExtracted = backendError
        if(backendError!= null && backendError.tipo != null && backendError.tipo!!.isNotEmpty()){
            // Matched by suffix so package-qualified type names still match.
            if(backendError.tipo!!.endsWith("JwtAuthenticationException")||backendError.tipo!!.endsWith("LoginException")){
                return ErrorTokenNoValido()
            }
            if(backendError.tipo!!.endsWith("JwtExpirationException")){
                return ErrorTokenCaducado()
            }
        }
    } catch (ex: Exception) { }
    // 401 and 403 without a recognised type are always treated as an expired token.
    return if (response.code()==HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
        ErrorTokenCaducado()
    }else {
        ErrorResponseBackendException(responseExtracted)
    }
}
