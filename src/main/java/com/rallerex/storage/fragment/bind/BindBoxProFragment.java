package com.rallerex.storage.fragment.bind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.util.DeviceUtil;

/**
 * InputSmbLocalPwdActivity as a step inside the disk set-up screen: the box's local and SMB
 * password for the serial. Bind keeps it and steps back, which starts the bind.
 */
public class BindBoxProFragment extends BaseFragment {

    public static BindBoxProFragment newInstance(String serial) {
        BindBoxProFragment fragment = new BindBoxProFragment();
        Bundle args = new Bundle();
        args.putString("serialDevice", serial);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_local_smb_pwd_activity, container, false);
        ((TextView) view.findViewById(R.id.tv_serial)).setText(getArguments().getString("serialDevice"));
        view.findViewById(R.id.tv_quit).setVisibility(View.GONE);
        EditText pwdEdit = view.findViewById(R.id.et_local_smb_pwd);
        view.findViewById(R.id.btn_binding).setOnClickListener(v -> {
            String password = pwdEdit.getText().toString().trim();
            if (password.isEmpty()) {
                showToast(R.string.please_enter_the_password_before_binding);
            } else if (password.length() < 4) {
                showToast(R.string.bind_box_confirm_password_place_holder);
            } else {
                DeviceUtil.saveLocalPassword(getActivity(), password);
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
