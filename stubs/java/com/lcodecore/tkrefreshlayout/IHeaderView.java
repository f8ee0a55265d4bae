// Stand-in for TwinklingRefreshLayout's IHeaderView (the layout calls startAnim, onFinish, reset).
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    default void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
    }

    default void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
    }

    default void startAnim(float maxHeadHeight, float headHeight) {
    }

    /**
     * Ends at once; the library leaves calling this to each header.
     */
    default void onFinish(OnAnimEndListener animEndListener) {
        animEndListener.onAnimEnd();
    }

    default void reset() {
    }
}
