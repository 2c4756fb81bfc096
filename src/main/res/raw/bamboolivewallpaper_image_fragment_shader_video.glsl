#extension GL_OES_EGL_image_external : require
precision mediump float;

uniform samplerExternalOES u_Tex1;
uniform float u_Alpha;

varying vec2 v_TextureCoordinates;

void main() {
    vec4 color = texture2D(u_Tex1, v_TextureCoordinates);
    gl_FragColor = vec4(color.rgb, color.a * u_Alpha);
}
