/*
 * Binds a list of IMMessage chat entries to two row layouts, one for incoming messages (type 0)
 * and one for outgoing messages (any other type), and shows text, image or voice content with a
 * send-state indicator. Binding a row also starts network work: an outgoing row whose sentFlag is
 * 2 or 4 is passed to sendText, sendImg or sendVoice. These set the flag to 3 before calling
 * IMCloudManager, then set it to 0 on success or 1 on failure. Callbacks return to the UI thread
 * through the activity, and on a failure that carries data, setValue swaps the message at its
 * position. The per-message sentFlag is the state shared by binding, the send helpers and the
 * Handler, which sets flag 4 so the next redraw resends.
 */
package com.kevin.health.pedometer.ImTalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kevin.health.pedometer.ImTalk.DialogActivity;
import com.kevin.health.pedometer.ImTalk.IMDetailActivity;
import com.kevin.health.pedometer.ImTalk.util.DemoUtil;
import com.kevin.health.pedometer.ImTalk.util.ImageDownloader;
import com.kevin.health.pedometer.ImTalk.util.RequestListener;
import com.kevin.health.pedometer.R;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImageMessage;
import com.tencent.android.talk.VoiceMessage;
import com.tencent.android.talk.VoiceResult;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IMDetailAdapter extends ArrayAdapter<IMMessage>{
	private Context mContext;
	private Activity activity;
	/**
	 * Peer user id or group id for this conversation. Each message's msgType selects which one,
	 * and the value is used both as the send target and as the history query key.
	 */
	private String userName;
	/**
	 * The context must be an Activity, because the constructor casts it, and later code calls
	 * runOnUiThread and startActivityForResult on it.
	 */
	public IMDetailAdapter(Context context,String un){
		super(context,0);
		this.mContext = context;
		activity = (Activity) mContext;
		this.userName = un;
	}
	/**
	 * Handler what-codes: 10 only redraws the list, and 11 marks the item at arg1 for resend
	 * before redrawing.
	 */
	private static final int HANDLER_MESSAGE_LIST = 10;
	private static final int HANDLER_MESSAGE_LIST_SELECT = 11;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * construction has to happen on a looper thread, normally the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_LIST:
				notifyDataSetChanged();
					break;
			case HANDLER_MESSAGE_LIST_SELECT:
				// Setting sentFlag to 4 and redrawing makes getView call the matching send helper
				// in resend mode for that row. This happens only when the adapter is hosted by
				// IMDetailActivity.
				int position = msg.arg1;
				if(activity instanceof IMDetailActivity){
					((IMMessage)getItem(position)).sentFlag=4;
					notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Appends every element in order and does not clear existing items. The lock on the passed
	 * list only guards against other code that synchronizes on the same list, and each add
	 * triggers its own change notification while notifyOnChange keeps its default.
	 */
	public void setData(List<IMMessage> imDetailInfoList){
		synchronized (imDetailInfoList) {
			for (IMMessage imDetailInfo : imDetailInfoList) {
				this.add(imDetailInfo);
			}
		}
	}
	/**
	 * Posts through the handler, so it can be called from any thread; the flag change and the
	 * redraw then run on the handler's thread.
	 */
	public void refresh(int position){
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_LIST_SELECT);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The view type comes from getItemViewType. A recycled convertView therefore always holds
		// a DetailHolder built for the same layout.
		final IMMessage imDetailInfo = getItem(position);
		int type = getItemViewType(position);	
		DetailHolder detailHolder = null;
		if(convertView == null){
			detailHolder = new DetailHolder();
			// The two layouts supply different subsets of the holder fields. Code that touches a
			// field must only run for the row type whose layout provides it.
			if(type==0){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_from_item, null);
				detailHolder.iconImg = (ImageView) convertView.findViewById(R.id.pho1);
				
				detailHolder.to_pic = (ImageView) convertView.findViewById(R.id.to_pic1);
				detailHolder.contentTv = (TextView) convertView.findViewById(R.id.qcontent);
				detailHolder.timeTv = (TextView) convertView.findViewById(R.id.qtime);
				// gray and contentTv are looked up by the same id, so both refer to a single
				// TextView.
				detailHolder.gray = (TextView) convertView.findViewById(R.id.qcontent);
				detailHolder.pro_layout = (LinearLayout) convertView.findViewById(R.id.pro_layout1);
				detailHolder.fl=(FrameLayout) convertView.findViewById(R.id.fl1);
				detailHolder.to_progressBar=(ProgressBar) convertView.findViewById(R.id.to_progressBar1);
				detailHolder.from_user=(TextView) convertView.findViewById(R.id.from_user);
				detailHolder.rl=(RelativeLayout) convertView.findViewById(R.id.receiver_void);
				detailHolder.iv=(ImageView) convertView.findViewById(R.id.iv_voice);
				detailHolder.unread=(ImageView) convertView.findViewById(R.id.iv_unread_voice);
				detailHolder.pb_sending=(ProgressBar)convertView.findViewById(R.id.pb_sending);
				detailHolder.tv_length=(TextView) convertView.findViewById(R.id.tv_length);
			}else if(type==1){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_to_item, null);
				detailHolder.iconImg = (ImageView) convertView.findViewById(R.id.pho);
				detailHolder.to_pic = (ImageView) convertView.findViewById(R.id.to_pic);
				detailHolder.contentTv = (TextView) convertView.findViewById(R.id.qcontent1);
				detailHolder.timeTv = (TextView) convertView.findViewById(R.id.qtime1);
				detailHolder.gray = (TextView) convertView.findViewById(R.id.qcontent1);
				detailHolder.pb_load=(ProgressBar) convertView.findViewById(R.id.progressBar_load);
				detailHolder.to_progressBar=(ProgressBar) convertView.findViewById(R.id.to_progressBar);
				detailHolder.fail=(TextView) convertView.findViewById(R.id.fail);
				detailHolder.pro_layout = (LinearLayout) convertView.findViewById(R.id.pro_layout);
				detailHolder.fl=(FrameLayout) convertView.findViewById(R.id.fl);
				detailHolder.rl=(RelativeLayout) convertView.findViewById(R.id.send_void);
				detailHolder.iv=(ImageView) convertView.findViewById(R.id.iv_voice);
				detailHolder.pb_sending=(ProgressBar)convertView.findViewById(R.id.pb_sending);
				detailHolder.Vstatus = (ImageView) convertView.findViewById(R.id.msg_status);
				detailHolder.tv_length=(TextView) convertView.findViewById(R.id.tv_length);
			}
			convertView.setTag(detailHolder);
		}else{
			detailHolder = (DetailHolder) convertView.getTag();
		}
		// Recycled rows may have been voice rows, so the text/image container is restored and the
		// voice container hidden here. handleVoiceMessage flips both back for voice content.
		detailHolder.pro_layout.setVisibility(View.VISIBLE);
		detailHolder.rl.setVisibility(View.GONE);
		switch (type) {
		case 0:
			detailHolder.from_user.setVisibility(View.GONE);
			
			detailHolder.fl.setVisibility(View.GONE);
			// A group message (msgType 1) shows the sender's name above the incoming bubble.
			if(imDetailInfo.msgType==1){
				detailHolder.from_user.setVisibility(View.VISIBLE);
			}
			detailHolder.from_user.setText(imDetailInfo.fromUser);
			break;
		case 1:
			detailHolder.to_pic.setVisibility(View.GONE);
			detailHolder.fl.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		detailHolder.gray.setText(imDetailInfo.content);
		// The long click opens DialogActivity with request code 100 only for a failed message
		// (sentFlag 1), passing its position, type 2 and the message. It returns true in every
		// case, so the long click is always consumed.
		detailHolder.pro_layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(imDetailInfo.sentFlag==1){
					activity.startActivityForResult((new Intent(activity,
							DialogActivity.class).putExtra("position", position).putExtra("type", 2)).putExtra("msg", imDetailInfo), 100);
				}
				return true;
			}
		});
		// utime is read as milliseconds since the epoch and shown as hour and minute only.
		detailHolder.timeTv.setText(date(imDetailInfo.utime));
		// contentType 0 is text, 1 is image (cast to ImageMessage) and 2 is voice (cast to
		// VoiceMessage inside handleVoiceMessage).
		switch (imDetailInfo.contentType) {
		case 0:
			// Flags 2 and 4 start a send. sendText sets the flag to 3 before calling out, so a
			// later rebind of the same row shows the spinner instead of sending again. Flag 1
			// shows the fail marker, 0 hides both the marker and the spinner, and 3 shows the
			// spinner.
			if(type==1){
				if(imDetailInfo.sentFlag==2||imDetailInfo.sentFlag==4){
					sendText(imDetailInfo,detailHolder, position);
				}else{
					if(imDetailInfo.sentFlag==1){
						detailHolder.pb_load.setVisibility(View.GONE);
						detailHolder.fail.setVisibility(View.VISIBLE);
					}else if(imDetailInfo.sentFlag==0){
						detailHolder.pb_load.setVisibility(View.GONE);
						detailHolder.fail.setVisibility(View.GONE);
					}
					else if(imDetailInfo.sentFlag==3){
						detailHolder.pb_load.setVisibility(View.VISIBLE);
						detailHolder.fail.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 1:
			// Restores the picture views that the type switch above hid for every row.
			if(detailHolder.to_pic.getVisibility() == View.GONE){
				detailHolder.to_pic.setVisibility(View.VISIBLE);
			}
			if(detailHolder.fl.getVisibility() == View.GONE){
				detailHolder.fl.setVisibility(View.VISIBLE);
			}
			detailHolder.gray.setText("");
			if(imDetailInfo instanceof ImageMessage){
				String u;
				// An outgoing row shows the local image file, and an incoming row shows the small
				// remote image.
				if(type==1){
					u = ((ImageMessage)imDetailInfo).localImageUrl;
				}else{
					u = ((ImageMessage)imDetailInfo).smallImageUrl;
				}
				
				// A string that java.net.URL cannot parse is treated as a file path and decoded to
				// a thumbnail off the UI thread. Anything that does parse goes to ImageDownloader.
				if(!isURL(u)){
					BitmapTask task = new BitmapTask(mContext, u, detailHolder.to_pic);
					task.execute("");
				}else{
					ImageDownloader.getInstance(mContext).download(mContext, u, detailHolder.to_pic);
				}
				// Same flag handling as for text, except that the image progress bar stands in for
				// pb_load.
				if(type==1){
					if(imDetailInfo.sentFlag==2||imDetailInfo.sentFlag==4){
						sendImg(imDetailInfo,detailHolder, position);
					}else{
						if(imDetailInfo.sentFlag==1){
							detailHolder.to_progressBar.setVisibility(View.GONE);
							detailHolder.fail.setVisibility(View.VISIBLE);
						}else if(imDetailInfo.sentFlag==0){
							detailHolder.to_progressBar.setVisibility(View.GONE);
							detailHolder.fail.setVisibility(View.GONE);
						}
						else if(imDetailInfo.sentFlag==3){
							detailHolder.to_progressBar.setVisibility(View.VISIBLE);
							detailHolder.fail.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case 2:
			handleVoiceMessage(imDetailInfo,detailHolder,position,convertView);
			break;
		default:
			break;
		}
		return convertView;
	}
	/**
	 * Builds a VoiceResult from the local file path and recorded length. Flag 4 resends the
	 * existing message with reSendFailedMessage. Otherwise msgType 0 sends to a user and msgType 1
	 * sends to a group, both addressed by userName.
	 */
	private void sendVoice(final IMMessage message,final DetailHolder holder,final int position){
		String path = ((VoiceMessage) message).localVoicePath;
		int len = ((VoiceMessage) message).voiceTime;
		VoiceResult vr = new VoiceResult();
		(vr).fileAbsolutePath = path;
		(vr).timeLen = len;
		holder.Vstatus.setVisibility(View.GONE);
		holder.pb_sending.setVisibility(View.VISIBLE);
		// The length label is the voiceTime value followed by a double quote, so 7 shows as 7".
		holder.tv_length.setText(len+"\"");
		IMCloudCallback callback;
		// Resend path. It returns early, so the new-send code below never runs for a resent
		// message.
		if(message.sentFlag==4){
			message.sentFlag = 3;
			try {
				callback = new IMCloudCallback(){

					@Override
					public void onSuccess(Object data, int flag) {
						DemoUtil.showToast("reSendFaildMsg voice onSuccess", mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 0;
								holder.pb_sending.setVisibility(View.GONE);
								// After a successful resend, the stale local entry is removed and
								// the newest history entry for this peer or group (offset 0, count
								// 1) is appended at the end of the list, not at the old position.
								List<IMMessage> m = null;
								if(message.msgType==0){
									m = IMCloudManager.getHistoryMessagesOfUserId(mContext, userName, 0, 1);
								}else{
									m = IMCloudManager.getHistoryMessagesOfGroupId(mContext, userName, 0, 1);
								}
								remove(message);
								if(m!=null&&m.size()>0){
									add(m.get(0));
								}
							}
						});
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DemoUtil.showToast("reSendFaildMsg voice onFail = " + errCode, mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 1;
								holder.pb_sending.setVisibility(View.GONE);
								holder.Vstatus.setVisibility(View.VISIBLE);
								// When the failure carries data, setValue puts it in place of this
								// message at the position captured when the row was bound.
								if(data!=null){
									setValue(message,position,data);
								}
							}
						});
						
					}
					
				};
				IMCloudManager.reSendFailedMessage(mContext, message, callback);
			} catch (Exception e) {
				message.sentFlag = 1;
				holder.pb_sending.setVisibility(View.GONE);
				holder.Vstatus.setVisibility(View.VISIBLE);
			}
			return;
		}
		// New send. The flag becomes 3 before the asynchronous call, so rebinding the row while
		// the send is in flight only shows the spinner.
		message.sentFlag = 3;
		if(message.msgType==0){
			try {
				callback = new IMCloudCallback(){

					@Override
					public void onSuccess(Object data, int flag) {
						DemoUtil.showToast("onSuccess", mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 0;
								holder.pb_sending.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DemoUtil.showToast("onFail = " + errCode, mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 1;
								holder.pb_sending.setVisibility(View.GONE);
								holder.Vstatus.setVisibility(View.VISIBLE);
								if(data!=null){
									setValue(message,position,data);
								}
							}
						});
					}
					
				};
				IMCloudManager.sendVoiceToUserId(mContext, userName, vr, callback);
			} catch (Exception e) {
				holder.pb_sending.setVisibility(View.GONE);
				holder.Vstatus.setVisibility(View.VISIBLE);
				message.sentFlag = 1;
				e.printStackTrace();
			}
		}else if(message.msgType==1){
			try {
				callback = new IMCloudCallback(){

					@Override
					public void onSuccess(Object data, int flag) {
						DemoUtil.showToast("onSuccess", mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 0;
								holder.pb_sending.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DemoUtil.showToast("onFail = " + errCode, mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 1;
								holder.pb_sending.setVisibility(View.GONE);
								holder.Vstatus.setVisibility(View.VISIBLE);
								if(data!=null){
									setValue(message,position,data);
								}
							}
						});
						
					}
					
				};
				IMCloudManager.sendVoiceToGroupId(mContext, userName, vr, callback);
			} catch (Exception e) {
				holder.pb_sending.setVisibility(View.GONE);
				holder.Vstatus.setVisibility(View.VISIBLE);
				message.sentFlag = 1;
				e.printStackTrace();
			}
		}
	}
	/**
	 * Mirrors sendVoice for images. It uses the local image path, and to_progressBar and fail as
	 * indicators. A new send passes 30 to the send call unchanged and redraws the list afterwards.
	 */
	private void sendImg(final IMMessage message,final DetailHolder holder,final int position){
		IMCloudCallback callback;
		
		String path = ((ImageMessage) message).localImageUrl;
		holder.fail.setVisibility(View.GONE);
		holder.to_progressBar.setVisibility(View.VISIBLE);
		if(message.sentFlag==4){
			message.sentFlag = 3;
			try {
				callback = new IMCloudCallback(){

					@Override
					public void onSuccess(Object data, int flag) {
						DemoUtil.showToast("reSendFaildMsg  img onSuccess ", mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 0;
								holder.to_progressBar.setVisibility(View.GONE);
								List<IMMessage> m = null;
								if(message.msgType==0){
									m = IMCloudManager.getHistoryMessagesOfUserId(mContext, userName, 0, 1);
								}else{
									m = IMCloudManager.getHistoryMessagesOfGroupId(mContext, userName, 0, 1);
								}
								// Same replacement as for resent voice: the stale entry is dropped
								// and the newest history entry is appended.
								remove(message);
								if(m!=null&&m.size()>0){
									add(m.get(0));
								}
							}
						});
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DemoUtil.showToast("reSendFaildMsg img onFail = " + errCode, mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 1;
								holder.to_progressBar.setVisibility(View.GONE);
								holder.fail.setVisibility(View.VISIBLE);
								if(data!=null){
									setValue(message,position,data);
								}
							}
						});
						
					}
					
				};
				IMCloudManager.reSendFailedMessage(mContext, message, callback);
			} catch (Exception e) {
				// A synchronous failure of the resend call leaves the message marked failed with
				// the fail marker visible.
				message.sentFlag = 1;
				holder.to_progressBar.setVisibility(View.GONE);
				holder.fail.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
			return;
		}else{
			message.sentFlag = 3;
			if(message.msgType==0){
				try {
					callback = new IMCloudCallback(){

						@Override
						public void onSuccess(Object data, int flag) {
							DemoUtil.showToast("onSuccess", mContext);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									message.sentFlag = 0;
									holder.to_progressBar.setVisibility(View.GONE);
								}
							});
							
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							DemoUtil.showToast("onFail = " + errCode, mContext);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									message.sentFlag = 1;
									holder.to_progressBar.setVisibility(View.GONE);
									holder.fail.setVisibility(View.VISIBLE);
									if(data!=null){
										setValue(message,position,data);
									}
								}
							});
						}
						
					};
					IMCloudManager.sendImageToUserId(mContext, userName, path, 30,callback);
				} catch (Exception e) {
					holder.to_progressBar.setVisibility(View.GONE);
					holder.fail.setVisibility(View.VISIBLE);
					message.sentFlag = 1;
					e.printStackTrace();
				}
			}else if(message.msgType==1){
				try {
					callback = new IMCloudCallback(){

						@Override
						public void onSuccess(Object data, int flag) {
							DemoUtil.showToast("onSuccess", mContext);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									message.sentFlag = 0;
									holder.to_progressBar.setVisibility(View.GONE);
								}
							});
							
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							DemoUtil.showToast("onFail = " + errCode, mContext);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									message.sentFlag = 1;
									holder.to_progressBar.setVisibility(View.GONE);
									holder.fail.setVisibility(View.VISIBLE);
									if(data!=null){
										setValue(message,position,data);
									}
								}
							});
						}
						
					};
					IMCloudManager.sendImageToGroupId(mContext, userName, path, 30,callback);
				} catch (Exception e) {
					holder.to_progressBar.setVisibility(View.GONE);
					holder.fail.setVisibility(View.VISIBLE);
					message.sentFlag = 1;
					e.printStackTrace();
				}
			}
			// This redraw runs only on the new-send path. By then the flag is 3 (or 1 after a
			// synchronous failure), so rebinding does not start another send.
			notifyDataSetChanged();
		}
	}
	/**
	 * Mirrors sendImg for text, using pb_load as the spinner. User sends pass userName trimmed,
	 * while group sends pass it as stored.
	 */
	private void sendText(final IMMessage message,final DetailHolder holder,final int position){
		IMCloudCallback callback;
		holder.fail.setVisibility(View.GONE);
		holder.pb_load.setVisibility(View.VISIBLE);
		if(message.sentFlag==4){
			message.sentFlag = 3;
			try {
				callback = new IMCloudCallback(){

					@Override
					public void onSuccess(Object data, int flag) {
						DemoUtil.showToast("ReSendMsgToUseId success with userid = " + userName.trim(), mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 0;
								holder.pb_load.setVisibility(View.GONE);
								List<IMMessage> m = null;
								if(message.msgType==0){
									m = IMCloudManager.getHistoryMessagesOfUserId(mContext, userName, 0, 1);
								}else{
									m = IMCloudManager.getHistoryMessagesOfGroupId(mContext, userName, 0, 1);
								}
								// A successful text resend likewise drops the local entry and
								// appends the newest history entry for this conversation.
								remove(message);
								if(m!=null&&m.size()>0){
									add(m.get(0));
								}
							}
						});
						
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DemoUtil.showToast("ReSendMsgToUseId fail with userid = " + userName.trim() + "error = " + msg, mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 1;
								holder.pb_load.setVisibility(View.GONE);
								holder.fail.setVisibility(View.VISIBLE);
								if(data!=null){
									setValue(message,position,data);
								}
							}
						});
					}
					
				};
				IMCloudManager.reSendFailedMessage(mContext, message, callback);
			} catch (Exception e) {
				message.sentFlag = 1;
				holder.pb_load.setVisibility(View.GONE);
				holder.fail.setVisibility(View.VISIBLE);
				
			}
			return;
		}
		message.sentFlag = 3;
		if(message.msgType==0){
			try {
				callback = new IMCloudCallback(){

					@Override
					public void onSuccess(Object data, int flag) {
						DemoUtil.showToast("sendMsgToUseId success with userid = " + userName.trim() , mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 0;
								holder.pb_load.setVisibility(View.GONE);
							}
						});
						
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DemoUtil.showToast("sendMsgToUseId success with userid = " + userName.trim() + "error = " + msg, mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 1;
								holder.pb_load.setVisibility(View.GONE);
								holder.fail.setVisibility(View.VISIBLE);
								if(data!=null){
									setValue(message,position,data);
								}
							}
						});
					}
					
				};
				// The message body is sent as-is; the returned callback, not this call, decides
				// the final flag.
				IMCloudManager.sendMsgToUserId(mContext, userName.trim(),
						message.content, callback);
				return;
			} catch (Exception e) {
				holder.pb_load.setVisibility(View.GONE);
				holder.fail.setVisibility(View.VISIBLE);
				message.sentFlag = 1;
				e.printStackTrace();
			}
		}else{
			try {
				callback = new IMCloudCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								DemoUtil.showToast("sendMsgToGroup success with userid = " + userName, mContext);
								message.sentFlag = 0;
								holder.pb_load.setVisibility(View.GONE);
							}

						});
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DemoUtil.showToast("sendMsgToGroup failed with userid = " + userName + "error = " + msg, mContext);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								message.sentFlag = 1;
								
								holder.pb_load.setVisibility(View.GONE);
								holder.fail.setVisibility(View.VISIBLE);
								if(data!=null){
									setValue(message,position,data);
								}
							}
						});
					}
				};

				// Group text send. Its success callback shows the toast inside the UI-thread
				// runnable, whereas the other callbacks show it before switching threads.
				IMCloudManager.sendMsgToGroup(mContext, userName, message.content, callback);
			} catch (Exception e) {
				holder.pb_load.setVisibility(View.GONE);
				holder.fail.setVisibility(View.VISIBLE);
				message.sentFlag = 1;
				e.printStackTrace();
			}
		}
	}
	/**
	 * ArrayAdapter.remove drops the first item equal to the message, then the returned data, which
	 * must be an IMMessage, is inserted at the index captured when the row was bound. If the list
	 * has since shrunk below that index, insert throws IndexOutOfBoundsException.
	 */
	private void setValue(IMMessage message,int position,Object data){
		this.remove(message);
		IMMessage msg = (IMMessage) data;
		this.insert(msg, position);
		notifyDataSetChanged();
	}
	/**
	 * Swaps the row to the voice container and wires click-to-play through VoicePlayClickListener,
	 * plus the same failed-message long click as text rows. It then either downloads incoming
	 * audio or drives the outgoing send state. The host activity must be an IMDetailActivity,
	 * because its playMsgId is read through a cast.
	 */
	private void handleVoiceMessage(final IMMessage message,final DetailHolder holder,final int position,View convertView){
		holder.pro_layout.setVisibility(View.GONE);
		holder.rl.setVisibility(View.VISIBLE);
		holder.tv_length.setText(((VoiceMessage)message).voiceTime+"\"");
		holder.iv.setOnClickListener(new VoicePlayClickListener(message, holder.iv, holder.unread, this, activity));
		holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(message.sentFlag==1){
				activity.startActivityForResult((new Intent(activity,
						DialogActivity.class).putExtra("position", position).putExtra("type", 2)).putExtra("msg", message), 100);
				}
				return true;
			}
		});
		
		// The animated icon is shown only when this message's id matches the activity's playMsgId
		// while the listener's static isPlaying is set. A row rebound during playback therefore
		// keeps animating.
		if (((IMDetailActivity)activity).playMsgId != null && ((IMDetailActivity)activity).playMsgId.equals(message.msgId) && VoicePlayClickListener.isPlaying) {
			if (message.type == 0)
				holder.iv.setImageResource(R.anim.voice_from_icon);
			else
				holder.iv.setImageResource(R.anim.voice_to_icon);
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv.getDrawable();
			voiceAnimation.start();
		} else if (message.type == 0) {
			holder.iv.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			holder.iv.setImageResource(R.drawable.chatto_voice_playing);
			// Only reached for outgoing rows: a nonzero message.type maps to view type 1, whose
			// layout supplies fail and pb_load.
			holder.fail.setVisibility(View.GONE);
			holder.pb_load.setVisibility(View.GONE);
		}
		// Incoming voice is fetched on every bind. Every result, success or not, hides the spinner.
		// It does not redraw the list, since a redraw binds the row and fetches again.
		if(message.type==0){
			// The spinner is shown before the download starts, and every result code hides it
			// again.
			holder.pb_sending.setVisibility(View.VISIBLE);
			String path = ((VoiceMessage) message).remoteVoicePath;
			ImageDownloader.getInstance(mContext).download(mContext, path, new RequestListener(){

				@Override
				public void onResult(int isSuccess, Object data) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							switch (isSuccess) {
							case -1:
								holder.pb_sending.setVisibility(View.INVISIBLE);
								break;
							case 0:
								holder.pb_sending.setVisibility(View.INVISIBLE);
								break;
							default:
								holder.pb_sending.setVisibility(View.INVISIBLE);
								break;
							}
						}
					});
				}
				
			});
			
		}else if(message.sentFlag==2||message.sentFlag==4){
			// Outgoing voice with flag 2 or 4 is sent here. The other flags only set the status
			// icon and spinner: 1 shows the failure icon, 0 hides both, and 3 keeps the spinner.
			sendVoice(message, holder, position);
		}else{
			if(message.sentFlag==1){
				holder.pb_sending.setVisibility(View.GONE);
				holder.Vstatus.setVisibility(View.VISIBLE);
			}else if(message.sentFlag==0){
				holder.Vstatus.setVisibility(View.GONE);
				holder.pb_sending.setVisibility(View.GONE);
			}
			else if(message.sentFlag==3){
				holder.Vstatus.setVisibility(View.GONE);
				holder.pb_sending.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	@Override
	public int getItemViewType(int position) {
		// Message type 0 maps to the incoming layout and every other value to the outgoing layout.
		// getViewTypeCount must stay at 2 to match.
		IMMessage imDetailInfo = getItem(position);
		int role = imDetailInfo.type;
		return role == 0 ? 0:1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Cached child views, stored as the row's tag. Fields a layout does not look up stay null:
	 * from_user and unread exist only for incoming rows, and fail, pb_load and Vstatus only for
	 * outgoing ones.
	 */
	public static class DetailHolder{
		public ImageView iconImg,unread;
		public ImageView to_pic;
		public TextView contentTv,gray,fail,from_user,tv_length;
		public TextView timeTv;
		public FrameLayout fl;
		public LinearLayout pro_layout;
		public ProgressBar to_progressBar,pb,pb_load,pb_sending;
		public RelativeLayout rl;
		public ImageView iv;
		public ImageView Vstatus;
	}
	
	/**
	 * Decodes a 100x100 thumbnail from a local file off the UI thread. The argument given to
	 * execute is ignored, and the path comes from the constructor.
	 */
	class BitmapTask extends AsyncTask<String,Void,Bitmap>{
    	String url = "";
    	ImageView itemView;
    	Context c;
    	public BitmapTask(Context c,String url,ImageView view){
    		this.url = url;
    		this.itemView = view;
    		this.c = c;
    	}
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// On OutOfMemoryError the task asks for a collection and returns null. The null
				// then makes onPostExecute show the default avatar.
				Bitmap bitmap = getImageThumbnail(url,100,100);
				if(bitmap!=null){
					return bitmap;
				}else{
					return null;
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				return null;
			}
			
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A null bitmap, from an undecodable file or from running out of memory, falls back to
			// the default avatar image.
			if(itemView!=null&&bitmap!=null){
				itemView.setImageBitmap(bitmap);
			}else{
				itemView.setImageResource(R.drawable.default_avatar);
			}
		}
    }
    /**
     * Returns true only if java.net.URL accepts the string, which requires a known protocol such
     * as http or file. A bare path like /sdcard/a.jpg fails to parse and returns false, and any
     * other exception also gives false.
     */
    private boolean isURL(String url){
    	boolean isurl = false;
    	try {
			 URL u = new URL(url);
			 u.toString();
			 isurl = true;
		} catch (Exception e) {
			isurl = false;
		}
    	return isurl;
    }
    /**
     * Formats in the default time zone with 24-hour hours and drops the date. For example, a time
     * of 1:05 pm local gives 13:05. A new formatter is made on each call.
     */
    private String date(long time){
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date dt = new Date(time); 
		return sdf.format(dt);
    }
    // Decodes the file subsampled to roughly the target size, then crops it to width x height.
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {  
	    Bitmap bitmap = null;  
	    BitmapFactory.Options options = new BitmapFactory.Options();  
	    // The first decode reads only the image dimensions into options without allocating pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imagePath, options);  
	    options.inJustDecodeBounds = false;
	    int h = options.outHeight;  
	    int w = options.outWidth;  
	    // Integer ratios of source size to target size. For example, a 1000x800 image with a
	    // 100x100 target gives 10 and 8.
	    int beWidth = w / width;  
	    int beHeight = h / height;  
	    int be = 1;
	    // The smaller ratio is kept so the decoded image still covers the target in both
	    // directions. In the example, 8 decodes to about 125x100.
	    if (beWidth < beHeight) {  
	        be = beWidth;  
	    } else {  
	        be = beHeight;  
	    }  
	    // An image smaller than the target gives a ratio of 0 and is decoded at full size. So does
	    // an unreadable file, whose bounds come back as -1.
	    if (be <= 0) {  
	        be = 1;  
	    }  
	    options.inSampleSize = be;  
	    bitmap = BitmapFactory.decodeFile(imagePath, options);  
	    // Center-crops to exactly width by height and recycles the intermediate bitmap. A null
	    // decode result gives a null thumbnail.
	    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
	    return bitmap;  
    }  
}
