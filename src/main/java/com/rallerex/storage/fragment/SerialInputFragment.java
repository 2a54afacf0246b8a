/*
 * Collects a device serial number typed by the user and hands it to a listener, or hands control
 * to a camera-based input. Views are bound in onViewCreated, and one click handler serves the
 * clear, confirm and switch controls. The listener is optional: with none set, confirming or
 * switching still runs its local checks and removal but reports to nobody.
 */
package com.rallerex.storage.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.view.InputSerialNumberView;

public class SerialInputFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Receives the entered serial or the request to switch to the camera; it may be null.
     */
    public SerialInputListener listener;

    private InputSerialNumberView serialView;
    private TextView clearView;
    private Button confirmButton;
    private TextView switchButton;

    private void bindViews(View view) {
        serialView = view.findViewById(R.id.serial_view);
        clearView = view.findViewById(R.id.tv_clear);
        confirmButton = view.findViewById(R.id.btn_confirm);
        switchButton = view.findViewById(R.id.btn_switch_input_method);

        clearView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
    }

    public void setListener(SerialInputListener listener) {
        this.listener = listener;
    }

    /**
     * Each of the three bound controls is told apart by reference comparison against the stored
     * views.
     */
    @Override
    public void onClick(View v) {
        if (v == clearView) {
            serialView.setText("");
        } else if (v == confirmButton) {
            // The text is upper-cased and then trimmed, and it must be exactly 10 characters. For
            // example, " ab12cd34ef " becomes "AB12CD34EF", length 10, and is passed on; 9 or 11
            // characters show a toast instead.
            String serial = serialView.getText().toString().toUpperCase().trim();
            if (serial.length() != 10) {
                showToast(R.string.please_input_complete_serial);
                return;
            }

            if (listener != null) {
                listener.onSerialEntered(serial);
            }
        } else if (v == switchButton) {
            // Asks for the camera permission with request code 3 only when it is missing. The
            // answer goes to the host activity; the code here does not wait for it.
            if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        3);
            }

            // The fragment removes itself before telling the listener, so the listener can put the
            // camera view in its place.
            getFragmentManager().beginTransaction().remove(this).commit();

            if (listener != null) {
                listener.onSwitchToCamera();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_input_box_serial_number, container, false);
    }

    public interface SerialInputListener {
        void onSerialEntered(String serial);
        void onSwitchToCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * bindViews needs the inflated layout, so click wiring happens here and not in onCreate.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
