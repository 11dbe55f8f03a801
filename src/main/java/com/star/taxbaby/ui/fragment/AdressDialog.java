/*
 * Bottom-anchored dialog that hosts an address picker. Callers hand it the address list and a
 * confirm listener through the setters before it is shown. onCreateView then feeds both into the
 * picker and pins the dialog window to the bottom edge at full width.
 */
package com.star.taxbaby.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.star.taxbaby.R;
import com.evdavia.addresspickerlib.AddressBean;
import com.evdavia.addresspickerlib.AddressPickerView;

import java.util.List;

public class AdressDialog extends DialogFragment {

    private List<AddressBean> addressBeanList;
    AddressPickerView apvAddress;

    public void setAddressBeanList(List<AddressBean> addressBeanList) {
        this.addressBeanList = addressBeanList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle only takes effect if it is called before the dialog is created, and creation
        // happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bottom_dialog);  //设置style
        super.onCreate(savedInstanceState);
    }

    private AddressPickerView.OnAddressPickerSureListener listener;

    public void setOnAddressPickerSure(AddressPickerView.OnAddressPickerSureListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pick_address, container, false);
        apvAddress = v.findViewById(R.id.apvAddress);
        // The list and listener are read only here, so setting them after the view exists does not
        // change the picker already shown.
        apvAddress.initData(addressBeanList);
        apvAddress.setOnAddressPickerSure(listener);
        // getDialog() returns a dialog only when the fragment is shown as one; its window is then
        // placed at the bottom, stretched across the width.
        Window window = this.getDialog().getWindow();
        window.getAttributes().gravity = (Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        return v;
    }

    public List<AddressBean> getAddressBeanList() {
        return addressBeanList;
    }
}
