/*
 * Shows the totals of one workout: it reads the resultType extra and that type's count, time and
 * speed string extras into three value-and-label pairs under a title. The confirm button closes
 * the screen. The share button captures the screen, saves it as a PNG named by the current millis
 * in the app's external pictures folder, and opens a share dialog pointed at that file. The extra
 * key prefixes per type (running, pushup, situp, pullup, squat, skip) must match what the sender
 * puts into the intent.
 */
package com.kevin.health.pedometer.publicActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.SystemBarTintManager;
import com.kevin.health.pedometer.utils.ScreenShot;
import com.kevin.health.pedometer.utils.HealthConstant;

import java.io.IOException;

public class Activity_ResultShow extends Activity {

	TextView textview_result_count;
	TextView textview_result_count_text;
	TextView textview_result_time;
	TextView textview_result_time_text;
	TextView textview_result_speed;
	TextView textview_result_speed_text;
	TextView textview_result_confirm_button;
	TextView textview_result_shared_button;
	TextView textview_result_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must exist before init_UI looks up its views, and init_UI must run before
		// receiveLastActivityData writes into them.
		setContentView(R.layout.activity_show_sport_result);

		// Transparent status bar
		setStatusBarTint(Activity_ResultShow.this, Color.argb(0, 0, 0, 0));

		// Init UI
		init_UI();
		// Receive last activity data.
		receiveLastActivityData();
	}

	/**
	 * Binds the nine text views and sets click handlers on the two TextViews that act as buttons.
	 */
	private void init_UI() {
		textview_result_count = (TextView) findViewById(R.id.textview_result_count);
		textview_result_count_text = (TextView) findViewById(R.id.textview_result_count_text);
		textview_result_time = (TextView) findViewById(R.id.textview_result_time);
		textview_result_time_text = (TextView) findViewById(R.id.textview_result_time_text);
		textview_result_speed = (TextView) findViewById(R.id.textview_result_speed);
		textview_result_speed_text = (TextView) findViewById(R.id.textview_result_speed_text);
		textview_result_confirm_button = (TextView) findViewById(R.id.textview_result_confirm_button);
		textview_result_shared_button = (TextView) findViewById(R.id.textview_result_shared_button);
		textview_result_title = (TextView) findViewById(R.id.textview_result_title);

		textview_result_confirm_button
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Closes the result screen, returning to whatever launched it.
						Activity_ResultShow.this.finish();
					}
				});

		textview_result_shared_button
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ScreenShot screenShot = new ScreenShot();
						// Captures the current activity as a bitmap before it is saved.
						Bitmap bm = screenShot.myShot(Activity_ResultShow.this);
						// Current epoch millis plus .png gives each press its own file name.
						String savename = String.valueOf(System
								.currentTimeMillis()) + ".png";
						try {
							// Writes into the app-specific external Pictures directory; an
							// IOException is only printed, and the share dialog below still opens.
							screenShot.saveToSD(
									bm,
									getApplicationContext()
											.getExternalFilesDir(
													Environment.DIRECTORY_PICTURES)
											.toString(), savename);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Rebuilds the same directory and file name given to saveToSD, so the
						// dialog attaches the image just written.
						showShare(
								"我在使用kiki运动管家",
								"可以测试多项运动哦！快来下载和我比！",
								Activity_ResultShow.this.getExternalFilesDir(
										Environment.DIRECTORY_PICTURES)
										.toString() + "/" + savename);
					}
				});
	}

	/**
	 * Chooses the title and labels by resultType and copies that type's three string extras into
	 * the value views; an unknown type leaves the layout's own text.
	 */
	private void receiveLastActivityData() {
		Bundle result_data = this.getIntent().getExtras();
		// getInt yields 0 when resultType is absent.
		switch (result_data.getInt("resultType", 0)) {
		case HealthConstant.RESULT_RUNNING:
			textview_result_title.setText("KiKi运动-跑步/骑行结果");
			textview_result_count
					.setText(result_data.getString("running_count"));
			textview_result_count_text.setText("运动距离");
			textview_result_time.setText(result_data.getString("running_time"));
			textview_result_time_text.setText("运动时长");
			textview_result_speed
					.setText(result_data.getString("running_speed"));
			textview_result_speed_text.setText("平均速度");
			break;
		case HealthConstant.RESULT_PUSHUP:
			textview_result_title.setText("KiKi运动-俯卧撑结果");
			textview_result_count.setText(result_data.getString("pushup_count"));
			textview_result_count_text.setText("俯卧撑数量");
			textview_result_time.setText(result_data.getString("pushup_time"));
			textview_result_time_text.setText("运动时长");
			textview_result_speed
					.setText(result_data.getString("pushup_speed"));
			textview_result_speed_text.setText("平均速度");
			break;
		case HealthConstant.RESULT_SITUP:
			textview_result_title.setText("KiKi运动-仰卧起坐结果");
			textview_result_count.setText(result_data.getString("situp_count"));
			textview_result_count_text.setText("仰卧起坐数量");
			textview_result_time.setText(result_data.getString("situp_time"));
			textview_result_time_text.setText("运动时长");
			textview_result_speed
					.setText(result_data.getString("situp_speed"));
			textview_result_speed_text.setText("平均速度");
			break;
		case HealthConstant.RESULT_PULLUP:
			textview_result_title.setText("KiKi运动-引体向上结果");
			textview_result_count
					.setText(result_data.getString("pullup_count"));
			textview_result_count_text.setText("引体向上数量");
			textview_result_time.setText(result_data.getString("pullup_time"));
			textview_result_time_text.setText("运动时长");
			textview_result_speed
					.setText(result_data.getString("pullup_speed"));
			textview_result_speed_text.setText("平均速度");
			break;
		case HealthConstant.RESULT_SQUAT:
			textview_result_title.setText("KiKi运动-蹲起运动结果");
			textview_result_count.setText(result_data.getString("squat_count"));
			textview_result_count_text.setText("蹲起数量");
			textview_result_time.setText(result_data.getString("squat_time"));
			textview_result_time_text.setText("运动时长");
			textview_result_speed
					.setText(result_data.getString("squat_speed"));
			textview_result_speed_text.setText("平均速度");
			break;
		case HealthConstant.RESULT_SKIP:
			textview_result_title.setText("KiKi运动-跳绳运动结果");
			textview_result_count.setText(result_data.getString("skip_count"));
			textview_result_count_text.setText("跳绳数量");
			textview_result_time.setText(result_data.getString("skip_time"));
			textview_result_time_text.setText("运动时长");
			textview_result_speed.setText(result_data.getString("skip_speed"));
			textview_result_speed_text.setText("平均速度");
			break;
		default:
			break;
		}
	}

	/**
	 * Initializes ShareSDK before building the one-key share request with the title, text and
	 * local image path, then shows its picker.
	 */
	private void showShare(String title, String text, String pngPath) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// The same shared_url string resource serves as the title link, the content link and the
		// site link.
		oks.setTitleUrl(getResources().getString(R.string.shared_url));
		// text是分享文本
		oks.setText(text);
		// imagePath是图片的本地路径
		oks.setImagePath(pngPath);
		oks.setUrl(getResources().getString(R.string.shared_url));
		// comment是我对这条分享的评论
		oks.setComment("还不错哦");
		// site是分享此内容的网站名称
		oks.setSite("KiKi运动管家");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(getResources().getString(R.string.shared_url));

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Same tint helper as in ActivityCalendar: the bar is made translucent on API 19 and up, then
	 * colored by SystemBarTintManager.
	 */
	public static void setStatusBarTint(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(color);
	}

	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears just the translucent-status bit, then applies the params back to the
		// window.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		window.setAttributes(winParams);
	}
}
