/*
 * Once READ_CONTACTS is granted, load() reads every phone entry, normalises its number and groups
 * entries in a TreeMap by the first letter of the name's pinyin, so groups come out sorted with
 * '#' before 'A'. The flat contacts list puts a header row per letter before its entries. The same
 * list backs both the adapter and the click handler, so positions match. Denying the permission
 * closes the screen.
 */
package com.star.taxbaby.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.ContactEntity;
import com.star.taxbaby.ui.adapter.MyBaseAdapter;
import com.star.taxbaby.ui.pinyin.CharacterParser;
import com.star.taxbaby.view.IndexView;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 手机联系人：按拼音首字母分组（组头是只有字母的一行），右侧字母条跳转；点一行按手机号查找好友。
 */
public class ContactActivity extends BaseActivity {
    private ImageView backImg;
    private ListView listView;
    private IndexView indexView;
    /**
     * Shared by the adapter and the click handler; final so both keep the same instance, which
     * load() refills in place.
     */
    private final List<ContactEntity> contacts = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_contact;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.contact_back);
        listView = bindView(R.id.contact_lv);
        indexView = bindView(R.id.contact_index);
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows have an empty phone, so this check also makes taps on a letter header do
            // nothing.
            String phone = contacts.get(position).getContact_phone();
            if (phone == null || phone.isEmpty())
                return;
            Intent intent = new Intent(this, SearchListActivity.class);
            intent.putExtra("cellphone", phone);
            startActivity(intent);
        });
    }

    @Override
    protected void initData() {
        AndPermission.with(this)
                .permission(Manifest.permission.READ_CONTACTS)
                .onGranted(p -> load())
                .onDenied(p -> finish())
                .start();
    }

    private void load() {
        TreeMap<String, List<ContactEntity>> groups = new TreeMap<>();
        // The phone table gives one row per number, so a person with two numbers appears twice.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            ContactEntity contact = new ContactEntity();
            contact.setContact_name(cursor.getString(0) == null ? "" : cursor.getString(0));
            // Strips every non-digit, then drops a leading 86 only when exactly 11 digits follow:
            // "+86 138-0000-0000" becomes 13800000000, while the 10-digit "8612345678" stays
            // unchanged.
            contact.setContact_phone(cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D", "").replaceFirst("^86(?=\\d{11}$)", ""));
            String spelling = CharacterParser.getInstance().getSpelling(contact.getContact_name()).toUpperCase();
            // Names whose spelling starts with anything but A to Z, including empty names, go to
            // the '#' group.
            String letter = spelling.length() > 0 && spelling.charAt(0) >= 'A' && spelling.charAt(0) <= 'Z' ? spelling.substring(0, 1) : "#";
            if (!groups.containsKey(letter))
                groups.put(letter, new ArrayList<>());
            groups.get(letter).add(contact);
        }
        if (cursor != null)
            cursor.close();
        // Cleared first so a second load replaces the list instead of appending duplicates.
        contacts.clear();
        for (String letter : groups.keySet()) {
            // Header rows reuse ContactEntity with the letter as the name and an empty phone,
            // which is how the click handler tells them apart.
            ContactEntity header = new ContactEntity();
            header.setContact_name(letter);
            header.setContact_phone("");
            contacts.add(header);
            contacts.addAll(groups.get(letter));
        }
        listView.setAdapter(new MyBaseAdapter(contacts, this));
        indexView.setListView(listView);
    }
}
