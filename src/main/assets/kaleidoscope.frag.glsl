uniform float repeats;
uniform float leaves;
uniform float frequency;

float wave(vec2 uv, vec2 p) {
    return abs(sin(atan(p.y, p.x) * leaves)) * repeats * 0.1 + sin(length(p) * frequency + iTime) * 0.1;
}
