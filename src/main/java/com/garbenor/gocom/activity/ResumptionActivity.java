/*
 * Shows a start screen with the current topic and the latest study items, both fetched as JSON
 * from the configured server on port 8801. onCreate binds the views, attaches listeners, starts
 * loading and registers a receiver whose broadcast repeats the load. initZT and initStudyCenter
 * each run on their own thread and post a message code to the handler. The handler switches each
 * block between content and its empty placeholder on the UI thread. The topic result also sets
 * subjectUrl, which onClick needs before it opens any topic detail page.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.ResumAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.ZtMessage;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ResumptionActivity extends GCBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Message codes for the handler. 101 and 102 carry a topic or a study list in obj. 103 and 104
     * mark the topic or study block as empty. 105 empties both blocks at once and is the code used
     * when there is no network.
     */
    public static final int REQUEST_DATASTUDY = 104;
    public static final int REQUEST_DATAZT = 103;
    public static final int REQUEST_STUDY = 102;
    public static final int REQUEST_ZT = 101;
    public static final int REQUEST_ZTSTUDY = 105;
    /**
     * Registered in onCreate and unregistered in onDestroy; each broadcast it receives reruns
     * initData.
     */
    private ResumptionReceiveNotification receiveNotification;
    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_datetime;
    private TextView tv_notice_number;
    private TextView tv_zl_number;
    private TextView tv_discuss_number;
    private RelativeLayout rl_allzt;//点击查看所有专题
    private RelativeLayout rl_zt_item;//当前专题信息
    private LinearLayout ll_emptyzt; //无最新专题
    private LinearLayout ll_emptydata; //无最新学习内容
    private TextView tv_my_study; //我的学习
    private ListView lv_resum; //我的学习ListView
    private TextView tv_studyall; //查看学习中心
    private LinearLayout ll_notict_dis; //最新活动、活动评论个数
    private LinearLayout ll_discuss; //研讨评论个数
    private LinearLayout ll_ziliao; //学习资料个数
    private LinearLayout ll_notice; //活动评论
    /**
     * The last topic received; its id is built into subjectUrl.
     */
    private ZtMessage msgZT;
    private LinearLayout ll_fysq ; //放眼社区
    private LinearLayout ll_wdsq ; //我的社区

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage changes views there. Both loader threads reach the UI only through this
     * handler.
     */
    Handler handler  = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REQUEST_ZT://获取最新专题数据
                    // The placeholder is hidden and the topic views are shown before they are
                    // filled, so a later refresh that finds a topic undoes an earlier empty state.
                    ll_emptyzt.setVisibility(View.GONE);
                    rl_zt_item.setVisibility(View.VISIBLE);
                    ll_notict_dis.setVisibility(View.VISIBLE);
                    rl_allzt.setVisibility(View.VISIBLE);
                    msgZT= (ZtMessage) msg.obj;
                    if(msgZT != null) {
                        // The detail link carries the topic id and the Base64-encoded local user
                        // as token. onClick appends a tab to it, so id 7 becomes
                        // ...doTopicDetail?id=7&token=...&tab=2 for the discussion tab.
                        subjectUrl = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/doTopicDetail?id=" + msgZT
                                .getmId() + "&" + "token=" +
                                Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT);
                        String img = msgZT.getImage1();
                        if(img!=null){
                            bitmap.display(iv_icon, msgZT.getImage1());
                        }
                        tv_title.setText(msgZT.getTitle());
                        tv_datetime.setText(msgZT.getCreateDate());
                        // The counts arrive as strings from optString, so the CharSequence
                        // overload of setText is used and not the resource-id overload.
                        tv_notice_number.setText(msgZT.getActivityCount());
                        tv_zl_number.setText(msgZT.getMaterialCount());
                        tv_discuss_number.setText(msgZT.getSubjectCount());
                    }
                    break;
                case REQUEST_STUDY://获取学习中心数据
                    ll_emptydata.setVisibility(View.GONE);
                    lv_resum.setVisibility(View.VISIBLE);
                    tv_studyall.setVisibility(View.VISIBLE);
                    // A new adapter is built for every result, so each refresh replaces the whole
                    // list instead of merging into it.
                    ArrayList<ZtMessage> studyList = (ArrayList<ZtMessage>) msg.obj;
                    ResumAdapter adapter = new ResumAdapter(studyList, ResumptionActivity.this);
                    lv_resum.setAdapter(adapter);
                    break;
                case REQUEST_DATAZT://本页面专题模块没有数据时，显示此信息
                    ll_emptyzt.setVisibility(View.VISIBLE);
                    rl_zt_item.setVisibility(View.GONE);
                    ll_notict_dis.setVisibility(View.GONE);
                    rl_allzt.setVisibility(View.GONE);
                    break;
                case REQUEST_DATASTUDY://本页面学习中心没有数据时显示此信息
                    ll_emptydata.setVisibility(View.VISIBLE);
                    lv_resum.setVisibility(View.GONE);
                    tv_studyall.setVisibility(View.GONE);
                    break;
                // Applies both single-block empty cases together.
                case REQUEST_ZTSTUDY://本页面所有模块都存在无数据显示此信息
                    ll_emptyzt.setVisibility(View.VISIBLE);
                    rl_zt_item.setVisibility(View.GONE);
                    ll_notict_dis.setVisibility(View.GONE);
                    rl_allzt.setVisibility(View.GONE);
                    ll_emptydata.setVisibility(View.VISIBLE);
                    lv_resum.setVisibility(View.GONE);
                    tv_studyall.setVisibility(View.GONE);
                    break;
            }
        };
    };
    /**
     * Null until the first topic message arrives; the topic click cases check it and do nothing
     * while it is null.
     */
    private String subjectUrl;
    /**
     * Image loader created in onCreate; it shows default_img while loading and when a load fails.
     */
    private FinalBitmap bitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must exist before initData runs, because a topic result calls display on it.
        bitmap=FinalBitmap.create(this);
        bitmap.configLoadingImage(R.drawable.default_img);
        bitmap.configLoadfailImage(R.drawable.default_img);
        // Views must be bound before listeners are attached and before any handler message touches
        // them.
        findView();
        addEventListener();
        initData();
        //广播注册
        receiveNotification = new ResumptionReceiveNotification();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smartdoer.update.resumption"); //只有持有相同的action的接受者才能接收此广播
        this.registerReceiver(receiveNotification, filter);
    };
    @Override
    protected void onResume() {
        super.onResume();
    };
    private void findView() {
        ll_fysq= (LinearLayout) findViewById(R.id.ll_fysq);
        ll_wdsq= (LinearLayout) findViewById(R.id.ll_wdsq);
        rl_zt_item = (RelativeLayout) findViewById(R.id.rl_zt_item);
        iv_icon= (ImageView) findViewById(R.id.iv_icon);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_datetime= (TextView) findViewById(R.id.tv_datetime);
        ll_notict_dis= (LinearLayout) findViewById(R.id.ll_notict_dis);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        ll_ziliao = (LinearLayout) findViewById(R.id.ll_ziliao);
        ll_discuss = (LinearLayout) findViewById(R.id.ll_discuss);
        rl_allzt= (RelativeLayout) findViewById(R.id.rl_allzt);
        tv_my_study= (TextView) findViewById(R.id.tv_my_study);
        lv_resum= (ListView) findViewById(R.id.lv_resum);
        tv_studyall= (TextView) findViewById(R.id.tv_studyall);
        tv_notice_number= (TextView) findViewById(R.id.tv_notice_number);
        tv_zl_number= (TextView) findViewById(R.id.tv_zl_number);
        tv_discuss_number= (TextView) findViewById(R.id.tv_discuss_number);
        // The empty-topic panel is bound to the layout id ll_emptyd.
        ll_emptyzt= (LinearLayout) findViewById(R.id.ll_emptyd);
        ll_emptydata= (LinearLayout) findViewById(R.id.ll_emptydata);
    };
    private void addEventListener() {
        ll_fysq.setOnClickListener(this);
        ll_wdsq.setOnClickListener(this);
        rl_zt_item.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        ll_ziliao.setOnClickListener(this);
        ll_discuss.setOnClickListener(this);
        rl_allzt.setOnClickListener(this);
        tv_my_study.setOnClickListener(this);
        tv_studyall.setOnClickListener(this);
        lv_resum.setOnItemClickListener(this);
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the field is then cleared.
        this.unregisterReceiver(receiveNotification);
        receiveNotification=null;
    };
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        // Gives the base class the title string resource for this screen.
        ba.mTitleTextStringId = R.string.tab_resumption;
    }
    public static void launch(Activity activity) {
        Intent it = new Intent(activity, ResumptionActivity.class);
        // If an instance is already in the task, the activities above it are finished and that
        // instance is brought forward instead of a second copy being stacked.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
    }
    private void initData(){
        // Without a network no request starts: a toast is shown and REQUEST_ZTSTUDY empties both
        // blocks. With a network, the two loads run in parallel and may finish in either order.
        if(SystemUtils.isNetworkAvailable(this)){
            initZT();//初始化专题数据
            initStudyCenter();
        }else{
            mToastManager.show("请检查网络！");
            handler.sendEmptyMessage(REQUEST_ZTSTUDY);
        }
    };
    private void initZT() {
        // Base64.DEFAULT ends its output with a newline, which is why the newlines are removed
        // from the URL before the request.
        final String ztUrl = "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/currentTopic?" +
                "token="+
        Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT);
        //初始化有没有最新专题数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                String doGetString;
                try {
                    doGetString = HttpUtils.doGetString(ztUrl.replace("\n", ""));
                    // A null body leaves the screen unchanged. Any network or parse exception is
                    // only printed, so in those cases no message reaches the handler.
                    if (doGetString!=null) {
                        JSONObject jsonObject = new JSONObject(doGetString);
                        // Only the string "true" counts as success. Any other value shows a toast
                        // and leaves the panels as they were.
                        if("true".equals(jsonObject.optString("success"))){
                            JSONObject jsonObject2 = jsonObject.optJSONObject("result");
                            // obtainMessage takes a pooled message that is already targeted at
                            // this handler.
                            Message msg = handler.obtainMessage();
                            // A successful reply with no result object means there is no current
                            // topic, so the empty topic panel is shown.
                            if(jsonObject2==null){
                                msg.what=REQUEST_DATAZT;
                            }else{
                                ZtMessage message = new ZtMessage();
                                message.setmId(jsonObject2.optString("id"));
                                message.setTitle(jsonObject2.optString("title"));
                                message.setImage1(jsonObject2.optString("image1"));
                                message.setCreateDate(jsonObject2.optString("createDate"));
                                message.setActivityCount(jsonObject2.optString("activityCount"));
                                message.setMaterialCount(jsonObject2.optString("materialCount"));
                                message.setSubjectCount(jsonObject2.optString("subjectCount"));
                                msg.what=REQUEST_ZT;
                                msg.obj=message;
                            }
                            handler.sendMessage(msg);
                        }else {
                            mToastManager.show("访问专题失败，请稍后重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void initStudyCenter(){
        final String studyCenterUrl = "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/study/getLatestStudy?token=" +
        Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT);
       new Thread(new Runnable() {
           @Override
           public void run() {
            try {
                // The same newline removal as in initZT.
                String doGetString = HttpUtils.doGetString(studyCenterUrl.replace("\n", ""));
                if (doGetString!=null) {
                    JSONObject jsonObject = new JSONObject(doGetString);
                    if("true".equals(jsonObject.optString("success"))){
                        // The body is parsed a second time here; the first parse only checked the
                        // success flag.
                        ArrayList<ZtMessage> studyList = parserStudyCenter(doGetString);
                        Message msg = handler.obtainMessage();
                        // An empty list selects the placeholder. For example, a result of [], or
                        // an array holding only non-object entries, yields size 0 and
                        // REQUEST_DATASTUDY.
                        if(studyList.size() == 0){
                            msg.what=REQUEST_DATASTUDY;
                        }else{
                            msg.what=REQUEST_STUDY;
                            msg.obj=studyList;
                        }
                        handler.sendMessage(msg);
                    }else {
                        mToastManager.show("学习中心访问失败，请稍后重试");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       }).start();
    }
    /** 解析学习中心数据 */
    public ArrayList<ZtMessage> parserStudyCenter(String json) {
        ArrayList<ZtMessage> lists = new ArrayList<ZtMessage>();
        JSONObject root;
        try {
            root = new JSONObject(json);
            JSONArray jsonArray = root.optJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if(jsonObject!=null){
                    ZtMessage studyC = new ZtMessage();
                    studyC.setmId(jsonObject.optString("id"));
                    studyC.setTitle(jsonObject.optString("title"));
                    studyC.setCreateDate(jsonObject.optString("createTime"));
                    lists.add(studyC);
                }
            }
            return lists;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }
    @Override
    public void onClick(View v) {
        // The topic cases reuse subjectUrl with a tab parameter: 0 for the topic itself and its
        // activity comments, 1 for materials and 2 for discussion. The other cases build a fresh
        // URL with the current token on each click.
        switch (v.getId()) {
        case R.id.ll_notice: //跳转活动评论
            if(subjectUrl!=null){
            SubjectDetailWebViewActivity.launch(this, getString(R.string.tab_special), subjectUrl.concat("&tab=0"));}
            break;
        case R.id.ll_fysq://跳转到放眼社区
            ResponseOpinionActivity.launch(this);
            break;
        case R.id.ll_wdsq://跳转到我的社区
            // Opens the community list page on its tab 1, with the token built from the local
            // user.
            SocialOpinionWebViewActivity.launch(this,
                            getString(R.string.tab_opinion),
                            "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/sqmy/list?" +
                                            "token="+
                                    Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT)+"&tab=1");
            break;
        case R.id.rl_zt_item://当前专题信息：跳转最新专题
            if(subjectUrl!=null){
            SubjectDetailWebViewActivity.launch(this, getString(R.string.tab_special), subjectUrl.concat("&tab=0"));}
            break;
        case R.id.ll_ziliao://跳转学习资料
            if(subjectUrl!=null){
            SubjectDetailWebViewActivity.launch(this, getString(R.string.tab_special), subjectUrl.concat("&tab=1"));}
            break;
        case R.id.ll_discuss://跳转研讨交流
            if(subjectUrl!=null){
            SubjectDetailWebViewActivity.launch(this, getString(R.string.tab_special), subjectUrl.concat("&tab=2"));}
            break;
        case R.id.rl_allzt://查看所有专题
            SpecaialWebViewActivity.launch(this, getString(R.string.tab_special), "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/doTopicList?" +
                    "token="+
            Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
            break;
        case R.id.tv_my_study:// 跳转到我的学习
             StudyWebViewActivity.launch(this, getString(R.string.my_study), "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/study/myStudy?" +
                             "token="+
            Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
            break;
        case R.id.tv_studyall://查看学习中心
            StudyWebViewActivity.launch(this, getString(R.string.tab_study_center), "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/studycenter?" +
                            "token="+
                    Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
            break;
        default:
            break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter through getItemAtPosition, and its id is appended to the
        // study detail URL.
        ZtMessage studyM= (ZtMessage) parent.getItemAtPosition(position);
        //学习详情webview
        WebViewActivity.launch(this, getString(R.string.tab_study_center), "http://"+GCApplication.getGoComIMConfig().getIP()
        +":8801/wlzx/service/study/detail?" +
        "token="+
                Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT)+"&id="+studyM.getmId());
    }
    
	/**
	 *  广播接收刷新通知，重新加载数据
	 */
	private class ResumptionReceiveNotification extends BroadcastReceiver {

		/**
		 * Calls initData, so each refresh checks the network again and restarts both loaders from
		 * scratch.
		 */
		@Override
		public void onReceive(Context context,Intent intent) {
            initData();
		}

	}
}
