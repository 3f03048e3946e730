// Stand-in for GPUImage 1.x's GPUImageToneCurveFilter, in the package the code imports: drawn by the
// served GPUImage 2.x tone curve filter (curves from a Photoshop .acv stream).
package jp.co.cyberagent.android.gpuimage;

import java.io.InputStream;

/**
 * Only setFromCurveFileInputStream is offered; GPUImage 1.x's setters for the RGB, red, green and
 * blue control points are absent.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {
    public GPUImageToneCurveFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter());
    }

    public void setFromCurveFileInputStream(InputStream input) {
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter) getServedFilter()).setFromCurveFileInputStream(input);
    }
}
