/*
 * Lets the user enter a box serial, either by scanning a barcode with the camera or through a
 * number-pad fragment, then routes to the next setup screen. Both inputs end in onSerialResult.
 * Bridge boxes go to the Wi-Fi entry screen, other boxes go to the white-light screen with the
 * serial attached, and this activity finishes. Back returns to the screen the from extra names,
 * carrying the account along.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeFillInWifiActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeWhiteLightFreshActivity;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.fragment.SerialInputFragment;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.IpUtils;
import com.rallerex.storage.util.LogUtil;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class InputBoxSerialNumberActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private String account;

    private boolean autoFinish=false;
    private LoginRespBean loginBean;
    private String from = "";

    /**
     * Camera scanner view; it is attached to the finder frame only while shown, and it reports
     * decoded codes to handleResult.
     */
    ZXingScannerView scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsbox_sninput);
        account = getIntent().getStringExtra("account");
        from = getIntent().getStringExtra("from");
        scanner = new CaptureHelper(this, this);
        // A loose aspect tolerance lets the scanner accept camera preview sizes whose shape
        // differs from the view's.
        scanner.setAspectTolerance(0.5f);
        initViews();
        // Starts with manual entry; the scanner frame stays hidden until setScannerVisible(true)
        // is called.
        showInputFragment();
    }

    private void initViews() {
        loginBean= (LoginRespBean) ObjectFileStore.readFromFile("LOGINRESPBEAN");
        TextView tv_count=findViewById(R.id.tv_count);
        tv_count.setText(String.format(getString(R.string.bkb_account_item), account));
        findViewById(R.id.tv_quit).setOnClickListener(new QuitClickListener(this));

        findViewById(R.id.tv_switch_input_method).setOnClickListener(view -> {
            setScannerVisible(false);
            showInputFragment();
        });
    }

    private void showInputFragment() {
        SerialInputFragment inputFragment = new SerialInputFragment();
        inputFragment.setListener(new NumberPadCallback(this));
        // Adds the fragment rather than replacing it, and puts it on the back stack. So every
        // call, including each tap on the switch button, stacks another fragment in the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.view_input_container, inputFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The scanner view can have only one parent, so calling this with true while it is already in
     * the frame throws IllegalStateException; true and false calls must alternate. Index 0 places
     * the camera beneath the frame's other children.
     */
    final void setScannerVisible(boolean visible) {
        FrameLayout frame = findViewById(R.id.view_finder_container);
        frame.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            frame.addView(scanner, 0);
        } else {
            frame.removeView(scanner);
        }
    }

    /**
     * Single exit point for both input paths. Bridge boxes are routed without the serial;
     * non-bridge boxes receive it as the serial extra.
     */
    final void onSerialResult(boolean bridge, String serial) {
        if (bridge) {
            goToBridgeWifi();
        } else {
            goToWhiteLight(serial);
        }
    }

    private void goToBridgeWifi(){
        Intent intent=new Intent(this, BridgeModeFillInWifiActivity.class);
        intent.putExtra("account",account);
        intent.putExtra("from",from);
        startActivity(intent);
        finish();
    }


    private void goToWhiteLight(String serial){
        Intent intent=new Intent(this, BridgeModeWhiteLightFreshActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("from", from);
        intent.putExtra("serial", serial);
        startActivity(intent);
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground. onResume restarts it
        // and sets the result handler again.
        scanner.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void handleResult(Result result) {
        LogUtil.debug("InputBoxSerialNumberActivity_xx:handleResult:" + result.getText());
        LogUtil.debug("InputBoxSerialNumberActivity_xx:handleResult:" + result.getBarcodeFormat().toString());
        // Stops the preview so no further frames are decoded while the next screen opens.
        scanner.stopCameraPreview();
        String serial = result.getText().toString();
        //保存序列号
        AppPrefs.setSerial(this,serial);
        // isBridgeBox decides from the serial text alone which setup screen follows.
        boolean bridge = IpUtils.isBridgeBox(serial);
        onSerialResult(bridge, serial);
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // from may be null, so it is checked first. Any other value, or none, returns to
        // FSBoxBindActivity.
        if(from!=null&&from.equals("UpnpNoFoundBoxActivity")){
            intent=new Intent(this, UpnpNoFoundBoxActivity.class);
        }else{
            intent=new Intent(this, FSBoxBindActivity.class);
        }
        intent.putExtra("account",account);
        startActivity(intent);
        finish();
    }
}
