/*
 * Application base that, at creation, stores the primary colour and a sans-serif typeface in a
 * static ResourcesManager read by views. Reading it before onCreate has run throws, since the
 * lateinit field is still unset.
 */
package es.seldatro.android.commons.core

import android.app.Application
import android.graphics.Typeface

import es.seldatro.android.commons.R

/** Aplicación base: guarda los recursos comunes (color primario y fuente) **/
open class CommonsBase : Application() {

    @Suppress("DEPRECATION")
    override fun onCreate() {
        super.onCreate()
        resourcesManager = ResourcesManager(resources.getColor(R.color.colorPrimary), Typeface.SANS_SERIF)
    }

    class ResourcesManager(val colorPrimary: Int, val fuente: Typeface)

    companion object {
        private lateinit var resourcesManager: ResourcesManager

        @JvmStatic
        fun getResourcesManager(): ResourcesManager = resourcesManager
    }
}
