/*
 * Weather screen base: onCreate inflates whatever layout id the subclass returns from getLayoutId.
 */
package com.example.jiaodong.tianqi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 天气页面的基类：onCreate 中加载子类给出的布局
 */
public abstract class BaseActivity extends Activity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
