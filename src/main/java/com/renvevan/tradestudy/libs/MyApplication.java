/*
 * Holds the app's process-wide state in one Application object. onCreate stores the object in a
 * static field that getInstance returns, registers a notification channel on Android 8.0 and
 * later, and builds the MainService_Interface. Its public fields hold connection settings, the
 * signed-in member's details, feature flags and shared queues, and other classes read and fill
 * them directly. The screen socket client, for example, reads m_strMacAddress, m_strConnectCode
 * and m_bScreenOff and appends finished frames to m_ImageData_Queue. The preference helpers read
 * and write strings and booleans in one private shared-preferences file.
 */
package com.renvevan.tradestudy.libs;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.renvevan.tradestudy.data.Chatting_data;
import com.renvevan.tradestudy.libs.tcpClient.RequesthttpConnection;
import com.renvevan.tradestudy.service.MainService_Interface;
import com.renvevan.tradestudy.ui.adapters.ChatAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs before the
     * Application has been created.
     */
    private static MyApplication m_MyApplication;
    public                                          MainService_Interface       m_MainService_Interface;
    public                                          int                         m_nMainNotification_IDX         = 7474;
    public                                          boolean                     m_bConnected                    = false;
    public                                          String                      m_strMacAddress_FCM             = "";
    /**
     * The screen socket client writes this string's default-charset bytes into the 12-byte address
     * slot of its login packet, so it must encode to at most 12 bytes; shorter values are padded
     * with zeros.
     */
    public                                          String                      m_strMacAddress                 = "";
    public                                          String                      m_strServerIP                   = ""        ;                // 서버 주소
    public                                          int                         m_nServerPort                   = 0         ;                // 서버 포트
    public                                          String                      m_strMemID                      = ""        ;                // 사용자 ID
    public                                          String                      m_strMemName                    = ""        ;                // 사용자 닉네임
    /**
     * The screen client parses this with Integer.parseInt for its login packet, so it must hold a
     * decimal int; any other text throws NumberFormatException there.
     */
    public                                          String                      m_strConnectCode                = ""        ;                // 접속코드
    public                                          String                      m_strUserLevel                  = ""        ;                // 회원등급
    public                                          String                      m_strMemPwd                     = ""        ;               // 회원PWD
    public                                          String                      m_strConfig_Url                 = ""        ;                // 환경설정 데이터
    public                                          String                      m_strIsSave                     = ""        ;                // 저장여부
    public                                          String                      m_Notice                        = "트레이드스터디 공지사항"        ; // 공지사항
    public                                          boolean                     m_bBroadClose                   = false;
    public                                          boolean                     m_bChat_Use                     = true;                     // 채팅사용여부
    public                                          boolean                     m_bClose                        = false;
    public                                          boolean                     m_bCamUse                       = false;                    // 캠 사용 여부
    public                                          boolean                     m_bCamStart                     = false;                    // 캠 사용 시작 여부
    public                                          boolean                     m_bAttendanceCheck              = false                     ;
    /**
     * Taken once, when the Application object is constructed, not on each access.
     */
    public                                          Date                        m_dtCreate                      = new Date(System.currentTimeMillis());
    /**
     * GetChattingData hands out this same list object, so every holder sees and changes the same
     * contents.
     */
    public                                          ArrayList<Chatting_data>    m_arrChatData                   = new ArrayList<>();
    public                                          Hashtable<String,String>    m_tblUsers                      = new Hashtable<String,String>();
    /**
     * The screen socket client appends one DrawBitmap_Queue per completed frame here, unless
     * m_bScreenOff is set at that moment.
     */
    public                                          Queue<Object>               m_ImageData_Queue               = new LinkedList();         // 이미지 Queue ( component )
    public                                          Queue<Object>               m_CameraData_Queue              = new LinkedList();         // 이미지 Queue ( camera )
    public                                          Queue<Object>               m_SoundData_Queue               = new LinkedList();         // 소리 queue ( sound )

    public                                          ChatAdapter                 g_ChatAdapter                   = null;
    /**
     * Set from mChannel only on API 26 and above; on older versions it stays null.
     */
    public                                          String                      noti_Channel;
    private                                         ContentValues values;
    public                                          String                      mNotification_Channel_id        = "channel_id";
    public                                          NotificationChannel         mChannel                        ;
    public                                          int                         m_MenuBarHeight                 ;

    public                                          int                         m_nCameraView                   = 0;
    /**
     * While true, the screen socket client skips decoding tiles and discards completed frames
     * instead of queueing them.
     */
    public                                          boolean                     m_bScreenOff                    = false;


    /**
     * Android keeps a channel once it is created, so calling this again with the same id does not
     * reset the light, vibration or importance settings the system has stored for it.
     */
    public void fcm_Channel()
    {
        NotificationManager mNotificationManager =       (NotificationManager)              getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel =                                   new NotificationChannel(           mNotification_Channel_id                 , "트레이드스터디"                , NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(                                                        "트레이드스터디 알림설정"                                                           );
            mChannel.setShowBadge(                       true                                                                                                              );
            mChannel.canShowBadge();
            mChannel.enableLights(                       true                                                                                                              );
            mChannel.setLightColor(                      Color.RED                                                                                                               );
            mChannel.enableVibration(                    true                                                                                                              );
            // Values alternate between off and on durations in milliseconds, starting with a
            // delay: wait 100, vibrate 200, wait 300, vibrate 400, wait 500.
            mChannel.setVibrationPattern(                new long[]{100, 200, 300, 400, 500}                                                                               );
            mNotificationManager.createNotificationChannel(                                  mChannel                                                                  );
        }
        //channel 에서 id 를 추출할 것.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)    noti_Channel = mChannel.getId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static reference is set before the channel and the service interface are created, so
        // code running during their setup can already reach this object through getInstance.
        m_MyApplication      = this;
        fcm_Channel();
        m_MainService_Interface = new MainService_Interface(getApplicationContext());
    }



    /**
     * Returns an empty string when the key has never been saved, so callers cannot tell a missing
     * key from a stored empty value.
     */
    public String GetPreferences(String strName) {
        SharedPreferences prefs = getSharedPreferences("tradestudy", MODE_PRIVATE);           //tradestudy --> 저장될 파일의 이름, MODE_PRIVATE --> 생성된 저장파일을 다른 곳 및 앱에서 읽는 것이 금지됨
        String strValue = prefs.getString(strName, "");

        return strValue;
    }
    /**
     * A key that has never been saved reads as true, so flags stored through this helper default
     * to on.
     */
    public Boolean GetBoolPreferences(String strName) {
        Boolean bValue = true;

        SharedPreferences prefs = getSharedPreferences("tradestudy", MODE_PRIVATE);           //tradestudy --> 저장될 파일의 이름, MODE_PRIVATE --> 생성된 저장파일을 다른 곳 및 앱에서 읽는 것이 금지됨
        bValue = prefs.getBoolean(strName, true);

        return  bValue;
    }

    // SharedPreference 저장
    public void SetPreferences(String strName , String strValue) {
        // commit writes to disk on the calling thread before it returns, so a GetPreferences call
        // made right after this one sees the new value.
        SharedPreferences prefs = getSharedPreferences("tradestudy", MODE_PRIVATE);   //tradestudy --> 저장될 파일의 이름, MODE_PRIVATE --> 생성된 저장파일을 다른 곳 및 앱에서 읽는 것이 금지됨
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(strName, strValue);
        editor.commit();
    }
    // SharedPreference 저장
    public void SetBoolPreferences(String strName , Boolean bValue) {
        SharedPreferences prefs = getSharedPreferences("tradestudy", MODE_PRIVATE);   //tradestudy --> 저장될 파일의 이름, MODE_PRIVATE --> 생성된 저장파일을 다른 곳 및 앱에서 읽는 것이 금지됨
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(strName, bValue);
        editor.commit();
    }


    /**
     * Reports whether the top activity of the most recent task has a class name that contains both
     * given strings, compared in lower case. For example, a top activity named app.ui.MainActivity
     * matches strClassAName "mainactivity" with strClassPkg "app.ui", but not with strClassPkg
     * "other".
     */
    public boolean IsTopActivityRunning(String strClassAName, String strClassPkg) {
        boolean bRet = false;
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE );
        // Only the single most recent task is requested, so the loop runs at most once.
        List< ActivityManager.RunningTaskInfo > taskInfo                = am.getRunningTasks(1);
        String                                  strClassName            = "";

        for(ActivityManager.RunningTaskInfo        task                 : taskInfo) {

            strClassName =                task.topActivity.getClassName().toLowerCase();
            // indexOf returns 0 for an empty search string, so an empty argument matches any class
            // name.
            int                   n                         = strClassName.indexOf(strClassAName.toLowerCase());
            int                   n2                        = strClassName.indexOf(strClassPkg.toLowerCase());

            if(n >=0 && n2 >= 0) {
                bRet =                  true;
                break;
            }
        }
        return bRet;
    }


    public static MyApplication getInstance() {
        return m_MyApplication;
    }

    public MainService_Interface getMainServiceInterface() {
        return m_MainService_Interface;
    }


    // 채팅 데이터 생성
    public Chatting_data SetChattingData(String strName, String strMsg) {

        // An empty sender name is replaced by the signed-in member's nickname; a null name is
        // kept, because equals is called on the literal. The new object is only returned and is
        // not stored in m_arrChatData.
        if("".equals(strName))  strName = m_strMemName;

        Chatting_data               MyChat                      ;

        MyChat                      = new Chatting_data(        strName                     , strMsg);

        Log.e("m_arrChatData", "add Complete");
        return MyChat;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the shared chat history.
     */
    public ArrayList<Chatting_data> GetChattingData() {
        return m_arrChatData;
    }




    public void Call_WebSite(String url) {
        RequesthttpConnection mRequesthttpConnection    = new RequesthttpConnection();

        mRequesthttpConnection.request(url, null);
    }

}
