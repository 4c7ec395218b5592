/*
 * Builds a screen of buttons that drive one location client from the statistics SDK, configured
 * once in onCreate with an id and key. The register button sends a user profile with attributes,
 * extra fields and two accounts. The request button asks for nearby users and decodes the reply.
 * Other buttons clear the stored location, start or stop the background service, start or stop
 * periodic position reports, and query a stored path. Each option callback only logs its opcode
 * and message. onResume and onPause forward the activity lifecycle to StatService.
 */
package com.kevin.health.pedometer.ImTalk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.kevin.health.pedometer.R;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.tencent.stat.lbs.StatLbsAccount;
import com.tencent.stat.lbs.StatLbsCallback;
import com.tencent.stat.lbs.StatLbsClearOption;
import com.tencent.stat.lbs.StatLbsClient;
import com.tencent.stat.lbs.StatLbsQueryOption;
import com.tencent.stat.lbs.StatLbsRegisterOption;
import com.tencent.stat.lbs.StatLbsReportOption;
import com.tencent.stat.lbs.StatLbsRequestOption;
import com.tencent.stat.lbs.StatUser;
import com.tencent.stat.lbs.StatUserAttr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Nearby extends Activity {

    Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_person);

        context = this.getApplicationContext();

        StatConfig.setDebugEnable(true);

        // The client is final so the anonymous listeners below can capture it, and its id and key
        // are set before any button can use it; the register and request handlers fetch it again
        // with getInstance on the same application context.
        final StatLbsClient client = StatLbsClient.getInstance(this.getApplicationContext());
        client.setLbsId(0L);
        client.setLbsKey("YOUR_LBS_KEY");

        /**
         * 注册位置服务
         */
        findViewById(R.id.Button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is identified by "uuid00", the same id that the path query handler asks
                // for.
                StatUser user = new StatUser("uuid00");

                StatUserAttr userAttr = new StatUserAttr();
                userAttr.setGender(2);
                userAttr.setBeginAge(20);
                userAttr.setEndAge(30);

                user.setUserAttr(userAttr);

                // Extra fields are string pairs keyed by name, so numeric values such as "2" are
                // stored as text.
                Map<String, String> ext = new HashMap<String, String>();
                ext.put("customArrt0", "b"); //自定义字段0
                ext.put("customArrt1", "2");
                user.setExt(ext); //自定义字段可选

                // Two accounts are attached to the same user, each tagged with its own account
                // type code before addAccount.
                StatLbsAccount qqAccount = new StatLbsAccount();
                qqAccount.setAccountType(5);
                qqAccount.setAccount("100000000");
                user.addAccount(qqAccount);

                StatLbsAccount phoneAccount = new StatLbsAccount();
                phoneAccount.setAccount("13000000000");
                phoneAccount.setAccountType(2);
                user.addAccount(phoneAccount);

                StatLbsClient client = StatLbsClient.getInstance(getApplicationContext());
                StatLbsRegisterOption option = new StatLbsRegisterOption();
                // The registration result arrives only through this callback, which writes the
                // opcode and message to the log at error level under the "MtaSDK" tag.
                option.setCallback(new StatLbsCallback() {
                    @Override
                    public void onReceive(int opcode, String msg) {
                        Log.e("MtaSDK", "StatLbsRegisterOption callback, opcode:" + opcode + " ,msg:" + msg);
                    }
                });
                client.register(user, option);
            }
        });

        /**
         * 请求附近的人
         */
        findViewById(R.id.button_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLbsClient client = StatLbsClient.getInstance(getApplicationContext());
                if (!client.isGpsOpened()) {
                    //系统GPS未打开
                }
                StatLbsRequestOption requestOption = new StatLbsRequestOption();
                // The request asks for at most 30 users.
                requestOption.setLimit(30); //获取数量
                requestOption.setCallback(new StatLbsCallback() {
                    @Override
                    public void onReceive(int opcode, String msg) {
                        Log.e("MtaSDK", "StatLbsRequestOption callback, opcode:" + opcode + " ,msg:" + msg);
                        // Only opcode 0 leads to decoding: the message text is passed to
                        // StatLbsClient.decode to get a list of StatUser. Any other opcode is only
                        // logged.
                        if (opcode == 0) {
                            ArrayList<StatUser> userList = StatLbsClient.decode(msg);
                            if (userList != null && userList.size() > 0) {
                            }
                        }

                    }
                });
                client.requestLocation(requestOption);
            }
        });

        /**
         * 注销当前位置
         */
        findViewById(R.id.Button_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLbsClearOption option = new StatLbsClearOption();
                option.setCallback(new StatLbsCallback() {
                    @Override
                    public void onReceive(int opcode, String msg) {
                        Log.e("MtaSDK", "StatLbsClearOption callback, opcode:" + opcode + " ,msg:" + msg);
                    }
                });
                // This handler and those below use the final client captured from onCreate rather
                // than calling getInstance again.
                client.clearLocation(option);
            }
        });

        /**
         * 启动后台服务
         */
        findViewById(R.id.Button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.start();
            }
        });

        /**
         * 停止后台服务
         */
        findViewById(R.id.Button_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.stop();
            }
        });

        /**
         * 动态跟踪(开启)
         */
        findViewById(R.id.Button_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is read on every tap, so each start uses whatever interval is typed at
                // that moment.
                EditText editText = (EditText) findViewById(R.id.editText2);
                String val = editText.getText().toString();

                StatLbsReportOption reportOption = new StatLbsReportOption();
                // Long.valueOf throws NumberFormatException for empty, non-numeric or out-of-range
                // text. For example "30" gives a 30-second interval, while "3x" returns before
                // reporting starts.
                try {
                    reportOption.setReportIntervalSeconds(Long.valueOf(val)); //灵敏度(秒)
                } catch (NumberFormatException e) {
                    return; // an empty or non-numeric interval starts no tracking
                }
                // The cap of 3600 seconds, one hour, is set only after the interval has parsed.
                reportOption.setMaxReportingIntervalSeconds(3600L); //最长时间(秒)
                client.startReportLaction(reportOption);
            }
        });

        /**
         * 动态跟踪(关闭)
         */
        findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting is stopped first, then a single report of the current position is sent
                // with a null option.
                client.stopReportLaction();
                client.reportCurrentLocation(null); //上报当前位置
            }
        });


        /**
         * 查询历史轨迹
         */
        findViewById(R.id.Button_query_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query carries a JSON array of user ids, here only the id that the register
                // handler sends.
                JSONArray array = new JSONArray();
                array.put("uuid00");
                StatLbsQueryOption queryOption = new StatLbsQueryOption(1, array);
                queryOption.setBeginHour("2015081708");
                queryOption.setEndHour("2015091519");
                client.queryLocations(queryOption);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle events are forwarded so the statistics service can track the session; this
        // call pairs with StatService.onPause below.
        StatService.onResume(this);

        //测速相关
        JSONObject obj = new JSONObject();
        // put declares JSONException, which is caught here and only printed.
        try {
            obj.put("__MTA_TEST_SPEED__", "xg.qq.com,80;");
            obj.put("rs", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
