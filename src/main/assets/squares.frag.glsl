uniform float square_width;
uniform float square_height;

float wave(vec2 uv, vec2 p) {
    return floor(uv.x * square_width) / square_width + floor(uv.y * square_height) / square_height + iTime * 0.05;
}
