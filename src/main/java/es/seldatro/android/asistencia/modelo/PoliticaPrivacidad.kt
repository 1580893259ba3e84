/*
 * Holds the policy's main text and its acceptance text; either may be null.
 */
package es.seldatro.android.asistencia.modelo

class PoliticaPrivacidad(val textoPrincipal: String?, val textoAprobacion: String?)
