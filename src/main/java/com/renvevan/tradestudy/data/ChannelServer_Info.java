/*
 * Plain record of a server IP, port and screen flag.
 */
package com.renvevan.tradestudy.data;

public class ChannelServer_Info {
    public ChannelServer_Info(){}
    public String m_strServerIP="";
    public int m_nServerPort=0;
    public boolean m_bScreen=false;
}
