/*
 * Login screen for the chat demo: onCreate runs the class-loader injection, inflates the layout,
 * starts IMCloudManager and then wires the login button. A click with a non-empty trimmed name
 * shows a progress dialog and calls IMCloudManager.login. On success the name goes to
 * DataHelper.USER_ID and an intent extra, IMActivity opens and this screen closes; on failure a
 * toast shows and the dialog is dismissed. The pd field is shared by the click handler, both
 * callbacks and onDestroy.
 */
package com.kevin.health.pedometer.ImTalk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.kevin.health.pedometer.ImTalk.util.DataHelper;
import com.kevin.health.pedometer.ImTalk.util.DemoUtil;
import com.kevin.health.pedometer.R;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.teg.inject.ClassLoaderInjector;

import java.util.HashMap;

public class StartupActivity extends Activity {

	private Context context;
	private EditText login_edit_name;
	private Button login;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ClassLoaderInjector.injectWithAssets(this.getApplicationContext());
		setContentView(R.layout.startup);
		context = this;
		// Started here, before init wires the button, so the manager is already running when a
		// click reaches IMCloudManager.login.
		IMCloudManager.start(getApplicationContext());
		init();
	}

	private void init() {

		HashMap<String,String> acount=new HashMap<String,String>();
		acount.put("user01", "12004639612186029519");
		acount.put("user02", "12004639915443084536");
		acount.put("user03", "12004639960202130049");
		acount.put("user04", "12004640004442562612");
		acount.put("user05", "12004640041636259062");
		acount.put("user06", "12004640077821115024");
		acount.put("user07", "12004640119985965257");
		acount.put("user08", "12004640160947845887");
		acount.put("user09", "12004640202147277489");
		acount.put("user10", "12004640239560960281");
		acount.put("user11", "12004640279027947214");
		acount.put("user12", "12004640314556600157");
		acount.put("user13", "12004640356403223851");
		acount.put("user14", "12004640394049398092");
		acount.put("user15", "12004640435573222721");
		login_edit_name = (EditText) this.findViewById(R.id.login_edit_name);	
		login = (Button) this.findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String name = login_edit_name.getText().toString().trim();
				// Whitespace-only input trims to empty, so it is refused here with a toast and no
				// login call.
				if (TextUtils.isEmpty(name)) {
					DemoUtil.showToast("用户名不能为空", getApplicationContext());
				} else {
					// Indeterminate and cancelable: the user can back out of the dialog, but the
					// login call below still runs and its callback still fires.
					pd = ProgressDialog.show(context, "", "Loading. Please wait...", true, true);
					IMCloudManager.login(StartupActivity.this.getApplicationContext(), name, name, new IMCloudCallback() {

						@Override
						public void onSuccess(Object obj, int flag) {
							DemoUtil.showToast("login success with userid = " + name,getApplicationContext());
							Intent intent = new Intent();
							intent.setClass(context, IMActivity.class);
							intent.putExtra("userID", name);
							DataHelper.USER_ID = name;
							startActivity(intent);
							// Finishing removes this screen from the back stack; the dialog is not
							// dismissed on this path but in onDestroy.
							finish();
						}

						@Override
						public void onFail(Object obj, int errCode, String errStr) {
							DemoUtil.showToast("login failed with userid = " + name + "error = " + errStr,getApplicationContext());
							pd.dismiss();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// pd stays null until the first login click, and after a successful login it is still
		// showing, so it is dismissed here to avoid leaking its window.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
