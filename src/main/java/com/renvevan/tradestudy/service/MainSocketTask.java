/*
 * Runs the main TCP client for the whole life of a connection on an AsyncTask worker thread. A
 * second thread drains the client's send queue, sending at most one packet every 50 ms. Every
 * client event is turned into a progress update, so the listener is called on the main thread.
 * Code 100 goes to onSocketConnected and 200 to onDisconnected; every other code is passed on with
 * its payload. The connection is only created inside doInBackground, so the task must be executed
 * before its client exists.
 */
package com.renvevan.tradestudy.service;

import android.os.AsyncTask;
import android.util.Log;

import com.renvevan.tradestudy.data.PacketData;
import com.renvevan.tradestudy.libs.tcpClient.MainSocketClient;

public class MainSocketTask extends AsyncTask<String, Object, MainSocketClient> {
    /**
     * Public so the service can clear mRun and add to the send queue. It is null until
     * doInBackground runs.
     */
    public MainSocketClient m_MainSocketClient;

    private String strServerIP;
    private String strServerPort;
    private String strMemName;
    private String strConnectCode;
    private String strMacAddress;
    private MainSocketClient.OnSocketEventListener onSocketEventListener;

    /**
     * Only stores the settings; nothing connects until the task is executed.
     */
    public MainSocketTask(String ServerIP, String ServerPort, String Memname, String ConnectCode, String MacAddress, MainSocketClient.OnSocketEventListener listener){
        strServerIP = ServerIP;
        strServerPort = ServerPort;
        strMemName = Memname;
        strConnectCode = ConnectCode;
        strMacAddress = MacAddress;
        onSocketEventListener = listener;
    }

    @Override
    protected MainSocketClient doInBackground(String... params) {
        Log.e("MainSocketTask", "insert");
        // The port string is parsed here, on the worker thread; a non-numeric value throws
        // NumberFormatException. The callback passes (Code, text) on to publishProgress, so
        // values[0] carries the code and values[1] the payload.
        m_MainSocketClient = new MainSocketClient(strServerIP, Integer.parseInt(strServerPort), "", strMemName, strConnectCode, strMacAddress, (Code, text) -> {
            publishProgress(Code, text);
        });
        // Each tick sends at most one queued packet, giving up to about 20 packets per second. The
        // loop ends once mRun is false or the client field is null.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(m_MainSocketClient != null && m_MainSocketClient.mRun) {
                    if (m_MainSocketClient != null && !m_MainSocketClient.m_SendData_Queue.isEmpty()) {
                        PacketData msg = (PacketData) m_MainSocketClient.m_SendData_Queue.poll();
                        m_MainSocketClient.Send_Message(msg);
                    }

                    try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
        });
        thread.start();
        // run blocks this worker thread until the client's own loop returns; only then does
        // doInBackground finish.
        m_MainSocketClient.run();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {// 여기서 UI업데이트.
        super.onProgressUpdate(values);
        System.out.println("MainsSocketTask onProgressUpdate start");
        // The code is read from toString, so it can arrive as an Integer or as a numeric string.
        int Code = Integer.parseInt(values[0].toString());
        if(Code == 100) {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_Connect");
            onSocketEventListener.onSocketConnected();
        } else if(Code == 200) {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_DisConnect");
            onSocketEventListener.onDisconnected();
        } else {
            onSocketEventListener.onMessageReceived(Code, values[1]);
        }
    }

    @Override
    protected void onPostExecute(MainSocketClient client) {
        super.onPostExecute(client);
        if (client != null) {
            client.stopClient(); }
    }
}
