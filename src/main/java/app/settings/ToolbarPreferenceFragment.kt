/*
 * Base class for settings screens that pairs a preference list with a toolbar. onAttach keeps the
 * host as an AppCompatActivity. onCreateView adds the subclass's preference XML before the list is
 * built, then installs the toolbar as the support action bar. onViewCreated recolors the toolbar
 * whenever layout bounds change. Subclasses supply getPreferenceResId and use appActivity and
 * setToolbarVisibility, which depend on onAttach and initToolbar having run.
 */
package app.settings

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.util.LayoutListenerDetacher
import app.util.WindowUtils
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oneplus.calculator.R

abstract class ToolbarPreferenceFragment : PercentPreferenceFragment() {
    /**
     * Inside this class, activity means this private field and not Fragment's activity property.
     * Subclasses reach it only through appActivity.
     */
    private var activity: AppCompatActivity? = null
    private var view: View? = null
    private var toolbar: COUIToolbar? = null
    private var dividerLine: View? = null

    val appActivity: AppCompatActivity?
        get() = activity

    abstract fun getPreferenceResId(): Int

    /**
     * This needs view, so it runs after super.onCreateView. The divider is always hidden here, and
     * both the up action and the navigation icon finish the host.
     */
    fun initToolbar() {
        toolbar = view?.findViewById<View>(R.id.toolbar) as COUIToolbar?
        dividerLine = view?.findViewById(R.id.divider_line)
        dividerLine?.visibility = View.GONE
        activity?.setSupportActionBar(toolbar)
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener { v: View? ->
            activity?.finish()
        }
    }

    fun setToolbarVisibility(visibility: Int) {
        if (toolbar != null) {
            toolbar!!.visibility = visibility
        }
    }

    fun applyToolbarBackground() {
        val isBigScreen =
            WindowUtils.isFlexibleSuitable(resources.configuration)
        // Big-screen configurations take the card surface color from the theme attribute. All
        // others use the fixed calculator background color.
        if (isBigScreen) {
            toolbar?.setBackgroundColor(
                COUIContextUtil.getAttrColor(
                    activity,
                    R.attr.couiColorSurfaceWithCard
                )
            )
        } else {
            toolbar?.setBackgroundColor(resources.getColor(R.color.calculator_bg))
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host must be an AppCompatActivity, or the cast throws.
        this.activity = activity as AppCompatActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Preferences are added before super.onCreateView builds the list, so subclasses can find
        // them right after calling this method.
        addPreferencesFromResource(getPreferenceResId())
        this.view = super.onCreateView(inflater, container, savedInstanceState)
        initToolbar()
        return this.view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity!!.finish()
        }
        // This returns true for every item, so all menu items count as handled here.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rect = Rect()
        val rect1 = Rect()
        // re-apply the toolbar background whenever the view bounds change
        val layoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                rect.set(left, top, right, bottom)
                rect1.set(oldLeft, oldTop, oldRight, oldBottom)
                // The two Rects are reused across callbacks. Equal bounds skip the recolor, while
                // a width change from 1080 to 2400 differs and reapplies the background.
                if (rect != rect1) {
                    applyToolbarBackground()
                }
            }
        }

        view.addOnLayoutChangeListener(layoutChangeListener)
        // The view and the layout listener are also handed to LayoutListenerDetacher, which is
        // notified when the view's attach state changes.
        view.addOnAttachStateChangeListener(LayoutListenerDetacher(view, layoutChangeListener))
    }

}
