/*
 * Lets the user pick a country from the server's list and returns a Locale for it as the "LOCALE"
 * extra with RESULT_OK. initView requests the list; the observer set in addListeners turns a
 * successful result into rows grouped under letter headers (type 1) and country rows (type 2),
 * marks the country matching the code passed in, and fills the side index. Typing in the search
 * box rebuilds grouped rows from the full list, and the side index scrolls to a header in the
 * unfiltered rows. Touches outside the focused search field hide the keyboard.
 */
package com.ai.guard.vicohome.modules.home.selectCountry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.utils.KeyboardUtils;
import com.belvovia.common.utils.PinyinUtils;
import com.belvovia.common.utils.SelectorUtils;
import com.belvovia.common.utils.SizeUtils;
import com.belvovia.common.utils.StringUtils;
import com.belvovia.common.utils.TintUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.MultiItemCountrySelect;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.list.adapter.RvCountryAdapter;
import com.ai.guard.vicohome.utils.CountrySort;
import com.ai.guard.vicohome.viewmodel.AccountViewModel;
import com.ai.guard.vicohome.weiget.view.MyWaveBar;
import com.bugsnag.android.Bugsnag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectRegionActivity extends BaseToolBarActivity {
    private String regionCode;
    private AccountViewModel mAccountViewModel;
    private RecyclerView rvCountry;
    /**
     * Grouped rows for the full list; the side index and getGroupHeadPos always read this, not the
     * filtered rows shown during search.
     */
    private List<MultiItemCountrySelect> adapterData;
    private RvCountryAdapter adapter;
    private ImageView ivSearchIcon;
    private EditText svCountry;
    private MyWaveBar sideBar;
    private List<String> sideBarItem;
    /**
     * Full server list kept for search filtering; null after an error, which turns searching off.
     */
    private List<CountryListResponse.Country> regions;
    /**
     * Last country row matching regionCode, used to scroll to it after the list is built.
     */
    private MultiItemCountrySelect checkItem;
    private String language;

    @Override
    protected void initView() {
        // Code of the country to pre-select; may be null, in which case no row matches.
        regionCode = getIntent().getStringExtra("extra_country_code");
        language = LanguageUtils.getVicooSupportLanguage();
        super.initView();
        svCountry = (EditText) findViewById(R.id.search_country);
        ivSearchIcon = (ImageView) findViewById(R.id.search_icon);
        ivSearchIcon.setImageDrawable(TintUtils.tintDrawable(getContext(), R.mipmap.search_icon, R.color.theme_color));
        int colorStroke = getResources().getColor(R.color.black_alpha_5);
        svCountry.setBackground(SelectorUtils.getRectGraientDrawble(SizeUtils.dp2px
                (1), colorStroke, colorStroke, SizeUtils.dp2px(96)));
        rvCountry = (RecyclerView) findViewById(R.id.rv_country);
        rvCountry.setLayoutManager(new LinearLayoutManager(this));
        rvCountry.setHasFixedSize(true);
        sideBar = (MyWaveBar) findViewById(R.id.side_bar);
        mAccountViewModel = ViewModelHelper.get(AccountViewModel.class, this);
        // The dialog is dismissed only by the ERROR or SUCCESS states in the observer.
        showLoadingDialog();
        mAccountViewModel.getCountryList();
        sideBarItem = new ArrayList<>();
    }

    /**
     * Sorts the source, then walks it, inserting a header whenever a country's letter differs from
     * the previous one, so each letter gets one header only if the sort keeps that letter's
     * countries together. Example: Albania, Algeria, Belgium gives [header A, Albania, Algeria,
     * header B, Belgium]. Countries with empty names are skipped.
     */
    private List<MultiItemCountrySelect> getAdapterData(List<CountryListResponse.Country> source, String language) {
        List<MultiItemCountrySelect> ret = new ArrayList<>();
        List<CountryListResponse.Country> resultList = CountrySort.Companion.usSort(source);
        String tempLetter = "";
        for (int i = 0; i < resultList.size(); i++) {
            String letter;
            CountryListResponse.Country country = resultList.get(i);
            if (StringUtils.isEmpty(country.getName())) {
                continue;
            }
            //获取拼音的首字母
            if (language.equals(Locale.CHINA.getLanguage())) {
                letter = PinyinUtils.getPinyinFirstLetter(country.getName()).toUpperCase();
            } else if (language.equals(Locale.JAPAN.getLanguage())) {
                // Japanese groups by the first letter of the country code rather than the name.
                letter = country.getCode().substring(0, 1).toUpperCase();
            } else {
                // The first character is passed through replaceUnicode before upper-casing, and
                // that result becomes the group letter.
                letter = StringUtils.replaceUnicode(country.getName().substring(0, 1)).toUpperCase();
            }
            // 类型 1 为分组标题，类型 2 为国家条目
            if (letter.equals(tempLetter)) {
                ret.add(new MultiItemCountrySelect(2, country));
            } else {
                MultiItemCountrySelect itemCountrySelect = new MultiItemCountrySelect(2, country);
                ret.add(new MultiItemCountrySelect(1, letter));
                ret.add(itemCountrySelect);
                // Here only the first country of a group can be marked; both callers mark every
                // matching country again afterward.
                if (country.getCode().equals(regionCode)) {
                    itemCountrySelect.setSelected(true);
                }
                tempLetter = letter;
            }
        }
        return ret;
    }


    @Override
    protected void addListeners() {
        super.addListeners();
        // The pair holds the state in first and, on SUCCESS, the country list in second.
        mAccountViewModel.mCountryList.observe(this, booleanObjectPair -> {
            // Only SUCCESS builds the list. Any other state builds nothing.
            switch ((AccountViewModel.State) booleanObjectPair.first) {

                case ERROR:
                    dismissLoadingDialog();
                    regions = null;
                    break;
                case SUCCESS:
                    dismissLoadingDialog();
                    regions = (List<CountryListResponse.Country>) booleanObjectPair.second;
                    adapterData = getAdapterData(regions, language);
                    adapter = new RvCountryAdapter(adapterData);
                    // Header rows are ignored; for a country the first device locale whose country
                    // equals the code, ignoring case, is returned.
                    adapter.setOnItemClickListener((adapter1, view, position) -> {
                        List<MultiItemCountrySelect> data = ((RvCountryAdapter) adapter1).getData();
                        Intent intent = new Intent();
                        MultiItemCountrySelect multiItemCountrySelect = data.get(position);
                        if (multiItemCountrySelect.getItemType() == 1) {
                            return;
                        }
                        CountryListResponse.Country country = (CountryListResponse.Country)
                                multiItemCountrySelect.getData();
                        //在本机支持的locals中找相同的
                        Locale useLocal = null;
                        Locale[] allLocales = Locale.getAvailableLocales();
                        for (Locale allLocal : allLocales) {
                            if (allLocal.getCountry().equalsIgnoreCase(country.getCode())) {
                                useLocal = allLocal;
                                break;
                            }
                        }
                        // If the device has no such locale, one is built from the app language and
                        // the server's code, and an error with the code and every device locale is
                        // sent to the error tracker.
                        if (useLocal == null) {
                            //传入一个和服务器一致的国家，并记录错误到bugsnag
                            useLocal = new Locale(language, country.getCode());
                            StringBuilder builder = new StringBuilder();
                            for (Locale allLocal : allLocales) {
                                builder.append(allLocal.toString());
                                builder.append(",");
                            }
                            Bugsnag.notify(new Throwable("country id can not find on phone locals,id=" + country.getCode() +
                                    ",allLocales=" + builder.toString()));
                        }
                        intent.putExtra("LOCALE", useLocal);
                        setResult(RESULT_OK, intent);
                        finish();
                    });
                    // Marks every country matching regionCode and collects header letters in list
                    // order for the side index.
                    for (MultiItemCountrySelect temp : adapterData) {
                        if (temp.getItemType() == 2) {
                            if (((CountryListResponse.Country) temp.getData()).getCode().equals(regionCode)) {
                                temp.setSelected(true);
                                checkItem = temp;
                            }
                        } else {
                            sideBarItem.add(((String) temp.getData()));
                        }
                    }
                    sideBar.setIndexItems(sideBarItem);
                    rvCountry.setAdapter(adapter);
                    rvCountry.scrollToPosition(adapterData.indexOf(checkItem));
                    break;
                default:
                    break;
            }
        });
        ivSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While text is present the icon shows a close glyph, so a tap clears the field;
                // with an empty field the tap does nothing.
                if (TextUtils.isEmpty(svCountry.getText())) {
                    return;
                }
                svCountry.setText("");
            }
        });

        /*
         * 输入框输入监听
         * */
        svCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s)) {
                    sideBar.setVisibility(View.VISIBLE);
                    ivSearchIcon.setImageDrawable(TintUtils.tintDrawable(getContext(), R.mipmap.search_icon,
                            R.color.theme_color));
                } else {
                    // The side index points into the unfiltered rows, so it is hidden while a
                    // filter is applied.
                    sideBar.setVisibility(View.INVISIBLE);
                    ivSearchIcon.setImageResource(R.mipmap.close_round);
                }
                // Nothing to filter until a successful load has set both the list and the adapter.
                if (regions == null || adapter == null) {
                    return;
                }
                // Spaces are removed and both sides lowercased before a contains test, so "new z"
                // becomes "newz" and matches "New Zealand"; an empty query matches every country
                // and restores the full grouping.
                List<CountryListResponse.Country> temp = new ArrayList<>();
                for (CountryListResponse.Country country : regions) {
                    String countryName = country.getName().replace(" ", "").toLowerCase();
                    String des = s.toString().replace(" ", "").toLowerCase();
                    // 同时匹配经过 unicode 字符处理后的名称
                    String name = StringUtils.replaceUnicode(countryName).toLowerCase();
                    if (countryName.contains(des) || name.contains(des)) {
                        temp.add(country);
                    }
                }
                List<MultiItemCountrySelect> data1 = getAdapterData(temp, language);
                for (MultiItemCountrySelect multiItemCountrySelect : data1) {
                    if (multiItemCountrySelect.getItemType() == 2) {
                        if (((CountryListResponse.Country) multiItemCountrySelect.getData()).getCode().equals(regionCode)) {
                            multiItemCountrySelect.setSelected(true);
                        }
                    }

                }
                adapter.setNewData(data1);
                adapter.notifyDataSetChanged();
            }
        });
        sideBar.setOnSelectIndexItemListener(new MyWaveBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                LinearLayoutManager manager = (LinearLayoutManager) rvCountry.getLayoutManager();
                if (manager != null) {
                    manager.scrollToPositionWithOffset(getGroupHeadPos(index), 0);
                }
            }
        });
    }

    /**
     * Returns the index of the first header row equal to index, or -1 when there is no data or no
     * such header.
     */
    private int getGroupHeadPos(String index) {
        if (adapterData == null) {
            return -1;
        }
        for (int i = 0; i < adapterData.size(); i++) {
            MultiItemCountrySelect multiItemCountrySelect = adapterData.get(i);
            if (multiItemCountrySelect.getItemType() == 1) {
                if (index.equals(((String) multiItemCountrySelect.getData()))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_country;
    }

    /**
     * Only ACTION_DOWN is checked; the event is always passed on to super, so the touch still
     * reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击位置是否在输入框之外，是则需要隐藏软键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the listener registered in onResume.
        KeyboardUtils.unregisterSoftInputChangedListener(this);
        KeyboardUtils.fixSoftInputLeaks(this);
    }

    /**
     * 跳转到区域选择页面
     *
     * @param activity activity
     */
    public static void toSelectRegionActivityForResult(Activity activity, String regionCode) {
        Intent intent = new Intent(activity, SelectRegionActivity.class);
        intent.putExtra("extra_country_code", regionCode);
        activity.startActivityForResult(intent, 3);
    }
}
