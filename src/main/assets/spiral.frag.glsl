uniform float effectZoom;
uniform float spinsNo;

float wave(vec2 uv, vec2 p) {
    return atan(p.y, p.x) * spinsNo / 6.2831 + length(p) * effectZoom - iTime * 0.1;
}
