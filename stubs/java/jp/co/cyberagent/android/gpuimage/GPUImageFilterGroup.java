// Stand-in for GPUImage 1.x's GPUImageFilterGroup, in the package the code imports: hands the filters on
// to a served GPUImage 2.x filter group, which draws them one after another.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike GPUImage 1.x, there is no addFilter or getFilters here: the filters are fixed at
 * construction.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup(
                new ArrayList<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter>(filters)));
        this.filters = new ArrayList<>(filters);
    }

}
