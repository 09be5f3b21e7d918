/*
 * Maps an integer type code to a freshly constructed BaseFragment so a caller can pick a screen by
 * number. The single static method switches on the code and builds a new instance on every call,
 * so nothing is cached or shared between calls. Codes with no case, such as 13, 22, 25, 0 or any
 * negative value, fall through the switch and yield null, which callers must check before use.
 */
package com.lorrorex.courser.fragment.shared;

import com.lorrorex.courser.fragment.cafe.PublishBulletinFragment;
import com.lorrorex.courser.fragment.download.DownloadFragment;
import com.lorrorex.courser.fragment.mylexue.BindPasswordFragment;
import com.lorrorex.courser.fragment.mylexue.BindPhoneFragment;
import com.lorrorex.courser.fragment.mylexue.BindPhoneVerifyFragment;
import com.lorrorex.courser.fragment.mylexue.MyAddressDetailFragment;
import com.lorrorex.courser.fragment.mylexue.MyAddressFragment;
import com.lorrorex.courser.fragment.mylexue.MyFocusCourserFragment;
import com.lorrorex.courser.fragment.mylexue.MyWalletFragment;
import com.lorrorex.courser.fragment.mylexue.MyWalletRechargeHistoryFragment;
import com.lorrorex.courser.fragment.mylexue.SelectCityFragment;
import com.lorrorex.courser.fragment.setting.SettingFragment;
import com.lorrorex.courser.fragment.studycenter.MyCompletedLessonsFragment;
import com.lorrorex.courser.fragment.studycenter.MyStudyLessonsFragment;
import com.lorrorex.courser.fragment.task.MyTaskFragment;
import com.lorrorex.courser.fragment.teacher.TeacherVideoListFragment;
import com.lorrorex.courser.fragment.user.AccountInfoFragment;
import com.lorrorex.courser.fragment.user.FollowTeacherListFragment;
import com.lorrorex.courser.fragment.user.LoginFragment;
import com.lorrorex.courser.fragment.user.ModifyNickNameFragment;
import com.lorrorex.courser.fragment.user.ModifyPasswordFragment;
import com.lorrorex.courser.fragment.user.ModifySchoolFragment;
import com.lorrorex.courser.fragment.user.RegisterFragment;
import com.lorrorex.courser.fragment.user.RegisterSettingFragment;
import com.lorrorex.courser.fragment.user.RegisterVerifyFragment;
import com.lorrorex.courser.fragment.user.ResetPasswordFragment;
import com.lorrorex.courser.fragment.user.ResetPhoneFragment;
import com.lorrorex.courser.fragment.user.ResetVerifyFragment;

public class FragmentFactory {
    /**
     * Codes are not contiguous: 13, 22 and 25 have no case, so createFragment(13) returns null
     * just like createFragment(99).
     */
    public static BaseFragment createFragment(int type) {
        // Stays null unless a case below matches, which is how unknown codes end up returning
        // null.
        BaseFragment fragment = null;
        switch (type) {
            // 用户
            case 1:
                // Each case ends with break; dropping one would fall through and overwrite
                // fragment with the next case's instance.
                fragment = new LoginFragment();
                break;
            case 2:
                fragment = new RegisterFragment();
                break;
            case 3:
                fragment = new ResetPhoneFragment();
                break;
            case 4:
                fragment = new ModifyNickNameFragment();
                break;
            case 5:
                fragment = new ModifyPasswordFragment();
                break;
            case 6:
                fragment = new SettingFragment();
                break;
            case 7:
                fragment = new AccountInfoFragment();
                break;
            case 8:
                fragment = new RegisterVerifyFragment();
                break;
            case 9:
                fragment = new RegisterSettingFragment();
                break;
            case 10:
                fragment = new ModifySchoolFragment();
                break;
            case 11:
                fragment = new ResetVerifyFragment();
                break;
            case 12:
                fragment = new ResetPasswordFragment();
                break;
            case 14:
                fragment = new BindPhoneFragment();
                break;
            case 15:
                fragment = new BindPhoneVerifyFragment();
                break;
            case 16:
                fragment = new BindPasswordFragment();
                break;
            case 17:
                // This is the only case that passes a constructor argument.
                fragment = new MyTaskFragment(true);
                break;
            case 18:
                fragment = new FollowTeacherListFragment();
                break;
            case 19:
                fragment = new MyFocusCourserFragment();
                break;
            case 20:
                fragment = new MyWalletFragment();
                break;
            case 21:
                fragment = new MyWalletRechargeHistoryFragment();
                break;
            case 23:
                // PhotoBrowserFragment sits in this package, so it is the one fragment here that
                // needs no import.
                fragment = new PhotoBrowserFragment();
                break;
            case 24:
                fragment = new TeacherVideoListFragment();
                break;
            case 26:
                fragment = new PublishBulletinFragment();
                break;
            case 27: //下载
                fragment = new DownloadFragment();
                break;
            case 28:
                fragment = new MyStudyLessonsFragment();
                break;
            case 29:
                fragment = new MyCompletedLessonsFragment();
                break;
            case 30:
                fragment = new MyAddressFragment();
                break;
            case 31:
                fragment = new MyAddressDetailFragment();
                break;
            case 32:
                fragment = new SelectCityFragment();
                break;
        }
        // A new object per call, so two calls with the same code give two distinct fragments.
        return fragment;
    }
}
