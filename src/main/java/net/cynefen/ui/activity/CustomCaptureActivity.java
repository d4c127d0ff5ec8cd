/*
 * QR scanner screen built on ZXingView. The camera and scanning run between onStart and onStop,
 * and this activity receives the view's decode callbacks. A code can come from the live camera or
 * from a gallery picture, which is decoded from its file path. A non-null result opens
 * QRLoginActivity with the text under "result" and closes the scanner.
 */
package net.cynefen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import cnpc.com.cn.umail.R;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import net.cynefen.ares.framework.file.MediaManager;

/**
 * 自定义二维码界面
 */
public class CustomCaptureActivity extends AppCompatActivity implements QRCodeView.Delegate {

	private static final String TAG = "CustomCaptureActivity";

	ZXingView mZXingView;
	ImageView mQrCodeback,mQrCodephoto,mQrCodelight;

	/**
	 * Tracks the torch state locally so the light button can toggle it. It is reset when the
	 * camera stops.
	 */
	boolean isOpenLight = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);

		{
			mZXingView = findViewById(R.id.zxingview);
			// Registers this activity as the receiver of the scan results and camera errors
			// handled below.
			mZXingView.setDelegate(this);
			mQrCodeback = findViewById(R.id.tv_erweima_back);
			mQrCodephoto = findViewById(R.id.tv_erweima_local);
			mQrCodelight = findViewById(R.id.tv_erweima_light);
			mQrCodeback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			//相册
			mQrCodephoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the picture picker; its pick is handled in onActivityResult under
					// PictureConfig.CHOOSE_REQUEST.
					MediaManager.getInstance().selectMedia(CustomCaptureActivity.this,1);
				}
			});
			//手电筒
			mQrCodelight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view is never asked for the torch state; this flag alone decides whether
					// the next tap opens or closes it.
					if (isOpenLight) {
						mZXingView.closeFlashlight();
						isOpenLight = false;
					} else {
						mZXingView.openFlashlight();
						isOpenLight = true;
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Run on every onStart, so returning from the gallery or another screen resumes scanning.
		mZXingView.startCamera();
		mZXingView.startSpotAndShowRect();
	}

	@Override
	protected void onStop() {
		// Releases the camera whenever the screen is hidden, including while the picture picker is
		// open.
		mZXingView.stopCamera();
		isOpenLight = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mZXingView.onDestroy();
		super.onDestroy();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 200 ms as feedback for each decode result.
		vibrator.vibrate(200);
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		Log.i(TAG, "result:" + result);
		vibrate();
		// Null means nothing was decoded: only a toast is shown and the scanner stays open.
		if (result == null)
			Toast.makeText(this,"无数据", Toast.LENGTH_LONG).show();
		else
		{
			Intent intent = new Intent(CustomCaptureActivity.this, QRLoginActivity.class);
			intent.putExtra("result", result);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		Log.e(TAG, "打开相机出错");
	}

	@Override
	public void onCameraAmbientBrightnessChanged(boolean isDark) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//开始二维码解析
		mZXingView.startSpotAndShowRect();
		if (resultCode == RESULT_OK) {
			if (requestCode == PictureConfig.CHOOSE_REQUEST) {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				// Only the first selected item is decoded; its result comes back through the same
				// delegate callbacks as a camera scan.
				String localMedia = selectList.get(0).getRealPath();
				mZXingView.decodeQRCode(localMedia);
			}
		}
	}
}
