/*
 * Collects filter criteria for a notice and forwards them to ReleaseNoticeActivity. The title
 * extra picks the screen mode in initData, and the confirm handler checks the title again to
 * choose the type, source and taxType extras. Each picker row opens MingLuTypeListActivity with a
 * type key and request code 99. onActivityResult tells the replies apart only by result code,
 * stores the chosen id in a string field and shows the chosen name in that row. The string fields
 * start empty, so a criterion the user never picks goes out as an empty string, and the district
 * must be chosen before the department.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.view.DateTimeSelectorView;

public class AgentNoticeActivity extends BaseActivity {
    private ImageView backImg;
    private TextView tittleName;
    private LinearLayout tzLayout;
    private TextView tzTv;
    private TextView hyTv;
    private TextView djTv;
    private TextView smTv;
    private TextView qxTv;
    private TextView ksTv;
    private TextView timeTv;
    private DateTimeSelectorView selectorView;
    private TextView pcTv;
    private EditText sbhEt;
    private EditText mcEt;
    private LinearLayout tzLine;
    /**
     * Holds the current title. initData sets it from the intent, and a code-4 picker result
     * replaces it, which changes the branch the confirm button takes.
     */
    private String nameStr;
    private LinearLayout cbLine;
    private TextView sureTv;
    /**
     * Id of the chosen notice kind. 催报催缴 mode seeds it with "cb" and the other modes with "1" or
     * "2". Picker results with code 4 or 8 overwrite it, and it is also passed to the batch
     * picker.
     */
    private String tz = "";
    private String hy = "";
    private String dj = "";
    private String sm = "";
    private String pc = "";
    private String time = "";
    private LinearLayout llAgentNoticeTime;
    private LinearLayout llAgentNoticeTsywqylx;
    private LinearLayout llAgentNoticeZdsyszqylx;
    private String tsywQylx = "";
    private String zdsySzQylx = "";
    private TextView tsywqylxTv;
    private TextView zdsyszqylxTv;
    private String qx = "";
    private String ks = "";
    /**
     * Source extra from the launching intent. The value "gh" resets the title to 管辖纳税人 after every
     * picker result.
     */
    private String source = "";

    @Override
    protected void initView() {
        backImg = bindView(R.id.agent_notice_back);
        tittleName = bindView(R.id.agent_notice_tittle_name);
        tzLayout = bindView(R.id.tz_layout);
        tzTv = bindView(R.id.agent_notice_tz);
        hyTv = bindView(R.id.agent_notice_hy);
        djTv = bindView(R.id.agent_notice_dj);
        smTv = bindView(R.id.agent_notice_sm);
        qxTv = bindView(R.id.agent_notice_qx);
        ksTv = bindView(R.id.agent_notice_ks);
        timeTv = bindView(R.id.agent_notice_time);
        // Created only after timeTv is bound, because the selector is built around that view. The
        // confirm button later reads the registration date straight from timeTv's text, not from a
        // field.
        selectorView = DateTimeSelectorView.create(this, timeTv);
        pcTv = bindView(R.id.agent_notice_pc);
        sbhEt = bindView(R.id.agent_notice_sbh_et);
        mcEt = bindView(R.id.agent_notice_mc_et);
        tzLine = bindView(R.id.agent_notice_line_tz);
        cbLine = bindView(R.id.agent_notice_line_cb);
        sureTv = bindView(R.id.agent_notice_sure);
        llAgentNoticeTime = bindView(R.id.ll_agent_notice_time);
        llAgentNoticeTsywqylx = bindView(R.id.ll_agent_notice_tsywqylx);
        llAgentNoticeZdsyszqylx = bindView(R.id.ll_agent_notice_zdsyszqylx);
        tsywqylxTv = bindView(R.id.agent_notice_tsywqylx);
        zdsyszqylxTv = bindView(R.id.agent_notice_zdsyszqylx);
    }

    @Override
    protected void initData() {
        nameStr = getIntent().getStringExtra("tittleName");
        source = getIntent().getStringExtra("source");
        tittleName.setText(nameStr);
        // Four title strings across three branches set up the screen. Any other title keeps the
        // layout defaults and leaves tz empty.
        switch (nameStr) {
            case "催报催缴":
                // Only this mode makes the notice-kind row visible explicitly and swaps the tz
                // divider line for the cb line.
                tzLayout.setVisibility(View.VISIBLE);
                tzTv.setText("催报");
                tz = "cb";
                tzLine.setVisibility(View.GONE);
                cbLine.setVisibility(View.VISIBLE);
                break;
            case "税务通知":
            case "管辖纳税人":
                tzTv.setText("税务通知");
                tz = "1";
                tzLine.setVisibility(View.VISIBLE);
                cbLine.setVisibility(View.GONE);
                // These two titles hide the time row and show the tsywqylx row instead.
                llAgentNoticeTime.setVisibility(View.GONE);
                llAgentNoticeTsywqylx.setVisibility(View.VISIBLE);
                break;
            case "政策推送":
                tzTv.setText("政策推送");
                tz = "2";
                tzLine.setVisibility(View.VISIBLE);
                cbLine.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener((View v) -> AgentNoticeActivity.this.finish());
        sureTv.setOnClickListener((View v) -> {
            Intent intent = new Intent(AgentNoticeActivity.this, ReleaseNoticeActivity.class);
            intent.putExtra("nsrsbh", sbhEt.getText().toString());
            intent.putExtra("nsrmc", mcEt.getText().toString());
            intent.putExtra("hyDm", hy);
            intent.putExtra("creditLevel", dj);
            intent.putExtra("taxPayerNature", sm);
            intent.putExtra("registDate", timeTv.getText().toString());
            intent.putExtra("taxBureauCode", qx);
            intent.putExtra("departmentCode", ks);
            // 催报催缴 sends tz as its source along with the chosen batch id. The other modes forward
            // the source extra this screen received.
            if (nameStr.equals("催报催缴")) {
                intent.putExtra("type", "cbcj");
                intent.putExtra("source", tz);
                intent.putExtra("batch", pc);
                intent.putExtra("taxType", "3");
            } else {
                intent.putExtra("type", "tz");
                intent.putExtra("source", source);
                // Only these two titles carry tsywQylx and zdsySzQylx. zdsySzQylx is null here if
                // a non-"1" tsywqylx choice cleared it.
                if (nameStr.equals("税务通知") || nameStr.equals("管辖纳税人")) {
                    intent.putExtra("taxType", "1");
                    intent.putExtra("tsywQylx", tsywQylx);
                    intent.putExtra("zdsySzQylx", zdsySzQylx);
                } else if (nameStr.equals("政策推送")) {
                    intent.putExtra("taxType", "2");
                }
            }

            startActivity(intent);

        });
        tzTv.setOnClickListener((View v) -> {
            // Only the type key differs between modes. Both replies return through the same
            // result-code handling.
            if (nameStr.equals("催报催缴")) {
                Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
                intent.putExtra("type", "noticeCb");
                AgentNoticeActivity.this.startActivityForResult(intent, 99);
            } else {
                Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
                intent.putExtra("type", "noticeTz");
                AgentNoticeActivity.this.startActivityForResult(intent, 99);
            }
        });
        hyTv.setOnClickListener((View v) -> {
            Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
            intent.putExtra("type", "hy");
            AgentNoticeActivity.this.startActivityForResult(intent, 99);
        });
        djTv.setOnClickListener((View v) -> {
            Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
            intent.putExtra("type", "xydj");
            AgentNoticeActivity.this.startActivityForResult(intent, 99);
        });
        smTv.setOnClickListener(v -> {
            Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
            intent.putExtra("type", "lx");
            AgentNoticeActivity.this.startActivityForResult(intent, 99);
        });
        qxTv.setOnClickListener((View v) -> {
            Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
            intent.putExtra("type", "qx");
            AgentNoticeActivity.this.startActivityForResult(intent, 99);
        });
        ksTv.setOnClickListener((View v) -> {
            // Department choices need the district id, so a toast blocks this picker until a
            // code-333 result fills qx.
            if (TextUtils.isEmpty(qx)) {
                ToastUtils.showShort("请先选择区县局");
            } else {
                Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
                intent.putExtra("type", "ks");
                intent.putExtra("qxId", qx);
                AgentNoticeActivity.this.startActivityForResult(intent, 99);
            }

        });
        pcTv.setOnClickListener((View v) -> {
            Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
            intent.putExtra("type", "pc");
            // The batch picker receives the current tz as its source, so a different notice kind
            // chosen earlier sends a different source.
            intent.putExtra("source", tz);
            AgentNoticeActivity.this.startActivityForResult(intent, 99);
        });
        timeTv.setOnClickListener((View v) -> selectorView.show(v));

        tsywqylxTv.setOnClickListener((View v) -> {
            Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
            intent.putExtra("type", "tsywqylx");
            AgentNoticeActivity.this.startActivityForResult(intent, 99);
        });
        zdsyszqylxTv.setOnClickListener((View v) -> {
            Intent intent = new Intent(AgentNoticeActivity.this, MingLuTypeListActivity.class);
            intent.putExtra("type", "zdsyszqylx");
            AgentNoticeActivity.this.startActivityForResult(intent, 99);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every picker uses request code 99, so only the result code shows which row replied. For
        // example, a code-1 reply sets hyTv to the returned name and hy to the returned id.
        if (resultCode == 4) {
            // Code 4 also renames the screen. The picked name becomes both nameStr and the title,
            // so a later confirm chooses its branch from that name.
            nameStr = data.getStringExtra("name");
            tzTv.setText(nameStr);
            tittleName.setText(nameStr);
            tz = data.getStringExtra("id");
        } else if (resultCode == 1) {
            hyTv.setText(data.getStringExtra("name"));
            hy = data.getStringExtra("id");
        } else if (resultCode == 5) {
            djTv.setText(data.getStringExtra("name"));
            dj = data.getStringExtra("id");
        } else if (resultCode == 2) {
            smTv.setText(data.getStringExtra("name"));
            sm = data.getStringExtra("id");
        } else if (resultCode == 7) {
            pcTv.setText(data.getStringExtra("name"));
            pc = data.getStringExtra("id");
        } else if (resultCode == 8) {
            tzTv.setText(data.getStringExtra("name"));
            tz = data.getStringExtra("id");
        } else if (resultCode == 111) {
            tsywqylxTv.setText(data.getStringExtra("name"));
            tsywQylx = data.getStringExtra("id");
            // Only id "1" reveals the zdsysz row. Any other choice hides the row and sets the
            // earlier value to null, so an old choice does not carry over.
            if ("1".equals(tsywQylx)) {
                llAgentNoticeZdsyszqylx.setVisibility(View.VISIBLE);

            } else {
                zdsySzQylx = null;
                llAgentNoticeZdsyszqylx.setVisibility(View.GONE);
            }
        } else if (resultCode == 222) {
            zdsyszqylxTv.setText(data.getStringExtra("name"));
            zdsySzQylx = data.getStringExtra("id");
        } else if (resultCode == 333) {
            qxTv.setText(data.getStringExtra("name"));
            qx = data.getStringExtra("id");
        } else if (resultCode == 444) {
            ksTv.setText(data.getStringExtra("name"));
            ks = data.getStringExtra("id");
        }
        // Runs after every result, even an unmatched code, so a gh-sourced screen keeps the 管辖纳税人
        // title even after a code-4 reply has renamed it.
        if ("gh".equals(source)) {
            tittleName.setText("管辖纳税人");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_agent_notice;
    }


}
