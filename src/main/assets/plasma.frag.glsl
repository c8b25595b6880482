uniform float x_distor;
uniform float y_distor;
uniform float frequency;
uniform float circleFreq;
uniform float sideFreq;

float wave(vec2 uv, vec2 p) {
    return (sin(uv.x * frequency * x_distor + iTime) + sin(uv.y * y_distor + iTime)
            + sin(length(p) * circleFreq * 10.0) + sideFreq * uv.x) * 0.25;
}
