/*
 * Base for secondary-screen presentations. show, hide and dismiss each make the platform call
 * first, then update isShow and pass the new state to onSelect, so subclasses react to visibility
 * in one place.
 */
package com.taltetro.cloud.doublescreen;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

import org.json.JSONObject;

/**
 * 副屏(Android Presentation)基类,记录是否正在显示
 */
public abstract class BasePresentation extends Presentation {
    /**
     * Written only by the three overrides below; false until the first show.
     */
    public boolean isShow = false;

    public BasePresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    /** 显示状态改变时回调 */
    public abstract void onSelect(boolean isShow);

    /** 主屏推送收银数据 */
    public abstract void updateData(JSONObject json);

    @Override
    public void show() {
        super.show();
        isShow = true;
        onSelect(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;
        onSelect(false);
    }

    @Override
    public void hide() {
        super.hide();
        isShow = false;
        onSelect(false);
    }

}
