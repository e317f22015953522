package glow

import android.graphics.RuntimeShader

/**
 * The AGSL glow that LayoutGlowEffect draws over a keypad: the keypad itself (u_texture) with a
 * light ring around one key. The ring starts at the key's rounded edge and fades out over
 * margin pixels; marginAlpha and lightColor's alpha set its strength.
 */
class ShaderHolder {
    fun createShader(): RuntimeShader = RuntimeShader(GLOW_SHADER)

    companion object {
        private const val GLOW_SHADER = """
uniform shader u_texture;
uniform float2 u_resolution;
uniform float2 u_texture_size;
uniform float centerx;
uniform float centery;
uniform float2 buttonSize;
uniform float buttonCorner;
uniform float margin;
uniform float4 lightColor;
uniform float marginAlpha;

half4 main(float2 fragCoord) {
    float2 scale = u_resolution.x > 0.0 ? u_texture_size / u_resolution : float2(1.0);
    half4 base = u_texture.eval(fragCoord * scale);
    float2 q = abs(fragCoord - float2(centerx, centery)) - buttonSize * 0.5 + buttonCorner;
    float dist = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - buttonCorner;
    float glow = dist > 0.0 ? 1.0 - smoothstep(0.0, max(margin, 1.0), dist) : 0.0;
    float a = clamp(glow * marginAlpha * lightColor.a, 0.0, 1.0);
    return half4(half3(lightColor.rgb) * half(a), half(a)) + base * half(1.0 - a);
}
"""
    }
}
