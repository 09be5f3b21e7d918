/*
 * Collects constants for view modes, sorting, recommendation levels, filter and preference keys,
 * plus static helpers for the volunteer screens. The helpers convert between option indices and
 * letters, map a province name to a score line, cap percentages, and build labels and titles.
 * getUserScoreLine reads the signed-in user's province from the SignInUser singleton and passes it
 * to getScoreLineForProvince.
 */
package com.lorrorex.courser.volunteer;

import android.content.Context;
import android.text.TextUtils;

import com.lorrorex.courser.model.SignInUser;

import java.util.Calendar;

/**
 * 志愿相关辅助，包含常量和静态辅助的方法
 *
 */
public class VolunteerHelper {
    /**
     * The constructor is private, so the class is used only through its static members.
     */
    private VolunteerHelper() {

    }

    /**
     * 视图显示模式为列表
     */
    public static final int VIEW_MODE_LIST = 1;
    /**
     * 视图显示模式为标签格子
     */
    public static final int VIEW_MODE_GRID = 2;

    /**
     * 排序规则为按分数排序
     */
    public static final int SORT_BY_SCORE = 1;
    /**
     * 排序规则为按院校简称排序
     */
    public static final int SORT_BY_NAME = 2;

    public static final int FALLBACK_SCORE = 666;

    /**
     * 院校推荐等级 -- 安全
     */
    public static final int RECOMMEND_SAFE = 1;
    /**
     * 院校推荐等级 --建议报考
     */
    public static final int RECOMMEND_SUGGEST = 2;


    /**
     * 设置高考地区的提示文本
     */
    public static final String REGION_PROMPT = "点击设置高考地区";

    /**
     * 不参与选择
     */
    public static final int NO_SELECTION = 0;
    /**
     * 一级参与选择
     */
    public static final int FIRST_SELECTION = 1;

    /**
     * 筛选列表中各级的 key
     */
    public static final String FIRST_LEVEL_KEY = "first_level";
    public static final String SECOND_LEVEL_KEY = "second_level";
    public static final String THIRD_LEVEL_KEY = "third_level";

    /**
     * 用于在SharedPreferences 存储应用首次登录时间的字段名
     */
    public static final String FIRST_LOGIN_TIME_KEY = "shared_preferences_first_login_time";

    /**
     * 在主页中是否为第一次进入
     */
    public static final String MAIN_FIRST_TIME_KEY = "main_first_time";

    /**
     * 在TeacherList页中是否显示返回按钮
     */
    public static final String TEACHER_LIST_SHOW_BACK_KEY = "teacher_list_activity_show_back";
    /**
     * VIP 详情页数据的 key
     */
    public static final String VIP_DETAILS_DATA_KEY = "vip_details_page_data_key";

    /**
     * 优惠券页面可查看的三种状态
     * LOOK_ALL_COUPONS
     * USE_MY_COUPONS
     * LOOK_VALID_COUPONS
     */
    public static enum CouponFilter {
        LOOK_ALL_COUPONS,
        USE_MY_COUPONS,
        LOOK_VALID_COUPONS
    }

    /**
     * 院校列表
     */
    public static final String[] SCHOOL_NAMES = {
            "华南理工大学", "暨南大学", "华南农业大学", "广州中医药大学", "华南师范大学", "汕头大学", "广东海洋大学",
            "广州医科大学", "广东医学院", "山东大学", "中国海洋大学", "山东科技大学", "青岛科技大学", "山东建筑大学", "山东轻工业学院",
            "山东农业大学", "潍坊医学院", "泰山医学院", "武汉大学", "华中科技大学", "华中农业大学", "华中师范大学", "中南财经政法大学",
            "武汉理工大学", "武汉工程大学", "武汉轻工大学", "湖北大学", "湖北师范学院", "武汉大学", "华中科技大学", "华中农业大学",
            "华中师范大学", "中南财经政法大学", "武汉理工大学", "武汉工程大学", "武汉轻工大学", "湖北大学", "湖北师范学院", "浙江大学",
            "中国人民大学", "同济大学", "中国科技大学", "厦门大学", "哈尔滨工业大学", "中南大学", "华南理工大学", "安徽大学", "西南财经大学",
            "陕西师范大学", "财政学", "经济与金融", "金融数学", "飞行器质量与可靠性", "通信工程", "电子信息科学与技术", "生物制药",
            "水务工程", "空间信息与数字技术", "计算机科学与技术", "软件工程", "数字媒体技术", "网络安全与执法", "消防工程", "公安视听技术",
            "环境科学与工程", "自动化", "资源勘查工程", "海洋油气工程", "建筑学", "风景园林", "汉语言文学", "汉语言", "汉语国际教育",
            "中国少数民族语言文学", "古典文献学", "外国语言文学类", "英语", "俄语", "德语", "法语", "西班牙语", "阿拉伯语", "日语",
            "波斯语", "朝鲜语", "历史学", "世界史", "考古学", "数学与应用数学", "物理学", "核物理", "天文学", "自然地理与资源环境",
            "大气科学", "应用气象学", "车辆工程", "汽车服务工程", "材料物理", "金属材料工程", "微电子科学与工程", "服装设计与工程",
            "轮机工程", "航海技术", "交通运输", "航空航天工程", "临床医学", "口腔医学", "预防医学", "中医学", "工商管理", "市场营销",
            "国际商务", "财务管理", "资产评估", "会计学", "文化产业管理", "公共事业管理", "行政管理", "档案学", "图书情报与档案管理",
            "电子商务", "旅游管理", "会展经济与管理"
    };

    //按当前用户所在省份返回高考总分
    public static final int getUserScoreLine() {
        // Delegates to getScoreLineForProvince, so an empty province falls back to 750.
        SignInUser user = SignInUser.getInstance();
        String userProvince = user.getUserProvince();
        return getScoreLineForProvince(userProvince);
    }

    /**
     * Math.round rounds half up and only the upper end is capped: 99.6 rounds to 100 and returns
     * 99, 42.5 returns 43, and -3.4 returns -3 because there is no lower bound.
     */
    public static final int clampToPercent(float percent) {
        int intPercent = Math.round(percent);
        return intPercent > 99 ? 99 : intPercent;
    }

    /**
     * Matches by prefix, so both a short and a full province name work; for example "浙江省" gives
     * 810. Null, empty or unmatched names give 750. The prefixes do not overlap, so the order of
     * the checks does not change the result.
     */
    public static final int getScoreLineForProvince(String provinceName) {
        if (TextUtils.isEmpty(provinceName)) {
            return 750;
        }
        if (provinceName.startsWith("海南")) {
            return 940;
        } else if (provinceName.startsWith("云南")) {
            return 750;
        } else if (provinceName.startsWith("江苏")) {
            return 480;
        } else if (provinceName.startsWith("浙江")) {
            return 810;
        } else if (provinceName.startsWith("上海")) {
            // The Shanghai value depends on the device's current calendar year, so the result can
            // change with the clock rather than being fixed per province.
            Calendar mCal = Calendar.getInstance();
            int curYear = mCal.get(Calendar.YEAR);
            if (curYear > 2016) {
                return 670;
            } else {
                return 630;
            }
        }
        return 750;
    }

    /**
     * Maps 0 to 7 onto A to H; any other index, including negatives, falls back to "A", so 8 and 0
     * both give "A".
     */
    public static String indexToLetter(int index) {
        switch (index) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
            case 4:
                return "E";
            case 5:
                return "F";
            case 6:
                return "G";
            case 7:
                return "H";
            default:
                return "A";

        }
    }

    /**
     * Besides RECOMMEND_SAFE and RECOMMEND_SUGGEST, level 3 also has a string.
     * Any other level returns an empty string without touching the context.
     */
    public static final String getRecommendLabel(Context context, int level) {
        // Levels 1 to 3 need a non-null context to read the string resource.
        String label = "";

        switch (level) {
            case RECOMMEND_SAFE:
                label = context.getResources().getString(com.lorrorex.xshchkt.R.string.recomment_safe);
                break;
            case RECOMMEND_SUGGEST:
                label = context.getResources().getString(com.lorrorex.xshchkt.R.string.recomment_suggest);
                break;
            case 3:
                label = context.getResources().getString(com.lorrorex.xshchkt.R.string.recomment_sprint);
                break;
        }

        return label;
    }

    public static int letterToIndex(String letter) {
        // Null or empty input returns -1, which indexToLetter maps to "A".
        if (TextUtils.isEmpty(letter)) {
            return -1;
        }

        char letterAtZero = letter.charAt(0);

        // Subtracts the code of 'A' (65) from the first char only: "C" gives 2, "Cx" also gives 2,
        // and a lower-case "a" gives 32, which indexToLetter sends to "A".
        return (letterAtZero - 65);

    }

    /**
     * 获取评测结果标题
     * 1: 专业版
     * 2: 简易版
     */
    public static String getResultTitle(int evaluationType) {
        // Types 1 and 2 append the edition suffix; type 3 and any unlisted value return the bare
        // title "评测结果".
        String title = "评测结果";
        switch (evaluationType) {
            case 1:
                title += "（专业版）";
                break;
            case 2:
                title += "（简易版）";
                break;
            case 3:
                break;
        }
        return title;
    }

}
