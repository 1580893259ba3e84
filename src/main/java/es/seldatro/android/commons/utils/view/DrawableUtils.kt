/*
 * Builds rounded button backgrounds whose colour follows the enabled state, using the primary
 * colour stored by CommonsBase.
 */
package es.seldatro.android.commons.utils.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

import es.seldatro.android.commons.core.CommonsBase

object DrawableUtils {

    /** Fondo redondeado del color primario; gris mientras está deshabilitado **/
    @JvmStatic
    fun getDrawableRoundedButton(context: Context): Drawable {
        // 24 dp in pixels; for example, density 2.0 gives a 48 px corner radius.
        val radio = 24 * context.resources.displayMetrics.density
        fun forma(color: Int) = GradientDrawable().apply { cornerRadius = radio; setColor(color) }
        return StateListDrawable().apply {
            // States match in order, so the disabled entry must come before the empty catch-all.
            addState(intArrayOf(-android.R.attr.state_enabled), forma(Color.GRAY))
            addState(intArrayOf(), forma(CommonsBase.getResourcesManager().colorPrimary))
        }
    }
}
