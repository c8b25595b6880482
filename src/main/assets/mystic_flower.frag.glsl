uniform float flowerSize;
uniform float distortion;
uniform float grid;
uniform float polar;
uniform float flatten;

float wave(vec2 uv, vec2 p) {
    return mix(uv.x + uv.y, length(p) * flowerSize, polar) + distortion * sin(iTime + uv.x * 6.2831) * 0.1
            + grid * step(0.5, fract(uv.x * 10.0)) * 0.1 + flatten * 0.1;
}
