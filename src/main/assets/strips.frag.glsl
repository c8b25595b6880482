uniform float lines;
uniform float noise1;

float wave(vec2 uv, vec2 p) {
    return sin(uv.y * lines + noise1 * sin(uv.x * 20.0 + iTime)) * 0.5;
}
