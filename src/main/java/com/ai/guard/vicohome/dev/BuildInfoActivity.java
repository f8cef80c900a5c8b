/*
 * Screen that lists build properties as key/value rows. It reads the bundled build.conf asset into
 * a Properties object and adds two values worked out at runtime, the API host and the package
 * name. Then it inflates one row layout for each property and appends it to a container.
 */
package com.ai.guard.vicohome.dev;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.NodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class BuildInfoActivity extends BaseToolBarActivity {

    @Override
    protected void initView() {
        super.initView();
        ViewGroup container = findViewById(R.id.ll_container);
        Properties prop = new Properties();
        // try-with-resources closes the asset stream even when loading fails.
        try (InputStream in = this.getContext().getAssets().open("build.conf")) {
            prop.load(in); ///加载属性列表
            // Added after load, so these two entries overwrite any keys with the same names in the
            // file.
            prop.put("apiHost", NodeUtils.getApiHost(MyApp.getInstance().getApplicationContext()));
            prop.put("package", getPackageName());
            // Properties is hash-based, so rows come out in hash order, not in the order of the
            // file.
            Enumeration en = prop.propertyNames(); //得到属性名
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                String value = prop.getProperty(key);
                // Inflated with a null parent, so the row root's XML layout params are dropped and
                // the container assigns default ones on addView.
                View inflate = View.inflate(this.getContext(), R.layout.item_build_info, null);
                TextView tvKey = inflate.findViewById(R.id.tv_key);
                TextView tvValue = inflate.findViewById(com.uniview.app.smb.phone.uniarchlife.R.id.tv_value);
                tvKey.setText(key);
                tvValue.setText(value);
                container.addView(inflate);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public String getToolBarTitle() {
        return getString(R.string.app_build_info);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dev_build_info;
    }
}
