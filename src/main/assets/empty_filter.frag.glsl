#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTexCoord;
uniform samplerExternalOES sTexture;
uniform sampler2D sImage;
uniform float useImage;

void main() {
    gl_FragColor = mix(texture2D(sTexture, vTexCoord), texture2D(sImage, vTexCoord), useImage);
}
