/*
 * The three states a Resource reports: finished, failed or in progress.
 */
package es.seldatro.android.commons.utils.livedata

enum class Status { SUCCESS, ERROR, LOADING }
