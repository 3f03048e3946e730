// Stand-in for GPUImage 1.x's GPUImageGrayscaleFilter, in the package the code imports: drawn by the
// served GPUImage 2.x grayscale filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    public GPUImageGrayscaleFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter());
    }
}
