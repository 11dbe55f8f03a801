/*
 * Search form whose filters go to MingLuListActivity. hy, lx, sf and zc values are each picked in
 * MingLuTypeListActivity and come back through onActivityResult, and the area comes from
 * AdressDialog. The area list is parsed from the address.xml asset on a background thread and
 * given to the dialog when parsing completes. Pressing find passes every current filter and the
 * typed name as intent extras.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.ui.fragment.AdressDialog;
import com.evdavia.addresspickerlib.AddressBean;
import com.evdavia.addresspickerlib.AddressPickerView;
import com.evdavia.addresspickerlib.XmlParserHandler;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MingLuActivity extends BaseActivity {
    private ImageView backImg;
    private EditText editText;
    private TextView hyTv;
    private TextView lxTv;
    private TextView sfTv;
    private TextView zcTv;
    private TextView findTv;
    private TextView dqTv;

    /**
     * The ids start empty, so find sends "" for any filter not picked. The three area codes stay
     * null until an area is confirmed.
     */
    private String hyId="";
    private String lxId="";
    private String sfId="";
    private String zcId="";
    private String provinceCode;
    private String cityCode;
    private String countyCode;
    private AdressDialog adressDialog;
    private List<AddressBean> addressBeanList;
    /**
     * Single-thread executor that runs only LoadXmlTask.
     */
    ExecutorService exec;

    @Override
    protected int getLayout() {
        return R.layout.activity_ming_lu;
    }

    @Override
    protected void initView() {
        backImg=bindView(R.id.ming_lu_back);
        hyTv=bindView(R.id.ming_lu_hy);
        lxTv=bindView(R.id.ming_lu_lx);
        sfTv=bindView(R.id.ming_lu_sf);
        findTv=bindView(R.id.ming_lu_find);
        editText=bindView(R.id.editText);
        dqTv=bindView(R.id.ming_lu_dq);
        zcTv=bindView(R.id.ming_lu_zc);
        adressDialog=new AdressDialog();
    }

    @Override
    protected void initData() {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // One core and one maximum thread with an unbounded queue, so the task runs on its own
        // thread apart from the shared AsyncTask executor.
        exec = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
        new LoadXmlTask().executeOnExecutor(exec);
        // The task already handed over still runs; the thread ends after it.
        exec.shutdown();
        // Confirming a pick shows the address text, keeps the three codes for the find intent and
        // closes the dialog.
        adressDialog.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {

            @Override
            public void onSureClick(String address, String provinceCode, String cityCode, String countyCode) {
                dqTv.setText(address);
                MingLuActivity.this.provinceCode = provinceCode;
                MingLuActivity.this.cityCode = cityCode;
                MingLuActivity.this.countyCode = countyCode;
                adressDialog.dismiss();
            }
        });
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dqTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If parsing has not finished yet, the dialog is shown before any address list has
                // been set on it.
                adressDialog.show(getSupportFragmentManager(),"dialog");
            }
        });
        hyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MingLuActivity.this,MingLuTypeListActivity.class);
                intent.putExtra("type","hy");
                // All four pickers use request code 99. onActivityResult tells them apart by
                // result code instead.
                startActivityForResult(intent,99);
            }
        });
        lxTv.setOnClickListener(v -> {
            Intent intent=new Intent(MingLuActivity.this,MingLuTypeListActivity.class);
            intent.putExtra("type","lx");
            startActivityForResult(intent,99);
        });
        zcTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MingLuActivity.this,MingLuTypeListActivity.class);
                intent.putExtra("type","zc");
                startActivityForResult(intent,99);
            }
        });
        sfTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MingLuActivity.this,MingLuTypeListActivity.class);
                intent.putExtra("type","sf");
                startActivityForResult(intent,99);
            }
        });
        findTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MingLuActivity.this,MingLuListActivity.class);
                intent.putExtra("hyId",hyId);//行业Id
                intent.putExtra("lxId",lxId);//类型内Id
                intent.putExtra("sfId",sfId);//身份Id
                intent.putExtra("zcId",zcId);
                intent.putExtra("province",provinceCode);
                intent.putExtra("city",cityCode);
                intent.putExtra("county",countyCode);
                // The typed name is read at tap time, so it may be empty.
                intent.putExtra("name",editText.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 1 fills hy, 2 fills lx, 3 fills sf and 11 fills zc, while 0 only logs that
        // nothing was picked. For example, a zc pick returning 11 sets zcTv and zcId. Any other
        // code is ignored.
        if(requestCode==99){
            if(resultCode==1){
                hyTv.setText(intent.getStringExtra("name"));
                hyId=intent.getStringExtra("id");
            }else if(resultCode==2){
                lxTv.setText(intent.getStringExtra("name"));
                lxId=intent.getStringExtra("id");
            }else if(resultCode==3){
                sfTv.setText(intent.getStringExtra("name"));
                sfId=intent.getStringExtra("id");
            }else if(resultCode==0){
                Log.i("=====","啥也没选择啊");
            }else if(resultCode==11){
                zcTv.setText(intent.getStringExtra("name"));
                zcId=intent.getStringExtra("id");
            }
        }
    }


    /**
     * Parses on the executor thread and hands the result to onPostExecute, which runs on the main
     * thread.
     */
    private class LoadXmlTask extends AsyncTask<Void, Void, List<AddressBean>> {

        @Override
        protected List<AddressBean> doInBackground(Void... params) {
            try {
                // The stream is closed only when parsing succeeds, because close follows parse
                // inside the same try.
                InputStream inputStream = getApplicationContext().getAssets().open("address.xml");
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();
                XmlParserHandler handler = new XmlParserHandler();
                saxParser.parse(inputStream, handler);
                inputStream.close();
                // The field is written from the background thread. On any Throwable it keeps its
                // earlier value, null at first, and the error is only printed.
                addressBeanList = handler.getDataList();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return addressBeanList;
        }

        @Override
        protected void onPostExecute(List<AddressBean> provinceList) {
            // A null or empty list leaves the dialog without data.
            if (provinceList != null && provinceList.isEmpty() == false) {
                adressDialog.setAddressBeanList(provinceList);
            }

        }
    }
}
