/*
 * Keeps one TCP link to a streaming server: run() connects, sends a handshake and then runs a
 * blocking receive loop on the caller's thread, while the Send_ methods write fixed-layout
 * packets. Every packet starts with an 8-byte header: two leading bytes, a 16-bit command (low
 * byte first), a 16-bit body length (low byte first) and two trailing bytes. run must have opened
 * the streams before any Send_ method is called, because they all write through dataOutputStream.
 * Received PCM audio and decoded camera frames go to queues on the MyApplication instance, and
 * connection status goes to the progress callback. stopClient ends the loop by clearing mRun and
 * closing the socket.
 */
package com.renvevan.tradestudy.libs.tcpClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renvevan.tradestudy.data.PacketData;
import com.renvevan.tradestudy.data.Packets;
import com.renvevan.tradestudy.libs.MyApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Queue;

public class AgentSocketClient_Sound implements Serializable {

    public interface OnSocketEventListener_Sound {
        void onSocketConnected();
        void onDisconnected();
        void onMessageReceived(int m_nCommand, Object m_DataObject);
    }

    /**
     * The first argument is a status code and the second its payload; run passes 100 with the
     * connect code, or 200 with an empty string.
     */
    public interface OnProgressUpdateForAsyncTask_Sound {
        void onUpdate(Object m_DataObject1, Object m_DataObject2);
    }

    /**
     * Volatile so that a clear made by stopClient on another thread is seen by the loop, which
     * checks it at the top of every pass; both the constructor and run set it to true.
     */
    public volatile boolean mRun = false;
    private String m_strServerIP = "";
    private int m_nPort = 0;
    public Queue<Object> m_SendData_Queue = new LinkedList<>();
    public Queue<Object> m_ImageData_Queue = new LinkedList<>();

    /**
     * Replaced by each connect attempt, and set to null by stopClient or by the loop's I/O error
     * handlers.
     */
    public java.net.Socket m_Socket = null;
    public Context m_Context = null;

    private OnProgressUpdateForAsyncTask_Sound onProgressUpdateForAsyncTask;

    private OutputStream outputStream;
    private DataOutputStream dataOutputStream;
    private PushbackInputStream inputStream;
    private DataInputStream dataInputStream;

    public AgentSocketClient_Sound(String m_strServerIP, int m_nPort, OnProgressUpdateForAsyncTask_Sound onProgressUpdateForAsyncTask) {
        this.m_strServerIP = m_strServerIP;
        this.m_nPort = m_nPort;
        this.onProgressUpdateForAsyncTask = onProgressUpdateForAsyncTask;
        mRun = true;
    }

    /**
     * Only commands 1928 and 1969 are written; any other command is dropped without writing
     * anything. For 1928 the payload's toString text becomes the chat body; for 1969 the payload
     * is ignored.
     */
    public void Send_Message(PacketData packetData) {
        switch (packetData.m_nCommand) {

            case 1928:
                Log.e("AgentSocketClient", "send_message insert");
                Send_Chatting(packetData.m_nCommand, packetData.m_SendData.toString());
                break;

            //카메라 화면 수신
            case 1969:
                Send_Camera();
                break;
        }

    }

    /**
     * Handshake packet. Its body is 16 bytes: a 12-byte zero-padded MAC field plus a 4-byte
     * connect code. For 3879 the command bytes are 39 and 15 (15 * 256 + 39 = 3879). Returns false when it could
     * not be written.
     */
    private boolean Send_Streaming_Server_Connect_OK(int m_nCommand, Object m_ConnectCode)
    {
        try{
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(m_nCommand % 256);
            dataOutputStream.writeByte(m_nCommand / 256);
            // Body length is written low byte first: 16 then 0. The two trailing header bytes are
            // 1 and 0.
            dataOutputStream.writeByte(16);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(0);

            // getBytes uses the platform default charset, so the MAC field length is counted in
            // encoded bytes.
            byte[] m_byMacAddress = MyApplication.getInstance().m_strMacAddress.getBytes();
            dataOutputStream.write(m_byMacAddress, 0, m_byMacAddress.length);
            int nMacLength = m_byMacAddress.length;
            for (int i = 0; i < 12-nMacLength; i++) {
                dataOutputStream.writeByte(0);
            }
            // 접속코드를 넣는다.
            byte[] m_ConnectCodeData = Packets.intTobyte(Integer.parseInt(m_ConnectCode.toString()), ByteOrder.LITTLE_ENDIAN);
            // The four connect-code bytes follow the MAC field. A connect code that is not a
            // decimal integer makes Integer.parseInt throw NumberFormatException, and the
            // IOException handler does not catch it.
            dataOutputStream.write(m_ConnectCodeData, 0, m_ConnectCodeData.length);

            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void Send_Chatting(int m_nCommand, String strText) {
        try{
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(m_nCommand % 256);
            dataOutputStream.writeByte(m_nCommand / 256);
            // Length bytes 0 then 1 give 0 + 1 * 256 = 256, the fixed chat body size.
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);

            // The text is encoded as EUC-KR, so the padding is counted in encoded bytes, not
            // characters; only the characters that fit the 256-byte body are sent.
            byte[] m_byText = Packets.FitBytes(strText, "EUC-KR", 256);
            dataOutputStream.write(m_byText, 0, m_byText.length);
            int nTextLength = m_byText.length;
            // Zero bytes fill the rest of the body. For example, a 10-byte encoded text is
            // followed by 246 zeros, so the body is 256 bytes.
            for (int i = 0; i < 256-nTextLength; i++) {
                dataOutputStream.writeByte(0);
            }

            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a header-only request: 177 + 7 * 256 = 1969 with body length 0. This is the command
     * the receive loop handles as an incoming camera frame.
     */
    public void Send_Camera()
    {
        try {
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(177);
            dataOutputStream.writeByte(7);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.flush();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Connects (with one retry), sends the handshake, then polls for packets until mRun is
     * cleared or the link fails. Status 100 with the connect code means the handshake was sent.
     * Status 200 reports a failure or a closed link.
     */
    public void run() throws IOException {
        mRun = true;

        // Each attempt builds a fresh Socket with a 3-second connect timeout, so two failed
        // attempts can take about 6 seconds before status 200 is reported.
        boolean iscon = IsSocketConnectCheck(m_strServerIP, m_nPort);

        if(iscon!=true)
        {
            iscon = IsSocketConnectCheck(m_strServerIP, m_nPort);
        }
        if(iscon == true)
        {
            try{
                System.out.println("socket is " + m_Socket);
                m_Socket.setReceiveBufferSize(40000);
                m_Socket.setSoTimeout(5); // how long Packets.WaitByte waits when nothing is buffered
                // inputStream is kept as a PushbackInputStream so it can be passed to
                // Packets.WaitByte; the DataInputStream on top of it does all header and body
                // reads.
                inputStream = new PushbackInputStream(m_Socket.getInputStream());
                System.out.println("inputStream is " + inputStream);
                dataInputStream = new DataInputStream(inputStream);
                outputStream = m_Socket.getOutputStream();
                System.out.println("ouputStream is : " + outputStream);
                dataOutputStream = new DataOutputStream(outputStream);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                onProgressUpdateForAsyncTask.onUpdate(200, "");
                return;
            } catch (IOException e) {
                e.printStackTrace();
                onProgressUpdateForAsyncTask.onUpdate(200, "");
                return;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Handshake command 3879 carries the application's connect code. A failed write
            // reports 200 and returns before the receive loop starts.
            if (!Send_Streaming_Server_Connect_OK(3879, MyApplication.getInstance().m_strConnectCode)) {
                onProgressUpdateForAsyncTask.onUpdate(200, "");
                return;
            }
            onProgressUpdateForAsyncTask.onUpdate(100, MyApplication.getInstance().m_strConnectCode);

            // 헤더를 읽었는지
            boolean isRecvHeader = false;
            // Together the two flags form a small state machine. The header is parsed once 8 bytes
            // are buffered. Later passes only recheck available() until the whole body is
            // buffered, so a body that arrives in pieces is waited for without reading the header
            // again.
            boolean isRecvBody = false;

            // 헤더 변수
            int n_Cmd = 0, nBodyLength = 0;

            while(mRun) {

                try {
                    if(m_Socket == null || m_Socket.isConnected() == false) {
                        onProgressUpdateForAsyncTask.onUpdate(200, "");
                        continue;
                    }

                    // WaitByte is called only while no header is pending and nothing is buffered;
                    // once a header is held, the loop paces itself with the 5 ms sleep instead.
                    if(isRecvHeader == false && dataInputStream.available() == 0) Packets.WaitByte(inputStream);
                    if(isRecvHeader == false && dataInputStream.available() >= 8)
                    {
                        // The first two header bytes are read as one unsigned short and discarded.
                        dataInputStream.readUnsignedShort();

                        int nLow = dataInputStream.readUnsignedByte();
                        int nHig = dataInputStream.readUnsignedByte();
                        // Low byte first: bytes 177 and 7 give 177 + 7 * 256 = 1969.
                        n_Cmd = nLow + (nHig * 256);

                        nLow = dataInputStream.readUnsignedByte();
                        nHig = dataInputStream.readUnsignedByte();
                        // The length uses the same order: bytes 64 and 6 give 64 + 6 * 256 = 1600
                        // body bytes, and the largest possible length is 65535.
                        nBodyLength = nLow + (nHig * 256);

                        // The last two header bytes are skipped.
                        dataInputStream.readUnsignedByte();
                        dataInputStream.readUnsignedByte();

                        isRecvHeader = true;
                        isRecvBody = false;
                    }

                    if(isRecvHeader)
                    {
                        if(isRecvBody == false)
                        {
                            // A zero length passes at once, so a header-only packet is dispatched
                            // in the same pass.
                            if(dataInputStream.available() >= nBodyLength)
                            {
                                isRecvBody = true;
                            }
                        }

                        if(isRecvBody) {
                            switch (n_Cmd) {

                                // These two commands only report status 200; mRun stays set, so
                                // the loop keeps polling.
                                case 1937:
                                case 1945:
                                    onProgressUpdateForAsyncTask.onUpdate(200, "");
                                    break;

                                case 1890:
                                    if (nBodyLength > 0) {
                                        byte[] m_ListName_byte = new byte[nBodyLength];
                                        dataInputStream.read(m_ListName_byte, 0, nBodyLength);
                                        Rcv_Sound(m_ListName_byte);

                                    }
                                    break;

                                /********************pcm************************/
                                case 1955:
                                    if (nBodyLength > 0) {
                                        byte[] m_PCM_byte = new byte[nBodyLength];
                                        dataInputStream.read(m_PCM_byte, 0, nBodyLength);
                                        Rcv_Sound_Pcm(m_PCM_byte);
                                    }
                                    break;

                                /********************화면************************/
                                case 1969:
                                    if (nBodyLength > 0) {
                                        byte[] m_CAMERA_byte = new byte[nBodyLength];
                                        dataInputStream.read(m_CAMERA_byte, 0, nBodyLength);
                                        Rcv_CameraData(m_CAMERA_byte);
                                    }
                                    break;


                                    /********************기타************************/
                                default:
                                    Log.d("Agent Sound", String.format("Command : %d , Body : %d", n_Cmd, nBodyLength));
                                    // Unknown commands are logged, and their body is read into a
                                    // throwaway array so that the body bytes are not parsed as the
                                    // next header.
                                    if (nBodyLength > 0) {
                                        if (dataInputStream.available() >= nBodyLength) {
                                            byte[] m_UNDEFINING_byte = new byte[nBodyLength];
                                            dataInputStream.read(m_UNDEFINING_byte, 0, nBodyLength);

                                        }
                                    }
                                    break;
                            }
                            // Resetting both flags sends the next pass back to header parsing.
                            // nBodyLength is left as it is and is overwritten by the next header.
                            isRecvHeader = false;
                            isRecvBody = false;
                            n_Cmd = 0;
                        }
                    }
                    try {
                        // The 5 ms pause keeps the loop from spinning while a body is still
                        // arriving.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } catch (UnknownHostException e) {
                    // UnknownHostException is an IOException, so both handlers do the same work:
                    // close and drop the socket, report 200 and leave the loop. run declares
                    // IOException because close inside these handlers can throw it.
                    e.printStackTrace();
                    if (m_Socket != null) m_Socket.close(); // stopClient may have closed it already
                    m_Socket = null;
                    onProgressUpdateForAsyncTask.onUpdate(200, "");
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (m_Socket != null) m_Socket.close();
                    m_Socket = null;
                    onProgressUpdateForAsyncTask.onUpdate(200, "");
                    break;
                }
            }

            // If the loop ended because mRun went false while the socket was still set, the socket
            // is closed and dropped here.
            if(m_Socket != null && m_Socket.isConnected()) {
                try {
                    m_Socket.close();
                    m_Socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            onProgressUpdateForAsyncTask.onUpdate(200, "");
        }
    }


    private void Rcv_Sound(byte[] ListName_byte){

    }
    /**
     * readFully blocks until all 20 bytes arrive or the stream ends. Any IOException, including
     * end of stream, is swallowed.
     */
    private void Rcv_Auth(int nLength){
        try {
            Log.d("Rcv_Auth","insert");

            byte[] m_byMacAddress = new byte[20];
            dataInputStream.readFully(m_byMacAddress);
        } catch (IOException e) {
        }
    }

    private void Rcv_Sound_Pcm(byte[] m_PCM_byte)
    {
        // The raw 16-bit PCM bytes go to the application-wide queue as they came.
        MyApplication.getInstance().m_SoundData_Queue.add(m_PCM_byte);
    }

    private void Rcv_CameraData(byte[] m_ImageData)
    {
        Log.d("Agent Camera", String.format("Rcv_CameraData : %d", m_ImageData.length));
        // decodeByteArray returns null for bytes that are not a decodable image, so only frames
        // that decode are queued; the byte length is logged in either case.
        Bitmap bitmap = BitmapFactory.decodeByteArray(m_ImageData, 0, m_ImageData.length);
        if (bitmap != null)
        {
            MyApplication.getInstance().m_CameraData_Queue.add(bitmap);
        }
    }

    /**
     * Puts a new Socket into m_Socket on every call, even when the connect fails. It returns true
     * only once connect completes within 3000 ms.
     */
    private boolean IsSocketConnectCheck(String strIP, int nPort) {
        try {
            InetSocketAddress sockaddr = new InetSocketAddress(strIP, nPort);
            m_Socket = new Socket();

            // Connect with 3 s timeout
            m_Socket.connect(sockaddr, 3000);
            System.out.printf("AgentSocketClient Screeb Connect OK : %s:%d", strIP, nPort);
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clearing mRun ends the loop at its next check. Closing the socket also makes a blocked read
     * in run fail with an IOException, which run handles by leaving the loop.
     */
    public synchronized void stopClient(){

        mRun = false;
        if(m_Socket != null) {
            try {
                m_Socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_Socket = null;
        }
    }

}
