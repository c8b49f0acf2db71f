/*
 * Shows the user's profile page: nickname, coin count, app version, number of bookmarked books,
 * daily sign-in state and a header image. onCreateView inflates the layout and stores this
 * instance in a static field. It then runs initUi, which looks up the views and ends in initData,
 * and then initUserHeader; both later methods write to views that initUi found. Other code can ask
 * for a refresh through sendMessaget, which posts to the handler: 61446 reloads the header and
 * coins, 1 reloads the nickname, and 2 rebuilds the whole UI.
 */
package com.pelvitix.cpp.reading.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.TaskHelper;
import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.until.SocialImage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class UserCenterActivity extends Fragment{
	private TextView userName,coinText,vesionText,userBook;
	View mRootView;
	ImageView headerImage;
	RelativeLayout feedBack,sign;
	FragmentActivity mActivity;

	/**
	 * Only set, in onCreateView, so sendMessaget reaches the most recently created view.
	 */
	private static UserCenterActivity sInstance;
	private TextView signText;
	/**
	 * Built without a Looper argument, so it runs messages on the looper of the thread that
	 * constructs the fragment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 61446:
				initUserHeader();
				break;
			case 1:
				initData();
				break;
			case 2:
				initUi();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();
		sInstance = this;
		mRootView = inflater.inflate(R.layout.activity_user, container,false);
		initUi();
		initUserHeader();
		return mRootView;
	}

	private void initUi() {
		userName = (TextView) mRootView.findViewById(R.id.user_name);
		coinText = (TextView) mRootView.findViewById(R.id.my_coin);
		feedBack = (RelativeLayout) mRootView.findViewById(R.id.feedback);
		vesionText = (TextView) mRootView.findViewById(R.id.vesion);
		vesionText.setText(DeviceInfoUtils.getVersion());
		feedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				agent.startFeedbackActivity();
			}
		});
		userBook = (TextView) mRootView.findViewById(R.id.user_books);
		userBook.setText(BookMarkHelper.countBook()+"本书");
		
		signText = (TextView) mRootView.findViewById(R.id.sign_text);
		// Describes daily task 1. Its update time and count are copied from the stored record so
		// that isFinish judges against the last sign-in. With no stored record, only the id and
		// the daily flag are set.
		final TaskModel taskModel = new TaskModel();
		taskModel.setId(1);
		taskModel.setDaily(1);
		// the stored task 1 tells when it was last signed
		TaskModel stored = TaskHelper.findTaskModelByNid(1);
		if (stored != null) {
			taskModel.setUtime(stored.getUtime());
			taskModel.setTimes(stored.getTimes());
		}
		// Not finished: the label turns amber, reads as unsigned, and the sign row becomes
		// tappable.
		if(!TaskHelper.isFinish(taskModel)){
			signText.setTextColor(getResources().getColor(R.color.amber600));
			signText.setText("未签到");
			sign = (RelativeLayout) mRootView.findViewById(R.id.sign);
			sign.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TaskHelper.uploadToServer(1);
					TaskHelper.updateTask(taskModel);
					// Message 2 reruns initUi, which checks isFinish again and, once the task
					// counts as finished, switches the row to the signed look.
					handler.sendEmptyMessage(2);
				}
			});
		}else{
			// the listener of an earlier unsigned view goes, so no tap signs in twice
			mRootView.findViewById(R.id.sign).setOnClickListener(null);
			signText.setText("已签到");
			signText.setTextColor(getResources().getColor(R.color.grey400));
		}
		
		
		
		initData();
	}
	/**
	 * Needs mActivity from onCreateView. It decodes the drawable resource into a bitmap and passes
	 * it, with the header ImageView, to SocialImage.
	 */
	public void setHeaderImage(int drawable){
		headerImage = (ImageView) mRootView.findViewById(R.id.header_img);
		Resources resources = mActivity.getResources();
		new SocialImage(headerImage, BitmapFactory.decodeResource(resources,drawable));
	}
	public void initData(){
		String nickName = DeviceInfoUtils.getNickName(ReadingApplication.sContext);
		// A missing nickname falls back to the default_user_name string resource.
		if(nickName!=null){
			userName.setText(nickName);
		}else{
			userName.setText(R.string.default_user_name);
		}
	}
	private void initUserHeader(){
		String gender = DeviceInfoUtils.getGender(ReadingApplication.sContext);
		if(gender!=null&&!gender.equals("")){
			// Both genders currently get the same header_default drawable.
			if(gender.equals("m")){
				setHeaderImage(R.drawable.header_default);
			}else{
				setHeaderImage(R.drawable.header_default);
			}
		}else{
			// An unknown or empty gender opens the survey dialog and still shows the default
			// header meanwhile.
			if(gender==null||gender.equals("")){
				show();
				setHeaderImage(R.drawable.header_default);
			}
		}
		int coin = DeviceInfoUtils.getCoin(ReadingApplication.sContext);
		// Shows the bare number, for example 30 becomes "30", while taskFinish formats the count
		// through the my_coin string.
		coinText.setText(""+coin);
	}
	
	
	private void show() {
		AlertDialog.Builder genderDialog = new AlertDialog.Builder(mActivity);
		genderDialog.setIcon(R.drawable.user_set_nickname);
		genderDialog.setTitle("性别调查局");
		genderDialog.setMessage("请问您是 男孩子(boy) 还是 萌妹子（girl）?");
		genderDialog.setNegativeButton("男子汉", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only stores the answer; the header is not redrawn here.
				DeviceInfoUtils.updateGender(ReadingApplication.sContext, "m");
			}
		});
		genderDialog.setPositiveButton("萌妹子", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeviceInfoUtils.updateGender(ReadingApplication.sContext,"f");	
			}
		});
		genderDialog.show();
	}
	
	
	/**
	 * Does nothing until some instance has run onCreateView. A what value other than 61446, 1 or 2
	 * is ignored by the handler.
	 */
	public static void sendMessaget(int what){
		if(sInstance!=null){
			sInstance.handler.sendEmptyMessage(what);
		}
	}
	
	public void onResume() {
		super.onResume();
		// Page start and end use the same "UserCenter" name, so onResume and onPause pair up in
		// the analytics.
		MobclickAgent.onResume(mActivity);
		MobclickAgent.onPageStart("UserCenter"); // 手动统计页面("UserCenter"为页面名称，可自定义)
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
		MobclickAgent.onPageEnd("UserCenter");
	}
	/**
	 * Reads the coin count again and writes it formatted; it needs initUi to have found coinText
	 * first.
	 */
	public void taskFinish(){
		int coin = DeviceInfoUtils.getCoin(ReadingApplication.sContext);
		coinText.setText(String.format(getString(R.string.my_coin), coin));
	}
}
