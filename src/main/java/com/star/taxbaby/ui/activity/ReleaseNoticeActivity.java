/*
 * Shows a paged, pull-to-refresh list of taxpayers matching the filter extras received in the
 * Intent, lets the user tick rows, and hands the filter plus the ticked rows on to
 * EditorNoticeActivity. initView binds the views and wires the refresh and load-more callbacks.
 * initData copies the extras into fields, sets the title and asks for page 1. fetchData queries
 * either the urge-payment list (type "cbcj") or the notice list; pageIndex and isRefresh carry the
 * paging state from a request to its response. Item clicks toggle select flags on the loaded
 * entities, and addArgs reads those flags when the user confirms sending.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.components.prompt.Prompt;
import com.star.taxbaby.entity.AgentNoticeCbEntity;
import com.star.taxbaby.entity.AgentNoticeListEntity;
import com.star.taxbaby.ui.adapter.ReleaseNoticeRvAdapter;
import com.star.taxbaby.ui.adapter.ReleaseNoticeRvCbAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;

import java.util.List;

/**
 * 短信通知远程获取列表Activity
 * 全部发送，已选择条目发送
 * {@link #title} 标题
 * {@link #releaseBlock} 显示隐藏全部发送区域
 */

public class ReleaseNoticeActivity extends BaseActivity implements ReleaseNoticeRvAdapter.OnItemClickListener,ReleaseNoticeRvCbAdapter.OnItemClickListener{
    private ImageView backImg;
    private TextView sureTv;
    private RecyclerView listView;
    private RecyclerAdapterWithHF mAdapter;
    private StaggeredGridLayoutManager manager;
    private ReleaseNoticeRvAdapter adapter;
    private ReleaseNoticeRvCbAdapter cbAdapter;
    private TextView total_count;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private String tz="";//通知
    private String hy="";//行业
    private String dj="";//等级
    private String sm="";
    private String pc="";//批次
    private String time="";//注册日期
    private String source="";//发送渠道
    private String sbh="";
    private String mc="";//纳税人名称
    /**
     * Only compared with "cbcj": that value switches fetchData, onItemClick and addArgs to the
     * urge-payment list and cbEntity; any other value uses the notice list and entity.
     */
    private String type;//cbcj 催报催缴
    //1 税务通知 2 政策推送 3 催报催缴
    private String taxType="";
    private String tsywQylx = "";  //特色业务企业类型
    private String zdsySzQylx = "";  //重点税源税种企业类型
    private String qx="";
    private String ks="";
    //title内容：
    private TextView title;
    private int maxPage;
    /**
     * Replaced whole by each first-page notice response, so earlier ticks are lost on refresh;
     * load-more pages are appended into its list, and addArgs reads its select flags.
     */
    private AgentNoticeListEntity entity;
    /**
     * The urge-payment counterpart of entity, replaced on first-page responses and appended to on
     * load-more.
     */
    private AgentNoticeCbEntity cbEntity;
    /**
     * True while a load-more request is in flight, so its response is appended instead of
     * rebuilding the list; both response branches set it back to false.
     */
    private boolean  isRefresh=false;
    /**
     * Next page to request, 20 rows per page: 1 for a fresh load, 2 after the first page arrives,
     * then one more per appended page.
     */
    private int pageIndex=1;
    //通知全部发送区域
    private View releaseBlock;

    @Override
    protected void initView() {
        releaseBlock=bindView(R.id.release_block);
        backImg=bindView(R.id.release_notice_back);
        sureTv=bindView(R.id.release_notice_sure);
        listView=bindView(R.id.release_notice_rv);
        title=bindView(R.id.release_notice_title);
        total_count=bindView(R.id.total_count);
        ptrClassicFrameLayout=bindView(R.id.recycler_view_frame);
        // Calls methods on ptrClassicFrameLayout, so it must run after that view is bound above.
        initPtr();
    }

    private void initPtr() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull restarts at page 1 with isRefresh false, so the response takes the
                // first-page branch, builds new adapters and turns load-more back on.
                pageIndex=1;
                isRefresh=false;
                fetchData();
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(()->{
            // Load-more keeps pageIndex as it is and marks the response for appending.
            isRefresh=true;
            fetchData();
        });
    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        // getStringExtra returns null for an absent key, so each default "" is replaced by null
        // when the caller left that extra out.
        source=intent.getStringExtra("source");
        sbh=intent.getStringExtra("nsrsbh");
        mc=intent.getStringExtra("nsrmc");
        pc=intent.getStringExtra("batch");
        hy=intent.getStringExtra("hyDm");
        dj=intent.getStringExtra("creditLevel");
        sm=intent.getStringExtra("taxPayerNature");
        time=intent.getStringExtra("registDate");
        type=intent.getStringExtra("type");
        taxType=intent.getStringExtra("taxType");
        tsywQylx = intent.getStringExtra("tsywQylx");
        zdsySzQylx = intent.getStringExtra("zdsySzQylx");
        qx=intent.getStringExtra("taxBureauCode");
        ks=intent.getStringExtra("departmentCode");
        //判断进入是什么
        if("1".equals(taxType)){
            title.setText("税务通知");
        }else if("2".equals(taxType)){
            title.setText("政策推送");
        }else if("3".equals(taxType)){
            title.setText("催报催缴");
            // Only taxType "3" hides the send-all area; any other value, null included, leaves the
            // title and the area as in the layout.
            releaseBlock.setVisibility(View.GONE);
        }

        // The first load comes from here; later loads come only from the pull-to-refresh and
        // load-more callbacks.
        fetchData();

    }
    private void fetchData(){
        // type must not be null here, because equals is called on it; it comes from the "type"
        // extra.
        if(type.equals("cbcj")){
            NoHttpRequestManager.addRequest(RequestParams.builder()
                    .what(NoHttpRequestResultHandler.URGE_TAXPAYER_LIST)
                    .url("https://www.notice-service.example/SBB/client/taxagentNoticeApp/findUrgePayTaxpayerList")
                    .withParam("source",source)
                    .withParam("nsrsbh",sbh)
                    .withParam("batch",pc)
                    .withParam("nsrmc",mc)
                    .withPage(20,pageIndex)
                    .withIdentity()
                    .build())
                    .runOnUI()
                    .success(response->{
                        //分页的代码
                        if(isRefresh){
                            isRefresh=false;
                            // Ends the load-more that is in progress before the page is parsed.
                            ptrClassicFrameLayout.loadMoreComplete(true);
                            AgentNoticeCbEntity entity1=new AgentNoticeCbEntity();
                            entity1=new Gson().fromJson(response.get(),AgentNoticeCbEntity.class);
                            if (entity1.isResult()) {
                                total_count.setText("纳税人总计数："+entity1.getData().getRowCount());
                                // pageIndex still holds the page just requested. With pageCount 3,
                                // pages 2 and 3 are appended (pageIndex becomes 3, then 4); the
                                // request for page 4 fails this check and disables load-more.
                                if(pageIndex<=entity1.getData().getPageCount()){
                                    pageIndex++;
                                    for(int i=0;i<entity1.getData().getUrgePayTaxpayerList().size();i++){
                                        // New rows go into the list held by cbEntity, the object
                                        // the cb adapter was built with; the wrapper adapter is
                                        // then notified.
                                        cbEntity.getData().getUrgePayTaxpayerList().add(entity1.getData().getUrgePayTaxpayerList().get(i));
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    // Past the last page nothing is appended, and load-more stays
                                    // off until a pull-to-refresh turns it back on.
                                    ptrClassicFrameLayout.setLoadMoreEnable(false);
                                }

                            }
                        }else{
                            ptrClassicFrameLayout.refreshComplete();
                            // First-page branch: cbEntity is replaced, so earlier selections are
                            // dropped.
                            cbEntity=new AgentNoticeCbEntity();
                            cbEntity=new Gson().fromJson(response.get(),AgentNoticeCbEntity.class);
                            if (cbEntity.isResult()) {
                                total_count.setText("纳税人总计数："+cbEntity.getData().getRowCount());
                                 // pageIndex was 1 here, so the next load-more asks for page 2.
                                 pageIndex++;
                                 //取得最大page
                                maxPage=cbEntity.getData().getPageCount();
                                // A new adapter, wrapper and layout manager are built on every
                                // first-page response; the RecyclerAdapterWithHF wrapper is the
                                // one the load-more branch notifies.
                                cbAdapter=new ReleaseNoticeRvCbAdapter(cbEntity,this);
                                mAdapter=new RecyclerAdapterWithHF(cbAdapter);
                                listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                                listView.setAdapter(mAdapter);
                                cbAdapter.setOnItemClickListener(this);
                                ptrClassicFrameLayout.setLoadMoreEnable(true);
                            }
                        }

                    });
        }else{
            NoHttpRequestManager.addRequest(RequestParams.builder()
                    .what(NoHttpRequestResultHandler.NOTICE_TAXPAYER_LIST)
                    .url("https://www.notice-service.example/SBB/client/taxagentNoticeApp/findNoticeTaxpayerList")
                    .withParam("source",source)
                    .withParam("nsrsbh",sbh)
                    .withParam("nsrmc",mc)
                    .withParam("hyDm",hy)
                    .withParam("creditLevel",dj)
                    .withParam("taxPayerNature",sm)
                    .withParam("registDate",time)
                    .withParam("tsywQylx",tsywQylx)
                    .withParam("zdsySzQylx",zdsySzQylx)
                    .withParam("taxBureauCode",qx)
                    .withParam("departmentCode",ks)
                    .withPage(20,pageIndex)
                    .withIdentity()
                    .build())
                    .runOnUI()
                    .success(response-> {
                        // Logs the raw response body under the tag "http".
                        Log.d("http",response.get());
                        //分页的代码
                        if(isRefresh){
                            isRefresh=false;
                            ptrClassicFrameLayout.loadMoreComplete(true);
                            AgentNoticeListEntity entity1=new AgentNoticeListEntity();
                             entity1=new Gson().fromJson(response.get(),AgentNoticeListEntity.class);
                            if(entity1.isResult()){
                                total_count.setText("纳税人总计数："+entity1.getData().getRowCount());
                                // Same paging rule as the cbcj branch, applied to the notice list.
                                if(pageIndex<=entity1.getData().getPageCount()){
                                    pageIndex++;
                                    for(int i=0;i<entity1.getData().getNoticeTaxpayerList().size();i++){
                                        entity.getData().getNoticeTaxpayerList().add(entity1.getData().getNoticeTaxpayerList().get(i));
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    ptrClassicFrameLayout.setLoadMoreEnable(false);
                                }
                            }

                        }else{
                            ptrClassicFrameLayout.refreshComplete();
                            // First-page branch for notices: entity is replaced and all ticks are
                            // cleared.
                            entity=new AgentNoticeListEntity();
                            entity=new Gson().fromJson(response.get(),AgentNoticeListEntity.class);
                            if (entity.isResult()) {
                                total_count.setText("纳税人总计数："+entity.getData().getRowCount());
                                pageIndex++;
                                //取得最大page
                                maxPage=entity.getData().getPageCount();
                                adapter=new ReleaseNoticeRvAdapter(entity,this);
                                mAdapter=new RecyclerAdapterWithHF(adapter);
                                listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                                listView.setAdapter(mAdapter);
                                adapter.setOnItemClickListener(this);
                                ptrClassicFrameLayout.setLoadMoreEnable(true);
                            }
                        }

                    });
        }
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v->finish());
        sureTv.setOnClickListener(v->{
            // Nothing is sent here: on yes, the filter and the selection travel as extras to
            // EditorNoticeActivity.
            Prompt.with(this)
                    .style(1)
                    .message("是否按当前查询条件全部发送？")
                    .yes(context-> {
                        Intent intent = new Intent(this, EditorNoticeActivity.class);
                        addArgs(intent);
                        startActivity(intent);
                    })
                    .show();

        });
    }

    /***
     * 得到数组中的最大值
     * @param arr
     * @return
     */
    private int getMaxElem(int[] arr){
        // Starting from Integer.MIN_VALUE means an empty array returns Integer.MIN_VALUE; for {3,
        // 7, 5} the loop returns 7.
        int max=Integer.MIN_VALUE;
        for(int i:arr){
            if(i>max){
                max=i;
            }
        }
        return max;
    }

    /**
     * 传递信息
     *
     * @param intent
     */
    private void addArgs(Intent intent) {
        // The extra keys match the parameter names fetchData sends, so the next screen gets the
        // same query.
        intent.putExtra("source",source);
        intent.putExtra("nsrsbh",sbh);
        intent.putExtra("nsrmc",mc);
        intent.putExtra("hyDm",hy);
        intent.putExtra("creditLevel",dj);
        intent.putExtra("taxPayerNature",sm);
        intent.putExtra("registDate",time);
        intent.putExtra("taxType",taxType);
        intent.putExtra("taxBureauCode",qx);
        intent.putExtra("departmentCode",ks);
        intent.putExtra("tsywQylx",tsywQylx);
        intent.putExtra("zdsySzQylx",zdsySzQylx);
        // Per-row ticks are passed only in notice mode; urge-payment mode passes its batch
        // instead, and its ticks are not sent.
        if(!"cbcj".equals(type)) {
            //已勾选的条目传入
            StringBuilder builder = new StringBuilder();
            // Before a first page has arrived nothing can be checked, so djxh stays empty.
            List<AgentNoticeListEntity.DataBean.NoticeTaxpayerListBean> list=entity==null||entity.getData()==null?null:entity.getData().getNoticeTaxpayerList();
            if(list!=null)
            for (AgentNoticeListEntity.DataBean.NoticeTaxpayerListBean taxpayer : list) {
                if (taxpayer.isSelect()) {
                    // A comma goes only between entries, so two ticked rows with djxh a and b give
                    // "a,b", and no ticked row gives "".
                    if (builder.length() != 0) {
                        builder.append(",");
                    }
                    builder.append(taxpayer.getDjxh());
                }
            }

            intent.putExtra("djxh", builder.toString());
        }else{
            //批次
            intent.putExtra("batch",pc);
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the list loaded for the active mode; for notices the toggled flag is
        // what addArgs later reads.
        if(type.equals("cbcj")){
            if(cbEntity.getData().getUrgePayTaxpayerList().get(position).isSelect()){
                cbEntity.getData().getUrgePayTaxpayerList().get(position).setSelect(false);
            }else{
                cbEntity.getData().getUrgePayTaxpayerList().get(position).setSelect(true);
            }
        }else{
            if(entity.getData().getNoticeTaxpayerList().get(position).isSelect()){
                entity.getData().getNoticeTaxpayerList().get(position).setSelect(false);
            }else{
                entity.getData().getNoticeTaxpayerList().get(position).setSelect(true);
            }
        }


    }

    @Override
    protected int getLayout() {
        return R.layout.activity_release_notice;
    }
}
