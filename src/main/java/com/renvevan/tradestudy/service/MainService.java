/*
 * Runs as an Android service that keeps a foreground notification showing and owns up to three
 * socket connections: one main connection and two agent connections, one for screen and one for
 * sound. Messages that arrive on the main connection drive the rest. A channel-server packet opens
 * either the screen or the sound agent connection, and chat packets are appended to the
 * application's shared chat list. Outgoing data is never written here directly; it is added to a
 * client's send queue for the owning task to send. Each teardown path follows the same order:
 * clear the client's mRun flag, wait, then null the client and the task. Callers in the same
 * process reach this instance through MainServiceBinder.
 */
package com.renvevan.tradestudy.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renvevan.tradestudy.R;
import com.renvevan.tradestudy.data.ChannelServer_Info;
import com.renvevan.tradestudy.data.Chatting_data;
import com.renvevan.tradestudy.data.PacketData;
import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.libs.tcpClient.AgentSocketClient_Screen;
import com.renvevan.tradestudy.libs.tcpClient.AgentSocketClient_Sound;
import com.renvevan.tradestudy.libs.tcpClient.MainSocketClient;
import com.renvevan.tradestudy.ui.activities.MainActivity;

import java.net.Socket;
import java.util.Date;
import java.util.List;

public class MainService extends Service {
    /**
     * Returned from onBind; getService on it hands back this exact instance, so callers in the
     * same process call its methods directly.
     */
    private final IBinder mBinder = new MainServiceBinder();
    /**
     * Handed to each agent client once its socket reports connected.
     */
    public static Context m_Context;

    /**
     * Non-null from Start_AgentConnect_Screen until its disconnect callback or MainSocketStop
     * clears it.
     */
    public AgentSocketTask_Screen m_AgentSocketTask_Screen = null;
    public AgentSocketTask_Sound m_AgentSocketTask_Sound = null;

    private MainSocketTask m_MainSocketTask;

    public Socket m_Socket = null;

    private NotificationManager manager = null;
    private Notification notification = null;
    private RemoteViews views = null;

    /**
     * Removing the current foreground notification first means each start replaces it rather than
     * stacking another. START_NOT_STICKY means the system does not recreate the service by itself
     * after killing it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Stop_MainNotification();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            call_OreoNotification();
        } else {
            call_MainNotification();
        }
        return START_NOT_STICKY;
    }

    /**
     * stopService runs at once on the calling thread, while the new thread waits 2000 ms before
     * calling startService, so the stop lands before the restart.
     */
    public void restartService() {
        Thread thread = new Thread () {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent in = new Intent(MainService.this, MainService.class);
                startService(in);
            }
        };
        thread.start();
        stopService(new Intent(this, MainService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MainServiceBinder extends Binder {
        MainService getService() { return MainService.this; }
    }

    /**
     * Opens a connection only when there is no task or its socket is not connected; otherwise the
     * existing task is kept. Listener callbacks reach this code through
     * MainSocketTask.onProgressUpdate, so they run on the main thread.
     */
    public void MainSocketStart()
    {
        Boolean bMainConnetion = false;

        if (m_MainSocketTask == null || !m_MainSocketTask.m_MainSocketClient.m_Socket.isConnected()) {
            bMainConnetion = true;
        }

        if (bMainConnetion) {
            // Records when this connection attempt was created, before the task starts.
            MyApplication.getInstance().m_dtCreate = new Date(System.currentTimeMillis());
            m_MainSocketTask = new MainSocketTask(MyApplication.getInstance().m_strServerIP, String.valueOf(MyApplication.getInstance().m_nServerPort), MyApplication.getInstance().m_strMemName, MyApplication.getInstance().m_strConnectCode, MyApplication.getInstance().m_strMacAddress, new MainSocketClient.OnSocketEventListener() {
                @Override
                public void onSocketConnected() {}
                @Override
                public void onDisconnected() {
                    if (m_MainSocketTask != null) {
                        if (m_MainSocketTask.m_MainSocketClient != null) {
                            // Clearing mRun ends the send loop in MainSocketTask; the 1000 ms
                            // sleep gives that loop time to see the flag before the client
                            // reference is dropped.
                            m_MainSocketTask.m_MainSocketClient.mRun = false;
                            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                            m_MainSocketTask.m_MainSocketClient = null;
                        }
                        // With the task nulled, the next MainSocketStart call passes its null
                        // check and builds a fresh connection.
                        m_MainSocketTask = null;
                    }
                }

                @Override
                public void onMessageReceived(int Code, Object receviedData) {
                    switch (Code) {
                        // Code 2880 is accepted and ignored.
                        case 2880:
                            break;
                        case 3881:
                            //수신 - 채널서버(채널서버 접속방법) - 채널서버에서 보내줌
                            ChannelServer_Info rcvData_ChannelServer_Info = (ChannelServer_Info)receviedData;
                            // m_bScreen selects the agent: true opens the screen connection, false
                            // opens the sound one, each using the address carried in the packet.
                            if (rcvData_ChannelServer_Info.m_bScreen) {
                                Log.d("Rcv ChannelServer", "Screen");
                                Start_AgentConnect_Screen(rcvData_ChannelServer_Info);
                            }
                            else {
                                Log.d("Rcv ChannelServer", "Sound");
                                Start_AgentConnect_Sound(rcvData_ChannelServer_Info);
                            }
                            break;

                        // Both codes take the same path. The payload must be a Chatting_data.
                        // notifyDataSetChanged has to run on the main thread, which holds here
                        // because progress callbacks are delivered there.
                        case 1968:
                        case 1948:
                            //수신 - 채팅 메세지 전달
                            Log.d("MainS. onMessage", "insert Success");
                            Chatting_data rcvMsg = (Chatting_data)receviedData;
                            MyApplication.getInstance().m_arrChatData.add(rcvMsg);

                            MyApplication.getInstance().g_ChatAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });

            // THREAD_POOL_EXECUTOR is used because doInBackground blocks for the whole connection;
            // on the default serial executor the agent tasks would queue behind it and never
            // start.
            m_MainSocketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns true once the packet is queued, not once it is sent. It returns false without
     * queuing when there is no task or client, or the socket is null or not connected.
     */
    public Boolean Send_Chatting(String strMsg)
    {
        Boolean bRet = false;

        if (m_MainSocketTask != null && m_MainSocketTask.m_MainSocketClient != null && m_MainSocketTask.m_MainSocketClient.m_Socket != null
                && m_MainSocketTask.m_MainSocketClient.m_Socket.isConnected()) {
            m_MainSocketTask.m_MainSocketClient.m_SendData_Queue.add(new PacketData(1968, strMsg));
            bRet = true;
        }

        return bRet;
    }

    /**
     * Goes out over the sound agent connection, not the main one, as code 1969 with an empty
     * payload. Returns false unless that agent socket exists and is connected.
     */
    public Boolean Send_Camera()
    {
        Boolean bRet = false;

        if (m_AgentSocketTask_Sound != null &&
                m_AgentSocketTask_Sound.m_AgentSocketClient != null &&
                m_AgentSocketTask_Sound.m_AgentSocketClient.m_Socket != null &&
                m_AgentSocketTask_Sound.m_AgentSocketClient.m_Socket.isConnected()) {
            m_AgentSocketTask_Sound.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1969, ""));
            bRet = true;
        }

        return bRet;
    }

    /**
     * Marks the application disconnected first, then tears down sound, screen and main in that
     * order. Each one: clear mRun, wait 100 ms, drop the client, cancel the task, null the task.
     */
    public void MainSocketStop(boolean bShutdown)
    {
        MyApplication.getInstance().m_bConnected = false;

        if (m_AgentSocketTask_Sound != null) {
            if (m_AgentSocketTask_Sound.m_AgentSocketClient != null) {
                m_AgentSocketTask_Sound.m_AgentSocketClient.mRun = false;
                try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                m_AgentSocketTask_Sound.m_AgentSocketClient = null;
            }

            // cancel(false) does not interrupt a running doInBackground; it only flags the task,
            // and AsyncTask then calls onCancelled instead of onPostExecute.
            if (m_AgentSocketTask_Sound.getStatus() != AsyncTask.Status.FINISHED) {
                m_AgentSocketTask_Sound.cancel(false);
            }

            m_AgentSocketTask_Sound = null;
        }

        if (m_AgentSocketTask_Screen != null) {
            if (m_AgentSocketTask_Screen.m_AgentSocketClient != null) {
                m_AgentSocketTask_Screen.m_AgentSocketClient.mRun = false;
                try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                m_AgentSocketTask_Screen.m_AgentSocketClient = null;
            }

            if (m_AgentSocketTask_Screen.getStatus() != AsyncTask.Status.FINISHED) {
                m_AgentSocketTask_Screen.cancel(false);
            }

            m_AgentSocketTask_Screen = null;
        }

        if (m_MainSocketTask != null) {
            if (m_MainSocketTask.m_MainSocketClient != null) {
                m_MainSocketTask.m_MainSocketClient.mRun = false;
                try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                m_MainSocketTask.m_MainSocketClient = null;
            }

            if (m_MainSocketTask.getStatus() != AsyncTask.Status.FINISHED) {
                m_MainSocketTask.cancel(false);
            }

            m_MainSocketTask = null;
        }
    }

    /**
     * Connects to the address from the channel-server packet. An existing task whose socket is
     * still connected is kept and a toast is shown instead; otherwise a new task replaces the
     * field.
     */
    private void Start_AgentConnect_Screen(ChannelServer_Info channelServerInfo)
    {
        Boolean bRet = false;

        Log.w("MainService", "Start_AgentConnect_Screen");

        if (m_AgentSocketTask_Screen == null || !m_AgentSocketTask_Screen.m_AgentSocketClient.m_Socket.isConnected()) {
            bRet = true;
        }
        else {
            Toast.makeText(getApplicationContext(), "기존에 연결된 Agent 연결이 있다. ", Toast.LENGTH_SHORT).show();
        }

        if (bRet) {
            m_AgentSocketTask_Screen = new AgentSocketTask_Screen(channelServerInfo.m_strServerIP, channelServerInfo.m_nServerPort,new AgentSocketClient_Screen.OnSocketEventListener_Screen(){
                @Override
                public void onSocketConnected() {
                    // Runs after the socket connects: it passes the service context to the client
                    // and clears the screen-off flag, so the screen starts out shown.
                    m_AgentSocketTask_Screen.m_AgentSocketClient.m_Context = m_Context;
                    MyApplication.getInstance().m_bScreenOff = false;
                }
                @Override
                public void onDisconnected() {
                    // Toasts, stops the client loop, waits 1000 ms and clears both references, so
                    // the next channel-server packet for screen can connect again.
                    Toast.makeText(getApplicationContext(), "Agent Screen 소켓 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();

                    if (m_AgentSocketTask_Screen != null) {
                        if (m_AgentSocketTask_Screen.m_AgentSocketClient != null) {
                            m_AgentSocketTask_Screen.m_AgentSocketClient.mRun = false;
                            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                            m_AgentSocketTask_Screen.m_AgentSocketClient = null;
                        }
                        m_AgentSocketTask_Screen = null;
                    }
                }
                @Override
                public void onMessageReceived(int Code, Object receviedData) {}
            });
            m_AgentSocketTask_Screen.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same flow as the screen variant, but it does not touch m_bScreenOff.
     */
    private void Start_AgentConnect_Sound(ChannelServer_Info channelServerInfo)
    {
        Boolean bRet = false;

        Log.w("MainService", "Start_AgentConnect_Sound");

        if (m_AgentSocketTask_Sound == null || !m_AgentSocketTask_Sound.m_AgentSocketClient.m_Socket.isConnected()) {
            bRet = true;
        }
        else {
            Toast.makeText(getApplicationContext(), "기존에 연결된 Agent 연결이 있다. ", Toast.LENGTH_SHORT).show();
        }

        if (bRet) {
            m_AgentSocketTask_Sound = new AgentSocketTask_Sound(channelServerInfo.m_strServerIP, channelServerInfo.m_nServerPort,new AgentSocketClient_Sound.OnSocketEventListener_Sound(){
                @Override
                public void onSocketConnected() {
                    m_AgentSocketTask_Sound.m_AgentSocketClient.m_Context = m_Context;
                }
                @Override
                public void onDisconnected() {
                    Toast.makeText(getApplicationContext(), "Agent Sound 소켓 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();

                    if (m_AgentSocketTask_Sound != null) {
                        if (m_AgentSocketTask_Sound.m_AgentSocketClient != null) {
                            m_AgentSocketTask_Sound.m_AgentSocketClient.mRun = false;
                            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                            m_AgentSocketTask_Sound.m_AgentSocketClient = null;
                        }
                        m_AgentSocketTask_Sound = null;
                    }
                }
                @Override
                public void onMessageReceived(int Code, Object receviedData) {}
            });
            m_AgentSocketTask_Sound.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // 최상위 액티비티의 클래스 이름이 패키지명과 액티비티명을 포함하는지 확인 - True/False
    public boolean IsTopActivityRunning(String strPackageName, String strTopActivity_Name) {
        // Both checks are case-insensitive substring tests on the top activity's class name. For
        // example, the class "com.example.ui.MainActivity" with package "com.example" and name
        // "mainactivity" gives true.
        Boolean bRet = false;

        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);

        // Asks for at most one task, so the loop runs zero or one times; an empty list leaves the
        // result false.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
                .getRunningTasks(1);

        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            // top 액티비티가 대상 패키지 일때
            if (info.topActivity.getClassName().toLowerCase().indexOf(strPackageName.toLowerCase()) >= 0) {
                // 클래스 명이 비교 대상과 같냐
                if (info.topActivity.getClassName().toLowerCase().indexOf(strTopActivity_Name.toLowerCase()) >= 0) {
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    /**
     * Notification path for devices below API 26, built without a channel. Tapping it opens
     * MainActivity. Request code 0 with FLAG_UPDATE_CURRENT updates the same PendingIntent on
     * every call.
     */
    public void call_MainNotification()
    {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new Notification.Builder(getApplicationContext()).setContentTitle("트레이드스터디").setContentText("트레이드스터디 방송 시청중 ~").setSmallIcon(R.drawable.icon_android).setTicker("알림!!!").setContentIntent(contentIntent).build();

        // Uses the shared notification id so Stop_MainNotification cancels this same notification.
        startForeground(MyApplication.getInstance().m_nMainNotification_IDX, n);
    }

    public void call_OreoNotification()
    {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The manager is kept in a field. The channel is created on every call; creating a channel
        // that already exists with the same id leaves its importance unchanged.
        manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "kstocktv_notification";

        // On a device below API 26 this method only fetches the manager and posts nothing;
        // onStartCommand routes those devices to call_MainNotification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes the channel silent, so the ongoing notification does not play a
            // sound when it is posted.
            notificationChannel.setSound(null, null);
            manager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            builder.setContentTitle("트레이드스터디");
            builder.setContentText("트레이드스터디 방송 시청중 ~");
            builder.setSmallIcon(R.drawable.icon_android);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setContentIntent(contentIntent);

            startForeground(MyApplication.getInstance().m_nMainNotification_IDX, builder.build());
        }
    }

    /**
     * stopForeground(true) removes the foreground notification. The cancel by the shared id also
     * clears it if it was posted without foreground state.
     */
    public void Stop_MainNotification()
    {
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(MyApplication.getInstance().m_nMainNotification_IDX);
    }

    public void Screen_Show()
    {
        // The guard checks mRun, not whether the socket is connected, so packets can be queued
        // while the client loop is still running.
        if (m_AgentSocketTask_Screen != null && m_AgentSocketTask_Screen.m_AgentSocketClient != null && m_AgentSocketTask_Screen.m_AgentSocketClient.mRun) {
            // 스크린 수신 시작
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1941, "0"));
            // 스크린Request 보낸다
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1935, "0"));
        }
    }

    public void Screen_Hide()
    {
        if (m_AgentSocketTask_Screen != null && m_AgentSocketTask_Screen.m_AgentSocketClient != null && m_AgentSocketTask_Screen.m_AgentSocketClient.mRun) {
            // 스크린 수신 중지
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1942, "0"));
        }
    }
}
