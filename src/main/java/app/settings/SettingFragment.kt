/*
 * Builds the calculator's settings screen from the calculator_settings preference resource and
 * sets each entry's visibility, state and click handling whenever the view is created. When a root
 * key comes in through the fragment arguments or the activity intent, a HighlightAdapter replaces
 * the default adapter. An adapter data observer, added on preference bind and removed on unbind,
 * then reruns refreshHighlight after any data change, and refreshHighlight also runs on resume.
 * The voice entry keeps its switch state through the settings utility and drives a
 * VoiceController, which gets this fragment as a weak-referenced listener and a ready callback
 * that requests notification permission before starting. Jump entries either start local
 * activities, with flexible-window options where supported, or, for feedback and system zoom,
 * first ask the keyguard to dismiss when the screen is locked.
 */
package app.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import com.android.calculator2.CalculatorApplication
import com.android.calculator2.activity.AboutActivity
import com.android.calculator2.activity.PrivacyActivity
import com.android.calculator2.activity.SettingActivity
import com.android.calculator2.ui.widget.SettingTalkbackPreference
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oneplus.calculator.R
import com.oplus.flexiblewindow.FlexibleWindowManager
import app.fenteto.HighlightAdapter
import app.tts.plugin.FeedbackLauncher
import app.tts.plugin.PluginUtil
import app.tts.plugin.VoiceController
import app.tts.plugin.VoiceControllerProvider
import app.util.SettingUtils as ConfigUtil
import app.util.FeatureFlags2
import app.util.LayoutListenerDetacher
import app.util.LogUtils
import app.util.NetworkUtils
import app.util.NotifyPermissionHelper
import app.util.WindowUtils
import app.util.ZoomWindowUtils
import java.lang.ref.WeakReference

/** 设置页面的 Fragment，管理各 Preference 的展示和交互逻辑。 */
class SettingFragment : ToolbarPreferenceFragment(), Preference.OnPreferenceClickListener {

    override fun getPreferenceResId() = R.xml.calculator_settings

    /**
     * Voice switch found in setupVoicePreference; it may stay null, so every use goes through a
     * safe call.
     */
    private var talkbackPreference: SettingTalkbackPreference? = null
    /**
     * Set only when the voice entry stays visible, and getController may also return null; while
     * it is null, start, restart, listener and progress calls do nothing.
     */
    private var voiceController: VoiceController? = null
    /**
     * Created in onCreate, before onCreateView runs setupVoicePreference, so it exists when the
     * voice ready callback is installed.
     */
    private var lifecycleBinder: NotifyPermissionHelper? = null

    /**
     * Main-looper handler used only by postDelayedVoiceUpdate.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Guards the register and unregister pair so the observer is attached at most once and removed
     * only after it was attached.
     */
    private var observerRegistered = false
    /**
     * Restored from the saved bundle in onCreate and handed to HighlightAdapter when
     * onCreateAdapter builds it; a fresh start keeps false.
     */
    private var highlighted = false
    /**
     * Adapter the observer is attached to, kept so the observer is removed from that same instance
     * even if listView later holds another adapter.
     */
    private var registeredAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Non-null only when onCreateAdapter found a root key; otherwise refreshHighlight does
     * nothing.
     */
    private var highlightAdapter: HighlightAdapter? = null


    /** Activity Result API: 语音模块网络检查后的结果回调 */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handleVoiceSettingsResult(it) }

    /**
     * Every callback ends in refreshHighlight, so inserts, removals, moves and payload changes all
     * rerun the highlight pass.
     */
    private val adapterObserver = object : androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
        override fun onChanged() { refreshHighlight() }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { refreshHighlight() }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { refreshHighlight() }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { refreshHighlight() }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { refreshHighlight() }
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { refreshHighlight() }
    }

    /**
     * Fragment arguments win, and intent extras are the fallback. Example: arguments without the
     * key plus an intent extra ':settings:fragment_args_key' = pref_voice_setting produce a
     * HighlightAdapter for pref_voice_setting. Null or empty in both places returns the base
     * adapter, and the !! turns a null base result into an exception.
     */
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        var key = arguments?.getString(PREFERENCE_ROOT)
        if (key.isNullOrEmpty()) {
            key = activity?.intent?.extras?.getString(PREFERENCE_ROOT)
        }
        if (key.isNullOrEmpty()) {
            return super.onCreateAdapter(preferenceScreen)!!
        }
        return HighlightAdapter(preferenceScreen, key, highlighted).also { highlightAdapter = it }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (bundle != null) {
            // Read only when the fragment is recreated with saved state; otherwise the field keeps
            // false.
            highlighted = bundle.getBoolean("android:preference_highlighted")
        }
        lifecycleBinder = NotifyPermissionHelper().apply {
            attachFragment(this@SettingFragment)
        }
    }

    /**
     * Runs the setup after super, so the preference entries exist for findPreference; the setup
     * runs again each time the view is recreated.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val createView = super.onCreateView(layoutInflater, viewGroup, bundle)
        setupPreferences()
        updateVersionSummary()
        setClickListeners()
        return createView
    }

    private fun setupPreferences() {
        if (FeatureFlags2.hasAlwaysTrueFlag()) {
            // The entry's click listener is still set later in setClickListeners, but a hidden
            // entry cannot be clicked.
            findPreference<COUIPreference>(PREF_HELP_FEEDBACK)?.isVisible = false
        }
        applyActivityTitle()
        setupZoomVisibility()
        setupVoicePreference()
    }

    /** 初始化语音播放偏好设置项，包括开关状态同步和点击事件绑定 */
    private fun setupVoicePreference() {
        // Stays null if the XML has no entry with this key, which leaves every later use a no-op.
        talkbackPreference = findPreference(PREF_VOICE)
        // Hidden unless the domestic flag is on and the plugin supports the current language;
        // returning here leaves voiceController null.
        if (!FeatureFlags2.isDomesticFlag() || !PluginUtil.isLanguageSupported(appActivity)) {
            talkbackPreference?.isVisible = false
            return
        }
        // The controller starts only from the permission helper's callback, after notification
        // permission has been requested.
        voiceController = VoiceControllerProvider.getController().also { controller ->
            controller?.onReadyCallback = { lifecycleBinder?.requestNotifyPermission { startVoiceController() } }
        }
        // The switch shows on only when voice is stored as open and the plugin is downloaded; for
        // example, open but not downloaded shows off.
        val voiceOpen = ConfigUtil.isVoiceOpen(appActivity) && ConfigUtil.hasPluginDownload(appActivity)
        talkbackPreference?.isChecked = voiceOpen
        LogUtils.debug(TAG, "switchPreference isChecked = $voiceOpen")
        updateVoiceTitle(voiceOpen)
        // Weak reference so the controller does not keep the fragment alive; onDestroy clears it.
        voiceController?.setListener(WeakReference(this))
        talkbackPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // isChecked is read as the state the user has just chosen with this click.
            if (talkbackPreference?.isChecked == true) {
                /* 用户打开语音播放，检查是否有网络和插件 */
                if (!ConfigUtil.hasPluginDownload(appActivity)) {
                    // The switch is forced back off because the plugin is missing;
                    // checkNetworkForVoice then either shows the no-network bar or stores voice as
                    // open and restarts the service.
                    talkbackPreference?.isChecked = false
                    LogUtils.debug(TAG, "oms NetWorkUtils.hasNetWork(it)=" + NetworkUtils.isNetworkConnected(appActivity))
                    checkNetworkForVoice()
                } else {
                    talkbackPreference?.let { pref ->
                        ConfigUtil.setVoiceOpen(appActivity, pref.isChecked)
                        updateVoiceTitle(pref.isChecked)
                        // The update check runs only when consumeUpdateAllowance returns true, and
                        // setUpdateAllowed(false) afterwards keeps later clicks from checking
                        // again.
                        if (PluginUtil.consumeUpdateAllowance()) {
                            PluginUtil.checkPluginUpdate(appActivity, false)
                            PluginUtil.setUpdateAllowed(false)
                        }
                    }
                }
            } else {
                /* 用户关闭语音播放 */
                talkbackPreference?.let { pref -> ConfigUtil.setVoiceOpen(appActivity, pref.isChecked) }
                updateVoiceTitle(false)
            }
            true
        }
    }

    private fun startVoiceController() {
        voiceController?.start()
    }

    /** 有网络时开启语音并重启语音服务，否则提示无网络 */
    fun checkNetworkForVoice() {
        val currentActivity = appActivity ?: return
        if (!NetworkUtils.isNetworkConnected(currentActivity)) {
            showNoNetworkSnackBar()
        } else {
            ConfigUtil.setVoiceOpen(appActivity, true)
            voiceController?.restartService()
        }
    }

    /**
     * With system alpha adjust on, the in-app zoom switch is swapped for the system jump entry. On
     * devices where isRealmeDevice is true and the fun flag is not "true", both entries keep their
     * XML visibility, and in this branch no click listener is set on the in-app switch. With the
     * flag off, the in-app switch is configured and the jump entry hidden.
     */
    private fun setupZoomVisibility() {
        val oldPreference = findPreference<SettingTalkbackPreference>(PREF_ZOOM)
        val systemZoomPreference = findPreference<COUIJumpPreference>(PREF_SYSTEM_ZOOM_SETTING)
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            if ((isRealmeDevice() && "true" == FeatureFlags2.getFunFlag()) || !isRealmeDevice()) {
                oldPreference?.isVisible = false
                systemZoomPreference?.isVisible = true
            }
        } else {
            setupZoomPreference()
            systemZoomPreference?.isVisible = false
        }
    }

    private fun setupZoomPreference() {
        val pref = findPreference<SettingTalkbackPreference>(PREF_ZOOM)
        // Unsupported devices hide the switch and get no listener.
        if (!ZoomWindowUtils.isZoomSupported()) {
            pref?.isVisible = false
            return
        }
        val isOpen = ConfigUtil.isZoomTransparencyOpen(appActivity)
        pref?.isChecked = isOpen
        if (isOpen) {
            pref?.setSubtitle(getString(R.string.setting_zoom_transparency_open))
        } else {
            pref?.setSubtitle(getString(R.string.setting_zoom_transparency_close))
        }
        if (pref != null) {
            // Stores the new state, updates the subtitle to match and asks the host to refresh its
            // views; the cast assumes the host is SettingActivity.
            pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                LogUtils.debug(TAG, "switchPreference isChecked = " + pref.isChecked)
                ConfigUtil.setZoomTransparencyOpen(appActivity, pref.isChecked)
                if (pref.isChecked) {
                    pref.setSubtitle(getString(R.string.setting_zoom_transparency_open))
                } else {
                    pref.setSubtitle(getString(R.string.setting_zoom_transparency_close))
                }
                (activity as SettingActivity).refreshViews()
                true
            }
        }
    }

    /**
     * Uses the cancel icon when the configuration suits a flexible window and zoom density does
     * not apply, and the back arrow otherwise; only LayoutChangeListener calls it, and only when
     * the bounds change.
     */
    private fun updateToolbarIcon() {
        val actionBar = appActivity?.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val config = resources.configuration
        if (WindowUtils.isFlexibleSuitable(config) && !WindowUtils.shouldApplyZoomDensity(appActivity)) {
            actionBar?.setHomeAsUpIndicator(R.drawable.coui_menu_ic_cancel)
        } else {
            actionBar?.setHomeAsUpIndicator(R.drawable.coui_back_arrow)
        }
    }

    private fun applyActivityTitle() {
        val title = appActivity!!.resources.getString(R.string.setting)
        // An empty string leaves the current activity title unchanged.
        if (!TextUtils.isEmpty(title)) {
            appActivity!!.title = title
        }
    }


    /** 返回结果有效时：无网络则关闭语音，否则重启语音服务 */
    private fun handleVoiceSettingsResult(activityResult: ActivityResult) {
        // Results arrive here through resultLauncher and are ignored unless they carry RESULT_OK
        // and data. With no network the stored voice setting is turned off instead of restarting
        // the service.
        if (activityResult.data == null || activityResult.resultCode != Activity.RESULT_OK) return

        if (!NetworkUtils.isNetworkConnected(context)) {
            ConfigUtil.setVoiceOpen(appActivity, false)
        } else {
            voiceController?.restartService()
        }
    }


    /** 根据语音播放开关状态更新副标题 */
    fun updateVoiceTitle(isChecked: Boolean) {
        if (isChecked) {
            // Strings come from the stored application context, not from this fragment's
            // resources.
            talkbackPreference?.setSubtitle(CalculatorApplication.getStoredAppContext().resources.getString(R.string.voice_setting_title_open))
        } else {
            talkbackPreference?.setSubtitle(CalculatorApplication.getStoredAppContext().resources.getString(R.string.voice_setting_title_close))
        }
    }

    /** 监听布局尺寸变化以更新工具栏图标 */
    private fun setupConfigChangeObserver(view: View) {
        // Two scratch rects reused on every layout pass to compare the new and old bounds.
        val rect = Rect()
        val rect2 = Rect()
        val listener = LayoutChangeListener(this, rect, rect2)
        view.addOnLayoutChangeListener(listener)
        view.addOnAttachStateChangeListener(LayoutListenerDetacher(view, listener))
    }

    fun getVoiceController(): VoiceController? = voiceController

    fun postDelayedVoiceUpdate(fileSize: Long, errorCode: Int) {
        // The 1000 ms delay is fixed, and fileSize is only passed through to updateProgress. The
        // controller is read when the callback runs on the main thread, so a null controller at
        // that point skips the update.
        handler.postDelayed({ getVoiceController()?.updateProgress(fileSize, errorCode) }, 1000L)
    }

    /**
     * Clears the weak listener set in setupVoicePreference before teardown.
     */
    override fun onDestroy() {
        voiceController?.setListener(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Safe to call at any time, because refreshHighlight returns early when the fragment is
        // not added or has no view.
        refreshHighlight()
    }

    /** 获取当前 adapter 并重新开始监听数据变化 */
    override fun onBindPreferences() {
        registerAdapterObserver()
    }

    /** 解绑前反注册 adapter 监听器 */
    override fun onUnbindPreferences() {
        unregisterAdapterObserver()
    }

    /**
     * Detaches from any earlier adapter, attaches to listView's current adapter and refreshes
     * once. Example: bind, unbind and bind again reattaches to the current adapter, while a second
     * bind without an unbind in between is ignored.
     */
    private fun registerAdapterObserver() {
        if (observerRegistered) return
        registeredAdapter?.unregisterAdapterDataObserver(adapterObserver)
        registeredAdapter = listView.adapter.also { adapter ->
            adapter?.registerAdapterDataObserver(adapterObserver)
        }
        observerRegistered = true
        refreshHighlight()
    }

    /**
     * Does nothing unless registerAdapterObserver ran since the last unbind.
     */
    private fun unregisterAdapterObserver() {
        if (!observerRegistered) return
        registeredAdapter?.unregisterAdapterDataObserver(adapterObserver)
        registeredAdapter = null
        observerRegistered = false
    }

    private fun refreshHighlight() {
        if (!isAdded) return
        val forceViewPager2Scan = view ?: return
        // Passes both the fragment's root view and listView to the adapter.
        highlightAdapter?.updateHighlight(forceViewPager2Scan, listView)
    }


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // One layout observer is added for each created view.
        setupConfigChangeObserver(view)
    }

    private fun updateVersionSummary() {
        val versionPreference = findPreference<COUIPreference>(PREF_APP_VERSION)
        versionPreference?.summary = WindowUtils.getAppVersionName(this.appActivity)
    }

    /**
     * The voice and in-app zoom entries are not in this list because their setup methods give them
     * their own listeners, which is why their branches in onPreferenceClick are empty.
     */
    private fun setClickListeners() {
        setClickListenerFor(PREF_PRIVACY)
        setClickListenerFor(PREF_ABOUT)
        setClickListenerFor(PREF_HELP_FEEDBACK)
        setClickListenerFor(PREF_SYSTEM_ZOOM_SETTING)
    }

    private fun setClickListenerFor(key: String) {
        findPreference<COUIPreference>(key)?.onPreferenceClickListener = this
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (preference == null) {
            LogUtils.error(TAG, "onPreferenceClick param error ! ")
            return false
        }
        // Every non-null preference returns true, including keys with no branch.
        when (preference.key) {
            PREF_ABOUT -> {
                startAboutActivity()
            }

            PREF_VOICE -> {}
            PREF_HELP_FEEDBACK -> {
                navigateWithKeyguard(PREF_HELP_FEEDBACK)
            }

            PREF_PRIVACY -> {
                startPrivacyActivity()
            }

            PREF_SYSTEM_ZOOM_SETTING -> {
                navigateWithKeyguard(PREF_SYSTEM_ZOOM_SETTING)
            }

            PREF_ZOOM -> {}
        }
        return true
    }

    private fun navigateWithKeyguard(key: String) {
        // On a locked screen the target opens only from onDismissSucceeded, while cancel and error
        // just log; an unlocked screen dispatches at once.
        if (WindowUtils.isScreenLocked(this.appActivity)) {
            val context = this.appActivity
            (context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.requestDismissKeyguard(context!!, object : KeyguardManager.KeyguardDismissCallback() {
                override fun onDismissCancelled() {
                    super.onDismissCancelled()
                    LogUtils.debug(TAG, "onDismissCancelled()")
                }

                override fun onDismissError() {
                    super.onDismissError()
                    LogUtils.debug(TAG, "onDismissError()")
                }

                override fun onDismissSucceeded() {
                    super.onDismissSucceeded()
                    LogUtils.debug(TAG, "onDismissSucceeded()")
                    dispatchPreferenceKey(key)
                }
            })
            return
        }
        dispatchPreferenceKey(key)
    }

    private fun dispatchPreferenceKey(key: String) {
        // Only these two keys lead anywhere; any other key is ignored.
        if (PREF_HELP_FEEDBACK == key) {
            startFeedbackActivity()
        } else if (PREF_SYSTEM_ZOOM_SETTING == key) {
            startSystemZoomSettings()
        }
    }

    /**
     * On full-screen phones the host's mode is sent as an orientation extra. Where flexible
     * windows are supported, the options mark a flexible start with descendant false and a
     * position of 1 for right-to-left layouts or 2 otherwise. Any failure on that path falls back
     * to a plain startActivity.
     */
    @SuppressLint("WrongConstant")
    private fun startPrivacyActivity() {
        val intent = Intent(this.appActivity, PrivacyActivity::class.java)
        if (WindowUtils.isFullScreenPhone(this.appActivity)) {
            intent.putExtra("oslo_force_orientation", (activity as SettingActivity).getMode())
        }

        runCatching {
            if (WindowUtils.isSupportFlexFlexibleWindow()) {
                val makeActivityOptions = ActivityOptions.makeBasic()
                val bundle = Bundle()
                bundle.putBoolean("androidx.activity.StartFlexibleActivity", true)
                bundle.putBoolean("androidx.activity.FlexibleDescendant", false)
                bundle.putInt("androidx.activity.FlexiblePosition", if (WindowUtils.isRtlLayout()) 1 else 2)
                startActivity(intent, FlexibleWindowManager.getInstance().setExtraBundle(makeActivityOptions, bundle))
            } else {
                startActivity(intent)
            }
        }.onFailure { th ->
            LogUtils.debug(TAG, "startPrivacyActivity exception " + th.message)
            startActivity(intent)
        }
    }

    /**
     * An implicit intent that passes the same extra key this class reads as PREFERENCE_ROOT, here
     * with the value alpha_adjust_behavior; a missing target activity is only logged.
     */
    private fun startSystemZoomSettings() {
        try {
            val intent = Intent()
            intent.action = "oplus.intent.action.ZOOM_SETTINGS_ACTIVITY"
            val bundle = Bundle()
            bundle.putString(":settings:fragment_args_key", "alpha_adjust_behavior")
            intent.putExtras(bundle)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.error(TAG, "jump to SystemZoomSetting failed！")
        }
    }

    private fun isRealmeDevice(): Boolean = Build.BRAND == "realme"

    /**
     * Same launch path as startPrivacyActivity, with AboutActivity as the target.
     */
    @SuppressLint("WrongConstant")
    private fun startAboutActivity() {
        val intent = Intent(this.appActivity, AboutActivity::class.java)
        if (WindowUtils.isFullScreenPhone(this.appActivity)) {
            intent.putExtra("oslo_force_orientation", (activity as SettingActivity).getMode())
        }

        runCatching {
            if (WindowUtils.isSupportFlexFlexibleWindow()) {
                val makeActivityOptions = ActivityOptions.makeBasic()
                val bundle = Bundle()
                bundle.putBoolean("androidx.activity.StartFlexibleActivity", true)
                bundle.putBoolean("androidx.activity.FlexibleDescendant", false)
                bundle.putInt("androidx.activity.FlexiblePosition", if (WindowUtils.isRtlLayout()) 1 else 2)
                startActivity(intent, FlexibleWindowManager.getInstance().setExtraBundle(makeActivityOptions, bundle))
            } else {
                startActivity(intent)
            }
        }.onFailure { th ->
            LogUtils.debug(TAG, "startAboutActivity exception " + th.message)
            startActivity(intent)
        }
    }

    /** 无网络时弹 Snackbar 提供「去设置」入口 */
    fun showNoNetworkSnackBar() {
        val appActivity = appActivity ?: return
        val string = getString(R.string.no_network_connect)
        val string2 = getString(R.string.setting)
        val make = COUISnackBar.make(
            appActivity.window.decorView,
            string, 5000
        )
        make.setOnAction(string2) { _ ->
            runCatching {
                LogUtils.debug(TAG, "start")
                NetworkUtils.openWirelessSettings(this@SettingFragment.appActivity)
            }.onFailure {
                LogUtils.debug(TAG, "to settting app fails reason: ${it.printStackTrace()}")
            }
        }
        make.show()
    }

    private fun startFeedbackActivity() {
        // The host's mode is passed only on full-screen tablets, and -1 otherwise.
        val mode = if (WindowUtils.isTabletFullScreen(appActivity)) {
            (activity as SettingActivity).getMode()
        } else {
            -1
        }
        FeedbackLauncher.getInstance().showPluginPrompt(appActivity, mode)
    }

    /** 切换 Toolbar 的可见性 */
    fun setAutoRefresh(isVisible: Boolean) {
        // True gives VISIBLE and false gives GONE, so a hidden toolbar also gives up its space.
        if (isVisible) {
            setToolbarVisibility(View.VISIBLE)
        } else {
            setToolbarVisibility(View.GONE)
        }
        LogUtils.debug(TAG, "changeToolbar")
    }

    /** 布局尺寸变化时刷新工具栏图标 */
    private class LayoutChangeListener(
        private val settingFragmentRef: SettingFragment, private val rect: Rect, private val rect2: Rect
    ) : View.OnLayoutChangeListener {
        /**
         * Only a change in bounds updates the icon. Example: new bounds (0,0,1200,2400) against
         * old (0,0,1080,2400) differ, so updateToolbarIcon runs, while a relayout at the same
         * bounds does nothing.
         */
        override fun onLayoutChange(
            view: View, left: Int, top: Int, right: Int,
            bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            rect[left, top, right] = bottom
            rect2[oldLeft, oldTop, oldRight] = oldBottom
            if (rect != rect2) {
                settingFragmentRef.updateToolbarIcon()
            }
        }
    }

    /**
     * PREFERENCE_ROOT is the extra key read in onCreateAdapter, and each PREF_ key has to match an
     * entry key in calculator_settings for findPreference and onPreferenceClick to find that
     * entry.
     */
    companion object {
        private const val TAG = "SettingFragment"
        private const val PREFERENCE_ROOT = ":settings:fragment_args_key"
        private const val PREF_VOICE = "pref_voice_setting"
        private const val PREF_ZOOM = "pref_zoom_setting"
        private const val PREF_SYSTEM_ZOOM_SETTING = "pref_system_zoom_setting"
        private const val PREF_HELP_FEEDBACK = "pref_help_feedback"
        private const val PREF_PRIVACY = "pref_privacy"
        private const val PREF_ABOUT = "pref_about"
        private const val PREF_APP_VERSION = "pref_version"
    }
}
