/*
 * Receives push SDK callbacks and turns them into app navigation. A register command with result
 * code 0 saves the returned id to preferences and uploads it. Message content is parsed as JSON
 * into the pushUrl, forwardUrl and banner fields. Then a forward link, a url prefix or the
 * fallback opens a post, course, teacher, live room, web page, login or main screen. Post, course,
 * teacher and banner choices are passed to the next screen through GlobalData, while the live id
 * travels in the intent.
 */
package com.lorrorex.courser.monitor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrorex.courser.activity.cafe.CafeDetailActivity;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.teacher.TeacherMainActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.api.EventLogger;
import com.lorrorex.courser.api.PushIdUploader;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送的消息接收处理器
 */
public class XiaoMiPushMessageReceiver extends PushMessageReceiver {

    /**
     * handlePushContent sets these again for each non-empty message, and openWebView reads them
     * afterwards, so they always describe the most recently parsed message.
     */
    private String pushUrl;
    private String forwardUrl;
    private Banner banner;
    /**
     * Put under EXTRA_SKIP_FROM_PUSH on the course, post, teacher, live, web and post-login
     * intents; the plain login and main launches do not carry it.
     */
    public static final Boolean SKIP_FROM_PUSH_FLAG = true;
    public static final String EXTRA_SKIP_FROM_PUSH = "skipFromPush";

    //解析字符串类型的id，取出整数
    private int parseTrailingId(String text) {
        // Splits on runs of non-digits and parses the last piece: "ab12cd34" gives 34, and "v12x"
        // gives 12 because trailing empty pieces are dropped. Text with no digit gives an empty
        // array and the index fails, and a number too large for an int throws
        // NumberFormatException.
        String[] splitNumberString = text.split("[\\D]+");
        return Integer.parseInt(splitNumberString[splitNumberString.length - 1]);
    }

    //打开登录页面
    private void openLogin(Context context) {
        Intent courseDetailIntent = new Intent(context, RegisterAndLoginActivity.class);
        courseDetailIntent.putExtra("typeKey", 1);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
        // context such as this receiver.
        courseDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(courseDetailIntent);
    }

    //打开直播间
    private void openLiveDetail(Context context, int liveId) {
        Intent liveDetailIntent = new Intent(context, LiveDetailActivity.class);
        liveDetailIntent.putExtra("liveId", liveId);
        liveDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        liveDetailIntent.putExtra(EXTRA_SKIP_FROM_PUSH, SKIP_FROM_PUSH_FLAG);
        context.getApplicationContext().startActivity(liveDetailIntent);
    }

    //打开录播课详情
    private void openCourse(Context context, Course course) {
        // The course and start type 0 go into GlobalData before the launch, because the intent
        // itself carries only flags and the push extra.
        GlobalData.getInstance().setSelectedCourse(course);
        GlobalData.getInstance().setStartType(0);
        Intent courseDetailIntent = new Intent(context, CourseMainActivity.class);
        courseDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        courseDetailIntent.putExtra(EXTRA_SKIP_FROM_PUSH, SKIP_FROM_PUSH_FLAG);
        context.getApplicationContext().startActivity(courseDetailIntent);
    }

    //打开贴吧详情
    private void openPost(Context context, Post post) {
        // Same pattern for a post: the post and setShowInput(false) are stored in GlobalData
        // before CafeDetailActivity starts.
        GlobalData.getInstance().setSelectedPost(post);
        GlobalData.getInstance().setShowInput(false);
        Intent courseDetailIntent = new Intent(context, CafeDetailActivity.class);
        courseDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        courseDetailIntent.putExtra(EXTRA_SKIP_FROM_PUSH, SKIP_FROM_PUSH_FLAG);
        context.getApplicationContext().startActivity(courseDetailIntent);
    }

    //打开老师主页
    private void openTeacher(final Context context, final Teacher teacher) {
        GlobalData.getInstance().setSelectedTeacher(teacher);
        Intent teacherDetailIntent = new Intent(context, TeacherMainActivity.class);
        teacherDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        teacherDetailIntent.putExtra(EXTRA_SKIP_FROM_PUSH, SKIP_FROM_PUSH_FLAG);
        context.getApplicationContext().startActivity(teacherDetailIntent);
    }

    //保存并上传推送注册得到的id
    private void handleRegisterId(Context context, String cid) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("XiaoMiMessageReceiver", "cid---->" + cid);
        }
        // A null or empty id is neither saved nor uploaded; a valid one is stored in CommonPrefs
        // first and then sent by PushIdUploader.
        if (!TextUtils.isEmpty(cid)) {
            CommonPrefs.getInstance(context).setPushUid(cid);
            PushIdUploader.uploadPushId(context, cid);
        }
    }

    //启动MainActivity
    private void openMain(Context context) {
        // Does nothing when the app is already in the foreground. Otherwise it first tries to
        // bring a running process to the front. Only when that fails, or no process is running,
        // does it start MainActivity with NEW_TASK and CLEAR_TOP.
        boolean isAppRunningTop = CourserUtils.isAppForeground(context.getApplicationContext());
        boolean ret = false;
        if (!isAppRunningTop) {
            boolean isRunning = CourserUtils.isAppProcessRunning(context.getApplicationContext());
            if (isRunning) {
                ret = CourserUtils.bringAppToFront(context.getApplicationContext());
            }

            if (!ret) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    //登陆后解析贴吧再打开
    private void openPostAfterLogin(Context context, Post post) {
        // Stores the post and the skip-from-push flag in GlobalData and opens the login screen
        // instead of the post page, so the selection outlives this call.
        GlobalData.getInstance().setSelectedPost(post);
        GlobalData.getInstance().setSkipFromPush(true);
        Intent courseDetailIntent = new Intent(context, RegisterAndLoginActivity.class);
        courseDetailIntent.putExtra("typeKey", 1);
        courseDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        courseDetailIntent.putExtra(EXTRA_SKIP_FROM_PUSH, SKIP_FROM_PUSH_FLAG);
        context.getApplicationContext().startActivity(courseDetailIntent);
    }

    //解析打开推送内容
    private void handlePushContent(Context context, String content) {
        // Logged on every call, even for empty content, which skips parsing and opens the main
        // screen.
        EventLogger.logEvent(context, "push");
        if (content != null && content.length() > 0) {
            JSONObject jsobj = null;
            try {
                LogUtils.debug("XiaoMiMessageReceiver", "content---->" + content);
                // Only this constructor can throw JSONException, since the opt getters return
                // empty strings, 0 or null for missing keys. Malformed JSON is printed and nothing
                // opens, while valid JSON with no url or forward falls through to the main screen.
                jsobj = new JSONObject(content);
                pushUrl = jsobj.optString("url");
                this.forwardUrl = jsobj.optString("forward");
                // The banner is rebuilt for every message and supplies the title, description and
                // cover that openWebView passes on.
                banner = new Banner();
                banner.url = pushUrl;
                banner.title = jsobj.optString("title");
                banner.description = jsobj.optString("description");
                JSONObject coverObject = jsobj.optJSONObject("cover");
                if (coverObject != null) {
                    banner.cover = new ImageInfo();
                    banner.cover.height = coverObject.optInt("height");
                    banner.cover.width = coverObject.optInt("width");
                    banner.cover.image_id = coverObject.optInt("image_id");
                    banner.cover.url = coverObject.optString("url");
                }

                //如果推送的forward不为空，优先处理forward，为post打开贴吧详情
                boolean hasForward = (!TextUtils.isEmpty(this.forwardUrl) && forwardUrl.startsWith("lexuegaokao://pub"));
                if (hasForward) {
                    // A negative result from parseLastNumber is taken as no id and opens the main
                    // screen; otherwise signed-in users go straight to the post, and others go to
                    // login with the post kept.
                    int postId = CourserUtils.parseLastNumber(forwardUrl);
                    if (postId >= 0) {
                        //open post page
                        Post post = new Post();
                        post.post_id = postId;
                        if (SignInUser.getInstance().isSignIn()) {
                            openPost(context, post);
                        } else {
                            openPostAfterLogin(context, post);
                        }
                    } else {
                        //启动主页
                        openMain(context);
                    }
                    return;
                }
                //如果推送的forward为空，处理uri
                if (!TextUtils.isEmpty(pushUrl)) {
                    // Prefixes are tested in order. Video opens a course, teacher a teacher page,
                    // http a web view with the banner, and live a live room for signed-in users or
                    // login for others. Any other value opens the main screen.
                    if (pushUrl.startsWith("lexuegaokao://video")) {
                        int courseId = CourserUtils.parseLastNumber(pushUrl);
                        if (courseId >= 0) {
                            //open course page
                            Course course = new Course();
                            course.video_id = courseId;
                            openCourse(context, course);
                        } else {
                            //启动主页
                            openMain(context);
                        }
                    } else if (pushUrl.startsWith("lexuegaokao://teacher")) {
                        int teacherId = CourserUtils.parseLastNumber(pushUrl);
                        if (teacherId >= 0) {
                            //open teacher page
                            Teacher teacher = new Teacher();
                            teacher.teacher_id = teacherId;
                            openTeacher(context, teacher);
                        } else {
                            //启动主页
                            openMain(context);
                        }
                    } else if (pushUrl.startsWith("http")) {
                        //open web page
                        openWebView(context, pushUrl);
                    } else if (pushUrl.startsWith("lexuegaokao://live")) {
                        int liveId = CourserUtils.parseLastNumber(pushUrl);
                        if (liveId >= 0) {
                            //open live page
                            if (SignInUser.getInstance().isSignIn()) {
                                openLiveDetail(context, liveId);
                            } else {
                                openLogin(context);
                            }
                        } else {
                            //启动主页
                            openMain(context);
                        }
                    } else {
                        //启动主页
                        openMain(context);
                    }
                } else {
                    //启动主页
                    openMain(context);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            //启动主页
            openMain(context);
        }
    }

    /**
     * Depends on banner having been filled by handlePushContent for the same message. The banner
     * goes to GlobalData, and its title, description and cover url are copied into extras, using
     * an empty cover url when there is no cover.
     */
    private void openWebView(Context context, String url) {
        GlobalData.getInstance().setSharedBanner(banner);
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BUNDLE_CUSTOM_WEBKIT_TITLE",
                banner.title);
        intent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", url);
        intent.putExtra("BUNDLE_BANNER_TITLE", banner.title);
        intent.putExtra("BUNDLE_BANNER_DESCRIPTION",
                banner.description);
        intent.putExtra("BUNDLE_BANNER_COVER_URL",
                (banner.cover != null) ? banner.cover.url : "");
        intent.putExtra(EXTRA_SKIP_FROM_PUSH, SKIP_FROM_PUSH_FLAG);
        context.startActivity(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if (context == null || message == null) {
            LogUtils.debug("XiaoMiMessageReceiver", "onCommandResult context or message is null");
            return;
        }
        // cmdArg1 and cmdArg2 fall back to null when the argument list is null or too short.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = (arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null;
        String cmdArg2 = (arguments != null && arguments.size() > 1) ? arguments.get(1)
                : null;
        LogUtils.verbose("XiaoMiMessageReceiver", "command==" + command
                + "; cmdArg1==" + cmdArg1 + ", cmdArg2==" + cmdArg2);
        // Only a register result with code 0 leads to any action; its first argument is the id
        // passed to handleRegisterId.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                handleRegisterId(context, cmdArg1);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // Without a context no screen can be started, so the message is dropped.
        if (context == null) {
            if (LogUtils.debugEnabled) {
                LogUtils.debug("XiaoMiMessageReceiver", "onReceiveMessage context is null");
            }
            return;
        }
        if (LogUtils.debugEnabled) {
            LogUtils.debug("XiaoMiMessageReceiver", "onReceiveMessage is called. " + message);
        }
        // A null message gives null content, which handlePushContent logs and answers by opening
        // the main screen.
        final String content = (message==null)?null:message.getContent();
        handlePushContent(context, content);
    }

}
