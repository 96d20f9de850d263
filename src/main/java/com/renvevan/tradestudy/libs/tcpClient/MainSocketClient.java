/*
 * Runs a TCP client that logs in to a server, announces this device, and then turns the incoming
 * byte stream into chat, login, channel, user, streaming and notice events. A caller builds the
 * client, runs run() on a worker thread, and may call sendMessage, Send_Message or Send_Chatting
 * only once run has connected, because the output stream is created there; stopClient ends the
 * loop from any thread. Each packet in either direction starts with an 8-byte little-endian header
 * of time, command, body length and parameter, followed by the body. Results reach the caller
 * through OnProgressUpdateForAsyncTask.onUpdate: 100 after the login request is written, 200 when
 * connecting, reading or a chat send fails, and otherwise the received command number with a
 * parsed data object. The user table, several flags and the notice text live in the MyApplication
 * singleton and are shared with the rest of the app.
 */
package com.renvevan.tradestudy.libs.tcpClient;

import android.util.Log;

import com.renvevan.tradestudy.data.AuthData_Ack;
import com.renvevan.tradestudy.data.AuthData_Req;
import com.renvevan.tradestudy.data.ChannelServer_Info;
import com.renvevan.tradestudy.data.Chatting_data;
import com.renvevan.tradestudy.data.PacketData;
import com.renvevan.tradestudy.data.Packets;
import com.renvevan.tradestudy.data.ServerInfo_Req;
import com.renvevan.tradestudy.data.Stream_Server_Info;
import com.renvevan.tradestudy.libs.MyApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class MainSocketClient{

    /**
     * Single callback for all results: code 100 means connected and login request sent, 200 means
     * the connection failed or was dropped, and any other code is the received command number
     * paired with its parsed object (AuthData_Ack, Chatting_data, Stream_Server_Info or
     * ChannelServer_Info).
     */
    public interface OnProgressUpdateForAsyncTask {
        void onUpdate(Object code, Object obj);
    }
    public interface OnSocketEventListener{
        void onSocketConnected();
        void onMessageReceived(int nCommand ,Object obj);
        //AuthData_Ack , Chatting _data
        void onDisconnected();
    }
    /**
     * Set once in the constructor and called from the reading thread and from Send_Chatting with
     * no null check, so the constructor argument must not be null.
     */
    private OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask;

    private String SERVER_IP;
    private int SERVER_PORT;
    private String strMemID = "";
    /**
     * Sent as the host name in the SERVERINFO_ADD packet built in Rcv_Auth; the login request
     * itself takes the name from MyApplication instead.
     */
    private String strMemName = "xxx";
    /**
     * Passed into the AuthData_Req that run builds for the login request.
     */
    private String strConnectCode = "0";
    /**
     * Copied into the server-info packet after a successful login.
     */
    private String strMacAddress = "";
    /* Socket parameters */
    private PushbackInputStream inputStream;
    /**
     * DataInputStream adds no buffering of its own, so inputStream.available() in the loop counts
     * exactly the bytes the next dataInputStream read will see.
     */
    private DataInputStream dataInputStream;
    private OutputStream outputStream;
    /**
     * Assigned only in run after connecting; every send method writes through it, so a send before
     * run has connected fails with a NullPointerException that the IOException handlers do not
     * catch.
     */
    private DataOutputStream dataOutputStream;

    /**
     * Volatile because stopClient clears it from another thread while the receive loop in run
     * reads it on each pass; the constructor and run both set it true.
     */
    public volatile boolean mRun = false;
    public Queue<Object> m_SendData_Queue = new LinkedList<Object>();
    /**
     * Assigned in run and set back to null by stopClient or by the loop's error path, which is why
     * each use checks it for null first.
     */
    public Socket m_Socket = null;


    /** Constructor 함수*/
    public MainSocketClient(String strServerIP, int nPort, String strMemID,
                            String strMemName, String strConnectCode, String strMac, OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask)
    {
        SERVER_IP = strServerIP;
        SERVER_PORT = nPort;
        this.strMemID = strMemID;
        this.strMemName = strMemName;
        this.strConnectCode = strConnectCode;

        this.strMacAddress = strMac;
        this.onProgressUpdateForAsyncTask = onProgressUpdateForAsyncTask;
        Log.d("SERVER_IP is ", strServerIP);
        Log.d("SERVER_PORT is ", "PORT -> "+SERVER_PORT);
        Log.d("MacAddress is ","MAC Address -> "+strMac);


        mRun = true;
        // Clears the shared user table that Rcv_User fills, so host entries from an earlier client
        // do not carry over into this one.
        MyApplication.getInstance().m_tblUsers.clear();
    }


    // 명령 종류별로 보내는 값 처리
    public synchronized void sendMessage(int nCommand, Object message)  throws IOException {
        // Only 2879 and 2882 are handled; any other command returns without writing anything.
        // Being synchronized, this shares one lock with Send_Chatting, so a login or server-info
        // packet and a chat packet cannot interleave their bytes on the stream.
        switch (nCommand){
            case 2879: // AUTH_REQ : 서버에 접속 요청
                Send_ServerAuth_Req(nCommand, message);
                break;
            case 2882: // SERVERINFO_ADD
                Send_ServerInfo_ADD(nCommand,message);
                break;
        }
    }
    public void Send_Message(PacketData data){
        // Only CHATTING_NEW (1968) is sent; the payload's toString() becomes the chat text and the
        // sender name comes from MyApplication rather than this client's strMemName.
        switch (data.m_nCommand){
            case 1968:// CHATTING_NEW
                Send_Chatting(data.m_nCommand, data.m_SendData.toString(), MyApplication.getInstance().m_strMemName);
                break;
        }
    }

    private void Send_ServerAuth_Req(int nCommand, Object message) {
        try {
            AuthData_Req authData_req = (AuthData_Req) message;

            // Header: two zero time bytes, then the command low byte first, so 2879 = 11*256 + 63
            // goes out as 63, 11.
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(nCommand%256);
            dataOutputStream.writeByte(nCommand/256);
            // Body size is the sum of the three fixed fields written below, 50 + 50 + 8 = 108,
            // sent as 108, 0.
            int nBufferLen = 108;
            dataOutputStream.writeByte(nBufferLen%256);
            dataOutputStream.writeByte(nBufferLen/256);
            // Parameter word is 1, sent as bytes 1, 0.
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(0);

            // The ID is EUC-KR encoded and zero-padded to 50 bytes; the padding loop writes
            // nothing when the encoding already fills the field.
            byte ids[] = authData_req.getStrID().getBytes("EUC-KR");
            dataOutputStream.write(ids, 0, ids.length);
            for(int i = 0; i < 50 - ids.length;i++)
            { dataOutputStream.writeByte(0); }

            // Password and type are encoded with the platform default charset and padded to 50 and
            // 8 bytes respectively.
            byte userPwd[] = authData_req.getStrPwd().getBytes();
            dataOutputStream.write(userPwd, 0, userPwd.length);
            for(int i = 0; i < 50- userPwd.length;i++)
            { dataOutputStream.writeByte(0); }


            byte userType[] = authData_req.getStrType().getBytes();
            dataOutputStream.write(userType, 0, userType.length);
            for(int i = 0; i < 8 - userType.length;i++)
            { dataOutputStream.writeByte(0); }

            dataOutputStream.flush();

        } catch (IOException e) {
            // An IOException here is only printed; unlike Send_Chatting, this path reports no code
            // 200 to the caller.
            e.printStackTrace();
        }

    }
    // 내 정보를 server에 전송함.
    private void Send_ServerInfo_ADD(int nCommand, Object message) {
           try{
               ServerInfo_Req serverInfo_req = (ServerInfo_Req) message;
               // The stored user level must parse as an integer; a NumberFormatException is
               // unchecked, is not caught here and propagates out of sendMessage.
               int nLevel = Integer.parseInt(MyApplication.getInstance().m_strUserLevel);

               dataOutputStream.writeByte(0);
               dataOutputStream.writeByte(0);
               dataOutputStream.writeByte(nCommand%256);
               dataOutputStream.writeByte(nCommand/256);

               // 전송할 데이터 size
               int nBufferLen = 72;
               // Body is 17 + 20 + 16 + 16 + 2 + 1 = 72 bytes, the same layout Rcv_User reads
               // back.
               dataOutputStream.writeByte(nBufferLen%256);
               dataOutputStream.writeByte(nBufferLen/256);
               // The parameter word carries the user level; writeByte keeps only the low 8 bits,
               // so a level of 258 would go out as 2.
               dataOutputStream.writeByte((nLevel));
               dataOutputStream.writeByte(0);

               // MAC address in the platform default charset, zero-padded to 17 bytes.
               byte arrStrMacAddress[] = serverInfo_req.getStrMacAddress().getBytes();
               Log.d("arrStrMacAddress ", "address ->"+serverInfo_req.getStrMacAddress());
               dataOutputStream.write(arrStrMacAddress, 0, arrStrMacAddress.length);
               for(int i = 0; i < 17 - arrStrMacAddress.length;i++)
               { dataOutputStream.writeByte(0); }

               // FitBytes is given a 20-byte limit for the EUC-KR host name; the loop then pads
               // any shortfall with zeros so the field is always 20 bytes when the name fits.
               byte arrHostName[]= Packets.FitBytes(serverInfo_req.getStrHostName(), "euc-kr", 20);
               dataOutputStream.write(arrHostName, 0, arrHostName.length);
               for(int i = 0; i < 20 - arrHostName.length;i++)
               { dataOutputStream.writeByte(0); }

               // Public and private addresses are each padded to 16 bytes, room for a dotted IPv4
               // string of up to 15 characters.
               byte arrIP_Public[]= serverInfo_req.getStrIP_Public().getBytes();
               dataOutputStream.write(arrIP_Public, 0, arrIP_Public.length);
               for(int i = 0; i < 16 - arrIP_Public.length;i++)
               { dataOutputStream.writeByte(0); }

               byte arrIP_private[]=  serverInfo_req.getStrIP_Private().getBytes();
               dataOutputStream.write(arrIP_private, 0, arrIP_private.length);
               for(int i = 0; i < 16 - arrIP_private.length;i++)
               { dataOutputStream.writeByte(0); }

               // Port low byte first, then one trailing zero byte to reach the declared 72.
               dataOutputStream.writeByte(serverInfo_req.getnPort()%256);
               dataOutputStream.writeByte(serverInfo_req.getnPort()/256);
               dataOutputStream.writeByte(0);
               dataOutputStream.flush();

           }catch (IOException e) {
                e.printStackTrace();
           }
    }

    // 채팅 보내기 함수
    public synchronized void Send_Chatting(int nCommand, String strChatin,String strMyName) {

        try {
            // The name length is later written as a single byte; FitBytes caps the chat text at
            // 255 bytes so its length byte cannot overflow either.
            byte arrStrMemName[] = strMyName.getBytes("EUC-KR");
            byte arrStrChatting[] = Packets.FitBytes(strChatin, "EUC-KR", 255); // 길이가 한 바이트

            // Declared body length counts the three color bytes plus the name length byte (4), the
            // name, the text length byte (1) and the text; a 6-byte name and 10-byte text give 4 +
            // 6 + 1 + 10 = 21.
            int nSendLen = 4 + arrStrMemName.length + 1 + arrStrChatting.length;

            Date dtToday = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.KOREA);
            // The time field is the local clock as an HHmm number: 14:05 gives 1405, sent as 125,
            // 5 because 1405 = 5*256 + 125; Rcv_Chatting turns such a value back into 14:05.
            int nTempTime = Integer.parseInt(simpleDateFormat.format(dtToday));
            dataOutputStream.writeByte(nTempTime%256);
            dataOutputStream.writeByte(nTempTime/256);

            dataOutputStream.writeByte(nCommand%256);
            dataOutputStream.writeByte(nCommand/256);

            dataOutputStream.writeByte(nSendLen%256);
            dataOutputStream.writeByte(nSendLen/256);

            // Parameter word 0, which the receiving side's message-type test treats as an ordinary
            // message and forwards.
            dataOutputStream.writeByte(0);dataOutputStream.writeByte(0);

            // Red, green and blue, all 10, in the order Rcv_Chatting reads them back.
            dataOutputStream.writeByte(10);dataOutputStream.writeByte(10);dataOutputStream.writeByte(10);

            dataOutputStream.writeByte(arrStrMemName.length);
            dataOutputStream.write(arrStrMemName, 0, arrStrMemName.length);

            dataOutputStream.writeByte(arrStrChatting.length);
            dataOutputStream.write(arrStrChatting, 0, arrStrChatting.length);

            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed chat send is reported as code 200, the same signal the caller gets for a
            // dropped connection.
            onProgressUpdateForAsyncTask.onUpdate(200, "");
        }
    }

    // Socket Close
    public synchronized void stopClient() {
        // Clearing mRun stops the receive loop after its current pass; closing the socket also
        // makes a read blocked in run fail, sending the loop into its error path, where m_Socket
        // may already be null.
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

    public void run() {

        // Set again here so that a run started after stopClient still enters the receive loop.
        mRun = true;
        // 접속에 실패하면 수신 루프를 건너뜀
        boolean bConnected = false;

        try {
            // The resolved address is only printed, but its UnknownHostException still routes an
            // unresolvable name to the failure report below.
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

            System.out.println("ClientSocketService serverAddr is "  + serverAddr);
            InetSocketAddress socketAddr = new InetSocketAddress(SERVER_IP, SERVER_PORT);
            m_Socket = new Socket();
            // Connect waits at most 3000 ms; a timeout or refusal surfaces as an IOException and
            // is reported as 200.
            m_Socket.connect(socketAddr, 3000);
            m_Socket.setSoTimeout(5); // 받은 값이 없을 때 Packets.WaitByte 가 기다리는 시간
            // This pushback wrapper is the stream passed to Packets.WaitByte; dataInputStream
            // reads through it, so both share one read position.
            inputStream = new PushbackInputStream(m_Socket.getInputStream());
            System.out.println("inputStream is "+ inputStream);
            dataInputStream = new DataInputStream(inputStream);

            outputStream = m_Socket.getOutputStream();
            System.out.println("ouputStream is : " + outputStream);
            dataOutputStream = new DataOutputStream(outputStream);

            // SERVER_INFO
            // 1. MAC_ADDRESS_LEN=17 (값) 남는 자리 00000... 으로 추가
            // 2. HOST_NAME_LEN =20 (컴퓨터 이름 값)
            // 3. IP_ADDRESS_LEN =16, IP_ADDRESS_LEN =16
            // 4. PORT 0

            // 사용자 Auth정보 서버 전송
            sendMessage(2879, new AuthData_Req(MyApplication.getInstance().m_strMemName, strConnectCode, "agent"));
            // Code 100 is sent once the login request is written; the server's answer arrives
            // later in the loop as command 2880.
            onProgressUpdateForAsyncTask.onUpdate(100, "");
            // Only this line lets the loop run; any failure above leaves bConnected false and the
            // method falls straight through to the final close check.
            bConnected = true;
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            onProgressUpdateForAsyncTask.onUpdate(200, "");
        } catch (IOException e) {
            e.printStackTrace();
            onProgressUpdateForAsyncTask.onUpdate(200, "");
        }

        // Header values live outside the loop because a header and its body may be consumed on
        // different passes: the header is read first, then the loop sleeps until the whole body
        // has arrived.
        int nReceiveTime = 0;
        int nCommand = 0;
        int nBufferLen = 0;
        int nParam = 0;
        // bHead means a header has been read and its body not yet handled; bBuffer means the full
        // body is now available to read.
        boolean bHead = false;
        boolean bBuffer = false;

        while(bConnected && mRun)
        {
            try
            {
                if(m_Socket != null && m_Socket.isConnected()) // 소켓이 접속상태라면?
                {
                    if(inputStream.available() > 0 ) // 받은 값이 있다면?
                    {
                        // The header is read only once all 8 bytes are buffered, so the eight
                        // reads below never wait on the socket.
                        if(bHead == false && inputStream.available() >= 8)
                        {
                            bHead = true;
                            bBuffer = false;

                        /*
                            	=====================
                            	Field	Description
                            	=====================

                            	nTime	2

                            	nCommand	2

                            	nBufferLen	2

                            	nParam		2

                            	=====================

                            	Total	8 byte
                        */
                            nReceiveTime = dataInputStream.readUnsignedByte();
                            // Each field is little-endian, low byte first and high byte times 256:
                            // bytes 176, 7 give command 7*256 + 176 = 1968.
                            nReceiveTime += (dataInputStream.readUnsignedByte() * 256);
                            nCommand = dataInputStream.readUnsignedByte();
                            nCommand += (dataInputStream.readUnsignedByte() * 256);
                            nBufferLen = dataInputStream.readUnsignedByte();
                            nBufferLen += (dataInputStream.readUnsignedByte() * 256);

                            nParam = dataInputStream.readUnsignedByte();
                            nParam += (dataInputStream.readUnsignedByte() * 256);

                        }

                        // Fewer than 8 bytes so far: sleep 20 ms and check again instead of
                        // reading a partial header.
                        if(bHead == false)
                        {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            continue;
                        }

                        if(bHead == true)
                        {
                            if(bBuffer == false) {
                                if(inputStream.available() >= nBufferLen) // 아직 읽지 않은 본문 전체가 왔다면
                                {
                                    bBuffer = true;
                                }

                            }

                            // Until the whole body is buffered the loop only sleeps, leaving the
                            // header values in place for the next pass.
                            if(bBuffer == false)
                            {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                continue;
                            }
                            // Each case clears the two flags and the header values, and its
                            // handler reads the body straight from dataInputStream, so each
                            // handler must consume exactly the body the server sends for that
                            // command or the next header would be taken from the middle of a body.
                            switch (nCommand){
                                case 1948: //(CHATTING)CHATTING_OLD
                                    bHead = false;
                                    bBuffer = false;
                                    Log.e("Chat_New","insert");
                                    // The header's parameter word is passed as the message type
                                    // and its time field for display.
                                    Rcv_Chatting_OLD(nCommand, nParam, nReceiveTime);
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                                case 1968: //(CHATTING_NEW) CHATTING
                                    bHead = false;
                                    bBuffer = false;
                                    Log.e("Chat_New","insert");
                                    Rcv_Chatting(nCommand, nParam,nReceiveTime);
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                                case 2880:  //AUTH_ACK // AUTH_REQ 후에 날아오는 정보 처리 함수
                                    bHead = false;
                                    bBuffer = false;
                                    // Rcv_Auth may itself write the server-info packet from this
                                    // reading thread before returning.
                                    Rcv_Auth(nCommand);
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                                case 3881: //AGENT_CHANNEL_INFO_ACK
                                    bHead = false;
                                    bBuffer = false;
                                    // The parameter word tells Rcv_Channel whether the relay is
                                    // for the screen or for control.
                                    Rcv_Channel(nCommand, nParam);
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                                case 1956://MDT_NOTICE
                                    bHead = false;
                                    bBuffer = false;
                                    // Only a flag in MyApplication is set here; no body bytes are
                                    // read for this command.
                                    MyApplication.getInstance().m_bBroadClose = true;
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                                case 1957: // MDT_LOGIN_TITLE
                                    bHead = false;
                                    bBuffer = false;
                                    Rcv_Title();
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                                case 2884: // REC_MDT_SERVERINFO_ACK
                                    // 파라미터 값 보고 처리
                                    bHead = false;
                                    bBuffer = false;
                                    // The parameter word is stored as the module value against the
                                    // sender's host name.
                                    Rcv_User(nCommand, nParam);
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    break;
                                case 2887: // 스트리밍 서버 정보
                                    // 파라미터 값 보고 처리
                                    bHead = false;
                                    bBuffer = false;
                                    Log.e("Packet_server_stream","insert");
                                    Rcv_Streaming_Server_Info_Ack(nCommand);
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                                default:
                                    // 알 수 없는 명령은 본문을 읽고 버림
                                    bHead = false;
                                    bBuffer = false;
                                    Log.d("MainSocketClient", "default Command : "+nCommand);
                                    // Draining the body keeps the stream aligned on the next
                                    // header; a zero length needs no read.
                                    if(nBufferLen > 0)
                                    {
                                        byte arrBufferData[] = new byte[nBufferLen];
                                        dataInputStream.readFully(arrBufferData, 0, nBufferLen);
                                    }
                                    nCommand = 0;
                                    nBufferLen = 0;
                                    nParam = 0;
                                    nReceiveTime = 0;
                                    break;
                            }
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else{
                        Packets.WaitByte(inputStream); // 서버가 연결을 닫았는지
                        try{
                            Thread.sleep(20);}catch (InterruptedException e){ e.printStackTrace();}
                    }
                }
            }
            catch(UnknownHostException e1) {
                e1.printStackTrace();
                try {
                    if(this.m_Socket != null) this.m_Socket.close(); // stopClient 가 이미 닫았을 수 있다
                    this.m_Socket = null;
                    // Code 200 tells the caller the connection is gone, and break leaves the loop
                    // for the final close check.
                    onProgressUpdateForAsyncTask.onUpdate(200, "");
                    break;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    onProgressUpdateForAsyncTask.onUpdate(200, "");
                    break;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                try {
                    if(this.m_Socket != null) this.m_Socket.close(); // stopClient 가 이미 닫았을 수 있다
                    this.m_Socket = null;
                    onProgressUpdateForAsyncTask.onUpdate(200, "");
                    break;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    onProgressUpdateForAsyncTask.onUpdate(200, "");
                    break;
                }

            }
        }

        // Reached both after the loop and when setup failed; a socket left connected, such as one
        // opened before a later setup step threw, is closed here.
        if(m_Socket != null && m_Socket.isConnected()) {
            try {
                m_Socket.close();
                m_Socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void Rcv_Auth(int nCommand)
    {
        try
        {
            Log.d("Main Rcv_Auth","insert");

            AuthData_Ack authData_ack = new AuthData_Ack();

            // Body is a 10-byte member index, a 10-byte name, a 3-byte type and one auth byte, 24
            // bytes in all, decoded with the platform default charset and trimmed of padding.
            byte strMemIDX[] = new byte[10];
            dataInputStream.readFully(strMemIDX);
            authData_ack.strMemIDX = new String(strMemIDX).trim();

            Log.d("Rcv_Auth", authData_ack.strMemIDX);


            byte strMemName[] = new byte[10];
            dataInputStream.readFully(strMemName);
            authData_ack.strMemName = new String(strMemName).trim();

            Log.d("Rcv_Auth", authData_ack.strMemName);

            byte strMemType[] = new byte[3];
            dataInputStream.readFully(strMemType);
            authData_ack.strMemType = new String(strMemType).trim();

            Log.d("Rcv_Auth", authData_ack.strMemType);


            // readByte is signed, so values from 128 up arrive negative; only 0 counts as success
            // below.
            authData_ack.bAuth =  dataInputStream.readByte();
            Log.d("Rcv_Auth", String.format("%d", authData_ack.bAuth));

            // On success the device announces itself with SERVERINFO_ADD before the caller is
            // told, so that packet goes out ahead of anything the caller sends in response to the
            // ack.
            if(authData_ack.bAuth == 0)
            {
                //서버정보 보내줌.
                ServerInfo_Req serverInfo_req = new ServerInfo_Req();
                serverInfo_req.strMacAddress = strMacAddress;
                serverInfo_req.strIP_Private = "0.0.0.0";
                serverInfo_req.strIP_Public = "0.0.0.0";
                serverInfo_req.nPort = 0;
                serverInfo_req.strHostName = this.strMemName;
                sendMessage(2882,serverInfo_req); //서버정보 송신 2882 명령

                // The ack is reported in both branches; the caller reads bAuth to tell success
                // from refusal.
                onProgressUpdateForAsyncTask.onUpdate(nCommand, authData_ack);
            }
            else
            {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, authData_ack);
            }

        }catch (IOException e){ Rcv_Failed(); }
    }

    // 채팅 패킷 읽는 부분

    private void Rcv_Chatting(int nCommand, int nMsgType,int nReceiveTime) {
        try{
            Log.d("Main_Rcv_Chatting", String.format("insert : %d , %d",nMsgType,nReceiveTime ));
            // Body layout: red, green, blue, a name length byte, the name, a text length byte and
            // the text, mirroring what Send_Chatting writes.
            int nR = dataInputStream.readUnsignedByte();
            int nG = dataInputStream.readUnsignedByte();

            int nB = dataInputStream.readUnsignedByte();

            int nLen = dataInputStream.readUnsignedByte();

            // Lengths are unsigned bytes, so each string is at most 255 bytes and a zero length
            // yields an empty string.
            byte strSender[] = new byte[nLen];
            dataInputStream.readFully(strSender);
            String strName = new String(strSender,"EUC-KR").trim();

                int nLen2 = dataInputStream.readUnsignedByte();

                byte strMessage[] = new byte[nLen2];
                dataInputStream.readFully(strMessage);
            String strText = new String(strMessage,"EUC-KR").trim();

            Chatting_data chattingData = new Chatting_data(strName, strText); // sender , text
                    chattingData.setnR(nR);
                    chattingData.setnG(nG);
                    chattingData.setnB(nB);
                    Log.d("Rcv_Chatting", String.format("Msg : %s , %d, %d",strText,strText.indexOf("/", 0),strText.indexOf("/", 1)));
                    // A text that starts with a slash and whose next slash is its last character
                    // is replaced by the fixed label 이모티콘: /smile/ matches (slashes at 0 and 6,
                    // length 7), while /a/b/ does not because the second slash is at 2.
                    if (strText.indexOf("/", 0) == 0 && strText.indexOf("/", 1) == strText.length() - 1) {
                    chattingData.strText = "이모티콘";
                    }
            Log.d("Rcv_Chatting msg", ":"+strText);
            Log.d("Rcv_Chatting name", ":"+strName);

            String strReceiveTime = Integer.toString(nReceiveTime);

            // A time value of 1874 is cleared to an empty string, which matches neither length
            // test below, so no time is set.
            if(nReceiveTime == 1874)
            {
                strReceiveTime = "";
            }

            // An HHmm number loses its leading zero: 930 has three digits and becomes 09:30, 1405
            // becomes 14:05, and one- or two-digit values such as 5 leave the time unset.
            if(strReceiveTime.length() == 4)
            {
                chattingData.strSender_Time = String.format("%s:%s", strReceiveTime.substring(0, 2), strReceiveTime.substring(2, 4));
            }
            else if(strReceiveTime.length() == 3)
            {
                chattingData.strSender_Time = String.format("0%s:%s", strReceiveTime.substring(0, 1), strReceiveTime.substring(1, 3));
            }
            /*
			 * 	2000 = Invite request (or cancel)
			 * 	1000 = Exit Request (or cancel)
			 */
            if(nMsgType == 2000 || nMsgType == 1000)
            {

            }
            else if(nMsgType == 300) // 웹으로 부터 받은 값.
            {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chattingData);
            }
            else if(nMsgType == 200)
            {
                MyApplication.getInstance().m_bChat_Use = false;
            }
            else if(nMsgType == 100)
            {
                MyApplication.getInstance().m_bChat_Use = true;
            }
            else
            {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chattingData);
            }

        }catch (IOException ex){ Rcv_Failed(); }
    }

    private void Rcv_Chatting_OLD(int nCommand, int nMsgType,int nReceiveTime){

        try{
            Log.d("Rcv_Chatting_OLD", String.format("insert : %d", nMsgType ));
            Chatting_data chattingData = new Chatting_data(0, 0, 0);

            // Older layout with fixed fields: a 50-byte sender, a 256-byte text, then red, green
            // and blue, 309 bytes in all, with both strings decoded as EUC-KR.
            byte strSender[] = new byte[50];
            dataInputStream.readFully(strSender);
            chattingData.strSender = new String(strSender,"EUC-KR").trim(); // sender

            byte strSender2[] = new byte[256];
            dataInputStream.readFully(strSender2);
            chattingData.strText = new String(strSender2,"EUC-KR").trim(); // text

            chattingData.nR = dataInputStream.readUnsignedByte();
            chattingData.nG = dataInputStream.readUnsignedByte();
            chattingData.nB = dataInputStream.readUnsignedByte();
            String msg = chattingData.strText;
            if (msg.indexOf("/", 0) == 0 && msg.indexOf("/", 1) == msg.length() - 1) {
                chattingData.strText = "이모티콘";
            }

            // Time and message-type handling match Rcv_Chatting line for line; keep the two in
            // step when changing either.
            String strReceiveTime = Integer.toString(nReceiveTime);

            if(nReceiveTime == 1874)
            {
                strReceiveTime = "";
            }

            if(strReceiveTime.length() == 4)
            {
                chattingData.strSender_Time = String.format("%s:%s", strReceiveTime.substring(0, 2), strReceiveTime.substring(2, 4));
            }
            else if(strReceiveTime.length() == 3)
            {
                chattingData.strSender_Time = String.format("0%s:%s", strReceiveTime.substring(0, 1), strReceiveTime.substring(1, 3));
            }
            /*
			 * 	2000 = Invite request (or cancel)
			 * 	1000 = Exit Request (or cancel)
			 */
            if(nMsgType == 2000 || nMsgType == 1000)
            {

            }
            else if(nMsgType == 300) // 웹으로 부터 받은 값.
            {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chattingData);
            }
            else if(nMsgType == 200)
            {
                MyApplication.getInstance().m_bChat_Use = false;
            }
            else if(nMsgType == 100)
            {
                MyApplication.getInstance().m_bChat_Use = true;
            }
            else
            {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chattingData);
            }



        }catch(IOException e){ Rcv_Failed(); }
    }

    private void Rcv_Streaming_Server_Info_Ack(int nCommand) {

        try
        {
            Log.d("StreamingServerInfoAck", "insert");

            Stream_Server_Info streamServerInfo = new Stream_Server_Info();
            // Body: a 17-byte MAC, two 16-byte addresses, a 2-byte little-endian port, four 4-byte
            // little-endian room numbers and 5 trailing bytes, 72 bytes in all.
            byte strMacAddress[] = new byte[17];
            dataInputStream.readFully(strMacAddress);
            streamServerInfo.strMacAddress = new String(strMacAddress).trim();

            Log.d("StreamingServerInfoAck", streamServerInfo.strMacAddress);

            byte strIP_Public[] = new byte[16];
            dataInputStream.readFully(strIP_Public);
            streamServerInfo.strIP_Public = new String(strIP_Public).trim();
            Log.d("StreamingServerInfoAck", streamServerInfo.strIP_Public);

            byte strIP_Private[] = new byte[16];
            dataInputStream.readFully(strIP_Private);
            streamServerInfo.strIP_Private = new String(strIP_Private).trim();
            Log.d("StreamingServerInfoAck", streamServerInfo.strIP_Private);

            // Port is built low byte first: bytes 144, 31 give 31*256 + 144 = 8080.
            streamServerInfo.nPort = dataInputStream.readUnsignedByte();
            streamServerInfo.nPort += (dataInputStream.readUnsignedByte() * 256);

            // One 4-byte buffer is refilled for each room number; each value is decoded before the
            // next readFully overwrites it.
            byte nRoomSet[] = new byte[4];
            dataInputStream.readFully(nRoomSet);
            streamServerInfo.nRoomNumScreen = Packets.byteToInt(nRoomSet, ByteOrder.LITTLE_ENDIAN);
            dataInputStream.readFully(nRoomSet);
            streamServerInfo.nRoomNumScreenMini = Packets.byteToInt(nRoomSet, ByteOrder.LITTLE_ENDIAN);
            dataInputStream.readFully(nRoomSet);
            streamServerInfo.nRoomNumScreenCenter = Packets.byteToInt(nRoomSet, ByteOrder.LITTLE_ENDIAN);

            dataInputStream.readFully(nRoomSet);
            streamServerInfo.nRoomNumControl = Packets.byteToInt(nRoomSet, ByteOrder.LITTLE_ENDIAN);

            byte temp[] = new byte[5];
            // These 5 bytes end the 72-byte body, so reading them keeps the next header aligned.
            dataInputStream.readFully(temp); // 특별메시지 타입 + 메시지 길이 null 이므로 읽기만하고 무시함.

            Log.d("StreamingServerInfoAck", String.format("%d - %d %d %d %d",streamServerInfo.nPort,
                    streamServerInfo.nRoomNumScreen, streamServerInfo.nRoomNumScreenMini, streamServerInfo.nRoomNumScreenCenter, streamServerInfo.nRoomNumControl));
            // The caller receives command 2887 with the filled Stream_Server_Info.
            onProgressUpdateForAsyncTask.onUpdate(nCommand, streamServerInfo);
        }
        catch(IOException e)
        {
            Rcv_Failed();
        }
    }
    // 사용자 정보
    private void Rcv_User(int nCommand, int nModule){

        try{
            Log.d("StreamingServerInfoAck", "insert");

            // Reads the same 72-byte layout Send_ServerInfo_ADD writes but keeps only the host
            // name; the MAC, both addresses and the 3 bytes of port and padding are read only to
            // advance the stream.
            byte strMacAddress[] = new byte[17];
            dataInputStream.readFully(strMacAddress);

            byte strHostName[] = new byte[20];
            dataInputStream.readFully(strHostName);
            String hostName =  new String(strHostName,"EUC-KR").trim();

            // Both 16-byte addresses are read into one buffer and discarded.
            byte strAddr[] = new byte[16];
            dataInputStream.readFully(strAddr);
            dataInputStream.readFully(strAddr);

            dataInputStream.readUnsignedByte();
            dataInputStream.readUnsignedByte();
            dataInputStream.readUnsignedByte();

            // The table is keyed by the EUC-KR host name, so a repeated host replaces its earlier
            // module value rather than adding a second entry.
            if(MyApplication.getInstance().m_tblUsers.containsKey(hostName))
            {
                MyApplication.getInstance().m_tblUsers.remove(hostName);
            }
            MyApplication.getInstance().m_tblUsers.put(hostName, Integer.toString(nModule));
        }
        catch(IOException e)
        {
            Rcv_Failed();
        }
    }
    // 채널 정보
    private void Rcv_Channel(int nCommand, int nModule){

        try{
            Log.d("StreamingServerInfoAck", "insert");

            ChannelServer_Info channelServerInfo = new ChannelServer_Info();

            // The leading 17 bytes are skipped; then come a 16-byte IP string and the port, which
            // Packets.byteToInt decodes straight from the stream.
            byte strAddr[] = new byte[17];
            dataInputStream.readFully(strAddr);

            byte myAddrs[] = new byte[16];
            dataInputStream.readFully(myAddrs);
            channelServerInfo.m_strServerIP = new String(myAddrs).trim();

            channelServerInfo.m_nServerPort = Packets.byteToInt(dataInputStream, ByteOrder.LITTLE_ENDIAN);
            // 0 -> screen 중계. 1 -> control 중계.
            if(nModule == 1)
            {
                // Any parameter other than 1 marks a screen relay, not only 0.
                channelServerInfo.m_bScreen = false;
            }
            else
            {
                channelServerInfo.m_bScreen = true;
            }
            Log.d("StreamingServerInfoAck",
                    String.format("%s:%d - %d",channelServerInfo.m_strServerIP,
                    channelServerInfo.m_nServerPort,nModule));

            // Two shorts, 4 bytes, are read and discarded to move past the rest of the body before
            // the next header.
            dataInputStream.readShort();
            dataInputStream.readShort();

            // The caller receives command 3881 with the relay address, port and screen flag.
            onProgressUpdateForAsyncTask.onUpdate(nCommand, channelServerInfo); // 중계서버 정보 넘기기.
        }
        catch(IOException e)
        {
            Rcv_Failed();
        }

    }

    private void Rcv_Title(){
        //title : 공지텍스트 (받음.256)
        try {
            // Body is one fixed 256-byte EUC-KR notice; trim drops the zero padding before the
            // text is stored for the rest of the app.
            byte strNotice[] = new byte[256];
            dataInputStream.readFully(strNotice);

            MyApplication.getInstance().m_Notice = new String(strNotice,"EUC-KR").trim();
        } catch (IOException e) {
            e.printStackTrace();
            Rcv_Failed();
        }
    }

    // 본문을 읽다 실패하면 스트림 위치를 알 수 없으므로 연결을 끊고 알린다.
    private void Rcv_Failed() {
        // Stopping first clears mRun and closes the socket, then the 200 report follows; the loop
        // finishes its current pass and exits, and the final close check finds m_Socket already
        // null.
        stopClient();
        onProgressUpdateForAsyncTask.onUpdate(200, "");
    }
}
