/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package es.seldatro.android.commons.network.interfaces.exception

class ErrorTokenCaducado : RuntimeException()
