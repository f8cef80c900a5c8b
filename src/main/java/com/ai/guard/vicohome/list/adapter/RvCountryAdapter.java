/*
 * Adapter for the country picker list, mixing letter header rows with country rows. Each item's
 * type chooses its layout. Header rows show the item's string. Country rows show the name, the
 * selected state and a flag image looked up from the country code.
 */
package com.ai.guard.vicohome.list.adapter;

import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ai.addx.model.MultiItemCountrySelect;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.ResUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RvCountryAdapter extends BaseMultiItemQuickAdapter<MultiItemCountrySelect, BaseViewHolder> {

    public RvCountryAdapter(List<MultiItemCountrySelect> data) {
        super(data);

        // Type 1 is the letter header and type 2 is a country row; the item type reported by each
        // MultiItemCountrySelect must match one of these or it has no layout.
        addItemType(1, R.layout.item_country_letter);
        addItemType(2, R.layout.item_country);
    }

    @Override
    public void setOnItemClickListener(@Nullable BaseQuickAdapter.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemCountrySelect item) {
        // Only types 1 and 2 are bound; any other view type is left untouched.
        switch (helper.getItemViewType()) {
            case 1:
                // Header items are expected to carry a String; any other data type throws
                // ClassCastException here.
                helper.setText(R.id.tv_item_letter, (String) item.getData());
                break;
            case 2:
                TextView tvCountry = helper.getView(R.id.tv_item_country);
                CountryListResponse.Country country = (CountryListResponse.Country) item.getData();
                String name = country.getName();
                tvCountry.setText(name);
                // The row's selected state follows the item flag, so it is set on every bind and
                // never carried over from a recycled row.
                helper.itemView.setSelected(item.isSelected());

                // A result of zero is treated as no flag found for that code.
                int id = ResUtils.getFlagResId(country.getCode());
                if (id != 0) {
                    helper.setImageResource(R.id.iv_flag, id);
                } else {
                    Log.e(TAG, String.format("%s's identifier  not found", country.getCode()));
                    // Clearing the image keeps a recycled row from showing the previous country's
                    // flag.
                    helper.setImageDrawable(R.id.iv_flag, null);
                }
                break;
        }
    }
}
