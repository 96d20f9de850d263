/*
 * Carries the values of an authentication request. ID, password and type come from the
 * constructor, while the two code fields start empty and must be set afterwards through their
 * setters.
 */
package com.renvevan.tradestudy.data;

public class AuthData_Req {
    private String strID="";
    private String strPwd="";
    private String strType="";
    private String strCode="";
    private String strMemCode="";

    /**
     * Arguments are stored exactly as given, so a null argument replaces the empty-string default.
     */
    public AuthData_Req(String strID, String strPwd, String strType){
        this.strID=strID;
        this.strPwd=strPwd;
        this.strType=strType;
    }
    public String getStrID() { return strID; }
    public void setStrID(String strID) { this.strID = strID; }
    public String getStrPwd() { return strPwd; }
    public void setStrPwd(String strPwd) { this.strPwd = strPwd; }
    public String getStrType() { return strType; }
    public void setStrType(String strType) { this.strType = strType; }

    public String getStrCode() { return strCode; }
    public void setStrCode(String strCode) { this.strCode = strCode; }
    public String getStrMemCode() { return strMemCode; }
    public void setStrMemCode(String strMemCode) { this.strMemCode = strMemCode; }

    /**
     * Returns Object's default text, not the field contents.
     */
    @Override
    public String toString() { return super.toString (); }
}
