/*
 * Holds the user's address list and applies paged loads, inserts, edits and deletes to it in
 * place. addOrUpgrade and removeMyAddress(int) match entries by address_id, whereas addMore and
 * removeMyAddress(MyAddressInfo) rely on the address objects' equals.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户我的地址信息类
 * 
 * 
 */
public class MyAddressData extends ContractBase {
	public List<MyAddressInfo> addresses;

	public void addMore(MyAddressData mData) {
		if (mData != null && mData.addresses != null) {
			if (addresses == null || addresses.size() == 0) {
				addresses = mData.addresses;
			} else {
				for (MyAddressInfo item : mData.addresses) {
					if (!addresses.contains(item)) {
						addresses.add(item);
					}
				}
			}
		}
	}

	public void addOrUpgrade(MyAddressInfo address) {
		if (addresses == null || addresses.size() == 0) {
			addresses = new ArrayList<MyAddressInfo>();
			addresses.add(address);
		} else {
			// Replacing the entry at the found index keeps an edited address in its original list
			// position; an address_id that is not found is appended at the end.
			int position = -1;
			for (int i = 0; i < addresses.size(); i++) {
				MyAddressInfo existAddress = addresses.get(i);
				if (existAddress.address_id == address.address_id) {
					position = i;
					break;
				}
			}
			if (position > -1) {
				addresses.remove(position);
				addresses.add(position, address);
			} else {
				addresses.add(address);
			}
		}
	}

	public int getCurrentSize() {
		return addresses == null ? 0 : addresses.size();
	}

	public void clear() {
		if (addresses != null) {
			addresses.clear();
		}
	}

	public void removeMyAddress(int id) {
		int position = -1;
		for (int i = 0; i < addresses.size(); i++) {
			MyAddressInfo existAddress = addresses.get(i);
			if (existAddress.address_id == id) {
				position = i;
				break;
			}
		}
		if (position > -1) {
			addresses.remove(position);
		}
	}

	public void removeMyAddress(MyAddressInfo address) {
		if (address != null && addresses != null && addresses.contains(address)) {
			addresses.remove(address);
		}
	}

	/**
	 * Sets is_default to 0 on every address, so isDetault returns false for all of them until one
	 * is set to 1 again.
	 */
	public void resetDefualt() {
		if (addresses != null) {
			for (MyAddressInfo address : addresses) {
				address.is_default = 0;
			}
		}
	}
}
