/*
 * Runs a four-step drill-down (province, city, district, then school) in which each step is a new
 * instance of this same screen. Steps share state through GlobalData: a click stores the trimmed
 * choice and the next step there, then opens another instance, which reads both back in onCreate.
 * Province, city and district lists are filled synchronously. School lists arrive later as
 * LoadSchoolEvent or LoadDataErrorEvent on EventBus, and each is accepted only if its key equals
 * province+city+district. Picking a school posts SelectedSchoolEvent, and every instance still
 * registered finishes on receiving it.
 */
package com.lorrorex.courser.activity.mylexue;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.adapter.mylexue.SchoolFilterAdapter;
import com.lorrorex.courser.bean.LoadSchoolEvent;
import com.lorrorex.courser.bean.SelectedSchoolEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SchoolDataProvider;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

/**
 * 切换院校页面
 */
public class SelectSchoolActivity extends BaseActivity {
    /**
     * 省份
     */
    public static final int TYPE_PROVINCE = 0;
    /**
     * 城市
     */
    public static final int TYPE_CITY = 1;
    /**
     * 区
     */
    public static final int TYPE_DISTRICT = 2;
    /**
     * 校
     */
    public static final int TYPE_SCHOOL = 3;
    /**
     * 选择类型
     */
    private int selectType;
    /**
     * 选择的省份
     */
    private String selectedProvince;
    /**
     * 选择的城市
     */
    private String selectedCity;
    /**
     * 选择的区域
     */
    private String selectedDistrict;
    /**
     * 头部栏
     */
    private HeadBar headBar;
    /**
     * 选择的学校列表
     */
    private ListView listView;
    /**
     * 错误提示
     */
    private DefaultErrorView schoolErrorView;
    /**
     * 学校列表适配器
     */
    private SchoolFilterAdapter adapter;
    /**
     * 头部栏的点击事件
     */
    private HeadBar.HeadBarClickListener headBarClickListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(final HeadBar.HeadBarButton headBarButton) {
            // Only the Back button is handled; any other head bar button is ignored.
            switch (headBarButton) {
                case Back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化错误提示
        schoolErrorView = (DefaultErrorView) findViewById(R.id.selectschoolfragment_error_view);
        // 初始化头部
        headBar = (HeadBar) findViewById(R.id.selectschoolfragment_headbar);
        // 设置头部栏点击事件
        headBar.setOnHeadBarClickListener(headBarClickListener);
        // 初始化选择的学校列表
        listView = (ListView) findViewById(R.id.selectschoolfragment_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectType was fixed in onCreate. Each of the first three levels saves the
                // choice, sets the next level in GlobalData and opens a fresh instance instead of
                // reloading this list.
                switch (selectType) {
                    case TYPE_PROVINCE:
                        final String selectedProvince = adapter.getText(position);
                        // A null item text makes the click do nothing: nothing is stored and no
                        // new screen opens.
                        if (null != selectedProvince) {
                            GlobalData.getInstance().setSelectedProvince(selectedProvince.trim());
                            GlobalData.getInstance().setCurrentSelectType(TYPE_CITY);
                            ActivityNavigator.openSelectSchool(SelectSchoolActivity.this);
                        }
                        break;
                    case TYPE_CITY:
                        final String selectedCity = adapter.getText(position);
                        if (null != selectedCity) {
                            GlobalData.getInstance().setSelectedCity(selectedCity.trim());
                            GlobalData.getInstance().setCurrentSelectType(TYPE_DISTRICT);
                            ActivityNavigator.openSelectSchool(SelectSchoolActivity.this);
                        }
                        break;
                    case TYPE_DISTRICT:
                        final String selectedDistrict = adapter.getText(position);
                        if (null != selectedDistrict) {
                            GlobalData.getInstance().setSelectedDistrict(selectedDistrict.trim());
                            GlobalData.getInstance().setCurrentSelectType(TYPE_SCHOOL);
                            ActivityNavigator.openSelectSchool(SelectSchoolActivity.this);
                        }
                        break;
                    // The school level opens nothing new. The posted SelectedSchoolEvent also
                    // reaches this instance, which then finishes itself.
                    case TYPE_SCHOOL:
                        final String selectedSchool = adapter.getText(position);
                        if (null != selectedSchool) {
                            GlobalData.getInstance().setSelectedSchool(selectedSchool.trim());
                            EventBus.getDefault().post(new SelectedSchoolEvent());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // 初始化适配器
        adapter = new SchoolFilterAdapter(this);
        // The adapter must be attached before the switch below, because the synchronous cases put
        // their lists straight into it.
        listView.setAdapter(adapter);
        // Chooses the title and data source by level. An unknown type leaves the list empty and
        // keeps the default title.
        switch (selectType) {
            case TYPE_PROVINCE:
                // 标题
                headBar.setTitle(getString(R.string.select_province_title));
                // 加载省份
                adapter.setSchoolList(SchoolDataProvider.getInstance().loadProvinces(this));
                break;
            case TYPE_CITY:
                // 标题
                headBar.setTitle(getString(R.string.select_city_title));
                // 加载城市
                adapter.setSchoolList(SchoolDataProvider.getInstance().loadCities(this, selectedProvince));
                break;
            case TYPE_DISTRICT:
                // 标题
                headBar.setTitle(getString(R.string.select_district_title));
                // 加载区县
                adapter.setSchoolList(SchoolDataProvider.getInstance().loadDistricts(this, selectedCity));
                break;
            case TYPE_SCHOOL:
                // 标题
                headBar.setTitle(getString(R.string.select_school_title));
                // 异步加载学校列表
                schoolErrorView.setVisibility(View.VISIBLE);
                schoolErrorView.setErrorType(BaseErrorView.ErrorType.Loading);
                // The result comes back later through onEvent, so nothing is put into the adapter
                // here.
                SchoolDataProvider.getInstance().loadSchools(selectedProvince, selectedCity, selectedDistrict);
                break;
            default:
                break;
        }
    }

    /**
     * Registration comes first so no school event can be missed. It is paired with unregister in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 注册事件
        EventBus.getDefault().register(this);
        // 调用父函数
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.activity_selectschool);
        // 从全局数据获取数据
        selectType = GlobalData.getInstance().getCurrentSelectType();
        // These fields are snapshots taken at creation. When a later instance writes new choices
        // to GlobalData, this instance's event key still uses its own values.
        selectedProvince = GlobalData.getInstance().getSelectedProvince();
        selectedCity = GlobalData.getInstance().getSelectedCity();
        selectedDistrict = GlobalData.getInstance().getSelectedDistrict();
        // 初始化视图
        initViews();
    }

    @Override
    protected void onDestroy() {
        // 反注册事件
        EventBus.getDefault().unregister(this);
        // Unregistering stops a closed screen from receiving list or error events for its key.
        super.onDestroy();
    }

    /**
     * 异步处理学校列表加载的事件
     *
     * @param event
     *            事件实体
     */
    public void onEvent(LoadSchoolEvent event) {
        // 如果结果不为空
        if (null != event && !TextUtils.isEmpty(event.getEventKey())) {
            // 判断key是否与当前选择匹配
            if (event.getEventKey().equals(selectedProvince + selectedCity + selectedDistrict)) {
                // 更新学校列表
                adapter.setSchoolList(event.schools);
                // 隐藏错误视图
                schoolErrorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择院校的事件
     *
     * @param event
     *            事件实体
     */
    public void onEvent(SelectedSchoolEvent event) {
        // Every registered selection screen gets this event, so the whole chain closes at once.
        // The isFinishing check skips any instance that is already closing.
        if (null != this && !isFinishing()) {
            finish();
        }
    }

    /**
     * 异步处理加载错误的事件
     *
     * @param event
     *            事件实体
     */
    public void onEvent(LoadDataErrorEvent event) {
        // 如果结果不为空
        if (null != event && !TextUtils.isEmpty(event.getEventKey())) {
            // 判断key是否与当前选择匹配
            if (event.getEventKey().equals(selectedProvince + selectedCity + selectedDistrict)) {
                // 显示错误视图
                schoolErrorView.setVisibility(View.VISIBLE);
                // Only a failure whose key matches this screen's selection is shown. For example,
                // province "A", city "B" and district "C" give the key "ABC". A null field is
                // written into the key as the text "null" by Java string concatenation.
                schoolErrorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
            }
        }
    }

}
