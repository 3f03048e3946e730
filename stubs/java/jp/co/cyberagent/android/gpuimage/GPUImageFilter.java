// Stand-in for GPUImage 1.x's GPUImageFilter, in the package the code imports: it is the served GPUImage
// 2.x filter (so the served GPUImage, GPUImageView and renderer draw it), and a subclass may hand its
// drawing on to a served 2.x filter that does the work.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
    private final jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter served;

    public GPUImageFilter() {
        super();
        served = null;
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        served = null;
    }

    /**
     * A filter drawn by the given served filter.
     */
    protected GPUImageFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter served) {
        super();
        this.served = served;
    }

    /**
     * The served filter that draws this one, or null when this filter draws itself.
     */
    protected jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter getServedFilter() {
        return served;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (served != null) {
            served.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        if (served != null) {
            served.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (served != null) {
            served.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // When there is a served filter, this filter's own shaders never draw, whereas GPUImage
        // 1.x's filters draw with their own shader programs.
        if (served != null) {
            runPendingOnDrawTasks();
            served.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
