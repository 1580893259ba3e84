package es.seldatro.android.commons.network.interfaces.exception

import es.seldatro.android.commons.network.objects.ErrorResponse

/** Excepción que envuelve la respuesta de error del backend **/
class ErrorResponseBackendException(val respuesta : ErrorResponse?) : RuntimeException(respuesta?.getMensajeCompleto())
