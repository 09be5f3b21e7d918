package com.lorrorex.courser.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.xshchkt.R;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class EntryRouter {
    public static int parseLastNumber(String url) {
        try {
            String[] part = url.split("[\\D]+");
            String last = part[part.length - 1];

            return TextUtils.isEmpty(last) ? -1 : Integer.parseInt(last);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Parses everything after the first occurrence of seek up to the end of the string, so
     * ("course?id=15", "id=") gives 15. Trailing non-digit text, a null argument or any other
     * failed parse returns 0 rather than -1.
     */
    private static int parseNumberAfter(String url, String seek) {
        try {
            int start = url.indexOf(seek) + seek.length();
            int end = url.length();
            return Integer.valueOf(url.substring(start, end));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns a new list of four fixed entries in the order chat room, cafe, live, task, with
     * display names read from string resources. Each forward is an exact route that both
     * openForward and getEntryIcon recognise.
     */
    public static List<EntryItem> buildHomeEntries(List<EntryItem> serverDrivenEntries, Context activity) {
        List<EntryItem> entries = new ArrayList<EntryItem>(4);

        EntryItem e1 = new EntryItem();
        e1.setEntryName(activity.getResources().getString(R.string.homefragment_enter_chatroom));
        e1.setForward("lexuegaokao://chat");
        entries.add(e1);

        EntryItem e2 = new EntryItem();
        e2.setEntryName(activity.getResources().getString(R.string.homefragment_enter_cafe));
        e2.setForward("lexuegaokao://pub");
        entries.add(e2);

        EntryItem e3 = new EntryItem();
        e3.setEntryName(activity.getResources().getString(R.string.homefragment_enter_live));
        e3.setForward("lexuegaokao://live");
        entries.add(e3);

        EntryItem e4 = new EntryItem();
        e4.setEntryName(activity.getResources().getString(R.string.homefragment_enter_task));
        e4.setForward("lexuegaokao://task");
        entries.add(e4);

        return entries;
    }

    private static void startLiveDetail(Context activity, int liveId) {
        Intent details = new Intent(activity, LiveDetailActivity.class);
        // The live id travels as the "liveId" extra, and "skipFromPush" is false here because this
        // route does not come from a push. Started from the application context, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        details.putExtra("liveId", liveId);
        details.putExtra("skipFromPush", false);
        activity.getApplicationContext().startActivity(details);
    }

    public static void openForward(Context activity, EntryItem entryItem) {
        String forward = entryItem.getForward();
        if (forward == null) {
            return;
        }

        if (forward.startsWith("http://") || forward.startsWith("https://")) {
            // 支持使用http链接打开活动详情
            Post post = new Post();
            post.setShareURL(forward);
            String name = "";
            // Any http or https forward opens as an in-app web page with an empty title; the
            // entry's new marker is left unchanged on this path.
            ActivityNavigator.openWebPageOption(activity, "", "" + forward, false);
            return;
        }

        // For the chat room and cafe routes the new marker is cleared right after opening, with no
        // sign-in needed.
        if ("lexuegaokao://chat".equals(forward)) {
            ActivityNavigator.openChatRoomList(activity);
            entryItem.setHasNew(false);
        } else if ("lexuegaokao://pub".equals(forward)) {
            ActivityNavigator.openCafeHome(activity);
            entryItem.setHasNew(false);
        } else if ("lexuegaokao://pay".equals(forward)) {
            // Signed-out users are sent to the login screen and the marker stays set, so the badge
            // keeps showing until the pay screen is really opened; the task and mall routes below
            // follow the same rule.
            if(SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openPay(activity);
                entryItem.setHasNew(false);
            }else {
                ActivityNavigator.openLoginHome(activity);
            }
        } else if ("lexuegaokao://task".equals(forward)) {
            if(SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openMyTaskLogin(activity);
                entryItem.setHasNew(false);
            }else {
                ActivityNavigator.openLoginHome(activity);
            }
        } else if ("lexuegaokao://mall".equals(forward)) {
            if(SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openShop(activity);
                entryItem.setHasNew(false);
            }else{
                ActivityNavigator.openLoginHome(activity);
            }
        } else if ("lexuegaokao://live".equals(forward)) {
            ActivityNavigator.openLiveCourseList(activity);
            // Opening the live list also reports the LiveOne analytics event through the
            // application delegate.
            CourserApplication.getAppDelegate().onEvent("LiveOne");
            entryItem.setHasNew(false);
        } else if (forward.startsWith("lexuegaokao://live/")) {//"lexuegaokao://live/12"
            int id = CourserUtils.parseLastNumber(forward);
            // A negative id opens nothing at all; a signed-out user goes to the login screen
            // instead of the live page.
            if (id >= 0) {
                if(SignInUser.getInstance().isSignIn()) {//必须登录才能去观看
                    startLiveDetail(activity,id);
                }else {
                    ActivityNavigator.openLoginHome(activity);
                }
            }
        } else if ("lexuegaokao://myCourses".equals(forward)){
            // These account routes open their screen only when signed in, and unlike the
            // home-entry routes above they never touch the entry's new marker.
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openMyVideo(activity);
            }
        } else if ("lexuegaokao://myCollectionCourses".equals(forward)){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openFansVideoLogin(activity);
            }
        } else if ("lexuegaokao://myFollowTeachers".equals(forward)){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openFansTeacherLogin(activity);
            }
        } else if (forward.startsWith("lexuegaokao://teacher")) {
            int teacherId = EntryRouter.parseLastNumber(forward);
            Teacher teacher = new Teacher();
            teacher.teacher_id = teacherId;
            ActivityNavigator.openTeacherHome(activity, teacher);
        } else if (forward.startsWith("lexuegaokao://videoList")) {
            int teacherId = EntryRouter.parseLastNumber(forward);
            GlobalData.getInstance().setSelectedTeacher(null);
            ActivityNavigator.openTeacherVideoById(activity,teacherId);
        } else if (forward.startsWith("lexuegaokao://pub")) {
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                int post_id = EntryRouter.parseLastNumber(forward);
                Post post = new Post();
                post.post_id = post_id;
                ActivityNavigator.openPostDetail(activity, post, false);
            }

        } else if ("lexuegaokao://LXPlan".equals(forward)) {
            // http 需要用 | 代替 /
            String[] parts = forward.split("/");
            if (parts.length > 0) {
                String httpformatUrl = parts[parts.length - 1];
                String replacedUrl = httpformatUrl.replace("|", "/");
                Post post = new Post();
                post.setShareURL(replacedUrl);
                String name = "LXPlan";
                ActivityNavigator.openLxPlanPage(activity, "", "" + replacedUrl, false, post, name);
            }
        } else if (forward.startsWith("lexuegaokao://LXPlan") && forward.contains("http")) {
            // The web address is the last slash-separated segment with each / written as |, so a
            // segment written as a|b|c turns back into a/b/c before the plan page opens.
            String[] parts = forward.split("/");
            if (parts.length > 0) {
                String httpformatUrl = parts[parts.length - 1];
                String replacedUrl = httpformatUrl.replace("|", "/");
                Post post = new Post();
                post.setShareURL(replacedUrl);
                String name = "LXPlan";
                ActivityNavigator.openLxPlanPage(activity, "", "" + replacedUrl, false, post, name);
            }
        } else if (forward.startsWith("lexuegaokao://video")) {//"lexuegaokao://video/1234/live"
            int id = CourserUtils.parseLastNumber(forward);
            // A negative id falls back to the main screen with no extra data.
            if (id >= 0) {
                Course course = new Course();
                course.video_id = id;
                ActivityNavigator.openCourseDefault(activity,course);
            } else {
                ActivityNavigator.openMainForward(activity,null);
            }
        } else if ("lexuegaokao://login".equals(forward)) {
            ActivityNavigator.openLoginHome(activity);
        } else if (forward.startsWith("lexuegaokao://share")) {//将想分享的所有参数都必须在这规定好 //"lexuegaokao://share/title/description/url"
            String[] parts = forward.split("/"); //parts[0] =   parts[1] =  parts[2]=  parts[3]=title   parts[4]=description parts[5]=url
            // Exactly six parts are needed, so the title and description must hold no slash, and
            // the url must write each / as |. Any other count shows a share-failed toast.
            if(parts.length == 6){
                String title = parts[3];
                String description = parts[4];
                String url = parts[5];
                url = url.replace("|", "/");
                // The share card always uses the bundled app icon as its image.
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_share_app);
                android.app.Dialog shareView = DialogUtils.showSharedDialog(activity,title,description, url,new UMImage(activity, bmp),
                        null, CustomSharedView.ShareKind.wap);
                shareView.show();
            }else{
                ToastUtil.getInstance().showToast(activity, "分享失败");
            }
        } else if (forward.startsWith("lexuegaokao://productDetail")) {       //"lexuegaokao://productDetail/goodsid"
             String[] parts = forward.split("/");
             if(parts.length == 4){
                 try {
                     int productId = Integer.parseInt(parts[3]);
                     ActivityNavigator.openProductDetail(activity, productId, "");
                 }catch (Exception e) {
                     ToastUtil.getInstance().showToast(activity, "商品号错误");
                 }
             }else if(parts.length == 5){
                 try {
                     int productId = Integer.parseInt(parts[3]);
                     String productName = parts[4];
                     productName = productName.replace("|", "/");
                     ActivityNavigator.openProductDetail(activity, productId, "");
                 }catch (Exception e) {
                     ToastUtil.getInstance().showToast(activity, "商品号错误");
                 }
             }else if(parts.length == 6){
                 try {
                     int productId = Integer.parseInt(parts[3]);
                     String productName = parts[4];
                     productName = productName.replace("|", "/");
                     String destinationActivity = parts[5];

                     ActivityNavigator.openProductDetail(activity, productId, "");
                 }catch (Exception e) {
                     ToastUtil.getInstance().showToast(activity, "商品号错误");
                 }
             }else {
                 ToastUtil.getInstance().showToast(activity, "展示商品详情失败");
             }
        } else if(forward.startsWith("lexuegaokao://skipVolunteer")){
            // The first-wake-up flag in settings picks the volunteer entry screen, otherwise the
            // recommendation screen opens; no sign-in check applies here.
            if(SettingsPrefs.getInstance(activity).isFirstWakeUp()){
                ActivityNavigator.openEntryVolunteer(activity);
            }else {
                ActivityNavigator.openRecommendVolunteer(activity);
            }

        } else if(forward.startsWith("lexuegaokao://myOrderList")){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openMyOrderList(activity);
            }
        } else if(forward.startsWith("lexuegaokao://personalInfo")){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openMyInfo(activity);
            }
        } else if(forward.startsWith("lexuegaokao://myCoupon")){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openMyTicketList(activity);
            }
        } else if(forward.startsWith("lexuegaokao://register")){
            // Registration, like login, opens without a sign-in check.
            ActivityNavigator.openAccountRegister(activity);
        } else if(forward.startsWith("lexuegaokao://payHistory")){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openWalletHistoryLogin(activity);
            }
        }else if(forward.startsWith("lexuegaokao://feedback")){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openFeedback(activity);
            }
        }else if(forward.startsWith("lexuegaokao://campus")){
            if(!SignInUser.getInstance().isSignIn()){
                ActivityNavigator.openLoginHome(activity);
            }else {
                ActivityNavigator.openStudyCenter(activity);
            }
        } else {
            // 未知的跳转, 提示升级
            DialogUtils.showCustomAlertWithNullCheck(activity, null, "新版本才能体验，请尽快升级", null);
        }
    }

    /**
     * Maps the exact home-entry forwards to their button drawables, with the mall route using the
     * recharge icon. Any other forward, null included, gets the default button.
     */
    public static int getEntryIcon(String forward) {
        if ("lexuegaokao://chat".equals(forward)) {
            return R.drawable.home_chatroom_btn_selector;
        } else if ("lexuegaokao://pub".equals(forward)) {
            return R.drawable.home_cafe_btn_selector;
        } else if ("lexuegaokao://mall".equals(forward)) {
            return R.drawable.home_recharge_btn_selector;
        } else if ("lexuegaokao://task".equals(forward)) {
            return R.drawable.home_mission_btn_selector;
        } else if ("lexuegaokao://live".equals(forward)) {
            return R.drawable.home_videolive_btn_normal;
        }

        return R.drawable.home_default_btn;
    }
}
