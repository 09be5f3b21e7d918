/*
 * One postal address of the user; is_default equal to 1 marks the default address, and any other
 * value, including 0, does not.
 */
package com.lorrorex.courser.model.contact;

/**
 * 用户地址信息
 * 
 */
public class MyAddressInfo extends ContractBase {
	public String name;
	public String province;
	public String city;
	public String area;
	public String address;
	public int is_default;
	public int address_id;

	public String mobile;
	public String post_code;

	public boolean isDetault() {
		return is_default == 1 ? true : false;
	}
}
