uniform float details;
uniform float swifting;

float wave(vec2 uv, vec2 p) {
    return sin(uv.x * details + iTime) * cos(uv.y * swifting + iTime) * 0.5;
}
