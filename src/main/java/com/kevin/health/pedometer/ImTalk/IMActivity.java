/*
 * Shows the signed-in user's two-page IM screen: a conversation list and a contact list, switched
 * by a ViewPager with a sliding underline cursor. onCreate reads the user id from the intent,
 * seeds a group conversation for demo accounts, starts the IM manager, then builds the pager, the
 * cursor and the header buttons. The conversation list is stored through DataHelper under the user
 * id. A broadcast receiver rebuilds it into a new adapter on the list fragment that the pager
 * adapter recorded, while the contacts page reloads from UserDao on its own broadcast. Both
 * receivers are registered on the activity and removed in the matching onDestroy.
 */
package com.kevin.health.pedometer.ImTalk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kevin.health.pedometer.ImTalk.adapter.ContactAdapter;
import com.kevin.health.pedometer.ImTalk.adapter.IMMsgAdapter;
import com.kevin.health.pedometer.ImTalk.custom.Sidebar;
import com.kevin.health.pedometer.ImTalk.db.UserDao;
import com.kevin.health.pedometer.ImTalk.po.IMListInfo;
import com.kevin.health.pedometer.ImTalk.po.User;
import com.kevin.health.pedometer.ImTalk.util.DataHelper;
import com.kevin.health.pedometer.ImTalk.util.DemoUtil;
import com.kevin.health.pedometer.R;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IMActivity extends FragmentActivity {
	private ViewPager viewPager; 
	private SectionsPagerAdapter pagerAdapter; 
	private ImageView img;
	private ImageView img_right;
	private ImageView cursor;					// 动画图片
	/**
	 * X position in pixels of the cursor under the first page; always 0.
	 */
	private int first_offset;						// 动画图片偏移量
	/**
	 * X position under the second page, set to half the screen width by initCursor.
	 */
	private int second_offset;
	/**
	 * Offset the cursor was last animated to, compared in onPageSelected so that reselecting the
	 * current page starts no animation.
	 */
	private int now_offset;
	private Context context;
	private MsgListReceiver updateListViewReceiver;
	private IMMsgAdapter adapter;
	
	private final int Fragment_Index_0=0;  //  idx
    private final int Fragment_Index_1=1;
	/**
	 * Set by SectionsPagerAdapter.getItem for page 0; addNotify casts it to ListFragment and
	 * replaces its adapter.
	 */
	private Fragment listFragemnt = null;
	private String userID="";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pager's fragments are inner classes, which the fragment manager cannot rebuild, so
		// they are not restored; the pager adapter makes new ones.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im);
		context = this;
		 // 1.得到传递过来的userID的值
		userID = getIntent().getStringExtra("userID");
		// The chat screens keep the conversation list under this key, also when the list is
		// opened from a notification rather than from the login screen.
		DataHelper.USER_ID = userID;
		// Must run after context is assigned, since testGroup reads and writes settings through
		// context.
		testGroup(userID);
		// 2.启动im
		IMCloudManager.start(getApplicationContext());  //start im
		
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.vPager);
		viewPager.setAdapter(pagerAdapter);		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Example with a 1080-pixel-wide screen: second_offset is 540, so selecting page 1
				// while now_offset is 0 slides the cursor from 0 to 540.
				switch(position) {
				case Fragment_Index_0:
					if (now_offset==second_offset) {
						setImageViewOffset(second_offset, first_offset);
					}
					break;
				case Fragment_Index_1:
					if (now_offset==first_offset) {
						setImageViewOffset(first_offset, second_offset);
					}
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		initCursor();
		init();			
	
	}

	/**
	 * For a demo account that testGroupID maps to a group, makes sure the stored conversation list
	 * holds one group entry (msgType 1) whose toUser is that group id, adding a placeholder if
	 * none matches, and writes the list back. With no stored list a new one is created holding
	 * just the placeholder. Users with no group id are left untouched.
	 */
	private void testGroup(String user_id) {
		if(!TextUtils.isEmpty(user_id)) {
			String tmp = testGroupID(user_id);
			if(!TextUtils.isEmpty(tmp)) {
     			Object obj = DataHelper.getSettings(context.getApplicationContext(), DataHelper.USER_ID);
				if(obj!=null) {
					IMListInfo info = (IMListInfo)obj;
					boolean has_group = false;
					// Only group entries are checked; the loop breaks on the first match, so
					// has_group ends true only when some group entry has this group id.
					for(IMMessage msg: info.getUserAll()) {
						if(msg.msgType==1) {
							if(msg.toUser.equals(tmp)) {
								has_group = true;
								break;
							}else {
								has_group = false;
							}
						}
					}
					if(!has_group) {
						// Placeholder entry with empty content and time 0; only msgType and toUser
						// identify it as the group conversation.
						IMMessage msg = new IMMessage();
		  				msg.type=0;
						msg.content="";
						msg.utime=0;
					    msg.fromUser="群聊测试";
					    msg.msgType=1;
						msg.toUser=tmp;
						info.getUserAll().add(msg);
					}
					DataHelper.putSettings(context.getApplicationContext(), DataHelper.USER_ID,info);
				}else {
		     		IMListInfo info = new IMListInfo();
		     		IMMessage msg = new IMMessage();
					msg.type=0;
					msg.content="";
					msg.utime=0;
					msg.fromUser="群聊测试";
					msg.msgType=1;
					msg.toUser=tmp;
					info.getUserAll().add(msg);	
					
					DataHelper.putSettings(context.getApplicationContext(), DataHelper.USER_ID,info);
				}
			}
		}		
	}

	/**
	 * Maps demo01 to demo06 to group "1000001" and demo07 to demo15 to group "1000002"; e.g.
	 * "demo08" yields "1000002". Any other id yields "" so testGroup does nothing.
	 */
	private String testGroupID(String user_id) {
		if(user_id.equals("demo01")||user_id.equals("demo02")||user_id.equals("demo03")||user_id.equals("demo04")||user_id.equals("demo05")||user_id.equals("demo06")) {
			return "1000001";
		}else if(user_id.equals("demo07")||user_id.equals("demo08")||user_id.equals("demo09")||user_id.equals("demo10")||
				user_id.equals("demo11")||user_id.equals("demo12")||user_id.equals("demo13")||user_id.equals("demo14")||user_id.equals("demo15")) {
			return "1000002";
		}else {
			return "";
		}		
	}

	private void init() {
		// This receiver calls addNotify to rebuild the conversation list; it is unregistered in
		// onDestroy.
		updateListViewReceiver=new MsgListReceiver();  //Receiver data
		IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("com.qq.imdemo.activity.IM_LISTVIEW");
		 registerReceiver(updateListViewReceiver, intentFilter);
		 img = (ImageView)findViewById(R.id.img);
		 img_right = (ImageView)findViewById(R.id.img_right);		 
		 img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showspinner();
			}
		});

		 // The right header image opens the screen for adding contacts.
		 img_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddContactsActivity.class);
				startActivity(intent);					
			}
		});
	}

	/**
	 * Opens a drop-down menu under the left header image; its logout entry signs the user out.
	 */
	private void showspinner() {
		 View v=LayoutInflater.from(IMActivity.this).inflate(R.layout.spinner, null);
	     //创建PopupWindow对象，指定宽度和高度
	    final PopupWindow pw=new PopupWindow(v,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
	    //设置显示的内容
	   pw.setContentView(v); 
	      //设置点击窗口以外的地方让popupwindow消失
	    pw.setOutsideTouchable(true);
	    pw.setFocusable(true);
	    // A background is set so that touches outside the popup dismiss it together with
	    // setOutsideTouchable.
	    pw.setBackgroundDrawable(new BitmapDrawable()); 
	    //设置出现的位置
	    pw.showAsDropDown(findViewById(R.id.img));
	    TextView action_logout = (TextView)v.findViewById(R.id.action_logout);
	    action_logout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			pw.dismiss();
			// Only on success does the user go back to StartupActivity and this activity finish;
			// on failure the screen stays and a toast shows the error.
			IMCloudManager.unLogin(getApplicationContext(), userID,new IMCloudCallback() {

				@Override
				public void onSuccess(Object msgObj, int successStatus) {
					DemoUtil.showToast("unLogin success with userid = "+userID,getApplicationContext());
					Intent intent = new Intent();
					intent.setClass(context,StartupActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void onFail(Object errMsgObj, int failStatus, String errMsg) {
					DemoUtil.showToast("unLogin fail with userid = "+userID+" error = "+errMsg,getApplicationContext());
				}
			});
		}
	});
	}

	/*
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    private void initCursor() {
    	cursor = (ImageView)findViewById(R.id.cursor);
    	// 获取分辨率宽度
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        
        int screenW = dm.widthPixels;
        // The cursor spans half the screen, one page's tab width, so moving it by second_offset
        // places it under the second tab.
        cursor.getLayoutParams().width = screenW/2;
		first_offset = 0;
		now_offset = 0;
    	// 计算偏移量
        second_offset = dm.widthPixels/2;	        
    }

    /*
     * 移动下面的小横线
     */
	private void setImageViewOffset(int from, int to){
		// Recorded before the animation runs so a page change during the 300 ms slide compares
		// against the target position.
		now_offset = to;
		Animation animation = new TranslateAnimation(from, to, 0, 0); 
		animation.setInterpolator(new LinearInterpolator());
		// A TranslateAnimation moves only the drawing, not the view's layout, so fill-after keeps
		// the cursor at its end position instead of snapping back.
		animation.setFillAfter(true);
		animation.setDuration(300); 
		cursor.startAnimation(animation); 
	}

    
  /**
   * Conversation list page; as an inner class it reads the activity's userID and assigns the
   * activity's adapter field.
   */
  public class ArrayListFragment extends ListFragment {
    int mNum;   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pager_list, container, false);
        return v;
    } 
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
   
    	adapter = new IMMsgAdapter(getActivity());      
    	
    	 // Loads the stored conversation list under the user's id; when nothing is stored no
    	 // adapter is set, and the list stays empty until addNotify runs.
    	 Object obj = DataHelper.getSettings(getActivity().getApplicationContext(), userID);       
         if(obj!=null) {
        	      IMListInfo info = (IMListInfo) obj;
     			if(info.getUserAll().size()>0) {
     			  adapter.setData(info.getUserAll());  //get data to adpter				
     			}
     		   setListAdapter(adapter);

     		}	    	
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	IMMessage msg_info =(IMMessage) getListAdapter().getItem(position);
    	// 跳转到聊天界面
    	Intent intent = new Intent();
    	intent.setClass(getActivity(), IMDetailActivity.class);
    	// The chosen conversation's IMMessage is passed as the "immsg" extra, the same key the
    	// contacts page uses.
    	intent.putExtra("immsg",msg_info);
    	getActivity().startActivity(intent);
    	
    	//清除notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		
    }
  }

	/**
	 * Called for each list-update broadcast: reloads the stored conversations, leaves out entries
	 * of type 3, and replaces the content of content types 1 and 2 with fixed labels before
	 * showing them. A new adapter is made each time and put on the fragment recorded in
	 * listFragemnt.
	 */
	private void addNotify(){	 
		
    	adapter = new IMMsgAdapter(this);    
   	
    	 Object obj = DataHelper.getSettings(getApplicationContext(), userID);       
         if(obj!=null) {
        	 IMListInfo info = (IMListInfo) obj;
        	 ArrayList<IMMessage> list = new ArrayList<IMMessage>();
     			if(info.getUserAll().size()>0) {
     				for(IMMessage msg:info.getUserAll()) {
     					if(msg.type!=3) {
     					   if(msg.contentType==1) {
     						  msg.content="图片";
     					   }
    					   if(msg.contentType==2) {
    						   msg.content="语音";
    					   }     					
						   list.add(msg);
     					}
     				}
     			}
     			// When the stored list is empty, an empty list is still set, so stale rows are
     			// cleared.
     			adapter.setData(list);  //get data to adpter	
     			adapter.notifyDataSetChanged();
     			((ListFragment)listFragemnt).setListAdapter(adapter); 				
     		}	    	
   }  
    
    
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in init.
		unregisterReceiver(updateListViewReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
    
    /*
     * 消息列表更新广播接收
     */
    public class MsgListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			addNotify();			
		}
	}
    
  
    /*
     * 得到下面两个fragment
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Creates the two pages on demand; getCount must stay in step with the two index constants
         * used in getItem and onPageSelected.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
      
        @Override    
		public Fragment getItem(int position) {  
			  
			Fragment mFragemnt = null;  

			switch(position) {  
			case Fragment_Index_0:  // 聊天主界面
				mFragemnt = new ArrayListFragment();   
				// Kept so that broadcasts handled by addNotify can reach the list page.
				listFragemnt = mFragemnt;
				break;  
			case Fragment_Index_1:  // 联系人 
				mFragemnt = new ContactsFragment();  
				break;  		
			      
			}  
			return mFragemnt;  
		}  

        @Override
        public int getCount() {
            return 2;
        }

    }
    

    /*
     * 联系人页面
     */
    public class ContactsFragment extends Fragment {
    	/**
    	 * Filled in place by getContactList; the ContactAdapter holds this same list, so
    	 * refreshing it and calling notifyDataSetChanged updates the rows.
    	 */
    	private List<User> contactList;
    	private ListView listView;
    	private UpdateReceiver updateReceiver;
    	private ContactAdapter adapter;
    	private Sidebar sidebar;
    	  @Override
    	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	            Bundle savedInstanceState) {
    		    updateReceiver = new UpdateReceiver();
    		    IntentFilter intentFilter = new IntentFilter();
    		    intentFilter.addAction("com.qq.imdemo.activity.UPDATE_CONTACTS");
    		    // Calls the enclosing activity's registerReceiver; the receiver is removed again
    		    // in this fragment's onDestroy.
    		    registerReceiver(updateReceiver, intentFilter);   	    		 
      	        View v = inflater.inflate(R.layout.contacts_fragment, container, false);
      	        return v;
    	   }  
    	    @Override
    		public void onActivityCreated(Bundle savedInstanceState) {
    			super.onActivityCreated(savedInstanceState);
    			listView = (ListView)getView().findViewById(R.id.list);
    			sidebar = (Sidebar)getView().findViewById(R.id.sidebar);
    			// The sidebar is given the list so it can act on the same ListView that shows the
    			// contacts.
    			sidebar.setListView(listView);
    			//init data
    			contactList=new ArrayList<User>();
    			getContactList();
    			
    			//set adapter
    			adapter = new ContactAdapter(getActivity(),R.layout.row_contact,contactList);
    			listView.setAdapter(adapter);
    			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    	
    					User temp = adapter.getItem(position);
    					Intent intent = new Intent();
    					intent.setClass(getActivity(), IMDetailActivity.class);
    					// A one-to-one chat (msgType 0) is described to the detail screen only by
    					// the contact's user name.
    					IMMessage msg = new IMMessage();
    					msg.msgType = 0;//chat
    					msg.fromUser = temp.getUsername();
    					intent.putExtra("immsg", msg);    					
    					getActivity().startActivity(intent);
    				}
    			});		
    		}
    	    /**
    	     * Rebuilds contactList from UserDao's map and sorts it by each user's header with an
    	     * English collator, so the order is alphabetical regardless of map order. The list is
    	     * cleared first so repeated reloads leave no duplicates.
    	     */
    	    private void getContactList() {
    	    	//获取联系人列表并排序
    	    	contactList.clear();
    	    	// context here is the activity's field, set in onCreate.
    	    	UserDao dao = new UserDao(context);
    	    	 Map<String, User> users = dao.getContactList();
    	    	Iterator<Map.Entry<String, User>> it = users.entrySet().iterator();    	    	
    	    	while(it.hasNext()) { 
    	    		Map.Entry<String, User> entry = it.next();
    	    		contactList.add(entry.getValue());
    	          }
    	    
    	    	Collections.sort(contactList, new Comparator<User>() {

    				@Override
    				public int compare(User lhs, User rhs) {
    					String str1 = lhs.getHeader();
    					String str2 = rhs.getHeader();
    					return Collator.getInstance(Locale.ENGLISH).compare(str1, str2);
    				}

    			});    	    	
    	    }
    	    
    	    @Override
    		public void onDestroy() {
    	    	unregisterReceiver(updateReceiver);
     			super.onDestroy();
     		}  
    	  
     	    /**
    	     * 监听广播
    	     */
    	    public class UpdateReceiver extends BroadcastReceiver {

    			@Override
    			public void onReceive(Context context, Intent intent) {
    				// Reloads the shared list and refreshes the existing adapter instead of
    				// creating a new one.
    				getContactList();
    				adapter.notifyDataSetChanged();
    			}
    	    	
    	    }
    }


}
