#extension GL_OES_EGL_image_external : require
precision mediump float;
// Shared by every effect's fragment shader, which EffectBase appends to this: the effect gives
// wave(), the palette offset of each pixel.
varying vec2 vTexCoord;
uniform samplerExternalOES sTexture;
uniform sampler2D sImage;
uniform float useImage;
uniform sampler2D maskTexture;
uniform vec4 selectedColors[2];
uniform float maskIntensity;
uniform float maskFading;
uniform float iTime;
uniform vec4 palette[10];
uniform float maxPaletteColors;
uniform float color_mix;
uniform float flatEffect;

float wave(vec2 uv, vec2 p);

vec4 source(vec2 uv) {
    return mix(texture2D(sTexture, uv), texture2D(sImage, uv), useImage);
}

// t in 0..1 runs along the palette's colours
vec4 paletteColor(float t) {
    float x = fract(t) * (max(maxPaletteColors, 1.0) - 1.0);
    vec4 c = palette[0];
    for (int i = 0; i < 9; i++) {
        if (float(i) < x)
            c = mix(palette[i], palette[i + 1], clamp(x - float(i), 0.0, 1.0));
    }
    return c;
}

void main() {
    vec2 uv = vTexCoord;
    vec4 cam = source(uv);
    float lum = dot(cam.rgb, vec3(0.299, 0.587, 0.114));
    vec4 effect = mix(cam, paletteColor(lum * flatEffect + wave(uv, uv - 0.5)), color_mix);
    // painted mask and pixels near the picked colour keep the camera image
    float painted = max(texture2D(maskTexture, uv).a - 0.5, 0.0) * 2.0;
    float near = (1.0 - smoothstep(0.0, maskFading + 0.01, distance(cam.rgb, selectedColors[0].rgb))) * selectedColors[0].a;
    gl_FragColor = mix(effect, cam, clamp(painted + near, 0.0, 1.0) * maskIntensity);
}
