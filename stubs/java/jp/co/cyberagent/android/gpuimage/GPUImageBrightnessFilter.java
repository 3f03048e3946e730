// Stand-in for GPUImage 1.x's GPUImageBrightnessFilter, in the package the code imports: drawn by the
// served GPUImage 2.x brightness filter (brightness -1 to 1, 0 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter(brightness));
    }

    public void setBrightness(float brightness) {
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter) getServedFilter()).setBrightness(brightness);
    }
}
