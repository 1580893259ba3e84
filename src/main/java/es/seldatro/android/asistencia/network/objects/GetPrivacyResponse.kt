/*
 * Body of the privacy GET; unknown JSON fields are skipped and missing ones stay null.
 */
package es.seldatro.android.asistencia.network.objects

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class GetPrivacyResponse(var textoPrincipal: String? = null, var textoAprobacion: String? = null)
