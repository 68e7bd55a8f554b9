/*
 * Downloads a new APK from a given URL to an update folder on external storage, shows its progress
 * in a dialog, and hands the finished file to the system installer. showDownloadDialog builds the
 * dialog views and then starts a worker thread that streams the file. The thread reports through
 * mHandler, which updates the size and progress text. Once the byte count reaches the reported
 * length, the handler dismisses the dialog and calls installApk. The download counters and the
 * cancel flag are shared between the worker thread and the handler's thread. An archive whose
 * package name or signature set differs from the running app is deleted, not installed.
 */
package com.raltelio.dingdinglawyer.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UpdateManager {

	private Context mContext;

	private String apkUrl;
	private final static int DOWN_UPDATE = 1;
	private final static int DOWN_OVER = 2;
	private final static int DOWN_START = 0;
	private String apkName = "dingdingLawyer.apk";
	private String savePath = "";
	private String saveFileName = "";

	private Dialog noticeDialog;
	private Dialog msgDialog;
	private ProgressBar mProgress;
	private TextView tv_pro;
	private TextView tv_size;
	private int progress;
	private Thread downLoadThread;
	private boolean isCancleUpdate;
	private boolean interceptFlag = false;
	public boolean isdown = false;

	private int apkLength;// 总大小
	private int apkCurrentDownload;// 已下载

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		// The target path is fixed for each instance, so every download overwrites the same file
		// in the update folder.
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "update/";
		saveFileName = savePath + apkName;
	}

	/**
	 * Built without a Looper argument, this handler runs messages on the thread that created this
	 * object, so the worker thread changes views only by sending messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reports the total size in megabytes with two decimals: 5,242,880 bytes shows as
			// "5.00M".
			case DOWN_START:
				try {
					tv_size.setText("总大小："
							+ String.format("%.2f",
									apkLength / (1024 * 1024f)) + "M");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DOWN_UPDATE:
				try {
					// Splits a byte count into whole megabytes and leftover kilobytes: 1,572,864
					// bytes gives downloadedMb = 1 and downloadedKb = 512, shown as "1M512K".
					int downloadedMb = apkCurrentDownload / 1024 / 1024;
					int downloadedKb = apkCurrentDownload / 1024 - downloadedMb * 1024;
					int totalMb = apkLength / 1024 / 1024;
					int totalKb = apkLength / 1024 - totalMb * 1024;
					mProgress.setProgress(progress);
					// Under one megabyte only the kilobyte part is shown, so 512,000 bytes reads
					// as "500K" followed by the percent.
					if (downloadedMb == 0) {
						tv_pro.setText("已更新：" + downloadedKb + "K" + " (" + progress + "%)");
					} else {
						tv_pro.setText("已更新：" + downloadedMb + "M" + downloadedKb + "K" + " ("
								+ progress + "%)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent only when the byte count equals the content length exactly, so a stream that
			// ends short never reaches install.
			case DOWN_OVER:
				msgDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		};
	};

	public void showDownloadDialog() {
		// 构造软件下载对话框
		msgDialog = new Dialog(mContext, R.style.Dialog);
		// Back and outside taps cannot close the dialog; only its cancel button does, and that
		// button ends the app.
		msgDialog.setCancelable(false);
		View dialogView = View.inflate(mContext, R.layout.msg_update, null);

		mProgress = (ProgressBar) dialogView.findViewById(R.id.update_progress);
		tv_pro = (TextView) dialogView.findViewById(R.id.tv_pro);
		tv_size = (TextView) dialogView.findViewById(R.id.tv_size);

		Button btn_cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
				// The worker loop checks this flag before each read, so the download stops at its
				// next check.
				isCancleUpdate = true;// 是否取消更新
				Toast.show("请更新到最新版再使用");
				// The exit is delayed by 2000 ms so the toast is visible first.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 退出
						ActivityManager.getInstance().exit();
					}
				}, 2000);
			}
		});

		msgDialog
				.addContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The dialog and its views are assigned before the thread starts, because the handler
		// writes to them as soon as messages arrive.
		msgDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();

	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				// Creates the update folder if it is absent; the output stream below then
				// truncates any earlier file of the same name.
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				fos = new FileOutputStream(apkFile);
				URL url = new URL(apkUrl);
				conn = (HttpURLConnection) url.openConnection();
				// An empty Accept-Encoding asks for an uncompressed body, so the bytes read can be
				// matched against the reported content length.
				conn.setRequestProperty("Accept-Encoding", "");
				conn.setRequestMethod("GET");
				conn.connect();
				apkLength = conn.getContentLength();
				mHandler.sendEmptyMessage(DOWN_START);
				is = conn.getInputStream();
				apkCurrentDownload = 0;

				byte buf[] = new byte[8 * 1024];
				int len;

				// The loop ends at end of stream, on cancellation, or once the full reported
				// length has been read.
				while (!isCancleUpdate) {
					len = is.read(buf);
					if (len == -1)
						break;

					apkCurrentDownload += len;
					// Integer percent of the total: 3,145,728 of 6,291,456 bytes gives 50.
					progress = (int) (((float) apkCurrentDownload / apkLength) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					fos.write(buf, 0, len);

					if (apkCurrentDownload == apkLength) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}

					if (interceptFlag) {
						apkFile.delete();
						break;
					}
				}

				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				// Cleanup runs on every path, including an IOException thrown while connecting or
				// reading.
				if (conn != null) {
					conn.disconnect();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * 安装APK
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		// Returns without action if no file was written.
		if (!apkfile.exists()) {
			return;
		}
		// A file that fails the package and signature check is removed and is not offered for
		// install.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A new-task flag is needed because the context may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);

		// 杀死该应用进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns true only when the archive parses, names this app's own package, and has the same
	 * set of signatures as the installed app. Order and duplicate entries in either array do not
	 * matter, because both arrays are compared as sets. A missing installed package returns false.
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			Set<Signature> archiveSigs = new HashSet<Signature>(
					Arrays.asList(archive.signatures));
			Set<Signature> installedSigs = new HashSet<Signature>(
					Arrays.asList(installed.signatures));
			return archiveSigs.equals(installedSigs);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
