uniform float spins_u;
uniform float zoom_u;

float wave(vec2 uv, vec2 p) {
    return sin(atan(p.y, p.x) * spins_u + iTime) * 0.2 + length(p) * zoom_u;
}
