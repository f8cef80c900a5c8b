package com.ai.guard.vicohome.weiget.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ai.addxbase.theme.ThemeClickType;
import com.ai.addxbase.theme.ThemeMainViewBase;
import com.ai.guard.vicohome.R;

/**
 * The camera tab's "+" menu: add a new camera (ThemeClickType.JUMP_TO_ADD_NEW_CAMERA) or join a
 * friend's camera (JUMP_TO_ADD_FRIEND_CAMERA). A choice closes the menu and goes to the activity,
 * which handles it as a click of its home frame (ThemeMainViewBase.OnItemClickListener).
 * withFriendOnly hides the new-camera entry.
 */
public class CommonPopwindow extends PopupWindow {

    public CommonPopwindow(Activity activity, boolean withFriendOnly) {
        super(LayoutInflater.from(activity).inflate(R.layout.main_add_device, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View content = getContentView();
        View addNew = content.findViewById(R.id.add_new_device);
        addNew.setVisibility(withFriendOnly ? View.GONE : View.VISIBLE);
        addNew.setOnClickListener(v -> choose(activity, v, ThemeClickType.JUMP_TO_ADD_NEW_CAMERA));
        content.findViewById(R.id.add_friend_device)
                .setOnClickListener(v -> choose(activity, v, ThemeClickType.JUMP_TO_ADD_FRIEND_CAMERA));
    }

    private void choose(Activity activity, View v, int type) {
        dismiss();
        if (activity instanceof ThemeMainViewBase.OnItemClickListener) {
            ((ThemeMainViewBase.OnItemClickListener) activity).onClickListener(v, type);
        }
    }
}
