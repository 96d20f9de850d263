/*
 * Runs a sound socket client on an AsyncTask worker thread, sends its queued packets, plays
 * received audio and relays its events to a listener on the UI thread. doInBackground builds the
 * client with a callback that calls publishProgress. It starts one thread that both drains the
 * client's send queue and feeds the application-wide sound queue into an AudioTrack, then runs the
 * client. That thread's loop ends once the client's mRun is false, and the track is then stopped
 * and released. onProgressUpdate dispatches connect, disconnect and message events, and
 * onPostExecute or onCancelled stops the client.
 */
package com.renvevan.tradestudy.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import com.renvevan.tradestudy.data.PacketData;
import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.libs.tcpClient.AgentSocketClient_Sound;

import java.io.IOException;

public class AgentSocketTask_Sound extends AsyncTask<String, Object, AgentSocketClient_Sound> {
    public AgentSocketClient_Sound m_AgentSocketClient = null;
    private String m_strServerIP;
    private int m_nPort;

    private AgentSocketClient_Sound.OnSocketEventListener_Sound onSocketEventListener_Sound;

    public AgentSocketTask_Sound(String strServerIP, int nPort,
                                  AgentSocketClient_Sound.OnSocketEventListener_Sound onSocketEventListener_Sound) {
        this.m_strServerIP  = strServerIP;
        this.m_nPort        = nPort;
        this.onSocketEventListener_Sound = onSocketEventListener_Sound;
    }

    @Override
    protected AgentSocketClient_Sound doInBackground(String... message) {
        Log.e("AgentSocketTask", "insert");

        // .. 클라이언트가 실행되는 동안 송신 큐의 패킷을 보내고 사운드를 재생하는 쓰래드
        m_AgentSocketClient = new AgentSocketClient_Sound(m_strServerIP, m_nPort,
                (type, object) -> {
                    // publishProgress hands the pair to onProgressUpdate on the UI thread, so the
                    // listener is not called from the socket or audio thread.
                    publishProgress(type,object);
                });
        // Started before run() below, because that call occupies this worker thread until it
        // returns; sending and playback share this one loop and its 50 ms pace.
        Thread thread_SendData = new Thread(new Runnable() {

            @Override
            public void run() {
                //Sound 사용시.
                int bufferSize = AudioTrack.getMinBufferSize(11050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // A streaming track of 16-bit mono PCM at 11050 Hz, sized to the minimum buffer
                // the platform reports; it is started once and fed by write() for the life of the
                // loop.
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 11050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                track.play();

                while (m_AgentSocketClient != null && m_AgentSocketClient.mRun) {

                    if (!m_AgentSocketClient.m_SendData_Queue.isEmpty()) {
                        PacketData Message = (PacketData) m_AgentSocketClient.m_SendData_Queue.poll();
                        m_AgentSocketClient.Send_Message(Message);
                    }

                    // Nothing is played while fewer than 15 buffers are queued, and each pass
                    // writes only one buffer. If buffers arrive faster than one per 50 ms, the
                    // queue grows until the drop below trims it.
                    if (!MyApplication.getInstance().m_SoundData_Queue.isEmpty() && MyApplication.getInstance().m_SoundData_Queue.size() >= 15) {
                        try{
                        byte[] buffer = (byte[]) MyApplication.getInstance().m_SoundData_Queue.poll();
                        if (buffer != null) {
                            // In streaming mode write() blocks until the track has taken the data,
                            // which also delays the next poll of the send queue.
                            track.write(buffer, 0, buffer.length);
                        }

                        //.. 큐가 많이 쌓이면 5개를 버려 지연을 줄인다.
                        if (MyApplication.getInstance().m_SoundData_Queue.size() >= 20) {
                            MyApplication.getInstance().m_SoundData_Queue.poll();
                            MyApplication.getInstance().m_SoundData_Queue.poll();
                            MyApplication.getInstance().m_SoundData_Queue.poll();
                            MyApplication.getInstance().m_SoundData_Queue.poll();
                            MyApplication.getInstance().m_SoundData_Queue.poll();
                        }} catch (Exception ex) {
                            Log.d("Sound", String.format("Play Exception : %s", ex.getMessage()));
                        }
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The client has stopped: the track's native resources go with it.
                track.stop();
                track.release();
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
            onSocketEventListener_Sound.onSocketConnected();
        } else if (type == 200) {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_DisConnect");
            onSocketEventListener_Sound.onDisconnected();
        } else
            onSocketEventListener_Sound.onMessageReceived(type, message[1]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AgentSocketClient_Sound client) {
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
