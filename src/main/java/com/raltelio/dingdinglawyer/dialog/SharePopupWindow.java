/*
 * Shows a bottom-anchored share sheet that posts a coupon link to WeChat chat, WeChat Moments or
 * Sina Weibo through ShareSDK. The constructor inflates the layout, wires the three platform rows
 * to one click listener and sets up the window. Each click builds that platform's share parameters
 * around the url given at construction, attaches the shared platformListener and starts the share.
 * Results come back to platformListener, which reports success through a Handler and shows errors
 * as toasts.
 */
package com.raltelio.dingdinglawyer.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.R;

import java.util.HashMap;

public class SharePopupWindow extends PopupWindow{
	
	private Button btn_send;
	private LinearLayout ll_wechat, ll_wechatpan,ll_sina;
	private View mMenuView;
	private Context ctx;
	String url;
	public SharePopupWindow(Activity context,String url) {
		super(context);
		ctx = context;
		// ShareSDK is initialised here, before itemsOnClick looks up any platform. url is kept for
		// every later click, so one instance always shares the same link.
		ShareSDK.initSDK(ctx);
		this.url=url;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);

		ll_wechat = (LinearLayout) mMenuView.findViewById(R.id.ll_wechat);
		ll_wechatpan = (LinearLayout) mMenuView.findViewById(R.id.ll_wechatpan);
		ll_sina = (LinearLayout) mMenuView.findViewById(R.id.ll_sina);

		btn_send = (Button) mMenuView.findViewById(R.id.btn_send);

		btn_send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		//监听 
		ll_wechat.setClickable(true);
		// All three rows use the same itemsOnClick, which tells them apart by view id.
		ll_wechat.setOnClickListener(itemsOnClick);
		
		ll_wechatpan.setClickable(true);
		ll_wechatpan.setOnClickListener(itemsOnClick);
		
		ll_sina.setClickable(true);
		ll_sina.setOnClickListener(itemsOnClick);
		
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明

		ColorDrawable dw = new ColorDrawable(0x00e00000);

		// 设置弹出窗体的背景

		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// A release whose y lies above the top of pop_layout, on the root area above the
			// visible panel, dismisses the window. For example, with pop_layout's top at 300px, a
			// release at y=120 closes it and one at y=450 does not. Returning true consumes every
			// touch on the root view.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
		/**
		 * Shared by all three platforms. onComplete posts a message instead of touching the UI
		 * directly, so the toast and dismiss run on the thread that created sharehand, the one
		 * that constructed this popup.
		 */
		PlatformActionListener platformListener=new PlatformActionListener() {
			Handler sharehand=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							String isShare=msg.obj.toString();
							if("yes".equals(isShare)){
								Toast.show("分享成功");
								dismiss();
							}else{
								Toast.show("授权失败");
							}
						}
			};
			//onError失败
			public void onError(Platform platform, int action, Throwable t) {
				// Errors are matched by simple class name. The three WeChat client-missing or
				// unsupported cases get one dedicated toast; anything else shows the throwable's
				// message.
				String expName = t.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException".equals(expName)) {
					Toast.show("没有安装客端");
				}else {
					Toast.show("失败" + t.getMessage());
				}
			}
			//分享完成
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				System.out.println("onComplete........");
				Message msg=new Message();
				msg.obj="yes";
				sharehand.sendMessage(msg);
			}
			//分享取消
			public void onCancel(Platform platform, int action) {
			}
		};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Each case looks up its platform and attaches platformListener before calling share,
			// so the callback is in place when the share starts, then shows a progress toast.
			switch (v.getId()) {

			case R.id.ll_wechat:
				Wechat.ShareParams wechatParams = new Wechat.ShareParams();
				wechatParams.setTitle("叮叮律师-分享");
				wechatParams.setText("分享了一张优惠券，点击领取吧！");
				// WeChat chat shares a web-page card with a title and text, using url as the link
				// target.
				wechatParams.setShareType(Platform.SHARE_WEBPAGE);
				wechatParams.setUrl(url);
				Platform platform = ShareSDK.getPlatform(ctx, Wechat.NAME);
				platform.setPlatformActionListener(platformListener);
				platform.share(wechatParams);
				Toast.show("正在分享");
				break;
			case R.id.ll_wechatpan:
			{
				//微信朋友圈
				Platform  weixin  = ShareSDK.getPlatform(ctx, "WechatMoments");
				final SinaWeibo.ShareParams weixinsp = new SinaWeibo.ShareParams();
				weixinsp.setTitle("叮叮律师-分享");
				// Moments is sent as plain text, so the url is appended to the text instead of
				// being set as a link.
				weixinsp.setText("分享了一张优惠券，点击领取吧！"+url);
               weixinsp.setShareType(Platform.SHARE_TEXT);
              //授权回调函数
               weixin.setPlatformActionListener(platformListener);
               weixin.share(weixinsp);
               Toast.show("正在分享");
			}
			break;
			
			case R.id.ll_sina:
				Platform  weibo  = ShareSDK.getPlatform(ctx, SinaWeibo.NAME);
                final SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // Weibo also gets text only, with the url appended.
                sp.setText("分享了一张优惠券，点击领取吧！"+url);
               //授权回调函数
                weibo.setPlatformActionListener(platformListener);
                weibo.share(sp);
                Toast.show("正在分享");
				break;
			default:
				break;
			}
			// The sheet closes after any click, including an unmatched id, regardless of how the
			// started share later turns out.
			dismiss();
		}

	};

}
