/*
 * Walks the user through a three-level pick of province, city and district, one screen per level,
 * with the GlobalData singleton carrying the current level and the choices made so far. Picking a
 * province or city stores it, moves the shared level on and opens a new instance of this screen
 * through ActivityNavigator.openSelectCity. Picking a district stores it and posts
 * SelectedCityEvent, and each instance still registered then finishes its host activity. Lists
 * come synchronously from SchoolDataProvider for the current level. LoadSchoolEvent and
 * LoadDataErrorEvent apply only when their key equals the concatenated province, city and
 * district.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorex.courser.adapter.mylexue.SchoolFilterAdapter;
import com.lorrorex.courser.bean.LoadSchoolEvent;
import com.lorrorex.courser.bean.SelectedCityEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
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

public class SelectCityFragment extends BaseFragment {
    /**
     * Level codes stored in GlobalData as the current select type: 0 province, 1 city, 2 district.
     */
    public static final int TYPE_PROVINCE = 0x00;

    public static final int TYPE_CITY = 0x01;

    public static final int TYPE_DISTRICT = 0x02;

    private HeadBar headBar;

    private ListView listView;

    private DefaultErrorView cityErrorView;

    private SchoolFilterAdapter cityAdapter;

    private String selectedProvince;

    private String selectedCity;

    private String selectedDistrict;

    /**
     * Read once in onCreateView, so later screens changing the shared level do not affect this
     * instance.
     */
    private int selectType;

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Back:
                    getHostActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews(View view) {
        cityErrorView = (DefaultErrorView) view.findViewById(R.id.selectschoolfragment_error_view);
        headBar = (HeadBar) view.findViewById(R.id.selectschoolfragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);
        // Overwritten by the switch below for the three known levels; it stays only for any other
        // value.
        headBar.setTitle("选择城市");
        listView = (ListView) view.findViewById(R.id.selectschoolfragment_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (selectType) {
                    case TYPE_PROVINCE:
                        String province = cityAdapter.getText(position);
                        if (province != null) {
                            // The picked text is trimmed before it is stored, so later lookups and
                            // the event key use the trimmed form.
                            province = province.trim();

                            GlobalData.getInstance().setSelectedProvince(province);
                            GlobalData.getInstance().setCurrentSelectType(SelectCityFragment.TYPE_CITY);
                            // The next level opens on a new screen, and this one stays underneath
                            // until SelectedCityEvent closes it.
                            ActivityNavigator.openSelectCity(getHostActivity());
                        }
                        break;
                    case TYPE_CITY:
                        String city = cityAdapter.getText(position);
                        if (city != null) {
                            city = city.trim();

                            GlobalData.getInstance().setSelectedCity(city);
                            GlobalData.getInstance().setCurrentSelectType(SelectCityFragment.TYPE_DISTRICT);
                            ActivityNavigator.openSelectCity(getHostActivity());
                        }
                        break;
                    case TYPE_DISTRICT:
                        String district = cityAdapter.getText(position);
                        if (district != null) {
                            district = district.trim();
                            GlobalData.getInstance().setSelectedDistrict(district);
                            // Every registered instance, this one included, finishes on this
                            // event, which closes the whole chain of picker screens.
                            EventBus.getDefault().post(new SelectedCityEvent());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The list is filled synchronously from the provider, using the province or city snapshot
        // taken in onCreateView.
        cityAdapter = new SchoolFilterAdapter(getHostActivity());
        listView.setAdapter(cityAdapter);
        switch (selectType) {
            case TYPE_PROVINCE:
                headBar.setTitle(getString(R.string.select_province_title));
                cityAdapter.setSchoolList(SchoolDataProvider.getInstance().loadProvinces(getHostActivity()));
                break;
            case TYPE_CITY:
                headBar.setTitle(getString(R.string.select_city_title));
                cityAdapter.setSchoolList(SchoolDataProvider.getInstance().loadCities(getHostActivity(), selectedProvince));
                break;
            case TYPE_DISTRICT:
                headBar.setTitle(getString(R.string.select_district_title));
                cityAdapter.setSchoolList(SchoolDataProvider.getInstance().loadDistricts(getHostActivity(), selectedCity));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.activity_selectschool, null);
        // Snapshot of the shared selection when the view is created. It fixes this instance's
        // level and the key its event handlers match.
        selectType = GlobalData.getInstance().getCurrentSelectType();
        selectedProvince = GlobalData.getInstance().getSelectedProvince();
        selectedCity = GlobalData.getInstance().getSelectedCity();
        selectedDistrict = GlobalData.getInstance().getSelectedDistrict();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEvent(LoadSchoolEvent event) {
        // The key is plain string concatenation, so a null part becomes "null". With province "P"
        // and the other two unset, the expected key is "Pnullnull".
        if (event == null || TextUtils.isEmpty(event.getEventKey()) || !event.getEventKey().equals(selectedProvince + selectedCity + selectedDistrict)) {
            return;
        }
        // A matching load replaces the list contents and hides any error shown before.
        cityAdapter.setSchoolList(event.schools);
        cityErrorView.setVisibility(View.GONE);
    }

    public void onEvent(SelectedCityEvent event) {
        // The isFinishing check avoids finishing an activity that is already closing.
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            getHostActivity().finish();
        }
    }

    public void onEvent(LoadDataErrorEvent event) {
        if (event == null || TextUtils.isEmpty(event.getEventKey()) || !event.getEventKey().equals(selectedProvince + selectedCity + selectedDistrict)) {
            return;
        }
        // Any matching error is shown as network not available, whatever its cause.
        cityErrorView.setVisibility(View.VISIBLE);
        cityErrorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
    }
}
