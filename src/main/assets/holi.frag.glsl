uniform float cloudSize;

float wave(vec2 uv, vec2 p) {
    return sin(length(p - vec2(0.3 * sin(iTime), 0.3 * cos(iTime))) * cloudSize * 6.2831);
}
