/*
 * Tree node for one address level: a name, a zipcode and nested child entries.
 */
package com.evdavia.addresspickerlib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressBean implements Serializable {
	
	public String name;
	public String zipcode;
	public List<AddressBean> children = new ArrayList<AddressBean>();

}
