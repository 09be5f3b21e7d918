/*
 * Shows a user's profile card inside a host dialog and lets the signed-in teacher or admin act on
 * that user. Clicks on the action views dismiss the dialog and post FansEvent objects on the
 * default EventBus, so the actual talk, kick, ban and grant work happens in subscribers. There are
 * two ways to configure it: setUserWithFlags picks controls from bit flags, while setUser and
 * updateControls derive them from the signed-in role, console mode, mute state and live state.
 * Both first call bindUserInfo to fill the avatar, gender icon, name, province and school. Views
 * are bound in onFinishInflate, so the card must be inflated before any setter runs.
 */
package com.lorrorex.courser.view.teacher;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.bean.FansEvent;
import com.lorrorex.courser.bean.SendGiftEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class FansDetailView extends RelativeLayout implements View.OnClickListener {


    /**
     * Each flag is a single bit so they can be combined with OR: FLAG_CONSOLE is 2,
     * FLAG_GRANT_ADMIN is 4 and FLAG_ADMIN_TIP is 8. For example, FLAG_CONSOLE | FLAG_ADMIN_TIP is
     * 10, and setUserWithFlags tests each bit separately with an AND against the flags.
     */
    private static int FLAG_BASE = 0x0001;
    public static int FLAG_CONSOLE = FLAG_BASE << 1;
    public static int FLAG_GRANT_ADMIN = FLAG_BASE << 2;
    public static int FLAG_ADMIN_TIP = FLAG_BASE << 3;

    /**
     * The hosting dialog, supplied through setDailog; the close row and every action click dismiss
     * it only when it is non-null and showing.
     */
    private Dialog dialog;
    private CircularImage headerImage;
    private TextView nameView;
    private TextView provinceView;
    private TextView schoolView;
    private UserProfile userProfile;
    private View talkHimView;
    private View consoleContainer;
    private View bottomView;
    private Button grantAdminButton;
    private View adminTalkHimView;
    private ImageView genderIcon;
    private View adminRoleTip;
    private TextView adminTipTitle;

    private View bannedHimView;


    public FansDetailView(Context context) {
        super(context);
    }

    public FansDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from onFinishInflate, so every view field is null before inflation completes. The close
     * row only dismisses the dialog. Talk, grant, admin-talk, kick and ban all route to onClick.
     * bannedHimView and the listener registered below refer to the same fans_banned_him view.
     */
    private void bindViews() {
        headerImage = (CircularImage) findViewById(R.id.fans_user_header_img);
        genderIcon = (ImageView) findViewById(R.id.fans_user_gender_icon_img);
        nameView = (TextView) findViewById(R.id.fans_user_name);
        provinceView = (TextView) findViewById(R.id.fans_user_province);
        schoolView = (TextView) findViewById(R.id.fans_user_school);
        talkHimView = findViewById(R.id.fans_talk_him);
        consoleContainer = findViewById(R.id.fans_console_container);
        bottomView = findViewById(R.id.bottom_view);
        grantAdminButton = (Button) findViewById(R.id.fans_grante_admin);
        adminTalkHimView = findViewById(R.id.fans_admin_talk_him);
        bannedHimView = findViewById(R.id.fans_banned_him);

        adminRoleTip = findViewById(R.id.fan_admin_role_tip);
        adminTipTitle = (TextView) findViewById(R.id.fan_admin_tip_title);

        headerImage.setEnableTouch(false);
        ((LinearLayout) findViewById(R.id.layout_fans_close)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        talkHimView.setOnClickListener(this);
        grantAdminButton.setOnClickListener(this);
        adminTalkHimView.setOnClickListener(this);

        findViewById(R.id.fans_kicked_him).setOnClickListener(this);
        findViewById(R.id.fans_banned_him).setOnClickListener(this);

    }

    /**
     * Does nothing when no profile is set; both public setters assign userProfile right before
     * calling it.
     */
    private void bindUserInfo() {
        if (userProfile != null) {
            // A missing icon object becomes an empty URL instead of a null one; the call also
            // passes the no-avatar resource and a default resource chosen from sex.
            String headerUrl = userProfile.user_icon == null ? "" : userProfile.user_icon.url;
            /*update header image*/
            ImageLoaderHelper.getInstance().displayImage(headerImage, headerUrl, CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(userProfile.sex));

            /*update gender icon*/
            int genderIconRes;
            // sex 0 selects the boy icon and 1 the girl icon; any other value, such as 2 or -1,
            // falls to the unknown icon.
            switch (userProfile.sex) {
                case 0:// 男
                    genderIconRes = R.drawable.sex_boy_icon;
                    break;
                case 1:// 女
                    genderIconRes = R.drawable.sex_girl_icon;
                    break;
                default:
                    genderIconRes = R.drawable.sex_unknow_icon;
                    break;
            }
            genderIcon.setImageResource(genderIconRes);
            /*update name*/
            String name = TextUtils.isEmpty(userProfile.user_name) ? userProfile.name : userProfile.user_name;

            // The name falls back from user_name to name, and to the default-name string when both
            // are empty.
            nameView.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.defult_user_name) : name);


            /*update province*/
            if (TextUtils.isEmpty(userProfile.province)) {
                // An empty province hides the row; the other branch sets it back to VISIBLE
                // because an earlier call on this view may have hidden it. An empty school is
                // shown as the "not set" string.
                provinceView.setVisibility(View.GONE);
            } else {
                provinceView.setText(userProfile.province);
                provinceView.setVisibility(VISIBLE);
            }

            /*update school*/
            schoolView.setText(TextUtils.isEmpty(userProfile.school) ?
                    getContext().getString(R.string.mylexuefragment_not_set) : userProfile.school);
        }

    }

    /**
     * user must be non-null, because isAdmin and teacher_id are read from it directly while
     * bindUserInfo alone would tolerate null. The tip, talk link, console and grant button are all
     * reset to hidden first, so only what the flags and roles below reveal stays visible.
     */
    public void setUserWithFlags(UserProfile user, int flags) {


        userProfile = user;

        bindUserInfo();

        /*reset views*/
        adminRoleTip.setVisibility(View.GONE);
        talkHimView.setVisibility(View.GONE);
        consoleContainer.setVisibility(View.GONE);
        grantAdminButton.setVisibility(View.GONE);

        if ((flags & FLAG_ADMIN_TIP) != 0) {
            if (user.isAdmin()) {
                /*show admin tip*/
                adminRoleTip.setVisibility(View.VISIBLE);
            }
        }

        // The console appears whenever the FLAG_CONSOLE bit is set, with no check of the user's
        // role.
        if ((flags & FLAG_CONSOLE) != 0) {
            /*show console container*/
            consoleContainer.setVisibility(View.VISIBLE);
        }

        // The button is re-enabled here because updateControls can leave it disabled.
        if ((flags & FLAG_GRANT_ADMIN) != 0) {
            /*show grant admin button*/
            grantAdminButton.setVisibility(View.VISIBLE);
            grantAdminButton.setEnabled(true);

            // An admin gets the revoke text, and the button stays visible only if the signed-in
            // teacher appointed that admin. For example, teacher_id 12 with a signed-in teacher id
            // of 12 shows the revoke background; 13 hides the button again.
            if (user.isAdmin()) {
                grantAdminButton.setText(R.string.chatroom_fans_dialog_revoked_admin);

                if (user.teacher_id == SignInUser.getInstance().getTeacherId()) {
                    grantAdminButton.setBackgroundResource(R.drawable.btn_revoke_selector);
                } else {
                    grantAdminButton.setVisibility(View.GONE);
                }
            } else {
                // A non-admin always gets the grant text and the grant background.
                grantAdminButton.setText(R.string.chatroom_fans_dialog_granted_admin);
                grantAdminButton.setBackgroundResource(R.drawable.btn_grante_selector);

            }

        }


        // The final visibility and title of the admin tip are set here from which teacher the
        // viewed admin belongs to; non-admins end with the tip hidden.
        if (user.isAdmin()) {
            if (SignInUser.getInstance().isTeacher()) {
                /*if is teacher*/
                {
                    /*if admin of the selected teacher*/
                    if (GlobalData.getInstance().getSelectedTeacher() != null && GlobalData.getInstance().getSelectedTeacher().teacher_id == user.teacher_id) {

                        // When the selected teacher owns this admin role, the title is the plain
                        // admin string. A teacher viewing another teacher's admin gets the
                        // formatted string instead.
                        adminTipTitle.setText(R.string.chatroom_admin);
                        adminTipTitle.setVisibility(View.VISIBLE);

                    } else if (SignInUser.getInstance().isTeacher()) {
                        // String.format puts user.teacher_name into the resource pattern, so the
                        // title names the teacher who appointed the admin.
                        String tip = String.format(getResources().getString(R.string.chatroom_other_teacher_admin), user.teacher_name);
                        adminTipTitle.setText(tip);
                        adminTipTitle.setVisibility(VISIBLE);
                    }
                    /*update view with tip*/
                    adminRoleTip.setVisibility(View.VISIBLE);

                }

            } else {

                // Viewers who are not teachers see the tip only for admins of the currently
                // selected teacher; any other admin has the tip hidden.
                if (GlobalData.getInstance().getSelectedTeacher().teacher_id == user.teacher_id) {
                    adminTipTitle.setText(R.string.chatroom_admin);
                    adminTipTitle.setVisibility(View.VISIBLE);
                    /*update view with tip*/
                    adminRoleTip.setVisibility(View.VISIBLE);
                } else {
                    adminRoleTip.setVisibility(View.GONE);
                }

            }

        } else {
            adminRoleTip.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the profile, fills the card, and applies role-based controls. isTeacherOrAdmin
     * selects console mode and mute tells whether the room is muted.
     */
    public void setUser(UserProfile user, boolean isTeacherOrAdmin, boolean mute) {
        userProfile = user;

        bindUserInfo();

        updateControls(isTeacherOrAdmin, mute);

    }

    /**
     * Public so callers can re-apply controls for the profile already stored, for example after
     * the mute state changes. When mute is false, the talk link and console are both hidden.
     * Otherwise the outcome depends on whether the signed-in user is a teacher, an admin outside a
     * live session, or anyone else.
     */
    public void updateControls(boolean isTeacherOrAdmin, boolean mute) {
        if (userProfile == null) { /*user should be not null*/
            return;
        }
        // The admin label is refreshed from the chat room teacher list before any visibility
        // changes, in every branch including the unmuted one.
        CourserUtils.updateAdminLabel(adminRoleTip, adminTipTitle, GlobalData.getInstance().getChatroomTeacherList(), userProfile);
        if (mute) {
            if (SignInUser.getInstance().isTeacher()) {
                if (isTeacherOrAdmin) {
                    /*if is console mode*/
                    talkHimView.setVisibility(GONE);
                    // In teacher console mode, a viewed teacher gets no console. A viewed admin
                    // gets a revoke button, with console and bottom view hidden, only when the
                    // signed-in teacher appointed them; an admin of another teacher gets the
                    // bottom view and no button. A viewed student gets the grant button and no
                    // bottom view.
                    consoleContainer.setVisibility(VISIBLE);
                    grantAdminButton.setEnabled(true);
                    if (userProfile.isTeacher()) {
                        /*if is teacher*/
                        /*hide console*/
                        consoleContainer.setVisibility(GONE);
                    } else {
                        /*if is admin*/
                        if (userProfile.isAdmin()) {
                            /*show grant admin button*/
                            grantAdminButton.setVisibility(VISIBLE);
                            /*if admin role belong to me*/
                            if (userProfile.teacher_id == SignInUser.getInstance().getTeacherId()) {
                                /*show revoke admin button*/
                                grantAdminButton.setBackgroundResource(R.drawable.btn_revoke_selector);
                                grantAdminButton.setText(R.string.chatroom_fans_dialog_revoked_admin);
                                /*hide console*/
                                consoleContainer.setVisibility(GONE);
                                /*hide bottom view*/
                                bottomView.setVisibility(GONE);
                            } else {
                                /*show bottom view*/
                                bottomView.setVisibility(VISIBLE);
                                /*not show grant admin button*/
                                grantAdminButton.setVisibility(GONE);
                                // The button is hidden on this path, but its text is still set to
                                // the grant string.
                                grantAdminButton.setText(R.string.chatroom_fans_dialog_granted_admin);
                            }

                        } else {
                            /*if is student*/
                            /*hide bottom view*/
                            bottomView.setVisibility(GONE);
                            /*show grant admin button*/
                            grantAdminButton.setVisibility(VISIBLE);
                            // isAdmin() was false to reach this student branch, so these two calls
                            // select the grant string and the grant background.
                            grantAdminButton.setText(userProfile.isAdmin() ? R.string.chatroom_fans_dialog_revoked_admin : R.string.chatroom_fans_dialog_granted_admin);
                            grantAdminButton.setBackgroundResource(userProfile.isAdmin() ? R.drawable.btn_revoke_selector : R.drawable.btn_grante_selector);
                        }

                    }

                } else {

                    /*if is normal mode*/
                    talkHimView.setVisibility(GONE);
                    // In teacher normal mode there is no talk link and no console; only the bottom
                    // view remains.
                    consoleContainer.setVisibility(GONE);
                    /*show bottom view*/
                    bottomView.setVisibility(VISIBLE);
                    /*hide grant admin button*/
                    grantAdminButton.setVisibility(GONE);
                    // The button is disabled as well as hidden; setUserWithFlags sets it enabled
                    // again when FLAG_GRANT_ADMIN is set.
                    grantAdminButton.setEnabled(false);
                    grantAdminButton.setText(userProfile.isAdmin() ? R.string.chatroom_fans_dialog_revoked_admin : R.string.chatroom_fans_dialog_granted_admin);


                }

            } else {

                /*if not is teacher*/

                /*if is admin and not living*/
                if (SignInUser.getInstance().isAdmin() && !GlobalData.getInstance().isLiving()) {
                    // This path is for a signed-in admin outside a live session, and it hides the
                    // ban control in every sub-case below.
                    bannedHimView.setVisibility(View.GONE);

                    if (isTeacherOrAdmin) {
                        /*if is console mode*/
                        String name = TextUtils.isEmpty(userProfile.user_id) ? userProfile.chat_name : userProfile.user_id;
                        // The self check compares the viewer's chat name with user_id, or with
                        // chat_name when user_id is empty. When the card shows the viewer's own
                        // profile, both the console and the talk link are hidden.
                        if (SignInUser.getInstance().getChatName().equals(name)) {
                            consoleContainer.setVisibility(GONE);
                            talkHimView.setVisibility(GONE);
                        } else {
                            // containsTeacher searches the chat room teacher list for the admin's
                            // teacher_id. A match gets only the plain talk link, while an admin of
                            // an outside teacher gets the admin-talk link and the console.
                            if (userProfile.isAdmin()) {
                                /*if is self teacher admin*/
                                if (CourserUtils.containsTeacher(GlobalData.getInstance().getChatroomTeacherList(), userProfile.teacher_id)) {
                                    /*only show talk him*/
                                    talkHimView.setVisibility(VISIBLE);
                                    consoleContainer.setVisibility(GONE);
                                } else {
                                    /*show admin talk him*/
                                    talkHimView.setVisibility(GONE);
                                    adminTalkHimView.setVisibility(VISIBLE);
                                    consoleContainer.setVisibility(VISIBLE);

                                }


                            } else if (userProfile.isStudent()) {
                                /*student*/
                            /*show console container*/
                                if (SignInUser.getInstance().getChatName().equals(name)) {

                                    consoleContainer.setVisibility(GONE);
                                } else {
                                    // A student gets the admin-talk link inside the console, and
                                    // the plain talk link is hidden just after.
                                    adminTalkHimView.setVisibility(VISIBLE);
                                    consoleContainer.setVisibility(VISIBLE);

                                }
                                talkHimView.setVisibility(GONE);
                            } else if (userProfile.isTeacher()) {
                                /*hide all*/
                                consoleContainer.setVisibility(GONE);
                                // Viewed teachers, and roles that fall through every check, get
                                // neither the console nor the talk link.
                                talkHimView.setVisibility(GONE);

                            } else {
                                /*hide all*/
                                consoleContainer.setVisibility(GONE);
                                talkHimView.setVisibility(GONE);
                            }


                        }

                    } else {
                        /*if is normal mode*/

                        if (userProfile.isStudent()) {
                            /*if is student*/
                            /*show talk him*/
                            String name = TextUtils.isEmpty(userProfile.user_id) ? userProfile.chat_name : userProfile.user_id;
                            // In admin normal mode, students and roles that are neither teacher
                            // nor student get the talk link unless the card shows the viewer
                            // themself. The console is always hidden afterwards.
                            if (SignInUser.getInstance().getChatName().equals(name)) {
                                talkHimView.setVisibility(GONE);
                            } else {
                                talkHimView.setVisibility(VISIBLE);
                            }

                        } else if (userProfile.isTeacher()) {
                            /*hide talk him*/
                            talkHimView.setVisibility(GONE);

                        } else {
                            /*student admin*/
                            /*show talk him*/
                            String name = TextUtils.isEmpty(userProfile.user_id) ? userProfile.chat_name : userProfile.user_id;
                            if (SignInUser.getInstance().getChatName().equals(name)) {
                                talkHimView.setVisibility(GONE);
                            } else {
                                talkHimView.setVisibility(VISIBLE);
                            }
                        }

                        consoleContainer.setVisibility(GONE);

                    }

                } else {

                    /*if is not admin, or living*/
                    if (userProfile.isStudent() || userProfile.isAdmin()) {
                        /*if is student or admin*/
                        /*show talk him*/
                        String name = TextUtils.isEmpty(userProfile.user_id) ? userProfile.chat_name : userProfile.user_id;
                        // Viewers who are not admins, or admins during a live session, never get
                        // the console. They can only open a talk with students or admins other
                        // than themselves.
                        if (SignInUser.getInstance().getChatName().equals(name)) {
                            talkHimView.setVisibility(GONE);
                        } else {
                            talkHimView.setVisibility(VISIBLE);
                        }

                    } else {
                        /*hide talk him*/
                        talkHimView.setVisibility(GONE);

                    }

                    /*hide console container*/
                    consoleContainer.setVisibility(GONE);

                }

            }
        } else {
            /*if not in mute room*/
            talkHimView.setVisibility(GONE);
            consoleContainer.setVisibility(GONE);
        }
    }


    /**
     * Every branch dismisses the host dialog first, then posts a FansEvent built from userProfile.
     * The talk links also post a SendGiftEvent with canSendGift false right after the TLAK event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_talk_him:
            case R.id.fans_admin_talk_him:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                EventBus.getDefault().post(FansEvent.build(userProfile, FansEvent.FansEventType.TLAK));
                SendGiftEvent event = new SendGiftEvent();
                event.setCanSendGift(false);
                EventBus.getDefault().post(event);
                break;
            case R.id.fans_kicked_him:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Kick and ban are posted only when the signed-in user is an admin or a teacher.
                // Anyone else gets an error toast, and no event is posted.
                if (SignInUser.getInstance().isAdmin() || SignInUser.getInstance().isTeacher()) {
                EventBus.getDefault().post(FansEvent.build(userProfile, FansEvent.FansEventType.KICK));
                } else {
                    ToastUtil.getInstance().showToast(getContext(), R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                }
                break;
            case R.id.fans_banned_him:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }


                if (SignInUser.getInstance().isAdmin() || SignInUser.getInstance().isTeacher()) {
                    EventBus.getDefault().post(FansEvent.build(userProfile, FansEvent.FansEventType.BANUSER));
                } else {
                    ToastUtil.getInstance().showToast(getContext(), R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                }
                break;

            case R.id.fans_grante_admin:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The event type follows the profile's current role, not the button text: an admin
                // yields REVOKED and anyone else GRANTED.
                EventBus.getDefault().post(FansEvent.build(userProfile, userProfile.isAdmin() ? FansEvent.FansEventType.REVOKED : FansEvent.FansEventType.GRANTED));
                break;
        }
    }

    /**
     * Children and listeners are bound here; every setter relies on this having run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();

    }

    /**
     * Without a dialog, the action clicks still post their events but nothing is dismissed.
     */
    public void setDailog(Dialog dialog) {
        this.dialog = dialog;
    }
}
