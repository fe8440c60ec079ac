/*
 * Sends a free-text message to the server. The button calls prepareData, which rejects an empty
 * field, then digestData, which posts the text with session values and busitype 2 through a
 * MyThread to the user servlet. handler shows the server's reply and closes the screen when
 * rescode is 0.
 */
package com.oblania.activity.us;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 留言
public class Activity_leave_words extends BaseActivity {
    private EditText leave_words_et;
    /**
     * Session values for the request; set in onCreate before the button listener is attached.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_words_activity);
        sharedPreferences = getSharedPreferencesUtils.getInstance(this);
        initView();
    }

    private void initView() {
        leave_words_et = (EditText) findViewById(R.id.leave_words_et);
        Button leave_words_btn = (Button) findViewById(R.id.leave_words_btn);
        leave_words_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareData();
            }
        });
    }

    protected void prepareData() {
        // Adding "" turns the Editable into a String.
        String message = leave_words_et.getText() + "";

        // Only an exactly empty field is refused; text made of spaces passes this check and is
        // sent.
        if ("".equals(message)) {
            Toast.makeText(Activity_leave_words.this, "留言不能为空",
                    Toast.LENGTH_SHORT).show();
        } else {
            digestData(message);
        }
    }

    private void digestData(String message) {
        // Both Pub.ip and Pub.port are needed to build the URL; if either is null only the
        // ipportError toast appears.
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
                jsonObject.put("message", message);
                // busitype 2 marks a plain message; unlike the rating and cooperation screens no
                // items or des keys are sent.
                jsonObject.put("busitype", "2");
                jsonObject.put("operate", "9");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();

            String url = "http://" + Pub.ip + ":" + Pub.port
                    + "/ynt/userServlet";
            // handler does not check msg.what, so Pub.LEAVEWORDS does not change how the reply is
            // handled.
            MyThread myThread = new MyThread(url, handler, null, json, Pub.LEAVEWORDS);
            myThread.start();
        } else {
            Toast.makeText(Activity_leave_words.this, R.string.ipportError,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the looper of the thread building the activity, so toasts and finish run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // Replies that do not start with { are shown unparsed.
            if (result.startsWith("{")) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // Missing rescode or resmsg throws JSONException, which shows the raw reply
                    // instead.
                    String rescode = jsonObject.get("rescode").toString();
                    String resmsg = jsonObject.get("resmsg").toString();
                    // rescode "0" closes the screen after showing the server's message; any other
                    // code leaves the typed text in place for another try.
                    if ("0".equals(rescode)) {
                        Toast.makeText(Activity_leave_words.this, resmsg,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(Activity_leave_words.this, resmsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_leave_words.this, result,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Activity_leave_words.this, result,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With no break the home case falls through to default, which only breaks, so the
                // effect is just finish.
                finish();
            default:
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

}
