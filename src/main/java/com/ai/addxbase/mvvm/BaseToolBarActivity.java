package com.ai.addxbase.mvvm;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ai.guard.vicohome.R;
import com.base.resmodule.view.MyToolBar;

/**
 * A screen with the app's title bar (MyToolBar) above its layout. The bar shows
 * getToolBarTitle() (nothing for null) and its back button calls clickBackButton(), then the
 * usual back press unless that returned true. With setMyToolBarToTranslucent() the bar lies
 * over the layout with a transparent background.
 */
public class BaseToolBarActivity extends BaseActivity {
    private MyToolBar myToolBar;

    @Override
    protected void setContentLayout(int layoutId) {
        myToolBar = new MyToolBar(this);
        myToolBar.setId(R.id.toolbar);
        ViewGroup.LayoutParams barLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        ViewGroup root;
        if (setMyToolBarToTranslucent()) {
            root = new FrameLayout(this);
            LayoutInflater.from(this).inflate(layoutId, root, true);
            root.addView(myToolBar, barLp);
        } else {
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            myToolBar.setBgColor(getResources().getColor(R.color.white));
            column.addView(myToolBar, barLp);
            FrameLayout content = new FrameLayout(this);
            column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            LayoutInflater.from(this).inflate(layoutId, content, true);
            root = column;
        }
        setContentView(root);
    }

    @Override
    protected void initView() {
        super.initView();
        initToolBar();
    }

    /** Puts the title and the back button on the bar. */
    protected void initToolBar() {
        if (myToolBar == null) {
            return;
        }
        String title = getToolBarTitle();
        myToolBar.setTitle(title == null ? "" : title);
        myToolBar.setOnLeftClickListener(v -> {
            if (!clickBackButton()) {
                onBackPressed();
            }
        });
    }

    /** The bar's title; null for none. */
    public String getToolBarTitle() {
        return null;
    }

    /** True to lay the bar over the content instead of above it. */
    protected boolean setMyToolBarToTranslucent() {
        return false;
    }

    public MyToolBar getMyToolBar() {
        return myToolBar;
    }
}
