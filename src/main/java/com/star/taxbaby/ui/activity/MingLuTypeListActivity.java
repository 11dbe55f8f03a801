/*
 * Shows a single-choice list for the category named by the "type" extra and returns the tapped row
 * to the caller as "name" and "id" extras. The hy, qx and ks types fetch their rows through a
 * one-thread NoHttp queue. A shared listener parses each reply into entity. The pc type fetches
 * batch numbers through NoHttpRequestManager, and every other type builds a fixed ContactEntity
 * list in place. The item click listener reads back from entity or entityList, whichever that type
 * filled, so it must switch on the same type strings as initData. Each type finishes with its own
 * result code, while back returns 0.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.ContactEntity;
import com.star.taxbaby.entity.IndustryListEntity;
import com.star.taxbaby.ui.adapter.MingLuTypeListLvAdapter;
import com.star.taxbaby.ui.adapter.MingLuTypeListLvTwoAdapter;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MingLuTypeListActivity extends BaseActivity {

    /**
     * What codes attached to each queued request so the single onResponseListener can tell which
     * of the three network types a reply belongs to; they must stay distinct from one another.
     */
    private static final int NOHTTP_HY = 1;
    private static final int NOHTTP_QX = 2;
    private static final int NOHTTP_KS = 3;
    private ImageView backImg;
    private String token;
    private ListView listView;
    /**
     * Category key from the launching intent. It decides both how the rows are loaded in initData
     * and which result code a tap returns in initListener.
     */
    private String type;
    /**
     * Code sent as swjgDm, used only by the ks type.
     */
    private String qxId;
    private MingLuTypeListLvAdapter adapter;
    private MingLuTypeListLvTwoAdapter twoAdapter;
    private RequestQueue requestQueue;
    /**
     * Parsed reply shared by the hy, qx and ks types. The click listener reads the industry,
     * bureau or department list from it by row position, so it holds usable data only after
     * onSucceed has run.
     */
    private IndustryListEntity entity;
    private ContactEntity contactEntity;
    /**
     * Rows of the fixed lists and of the pc batch list. The clicked row position indexes straight
     * into it, so its order must match what the adapter shows.
     */
    private List<ContactEntity> entityList;

    @Override
    protected void initView() {
        // Views bound here are used by initData and initListener, so those must run after
        // initView.
        backImg = bindView(R.id.ming_lu_type_list_back);
        listView = bindView(R.id.ming_lu_type_list_lv);
    }

    @Override
    protected void initData() {
        // Token from preferences, sent with the qx and ks requests and hashed into their sign; the
        // hy request sends no token.
        token = PreferencesUtils.getSharePreStr(this, "token");
        // Queue with one worker thread, so its requests run one at a time; every reply goes to
        // onResponseListener, keyed by the what code given to add.
        requestQueue = NoHttp.newRequestQueue(1);
        type = getIntent().getStringExtra("type");
        qxId = getIntent().getStringExtra("qxId");
        // Taken once so the timestamp sent as a parameter is the very value hashed into the sign
        // of the same request.
        long time = DataUtils.getTimeStamp();
        switch (type) {
            case "hy":
                // The industry list request carries no parameters and no signature.
                Request<String> industryRequest = NoHttp.createStringRequest("https://www.taxservice.example/SBB/client/systemCommonApp/findIndustryList", RequestMethod.POST);
                requestQueue.add(NOHTTP_HY, industryRequest, onResponseListener);
                break;
            case "qx":
                Request<String> bureauRequest = NoHttp.createStringRequest("https://www.taxservice.example/SBB/client/taxpayerCommonApp/findTaxBureauByTaxagent", RequestMethod.POST);
                bureauRequest.add("token", token);
                bureauRequest.add("timestamp", time);
                // The sign is the 32-character MD5 of the parameters in alphabetical key order
                // with the salt last. For token abc and timestamp 123, the hashed text is
                // timestamp=123&token=abc&__salt__= followed by the salt. A different value or key
                // order gives a different hash.
                String bureauSign = MD5.get32MD5Str("timestamp=" + time + "&token=" + token +
                        "&__salt__=" + "YOUR_SALT_HERE");
                bureauRequest.add("sign", bureauSign);
                requestQueue.add(NOHTTP_QX, bureauRequest, onResponseListener);
                break;
            case "ks":
                // With an empty or missing qxId, no request is queued and the list stays empty.
                if (!TextUtils.isEmpty(qxId)) {
                    Request<String> departmentRequest = NoHttp.createStringRequest("https://www.taxservice.example/SBB/client/taxpayerCommonApp/findDepartmentByBureau", RequestMethod.POST);
                    departmentRequest.add("token", token);
                    departmentRequest.add("timestamp", time);
                    departmentRequest.add("swjgDm", qxId);
                    // Same signing scheme with swjgDm added. Being alphabetically first, it leads
                    // the string: swjgDm=<qxId>&timestamp=<time>&token=<token>&__salt__=<salt>.
                    String departmentSign = MD5.get32MD5Str("swjgDm=" + qxId + "&timestamp=" + time + "&token=" +
                            token + "&__salt__=" + "YOUR_SALT_HERE");
                    departmentRequest.add("sign", departmentSign);
                    requestQueue.add(NOHTTP_KS, departmentRequest, onResponseListener);
                }
                break;
            // In the fixed lists, each entry's name is the row text and its number is the id
            // handed back to the caller, so these numbers are exactly the values the caller
            // receives.
            case "lx":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("一般纳税人");
                contactEntity.setNumber("1");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("小规模纳税人");
                contactEntity.setNumber("2");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "sf":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("法人");
                contactEntity.setNumber("1");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("财务人员");
                contactEntity.setNumber("2");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("办税人员");
                contactEntity.setNumber("3");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("购票人员");
                contactEntity.setNumber("4");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("税务代理人");
                contactEntity.setNumber("5");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "noticeTz":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("税务通知");
                contactEntity.setNumber("1");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("政策推送");
                contactEntity.setNumber("2");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "zc":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("已注册");
                contactEntity.setNumber("1");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("未注册");
                // The second entry here is coded 0 rather than 2, and the caller receives "0" as
                // the id.
                contactEntity.setNumber("0");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "noticeCb":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("催报");
                // Codes for this type are the letters cb and cj rather than digits; the caller
                // gets them as the id string.
                contactEntity.setNumber("cb");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("催缴");
                contactEntity.setNumber("cj");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "tsywqylx":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("重点税源企业");
                contactEntity.setNumber("1");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("千户集团企业");
                contactEntity.setNumber("2");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("出口退税企业");
                contactEntity.setNumber("3");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("科技型中小企业");
                contactEntity.setNumber("4");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "zdsyszqylx":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("增值税省级重点监控企业");
                contactEntity.setNumber("1");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("增值税市级重点监控企业");
                contactEntity.setNumber("2");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("增值税区级重点监控企业");
                contactEntity.setNumber("3");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("企业所得税省级重点监控企业");
                contactEntity.setNumber("4");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("企业所得税市级重点监控企业");
                contactEntity.setNumber("5");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("企业所得税区级重点监控企业");
                contactEntity.setNumber("6");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "xydj":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                // For this type the shown text and the returned id are the same letter, A through
                // D.
                contactEntity.setName("A");
                contactEntity.setNumber("A");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("B");
                contactEntity.setNumber("B");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("C");
                contactEntity.setNumber("C");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("D");
                contactEntity.setNumber("D");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            case "smrz":
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();
                contactEntity.setName("是");
                contactEntity.setNumber("1");
                entityList.add(contactEntity);
                contactEntity = new ContactEntity();
                contactEntity.setName("否");
                contactEntity.setNumber("0");
                entityList.add(contactEntity);
                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                listView.setAdapter(twoAdapter);
                break;
            // Batch numbers come from the server instead of a fixed list, and the source extra
            // from the launching intent is forwarded as a parameter. This request goes through
            // NoHttpRequestManager, not requestQueue, so stopping the queue in onDestroy does not
            // reach it.
            case "pc":// 批次
                entityList = new ArrayList<>();
                contactEntity = new ContactEntity();

                NoHttpRequestManager.addRequest(RequestParams.builder()
                        .what(NoHttpRequestResultHandler.BATCH_LIST)
                        .url("https://www.taxservice.example/SBB/client/taxagentNoticeApp/findBatchList")
                        .withParam("source", getIntent().getStringExtra("source"))
                        .build())
                        .runOnUI()
                        .success(response -> {
                            // Rows are appended to the entityList created above, and the adapter
                            // is attached only after the loop, so the list shows nothing until a
                            // successful reply. On an unsuccessful result, only the server message
                            // is toasted and the list stays empty.
                            RequestResultParser parser = RequestResultParser.parse(response.get());
                            if (parser.result()) {
                                List<Map> list = (List<Map>) parser.get("batchList");
                                for (Map m : list) {
                                    ContactEntity c = new ContactEntity();
                                    // pch is read as a Double and truncated to an int, so 12.0
                                    // becomes "12". That string serves both as the shown name and
                                    // as the returned id.
                                    c.setName(((Double)m.get("pch")).intValue() + "");
                                    c.setNumber(((Double)m.get("pch")).intValue() + "");
                                    entityList.add(c);
                                }
                                twoAdapter = new MingLuTypeListLvTwoAdapter(entityList);
                                listView.setAdapter(twoAdapter);
                            } else Toast.makeText(this, parser.message(), Toast.LENGTH_SHORT).show();
                        });

                break;
        }
    }

    @Override
    protected void initListener() {
        // Back returns result code 0 with no data, so the caller can tell a cancel from a choice.
        backImg.setOnClickListener(v -> {
            setResult(0);
            finish();
        });
        // Each type answers with its own result code and the same two extras, name and id, so the
        // caller dispatches on the code. The codes are hy 1, lx 2, sf 3, noticeTz 4, xydj 5, smrz
        // 6, pc 7, noticeCb 8, zc 11, tsywqylx 111, zdsyszqylx 222, qx 333 and ks 444. Every type
        // loaded in initData has a case here, so a new type needs both.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            switch (type) {
                case "hy":
                    Intent intent = new Intent();
                    // Indexes the parsed industry list by row position, assuming the adapter shows
                    // that list in the same order. No row can be tapped before the reply arrives,
                    // because the ListView has no adapter until onSucceed sets one.
                    intent.putExtra("name", entity.getData().getIndustryList().get(position).getName());
                    intent.putExtra("id", entity.getData().getIndustryList().get(position).getId());
                    setResult(1, intent);
                    finish();
                    break;
                case "lx":
                    Intent intent1 = new Intent();
                    // Fixed-list and pc types return the entry's name and its number code as the
                    // id.
                    intent1.putExtra("name", entityList.get(position).getName());
                    intent1.putExtra("id", entityList.get(position).getNumber());
                    setResult(2, intent1);
                    finish();
                    break;
                case "sf":
                    Intent intent2 = new Intent();
                    intent2.putExtra("name", entityList.get(position).getName());
                    intent2.putExtra("id", entityList.get(position).getNumber());
                    setResult(3, intent2);
                    finish();
                    break;
                case "zc":
                    Intent intent3 = new Intent();
                    intent3.putExtra("name", entityList.get(position).getName());
                    intent3.putExtra("id", entityList.get(position).getNumber());
                    setResult(11, intent3);
                    finish();
                    break;
                case "noticeTz":
                    Intent intent4 = new Intent();
                    intent4.putExtra("name", entityList.get(position).getName());
                    intent4.putExtra("id", entityList.get(position).getNumber());
                    setResult(4, intent4);
                    finish();
                    break;
                case "noticeCb":
                    Intent intent5 = new Intent();
                    intent5.putExtra("name", entityList.get(position).getName());
                    intent5.putExtra("id", entityList.get(position).getNumber());
                    setResult(8, intent5);
                    finish();
                    break;
                case "xydj":
                    Intent intent6 = new Intent();
                    intent6.putExtra("name", entityList.get(position).getName());
                    intent6.putExtra("id", entityList.get(position).getNumber());
                    setResult(5, intent6);
                    finish();
                    break;
                case "smrz":
                    Intent intent7 = new Intent();
                    intent7.putExtra("name", entityList.get(position).getName());
                    intent7.putExtra("id", entityList.get(position).getNumber());
                    setResult(6, intent7);
                    finish();
                    break;
                case "pc":
                    Intent intent8 = new Intent();
                    intent8.putExtra("name", entityList.get(position).getName());
                    intent8.putExtra("id", entityList.get(position).getNumber());
                    setResult(7, intent8);
                    finish();
                    break;
                case "tsywqylx":
                    Intent intent9 = new Intent();
                    intent9.putExtra("name", entityList.get(position).getName());
                    intent9.putExtra("id", entityList.get(position).getNumber());
                    setResult(111, intent9);
                    finish();
                    break;
                case "zdsyszqylx":
                    Intent intent10 = new Intent();
                    intent10.putExtra("name", entityList.get(position).getName());
                    intent10.putExtra("id", entityList.get(position).getNumber());
                    setResult(222, intent10);
                    finish();
                    break;
                case "qx":
                    Intent intent11 = new Intent();
                    // Bureau rows return swjgMc as the name and swjgDm as the id; the ks request
                    // sends its qxId under this same swjgDm key.
                    intent11.putExtra("name", entity.getData().getTaxBureauList().get(position).getSwjgMc());
                    intent11.putExtra("id", entity.getData().getTaxBureauList().get(position).getSwjgDm());
                    setResult(333, intent11);
                    finish();
                    break;
                case "ks":
                    Intent intent12 = new Intent();
                    // Department rows return the same two fields as bureau rows, read from the
                    // department list of the parsed reply.
                    intent12.putExtra("name", entity.getData().getDepartmentList().get(position).getSwjgMc());
                    intent12.putExtra("id", entity.getData().getDepartmentList().get(position).getSwjgDm());
                    setResult(444, intent12);
                    finish();
                    break;
            }
        });
    }

    /**
     * Shared listener for the three requests on requestQueue. Only onSucceed does any work, so a
     * failed request leaves the list empty.
     */
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Logs the raw reply body before it is parsed.
            Log.d("http", response.get());
            // All three replies parse into the same IndustryListEntity class, and the mode string
            // passed to the adapter matches the list the click listener later reads for that type
            // (industry, bureau or department).
            if (what == NOHTTP_HY) {
                entity = new IndustryListEntity();
                Gson gson = new Gson();
                entity = gson.fromJson(response.get(), IndustryListEntity.class);
                adapter = new MingLuTypeListLvAdapter(entity, "hy");
                listView.setAdapter(adapter);
            } else if (what == NOHTTP_QX) {
                entity = new IndustryListEntity();
                Gson gson = new Gson();
                entity = gson.fromJson(response.get(), IndustryListEntity.class);
                adapter = new MingLuTypeListLvAdapter(entity, "qx");
                listView.setAdapter(adapter);
            } else if (what == NOHTTP_KS) {
                entity = new IndustryListEntity();
                Gson gson = new Gson();
                entity = gson.fromJson(response.get(), IndustryListEntity.class);
                adapter = new MingLuTypeListLvAdapter(entity, "ks");
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void onFinish(int what) {

        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_ming_lu_type_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so no further queued requests are dispatched once the activity is
        // destroyed.
        requestQueue.stop();
    }
}
