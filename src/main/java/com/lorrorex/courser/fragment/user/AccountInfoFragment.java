/*
 * Shows two account rows. The nickname row opens the nickname editor, and the password row starts
 * RegisterAndLoginActivity with typeKey 5. onCreateView binds both rows, and onActivityCreated,
 * which runs after that, attaches their click listeners.
 */
package com.lorrorex.courser.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.OnViewClickListener;
import com.lorrorex.courser.view.widget.TwoTextViewWithArrowUseAttrs;
import com.lorrorex.xshchkt.R;

/**
 * 账号详细信息界面。
 * <p/>
 */
public class AccountInfoFragment extends BaseFragment implements View.OnClickListener {
    private TwoTextViewWithArrowUseAttrs nicknameView;

    private TwoTextViewWithArrowUseAttrs passwordView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listeners are attached here. The row fields are already bound because onCreateView
        // runs before onActivityCreated.
        nicknameView.setListener(new OnViewClickListener() {

            @Override
            public void onClick(View view) {
                ActivityNavigator.openNickName(getHostActivity());
            }
        });

        passwordView.setListener(new OnViewClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity(), RegisterAndLoginActivity.class);
                intent.putExtra("typeKey", 5);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Performs the same two navigations, chosen by view id, for any view that has this
        // fragment set as its click listener.
        int id = v.getId();
        switch (id) {
            case R.id.nickname:
                ActivityNavigator.openNickName(getHostActivity());
                break;

            case R.id.password:
                Intent intent = new Intent(getHostActivity(), RegisterAndLoginActivity.class);
                intent.putExtra("typeKey", 5);
                startActivity(intent);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment host adds the returned
        // view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_user_accountinfofragment, container, false);

        nicknameView = (TwoTextViewWithArrowUseAttrs) view.findViewById(R.id.nickname);
        passwordView = (TwoTextViewWithArrowUseAttrs) view.findViewById(R.id.password);

        return view;
    }


}
