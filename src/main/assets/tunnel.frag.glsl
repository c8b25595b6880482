uniform float spikes;
uniform float rotate;

float wave(vec2 uv, vec2 p) {
    return 0.1 / (length(p) + 0.1) + atan(p.y, p.x) * spikes / 6.2831 + rotate * iTime * 0.1;
}
