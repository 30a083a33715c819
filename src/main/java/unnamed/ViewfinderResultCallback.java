/*
 * Hands each candidate point that ZXing reports during decoding straight to the viewfinder view,
 * which it holds for its whole life.
 */
package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.braralor.zxing.view.ViewfinderView;

/**
 * 将可能的结果点交给取景框的回调.
 */
public final class ViewfinderResultCallback implements ResultPointCallback {

    public final ViewfinderView viewfinderView;

    public ViewfinderResultCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
