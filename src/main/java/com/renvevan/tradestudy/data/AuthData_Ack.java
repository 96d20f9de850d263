/*
 * Mutable holder for an authentication reply: member index, name, type and a one-byte auth flag.
 * All fields are public and default to empty strings and 0.
 */
package com.renvevan.tradestudy.data;

public class AuthData_Ack {
    public String strMemIDX="";
    public String strMemName="";
    public String strMemType="";
    public byte bAuth=0;

    public AuthData_Ack(){

    }
    public String getStrMemIDX() { return strMemIDX; }
    public void setStrMemIDX(String strID) { this.strMemIDX = strID; }
    public String getStrMemName() { return strMemName; }
    public void setStrMemName(String strMemName) { this.strMemName = strMemName; }
    public String getStrMemType() { return strMemType; }
    public void setStrMemType(String strType) { this.strMemType = strType; }
    public void setbAuth(byte bAuth) { this.bAuth = bAuth; }
    /**
     * Returns Object's identity-based string, so field values do not appear in its output.
     */
    @Override
    public String toString() { return super.toString (); }
}
