/*
 * Shows nine checkboxes and a text field for requesting business services, and submits the checked
 * choices to the server. A click on the button runs prepareData, which turns the checked boxes
 * into a semicolon-joined index string and a matching label string. It then calls digestData,
 * which wraps them with session values from shared preferences into JSON and starts a MyThread
 * against the user servlet. The reply is handled by handler, which closes the screen on rescode 0
 * and otherwise shows a toast. The options menu adds a route to the ID upload screen.
 */
package com.oblania.activity.us;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.idupload.Activity_idupload;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Businesscooperation extends BaseActivity {
    /**
     * The nine boxes stand, in order, for item indices 0 through 8, which prepareData writes into
     * the items field of the request.
     */
    private CheckBox businesscooperation_1;
    private CheckBox businesscooperation_2;
    private CheckBox businesscooperation_3;
    private CheckBox businesscooperation_4;
    private CheckBox businesscooperation_5;
    private CheckBox businesscooperation_6;
    private CheckBox businesscooperation_7;
    private CheckBox businesscooperation_8;
    private CheckBox businesscooperation_9;
    private EditText businesscooperation_et;
    /**
     * Holds the session values (token, account, account_id, pk_corp) put into every request; it is
     * assigned in onCreate before initView, so it is set before any click can reach digestData.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businesscooperation_activity);
        sharedPreferences = getSharedPreferencesUtils.getInstance(this);
        initView();
    }

    private void initView() {
        businesscooperation_1 = (CheckBox) findViewById(R.id.businesscooperation_1);
        businesscooperation_2 = (CheckBox) findViewById(R.id.businesscooperation_2);
        businesscooperation_3 = (CheckBox) findViewById(R.id.businesscooperation_3);
        businesscooperation_4 = (CheckBox) findViewById(R.id.businesscooperation_4);
        businesscooperation_5 = (CheckBox) findViewById(R.id.businesscooperation_5);
        businesscooperation_6 = (CheckBox) findViewById(R.id.businesscooperation_6);
        businesscooperation_7 = (CheckBox) findViewById(R.id.businesscooperation_7);
        businesscooperation_8 = (CheckBox) findViewById(R.id.businesscooperation_8);
        businesscooperation_9 = (CheckBox) findViewById(R.id.businesscooperation_9);
        businesscooperation_et = (EditText) findViewById(R.id.businesscooperation_et);
        Button businesscooperation_btn = (Button) findViewById(R.id.businesscooperation_btn);
        // The button is the only path to the network from this screen; nothing is sent until it is
        // clicked.
        businesscooperation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareData();
            }
        });
    }

    protected void prepareData() {
        String items = "";
        String des = "";
        if (businesscooperation_1.isChecked()) {
            // Each checked box appends its index and a semicolon to items, and its label and a
            // semicolon to des, in box order, so both strings list the same selections in the same
            // order.
            items += 0 + ";";
            des += "名称核准;";
        }
        if (businesscooperation_2.isChecked()) {
            items += 1 + ";";
            des += "工商登记;";
        }
        if (businesscooperation_3.isChecked()) {
            items += 2 + ";";
            des += "企业变更;";
        }
        if (businesscooperation_4.isChecked()) {
            items += 3 + ";";
            des += "税务变更;";
        }
        if (businesscooperation_5.isChecked()) {
            items += 4 + ";";
            des += "申请一般纳税人;";
        }
        if (businesscooperation_6.isChecked()) {
            items += 5 + ";";
            des += "发票申领;";
        }
        if (businesscooperation_7.isChecked()) {
            items += 6 + ";";
            des += "协助银行开户;";
        }
        if (businesscooperation_8.isChecked()) {
            items += 7 + ";";
            des += "代办社保;";
        }
        if (businesscooperation_9.isChecked()) {
            // The ninth box appends 8 and its label without a trailing semicolon, so checking
            // boxes 2 and 9 gives items "1;8" while checking boxes 1 and 3 gives "0;2;".
            items += 8;
            des += "其他业务";
        }

        // Concatenating with "" turns the Editable into a String; an empty field yields "", which
        // is still sent because the note is optional here.
        String message = businesscooperation_et.getText() + "";

        // items stays empty only when no box is checked; then a toast asks for a selection and no
        // request is made.
        if ("".equals(items)) {
            Toast.makeText(Activity_Businesscooperation.this, "请选择合作事项",
                    Toast.LENGTH_SHORT).show();
        } else {
            digestData(items, des, message);
        }
    }

    private void digestData(String items, String des, String message) {
        // Without both a server address and a port, no request is built and the user only sees the
        // ipportError string.
        if (Pub.ip != null && Pub.port != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("systype", "0");
                // Missing session keys are sent as empty strings rather than left out of the JSON.
                jsonObject.put("token", sharedPreferences.getString("token", ""));
                jsonObject.put("account",
                        sharedPreferences.getString("account", ""));
                jsonObject.put("account_id",
                        sharedPreferences.getString("account_id", ""));
                jsonObject.put("pk_corp",
                        sharedPreferences.getString("pk_corp", ""));
                jsonObject.put("items", items);
                jsonObject.put("des", des);
                jsonObject.put("message", message);
                // busitype 0 with operate 9 separates this submission from the comment screen
                // (busitype 1) and the message screen (busitype 2), which post to the same servlet
                // with the same operate.
                jsonObject.put("busitype", "0");
                jsonObject.put("operate", "9");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();

            String url = "http://" + Pub.ip + ":" + Pub.port
                    + "/ynt/userServlet";
            // MyThread receives the URL, this activity's handler, the JSON body and the
            // Pub.BUSINESSCOORP code; handler never reads msg.what, so any message it gets is
            // treated as this submission's reply.
            MyThread myThread = new MyThread(url, handler, null, json, Pub.BUSINESSCOORP);
            myThread.start();
        } else {
            Toast.makeText(Activity_Businesscooperation.this,
                    R.string.ipportError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created in a field initializer with the no-argument constructor, so it binds to the looper
     * of the thread building the activity, and handleMessage can show toasts and call finish.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // Only text starting with { is parsed; any other reply text is shown to the user as it
            // came.
            if (result.startsWith("{")) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // get throws JSONException when rescode or resmsg is absent, which lands in
                    // the catch below and shows the raw reply.
                    String rescode = jsonObject.get("rescode").toString();
                    String resmsg = jsonObject.get("resmsg").toString();
                    // rescode "0" means success: the server's message is shown and the screen
                    // closes; any other code keeps the form open with its selections intact so the
                    // user can submit again.
                    if ("0".equals(rescode)) {
                        Toast.makeText(Activity_Businesscooperation.this, resmsg,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(Activity_Businesscooperation.this,
                                resmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_Businesscooperation.this, result,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Activity_Businesscooperation.this, result,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.idupload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Opening the ID upload screen also finishes this one, so going back from there does
            // not return to this form.
            case R.id.menu_idupload:
                startActivity(new Intent(this, Activity_idupload.class));
                finish();
                break;
            default:
                break;
        }
        // Returning true for every item, unknown ones included, reports them all as handled.
        return true;
    }

}
