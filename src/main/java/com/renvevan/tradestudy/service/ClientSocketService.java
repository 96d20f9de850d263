/*
 * Speaks a binary protocol with a server over a plain TCP socket, in which every packet is an
 * 8-byte header followed by a body. run() connects, sends an authentication packet, then polls the
 * input until mRun is cleared. Each incoming packet is framed by reading its header and waiting
 * until its whole body is buffered. The stream is then handed to a handler chosen by command,
 * which reads the body fields in order. An auth answer whose flag byte is 0 triggers a server-info
 * request, and any other flag value goes to the OnProgressUpdateForAsyncTask callback. The send
 * helpers write little-endian numbers and fixed-width, zero-padded text fields after the same
 * header; onBind returns null, so the service does not support binding.
 */
package com.renvevan.tradestudy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renvevan.tradestudy.data.AuthData_Ack;
import com.renvevan.tradestudy.data.AuthData_Req;
import com.renvevan.tradestudy.data.Packets;
import com.renvevan.tradestudy.data.ServerInfo_Req;
import com.renvevan.tradestudy.data.Stream_Server_Info;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class ClientSocketService extends Service {
    private String strMemID = "";
    /**
     * Sent as the host name in the server-info request that Rcv_Auth builds.
     */
    private String strMemName = "xxx";
    /**
     * Passed into the auth request that run() sends first.
     */
    private String strConnectCode = "0";
    /**
     * Copied into the 17-byte MAC field of the server-info request.
     */
    private String strMacAddress = "";

    private String  SERVER_IP;
    private int     SERVER_PORT;
    private String  SOCKET_TYPE;

    // message to send to the server
    private String mServerMessage;
    // while this is true, the receive loop will continue running
    private volatile boolean mRun = false;
    // used to send messages
    private OutputStream outputStream;
    private PushbackInputStream inputStream;
    private DataOutputStream dataOutputStream;
    private DataInputStream dataInputStream;

    /**
     * Set only by the argument constructor; it is called only for auth answers with a non-zero
     * flag, so it must be non-null by then.
     */
    private OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask = null;

    public interface OnProgressUpdateForAsyncTask {
        void onUpdate(Object command, Object data);
    }

    /**
     * ClientSocketService class constructor
     *
     * @param server ip of the server
     * @param port   port of the server
     */
    public ClientSocketService(String server, int port, String memName, String connectCode, String MacAddress, OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask) {
        SERVER_IP    = server;
        SERVER_PORT  = port;
        strMemName   = memName;
        strConnectCode = connectCode;
        strMacAddress  = MacAddress;

        this.onProgressUpdateForAsyncTask = onProgressUpdateForAsyncTask;

        Log.d("SERVER_IP is ", server);
        Log.d("SERVER_PORT is ", "PORT -> " +SERVER_PORT);
        Log.d("MacAddress is ", ""+ strMacAddress);
    }

    /**
     * Leaves the server address, port, member values and callback at their defaults, although
     * run() and Rcv_Auth use them.
     */
    public ClientSocketService() {    }
    /**
     * sends message to the server
     */
    public synchronized void sendMessage(int msg_id, Object msg_obj) throws IOException {
        // Only IDs 2879 and 2882 are routed; any other ID is ignored without error. Being
        // synchronized keeps two callers' header and body bytes from interleaving.
        if (msg_id == 2879) {
            Send_ServerAuth_Req(msg_id, msg_obj);
        } else if (msg_id == 2882) {
            Send_ServerInfo_ADD(msg_id, msg_obj);
        }
    }

    private void Send_ServerAuth_Req(int Packet_ID, Object Packet_Object) {

        try {
            AuthData_Req objAuth_ServerInfo_Req = (AuthData_Req) Packet_Object;
            // The body is three zero-padded fields of 50, 50 and 8 bytes, so 108.
            int bPacketSize = 50 + 50 + 8;
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            // Every header is two zero bytes, the ID as low then high byte, the body size the same
            // way, then two zero bytes; ID 2879 goes out as 63, 11 and size 108 as 108, 0.
            dataOutputStream.writeByte(Packet_ID % 256);
            dataOutputStream.writeByte(Packet_ID / 256);
            dataOutputStream.writeByte(bPacketSize % 256);
            dataOutputStream.writeByte(bPacketSize / 256);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);

            // getBytes uses the platform default charset. Each field must encode to at most its
            // width, since for a longer value the padding loop runs zero times and the body
            // outgrows the size in the header.
            byte[] arrID = objAuth_ServerInfo_Req.getStrID().getBytes();
            dataOutputStream.write(arrID, 0, arrID.length);

            int nLen = arrID.length;
            for (int i = 0; i < 50 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            byte[] arrPwd = objAuth_ServerInfo_Req.getStrPwd().getBytes();
            dataOutputStream.write(arrPwd, 0, arrPwd.length);

            nLen = arrPwd.length;
            for (int i = 0; i < 50 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            byte[] arrType = objAuth_ServerInfo_Req.getStrType().getBytes();
            dataOutputStream.write(arrType, 0, arrType.length);

            nLen = arrType.length;
            for (int i = 0; i < 8 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            stopClient(); // no ack can come: run stops instead of polling for it
        }

    }

    private void Send_ServerInfo_ADD(int Packet_ID, Object Packet_Object) {

        try {
            ServerInfo_Req objStreaming_Server_Info_Add = (ServerInfo_Req) Packet_Object;
            // MAC 17, host name 20, two addresses of 16 each, then the 2-byte port and one zero
            // byte: 72 in all.
            int bPacketSize = 17 + 20 + 16 + 16 + 3;
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(Packet_ID % 256);
            dataOutputStream.writeByte(Packet_ID / 256);
            dataOutputStream.writeByte(bPacketSize % 256);
            dataOutputStream.writeByte(bPacketSize / 256);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);

            byte[] arrStrMacAddress = objStreaming_Server_Info_Add.getStrMacAddress().getBytes();
            Log.d("arrStrMacAddress ", "address ->" + objStreaming_Server_Info_Add.getStrMacAddress());
            dataOutputStream.write(arrStrMacAddress, 0, arrStrMacAddress.length);

            int nLen = arrStrMacAddress.length;
            for (int i = 0; i < 17 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            // The host name alone is encoded as EUC-KR, which uses two bytes per Hangul syllable,
            // so the 20-byte field holds 10 syllables; a longer name is cut to those that fit.
            byte[] arrStrHostName = Packets.FitBytes(objStreaming_Server_Info_Add.getStrHostName(), "euc-kr", 20);
            dataOutputStream.write(arrStrHostName, 0, arrStrHostName.length);

            nLen = arrStrHostName.length;
            for (int i = 0; i < 20 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            byte[] arrStrIP_Public = objStreaming_Server_Info_Add.getStrIP_Public().getBytes();
            dataOutputStream.write(arrStrIP_Public, 0, arrStrIP_Public.length);

            nLen = arrStrIP_Public.length;
            for (int i = 0; i < 16 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            byte[] arrStrIP_Private = objStreaming_Server_Info_Add.getStrIP_Private().getBytes();
            dataOutputStream.write(arrStrIP_Private, 0, arrStrIP_Private.length);

            nLen = arrStrIP_Private.length;
            for (int i = 0; i < 16 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            // The port goes out low byte first: 8080 gives 144 then 31.
            dataOutputStream.writeByte(objStreaming_Server_Info_Add.getnPort() % 256);
            dataOutputStream.writeByte(objStreaming_Server_Info_Add.getnPort() / 256);
            dataOutputStream.writeByte(0);
            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void Send_Chatting(int Packet_ID, Object Packet_Object) {


        try {
            // Takes a ServerInfo_Req and sends its MAC string in a 256-byte field; it is public
            // and not routed through sendMessage, so its writes are not synchronized with it.
            ServerInfo_Req objStreaming_Server_Info_Add = (ServerInfo_Req) Packet_Object;
            // The body written below: a 256-byte field and one trailing zero byte.
            int bPacketSize = 256 + 1;
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            // The size 257 goes out as 1, 1.
            dataOutputStream.writeByte(Packet_ID % 256);
            dataOutputStream.writeByte(Packet_ID / 256);
            dataOutputStream.writeByte(bPacketSize % 256);
            dataOutputStream.writeByte(bPacketSize / 256);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);

            byte[] arrStrMacAddress = objStreaming_Server_Info_Add.getStrMacAddress().getBytes();
            Log.d("arrStrMacAddress ", "address ->" + objStreaming_Server_Info_Add.getStrMacAddress());
            dataOutputStream.write(arrStrMacAddress, 0, arrStrMacAddress.length);

            int nLen = arrStrMacAddress.length;
            for (int i = 0; i < 256 - nLen; i++) {
                dataOutputStream.writeByte(0);
            }

            dataOutputStream.writeByte(0);
            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For stopping the service in the middle
     */
    public synchronized void stopClient() {
        // Only clears the flag; run() sees it at its next loop check and then closes the socket in
        // its finally block.
        mRun = false;
    }

    /**
     * Connects, sends the auth request and processes received packets until stopped
     */
    public void run() {
        mRun = true;
        Socket socket = null;

        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            System.out.println("ClientSocketService serverAddr is " + serverAddr);

            //create a socket to make the connection with the server
            socket = new Socket(serverAddr, SERVER_PORT);
            System.out.println("socket is " + socket);
            socket.setSoTimeout(5); // how long Packets.WaitByte waits when nothing is buffered

            //receives the message which the server sends back
            inputStream = new PushbackInputStream(socket.getInputStream());
            System.out.println("inputStream is " + inputStream);
            //input byte 형태로 변경
            dataInputStream = new DataInputStream(inputStream);

            //sends the message to the server
            outputStream = socket.getOutputStream();
            System.out.println("ouputStream is : " + outputStream);

            dataOutputStream = new DataOutputStream(outputStream);

            //Send Auth
            final AuthData_Req Auth_Server_Info = new AuthData_Req("", strConnectCode, "agent");

            // Sent before the loop starts; an incoming packet with command 2880 is then handled by
            // Rcv_Auth.
            sendMessage(2879, Auth_Server_Info);

            // Parser state kept across passes: bHeader means a header is expected next, nCommand
            // and nBodyLength describe the current packet, and bComplete marks its body as fully
            // buffered.
            boolean bHeader       = true;
            int nCommand        = 0;
            int nBodyLength     = 0;
            boolean bComplete     = false;

            while (mRun) {

                if (inputStream.available() > 0) {
                    Log.d("inputStream.available()", String.format("%d",inputStream.available()));

                    //.. Head Packet Process
                    if (bHeader && inputStream.available() >= 8) {
                        // The two leading and two trailing header bytes are read and discarded
                        // unchecked; the command and body length are read as little-endian values
                        // in between.
                        dataInputStream.readUnsignedShort();
                        nCommand = ByteUnsignedShortToint(dataInputStream);
                        nBodyLength = ByteUnsignedShortToint(dataInputStream);
                        dataInputStream.readUnsignedShort();

                        Log.d("bHeader", String.format("%d ,%d ", nBodyLength, nCommand));

                        bHeader = false;
                        bComplete     = false;
                    }

                    //.. Body Packet Process
                    if (bHeader == false) {

                        if(bComplete == false) {
                            //.. 사이즈만큼 도달 (available() is the whole unread body so far)
                            if (inputStream.available() >= nBodyLength) {
                                bComplete = true;
                            }
                        }

                        if (bComplete) {
                            Log.d("bComplete", String.format("Command : %d , BodyLen : %d", nCommand, nBodyLength));

                            // Each handler must consume exactly its body, because the next header
                            // is read straight after it; Rcv_Auth reads 24 bytes and
                            // Rcv_Streaming_Server_Info_Ack reads 72.
                            switch (nCommand) {
                                case 2880:
                                    Rcv_Auth(nCommand);
                                    break;

                                case 2887:
                                    Rcv_Streaming_Server_Info_Ack(nCommand);
                                    break;

                                default:
                                    Log.d("bComplete Default", "Command : " + nCommand);

                                    //.. 처리하지 않는 메세지는 본문을 읽어 버린다.
                                    if (nBodyLength > 0) {
                                        byte[] tempData = new byte[nBodyLength];
                                        dataInputStream.readFully(tempData, 0, nBodyLength);
                                    }
                                    break;
                            }

                            // Resetting these makes the next pass look for a header again.
                            bHeader = true;
                            bComplete = false;
                            nCommand = 0;
                        }
                    }
                } else {
                    Packets.WaitByte(inputStream); // ends run when the server closes
                }

                try {
                    // At most one packet is parsed per pass, so each packet costs at least one 20
                    // ms sleep.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } catch (UnknownHostException e1) {

            e1.printStackTrace();

        } catch (IOException e1) {

            e1.printStackTrace();

        } finally {
            try {
                // The socket is closed whether the loop ended through stopClient or through an
                // exception; it is still null if the host lookup failed.
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads two bytes as a little-endian unsigned value: 0x40 then 0x0B gives 11 * 256 + 64 =
     * 2880. If the read throws, the exception is printed and the zeroed array yields 0.
     */
    private int ByteUnsignedShortToint(DataInputStream reader) {
        int nRetSize = 2;
        byte[] bytDataLen = new byte[nRetSize];

        try {
            reader.read(bytDataLen);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (bytDataLen[1] & 0xFF) * 256 + (bytDataLen[0] & 0xFF);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //인증 ACK 수신
    private void Rcv_Auth(int nCommand) {
        // The body is read as fields of 10, 10, 3 and 1 bytes; the text fields are decoded with
        // the default charset and keep any zero padding.
        try {
            Log.d("Rcv_Auth", "insert");

            AuthData_Ack Auth_ServerInfo_Ack = new AuthData_Ack();

            byte[] bytStrMemIDX = new byte[10];
            dataInputStream.readFully(bytStrMemIDX);
            Auth_ServerInfo_Ack.strMemIDX = new String(bytStrMemIDX);
            Log.d("Rcv_Auth", Auth_ServerInfo_Ack.strMemIDX);

            byte[] bytStrMemName = new byte[10];
            dataInputStream.readFully(bytStrMemName);
            Auth_ServerInfo_Ack.strMemName = new String(bytStrMemName);
            Log.d("Rcv_Auth", Auth_ServerInfo_Ack.strMemName);

            byte[] bytStrMemType = new byte[3];
            dataInputStream.readFully(bytStrMemType);
            Auth_ServerInfo_Ack.strMemType = new String(bytStrMemType);
            Log.d("Rcv_Auth", Auth_ServerInfo_Ack.strMemType);

            Auth_ServerInfo_Ack.bAuth = dataInputStream.readByte();
            Log.d("Rcv_Auth", String.format("%d", Auth_ServerInfo_Ack.bAuth));

            // A flag of 0 is answered with a server-info request holding the MAC, the member name
            // as host name, zero addresses and port 0. Any other flag is passed to the callback
            // with the command, 2880.
            if (Auth_ServerInfo_Ack.bAuth == 0) {
                ServerInfo_Req servInfoReq = new ServerInfo_Req();
                servInfoReq.strMacAddress = strMacAddress;
                servInfoReq.strIP_Private = "0.0.0.0";
                servInfoReq.strIP_Public = "0.0.0.0";
                servInfoReq.nPort = 0;
                servInfoReq.strHostName = strMemName;

                sendMessage(2882, servInfoReq);
            } else {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, Auth_ServerInfo_Ack);
            }
        } catch (IOException e) {
            // An I/O error ends the handler without a callback or a reply.
            return;
        }
    }

    private void Rcv_Streaming_Server_Info_Ack(int nCommand) {
        try {
            Log.d("StreamingServerInfoAck", "insert");

            Stream_Server_Info pckStreamServerInfoAck = new Stream_Server_Info();

            // Fields are 17, 16 and 16 bytes of text with spaces removed, a 2-byte port, four
            // 4-byte little-endian numbers and 5 skipped bytes, 72 in all.
            byte[] arrByteStrMacAddress = new byte[17];
            dataInputStream.readFully(arrByteStrMacAddress);
            pckStreamServerInfoAck.strMacAddress = (new String(arrByteStrMacAddress)).replace(" ", "");
            Log.d("StreamingServerInfoAck", pckStreamServerInfoAck.strMacAddress);

            byte[] arrByteStrIP_Public = new byte[16];
            dataInputStream.readFully(arrByteStrIP_Public);
            pckStreamServerInfoAck.strIP_Public = (new String(arrByteStrIP_Public)).replace(" ", "");
            Log.d("StreamingServerInfoAck", pckStreamServerInfoAck.strIP_Public);

            byte[] arrByteStrIP_Private = new byte[16];
            dataInputStream.readFully(arrByteStrIP_Private);
            pckStreamServerInfoAck.strIP_Private = (new String(arrByteStrIP_Private)).replace(" ", "");
            Log.d("StreamingServerInfoAck", pckStreamServerInfoAck.strIP_Private);

            // The one 4-byte array is reused for all four numbers; each is converted before the
            // next readFully overwrites it.
            byte[] arrByteNumber = new byte[4];
            // Low byte first: 0x90 then 0x1F gives 144 + 31 * 256 = 8080.
            pckStreamServerInfoAck.nPort = dataInputStream.readUnsignedByte();
            pckStreamServerInfoAck.nPort += dataInputStream.readUnsignedByte() * 256;

            dataInputStream.readFully(arrByteNumber);
            pckStreamServerInfoAck.nRoomNumScreen = Packets.byteToInt(arrByteNumber, ByteOrder.LITTLE_ENDIAN);

            dataInputStream.readFully(arrByteNumber);
            pckStreamServerInfoAck.nRoomNumScreenMini = Packets.byteToInt(arrByteNumber, ByteOrder.LITTLE_ENDIAN);

            dataInputStream.readFully(arrByteNumber);
            pckStreamServerInfoAck.nRoomNumScreenCenter = Packets.byteToInt(arrByteNumber, ByteOrder.LITTLE_ENDIAN);

            dataInputStream.readFully(arrByteNumber);
            pckStreamServerInfoAck.nRoomNumControl = Packets.byteToInt(arrByteNumber, ByteOrder.LITTLE_ENDIAN);

            byte[] arrByteSpace_Stream = new byte[5];
            dataInputStream.readFully(arrByteSpace_Stream);

            Log.d("StreamingServerInfoAck", String.format("%d - %d %d %d %d",
                    pckStreamServerInfoAck.nPort,
                    pckStreamServerInfoAck.nRoomNumScreen, pckStreamServerInfoAck.nRoomNumScreenMini,
                    pckStreamServerInfoAck.nRoomNumScreenCenter, pckStreamServerInfoAck.nRoomNumControl));

        } catch (IOException e) {
            return;
        }
    }
}
