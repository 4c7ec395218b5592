/*
 * Turns IMMessage objects into list rows, one per message, each showing the sender, a content
 * line, an HH:mm:ss time and an icon. setData appends messages to the adapter's own list, and
 * getView reuses row views through the NotifyHolder stored as the view tag.
 */
package com.kevin.health.pedometer.ImTalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kevin.health.pedometer.R;
import com.tencent.android.talk.IMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IMMsgAdapter extends ArrayAdapter<IMMessage>
{
	private Context mContext;

	public IMMsgAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
	}

	/**
	 * Appends without clearing, so calling it twice with the same list adds every message again;
	 * messages of type 3 are skipped. Locking on the given list keeps other code that locks it
	 * from changing it during the loop.
	 */
	public void setData(List<IMMessage> notifyList) {
		synchronized (notifyList) {
			for (IMMessage notifyInfo : notifyList){
				if(notifyInfo.type!=3){
					add(notifyInfo);
				}				
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotifyHolder notifyHolder;
		
		if (convertView == null) {
			notifyHolder = new NotifyHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_item, null);
			notifyHolder.iconImg = (ImageView) convertView.findViewById(R.id.item_img);
			notifyHolder.titleTv = (TextView) convertView.findViewById(R.id.item_title);
			notifyHolder.contenTv = (TextView) convertView.findViewById(R.id.item_string);
			notifyHolder.time=(TextView) convertView.findViewById(R.id.time);			
			convertView.setTag(notifyHolder);
		} else {
			notifyHolder = (NotifyHolder) convertView.getTag();
		}

		IMMessage notify = getItem(position);
		notifyHolder.titleTv.setText(notify.fromUser);
		// Content type 1 shows a fixed label instead of its content text.
		if(notify.contentType==1){
			notifyHolder.contenTv.setText("图片");
		}else{
			notifyHolder.contenTv.setText(notify.content);
		}		
		notifyHolder.time.setText(date(notify.utime));
		
		if(notify.msgType==1){
			notifyHolder.iconImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qunliao));
		}else{
			notifyHolder.iconImg.setImageResource(R.drawable.default_avatar);
		}
		return convertView;
	}
	
	/**
	 * Treats time as milliseconds and formats it in the device's default time zone, dropping the
	 * date; in UTC, 3723000 gives 01:02:03.
	 */
	private String date(long time){
		SimpleDateFormat sdf = new SimpleDateFormat(
                "HH:mm:ss");
		Date dt = new Date(time);  
        String sDateTime = sdf.format(dt); 
        return sDateTime;
	}

	public static class NotifyHolder {
		public ImageView iconImg;
		public TextView titleTv;
		public TextView contenTv;
		public TextView time;
	}
}
