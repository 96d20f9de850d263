/*
 * Mutable description of a server: MAC address, host name, public and private IP, port and an
 * in-use flag. Every field is public and has a setter. Every field except bUse also has a getter,
 * so bUse can only be read through the field itself.
 */
package com.renvevan.tradestudy.data;

public class ServerInfo_Req {
    public String strMacAddress="";
    public String strHostName="";
    public String strIP_Public="";
    public String strIP_Private="";
    /**
     * The port defaults to 0, and setnPort accepts any int without checking it against the 0 to
     * 65535 range.
     */
    public int nPort=0;
    public boolean bUse=false;

    public ServerInfo_Req(){}
    public String getStrMacAddress() {
        return strMacAddress;
    }
    public void setStrMacAddress(String strMacAddress) {
        this.strMacAddress = strMacAddress;
    }
    public String getStrHostName() {
        return strHostName;
    }
    public void setStrHostName(String strHostName) {
        this.strHostName = strHostName;
    }
    public String getStrIP_Public() {
        return strIP_Public;
    }
    public void setStrIP_Public(String strIP_Public) {
        this.strIP_Public = strIP_Public;
    }
    public String getStrIP_Private() {
        return strIP_Private;
    }
    public void setStrIP_Private(String strIP_Private) {
        this.strIP_Private = strIP_Private;
    }
    public int getnPort() {
        return nPort;
    }
    public void setnPort(int nPort) {
        this.nPort = nPort;
    }
    public void setbUse(boolean bUse) {
        this.bUse = bUse;
    }
    @Override
    public String toString() { return super.toString (); }
}
