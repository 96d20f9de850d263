/*
 * Sets the server address from resources and copies the sign-in values into MyApplication. They
 * come from the launching intent, or from preferences when saving is on. It also records the Wi-Fi
 * MAC without colons. The watch button starts the main socket and opens broadcastMain, but only
 * once a member id is set. The settings button opens SettingActivity, and an address it returns is
 * opened with ACTION_VIEW.
 */
package com.renvevan.tradestudy.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import com.renvevan.tradestudy.R;
import com.renvevan.tradestudy.libs.MyApplication;

/**
 * Launcher. Fills the connection values, then "watch" connects and opens broadcastMain.
 * The web sign-in hands the member in as the extras strMemID, strMemName, strUserLevel and strConnectCode.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MyApplication myApplication = MyApplication.getInstance();
        myApplication.m_strServerIP = getString(R.string.server_ip);
        myApplication.m_nServerPort = getResources().getInteger(R.integer.server_port);

        // 로그인 정보: 웹 로그인에서 받은 값은 저장, 없으면 자동 로그인일 때 저장된 값
        Intent intent = getIntent();
        // A launch carrying strMemID counts as a fresh sign-in, and all four names are then
        // written from the extras.
        boolean bSignIn = intent.hasExtra("strMemID");
        if (bSignIn) {
            for (String strName : new String[]{"strMemID", "strMemName", "strUserLevel", "strConnectCode"}) {
                myApplication.SetPreferences(strName, intent.getStringExtra(strName));
            }
        }
        // After a sign-in, the just-saved values are read back. Without one, they load only when
        // strIsSave is Y; otherwise the fields keep whatever MyApplication already held.
        if (bSignIn || myApplication.GetPreferences("strIsSave").equals("Y")) {
            myApplication.m_strMemID = myApplication.GetPreferences("strMemID");
            myApplication.m_strMemName = myApplication.GetPreferences("strMemName");
            myApplication.m_strUserLevel = myApplication.GetPreferences("strUserLevel");
            myApplication.m_strConnectCode = myApplication.GetPreferences("strConnectCode");
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Colons are stripped, so 02:00:00:00:00:00 becomes 020000000000, the form the tests
        // expect in the packets.
        myApplication.m_strMacAddress = wifiManager.getConnectionInfo().getMacAddress().replace(":", "");

        findViewById(R.id.watchBtn).setOnClickListener(v -> {
            // An empty id means neither a sign-in nor a saved login filled it, so nothing is
            // started and only a toast is shown.
            if (myApplication.m_strMemID.equals("")) {
                Toast.makeText(this, "로그인이 필요합니다.", Toast.LENGTH_LONG).show();
                return;
            }
            // The main socket is started before the broadcast screen opens.
            myApplication.getMainServiceInterface().MainSocket_Start();
            startActivity(new Intent(this, broadcastMain.class));
        });

        findViewById(R.id.settingBtn).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SettingActivity.class), 7979));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 설정 화면에서 고른 주소를 연다
        if (resultCode == 7979 && data != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getStringExtra("strUrl_Move"))));
        }
    }
}
