/*
 * Builds a vertical list of payment-method rows from PayEntryPlatItem entries and keeps one of
 * them as the current selection. setPayPlats creates a RechargePayMoneyModeItemView for each
 * recognised plat id and keeps a reference to it per PayType. setPlatEnabled and setCheckedPayPlat
 * find rows through those references. A tap reaches checkListener, which moves the selection
 * through setCheckedPayPlat and then reports the new PayType to the registered
 * PayPlatChangeListener. checkedPayView records the current selection and is what
 * getCheckedPayPlat reads.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.activity.pay.PayType;
import com.lorrorex.courser.model.contact.PayEntryPlatItem;
import com.lorrorex.courser.view.shared.CheckboxBaseItemView;

import java.util.List;

public class MultiPayPlatView extends LinearLayout {
    private List<PayEntryPlatItem> payPlatItems;
    private PayPlatChangeListener mListener;
    private RechargePayMoneyModeItemView aliPayView;
    private RechargePayMoneyModeItemView wxPayView;
    private RechargePayMoneyModeItemView qqWalletView;
    private RechargePayMoneyModeItemView parentPayView;
    private RechargePayMoneyModeItemView checkedPayView;
    /**
     * Runs on every check-change event of a row, and the isChecked argument is not consulted, so
     * any event on an enabled row of a different type moves the selection there. Rows whose status
     * flag is off are ignored, as is the row already selected, so the listener does not fire twice
     * for the same choice.
     */
    private CheckboxBaseItemView.ItemCheckListener checkListener = new CheckboxBaseItemView.ItemCheckListener() {
        @Override
        public void onCheckChanged(View view1, boolean isChecked) {
            if (view1 instanceof RechargePayMoneyModeItemView) {
                RechargePayMoneyModeItemView view = (RechargePayMoneyModeItemView) view1;
                /**
                 * 支付方式没有启用不处理
                 */
                if (!view.isStatusEnabled()) {
                    return;
                }

                /**
                 * 支付方式已经被选中了，不处理
                 */
                if (checkedPayView != null && checkedPayView.getPayType() == view.getPayType()) {
                    return;
                }

                PayType payType = view.getPayType();
                // The selection is updated before the listener is called, so a listener that calls
                // getCheckedPayPlat already sees payType.
                setCheckedPayPlat(payType);
                if (mListener != null) {
                    mListener.onPayPlatChanged(payType);
                }
            }
        }
    };

    /**
     * Only this two-argument constructor is declared, so creating the view requires an
     * AttributeSet, such as layout inflation supplies.
     */
    public MultiPayPlatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Every row shares the single checkListener. Each row is appended as the next child, so rows
     * appear in list order.
     */
    private RechargePayMoneyModeItemView createPayView(PayEntryPlatItem payPlatItem, boolean isChecked) {
        RechargePayMoneyModeItemView payView = new RechargePayMoneyModeItemView(getContext());
        payView.setData(payPlatItem);
        payView.setCheckListener(checkListener);
        payView.setChecked(isChecked);
        this.addView(payView);
        return payView;
    }

    /**
     * Plat id 1 fills aliPayView, 2 fills wxPayView, 4 fills qqWalletView and 5 fills
     * parentPayView; null entries and any other id create no row. A repeated id creates another
     * row, and the field keeps only the latest one. Rows are added after any existing children.
     * The last row created gets the last-item flag: for ids [2, 3, 1], rows are made for 2 and 1,
     * and the id-1 row is flagged.
     */
    private void createPayViews() {
        if (payPlatItems != null && payPlatItems.size() > 0) {
            RechargePayMoneyModeItemView lastPayView = null;
            for (PayEntryPlatItem payPlatItem : payPlatItems) {
                if(payPlatItem == null) continue;
                if (payPlatItem.getPlatId() == 1) {
                    aliPayView = createPayView(payPlatItem, false);
                    lastPayView = aliPayView;
                } else if (payPlatItem.getPlatId() == 2) {
                    wxPayView = createPayView(payPlatItem, false);
                    lastPayView = wxPayView;
                } else if (payPlatItem.getPlatId() == 4) {
                    qqWalletView = createPayView(payPlatItem, false);
                    lastPayView = qqWalletView;
                } else if (payPlatItem.getPlatId() == 5) {
                    parentPayView = createPayView(payPlatItem, false);
                    lastPayView = parentPayView;
                }
            }

            if (lastPayView != null) {
                lastPayView.setIsLastItem(true);
            }
        }
    }

    /**
     * Checks the first child row, in child order, whose status flag is on, and records it as the
     * selection. If no row qualifies, nothing changes. The change listener is not notified.
     */
    public void syncCheckedView() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof RechargePayMoneyModeItemView) {
                RechargePayMoneyModeItemView payView = (RechargePayMoneyModeItemView) view;
                if (payView.isStatusEnabled()) {
                    payView.setChecked(true);
                    checkedPayView = payView;
                    break;
                }
            }
        }
    }

    /**
     * 启用支付方式
     */
    public void setPlatEnabled(PayType payType, boolean isEnabled) {
        RechargePayMoneyModeItemView payView = null;
        // Switching on a null payType throws NullPointerException, so callers must pass a type. A
        // type whose row was never created leaves payView null, and nothing changes.
        switch (payType) {
            case AliPay:
                payView = aliPayView;
                break;
            case WxPay:
                payView = wxPayView;
                break;
            case QQWallet:
                payView = qqWalletView;
                break;
            case ParentPay:
                payView = parentPayView;
                break;
        }

        if (payView != null) {
            payView.setStatusEnable(isEnabled);
        }
    }

    public void setPayPlats(List<PayEntryPlatItem> payPlats) {
        this.payPlatItems = payPlats;
        createPayViews();
    }

    /**
     * 获取选中的支付方式
     */
    public PayType getCheckedPayPlat() {
        if (checkedPayView == null) return null;
        return checkedPayView.getPayType();
    }

    /**
     * Checks the new row first, then unchecks the previous one if it is a different row, then records the new one. A null
     * type, or a type with no row, clears the selection. The new row is checked only if its View
     * enabled flag is set, which is separate from isStatusEnabled.
     */
    public void setCheckedPayPlat(PayType payType) {
        RechargePayMoneyModeItemView payView = null;
        if (payType != null) {
            switch (payType) {
                case AliPay:
                    payView = aliPayView;
                    break;
                case WxPay:
                    payView = wxPayView;
                    break;
                case QQWallet:
                    payView = qqWalletView;
                    break;
                case ParentPay:
                    payView = parentPayView;
                    break;
            }
            if (payView!=null && payView.isEnabled()) {
                payView.setChecked(true);
            }
        }

        if (checkedPayView != null && checkedPayView != payView) {
            checkedPayView.setChecked(false); // 取消选中状态
        }

        checkedPayView = payView;
    }

    public void setOnPayPlatChangeListener(PayPlatChangeListener listener) {
        mListener = listener;
    }

    public interface PayPlatChangeListener {
        void onPayPlatChanged(PayType payType);
    }
}
