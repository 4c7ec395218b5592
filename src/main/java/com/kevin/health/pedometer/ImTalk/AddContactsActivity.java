/*
 * Adds a contact by user name to the local store behind UserDao. Tapping add trims the typed name
 * and shows a toast if it is empty; otherwise addUser runs. addUser reads the contact list on the
 * UI thread and rejects a name that is already present. It saves a new User on a background
 * thread, then returns to the UI thread to show the result and broadcast the contacts-update
 * intent so listeners can refresh. Tapping the image closes the screen.
 */
package com.kevin.health.pedometer.ImTalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.kevin.health.pedometer.ImTalk.db.UserDao;
import com.kevin.health.pedometer.ImTalk.po.User;
import com.kevin.health.pedometer.ImTalk.util.DemoUtil;
import com.kevin.health.pedometer.R;

import java.util.HashMap;
import java.util.Map;

public class AddContactsActivity extends Activity {

    private String name = "";
    /**
     * Maps the fixed names user01 to user15 to twenty-digit ids; adjust fills it once during
     * onCreate.
     */
    private HashMap<String, String> acount;
    private Context context;
    /**
     * The update action is built once and broadcast after each successful save.
     */
    private Intent intentContact = new Intent("com.qq.imdemo.activity.UPDATE_CONTACTS");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_user);
        context = this;

        final EditText add_userID = (EditText) findViewById(R.id.add_userID);
        ImageView img = (ImageView) findViewById(R.id.img);
        Button add_btn = (Button) findViewById(R.id.add_btn);
        adjust();

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes "  bob " check as "bob" and makes an all-space entry count as
                // empty.
                name = add_userID.getText().toString().trim();
                if (TextUtils.isEmpty(name))
                    DemoUtil.showToast("用户名不能为空", getApplicationContext());
                else
                    addUser();
            }
        });
    }

    private void adjust() {
        acount = new HashMap<String, String>();
        acount.put("user01", "10000000000000000001");
        acount.put("user02", "10000000000000000002");
        acount.put("user03", "10000000000000000003");
        acount.put("user04", "10000000000000000004");
        acount.put("user05", "10000000000000000005");
        acount.put("user06", "10000000000000000006");
        acount.put("user07", "10000000000000000007");
        acount.put("user08", "10000000000000000008");
        acount.put("user09", "10000000000000000009");
        acount.put("user10", "10000000000000000010");
        acount.put("user11", "10000000000000000011");
        acount.put("user12", "10000000000000000012");
        acount.put("user13", "10000000000000000013");
        acount.put("user14", "10000000000000000014");
        acount.put("user15", "10000000000000000015");
    }

    private void addUser() {
        final UserDao dao = new UserDao(context);
        // The duplicate check runs on the UI thread before the save thread starts, and is keyed by
        // the trimmed name.
        Map<String, User> users = dao.getContactList();
        if (users.containsKey(name)) {
            DemoUtil.showToast("已在通讯录中", getApplicationContext());
        } else {
            final String checked = name;
            // The save runs off the main thread, so the toast and the broadcast are posted back
            // with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the username is set on the new contact before saving.
                        User u = new User();
                        // The name that was checked, even if a later tap on add changes the field.
                        u.setUsername(checked);
                        dao.saveContact(u);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DemoUtil.showToast("添加成功", getApplicationContext());
                                sendBroadcast(intentContact);
                            }
                        });


                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DemoUtil.showToast("添加失败", getApplicationContext());
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
