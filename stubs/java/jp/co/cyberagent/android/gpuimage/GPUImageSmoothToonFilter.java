// Stand-in for GPUImage 1.x's GPUImageSmoothToonFilter, in the package the code imports: drawn by the
// served GPUImage 2.x smooth toon filter (blur, then edges and colour levels).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSmoothToonFilter extends GPUImageFilter {
    public GPUImageSmoothToonFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter());
    }

    private jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter toon() {
        return (jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter) getServedFilter();
    }

    public void setBlurSize(float blurSize) {
        toon().setBlurSize(blurSize);
    }

    public void setThreshold(float threshold) {
        toon().setThreshold(threshold);
    }

    public void setQuantizationLevels(float levels) {
        toon().setQuantizationLevels(levels);
    }

    public void setTexelWidth(float width) {
        toon().setTexelWidth(width);
    }

    public void setTexelHeight(float height) {
        toon().setTexelHeight(height);
    }
}
