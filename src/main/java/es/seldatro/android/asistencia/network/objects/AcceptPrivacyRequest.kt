/*
 * POST body carrying the date on which the user accepted the policy.
 */
package es.seldatro.android.asistencia.network.objects

import java.util.Date

class AcceptPrivacyRequest(val fechaAceptacion: Date)
