/*
 * Shows the password-change layout and nothing more. onCreateView inflates it, and the fragment
 * adds no listeners, requests or state of its own.
 */
package com.lorrorex.courser.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.xshchkt.R;

/**
 * 密码修改界面。
 * <p/>
 */
public class ModifyPasswordFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment host adds the returned view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_modifypasswordfragment, container, false);
        return rootView;
    }
}
