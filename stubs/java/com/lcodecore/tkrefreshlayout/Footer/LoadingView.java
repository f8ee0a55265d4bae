// Stand-in for TwinklingRefreshLayout's footer LoadingView: a spinner.
package com.lcodecore.tkrefreshlayout.Footer;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.IBottomView;

public class LoadingView extends ProgressBar implements IBottomView {
    public LoadingView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
