/*
 * Shares the auth task and the API client with the asistencia network tasks.
 */
package es.seldatro.android.asistencia.network.task

import es.seldatro.android.asistencia.network.ApiAsistenciaClient
import es.seldatro.android.commons.network.auth.IAuthAsyncTask

open class BaseAsistenciaTask(protected val mAuthTask: IAuthAsyncTask, protected val mApiAsistencia: ApiAsistenciaClient)
