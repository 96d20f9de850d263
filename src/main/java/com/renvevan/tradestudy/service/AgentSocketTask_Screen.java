/*
 * Runs a screen socket client on an AsyncTask worker thread and relays its events to a listener on
 * the UI thread. doInBackground builds the client with a callback that calls publishProgress. It
 * then starts a sender thread that drains the client's send queue, and runs the client until run()
 * returns. onProgressUpdate turns each (type, object) pair into a connect, disconnect or message
 * call on the listener, and onPostExecute or onCancelled stops the client.
 */
package com.renvevan.tradestudy.service;

import android.os.AsyncTask;
import android.util.Log;

import com.renvevan.tradestudy.data.PacketData;
import com.renvevan.tradestudy.libs.tcpClient.AgentSocketClient_Screen;

import java.io.IOException;

public class AgentSocketTask_Screen extends AsyncTask<String, Object, AgentSocketClient_Screen> {
    public AgentSocketClient_Screen m_AgentSocketClient = null;
    private String m_strServerIP;
    private int m_nPort;

    private AgentSocketClient_Screen.OnSocketEventListener_Screen onSocketEventListener_Screen;

    public AgentSocketTask_Screen(String strServerIP, int nPort,
                                  AgentSocketClient_Screen.OnSocketEventListener_Screen onSocketEventListener_Screen) {
        this.m_strServerIP  = strServerIP;
        this.m_nPort        = nPort;
        this.onSocketEventListener_Screen = onSocketEventListener_Screen;
    }

    @Override
    protected AgentSocketClient_Screen doInBackground(String... message) {
        Log.e("AgentSocketTask", "insert");

        // .. 클라이언트가 실행되는 동안 송신 큐의 패킷을 보내는 쓰래드
        m_AgentSocketClient = new AgentSocketClient_Screen(m_strServerIP, m_nPort,
                (type, object) -> {
                    // publishProgress hands the pair to onProgressUpdate on the UI thread, so the
                    // listener is not called from the socket thread.
                    publishProgress(type,object);
                });
        // Started before the call to run() below, which occupies this worker thread until it
        // returns; the sender takes at most one packet per 50 ms pass.
        Thread thread_SendData = new Thread(new Runnable() {

            @Override
            public void run() {
                while (m_AgentSocketClient != null && m_AgentSocketClient.mRun) {

                    if (!m_AgentSocketClient.m_SendData_Queue.isEmpty()) {
                        PacketData Message = (PacketData) m_AgentSocketClient.m_SendData_Queue.poll();
                        m_AgentSocketClient.Send_Message(Message);
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread_SendData.start();

        try {
            m_AgentSocketClient.run();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return m_AgentSocketClient;
    }

    @Override
    protected void onProgressUpdate(Object... message) {
        super.onProgressUpdate(message);
        System.out.println("onProgressUpdate start");

        //.. 리스너에 메세지를 전달한다.
        int type    = Integer.parseInt(message[0].toString());

        // Types 100 and 200 go to the connect and disconnect callbacks; every other type is
        // forwarded with its payload from message[1].
        if (type == 100) {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_Connect");
            onSocketEventListener_Screen.onSocketConnected();
        } else if (type == 200) {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_DisConnect");
            onSocketEventListener_Screen.onDisconnected();
        } else
            onSocketEventListener_Screen.onMessageReceived(type, message[1]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AgentSocketClient_Screen client) {
        super.onPostExecute(m_AgentSocketClient);
        if (client != null)
        client.stopClient();
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled; any exception
        // from stopClient is swallowed.
        super.onCancelled();

        try {
            if (m_AgentSocketClient != null) {
                m_AgentSocketClient.stopClient();
            }
        }catch (Exception ex) { }
    }
}
