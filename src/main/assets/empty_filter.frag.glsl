// No palette: with no colour mix set the camera image shows as it is.
float wave(vec2 uv, vec2 p) {
    return 0.0;
}
