precision mediump float;

uniform sampler2D u_Tex1;
uniform vec2 u_Resolution;
uniform int u_GlobalTimeSecs;
uniform int u_GlobalTimeMillis;
// x and y in screen pixels (y down), and the time of the touch in seconds.
uniform vec3 u_Touches[5];

varying vec2 v_TextureCoordinates;

const float RIPPLE_SECONDS = 2.5;

void main() {
    float time = float(u_GlobalTimeSecs) + float(u_GlobalTimeMillis) / 1000.0;
    vec2 pixel = vec2(gl_FragCoord.x, u_Resolution.y - gl_FragCoord.y);
    vec2 offset = vec2(0.0);
    for (int i = 0; i < 5; i++) {
        float age = time - u_Touches[i].z;
        // Slots never written hold time 0 and make no ripple.
        if (u_Touches[i].z > 0.0 && age >= 0.0 && age < RIPPLE_SECONDS) {
            vec2 direction = pixel - u_Touches[i].xy;
            float dist = length(direction);
            float wave = sin(dist * 0.06 - age * 15.0) * (1.0 - age / RIPPLE_SECONDS);
            offset += direction / max(dist, 1.0) * wave * exp(-dist * 0.005) * 0.015;
        }
    }
    gl_FragColor = texture2D(u_Tex1, v_TextureCoordinates + offset);
}
