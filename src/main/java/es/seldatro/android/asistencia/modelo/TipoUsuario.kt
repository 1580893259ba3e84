/*
 * The two user kinds; Repositorio matches the resource setting against these exact names.
 */
package es.seldatro.android.asistencia.modelo

enum class TipoUsuario { USUARIO_ORGANIZADOR, USUARIO_ASISTENTE }
