/*
 * Supplies province, city and district names from a bundled area.json asset, and school names from
 * the network, caching each kind in memory. The asset is parsed once into a single JSONObject. In
 * it, the "province" key lists the provinces, and each province or city name is itself a key
 * listing its cities or districts. The three area loaders return their lists directly, or null
 * when nothing is found. loadSchools answers asynchronously by posting a LoadSchoolEvent or
 * LoadDataErrorEvent keyed by the joined province, city and district.
 */
package com.lorrorex.courser.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.LoadSchoolEvent;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.SchoolData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.file.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述功能: 省市区数据供应者
 */
public class SchoolDataProvider {

    /**
     * Key in area.json whose array holds the province names.
     */
    private static final String PROVINCE_KEY = "province";
    private List<String> provinces;
    private JSONObject areaJSONObject;
    /**
     * City lists are stored by province name, district lists by city name, and school lists by
     * joined key. Only non-empty lists are ever stored.
     */
    private HashMap<String, List<String>> cachedCities;
    private HashMap<String, List<String>> cachedDistricts;
    private HashMap<String, List<String>> cachedSchools;

    private SchoolDataProvider() {
    }

    private static class SchoolDataProviderHolder {
        public static SchoolDataProvider instance = new SchoolDataProvider();

        /**
         * Replaces the instance without cancelling requests. The new instance parses the asset
         * again on first use.
         */
        public static void reset() {
            if (instance != null) {
                instance = new SchoolDataProvider();
            }
        }
    }

    public static SchoolDataProvider getInstance() {
        return SchoolDataProviderHolder.instance;
    }

    private void initJSONObject(Context mContext) {
        // Parsing is attempted only while the object is null. A failed read or parse leaves it
        // null, so the next loader call tries again.
        if (areaJSONObject == null) {
            try {
                String areaString = FileUtils.readAssetString(mContext, "area.json");
                areaJSONObject = new JSONObject(areaString);
            } catch (Exception ex) {
                areaJSONObject = null;
            }
        }
    }


    public static void reset() {
        SchoolDataProviderHolder.reset();
    }

    public List<String> loadCities(Context mContext, String province) {
        List<String> cities = null;
        // A cached non-empty list is returned as is, the same object on every call, so a caller
        // that changes it also changes the cache.
        if (cachedCities != null && cachedCities.get(province) != null && cachedCities.get(province).size() > 0) {
            return cachedCities.get(province);
        } else {
            try {
                initJSONObject(mContext);
                // When the asset is unavailable, or the province has no array or an empty one,
                // cities stays null and nothing is cached, so the next call reads the JSON again.
                if (areaJSONObject != null) {
                    JSONArray cityArray = areaJSONObject.optJSONArray(province);
                    if (cityArray != null && cityArray.length() > 0) {
                        cities = new ArrayList<String>();
                        int cityLen = cityArray.length();
                        for (int i = 0; i < cityLen; i++) {
                            cities.add(cityArray.optString(i));
                        }
                        if (cachedCities == null) {
                            cachedCities = new HashMap<String, List<String>>();
                        }
                        cachedCities.put(province, cities);
                    }
                }
            } catch (Exception ex) {
            }
        }

        return cities;
    }

    public List<String> loadDistricts(Context mContext, String city) {
        List<String> districts = null;
        // Works like loadCities with city names as keys. For example, a city key that maps to a
        // three-element array yields a three-element list, which is then cached for that city.
        if (cachedDistricts != null && cachedDistricts.get(city) != null && cachedDistricts.get(city).size() > 0) {
            return cachedDistricts.get(city);
        } else {
            try {
                initJSONObject(mContext);
                if (areaJSONObject != null) {
                    JSONArray districtArray = areaJSONObject.optJSONArray(city);
                    if (districtArray != null && districtArray.length() > 0) {
                        districts = new ArrayList<String>();
                        int districtLen = districtArray.length();
                        for (int i = 0; i < districtLen; i++) {
                            districts.add(districtArray.optString(i));
                        }
                        if (cachedDistricts == null) {
                            cachedDistricts = new HashMap<String, List<String>>();
                        }
                        cachedDistricts.put(city, districts);
                    }
                }
            } catch (Exception ex) {
            }
        }

        return districts;
    }

    public List<String> loadProvinces(Context mContext) {
        // The province list is loaded once and kept as a single list. An empty or missing array
        // leaves it null, so the JSON is read again next time.
        if (provinces != null && provinces.size() > 0) {
            return provinces;
        } else {
            try {
                initJSONObject(mContext);
                if (areaJSONObject != null) {
                    JSONArray provinceArray = areaJSONObject.optJSONArray(PROVINCE_KEY);
                    if (provinceArray != null && provinceArray.length() > 0) {
                        provinces = new ArrayList<String>();
                        int provinceLen = provinceArray.length();
                        for (int i = 0; i < provinceLen; i++) {
                            provinces.add(provinceArray.optString(i));
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        return provinces;
    }

    public void loadSchools(String province, String city, String district) {
        // The key joins the three names with no separator, so "A", "B", "C" gives "ABC". Every
        // event for this query carries that key.
        final String cacheKey = province + city + district;
        if (cachedSchools != null && cachedSchools.get(cacheKey) != null && cachedSchools.get(cacheKey).size() > 0) {
            // A cache hit posts the event at once on the calling thread, before loadSchools
            // returns.
            onLoadDataFromCacheCompleted(cacheKey, cachedSchools.get(cacheKey));
        } else {
            Response.Listener<SchoolData> loadDataSuccessListener = new Response.Listener<SchoolData>() {
                @Override
                public void onResponse(SchoolData result) {
                    onLoadDataCompleted(result, cacheKey);
                }
            };
            Response.ErrorListener loadDataErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onLoadDataError(cacheKey, volleyError);
                }
            };
            try {
                // Each name is URL-encoded as UTF-8 before being placed in the query, and the
                // request is tagged with this provider.
                GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, String.format(ApiUrls.schoolsUrl, URLEncoder.encode(province, "UTF-8"), URLEncoder.encode(city, "UTF-8"), URLEncoder.encode(district, "UTF-8")), SchoolData.class, null, loadDataSuccessListener, loadDataErrorListener);
                RequestManager.add(gsonRequest, this);
            } catch (UnsupportedEncodingException e) {
                if (ApiConfig.debugFlag) e.printStackTrace();
            }
        }
    }

    /**
     * An empty or missing school list is not cached, so the next request for the same key goes to
     * the network again. The event is still posted, with a null list when the response itself is
     * null.
     */
    protected void onLoadDataCompleted(SchoolData result, String cacheKey) {
        // 加入到缓存中
        if (result != null && result.getSchools() != null && result.getSchools().size() > 0) {
            if (cachedSchools == null) {
                cachedSchools = new HashMap<String, List<String>>();
            }
            cachedSchools.put(cacheKey, result.getSchools());
        }
        LoadSchoolEvent event = LoadSchoolEvent.build(cacheKey, result == null ? null : result.getSchools());
        EventBus.getDefault().post(event);
    }

    protected void onLoadDataError(String cacheKey, Exception error) {
        // Errors are reported as Refresh loads and keyed the same way as the success events.
        LoadDataErrorEvent event = LoadDataErrorEvent.build(cacheKey, LoadDataType.Refresh, error);
        EventBus.getDefault().post(event);
    }

    protected void onLoadDataFromCacheCompleted(String cacheKey, List<String> cachedData) {
        LoadSchoolEvent event = LoadSchoolEvent.build(cacheKey, cachedData);
        EventBus.getDefault().post(event);
    }
}
