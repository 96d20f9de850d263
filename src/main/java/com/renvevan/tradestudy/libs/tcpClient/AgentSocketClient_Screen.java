/*
 * Streams a remote screen over TCP. The constructor stores host, port and callback, and run()
 * blocks its calling thread while it connects (two tries), sends a login packet built from
 * MyApplication's MAC address and connect code, reports 100, then polls the socket until mRun is
 * cleared or a read fails; it reports 200 when connecting, logging in or reading fails. Image-info
 * packets register a DrawImage under a one-byte id, and image-data packets fill it by offset. A
 * completed image is cut into decoded tiles that are queued on MyApplication.m_ImageData_Queue.
 * The send methods use the stream that run() opens, and stopClient ends the loop from another
 * thread.
 */
package com.renvevan.tradestudy.libs.tcpClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renvevan.tradestudy.data.DrawBitmap;
import com.renvevan.tradestudy.data.DrawBitmap_Queue;
import com.renvevan.tradestudy.data.DrawImage;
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
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

public class AgentSocketClient_Screen implements Serializable {

	/**
	 * Wrapped in a PushbackInputStream so that a byte read ahead can be unread; dataInputStream
	 * reads through this same object, so an unread byte is seen by the next header read.
	 */
	private            PushbackInputStream     inputStream                 ;
	private            OutputStream            outputStream                ;
	private            DataInputStream         dataInputStream             ;
	private            DataOutputStream        dataOutputStream            ;
	private            String                  m_strServerIP               = "";
	private            int                     m_nPort                     = 0;
	public             Queue<Object>           m_SendData_Queue            = new LinkedList();
	/**
	 * volatile so that a change made by stopClient on another thread is seen by the receive loop
	 * at its next check.
	 */
	public volatile    boolean                 mRun                        = false;
	private            OnProgressUpdateForAsyncTask_Screen mOnProgressUpdateForAsyncTask_Screen;
	public             Socket                  m_Socket                    = null          ;
	public             Context                 m_Context                   = null          ;


	/**
	 * Transfers still being assembled, keyed by the packet id as a decimal string; at most 256 can
	 * be pending, because the id is one unsigned byte.
	 */
	private Hashtable< String, DrawImage > m_tblDrawImage                  = new Hashtable<String, DrawImage>();

	/**
	 * Milliseconds the receive loop sleeps after each pass; with the default 0 it polls without
	 * pausing.
	 */
	public	int				m_nThead_Sleep		= 0		;

	/**
	 * Called on the thread that executes run(), because every call below is made from inside it.
	 */
	public interface OnProgressUpdateForAsyncTask_Screen {
		// progress : 100 = 접속 완료 (message = 접속코드), 200 = 접속 실패 / 종료
		void onUpdate(Object progress, Object message);
	}

	public interface OnSocketEventListener_Screen {
		void onDisconnected();

		void onMessageReceived(int nCommand, Object data);

		void onSocketConnected();
	}

	/**
	 * Only stores the settings; no socket is opened until run() is called.
	 */
	public AgentSocketClient_Screen(String strServerIP, int nPort, OnProgressUpdateForAsyncTask_Screen onProgressUpdateForAsyncTask_Screen) {
		m_strServerIP                   =                   strServerIP;
		m_nPort                         =                   nPort;
		mOnProgressUpdateForAsyncTask_Screen =              onProgressUpdateForAsyncTask_Screen;
		mRun                            =                   true;					// 수신 루프 실행 여부
	}

	/**
	 * Routes an outgoing packet by command. Chat text goes out as a 256-byte body, the camera and
	 * view commands go out as a two-byte value parsed from m_SendData's text, and any other
	 * command is dropped without sending. A non-numeric value for the second group throws
	 * NumberFormatException.
	 */
	public void Send_Message(PacketData packetData) {
		switch(packetData.m_nCommand) {                 // command
		case 1928:		// CMD_CHAT

			Log.e("AgentSocketClient", "send_message insert");
			Send_Chatting(                                      packetData.m_nCommand  ,     packetData.m_SendData.toString());
			break;

		case 1935:		// CMD_CAM_ON
		case 1936:		// CMD_CAM_OFF
		case 1941:		// CMD_SET_VIEW_N
		case 1942:		// CMD_SET_VIEW_F
			Send_Message(                                       packetData.m_nCommand  , Integer.parseInt(packetData.m_SendData.toString()));
			break;

		default:
            break;
        }
	}

	// 1. 요청구분 ( command )
	// 2. 전송 값 ( 헤더 마지막 2바이트 )
	private void Send_Message(int nCommand, int nBodyData ) {
		// Writes an 8-byte header with no body: version 0.0, the command as two little-endian
		// bytes, body size 0, and nBodyData in the two bytes that other packets use for CMD_SEQ.
		// writeByte keeps only the low 8 bits, so values from 0 to 65535 come through intact. For
		// example, command 1935 becomes 143, 7 (1935 = 7 × 256 + 143), and a value of 1 becomes 1,
		// 0. I/O errors are printed and not reported to the caller.
		try {
			// 헤더
			dataOutputStream.writeByte(                         0                           )                               ;// major version
			dataOutputStream.writeByte(                         0                           )                               ;// minor version

			// 요청구분 코드
			dataOutputStream.writeByte(                         nCommand % 256              )                               ;// CMD_TYPE
			dataOutputStream.writeByte(                         nCommand / 256              )                               ;

			// 데이터 길이
			dataOutputStream.writeByte(0)                       ;                                                           // BODY_SIZE
			dataOutputStream.writeByte(0)                       ;

			// 전송 값
			dataOutputStream.writeByte(                         nBodyData % 256             )                               ;
			dataOutputStream.writeByte(                         nBodyData / 256             )                               ;
			dataOutputStream.flush();

		} catch (IOException e1) {
  			e1.printStackTrace();
		}
	}
	// -------------------------------------------------------------------------------------------------------------------------------
	// 송신 - 로그인 정보 받아서 서버에 던지기
	// -------------------------------------------------------------------------------------------------------------------------------
	private boolean Send_Streaming_Server_Connect_OK(int nCommand, Object nBodyData) {		// 보내지 못하면 false
		try {
			// 헤더
			dataOutputStream.writeByte(                         0                           )                               ;// major version
			dataOutputStream.writeByte(                         0                           )                               ;// minor version

			// 요청구분 코드
			dataOutputStream.writeByte(                         nCommand % 256              )                               ;// CMD_TYPE
			dataOutputStream.writeByte(                         nCommand / 256              )                               ;

			// 데이터 길이
			dataOutputStream.writeByte(                         16                          )                               ;// BODY_SIZE  16
			dataOutputStream.writeByte(                         0                           )                               ;

			dataOutputStream.writeByte(1)                       ;							// CMD_SEQ
			dataOutputStream.writeByte(0)                       ;

			//데이터
			// 맥주소
			byte[] bytes = MyApplication.getInstance().m_strMacAddress.getBytes();

			dataOutputStream.write(bytes, 0, bytes.length )      ;				// MAC_ADDR


			for(int i=0;i<12-bytes.length;i++) {
				dataOutputStream.writeByte(0)                           ;
			}

			bytes = Packets.intTobyte(     Integer.parseInt(nBodyData.toString() )    ,ByteOrder.LITTLE_ENDIAN);

			dataOutputStream.write(bytes  , 0 , bytes.length);               //	사용자 인증코드

			dataOutputStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	// 채팅 보내기
	public void Send_Chatting(int nCommand, String strMsg) {
		// The header announces a 256-byte body (bytes 0, 1 mean 0 + 1 × 256) with CMD_SEQ 0. The
		// message is encoded as EUC-KR through Packets.FitBytes with a 256-byte limit, then
		// zero-padded, so exactly the announced length is sent. Like Send_Message, this needs
		// run() to have created dataOutputStream first.
		try {
			// 헤더
			dataOutputStream.writeByte(                         0                           )      ;                               // major version
			dataOutputStream.writeByte(                         0                           )      ;                                // minor version

			// 요청구분 코드
			dataOutputStream.writeByte(                         nCommand % 256              )      ;// CMD_TYPE
			dataOutputStream.writeByte(                         nCommand / 256              )      ;

			// 데이터 길이
			dataOutputStream.writeByte(0)                       ;	        	// BODY_SIZE  256
			dataOutputStream.writeByte(1)                       ;

			dataOutputStream.writeByte(0)                       ;							// CMD_SEQ
			dataOutputStream.writeByte(0)                       ;

			//데이터

			byte[] bytes = Packets.FitBytes(strMsg, "EUC-KR", 256);


			dataOutputStream.write(bytes, 0, bytes.length )      ;				// CHAT_MSG
			for(int i=0;i<256-bytes.length;i++) {
				dataOutputStream.writeByte(0)                           ;
			}

			dataOutputStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs the whole session on the caller's thread and returns only after the loop ends or a
	 * setup step fails. A failed connect, stream setup or login send each reports 200 through the
	 * callback before returning.
	 */
	public void run() throws IOException {
		mRun                        = true;
		boolean bConnect            = IsSocketConnectCheck(m_strServerIP, m_nPort);



		if(bConnect == false) {
			// One retry. IsSocketConnectCheck builds a new Socket each time with a 3000 ms connect
			// timeout, so an unreachable host costs up to about six seconds here.
			bConnect = IsSocketConnectCheck(m_strServerIP, m_nPort);
		}

		if(bConnect) {
			try {
				m_Socket.setReceiveBufferSize(40000);
				// With SO_TIMEOUT set, any blocking read that waits longer than 5 ms throws
				// SocketTimeoutException, a subclass of IOException.
				m_Socket.setSoTimeout(5);									// 받은 값이 없을 때 Packets.WaitByte 가 기다리는 시간

				inputStream = new PushbackInputStream(m_Socket.getInputStream());
				System.out.println(                         "inputStream is " + inputStream);
				dataInputStream = new DataInputStream(                  inputStream);

				outputStream = m_Socket.getOutputStream()               ;
				System.out.println(                         "ouputStream is : " + outputStream);
				dataOutputStream = new DataOutputStream(                outputStream);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				mOnProgressUpdateForAsyncTask_Screen.onUpdate(200, ""         );
				return;
			} catch (IOException e) {
				e.printStackTrace();
				mOnProgressUpdateForAsyncTask_Screen.onUpdate(200, ""        );
				return;
			}

			// -------------------------------------------------------------------------------------------------------------------------------
			// 송신 - 로그인 정보 받아서 서버에 던지기
			// -------------------------------------------------------------------------------------------------------------------------------
			if( !Send_Streaming_Server_Connect_OK(3879, MyApplication.getInstance().m_strConnectCode) ) {
				mOnProgressUpdateForAsyncTask_Screen.onUpdate(200, "");
				return;
			}

			// 100 is reported only after the login bytes have been flushed, with the connect code
			// as the message.
			mOnProgressUpdateForAsyncTask_Screen.onUpdate(100, MyApplication.getInstance().m_strConnectCode);

			// Receive state: bHeader means a header has been parsed and nCommand and nSize hold
			// its values; bBody means at least nSize bytes are buffered, so the handler below can
			// read without waiting on the network.
			boolean	bHeader	= false;
			boolean	bBody	= false;
			int		nCommand		= 0;
			int		nSize	= 0;

			while (mRun) {
				try {
					if(m_Socket == null || !m_Socket.isConnected()) {
						mOnProgressUpdateForAsyncTask_Screen.onUpdate(200,""         );
						continue;
					}

					// 헤더가 아직 안 읽혔을 때
					// 헤더를 읽어 온다.
					if( bHeader == false ) {
						if( dataInputStream.available() == 0 ) Packets.WaitByte(inputStream);	// 서버가 연결을 닫았는지
						// The 8-byte header is read only once all of it is buffered, so the reads
						// below never stop partway. It holds the version (2 bytes), the command
						// and body size as little-endian pairs, then CMD_SEQ. For example, bytes 0
						// 0 100 7 16 0 1 0 give command 100 + 7 × 256 = 1892 and size 16.
						if( dataInputStream.available() >= 8 ) {                    // 버퍼 부터 체크
							dataInputStream.readUnsignedShort();                    // version
							nCommand                =   dataInputStream.readUnsignedByte();
							nCommand                +=  dataInputStream.readUnsignedByte()  * 256;
							nSize                   =   dataInputStream.readUnsignedByte();
							nSize                   +=  dataInputStream.readUnsignedByte()  * 256;
							dataInputStream.readUnsignedByte();                     // CMD_SEQ
							dataInputStream.readUnsignedByte();

							bHeader = true;
							bBody   = false;
						}
					}
					if( bHeader == true ) {
						// 바디가 아직 안 읽혔을 때
						// 바디를 읽어 온다.
						if( bBody == false ) {
							// A body of size 0 passes at once; otherwise the header stays parsed
							// and this check repeats on later passes until enough bytes arrive.
							if( dataInputStream.available() >= nSize )  bBody = true;
						}
						if( bBody == true ) {
							// For these two commands 200 is reported and the loop keeps running,
							// since mRun is not changed here.
							if( nCommand == 1937)	{        	// CMD_DROP_CONNECT_LIVE
								mOnProgressUpdateForAsyncTask_Screen.onUpdate(200, "");
							} else if( nCommand == 1945 ) {
								mOnProgressUpdateForAsyncTask_Screen.onUpdate(200, "");
							} else if( nCommand == 1891 ) {        	//CMD_CAM_DATA_INFO
								// The info and data handlers read their own fixed layouts (16 and
								// 4008 bytes) rather than nSize bytes, so the server's body size
								// must match them for the stream to stay aligned.
								Rcv_ImageInfo();
							} else if( nCommand == 1892 ) {        	//CMD_CAM_DATA_DATA	(이미지)
								Rcv_ImageData();
							} else {
								Log.d(                               "Agent Screen"                                                                ,String.format(              "Command : %d , Body : %d",nCommand         ,nSize             ));
								// The body of an unknown command is read and discarded, so the
								// next pass starts at a header.
								if(nSize > 0) {
									if (dataInputStream.available() >= nSize) {                 // 버퍼부터 체크
										byte[] bytes                    = new byte[nSize];
										dataInputStream.read(                                       bytes                 ,0                     ,nSize);
									}
								}
							}
							// Clearing both flags returns the loop to header parsing for the next
							// packet.
							bHeader     = false;
							bBody       = false;
							nCommand    = 0;
						}
					}
				} catch (UnknownHostException e) {
					// Any IOException that reaches here, such as one caused by stopClient closing
					// the socket, ends the session: the socket is dropped, 200 is reported and the
					// loop exits.
					e.printStackTrace();
					if (m_Socket != null) m_Socket.close();		// stopClient 가 이미 닫았을 수 있다
					m_Socket = null;
					mOnProgressUpdateForAsyncTask_Screen.onUpdate(200, "");
					break;
				} catch (IOException e) {
					e.printStackTrace();
					if (m_Socket != null) m_Socket.close();
					m_Socket = null;
					mOnProgressUpdateForAsyncTask_Screen.onUpdate(200, "");
					break;
				}

				try {
					Thread.sleep(m_nThead_Sleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// isConnected stays true after a successful connect even once the socket is closed, so
			// it is the null check that skips sockets already released by stopClient or the catch
			// blocks.
			if (m_Socket != null) {
				if (m_Socket.isConnected()) {
					try {
						m_Socket.close()     ;
						m_Socket = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	    }
		else {
			// Both connection attempts failed.
			mOnProgressUpdateForAsyncTask_Screen.onUpdate(200,"");
		}
	}

	/**
	 * Reads exactly 20 bytes, blocking until all of them arrive, and discards them; an I/O error
	 * makes it return.
	 */
	private void Rcv_Auth( int nBodySize) {
		try {

			Log.d("Rcv_Auth","insert");

			byte[] bytes            =   new byte[ 20 ]                                      ;

			                                    dataInputStream.readFully(bytes);


		} catch (IOException e) {
			return;
		}
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	// 수신 - 이미지 정보 가져오기
	// -------------------------------------------------------------------------------------------------------------------------------
	private void Rcv_ImageInfo() {
		// Body layout, all little-endian: x, y, width and height as 2 bytes each, a 4-byte total
		// data length, a 1-byte id, a 1-byte end flag and 2 unused bytes, 16 bytes in all. For
		// example, the x pair 32, 1 gives 32 + 1 × 256 = 288.
		try {
			int     fX          =   0 ;
			int     fY          =   0 ;
			int     fWidth      =   0 ;
			int     fHeight     =   0 ;
			int     nData_Len   =   0 ;
			int     bEnd        =   0 ;
			int     nID         =   0 ;

			fX                  =   dataInputStream.readUnsignedByte() + dataInputStream.readUnsignedByte()  * 256;
			fY                  =   dataInputStream.readUnsignedByte() + dataInputStream.readUnsignedByte()  * 256;
			fWidth              =   dataInputStream.readUnsignedByte() + dataInputStream.readUnsignedByte()  * 256;
			fHeight             =   dataInputStream.readUnsignedByte() + dataInputStream.readUnsignedByte()  * 256;
			nData_Len           =   Packets.byteToInt(     dataInputStream   , ByteOrder.LITTLE_ENDIAN)                ;
			nID                 =   dataInputStream.readUnsignedByte()                                                                                                                                                                                                                                          ;
			bEnd                =   dataInputStream.readUnsignedByte()                                                                                                                                                                                                                                          ;
			dataInputStream.readUnsignedByte()                                                                                                                                                                                                                                                                  ;
			dataInputStream.readUnsignedByte()                                                                                                                                                                                                                                                                  ;

			// A negative length is ignored, so no array is allocated and the id table is left
			// unchanged.
			if( nData_Len < 0 ) {
				return;
			}

			DrawImage drawImage             = new DrawImage();

			drawImage.Data                  = new byte[nData_Len]                                   ;
			drawImage.bEnd                  = bEnd                                                  ;                       // 마지막일때 1
			drawImage.fX                    = fX                                                    ;
			drawImage.fY                    = fY                                                    ;
			drawImage.fWidth                = fWidth                                                ;
			drawImage.fHeight               = fHeight                                               ;
			drawImage.nDataTotalLen         = nData_Len                                             ;

			// Blockinit, SetBlock and IsOK on DrawImage decide when every chunk of this transfer
			// has arrived.
			drawImage.Blockinit(                            nData_Len)                              ;

			String id = String.valueOf(nID);
			// An info packet for an id that is already pending drops that transfer and does not
			// register the new one. The id becomes usable again only with the next info packet,
			// and data chunks for it are discarded until then.
			if( m_tblDrawImage.containsKey(id) ) {                  // 실패
				m_tblDrawImage.remove(id)                           ;
			} else {								          	// 성공
				m_tblDrawImage.put(id, drawImage)                   ;
			}
		} catch (IOException e) {
			return;
		}

	}

	// -------------------------------------------------------------------------------------------------------------------------------
	// 수신 - 이미지 데이터 가져오기
	// -------------------------------------------------------------------------------------------------------------------------------
	private void Rcv_ImageData() {
		// Body layout: a 2-byte chunk length, a 4-byte offset into the image, a fixed 4000-byte
		// payload area of which only the first nData_Len bytes count, the 1-byte id and one more
		// unused byte, 4008 bytes in all.
		try {
			int nData_Len                                                                                           ;
			int nBuf_Offset                                                                                         ;
			int nID                                                                                                 ;

			nData_Len               = Packets.byteToShort(           dataInputStream , ByteOrder.LITTLE_ENDIAN);
			nBuf_Offset             = Packets.byteToInt(     dataInputStream   , ByteOrder.LITTLE_ENDIAN);

			byte[] buffer           =   new byte[ 4000 ]                                                                      ;

			dataInputStream.read(buffer                    , 0  , 4000);

			nID                     = dataInputStream.readUnsignedByte()                                                                             ;
			dataInputStream.readByte()                                                                                                              ;

			// 아이디로 구분
			String id = String.valueOf(nID)                                                                        ;

			//  전문내의 아이디가 내부에 있구 , 키가 유효한 경우
			if( m_tblDrawImage.containsKey(id) ) {
				DrawImage drawImage         = m_tblDrawImage.get(id);
				// Rejects chunks that would fall outside either buffer; the offset test is written
				// as Data.length - nData_Len so it cannot overflow. With a 10000-byte image and a
				// 4000-byte chunk, offset 6000 is accepted and offset 6001 is rejected.
				if( nData_Len < 0 || nData_Len > buffer.length || nBuf_Offset < 0
						|| nBuf_Offset > drawImage.Data.length - nData_Len ) {
					return;
				}
				//  array copy
				System.arraycopy(   buffer, 0  , drawImage.Data, nBuf_Offset  , nData_Len );

				drawImage.SetBlock( nBuf_Offset);

				// 모든 블록을 받았을 경우 이미지 생성으로 고고
				if(drawImage.IsOK()){
					// Once complete, the image is converted and its entry removed, which frees the
					// id for the next info packet; its arrays are released right away.
					Bitmap_Split(       drawImage);
					m_tblDrawImage.remove(id);
					drawImage      .Data     = null;
					drawImage      .Block    = null;
				}
			}
			// 해당 아이디가 유효하지 않다면.
			else {
				// Chunks for an unknown id are logged and dropped; their bytes were already
				// consumed, so the stream stays aligned.
				System.out.printf("Rcv_ImageData Not Exists : %s",                id)                                    ;
			}

		} catch (IOException e) {
			return;
		}

	}

	/**
	 * Walks the assembled image as a sequence of tiles, each a 14-byte header followed by
	 * compressed image bytes. It decodes each tile with BitmapFactory and collects the tiles, with
	 * the frame's rectangle and end flag, into one DrawBitmap_Queue appended to
	 * MyApplication.m_ImageData_Queue.
	 */
	private void Bitmap_Split(DrawImage drawImage) {
		// 이미지 프래임이 들어가 있는 Queue ( 스크린 )
		DrawBitmap_Queue drawBitmapQueue                  = new DrawBitmap_Queue()  ;
		drawBitmapQueue.fX                                = drawImage.fX            ;
		drawBitmapQueue.fY                                = drawImage.fY            ;
		drawBitmapQueue.fWidth                            = drawImage.fWidth        ;
		drawBitmapQueue.fHeight                           = drawImage.fHeight       ;
		drawBitmapQueue.bEnd                              = drawImage.bEnd          ;

		// Caps the loop at 1600 passes, so malformed data cannot keep it spinning.
		int     nCnt                                      = 1600                                              ;
		int     iReadedLen                                = 0																;

		// 버퍼 분할
		// 전문길이 까지...
		while( iReadedLen < drawImage.nDataTotalLen )
		{
			// 최대 1600 회 read
			if( nCnt <= 0 )             break;
			nCnt            -= 1;

			int     iCopySize           = 0;
			int     iStartPos           = iReadedLen;
			int     iEndPos             = 0;


			// Stops unless more than 14 bytes remain after the current position; with a 100-byte
			// image, a tile header starting at 86 ends the loop, since 86 + 14 = 100.
			if(iStartPos + 14 >= drawImage.nDataTotalLen)
			{
				break;
			}
			// 타일 헤더 (14 바이트)
			// 0,1          X
			// 2,3          Y
			// 4,5          Width
			// 6,7          Height
			// 8,9          Flag
			// 10~13        Compress Size   ( 압축된 용량 )
			int     x           = Packets.ByteArrayUnsignedShortToint(                 drawImage.Data          ,iStartPos)                     ; iStartPos += 2            ;
			int     y           = Packets.ByteArrayUnsignedShortToint(                 drawImage.Data          ,iStartPos)                     ; iStartPos += 2            ;
			int     width       = Packets.ByteArrayUnsignedShortToint(                 drawImage.Data          ,iStartPos)                     ; iStartPos += 2            ;
			int     height      = Packets.ByteArrayUnsignedShortToint(                 drawImage.Data          ,iStartPos)                     ; iStartPos += 2            ;
			// The flag field is read past without being used.
			Packets.ByteArrayUnsignedShortToint(                                      drawImage.Data          ,iStartPos)                     ; iStartPos += 2            ;

			// The size is read little-endian; for example, bytes 0, 16, 0, 0 give 16 × 256 = 4096,
			// so the tile data ends 4096 bytes after the header.
			iCopySize           = Packets.ByteArrayintToint(            drawImage.Data          , iStartPos   , ByteOrder.LITTLE_ENDIAN)        ;
			iStartPos           +=4;
			iEndPos             = iStartPos + iCopySize;

			// 헤더 다음 위치부터 이어서 읽음
			iReadedLen          = iStartPos;

			// A tile that runs past the image or has no data is skipped, and the next pass starts
			// right after this tile's header.
			if(iEndPos > drawImage.nDataTotalLen)                                   continue                    ;
			if(iCopySize <= 0 )                                                     continue                    ;

			try
			{
				// With the screen off no bitmap is decoded, and the finished queue is discarded
				// after the loop.
				if(MyApplication.getInstance().m_bScreenOff) {
					continue;
				}

				byte[]                  buffer                      = new byte[iCopySize];

				System.arraycopy(                   drawImage.Data, iStartPos, buffer ,0, iCopySize);
				// Moving to the tile's end makes the next pass read the following tile header.
				iReadedLen                                              = iEndPos;

				// decodeByteArray returns null for bytes it cannot decode; that null is still
				// stored in the DrawBitmap and queued.
				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer,0,buffer.length);
				DrawBitmap drawBitmap = new DrawBitmap();

				{
					drawBitmap.fX                                                               = x;
					drawBitmap.fY                                                               = y;
					drawBitmap.fWidth                                                           = width;
					drawBitmap.fHeight                                                          = height;
					drawBitmap.m_bmp                                                            = bitmap;

					// 이미지 큐에 넣기 전 이미지 사각 정보및 이미지 비트맵 삽입
					drawBitmapQueue.m_SendData_Queue.add( drawBitmap       );
				}
			}
			catch(Exception ex)
			{
				Log.e("Bitmap_Split Ex :", ex.toString());
			}
		}
		// The screen flag is checked again, so no frame is queued if the screen turned off while
		// the tiles were being split.
		if(MyApplication.getInstance().m_bScreenOff) return;
		MyApplication.getInstance().m_ImageData_Queue.add( drawBitmapQueue );
	}

	/**
	 * Replaces m_Socket with a new Socket on every call and waits up to 3000 ms for it to connect;
	 * resolution or connection failures are printed and return false.
	 */
	private boolean IsSocketConnectCheck(String strHostname, int nPort) {
		try {
			InetSocketAddress sockaddr = new InetSocketAddress(strHostname, nPort)   ;
			m_Socket               = new Socket()                                ;

			m_Socket.connect(sockaddr, 3000);

			if(m_Socket.isConnected()) {
				return true;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * synchronized only against other stopClient calls, since run() takes no lock. Clearing mRun
	 * ends the loop at its next check. If run() is inside a read, closing the socket makes that
	 * read throw SocketException, which leads to the loop's error path and a 200 report.
	 */
	public synchronized void stopClient()
	{
		mRun                        = false;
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
