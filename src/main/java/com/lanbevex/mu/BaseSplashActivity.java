/*
 * Shows a full-screen splash over the activity by adding a RelativeLayout straight to the
 * WindowManager, then cycles through the files in assets/sdk_splash, two seconds each, before it
 * removes the overlay and calls the subclass's onSplashStop. The count field carries the progress:
 * onCreate sets it to the number of images, and each delayed Handler message decrements it and
 * shows the next image until it reaches zero. Subclasses supply the background colour and the
 * completion action. onDestroy cancels pending messages and detaches the overlay if it is still
 * attached.
 */
package com.lanbevex.mu;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseSplashActivity extends AppCompatActivity {
	private int count=0;
	//assets目录下存放闪屏图片的目录
	String assetDir = "sdk_splash";
	private String[] assetPaths = new String[]{};
	private RelativeLayout rl;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is added to the window, which is why it comes straight after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题    
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//强制横屏
		int current = getRequestedOrientation();
		if(current!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(getBackgroundColor());
		final ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		rl.addView(imageView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		try{
			assetPaths = this.getAssets().list(assetDir);
		}catch (Exception e){
			Log.e("lylx","load assets splash error："+e);
		}
		Log.d("lylx","assetsPaths size "+assetPaths.length);
		//判断assets目录下的sdk_splash有没有图片，有则显示，没有则不显示
		while(count<assetPaths.length){
			count++;
		}
		if(assetPaths.length>0){
			try {
				InputStream is = getAssets().open(assetDir+"/"+assetPaths[0]);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				imageView.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Log.e("lylx","assets/sdk_splash下没找到闪屏文件 ");
		}
		final WindowManager winManager = getWindowManager();
		winManager.addView(rl,createWMParames());
		handler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// With three images, onCreate shows index 0 with count 3; the next messages show
				// index 3-2=1 and 3-1=2, and the third message brings count to 0 and closes, so
				// each image stays about two seconds.
				count--;
				if(count>0){
					try{
						InputStream is = getAssets().open(assetDir+"/"+assetPaths[assetPaths.length-count]);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						imageView.setImageBitmap(bitmap);
					}catch (Exception e){
						e.printStackTrace();
					}
					sendEmptyMessageDelayed(count,2000);
				}else{
					winManager.removeView(rl);
					Log.w("lylx","闪屏播放完成！");
					onSplashStop();
				}
			}
		};
		if(count>0){
			// With no images the overlay is removed at once and onSplashStop runs synchronously
			// inside onCreate.
			handler.sendEmptyMessageDelayed(count,2000);
		}else{
			winManager.removeView(rl);
			onSplashStop();
		}

	}
	/**
	 * 背景颜色
	 * @return 闪屏背景颜色
	 */
	public abstract int getBackgroundColor();
	/**
	 * 播放完成的事件。
	 */
	public abstract void onSplashStop();

	private ViewGroup.LayoutParams createWMParames() {
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，全屏覆盖
		mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mParams.x = 0;
		return mParams;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaving before the last image stops the timer and removes the overlay, so onSplashStop is not
	 * called.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		// The timer path or the no-image path may already have removed the overlay, and removing a
		// view that is not attached would throw.
		if (rl.getParent() != null) {
			getWindowManager().removeView(rl);
		}
		super.onDestroy();
	}
}
