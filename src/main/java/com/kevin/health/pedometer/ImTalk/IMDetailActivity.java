/*
 * Runs the chat screen for one contact or one group. It takes the conversation from the "immsg"
 * extra, loads history in pages of eight, and lets the user send text, gallery or camera images,
 * and recorded voice. Every outgoing message goes through addItem. addItem builds an IMMessage,
 * appends it to the adapter, updates the cached conversation list in settings and broadcasts
 * IM_LISTVIEW. Incoming messages arrive through MsgReceiver, which re-reads the newest history
 * entry and appends it. The wake lock, the voice recorder and voice playback are shared by the
 * touch listener, onPause and micImageHandler.
 */
package com.kevin.health.pedometer.ImTalk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kevin.health.pedometer.ImTalk.adapter.IMDetailAdapter;
import com.kevin.health.pedometer.ImTalk.adapter.VoicePlayClickListener;
import com.kevin.health.pedometer.ImTalk.po.IMListInfo;
import com.kevin.health.pedometer.ImTalk.util.DataHelper;
import com.kevin.health.pedometer.ImTalk.util.DemoUtil;
import com.kevin.health.pedometer.R;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImageMessage;
import com.tencent.android.talk.VoiceMessage;
import com.tencent.android.talk.VoiceResult;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class IMDetailActivity extends Activity implements OnClickListener {
	
    /**
     * A RESULT_OK result for this request code makes onActivityResult call resendMessage, which
     * refreshes the row at resendPos.
     */
    public static final int REQUEST_CODE_DIALOG = 100;
	/**
	 * Adapter row refreshed by resendMessage. It is static, so every instance of this activity
	 * shares it.
	 */
	static int  resendPos;
	static IMMessage  m;
	/**
	 * For single chat (msgType 0) this is the peer, taken from fromUser of the launching message;
	 * otherwise it is the group id from toUser. It is the key for history queries and the cached
	 * list, and it is written into both fromUser and toUser of outgoing messages.
	 */
	private String  userName="";
	private Context context;
	private TextView userID;
	/**
	 * Last history page fetched. Paging only continues while this page holds exactly 8 entries.
	 */
	private List <IMMessage> message;
	
	/**
	 * Offset of the oldest loaded history page. It starts at 0 and grows by 8 for each older page.
	 */
	private int size=0;
	private ListView list_msg;
	private IMDetailAdapter detailAdapter;
	private RelativeLayout edittext_layout;
	private LinearLayout more;
	private Button btn_more;
	private Button btn_set_mode_keyboard;
	private LinearLayout btn_press_to_speak;
	private Button btn_set_mode_voice;
	private EditText send_content;
	private Button buttonSend;
	private ImageView btn_picture;
	private ImageView btn_take_picture;
	/**
	 * The message that opened the screen. Its msgType chooses user or group history queries and is
	 * copied onto every outgoing message, so init and addItem need it set.
	 */
	private IMMessage  msg;
	private MsgReceiver updateMsg; 
	public String playMsgId;
	/**
	 * Screen-dim lock held only while recording. It is acquired on ACTION_DOWN and released on
	 * release, cancel, failure or onPause.
	 */
	private WakeLock wakeLock;
	private View recordingContainer;
	private TextView recordingHint;
	private ImageView micImage;
	/**
	 * Animation frames, indexed by Message.what in micImageHandler.
	 */
	private Drawable[] micImages;
	
	//上传图片业务请求码
	private static final int REQUEST_UPDATE_PIC_CODE = 0x0018;
	//拍照业务请求码
	private static final int REQUEST_TAKE_PIC_CODE = 0x0019;

	//保存拍照图片的路径
	private String cameraPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		// Copies the conversation identity from the launching message before init, because init
		// reads msg.msgType and userName.
		Object obj = getIntent().getSerializableExtra("immsg");
		if (obj instanceof IMMessage) {
			msg = (IMMessage) obj;
			if (msg.msgType == 0) { //单聊
				userName = msg.fromUser;
			} else {
				userName = msg.toUser;
			}
		}
		// Set before init, which uses it to register the receiver and query history.
		context = this;
		init();
	}

	/**
	 *  处理从相册(依靠Intent)和拍照(依靠路径)返回的图片路径
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every non-OK result is ignored, including REQUEST_CODE_DIALOG, so a resend happens only
		// on RESULT_OK.
		if(resultCode != RESULT_OK){//必须返回成功时再处理
			return;
		}
		
		String path;
		//拍照业务
		if(requestCode == REQUEST_TAKE_PIC_CODE){
			// The camera writes to cameraPath through EXTRA_OUTPUT, set in onClick, so the result
			// intent is not read here.
			if(!TextUtils.isEmpty(cameraPath)){
				handlerSendImg(cameraPath);
			}
		} else if(requestCode == REQUEST_UPDATE_PIC_CODE){//相册业务
			// On API 19 and above, loadInBackground is called directly, so the query runs
			// synchronously on this thread and resolves the picked URI to its DATA file path.
			if(android.os.Build.VERSION.SDK_INT >= 19){//4.4及以上版本使用CursorLoader获取图片路径
				String[] proj = { MediaStore.Images.Media.DATA };
				Uri uri = data.getData();
				CursorLoader loader = new CursorLoader(this, uri, proj, null,
						null, null); 
				Cursor cursor = loader.loadInBackground(); 
				if (cursor != null) { 
					// Only the first row is read; a picked URI points to a single image.
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndex(proj[0]));
					cursor.close();
					if(path != null && path.length() > 0){
						handlerSendImg(path);
					}else{
						DemoUtil.showToast(getString(R.string.path_fail), getApplicationContext());
					}
				} 
			}else{//如果4.3及以下,直接使用Intent中的URL拿到图片路径
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {    
					int column_index = cursor
					        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
					try {
						if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH){   
							cursor.close();
						}
					} catch (Exception e) {
					}
					if(path != null && !TextUtils.isEmpty(path)){
						handlerSendImg(path);
					}else{//取不到图片路径时提示
							DemoUtil.showToast(getString(R.string.path_fail), getApplicationContext());
						}
				}
			}
			//切换more布局的显示状态
			if(more.getVisibility() == View.VISIBLE){
				more.setVisibility(View.GONE);
			}else{
				more.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQUEST_CODE_DIALOG) {
			resendMessage();
		}
	}

	
	/**
	 * 初始化布局组件，构造listview的adapter
	 */
	@SuppressWarnings("deprecation")
	private  void init(){
	    // Registered here and unregistered in onDestroy. It receives UPDATE_DETAIL broadcasts for
	    // incoming messages.
	    updateMsg = new MsgReceiver();
	    IntentFilter intentFilter = new IntentFilter();  
	   
	    intentFilter.addAction("com.qq.imdemo.activity.UPDATE_DETAIL");
	    this.registerReceiver(updateMsg, intentFilter);
		
		this.list_msg=(ListView)this.findViewById(R.id.list_msg);
		this.userID=(TextView)this.findViewById(R.id.userID);
		this.userID.setText(userName);		
		// 获取返回键的图片
		ImageView img = (ImageView) this.findViewById(R.id.img);
		// 聊天输入框
		this.edittext_layout = (RelativeLayout)this.findViewById(R.id.edittext_layout);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);

		// 发送文本区域
		this.send_content = (EditText)this.findViewById(R.id.et_sendmessage);
		this.buttonSend = (Button)this.findViewById(R.id.btn_send);
		// 获取图片的按钮
		this.btn_picture = (ImageView) this.findViewById(R.id.btn_picture);
		// 拍照按钮
		this.btn_take_picture = (ImageView) this.findViewById(R.id.btn_take_picture);
		
		//更多按钮还有其布局
		this.more = (LinearLayout)this.findViewById(R.id.more);
		this.btn_more = (Button)this.findViewById(R.id.btn_more);

		//切换模式按钮，改button以及布局
		this.btn_set_mode_voice = (Button)this.findViewById(R.id.btn_set_mode_voice);
		this.btn_set_mode_keyboard = (Button)this.findViewById(R.id.btn_set_mode_keyboard);
		this.btn_press_to_speak = (LinearLayout)this.findViewById(R.id.btn_press_to_speak);
		
		//录音动画布局
		recordingContainer = findViewById(R.id.recording_container);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		micImage = (ImageView) findViewById(R.id.mic_image);

		//切换为语音按钮
		this.btn_set_mode_voice.setOnClickListener(this);
		//切换为键盘按钮
        this.btn_set_mode_keyboard.setOnClickListener(this);
        
        //录音按钮
		this.btn_press_to_speak.setOnTouchListener(new PressToSpeakListen()); //录音的触摸监听

		//更多按钮
		this.btn_more.setOnClickListener(this);
		//发送按钮
		this.buttonSend.setOnClickListener(this);
		//图片按钮
		this.btn_picture.setOnClickListener(this);
		//相机按钮
		this.btn_take_picture.setOnClickListener(this);

		//录音动画图片数组
		micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10), getResources().getDrawable(R.drawable.record_animate_11), getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13), getResources().getDrawable(R.drawable.record_animate_14) };
		//聊天内容编辑框
		send_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While the box has text, the send button replaces the more button; clearing the
				// text swaps them back.
				if (!TextUtils.isEmpty(s)) {
					btn_more.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				}else{
					btn_more.setVisibility(View.VISIBLE);
					buttonSend.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The back image closes the screen.
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IMDetailActivity.this.finish();
			}
		});
		
		//获取最近8条聊天记录
		if(msg.msgType == 0){
			// First page: offset size (0 here), 8 entries, by user id for single chat or by group
			// id otherwise.
			message = IMCloudManager.getHistoryMessagesOfUserId(context, userName, size, 8);
		}else{
			message = IMCloudManager.getHistoryMessagesOfGroupId(getApplicationContext(), userName, size, 8);
		}
		//构造listview的adapter适配器并设置，进行初始化加载
		detailAdapter = new IMDetailAdapter(this,  userName );
		list_msg.setAdapter(detailAdapter);
		//设置聊天内容的监听事件，滚动到顶部时，主动获取更多记录
		list_msg.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging fires only when scrolling stops with the first row visible.
				if(scrollState==SCROLL_STATE_IDLE) {
					if (view.getFirstVisiblePosition() == 0) {
						// A full page suggests older history exists. Example: the first page
						// returns 8, size becomes 8 and offsets 8 to 15 are requested. If that
						// returns 5, later scrolls to the top load nothing.
						if(message.size()==8) {
							size=size+8;
							//获取新的聊天记录
							if (msg.msgType == 0) { //单聊
								message = IMCloudManager.getHistoryMessagesOfUserId(context, userName, size, 8);
							} else {//群组聊天
								message = IMCloudManager.getHistoryMessagesOfGroupId(getApplicationContext(), userName, size, 8);
							}
							if (message.size() > 0) {
								// Inserting from the last entry to the first, each at index 0,
								// keeps the page's own order above the rows already shown. For a
								// page [a,b,c], c is inserted, then b, then a, giving a,b,c,…
								for (int i = message.size() - 1; i > -1; i--) {
									detailAdapter.insert(message.get(i), 0);
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		//如果缓存的聊天记录存在的话，添加到adapter中，并设置listview定位到最后一条记录
		if (message != null) {
			// Selecting the position equal to the count scrolls to the last record.
			detailAdapter.setData(message);
			list_msg.setSelection( message.size() );
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // Created here but held only during recording.
	    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
	}

	/**
	 *  处理已选图片的发送功能
	 * @param path
	 */
	private void handlerSendImg(String path){
		// Images use content type 1. The length -1 is passed but not used for images.
		addItem(1,path,-1);	
	}

	/**
	 *  处理文本的发送功能
	 */
	private void handlerPublish() {
		// The trimmed text decides whether to send, but addItem reads the untrimmed box itself.
		// That is why the box is cleared only after addItem.
		String content = this.send_content.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			addItem(0, "", -1);
			this.send_content.setText("");
		}
	}

	/**
	 * 封装消息内容，工作在主线程，由于处理的都是发送消息，因此sentFlag设置为2
	 * @param con_type
	 * @param path
	 * @param len
	 */
	private void addItem(int con_type, String path, int len) {
		// type 1 marks a message as sent from this screen. MsgReceiver skips history entries with
		// type 1, so an outgoing message is not shown twice.
		IMMessage imsg = new IMMessage();
		imsg.type = 1;
		imsg.fromUser = userName;
		imsg.toUser = userName;

		if (con_type == 0) {//文本消息
			imsg.contentType = 0;
			imsg.content=send_content.getText().toString();
			imsg.msgType = msg.msgType;
			imsg.sentFlag=2;

		} else if (con_type == 1) {//图片消息
			imsg.contentType = 1;
			// contentType is set on the base message before it is wrapped, so the wrapper is built
			// from it; content, sentFlag and msgType are then set on the wrapper.
			imsg = new ImageMessage(imsg,path,"",path,path);
			imsg.content = "图片";
			imsg.sentFlag=2;
			imsg.msgType = msg.msgType;
		} else if (con_type == 2) {//语音消息
			imsg.contentType = 2;
			imsg = new VoiceMessage(imsg,"",path,len);
			imsg.content = "语音";
			imsg.msgType = msg.msgType;
			imsg.sentFlag=2;
		}

		imsg.utime = (new Date()).getTime();
		detailAdapter.add(imsg);
		// A position past the end makes the list show its last row.
		list_msg.setSelection(detailAdapter.getCount()+1);
		//更新缓存的会话列表
		Object user_obj =DataHelper.getSettings(context.getApplicationContext(), DataHelper.USER_ID);
		if(user_obj!=null){
			IMListInfo imListInfo=(IMListInfo)user_obj;
			// When the cached list exists but is empty, the message becomes its first entry.
			if(imListInfo.getUserAll().size()>0){
				boolean isHave  = false;
				for(IMMessage user_tmp:imListInfo.getUserAll()){
					// An entry matches on msgType and then on fromUser for single chat or toUser
					// for group chat. Every matching entry gets this message's summary and time.
					// If none matches, the message is appended.
					if(msg.msgType==user_tmp.msgType){
						switch (msg.msgType){
							case 0://单聊
								if(userName.equals(user_tmp.fromUser)){
									user_tmp.content =imsg.content;
									user_tmp.utime =imsg.utime;
									user_tmp.contentType=imsg.contentType;
									user_tmp.type=1;
									isHave = true;
								}
								break;
							case 1://群聊
								if(userName.equals(user_tmp.toUser)){
									user_tmp.content =imsg.content;
									user_tmp.utime =imsg.utime;
									user_tmp.contentType=imsg.contentType;
									user_tmp.type=1;
									isHave = true;
								}
								break;
							default:
								break;
						}
					}
				}
				if(!isHave){
					imListInfo.getUserAll().add(imsg);
				}
			}else{
				imListInfo.getUserAll().add(imsg);
			}
			// Writes the changed list back so the list screen reads the new summary.
			DataHelper.putSettings(context.getApplicationContext(), DataHelper.USER_ID, imListInfo);
		}else{
			// With no cache yet, a new list is created with this message as its only entry.
			IMListInfo imListInfo= new IMListInfo();
			imListInfo.getUserAll().add(imsg);
			DataHelper.putSettings(context.getApplicationContext(), DataHelper.USER_ID, imListInfo);
		}
		// Tells the conversation list screen to reload from the cache.
		Intent intentFilter = new Intent("com.qq.imdemo.activity.IM_LISTVIEW");
		this.sendBroadcast(intentFilter);
	}

	/**
	 * 录音文件存在时发送语音消息
	 * @param vr
	 */
	private void sendVoice(VoiceResult vr) {
	    String filePath = vr.fileAbsolutePath;
		// Sends only if the recorded file exists; otherwise nothing is sent and no message is
		// shown.
		if (new File(filePath).exists()) {
			addItem(2, filePath, vr.timeLen);
		}
	}
	
	private void resendMessage() {
		// Redraws the row at the shared resendPos after a REQUEST_CODE_DIALOG result.
		detailAdapter.refresh(resendPos);
	}
	
	public ListView getListView() {
		return list_msg;
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any recording state. It releases the lock, stops playback and
		// discards the recorder, and a recorder exception is swallowed so onPause still finishes.
		if (wakeLock.isHeld())
			wakeLock.release();
		//暂停播放语音
		if(VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}

		try {
			//取消录音
			IMCloudManager.discardVoiceRecorder(context);
			recordingContainer.setVisibility(View.INVISIBLE);
		} catch (Exception e) {}
	}

	/**
	 * 注销消息广播接收器
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(updateMsg); 
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Voice mode hides the text bar and shows the press-to-speak area; keyboard mode reverses
		// both.
		case R.id.btn_set_mode_voice: 
		    btn_set_mode_voice.setVisibility(View.GONE);
		    edittext_layout.setVisibility(View.GONE);
		    btn_set_mode_keyboard.setVisibility(View.VISIBLE);
		    btn_press_to_speak.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_set_mode_keyboard:
	
			btn_set_mode_keyboard.setVisibility(View.GONE);
			btn_set_mode_voice.setVisibility(View.VISIBLE);
			btn_press_to_speak.setVisibility(View.GONE);
			edittext_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_more:
			if(more.getVisibility() == View.VISIBLE){
				more.setVisibility(View.GONE);
			}else{
				more.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_send:
			handlerPublish();
			break;
		case R.id.btn_take_picture:
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo goes to a new file on external storage, named with the current
			// milliseconds and "_camera.jpg". onActivityResult sends it from cameraPath.
			cameraPath = Environment.getExternalStorageDirectory()
							.toString()
							+ "/"
							+ System.currentTimeMillis()
							+ "_camera.jpg";

			// 把文件地址转换成Uri格式
			File myCaptureFile = new File(cameraPath);
			Uri uri = Uri.fromFile(myCaptureFile);
			// 设置系统相机拍摄照片完成后图片文件的存放地址
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent,REQUEST_TAKE_PIC_CODE);
			break;
		case R.id.btn_picture:
			//4.4及以上版本使用ACTION_PICK
			if (Build.VERSION.SDK_INT >= 19) {  
		        // API 19 and above pick from the media store; older versions use GET_CONTENT for
		        // openable images. Both return with REQUEST_UPDATE_PIC_CODE.
		        Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		        startActivityForResult(intent2, REQUEST_UPDATE_PIC_CODE);  
		    } else {  
		        Intent intent2 = new Intent();  
		        intent2.setType("image/*");  
		        intent2.setAction(Intent.ACTION_GET_CONTENT);  
		        intent2.addCategory(Intent.CATEGORY_OPENABLE);
		        startActivityForResult(intent2, REQUEST_UPDATE_PIC_CODE); 
		    } 
		default:
			break;
		}
	}

	//按住说话按钮的触摸监听
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// DOWN starts recording, MOVE updates the cancel hint, UP stops and sends or discards,
			// and any other action discards.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
					//检测是否含有sdCard
				if (!DemoUtil.isExitsSdcard()) {
					String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
					DemoUtil.showToast(st4, getApplicationContext());
					return false;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					// Stops any playing voice so playback and recording do not overlap.
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					//开始录音
					IMCloudManager.startVoiceRecorder(context, micImageHandler,"", 14);
				} catch (Exception e) {
					//异常处理
					e.printStackTrace();
					// On a start failure, everything DOWN set up is undone: the pressed state, the
					// lock, the recorder and the overlay.
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					IMCloudManager.discardVoiceRecorder(context);
					recordingContainer.setVisibility(View.INVISIBLE);
					DemoUtil.showToast(getString(R.string.recoding_fail), getApplicationContext());
					return false;
				}
				return true;
			case MotionEvent.ACTION_MOVE: {
				//如果滑动Y坐标小于0时,显示放开按钮可以取消发送的层
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				//若Y坐标小于0时,取消录音
				if (event.getY() < 0) {
					IMCloudManager.discardVoiceRecorder(context);
				} else {
					String st1 = getResources().getString(R.string.The_recording_time_is_too_short);
					String st2 = getResources().getString(R.string.send_failure_please);
					try {
						VoiceResult vr = IMCloudManager.stopVoiceRecorder(context);
						if (vr != null) {
						    String filePath = vr.fileAbsolutePath;
							// Recordings under 1 time unit are discarded as too short.
							if (vr.timeLen < 1) {
								IMCloudManager.discardVoiceRecorder(context);
								DemoUtil.showToast("时间太短，请重试！",  getApplicationContext());
								return false;
							}
							// A result with an empty path shows the too-short message instead of
							// sending.
							if (filePath != null && !TextUtils.isEmpty(filePath)) {
								sendVoice(vr);
							} else {
								DemoUtil.showToast(st1, getApplicationContext());
							}
						}else{
							IMCloudManager.discardVoiceRecorder(context);
							DemoUtil.showToast("录音失败，请重试！",  getApplicationContext());
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						DemoUtil.showToast(st2, getApplicationContext());
					}

				}
				return true;
			// Other actions, such as cancel, discard the recording and return false.
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				IMCloudManager.discardVoiceRecorder(context);
				return false;
			}
		}
	}
	
	private Handler micImageHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// msg.what selects the frame to show from micImages.
    		micImage.setImageDrawable(micImages[msg.what]);
    	}
    };

	//监听该广播，并进行相应动作
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		    // Only broadcasts carrying an IMMessage under "im_message" are handled.
		    Object obj = intent.getSerializableExtra("im_message");
		    //判断是否符合要求
			if (obj instanceof IMMessage) {
			    IMMessage msg = (IMMessage) obj;
			    String from_user = msg.fromUser;
                int msgType= msg.msgType;
                String toUser =msg.toUser;
				switch (msgType){
					case 0://针对单聊场景，判断是否是同一聊天对象
						// Acts only when the sender is the open single-chat peer. It re-reads the
						// newest history entry instead of using the broadcast message.
						if (from_user != null && from_user.equals(userName)) {
							//获取最新的聊天记录
							// A local list: the field holds the last history page, which paging reads.
							List<IMMessage> message = IMCloudManager.getHistoryMessagesOfUserId(context,userName,0,1);
							// Skips type 1 entries, which addItem already added as outgoing.
							if(message.size()>0 && message.get(0).type!=1){
								detailAdapter.insert(message.get(0),detailAdapter.getCount());
								detailAdapter.notifyDataSetChanged();
							}
						}
						break;
					case  1://群组聊天
						// Group messages match when toUser equals the open group id.
						if (toUser.equals(userName)){
							// Same newest-entry read as single chat, by group id.
							List<IMMessage> message = IMCloudManager.getHistoryMessagesOfGroupId(getApplicationContext(),userName,0,1);
							if(message.size()>0 && message.get(0).type!=1){
								detailAdapter.insert(message.get(0),detailAdapter.getCount());
								detailAdapter.notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
				}
			}
		}
    
	}

}
