/*
 * Collects a service rating as eight checkable remarks plus an optional note and posts it to the
 * same user servlet the other screens in this package use. The button drives prepareData, which
 * builds matching index and label strings from the checked boxes and refuses an empty selection.
 * It then calls digestData, which adds session values and busitype 1 and starts a MyThread.
 * handler shows the server's resmsg and closes the screen on rescode 0. Only the home action is
 * handled in the menu.
 */
package com.oblania.activity.us;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 评价
public class Activity_comment extends BaseActivity {
    /**
     * The eight boxes stand, in order, for remark indices 0 through 7 sent in the items field.
     */
    private CheckBox comment_1;
    private CheckBox comment_2;
    private CheckBox comment_3;
    private CheckBox comment_4;
    private CheckBox comment_5;
    private CheckBox comment_6;
    private CheckBox comment_7;
    private CheckBox comment_8;
    private EditText comment_et;
    /**
     * Source of the token, account, account_id and pk_corp values; assigned in onCreate before the
     * button listener exists.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        sharedPreferences = getSharedPreferencesUtils.getInstance(this);
        initView();
    }

    private void initView() {
        comment_1 = (CheckBox) findViewById(R.id.comment_1);
        comment_2 = (CheckBox) findViewById(R.id.comment_2);
        comment_3 = (CheckBox) findViewById(R.id.comment_3);
        comment_4 = (CheckBox) findViewById(R.id.comment_4);
        comment_5 = (CheckBox) findViewById(R.id.comment_5);
        comment_6 = (CheckBox) findViewById(R.id.comment_6);
        comment_7 = (CheckBox) findViewById(R.id.comment_7);
        comment_8 = (CheckBox) findViewById(R.id.comment_8);
        comment_et = (EditText) findViewById(R.id.comment_et);
        Button comment_btn = (Button) findViewById(R.id.comment_btn);
        comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareData();
            }
        });
    }

    protected void prepareData() {
        String items = "";
        String des = "";
        if (comment_1.isChecked()) {
            items += 0 + ";";
            // Each checked box adds its index and a semicolon to items and its label and a
            // semicolon to des, keeping both strings in the same order.
            des += "服务高效及时;";
        }
        if (comment_2.isChecked()) {
            items += 1 + ";";
            des += "服务态度不好;";
        }
        if (comment_3.isChecked()) {
            items += 2 + ";";
            des += "业务好水平高;";
        }
        if (comment_4.isChecked()) {
            items += 3 + ";";
            des += "服务事项拖踏，不及时;";
        }
        if (comment_5.isChecked()) {
            items += 4 + ";";
            des += "客服服务态度好;";
        }
        if (comment_6.isChecked()) {
            items += 5 + ";";
            des += "工商、账务、报税出现错误;";
        }
        if (comment_7.isChecked()) {
            items += 6 + ";";
            des += "其他表扬事项（留言注明）;";
        }
        if (comment_8.isChecked()) {
            // The eighth box adds 7 and its label with no trailing semicolon, so boxes 1 and 8
            // give "0;7" while boxes 2 and 4 give "1;3;".
            items += 7;
            des += "其他批评、投诉事项（留言注明）";
        }

        // The note is optional; an empty field is sent as "".
        String message = comment_et.getText() + "";

        // An empty items string means no box is checked, so the user is asked to choose a rating
        // and nothing is sent.
        if ("".equals(items)) {
            Toast.makeText(Activity_comment.this, "请选择评价", Toast.LENGTH_SHORT)
                    .show();
        } else {
            digestData(items, des, message);
        }
    }

    private void digestData(String items, String des, String message) {
        // Both Pub.ip and Pub.port must be set to build the URL; otherwise only the ipportError
        // toast appears.
        if (Pub.ip != null && Pub.port != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("systype", "0");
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
                // busitype 1 marks this as a rating; the rest of the payload matches the business
                // cooperation request.
                jsonObject.put("busitype", "1");
                jsonObject.put("operate", "9");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();

            String url = "http://" + Pub.ip + ":" + Pub.port
                    + "/ynt/userServlet";
            // The code 1 given to MyThread is never checked by handler, which handles every
            // message it receives the same way.
            MyThread myThread = new MyThread(url, handler, null, json, 1);
            myThread.start();
        } else {
            Toast.makeText(Activity_comment.this, R.string.ipportError,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the looper of the thread constructing the activity, so the toasts and finish run on
     * that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // Replies not starting with { are shown unparsed.
            if (result.startsWith("{")) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // A missing rescode or resmsg throws JSONException and falls to the raw-reply
                    // toast.
                    String rescode = jsonObject.get("rescode").toString();
                    String resmsg = jsonObject.get("resmsg").toString();
                    // On rescode "0" the server's message is shown and the screen closes;
                    // otherwise the checked boxes and note stay for another try.
                    if ("0".equals(rescode)) {
                        Toast.makeText(Activity_comment.this, resmsg,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(Activity_comment.this, resmsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_comment.this, result,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Activity_comment.this, result, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * No menu is inflated here, so only the home action reaches this method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // true is returned for every item, marking each as handled.
        return true;
    }

}
