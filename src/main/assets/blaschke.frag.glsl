uniform float effectZoom;
uniform float lengths;
uniform int pointsNo;

float wave(vec2 uv, vec2 p) {
    return length(p) * effectZoom * float(pointsNo) * 0.1 + lengths * 0.05 * sin(iTime);
}
