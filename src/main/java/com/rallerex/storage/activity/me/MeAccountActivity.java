/*
 * Account management screen: on creation it wires the back button and fills the account, phone and
 * email text views from the UserInfoRespBean stored under "INFORESPBEAN". Pressing back finishes
 * the activity.
 */
package com.rallerex.storage.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.util.ObjectFileStore;

/*
帐号管理页面
 */
public class MeAccountActivity extends BaseActivity implements View.OnClickListener {

    ImageButton back_me;
    private UserInfoRespBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_account);

        //初始化返回按键
        back_me = findViewById(R.id.me_account_back);
        back_me.setOnClickListener(this);

        //加载帐号信息
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // If nothing is stored, the cast leaves userInfo null and the next getter throws. The
        // catch block only prints the stack trace, so any field not yet set keeps its layout text.
        try {
            userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
            ((TextView)findViewById(R.id.tv_count)).setText(userInfo.getAccount());
            ((TextView)findViewById(R.id.tv_phoneNum)).setText(userInfo.getPhone());
            ((TextView)findViewById(R.id.tv_email)).setText(userInfo.getEmail());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back button is routed here; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.me_account_back:
                finish();   //返回上一层
                break;
        }
    }
}
