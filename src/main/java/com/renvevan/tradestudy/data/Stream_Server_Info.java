/*
 * Public fields for a streaming server's address and port, plus four room numbers that each
 * default to 0, and a Reserved string.
 */
package com.renvevan.tradestudy.data;

public class Stream_Server_Info {
    public String strMacAddress="";
    public String strIP_Public="";
    public String strIP_Private="";
    public int nPort=0;
    public int nRoomNumScreen=0;
    public int nRoomNumScreenMini=0;
    public int nRoomNumScreenCenter=0;//중앙으로 보여줌..
    public int nRoomNumControl=0;
    public String Reserved="";

    public Stream_Server_Info(){}
}
