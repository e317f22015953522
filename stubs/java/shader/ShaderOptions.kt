package shader

/**
 * Stand-in for the options of an outside shader-drawable library (none is served).
 * [allowPauseRendering] lets a drawable stop redrawing while nothing changes; the stand-in
 * [ShaderDrawable] redraws only when asked, so it never renders on its own.
 */
data class ShaderOptions(val allowPauseRendering: Boolean)
