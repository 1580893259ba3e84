/*
 * Shows the privacy terms the user must accept and, once they are accepted, moves on to the app's
 * start screen. onViewCreated hides the text and checkbox and ties the accept button's enabled
 * state to the checkbox. onActivityCreated creates the ViewModel, observes both the document and
 * the acceptance result, then requests the document. A loaded document is rendered from HTML with
 * its links kept clickable, and a successful acceptance navigates according to the user type held
 * in the activity-scoped ViewModel.
 */
package es.seldatro.android.asistencia.ui.tc

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation

import es.seldatro.android.asistencia.R
import es.seldatro.android.asistencia.modelo.PoliticaPrivacidad
import es.seldatro.android.asistencia.modelo.TipoUsuario
import es.seldatro.android.asistencia.ui.main.MainActivity
import es.seldatro.android.asistencia.viewmodel.AsistenciaAutoViewModel
import es.seldatro.android.asistencia.viewmodel.TerminosCondicionesViewModel
import es.seldatro.android.asistencia.viewmodel.ViewModelFactory
import es.seldatro.android.commons.core.CommonsBase
import es.seldatro.android.commons.utils.livedata.Status
import es.seldatro.android.commons.utils.view.DrawableUtils

class TerminosCondicionesFragment : Fragment() {
    private lateinit var viewModel: TerminosCondicionesViewModel
    private lateinit var textoPrincipal: TextView
    private lateinit var checkBoxAceptar: CheckBox

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terminos_condiciones, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textoPrincipal = view.findViewById(R.id.tv_inicial_terminos_condiciones)
        checkBoxAceptar = view.findViewById(R.id.check_terminos_condiciones)
        // Kept hidden until mostrarTextoPrivacidad has real content to show, so the user never
        // sees empty placeholders.
        textoPrincipal.setVisibility(View.INVISIBLE)
        checkBoxAceptar.setVisibility(View.INVISIBLE)

        val buttonTerminosCondiciones = view.findViewById<Button>(R.id.button_terminos_condiciones)
        // The button is usable only while the box is ticked; unticking disables it again.
        checkBoxAceptar.setOnCheckedChangeListener { button, isChecked -> buttonTerminosCondiciones.setEnabled(isChecked) }
        checkBoxAceptar.setChecked(false)

        val resourcesManager = CommonsBase.getResourcesManager()
        val colorPrimary = resourcesManager.colorPrimary
        val colorGris = Color.GRAY
        // color for button in checked and unchecked state.
        val colorList = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)),
                intArrayOf(colorGris, colorPrimary))
        // apply to checkbox.
        checkBoxAceptar.buttonTintList = colorList
        // The button is disabled inside this call because setChecked(false) on a box that is
        // already unticked fires no change callback.
        configurarBotonAceptarTerminosCondiciones(buttonTerminosCondiciones)
        (requireActivity() as MainActivity).ocultarBarraNavegacion()
        (requireActivity() as MainActivity).configFuentesView(view)
    }

    private fun configurarBotonAceptarTerminosCondiciones(buttonTerminosCondiciones: Button) {
        buttonTerminosCondiciones.isEnabled = false
        // Styling failures are only printed; the button keeps its default look but stays disabled
        // and still gets its click listener.
        try {
            buttonTerminosCondiciones.setTextColor(Color.WHITE)
            buttonTerminosCondiciones.background = DrawableUtils.getDrawableRoundedButton(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        buttonTerminosCondiciones.setOnClickListener {
            // viewModel is read only when the button is tapped, so it may still be unassigned
            // while this listener is being set up.
            viewModel.enviarAceptacionPoliticaPrivacidad()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this,
                ViewModelFactory.getInstance(requireActivity().application)).get(TerminosCondicionesViewModel::class.java)
        // Observed with the view's lifecycle so updates stop when the view is destroyed and
        // observers do not pile up across view recreations.
        viewModel.docPrivacidadObservable.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    (requireActivity() as MainActivity).mostrarMensajeProgreso(R.string.text_rotulo_espera)
                }
                // A failure to load the terms goes through the activity's error-and-finish path,
                // unlike an acceptance failure below, which only shows the message.
                Status.ERROR -> {
                    (requireActivity() as MainActivity).mostrarMensajeErrorYFinActividad(resource.message)
                }
                Status.SUCCESS -> {
                    (requireActivity() as MainActivity).ocultarMensajeModal()
                    // A SUCCESS with null data only hides the modal, leaving the text and checkbox
                    // invisible.
                    resource.data?.also { mostrarTextoPrivacidad(it) }
                }
            }
        })
        viewModel.resultadoAceptacionObservable.observe(viewLifecycleOwner,
                Observer{ resource ->
            when (resource.status) {
                Status.LOADING -> {
                    (requireActivity() as MainActivity).mostrarMensajeProgreso(R.string.text_rotulo_espera)
                }
                Status.ERROR -> {
                    (requireActivity() as MainActivity).mostrarMensajeError(resource.message)
                }
                Status.SUCCESS -> {
                    (requireActivity() as MainActivity).ocultarMensajeModal()
                    iniciarAplicacion()
                }
            }
        })
        // Requested after both observers are registered, so the LOADING state and the result reach
        // them.
        viewModel.solicitarPoliticaPrivacidad()
    }

    @Suppress("DEPRECATION")
    private fun mostrarTextoPrivacidad(data: PoliticaPrivacidad) {
        textoPrincipal.visibility = View.VISIBLE
        checkBoxAceptar.visibility = View.VISIBLE
        // FROM_HTML_MODE_LEGACY exists from API 24; older devices use the single-argument form,
        // which is why the method suppresses deprecation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textoPrincipal.text = Html.fromHtml(data.textoPrincipal, Html.FROM_HTML_MODE_LEGACY)
            checkBoxAceptar.text = Html.fromHtml(data.textoAprobacion, Html.FROM_HTML_MODE_LEGACY)
        } else {
            textoPrincipal.text = Html.fromHtml(data.textoPrincipal)
            checkBoxAceptar.text = Html.fromHtml(data.textoAprobacion)
        }
        // Only the main text is linkified. The checkbox label keeps just what the HTML produced.
        // Linkify removes the HTML's own links, so they are put back afterwards.
        val enlacesHtml = (textoPrincipal.text as Spanned).let { t -> t.getSpans(0, t.length, URLSpan::class.java).map { Triple(it, t.getSpanStart(it), t.getSpanEnd(it)) } }
        // Linkify runs on text that already holds the HTML spans. For example, an HTML link saved
        // as spanning 12 to 20 is set again on 12 to 20 afterwards, which holds because Linkify
        // adds spans without changing the characters.
        Linkify.addLinks(textoPrincipal, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        // Without LinkMovementMethod the URL spans would render, but tapping them would not open
        // anything.
        textoPrincipal.movementMethod = LinkMovementMethod.getInstance()
        (textoPrincipal.text as Spannable).also { t -> enlacesHtml.forEach { (enlace, inicio, fin) -> t.setSpan(enlace, inicio, fin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) } }
    }

    private fun iniciarAplicacion() {
        // Scoped to the activity rather than this fragment, so it is the instance shared with
        // anything else that requests it from the activity.
        val mainViewModel = ViewModelProvider(requireActivity(),
                ViewModelFactory.getInstance(requireActivity().application)).get(AsistenciaAutoViewModel::class.java)

        // Organisers go to the auto screen; assistants and any other user type go to the assistant
        // welcome screen.
        val navActionId = when(mainViewModel.obtenerTipoUsuarioDeApp()) {
            TipoUsuario.USUARIO_ORGANIZADOR -> R.id.action_terminosCondicionesFragment_to_navigation_auto
            TipoUsuario.USUARIO_ASISTENTE -> R.id.action_terminosCondicionesFragment_to_navigation_bienvenida_asistente
            else -> R.id.action_terminosCondicionesFragment_to_navigation_bienvenida_asistente
        }
        // requireView throws if the view is gone, so this must run while the fragment's view
        // exists, as it does from the observer above.
        Navigation.findNavController(requireView()).navigate(navActionId)
    }

}
