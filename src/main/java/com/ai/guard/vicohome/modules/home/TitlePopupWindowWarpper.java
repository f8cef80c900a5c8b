/*
 * Shows a drop-down list of locations under an anchor view and tracks which row is selected. The
 * constructor inflates the content and builds the popup once. Each show() call then re-runs the
 * list setup: divider, height cap and a fresh adapter bound to whatever list is held at that
 * moment, so setLocations should come before show. A row tap moves the select flag from the old
 * bean to the tapped one, redraws both rows and reports the position to the listener. Any touch on
 * the content view dismisses the popup.
 */
package com.ai.guard.vicohome.modules.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.LocationBean;
import com.ai.addxbase.view.BasePopupWindow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.weiget.view.MyDividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TitlePopupWindowWarpper implements View.OnTouchListener,
        BaseQuickAdapter.OnItemClickListener {

    private BasePopupWindow popupWindow;

    private RecyclerView recycleView;
    private View contentView;
    private Context context;

    private List<LocationBean> locations = new ArrayList<>();
    /**
     * Stays null until the first show, then keeps the list's height from the layout so it can be
     * put back when the list has five rows or fewer.
     */
    private Integer layoutListHeight;
    /**
     * Index into locations of the selected row; starts at 0 and is not reset when setLocations
     * swaps the list.
     */
    private int selectedPos;
    private BaseQuickAdapter adapter;

    /**
     * Package-private, so only classes in this package can build it; the popup exists from here
     * on, which is why the later null checks on popupWindow always pass.
     */
    TitlePopupWindowWarpper(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_window_home, null, false);
        locations = new ArrayList<>();
        initPopupWindow();
        contentView.setOnTouchListener(this);
    }

    /**
     * The list is rebuilt on every call, so rows passed in since the last show appear the next
     * time it opens.
     */
    public void show(View view) {
        if (popupWindow != null) {
            initRecycleView();
            popupWindow.showAsDropDown(view);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void initPopupWindow() {
        popupWindow = new BasePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_ver);
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key close it.
        popupWindow.setFocusable(true);
    }

    /**
     * Runs on every show; the steps below are written to be repeatable without piling up state on
     * the RecyclerView.
     */
    private void initRecycleView() {
        recycleView = (RecyclerView) contentView.findViewById(R.id.recycle_view_base_popup_window);
        // Without this check each show would add one more decoration and draw stacked dividers.
        if (recycleView.getItemDecorationCount() == 0) {
            MyDividerItemDecoration decoration = new MyDividerItemDecoration(context, 1);
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.divider_horizontal);
            if (drawable != null) {
                decoration.setDrawable(drawable);
            }
            decoration.setShowLast(false);
            recycleView.addItemDecoration(decoration);
        }
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recycleView.setLayoutManager(manager);
        recycleView.setBackground(context.getResources().getDrawable(R.drawable.bottom_round_white));
        ViewGroup.LayoutParams layoutParams = recycleView.getLayoutParams();
        // Captured once, before the capping branch overwrites layoutParams.height; reading it
        // later would return the capped value instead of the layout's.
        if (layoutListHeight == null) {
            layoutListHeight = layoutParams.height;
        }
        // 最多显示 5 行，超出部分滚动
        if (locations != null) {
            // The height is capped only when there are more than five rows. For example, with six
            // rows it becomes 5 × app_item_height and the rest scroll. Otherwise the height from
            // the layout is restored.
            if (locations.size() > 5) {
                layoutParams.height = 5 *
                        context.getResources().getDimensionPixelSize(R.dimen.app_item_height);
                recycleView.setLayoutParams(layoutParams);
            } else {
                layoutParams.height = layoutListHeight;
                recycleView.setLayoutParams(layoutParams);
            }

        }
        // A new adapter each time, holding a reference to the current locations list; the previous
        // adapter is dropped.
        adapter = new Adapter(R.layout.item_location, locations);
        // Transparent popup background so the rounded drawable set on the list is what shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        recycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Fires for touches on the content view itself; returning false leaves the event unconsumed so
     * normal view handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        return false;
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Tapping the row that is already selected does nothing and does not call the listener.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (selectedPos == position) {
            return;
        }
        // Guards against a stored index past the end of a shorter list: with 3 rows and
        // selectedPos 6, it becomes the tapped position, so the next two lines clear and then set
        // the same bean, leaving it selected.
        if (selectedPos > locations.size() - 1) {
            selectedPos = position;
        }
        locations.get(selectedPos).setSelect(false);
        locations.get(position).setSelect(true);
        // Both the old and the new row are redrawn so only one shows the selected background.
        adapter.notifyItemChanged(selectedPos);
        adapter.notifyItemChanged(position);
        selectedPos = position;
        if (onItemClickListener != null) {
            onItemClickListener.OnItemClick(position);
        }
    }

    public void setLocations(List<LocationBean> locations) {
        this.locations = locations;
        if (locations != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDismissiListener(PopupWindow.OnDismissListener onDismissiListener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(onDismissiListener);
        }
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Reads the bean at selectedPos only when locations is non-null and the index is within it.
     */
    public int getSelectedId() {
        if (locations != null && selectedPos < locations.size()) {
            return locations.get(selectedPos).getId();
        }
        // 无有效选中项时返回的默认 id
        return -666;
    }

    /**
     * Receives the newly selected position, only when it differs from the previous one.
     */
    public interface OnItemClickListener {
        /**
         * @param pos 位置
         */
        void OnItemClick(int pos);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Styles rows by position: the last row gets a rounded-bottom drawable matching the list's
     * bottom_round background, other rows plain colours; selected rows use the theme tint in both
     * cases.
     */
    private static class Adapter extends BaseQuickAdapter<LocationBean, BaseViewHolder> {

        Adapter(int layoutResId, List<LocationBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LocationBean item) {
            helper.setText(R.id.tv_location_name, item.getLocationName());
            if (helper.getAdapterPosition() == mData.size() - 1) {
                helper.itemView.setBackgroundResource(item.isSelect() ? R.drawable.bottom_round_theme_alpha_5 :
                        R.drawable.bottom_round_white);
            } else {
                helper.itemView.setBackgroundResource(item.isSelect() ?
                        R.color.theme_color_a5 : R.color.white);
            }
        }


    }
}
