/*
 * Lists shipping addresses with default addresses first. setData and addAddress both store into
 * addressData, sort it and refresh the view; removeAddress deletes by position and refreshes
 * without re-sorting. Rows are AddressItemView items. When a selection is recorded in GlobalData,
 * each row is checked if its address id matches the selected one.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.MyAddressData;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.view.mylexue.AddressItemView;
import com.lorrorex.xshchkt.R;

import java.util.Collections;
import java.util.Comparator;

public class AddressAdapter extends DataAdapter<MyAddressData> {

    private LayoutInflater inflater;
    /**
     * Addresses are kept here, not in the inherited data. setData stores into this field and
     * every getter reads from it.
     */
    private MyAddressData addressData;

    public AddressAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 排排顺序， 默认收货地址在前
     */
    private void sortAddresses() {
        // Sorting runs only when there is at least one address and the list exists. The comparator
        // puts default addresses before the others.
        if (getCount() > 0 && addressData.addresses != null) {
            // getCount runs first and returns 0 for null addressData, so this is never reached
            // without data. Collections.sort is stable, so [A, B(default), C] becomes [B, A, C],
            // keeping the original order within each group.
            Collections.sort(addressData.addresses, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareAddresses((MyAddressInfo) lhs, (MyAddressInfo) rhs);
                }

                public int compareAddresses(MyAddressInfo lhs, MyAddressInfo rhs) {
                    // Equal flags compare as 0, which keeps the relative order under the stable
                    // sort.
                    if (lhs.isDetault() == rhs.isDetault()) {
                        return 0;
                    }
                    return lhs.isDetault() ? -1 : 1;
                }

            });

        }
    }

    /**
     * 删除收货地址
     *
     * @param position
     */
    public void removeAddress(int position) {
        // With no data yet, removal does nothing.
        if (addressData != null) {
            addressData.removeMyAddress(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setData(MyAddressData data) {
        // The inherited data is left untouched; only addressData is read afterwards.
        addressData = data;

        sortAddresses();

        notifyDataSetChanged();
    }

    public void addAddress(MyAddressInfo info) {
        // Creates the holder on first use, so adding works before any setData.
        if (addressData == null) {
            addressData = new MyAddressData();
        }

        // resetDefualt runs before addOrUpgrade, so an incoming default is applied after the
        // existing entries are reset; a null info skips this step.
        if (info != null && info.isDetault()) {
            addressData.resetDefualt();
        }

        addressData.addOrUpgrade(info);

        // Re-sorting after the add moves a new default address to the top.
        sortAddresses();

        notifyDataSetChanged();
    }

    public MyAddressInfo getAddress(int position) {
        // Reads addresses directly; valid positions come from getCurrentSize in getCount.
        return addressData == null ? null : addressData.addresses.get(position);
    }

    @Override
    public int getCount() {

        return addressData == null ? 0 : addressData.getCurrentSize();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AddressItemView view;
        if (convertView == null) {
            view = (AddressItemView) inflater.inflate(R.layout.view_order_address_list_item, null);
        } else {
            view = (AddressItemView) convertView;
        }

        MyAddressInfo address = getAddress(position);
        view.setData(address);
        // With no recorded selection, setChecked is not called.
        if (GlobalData.getInstance().isSelectedAddress()) {
            view.setChecked(address.address_id == GlobalData.getInstance().getSelectedAddressId());
        }

        return view;
    }
}
