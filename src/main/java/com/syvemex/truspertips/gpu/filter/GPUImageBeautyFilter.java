/*
 * Applies a one-pass GPUImage fragment shader that blurs skin-toned pixels and lifts brightness
 * and red. The constructor stores the three levels, and onInit looks up their uniform locations in
 * the linked program. onInitialized then sends the stored values to the shader. There are no
 * setters, so each instance keeps the levels it was built with.
 */
package com.syvemex.truspertips.gpu.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing: a small blur mixed with the original by how skin-like the color is, then a
 * little brightening and rosiness. Levels are 0..1.
 */
public class GPUImageBeautyFilter extends GPUImageFilter {

    /**
     * Per pixel, b is the mean of the pixel and its four neighbours 0.004 texture units away. skin
     * is 1 when red exceeds blue by at least 0.2 and red is at least green, else 0. Example with c
     * = (0.8, 0.6, 0.5) and the default levels: skin is 1, so the color moves 70% toward b. Each
     * channel then gains 0.03, red gains 0.009 more, and the result is clamped to 0..1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float smoothDegree;\n"
            + "uniform float brightLevel;\n"
            + "uniform float toneLevel;\n"
            + "void main() {\n"
            + "  vec2 o = vec2(0.004, 0.004);\n"
            + "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  vec4 b = (texture2D(inputImageTexture, textureCoordinate + vec2(o.x, 0.0))\n"
            + "      + texture2D(inputImageTexture, textureCoordinate - vec2(o.x, 0.0))\n"
            + "      + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, o.y))\n"
            + "      + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, o.y)) + c) / 5.0;\n"
            + "  float skin = step(0.2, c.r - c.b) * step(c.g, c.r);\n"
            + "  vec3 smoothColor = mix(c.rgb, b.rgb, smoothDegree * skin);\n"
            + "  smoothColor = smoothColor + brightLevel * 0.1;\n"
            + "  smoothColor.r = smoothColor.r + toneLevel * 0.03;\n"
            + "  gl_FragColor = vec4(clamp(smoothColor, 0.0, 1.0), c.a);\n"
            + "}\n";

    private float smoothDegree;
    private float brightLevel;
    private float toneLevel;
    private int smoothLocation;
    private int brightLocation;
    private int toneLocation;

    public GPUImageBeautyFilter() {
        this(0.7f, 0.3f, 0.3f);
    }

    public GPUImageBeautyFilter(float smoothDegree, float brightLevel, float toneLevel) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.smoothDegree = smoothDegree;
        this.brightLevel = brightLevel;
        this.toneLevel = toneLevel;
    }

    @Override
    public void onInit() {
        super.onInit();
        smoothLocation = GLES20.glGetUniformLocation(getProgram(), "smoothDegree");
        brightLocation = GLES20.glGetUniformLocation(getProgram(), "brightLevel");
        toneLocation = GLES20.glGetUniformLocation(getProgram(), "toneLevel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(smoothLocation, smoothDegree);
        setFloat(brightLocation, brightLevel);
        setFloat(toneLocation, toneLevel);
    }
}
