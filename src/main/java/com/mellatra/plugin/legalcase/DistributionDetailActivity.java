/*
 * Shows one legal case loaded from the "entry" URL and lets the user add, remove and notify the
 * lawyers assigned to it. onCreate reads the URL, builds the list adapter and layout, then defers
 * the fetch; a successful load stores the response whose API URIs every later action needs. Picked
 * lawyer ids come back through onActivityResult or, in indie mode, through a permission-guarded
 * broadcast, and both paths lead to put(). Add and remove requests are answered with a case that
 * goes back through DataBind, which redraws the header and lawyer list together.
 */
package com.mellatra.plugin.legalcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.domain.Lawyer;
import com.mellatra.core.domain.Legalcase;
import com.mellatra.core.protocol.Next;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.widget.Alert;
import com.mellatra.core.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 案件详情
 *
 */
public class DistributionDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created in initView before the delayed fetch can bind data into it; DataBind relies on it
     * being present.
     */
    private ViewHolder holder;
    private String tag = DistributionDetailActivity.class.getSimpleName();
    /**
     * URL read from the launching intent; InitEntry sends its GET request to it.
     */
    private String entry;
    /**
     * Stays null unless reg() ran, which happens only in indie mode; onDestroy checks for this.
     */
    private SelectLawyerReceiver selectLawyerReceiver;
    /**
     * Null until the first load returns; it supplies the doaddlawyer, doremovelawyer and
     * noticelawyer URIs and the custom messages, so click handlers check it through
     * checkEntryLoaded first.
     */
    private Response entryResponse;
    private Adapter adapter;
    /**
     * Template holding a {userid} placeholder, filled in per lawyer by ItemHolder.getAvatarUri.
     */
    private String AvatarUri;
    private String lawyerDetailUri;
    private String lawyerListUri;
    /**
     * Senders of the selectlawyer broadcast must hold this permission, or registerReceiver drops
     * their intents.
     */
    static final String SELECT_LAWYER_PERMISSION = "com.mellatra.permission.SELECT_LAWYER";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = IntentUtils.getString(getIntent(), "entry");
        // Must exist before initView, because the ViewHolder constructor attaches it to the list
        // view.
        adapter = new Adapter(that);
        initView(savedInstanceState);
        // Same isIndie() test as onClick, which asks the select plugin for a result broadcast only
        // in indie mode.
        if (isIndie()) {
            reg();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as the registration; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (isIndie()) {
            if (selectLawyerReceiver != null) {
                that.unregisterReceiver(selectLawyerReceiver);
            }
        }
    }

    private void initView(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(that);
        View v = inflater.inflate(R.layout.distribution_detail, null);
        holder = new ViewHolder(v);
        that.setContentView(v);
        // The fetch is posted 100 ms later on this thread's queue, so it runs after onCreate has
        // returned and the content view is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InitEntry();
            }
        }, 100);
    }

    private void InitEntry() {
        RequestParams data = new RequestParams();

        getHttpUtils().get("", entry, data, true, new ResponseHandler() {

            @Override
            public void onNext(Next next) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Any transport failure shows the localized text found under the "request_failed"
                // key.
                showError(getString("request_failed"));
            }

            @Override
            public void onSuccess(Response response, String responseText) {
                // Saved before the code check, so later actions can use its URIs even when the
                // server answers with a non-200 code.
                entryResponse = response;
                Log.d(tag, responseText);
                AvatarUri = response.getApiUri("avatarUri");
                lawyerDetailUri = response.getApiUri("lawyerDetailUri");
                lawyerListUri = response.getApiUri("lawyerListUri");
                if (response.getCode() == 200) {
                    DataBind(response);
                }else{
                    showError(response.getMessage());
                }
            }
        });
    }

    /**
     * Parses the result into a Legalcase, fills the header views, then copies its lawyers into a
     * fresh list that replaces the adapter's contents. The initial load, add and remove all call
     * this, so each of those responses is parsed as a whole case.
     */
    private void DataBind(Response response){
        Legalcase item = Legalcase.fromJson(response.getResult());
        holder.DataBind(item);
        List<Lawyer> items = new ArrayList<Lawyer>();
        for (Lawyer lawyer:item.getLawyers()){
            items.add(lawyer);
        }
        adapter.setData(items);
    }

    /**
     * Sends the current user id to the noticelawyer URI; it is reached only after the confirmation
     * dialog's left button.
     */
    private void NoticeLawyer(){
        RequestParams data = new RequestParams();
        data.put("userid", app.getUserid());
        getHttpUtils().post("",
                entryResponse.getApiUri("noticelawyer"),
                data, true, new ResponseHandler() {
                    @Override
                    public void onSuccess(Response response, String responseText) {
                        if (response.getCode()==200){
                            showSuccess(response.getMessage());
                        }
                        else {
                            showError(response.getMessage());
                        }

                    }
                });
    }

    /**
     * Example: a case with no lawyers gives "未指派"; one or more gives "已指派".
     */
    public String getStatusText(Legalcase item) {
        return item.getLawyers().size() > 0 ? "已指派" : "未指派";
    }


    private void reg() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mellatra.selectlawyer");
        selectLawyerReceiver = new SelectLawyerReceiver();
        // Only a sender holding the maker's signature permission can hand ids in.
        that.registerReceiver(selectLawyerReceiver, intentFilter, SELECT_LAWYER_PERMISSION, null);
        Log.d(tag, "注册广播");
    }

    /**
     * Any request and result code is accepted; a non-null result is checked only for an "ids" long
     * array, which is passed to put.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, requestCode + ";" + resultCode);
        if (data != null) {
            long[] ids = data.getLongArrayExtra("ids");
            put(ids);
        }
    }

    /**
     * Joins the ids into one comma-separated parameter, for example {12, 34} becomes "12,34". An
     * empty array sends nothing. The post waits 100 ms and is answered by the shared
     * responseHandler, which rebinds the page.
     */
    private void put(long[] ids) {
        if (ids.length >= 1) {
            int i=0;
            final String[] _ids = new String[ids.length];
            for(long id:ids){
                _ids[i]=String.valueOf(id);
                i++;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestParams data = new RequestParams();
                    data.put("lawyerids", TextUtils.join(",", _ids));
                    data.put("userid", app.getUserid());
                    getHttpUtils().post("",
                            entryResponse.getApiUri("doaddlawyer"),
                            data, true, responseHandler);
                }
            }, 100);
        }
    }



    /**
     * The tapped button is disabled for the length of the request and enabled again on both
     * success and failure, so repeated taps can't send duplicate removals.
     */
    private void removeLawyer(final View v, long id) {
        v.setEnabled(false);
        RequestParams data = new RequestParams();
        data.put("lawyerids", id);
        data.put("userid", app.getUserid());
        getHttpUtils().post("",
                entryResponse.getApiUri("doremovelawyer"), data, true,
                new ResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading("正在提交中...");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {

                        hideLoading();
                        v.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Response response, String responseText) {

                        hideLoading();
                        if (response.getCode() == 200) {
                            DataBind(response);
                        }else{
                            showError(response.getMessage());
                        }
                        v.setEnabled(true);
                    }
                });
    }

    /**
     * Shared by every add request from put; a successful reply rebinds the whole page.
     */
    private ResponseHandler responseHandler = new ResponseHandler() {

        @Override
        public void onStart() {
            showLoading("正在提交中...");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response,
                              Throwable e) {

            hideLoading();
        }

        @Override
        public void onSuccess(Response response, String responseText) {
            hideLoading();
            if (response.getCode() == 200) {
                DataBind(response);
            }else{
                showError(response.getMessage());
            }
        }
    };

    /**
     * Does nothing until the entry has loaded. In indie mode the bundle names the selector class
     * and its action and sets resultBroadcast, so the choice comes back through
     * SelectLawyerReceiver; otherwise it starts a plugin activity and the choice comes back
     * through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (!checkEntryLoaded(entryResponse)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_addlawyer:
                if (isIndie()) {
                    Bundle data = new Bundle();
                    data.putString("entry", lawyerListUri);
                    data.putString("className",
                            "com.mellatra.plugin.lawyer.SelectActivity");
                    // Must equal the action registered in reg(), or the receiver never hears the
                    // result.
                    data.putString("action", "com.mellatra.selectlawyer");
                    data.putBoolean("resultBroadcast", true);
                    RunPlugin(1, "com.mellatra.plugin.lawyer", data);
                } else {
                    DLIntent intent = new DLIntent("com.mellatra.plugin.lawyer",
                            "com.mellatra.plugin.lawyer.SelectActivity");
                    intent.putExtra("entry", lawyerListUri);
                    startPluginActivityForResult(intent, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the lawyer detail page, passing the tapped lawyer's userid as PrimaryKey and using the
     * detail URI from the loaded entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d(tag, "onItemClick");
        Lawyer item = (Lawyer) parent.getItemAtPosition(position);
        if (isIndie()) {
            Bundle data = new Bundle();
            data.putString("entry", lawyerDetailUri);
            data.putString("PrimaryKey", String.valueOf(item.getUserid()));
            data.putString("className", "com.mellatra.lawyer.DetailActivity");
            RunPlugin(1, "com.mellatra.lawyer", data);
        } else {
            DLIntent intent = new DLIntent("com.mellatra.lawyer",
                    "com.mellatra.lawyer.DetailActivity");
            intent.putExtra("entry", lawyerDetailUri);
            intent.putExtra("PrimaryKey", String.valueOf(item.getUserid()));
            startPluginActivityForResult(intent, 0);
        }
    }

    /**
     * Holds its own copy of the rows; setData replaces it and notifies the list view.
     */
    class Adapter extends BaseAdapter {
        private List<Lawyer> list = new ArrayList<Lawyer>();
        public ImageLoader imageLoader = ImageLoader.getInstance();
        private Context context;
        private LayoutInflater inflater;

        public Adapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public void setData(List<Lawyer> data) {
            list.clear();
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Lawyer getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Lawyer item = getItem(position);
            // A new row builds an ItemHolder, which stores itself as the row's tag; a recycled row
            // gets it back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lawyer_item2, null);
                ItemHolder holder = new ItemHolder(convertView);
                holder.DataBind(item);
            } else {
                ItemHolder holder = (ItemHolder) convertView.getTag();
                holder.DataBind(item);
            }
            // Raises the exists flag once a row for the current user's id is drawn.
            if (app.getUserid() == item.getUserid()) {
                setExists(true);
            }
            return convertView;
        }

        private boolean exists;

        public boolean isExists() {
            return exists;
        }

        public void setExists(boolean exists) {
            this.exists = exists;
        }

        class ItemHolder {
            private TextView tv_title;
            private TextView tv_intro;
            private TextView tv_realName;
            private ImageView iv_icon;
            private Button btn_remove;

            public ItemHolder(View v) {
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_intro = (TextView) v.findViewById(R.id.tv_intro);
                tv_realName = (TextView) v.findViewById(R.id.tv_realName);
                iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
                btn_remove = (Button) v.findViewById(R.id.btn_remove);
                // Each row's remove button gets its own listener, which reads the lawyer id from
                // the button's tag.
                btn_remove.setOnClickListener(new ItemListener());
                v.setTag(this);
            }

            public void DataBind(Lawyer item) {
                tv_realName.setText(item.getRealName());
                tv_title.setText(item.getKindText());
                tv_intro.setText(item.getOrganization());
                // Clears the image before the asynchronous load, so a recycled row doesn't keep
                // showing the previous lawyer's avatar.
                iv_icon.setImageResource(0);
                try {
                    imageLoader.displayImage(getAvatarUri(item), iv_icon,
                            getHeadOption());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ItemListener casts this tag back to Long for removeLawyer.
                btn_remove.setTag(item.getUserid());
            }

            /**
             * The braces are escaped because replaceAll takes a regex; for example
             * "avatar/{userid}" with userid 7 gives "avatar/7".
             */
            public String getAvatarUri(Lawyer item) {
                return AvatarUri.replaceAll("\\{userid\\}",
                        String.valueOf(item.getUserid()));
            }

        }

        class ItemListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Log.d(tag, "Item click");
                removeLawyer(v, (Long) v.getTag());
            }

        }

    }

    /**
     * Action bar button that asks to notify the assigned lawyers. It needs a loaded entry and at
     * least one lawyer, otherwise it shows the server's custom message or its default. After
     * confirmation it calls NoticeLawyer.
     */
    public class NoticeLawyerAction extends ActionBar.AbstractAction {

        public NoticeLawyerAction() {
            super(0, "通知律师");

        }

        @Override
        public void performAction(View view) {
            if (!checkEntryLoaded(entryResponse)) {
                return;
            }
            if (adapter.getCount()<1){
                showError(entryResponse.getCustom("msg_lawyer_require","请先添加律师"));
            }
            else {
                // Builds a dialog only when none is showing, so repeated taps don't stack dialogs.
                if (alert == null || !alert.isShowing()) {
                    alert = Alert.getInstance(that);
                    alert.setTitle("温馨提示");
                    alert.setContent(
                            entryResponse.getCustom("msg_lawyer_notice","是否现在通知律师选定的律师处理该案件？")
                    );
                    alert.setOnClickListener(new Alert.OnClickListener() {
                        @Override
                        public void onRightClick(Alert sender, View v) {
                            sender.dismiss();
                        }

                        @Override
                        public void onLeftClick(Alert sender, View v) {
                            sender.dismiss();
                            NoticeLawyer();
                        }
                    });
                    alert.show();
                }
            }
        }
    }

    class ViewHolder {
        private ActionBar actionBar;

        private TextView tv_status;
        private TextView tv_caseNo;
        private TextView tv_plaintiff;
        private TextView tv_plaintiff_telephone;
        private TextView tv_defendant;
        private TextView tv_defendant_telephone;
        private TextView tv_descriptions;
        private TextView tv_remarks;

        private View ll_remarks;
        private View ll_caseNo;
        private View ll_status;
        private View ll_defendant_telephone;
        private Button btn_addlawyer;
        private MyListView listView;

        /**
         * Sets up the action bar and list, and routes the add button and item taps to the
         * activity's listeners.
         */
        public ViewHolder(View v) {
            actionBar = (ActionBar) v.findViewById(R.id.actionBar1);
            actionBar.setTitle("指派律师");
            actionBar.setHomeAction(new BasePluginActivity.BackAction(DistributionDetailActivity.this));
            actionBar.addAction(new NoticeLawyerAction());

            tv_status = (TextView) v.findViewById(R.id.tv_status);
            tv_caseNo = (TextView) v.findViewById(R.id.tv_caseNo);
            tv_plaintiff = (TextView) v.findViewById(R.id.tv_plaintiff);
            tv_plaintiff_telephone = (TextView) v
                    .findViewById(R.id.tv_plaintiff_telephone);
            tv_defendant = (TextView) v.findViewById(R.id.tv_defendant);
            tv_defendant_telephone = (TextView) v
                    .findViewById(R.id.tv_defendant_telephone);
            tv_descriptions = (TextView) v.findViewById(R.id.tv_descriptions);
            tv_remarks = (TextView) v.findViewById(R.id.tv_remarks);
            ll_remarks = v.findViewById(R.id.ll_remarks);
            ll_caseNo = v.findViewById(R.id.ll_caseNo);
            ll_status = v.findViewById(R.id.ll_status);
            ll_defendant_telephone = v
                    .findViewById(R.id.ll_defendant_telephone);

            btn_addlawyer = (Button) v.findViewById(R.id.btn_addlawyer);
            btn_addlawyer.setOnClickListener(DistributionDetailActivity.this);
            listView = (MyListView) v.findViewById(R.id.listView1);
            listView.setOnItemClickListener(DistributionDetailActivity.this);
            listView.setAdapter(adapter);

        }

        public void DataBind(Legalcase item) {
            tv_caseNo.setText(item.getCaseNo());
            // Rows for an empty case number, defendant phone or remarks are hidden.
            if (TextUtils.isEmpty(item.getCaseNo())) {
                ll_caseNo.setVisibility(View.GONE);
            }
            tv_plaintiff.setText(item.getPlaintiff());
            tv_plaintiff_telephone.setText(item.getPlaintiff_telephone());
            tv_defendant.setText(item.getDefendant());
            tv_defendant_telephone.setText(item.getDefendant_telephone());
            if (TextUtils.isEmpty(item.getDefendant_telephone())) {
                ll_defendant_telephone.setVisibility(View.GONE);
            }
            tv_descriptions.setText(item.getDescriptions());
            tv_remarks.setText(item.getRemarks());
            if (TextUtils.isEmpty(item.getRemarks())) {
                ll_remarks.setVisibility(View.GONE);
            }
            // The status row is shown once case data has been bound.
            ll_status.setVisibility(View.VISIBLE);
            tv_status.setText(getStatusText(item));
        }
    }

    class SelectLawyerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(tag, "收到广播");
            if (intent != null) {
                long[] ids = intent.getLongArrayExtra("ids");
                String[] names = intent.getStringArrayExtra("names");
                Log.d(tag, TextUtils.join(",", names));
                put(ids);
            }
        }
    }
}
