/*
 * Shows one reference entry as a chat-style message list and gates paid content behind a payment
 * flow. onCreate sets up the message Adapter from intent extras, and initView hands it to the
 * ListView before initEntry fetches the entry. The reply is parsed into resultData and drawn by
 * DataBind, which may show only a preview followed by a clickable placeholder. Tapping that
 * placeholder goes through onClick to login, or to doShowPay and doPay, which post an order and
 * then redraw the full list. A successful login result re-runs initEntry.
 */
package com.mellatra.plugin.legalcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.markupartist.android.widget.ActionBar;
import com.mellatra.core.Config;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.domain.Message;
import com.mellatra.core.im.Adapter;
import com.mellatra.core.protocol.Api;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.util.JsonUtils;
import com.mellatra.core.util.ViewUtils;
import com.mellatra.core.widget.Alert;
import com.mellatra.domain.Price;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ReferenceDetailsActivity extends BaseActivity implements Adapter.OnBodyListener {

    private String tag = ReferenceDetailsActivity.class.getSimpleName();
    private Adapter adapter;
    private ViewHolder holder;
    /**
     * URL of the entry, read from the "entry" extra and used as the GET endpoint in initEntry.
     */
    private String entry;
    private String avatarUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEntry(IntentUtils.getString(getIntent(), "entry"));
        Intent intent = getIntent();
        setEntry(IntentUtils.getString(intent, "entry"));
        setAvatarUri(IntentUtils.getString(intent, "avatarUri"));
        // The adapter must exist before initView runs, because ViewHolder attaches it to the
        // ListView.
        adapter = new Adapter(that);
        adapter.setAvatarUri(avatarUri);
        adapter.setUserid(IntentUtils.getLong(getIntent(), "userid"));
        adapter.setHideRightFace(false);
        adapter.setShowTimeTip(false);
        adapter.setOnBodyListener(this);
        // For a message whose sender is not the adapter's user id, a button tap passes the sender
        // id to entryUtils.showLawyer; the user's own messages do nothing.
        adapter.setButtonListeners(new Adapter.OnItemListener[]{new Adapter.OnItemListener() {
            public void onClick(View v, Message bean) {
                boolean isRight = bean.getFromUserid().equals(adapter.getUserid());
                if (!isRight)
                    entryUtils.showLawyer(bean.getFromUserid());
            }
        }});

        initView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(that).inflate(R.layout.activity_reference_details, null);
        holder = new ViewHolder(view);
        that.setContentView(view);
        // initEntry is posted 100 ms later rather than called directly, so the request starts
        // after the content view has been set.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                initEntry();
            }
        }, 100);
    }

    private void initEntry() {
        RequestParams data = new RequestParams();
        // The same "primarykey" extra is sent as both primarykey and taskid, together with the
        // current user id.
        data.put("primarykey", IntentUtils.getString(getIntent(), "primarykey"));
        data.put("taskid", IntentUtils.getString(getIntent(), "primarykey"));
        data.put("userid", app.getUserid());
        GoTo(new Api("GET", this.getEntry()), data, true, new ResponseHandler() {

            @Override
            public void onCancel() {
                finish();
            }

            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String str = new String(responseBody);
                    Log.d(str, str);
                }
                showError(getString("request_failed"));
            }

            // A reply is accepted only when it parses and its code is 200. Any other code shows
            // the server's message, and a parse exception shows the generic request_failed text.
            public void onSuccess(Response response, String responseBody) {
                try {
                    resultData = JsonUtils.fromJson(responseBody, Result.class);
                    Log.d(tag, JsonUtils.toJson(resultData));
                    if (resultData.code == 200) {
                        DataBind(resultData);
                    } else {
                        showError(resultData.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(getString("request_failed"));
                }

            }

        });
    }

    private void toLogin() {
        showError("请先登录");
        finish();
    }

    private void doShowPay(final Result bean) {
        // A price of zero or below skips the confirmation dialog and binds the data straight away.
        if (bean.price <= 0) {//免费访问
            DataBind(bean);
        } else {
            String text = bean.tips;
            // Free reads take priority: if any remain, the dialog mentions the free-read count and
            // the deduction of one read instead of any balance.
            if (bean.freeReadBanlance > 0) {
                text = text + String.format("<br />您当前剩余 <font color=\"#ff0000\">%1$s</font> 次免费阅读次数；", bean.freeReadBanlance);
                text = text + "<br />点击确认支付将扣除 <font color=\"#ff8800\">1</font> 次阅读次数.";
            } else {
                if (bean.kind == 1) {
                    // For kind 1, the balance is shown with grouping and two decimals, e.g. 1234.5
                    // becomes "1,234.50". For kind 2, prvalue is shown without decimals, e.g.
                    // 12345 becomes "12,345".
                    DecimalFormat df = new DecimalFormat("###,##0.00");
                    text = text + String.format("<br />您当前可用金额 <font color=\"#ff0000\">%1$s</font> 元", df.format(bean.usermoney));
                } else if (bean.kind == 2) {
                    DecimalFormat df = new DecimalFormat("###,##0");
                    text = text + String.format("<br />您当前拥有律粉指数 <font color=\"#ff0000\">%1$s</font> ", df.format(bean.prvalue));
                }
            }
            text = text + "<br />是否确认进行支付？";
            alert = Alert.getInstance(that);
            alert.setTitle("支付确认");
            alert.setContent(Html.fromHtml(text));
            alert.setOnClickListener(new Alert.OnClickListener() {

                @Override
                public void onRightClick(Alert sender, View v) {
                    sender.dismiss();
                }

                // Only the left button proceeds to doPay; the right button just closes the dialog.
                @Override
                public void onLeftClick(Alert sender, View v) {
                    sender.dismiss();
                    doPay(bean);
                }
            });
            alert.setLeftText("确认支付");
            alert.show();
        }
    }

    private void doPay(final Result bean) {
        // The recharge prompt appears only for kind 1, with the balance below the price and no
        // free reads left. For example, usermoney 5.0, price 10.0 and freeReadBanlance 0 leads to
        // recharge, while the same values with one free read go on to the order.
        if (bean.kind == 1 && bean.usermoney < bean.price && bean.freeReadBanlance < 1) {
            alert = Alert.getInstance(that);
            alert.setTitle("充值确认");
            alert.setContent("您当前的账户余额不足是否现在去充值？");
            alert.setOnClickListener(new Alert.OnClickListener() {

                @Override
                public void onRightClick(Alert sender, View v) {
                    sender.dismiss();
                }

                @Override
                public void onLeftClick(Alert sender, View v) {
                    sender.dismiss();
                    Bundle data = new Bundle();
                    // The server-supplied default recharge amount is passed to the recharge screen
                    // in the bundle.
                    data.putFloat("defRecharge", bean.defRecharge);
                    app.RunActivity("com.mellatra.account.RechargeActivity", data);
                }
            });
            alert.setLeftText("现在去充值");
            alert.show();
        } else {
            // 9: 使用免费阅读次数；1: 扣除账户余额
            bean.paymentType = bean.freeReadBanlance > 0 ? 9 : 1;
            RequestParams data = new RequestParams();
            data.put("userid", app.getUserid());
            data.put("method", "domake");
            data.put("itemid", bean.taskid);
            data.put("kind", bean.kind);
            data.put("tradeType", bean.tradeType);
            // Price and amount are sent only when paying from the balance (paymentType 1), not
            // when a free read is used.
            if (bean.paymentType != 9) {
                data.put("price", bean.price);
                data.put("amount", bean.price);
            }
            data.put("paymentType", bean.paymentType);
            data.put("originid", 1);
            data.put("descriptions", bean.descriptions);//付款说明
            GoTo(new Api("POST", Config.getApiUrl() + "serviceorder"), data, true, new ResponseHandler() {
                @Override
                public void onSuccess(Response response, String responseBody) {
                    try {
                        EMessage msg = JsonUtils.fromJson(responseBody, EMessage.class);
                        // On Code 200 the bean is marked paid and rebound. When the flow started
                        // from onClick, the bean is resultData itself, so DataBind's paid check
                        // now lets the full list through.
                        if (msg.Code == 200) {
                            bean.paid = true;
                            DataBind(bean);
                        } else {
                            showError(msg.Message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the whole list: it clears the adapter, adds a privacy notice, then adds either all
     * messages or a limited preview plus a placeholder.
     */
    private void DataBind(Result bean) {
        adapter.clear();
        adapter.setHideRightFace(bean.hide_right_face);
        adapter.setHideRightUserId(bean.hide_right_userid);
        Message msg = new Message();
        msg.setMsgType(Adapter.MSG_NOTICE);
        // The notice takes the first message's creation time, or the current time when the list is
        // empty.
        if (bean.result.size() > 0) {
            msg.setCreated(bean.result.get(0).getCreated());
        } else {
            msg.setCreated(new Date(System.currentTimeMillis()));
        }
        msg.setUpdated(msg.getCreated());
        msg.setBody("为保护隐私，用户信息及图片等内容被隐藏.");
        adapter.put(msg);
        // charge and paid are read from resultData, the last parsed response. Only a charged and
        // unpaid entry is truncated.
        if (resultData.charge) {
            if (!resultData.paid) {
                int i = 0;
                // Each item is added before the limit is checked, so a non-empty list always shows
                // at least one message. With freeCount 2 and items of types 1, 3, then 2 with a
                // positive toUserid, all three are shown: type 3 does not count, and the type 2
                // item brings the count to 2.
                for (Message item : bean.result) {
                    Log.d(tag, JsonUtils.toJson(item));
                    adapter.add(item);
                    if (item.getMsgType() == 1
                            || (item.getMsgType() == 2 && item.getToUserid() > 0)
                            ) {
                        i++;
                    }
                    if (i >= resultData.freeCount) {
                        break;
                    }
                }
                // The placeholder uses moreTips, or a default hint when it is empty, and gets kind
                // 1395, which onClick matches to start payment.
                Message btn = new Message();
                btn.setBody(TextUtils.isEmpty(resultData.moreTips) ? "更多内容被隐藏，点击这里查阅全部内容." : resultData.moreTips);
                btn.setMsgType(30);
                btn.setKind(1395);
                adapter.add(btn);
                adapter.notifyDataSetChanged();
            } else {
                adapter.put(bean.result);
            }
        } else {
            adapter.put(bean.result);
        }

    }

    class EMessage {
        private int Code;
        private String Message;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    /**
     * Last parsed server response, written by initEntry and read by DataBind and onClick.
     */
    private Result resultData;

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    /**
     * Parsed shape of the entry response, carrying status, pricing, balances, free-read counts,
     * display flags and the message list.
     */
    class Result {
        private boolean needlogin;
        private int code;
        private String message;
        private int kind;
        private int freeCount;//免费阅读条数
        private int freeReadBanlance;//免费阅读次数，优先使用
        private String descriptions;//交易描述
        private String tips;
        private int tradeType;//交易类型
        private int paymentType;//付款方式
        private float usermoney;//可用金额
        private float defRecharge;//默认充值金额
        private Model model;
        private List<Message> result;
        private boolean paid;//是否已付费，true - 不显示支付 显示聊天内容
        private String moreTips;
        private boolean hide_right_face;
        private boolean hide_right_userid;
        private Long userid;
        private float price;//服务价格
        private Long prvalue;//律粉值
        private boolean charge;
        private Long taskid;
    }

    class Model {
        private int msgCount;
        private int hits;
    }


    @Override
    public void onClick(View v, final Message bean) {
        Log.d(tag, JsonUtils.toJson(bean));
        // Ordinary messages carry no kind and are ignored. Only kind 1395, the placeholder added
        // in DataBind, has an action.
        if (bean.getKind() == null)
            return;
        switch (bean.getKind()) {
            case 1395://显示付款窗口
                // Login is required when there is no valid user id (below 1) or when the server
                // set needlogin. In the package checked below, the login screen is opened for a
                // result with request code 2001; otherwise an error is shown and the screen
                // closes.
                if (app.getUserid() < 1 || resultData.needlogin) {
                    if (that.getPackageName().equals("com.mellatra.lawyer")) {
                        Intent intent = new Intent();
                        intent.setClassName(that.getPackageName(), "com.mellatra.lawyer.LogonActivity");
                        intent.putExtra("callback", 1);
                        that.startActivityForResult(intent, 2001);
                    } else {
                        toLogin();
                    }
                } else {
                    doShowPay(resultData);
                }
                break;
        }
    }

    class ViewHolder {
        private ActionBar actionBar;
        private ListView listView1;

        public ViewHolder(View v) {

            // Sets the action bar title from the "pagetitle" extra and a back home action, shows
            // the no_data view when the list is empty, and attaches the shared adapter.
            actionBar = ViewUtils.findViewById(v, R.id.actionBar1);
            actionBar.setTitle(IntentUtils.getString(getIntent(), "pagetitle"));
            actionBar.setHomeAction(new BasePluginActivity.BackAction(ReferenceDetailsActivity.this));
            listView1 = ViewUtils.findViewById(v, R.id.listView1);
            listView1.setEmptyView(v.findViewById(R.id.no_data));
            listView1.setAdapter(adapter);
        }
    }

    class PriceData {
        List<Price> prices;
        List<Price> prvalues;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started with request code 2001 reloads the
        // entry, so the pricing and paid state reflect the logged-in user.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            initEntry();
        }
        Log.d(tag, "requestCode=" + requestCode + ";resultCode=" + resultCode);
    }
}
