/*
 * Renders a fixed HTML license notice into a scrolling text view under a toolbar, and offers a
 * menu item that swaps the toolbar for a seek bar. The seek bar's stored progress is converted to
 * a scale and applied with setAlphaWithBar. onCreate sets the content view and calls initView,
 * which finds the views, renders the text and pads for the navigation bar. The options menu later
 * calls initToolbar to refresh view state, wire the seek bar and attach the click handler. Whether
 * zoomMenuItem is null decides how much refreshViewState does, and one shared Runnable posted on
 * seekBarLayout closes the bar after a delay.
 */
package com.android.calculator2.activity

import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberex.appcompat.seekbar.COUISeekBar
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oneplus.calculator.R
import app.util.FeatureFlags2
import app.util.LogUtils
import app.util.SettingUtils
import app.util.WindowUtils

/**
 * Calls setAlphaWithBar and updateWindowAlpha, which this class does not define. Every view field
 * below starts null and is filled by a lookup in onCreate or initView. All later uses go through
 * safe calls, so an id missing from the layout makes the matching step a no-op rather than a
 * crash. Several lifecycle and menu callbacks reach refreshViewState, so the toolbar, the seek bar
 * layout and the pending hide are reset from more than one place, and any new piece of zoom state
 * has to be reset there as well.
 */
class OpenSourceNoticeActivity : BaseActivity() {
    /**
     * Installed as the support action bar in initView. It is hidden while the seek bar layout is
     * open. hideSeekBarLayout, onStopTrackingTouch and refreshViewState make it visible again, and
     * each of them also hides the layout, except that refreshViewState skips the layout before the
     * menu exists.
     */
    private var toolbar: COUIToolbar? = null
    /**
     * Stays null until onCreateOptionsMenu inflates the menu, and stays null for good when that
     * method takes its early return. refreshViewState treats null as "menu not built yet" and
     * returns after showing the toolbar. Assigning it any earlier would make refreshViewState
     * touch the seek bar and window alpha before initSeekBar has run.
     */
    private var zoomMenuItem: MenuItem? = null
    /**
     * The container that takes the toolbar's place. It is also the view that hideSeekBarRunnable
     * is posted on and removed from. postDelayed and every removeCallbacks call must keep using
     * this one view, or a pending hide could not be cancelled.
     */
    private var seekBarLayout: LinearLayout? = null
    /**
     * Holds the zoom progress read from SettingUtils. The listener installed by initSeekBar writes
     * each reported change back to SettingUtils and applies it to the window.
     */
    private var seekBar: COUISeekBar? = null
    /**
     * The root of the content view, fetched in onCreate right after setContentView. initView
     * replaces all four of its paddings, and only the bottom one can be non-zero.
     */
    private var rootLayout: ConstraintLayout? = null
    /**
     * Wraps the notice text. applyTextMargin gives it equal left and right padding and zero top
     * and bottom padding.
     */
    private var scrollView: ScrollView? = null

    /**
     * Markup for the whole notice, parsed once by Html.fromHtml in initView. Every visual line is
     * its own paragraph with the same inline style. A paragraph holding only a non-breaking-space
     * entity renders as a line with one invisible character, which reads as a blank line between
     * sections. The component list near the top repeats in the parenthesised list under each
     * license heading: all entries but Rebound under Apache, and Rebound alone under BSD. Adding
     * or removing a component therefore means editing both lists. Double and single quotes inside
     * the markup are backslash-escaped so they stay inside the Kotlin string literals.
     */
    val NOTICE_TEXT = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
    "<meta http-equiv=\"Content-Style-Type\" content=\"text/css\" />" +
    "<meta name=\"generator\" /><title></title>" +
    "</head><body><div><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">OPEN SOURCE SOFTWARE NOTICE</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">This document contains licenses and notices for open source software used in this product.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Warranty Disclaimer</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">The open source software in this product is offered without any warranty, " +
    "including but not limited to the general usability or fitness for a particular purpose.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Components:</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Activity 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Arch-Common 2.1.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Android DB 2.1.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support AnimatedVectorDrawable 1.1.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support CardView v7 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support DynamicAnimation 1.1.0-alpha03 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Grid Layout 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library Async Layout Inflater 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library Coordinator Layout 1.1.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library Cursor Adapter 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span " +
    "style=\"font-family:\'Courier New\'\">Android Support Library Document File 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library Interpolators 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library Local Broadcast Manager 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library View Pager 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library collections 1.1.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library core UI 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library core utils 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support Library v4 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Android Support SQLite - Framework Implementation 2.1.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">AndroidX Preference 1.1.0 : Apache License 2.0</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Rebound 0.3.8 : BSD 2-clause \"Simplified\" License</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">VersionedParcelable and friends 1.1.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">androidx.savedstate:savedstate 1.0.0 : Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Licenses:</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Apache License 2.0</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">(Activity 1.0.0, Android Arch-Common 2.1.0, Android DB 2.1.0, Android Support AnimatedVectorDrawable 1.1.0, " +
    "Android Support CardView v7 1.0.0, Android Support DynamicAnimation 1.1.0-alpha03, Android Support Grid Layout 1.0.0," +
    " Android Support Library Async Layout Inflater 1.0.0, Android Support Library Coordinator Layout 1.1.0, " +
    "Android Support Library Cursor Adapter 1.0.0, Android Support Library Document File 1.0.0, Android Support Library Interpolators 1.0.0," +
    " Android Support Library Local Broadcast Manager 1.0.0, Android Support Library View Pager 1.0.0, Android Support Library collections 1.1.0, " +
    "Android Support Library core UI 1.0.0, Android Support Library core utils 1.0.0, Android Support Library v4 1.0.0, " +
    "Android Support SQLite - Framework Implementation 2.1.0, AndroidX Preference 1.1.0, VersionedParcelable and friends 1.1.0, androidx.savedstate:savedstate 1.0.0)</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Apache License</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Version 2.0, January 2004</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">=========================</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">http://www.apache.org/licenses/</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">TERMS AND CONDITIONS FOR USE, REPRODUCTION, AND DISTRIBUTION</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-left:25.2pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">1.Definitions.</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">\"License\" shall mean the terms and conditions for use, reproduction, and</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">distribution as defined by Sections 1 through 9 of this document.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">\"Licensor\" shall mean the copyright owner or entity authorized by the copyright</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">owner that is granting the License.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">\"Legal Entity\" shall mean the union of the acting entity and all other entities</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">that control, are controlled by, or are under common control with that entity.</span></p>" +
     "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">For the purposes of this definition, \"control\" means (i) the power, direct or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">indirect, to cause the direction or management of such entity, whether by</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">contract or otherwise, or (ii) ownership of fifty percent (50%) or more of the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">outstanding shares, or (iii) beneficial ownership of such entity.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"You\" (or \"Your\") shall mean an individual or Legal Entity exercising permissions</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">granted by this License.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"Source\" form shall mean the preferred form for making modifications, including</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">but not limited to software source code, documentation source, and configuration</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">files.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"Object\" form shall mean any form resulting from mechanical transformation or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">translation of a Source form, including but not limited to compiled object code,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">generated documentation, and conversions to other media types.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"Work\" shall mean the work of authorship, whether in Source or Object form, made</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">available under the License, as indicated by a copyright notice that is included</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">in or attached to the work (an example is provided in the Appendix below).</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"Derivative Works\" shall mean any work, whether in Source or Object form, that is</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">based on (or derived from) the Work and for which the editorial revisions,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">annotations, elaborations, or other modifications represent, as a whole, an</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">original work of authorship. For the purposes of this License, Derivative Works</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">shall not include works that remain separable from, or merely link (or bind by</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">name) to the interfaces of, the Work and Derivative Works thereof.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"Contribution\" shall mean any work of authorship, including the original version</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">of the Work and any modifications or additions to that Work or Derivative Works</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">thereof, that is intentionally submitted to Licensor for inclusion in the Work by</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">the copyright owner or by an individual or Legal Entity authorized to submit on</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">behalf of the copyright owner. For the purposes of this definition, \"submitted\"</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">means any form of electronic, verbal, or written communication sent to the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Licensor or its representatives, including but not limited to communication on</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">electronic mailing lists, source code control systems, and issue tracking systems</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">that are managed by, or on behalf of, the Licensor for the purpose of discussing</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">and improving the Work, but excluding communication that is conspicuously marked</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">or otherwise designated in writing by the copyright owner as \"Not a</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Contribution.\"</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"Contributor\" shall mean Licensor and any individual or Legal Entity on behalf of</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">whom a Contribution has been received by Licensor and subsequently incorporated</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">within the Work.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-left:25.2pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">2.Grant of Copyright License. Subject to the terms and conditions of this</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">License, each Contributor hereby grants to You a perpetual, worldwide,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">non-exclusive, no-charge, royalty-free, irrevocable copyright license to</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
     "<span style=\"font-family:\'Courier New\'\">reproduce, prepare Derivative Works of, publicly display, publicly perform,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">sublicense, and distribute the Work and such Derivative Works in Source or Object</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">form.</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-left:25.2pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">3.Grant of Patent License. Subject to the terms and conditions of this License,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">each Contributor hereby grants to You a perpetual, worldwide, non-exclusive,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">no-charge, royalty-free, irrevocable (except as stated in this section) patent</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">license to make, have made, use, offer to sell, sell, import, and otherwise</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">transfer the Work, where such license applies only to those patent claims</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">licensable by such Contributor that are necessarily infringed by their</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Contribution(s) alone or by combination of their Contribution(s) with the Work to</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">which such Contribution(s) was submitted. If You institute patent litigation</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">against any entity (including a cross-claim or counterclaim in a lawsuit)</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">alleging that the Work or a Contribution incorporated within the Work constitutes</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">direct or contributory patent infringement, then any patent licenses granted to</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">You under this License for that Work shall terminate as of the date such</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">litigation is filed.</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-left:25.2pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">4.Redistribution. You may reproduce and distribute copies of the Work or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Derivative Works thereof in any medium, with or without modifications, and in</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Source or Object form, provided that You meet the following conditions:</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-left:37.8pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">a.You must give any other recipients of the Work or Derivative Works a copy of</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">this License; and</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-left:37.8pt; margin-bottom:0pt; text-indent:-25.2pt; " +
    "font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">b.You must cause any modified files to carry prominent notices stating that</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">You changed the files; and</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-left:37.8pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">c.You must retain, in the Source form of any Derivative Works that You</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">distribute, all copyright, patent, trademark, and attribution notices from</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">the Source form of the Work, excluding those notices that do not pertain to</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">any part of the Derivative Works; and</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-left:37.8pt; margin-bottom:0pt; text-indent:-25.2pt; " +
    "font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">d.If the Work includes a \"NOTICE\" text file as part of its distribution, then</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">any Derivative Works that You distribute must include a readable copy of the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">attribution notices contained within such NOTICE file, excluding those</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">notices that do not pertain to any part of the Derivative Works, in at least</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">one of the following places: within a NOTICE text file distributed as part of</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">the Derivative Works; within the Source form or documentation, if provided</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">along with the Derivative Works; or, within a display generated by the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Derivative Works, if and wherever such third-party notices normally appear.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">The contents of the NOTICE file are for informational purposes only and do</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">not modify the License. You may add Your own attribution notices within</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Derivative Works that You distribute, alongside or as an addendum to the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">NOTICE text from the Work, provided that such additional attribution notices</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">cannot be construed as modifying the License.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">You may add Your own copyright statement to Your modifications and may provide</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">additional or different license terms and conditions for use, reproduction, or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">distribution of Your modifications, or for any such Derivative Works as a whole,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">provided Your use, reproduction, and distribution of the Work otherwise complies</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">with the conditions stated in this License.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
     "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">5. Submission of Contributions. Unless You explicitly state otherwise, any</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Contribution intentionally submitted for inclusion in the Work by You to the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Licensor shall be under the terms and conditions of this License, without any</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">additional terms or conditions. Notwithstanding the above, nothing herein shall</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">supersede or modify the terms of any separate license agreement you may have</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">executed with Licensor regarding such Contributions.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">6. Trademarks. This License does not grant permission to use the trade names,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">trademarks, service marks, or product names of the Licensor, except as required</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">for reasonable and customary use in describing the origin of the Work and</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">reproducing the content of the NOTICE file.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">7. Disclaimer of Warranty. Unless required by applicable law or agreed to in</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">writing, Licensor provides the Work (and each Contributor provides its</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Contributions) on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">either express or implied, including, without limitation, any warranties or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">conditions of TITLE, NON-INFRINGEMENT, MERCHANTABILITY, or FITNESS FOR A</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">PARTICULAR PURPOSE. You are solely responsible for determining the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">appropriateness of using or redistributing the Work and assume any risks</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">associated with Your exercise of permissions under this License.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">8. Limitation of Liability. In no event and under no legal theory, whether in</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">tort (including negligence), contract, or otherwise, unless required by</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">applicable law (such as deliberate and grossly negligent acts) or agreed to in</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">writing, shall any Contributor be liable to You for damages, including any</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">direct, indirect, special, incidental, or consequential damages of any character</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">arising as a result of this License or out of the use or inability to use the</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Work (including but not limited to damages for loss of goodwill, work stoppage,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">computer failure or malfunction, or any and all other commercial damages or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">losses), even if such Contributor has been advised of the possibility of such</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">damages.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">9. Accepting Warranty or Additional Liability. While redistributing the Work or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Derivative Works thereof, You may choose to offer, and charge a fee for,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">acceptance of support, warranty, indemnity, or other liability obligations and/or</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">rights consistent with this License. However, in accepting such obligations, You</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">may act only on Your own behalf and on Your sole responsibility, not on behalf of</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">any other Contributor, and only if You agree to indemnify, defend, and hold each</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Contributor harmless for any liability incurred by, or claims asserted against,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">such Contributor by reason of your accepting any such warranty or additional</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">liability.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">END OF TERMS AND CONDITIONS</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">APPENDIX: How to apply the Apache License to your work</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">&#xa0;</span></p><p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">To apply the Apache License to your work, attach the following boilerplate</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">notice, with the fields enclosed by brackets \"[]\" replaced with your own</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">identifying information. (Don\'t include the brackets!) The text should be</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">enclosed in the appropriate comment syntax for the file format. We also recommend</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">that a file or class name and description of purpose be included on the same</span></p>" +
     "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">\"printed page\" as the copyright notice for easier identification within</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">third-party archives.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">Copyright [yyyy] [name of copyright owner] Licensed under the Apache License,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Version 2.0 (the \"License\"); you may not use this file except in compliance</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">with the License. You may obtain a copy of the License at</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">http://www.apache.org/licenses/LICENSE-2.0 Unless required by applicable law</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">or agreed to in writing, software distributed under the License is</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">KIND, either express or implied. See the License for the specific language</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:12.6pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">governing permissions and limitations under the License.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">---</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">BSD 2-clause \"Simplified\" License</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">(Rebound 0.3.8)</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">BSD Two Clause License</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">======================</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">Redistribution and use in source and binary forms, with or without modification,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">are permitted provided that the following conditions are met:</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-left:37.8pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">1.Redistributions of source code must retain the above copyright notice, this</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">list of conditions and the following disclaimer.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-left:37.8pt; margin-bottom:0pt; text-indent:-25.2pt; font-size:10.5pt\">" +
    "<span style=\"font-family:\'Courier New\'\">2.Redistributions in binary form must reproduce the above copyright notice,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">this list of conditions and the following disclaimer in the documentation</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; text-indent:25.2pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">and/or other materials provided with the distribution.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">THIS SOFTWARE IS PROVIDED BY THE AUTHOR \"AS IS\" AND ANY EXPRESS OR IMPLIED</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">SHALL THE AUTHOR BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">" +
    "OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">" +
    "INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT,</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">" +
    "STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">DAMAGE.</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "<p style=\"margin-top:0pt; margin-bottom:0pt; font-size:10.5pt\"><span style=\"font-family:\'Courier New\'\">&#xa0;</span></p>" +
    "</div></body></html>"
    /**
     * A single Runnable instance shared by the post in handleZoomMenuClick and the removals in
     * onStartTrackingTouch, refreshViewState and onDestroy. removeCallbacks matches the exact
     * instance, so if this var were given a new Runnable while an old one was pending, the old
     * post could no longer be cancelled.
     */
    private var hideSeekBarRunnable = Runnable { hideSeekBarLayout() }

    /**
     * The order matters here. setContentView must run before any findViewById, and rootLayout is
     * fetched before initView because initView sets its padding. initView runs last because it
     * reads all the views. At this point zoomMenuItem is still null, so the refreshViewState call
     * inside initView only makes the toolbar visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_soure_notice)
        rootLayout = findViewById(R.id.layout_root)
        initView()
    }

    /**
     * The framework calls this to build the toolbar menu. Returning true shows the menu and
     * returning false tells the framework not to show it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When FeatureFlags2.isSystemAlphaAdjust() is true, the zoom menu is never inflated.
        // zoomMenuItem stays null, initToolbar never runs, the seek bar gets no listener and
        // handleZoomMenuClick is never attached, so this class never opens the seek bar layout.
        // Hiding it here makes sure it also starts out closed.
        if (FeatureFlags2.isSystemAlphaAdjust()) {
            seekBarLayout?.visibility = View.GONE
            return false
        }
        LogUtils.debug(TAG, "onCreateOptionsMenu()")
        // The menu resource must contain item_zoom_transparency. If it does not, findItem returns
        // null, zoomMenuItem stays null and refreshViewState keeps skipping everything after its
        // null check.
        this.menuInflater.inflate(R.menu.zoom_setting_menu, menu)
        zoomMenuItem = menu.findItem(R.id.item_zoom_transparency)
        // Must come after zoomMenuItem is assigned, because the refreshViewState call inside
        // initToolbar and the click listener attached there both depend on it.
        initToolbar()
        return true
    }

    /**
     * Removes a hide that handleZoomMenuClick may still have pending, so the runnable does not run
     * against this activity's views after it is destroyed. The removal uses seekBarLayout because
     * that is the view the runnable was posted on.
     */
    override fun onDestroy() {
        super.onDestroy()
        seekBarLayout?.removeCallbacks(hideSeekBarRunnable)
    }

    /**
     * Android delivers this only for changes the manifest declares the activity handles; for other
     * changes the activity is recreated and onCreate runs again. refreshViewState runs first so
     * the menu item's visibility is recomputed against the new configuration and any open seek bar
     * is closed. applyTextMargin then re-reads the margin dimension from the updated resources.
     * The navigation-bar padding set in initView is not recomputed here.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        LogUtils.debug(TAG, "onConfigurationChanged()")
        refreshViewState()
        applyTextMargin()
    }

    /**
     * Called only from onCreateOptionsMenu, after zoomMenuItem is set. refreshViewState now passes
     * its null check, so it sets the item's visibility, calls updateWindowAlpha and closes the
     * seek bar layout. initSeekBar then loads the saved progress, and only after that does the
     * click listener go on, so the bar already holds the stored value the first time it opens.
     */
    private fun initToolbar() {
        LogUtils.debug(TAG, "initToolbar()")
        refreshViewState()
        initSeekBar()
        // This is the only place the click handler is attached. On the feature-flag path in
        // onCreateOptionsMenu, nothing in this class can open the seek bar.
        zoomMenuItem?.setOnMenuItemClickListener { item -> handleZoomMenuClick(item) }
    }

    /**
     * Finds every remaining view, installs the toolbar as the action bar with an up arrow, renders
     * NOTICE_TEXT and sets the bottom padding for the navigation bar. Runs once per activity
     * instance, from onCreate.
     */
    private fun initView() {
        LogUtils.debug(TAG, "initView")
        toolbar = findViewById(R.id.toolbar)
        toolbar?.setTitle(R.string.open_source_license)
        // supportActionBar refers to this toolbar only after this call, so the next line depends
        // on it. The up arrow it enables is reported to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        seekBarLayout = findViewById(R.id.ll_seek_bar_default)
        seekBar = findViewById(R.id.seek_bar_default)
        scrollView = findViewById(R.id.scroll_view)
        // The menu has not been created yet, so this call only sets the toolbar visible and
        // returns.
        refreshViewState()
        // FROM_HTML_MODE_COMPACT separates block elements such as paragraphs with a single
        // newline. Each paragraph of NOTICE_TEXT therefore becomes one line, and the blank-looking
        // paragraphs supply the spacing between sections. The framework parser supports only a
        // limited set of tags and inline styles.
        findViewById<TextView>(R.id.textView)?.text = Html.fromHtml(NOTICE_TEXT,
                Html.FROM_HTML_MODE_COMPACT)
        // Bottom padding keeps the text clear of a button-style navigation bar. With gesture
        // navigation it is 0. With button navigation in multi-window mode and landscape rotation
        // it is 0. Any other button-navigation case uses the navigation bar height: for example, a
        // reported height of 126 px gives 126 px of bottom padding. In every branch, left, top and
        // right are set to 0, replacing any padding from the layout file.
        if (!WindowUtils.isGestureNavigation(this)) {
            if (isInMultiWindowMode && WindowUtils.isLandscapeRotation(this)) {
                rootLayout?.setPadding(0, 0, 0, 0)
            } else {
                rootLayout?.setPadding(0, 0, 0, WindowUtils.getNavigationBarHeight(this))
            }
        } else {
            rootLayout?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Swaps the toolbar for the seek bar layout, enables and shows the seek bar, then schedules
     * hideSeekBarRunnable on seekBarLayout. If a drag starts before the delay ends,
     * onStartTrackingTouch cancels the post. Otherwise hideSeekBarLayout closes the bar and
     * restores the toolbar.
     */
    private fun handleZoomMenuClick(item: MenuItem): Boolean {
        toolbar?.visibility = View.GONE
        seekBarLayout?.visibility = View.VISIBLE
        seekBar?.isEnabled = true
        seekBar?.visibility = View.VISIBLE
        // Hide the seek bar again after two seconds without interaction
        seekBarLayout?.postDelayed(hideSeekBarRunnable, 2000L)
        // Returning false leaves the click unconsumed. onOptionsItemSelected still receives it,
        // and because its id is not android.R.id.home, it is passed on to super.
        return false
    }

    /**
     * Progress is assigned before the listener is attached, so this initial value does not pass
     * through onProgressChanged. It is neither written back to SettingUtils nor applied through
     * setAlphaWithBar here.
     */
    private fun initSeekBar() {
        seekBar?.progress = SettingUtils.getZoomTransparencySize(this)
        seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            // Converts the progress to a scale with SettingUtils.getZoomScale, stores the raw
            // progress through the application context, then applies the scale. fromUser is not
            // checked, so every change the seek bar reports to this listener is both saved and
            // applied, not only changes made by dragging.
            override fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                var inScale: Float = SettingUtils.getZoomScale(progress)
                SettingUtils.setZoomTransparencySize(applicationContext, progress)
                setAlphaWithBar(inScale, this@OpenSourceNoticeActivity.seekBar)
            }

            // Cancels the pending auto-hide so the bar stays open while the finger is down.
            // Nothing here posts the hide again, so from this point the bar closes when tracking
            // stops or when refreshViewState runs.
            override fun onStartTrackingTouch(seek: COUISeekBar) {
                seekBarLayout?.removeCallbacks(hideSeekBarRunnable)
            }

            // Closes the bar as soon as the finger lifts and brings the toolbar back, without any
            // delay. It makes the same visibility changes as hideSeekBarLayout but without that
            // method's already-hidden check.
            override fun onStopTrackingTouch(seek: COUISeekBar) {
                LogUtils.debug(TAG, "onStopTrackingTouch")
                seekBarLayout?.visibility = View.GONE
                toolbar?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * This is the body of hideSeekBarRunnable. It acts only when the layout exists and is not
     * GONE, so running it on an already hidden bar changes nothing. A layout left INVISIBLE counts
     * as not hidden and is switched to GONE, with the toolbar made visible.
     */
    private fun hideSeekBarLayout() {
        if (seekBarLayout != null && seekBarLayout?.visibility != View.GONE) {
            seekBarLayout?.visibility = View.GONE
            toolbar?.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the zoom controls to their resting state: toolbar shown, menu item visibility
     * recomputed, updateWindowAlpha called, seek bar layout hidden and any pending auto-hide
     * cancelled. It is called from initView, initToolbar, onConfigurationChanged and onRestart,
     * the first of these before the menu exists, which is why the null check must stay ahead of
     * the menu work.
     */
    private fun refreshViewState() {
        toolbar?.visibility = View.VISIBLE
        // Nothing more to refresh until the options menu has been created
        if (zoomMenuItem == null) {
            return
        }
        // The item is visible only when SettingUtils.shouldShowZoomTransparencyIcon returns true
        // and WindowUtils.isFlexibleSuitable returns false for the current configuration. For
        // example, true and flexible gives true && false, so the item is hidden. Hiding the item
        // does not close an open bar by itself; the two lines after updateWindowAlpha do that.
        zoomMenuItem?.isVisible = SettingUtils.shouldShowZoomTransparencyIcon(this) && !WindowUtils.isFlexibleSuitable(resources.configuration)
        // Reached only after the menu exists. Before onCreateOptionsMenu has run, and at all times
        // on the feature-flag path, refreshViewState returns before this call.
        updateWindowAlpha()
        seekBarLayout?.visibility = View.GONE
        seekBarLayout?.removeCallbacks(hideSeekBarRunnable)
    }

    /**
     * Runs when the activity returns from the stopped state. The seek bar is re-read from
     * SettingUtils before refreshViewState, so the bar shows the stored progress when the menu
     * item opens it again. super.onRestart is called last; the framework only requires that it is
     * called.
     */
    override fun onRestart() {
        seekBar?.progress = SettingUtils.getZoomTransparencySize(this)
        refreshViewState()
        LogUtils.debug(TAG, "onRestart")
        super.onRestart()
    }

    /**
     * The up arrow enabled in initView arrives as android.R.id.home and finishes the activity.
     * super still runs for every item and its result is returned, including for the zoom item
     * after handleZoomMenuClick returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * getDimension returns the dimension in pixels for the current configuration as a float, and
     * toInt truncates it: for example, 42.7 becomes 42. The same value goes on the left and right,
     * and top and bottom become 0. Within this class it is called only from
     * onConfigurationChanged, so until the first configuration change the scroll view keeps the
     * padding the layout file gives it.
     */
    fun applyTextMargin() {
        var margin: Int = resources.getDimension(R.dimen.open_source_text_margin).toInt()
        scrollView?.setPadding(margin, 0, margin, 0)
    }

    /**
     * TAG is the log tag passed to every LogUtils.debug call in this class.
     */
    companion object {
        private const val TAG = "OpenSourceNoticeActivity"
    }
}
