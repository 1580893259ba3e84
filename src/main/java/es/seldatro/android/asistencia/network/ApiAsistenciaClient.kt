/*
 * Declares the two privacy endpoints for Retrofit and builds their implementation once per client,
 * against a base URL read from string resources, with Jackson converting JSON bodies. Retrofit
 * rejects a base URL whose path does not end in a slash, and the relative paths resolve beneath
 * it.
 */
package es.seldatro.android.asistencia.network

import android.content.Context

import es.seldatro.android.asistencia.R
import es.seldatro.android.asistencia.network.objects.AcceptPrivacyRequest
import es.seldatro.android.asistencia.network.objects.GetPrivacyResponse

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiAsistencia {
    @GET("asistencia/privacidad")
    fun doGetPrivacy(): Call<GetPrivacyResponse>

    /**
     * Returns Call<Void> because only the status code is used.
     */
    @POST("asistencia/privacidad/aceptacion")
    fun doAcceptPrivacy(@Body request: AcceptPrivacyRequest): Call<Void>
}

/** Cliente Retrofit del backend de asistencia (URL base en los ajustes) **/
class ApiAsistenciaClient(context: Context) {
    val client: ApiAsistencia = Retrofit.Builder()
        .baseUrl(context.getString(R.string.url_base_asistencia))
        .addConverterFactory(JacksonConverterFactory.create())
        .build()
        .create(ApiAsistencia::class.java)
}
