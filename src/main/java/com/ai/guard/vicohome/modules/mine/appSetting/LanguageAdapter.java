/*
 * Lists the selectable languages in a RecyclerView and keeps one of them checked. Each constructor
 * walks LanguageUtils.DEVICE_SUPPORT_LANGUAGE_LOCALE and keeps only the locales that have a
 * language-name string resource; the second constructor also filters by a given list. Both then
 * check the first kept entry. The checked row is tracked by object identity in mCheckItem, which
 * convert compares against to show the mark. The set methods and item clicks move the check and
 * redraw all rows, and clicks also report the new and old positions to a listener.
 */
package com.ai.guard.vicohome.modules.mine.appSetting;

import android.view.View;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.PackageUtils;
import com.ai.addxbase.LanguageUtils;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends BaseQuickAdapter<LanguageAdapter.Country, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

    private Country mCheckItem;

    /**
     * Selects by adapter index; an index out of range throws.
     */
    public void setCheckPosition(int pos) {
        this.mCheckItem = mData.get(pos);
        notifyDataSetChanged();
    }

    /**
     * Checks the first entry whose language code matches, ignoring case; with no match, the
     * previous check stays.
     */
    public void setCheckPositionByLaunguage(String launguage) {
        for (Country country : languages) {
            if (country.locale.getLanguage().equalsIgnoreCase(launguage)) {
                mCheckItem = country;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by Locale.equals, so language, country and variant must all agree; getItemByLocale
     * supplies a fallback when nothing matches.
     */
    public void setCheckLocale(Locale locale) {
        mCheckItem = getItemByLocale(languages, locale);
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the row that is already checked changes nothing and fires no callback.
        if (mData.get(position) == mCheckItem) {
            return;
        }

        // Computed before mCheckItem changes; indexOf relies on Country's inherited equals, which
        // compares identity.
        int oldPosition = mData.indexOf(mCheckItem);

        mCheckItem = mData.get(position);
        notifyDataSetChanged();

        if (mCheckListener != null) {
            mCheckListener.onCheckChange(mCheckItem, position, oldPosition);
        }
    }

    public interface OnCheckChangeListener {
        void onCheckChange(LanguageAdapter.Country country, int position, int oldPosition);
    }

    private OnCheckChangeListener mCheckListener;

    public void setOnCheckChangeListener(OnCheckChangeListener mCheckListener) {
        this.mCheckListener = mCheckListener;
    }

    private final ArrayList<Country> languages = new ArrayList<>();

    public LanguageAdapter(int layoutResId) {
        super(layoutResId);
        // Country.position keeps i, the index in the full supported-locale list, which differs
        // from the row index once locales are skipped.
        for (int i = 0; i < LanguageUtils.DEVICE_SUPPORT_LANGUAGE_LOCALE.size(); i++) {
            Locale locale = LanguageUtils.DEVICE_SUPPORT_LANGUAGE_LOCALE.get(i);
            // Looks up a name such as com_belvovia_strings_addx_language_en. getIdentifier returns 0
            // when the resource is absent, and that locale is skipped.
            int resId = MyApp.getInstance().getResources().getIdentifier("com_belvovia_strings_addx_language_" +
                    locale.getLanguage().toLowerCase(), "string", PackageUtils.getAppPackageName(MyApp.getInstance()));
            if (resId != 0) {
                LogUtils.d(TAG, "add language : " + locale.getLanguage());
                languages.add(new LanguageAdapter.Country(i, locale, MyApp.getInstance().getString(resId)));
            }
        }
        // At least one locale must have a name resource, or get(0) throws; the first kept entry
        // starts out checked.
        mCheckItem = languages.get(0);
        setOnItemClickListener(this);
        setNewData(languages);
    }

    public LanguageAdapter(int layoutResId, List<String> langList) {
        super(layoutResId);
        // A null or empty filter list is rejected.
        if (langList == null || langList.size() <= 0) {
            throw new IllegalArgumentException("support languages can not be null");
        }
        for (int i = 0; i < LanguageUtils.DEVICE_SUPPORT_LANGUAGE_LOCALE.size(); i++) {
            Locale locale = LanguageUtils.DEVICE_SUPPORT_LANGUAGE_LOCALE.get(i);
            // Entries in langList are compared with the lowercased language code, so they must be
            // lowercase to match.
            if (!langList.contains(locale.getLanguage().toLowerCase())) {
                continue;
            }
            int resId = MyApp.getInstance().getResources().getIdentifier("com_belvovia_strings_addx_language_" +
                    locale.getLanguage().toLowerCase(), "string", PackageUtils.getAppPackageName(MyApp.getInstance()));
            if (resId != 0) {
                languages.add(new LanguageAdapter.Country(i, locale, MyApp.getInstance().getString(resId)));
            }
        }
        mCheckItem = languages.get(0);
        setOnItemClickListener(this);
        setNewData(languages);
    }

    /**
     * Returns the entry whose locale equals the given one. Otherwise it falls back to the second
     * entry when there are at least two, or else the first; an empty list throws.
     */
    private Country getItemByLocale(List<Country> list, Locale locale) {
        for (Country country : list) {
            if (country.locale.equals(locale)) {
                return country;
            }
        }
        if (list.size() > 1) {
            return list.get(1);
        }
        return list.get(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, Country item) {
        // The check mark shows on the row of the checked item.
        helper.setVisible(R.id.iv_check, item == mCheckItem);
        helper.setText(R.id.tv_language, item.text);

    }

    public Country getmCheckItem() {
        return mCheckItem;
    }

    public class Country {
        public int position;
        public Locale locale;
        public String text;

        public Country(int position, Locale locale, String text) {
            this.position = position;
            this.locale = locale;
            this.text = text;
        }
    }
}
