/*
 * Fetches the user's assigned customer service contact when the screen opens and shows its fields
 * in seven text views. onCreate removes the title bar, binds the views, then getData posts session
 * values with operate 7 through a MyThread. handler acts only on messages tagged Pub.GETWDKF,
 * parses the nested contact object from resmsg into a map and hands it to digestData, which writes
 * labelled text into the views. On failure digestData is not called, the views keep their layout
 * text, and a toast explains. Unlike the sibling screens it extends Activity directly and closes
 * through a back image instead of a menu.
 */
package com.oblania.activity.us;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Activity_customer_service extends Activity {
    /**
     * Read for the session values in getData; assigned in onCreate before getData runs.
     */
    private SharedPreferences sharedPreferences;
    /**
     * These text views are filled only by digestData, once a successful reply arrives.
     */
    private TextView customer_service_customservice;
    private TextView customer_service_serviceitem;
    private TextView customer_service_tel;
    private TextView customer_service_phone;
    private TextView customer_service_qq;
    private TextView customer_service_wx;
    private TextView customer_service_customintrodu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customer_service);
        sharedPreferences = getSharedPreferencesUtils.getInstance(this);
        // initView must run before getData so the views exist when the reply is written into them.
        initView();
        initListener();
        getData();
    }

    /**
     * Each view gets a fixed label followed by the value stored under its key; handler fills every
     * key it reads here, so none of them is null.
     */
    protected void digestData(HashMap<String, String> hashMap) {
        customer_service_customservice.setText("客服姓名："
                + hashMap.get("customservice"));
        // The serviceitem view shows the value stored under orgname, not the one under
        // serviceitem.
        customer_service_serviceitem.setText("服务单位："
                + hashMap.get("orgname"));
        customer_service_tel.setText("服务电话："
                + hashMap.get("tel"));
        customer_service_phone.setText("客服电话："
                + hashMap.get("phone"));
        // The QQ view gets only its label; no value from the map is appended.
        customer_service_qq.setText("QQ:");
        customer_service_wx.setText("微信："
                + hashMap.get("wechat"));
        // Prefixing "" turns the map value into the text shown without a label.
        customer_service_customintrodu.setText(""
                + hashMap.get("customintrodu"));
    }

    /**
     * Has no body; the only listener, on the back image, is set in initView.
     */
    private void initListener() {
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.customer_service_back);
        // The back image finishes the activity, the only close control this title-less screen
        // offers.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        customer_service_customservice = (TextView) findViewById(R.id.customer_service_customservice);
        customer_service_serviceitem = (TextView) findViewById(R.id.customer_service_serviceitem);
        customer_service_tel = (TextView) findViewById(R.id.customer_service_tel);
        customer_service_phone = (TextView) findViewById(R.id.customer_service_phone);
        customer_service_qq = (TextView) findViewById(R.id.customer_service_qq);
        customer_service_wx = (TextView) findViewById(R.id.customer_service_wx);
        customer_service_customintrodu = (TextView) findViewById(R.id.customer_service_customintrodu);
    }

    private void getData() {
        // Both Pub.ip and Pub.port must be set; otherwise the ipportError toast is the only
        // result.
        if (Pub.ip != null && Pub.port != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("systype", "0");
                jsonObject.put("account_id",
                        sharedPreferences.getString("account_id", ""));
                jsonObject.put("account",
                        sharedPreferences.getString("account", ""));
                jsonObject.put("pk_corp",
                        sharedPreferences.getString("pk_corp", ""));
                jsonObject.put("token", sharedPreferences.getString("token", ""));
                // operate 7 requests the contact details; unlike the submit screens there is no
                // busitype or user text.
                jsonObject.put("operate", "7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();
            String url = "http://" + Pub.ip + ":" + Pub.port
                    + "/ynt/userServlet";
            // Pub.GETWDKF is the code that handleMessage switches on, so messages tagged with any
            // other code are ignored.
            MyThread myThread = new MyThread(url, handler, null, json, Pub.GETWDKF);
            myThread.start();
        } else {
            Toast.makeText(Activity_customer_service.this, R.string.ipportError,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Kept on the handler rather than as a local, so it holds the organisation name from the
        // latest successful reply.
        private String orgname;

        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                case Pub.GETWDKF:
                    if (result.startsWith("{")) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // getString throws JSONException when rescode or resmsg is missing,
                            // sending control to the raw-reply toast.
                            String rescode = jsonObject.getString("rescode");
                            String resmsg = jsonObject.getString("resmsg");
                            if ("0".equals(rescode)) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                // On success resmsg is itself a JSON object in string form, so it
                                // is parsed a second time.
                                JSONObject jsonObject2 = new JSONObject(resmsg);
                                // All nine keys are required; if any is missing, getString throws,
                                // digestData is never called and the raw reply is shown instead.
                                String customintrodu = jsonObject2
                                        .getString("customintrodu");
                                String customservice = jsonObject2
                                        .getString("customservice");
                                String customsvid = jsonObject2
                                        .getString("customsvid");
                                orgname = jsonObject2.getString("orgname");
                                String phone = jsonObject2.getString("phone");
                                String pk_org = jsonObject2.getString("pk_org");
                                String serviceitem = jsonObject2
                                        .getString("serviceitem");
                                String tel = jsonObject2.getString("tel");
                                String wechat = jsonObject2.getString("wechat");
                                // The map carries all nine values although digestData reads only
                                // seven of them.
                                hashMap.put("customintrodu", customintrodu);
                                hashMap.put("customservice", customservice);
                                hashMap.put("customsvid", customsvid);
                                hashMap.put("orgname", orgname);
                                hashMap.put("phone", phone);
                                hashMap.put("pk_org", pk_org);
                                hashMap.put("serviceitem", serviceitem);
                                hashMap.put("wechat", wechat);
                                hashMap.put("tel", tel);
                                digestData(hashMap);
                            } else {
                                // On a non-zero rescode resmsg holds the server's error text,
                                // which is shown as a toast.
                                Toast.makeText(Activity_customer_service.this,
                                        resmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Activity_customer_service.this, result,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Activity_customer_service.this, result,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
