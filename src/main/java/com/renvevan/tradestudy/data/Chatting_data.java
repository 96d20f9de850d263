/*
 * Holds one chat line: sender, text, an RGB colour split into three ints, and an hour:minute
 * stamp. Each constructor formats the current time itself, so the stamp records when the object
 * was built, not when it is sent or shown.
 */
package com.renvevan.tradestudy.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Chatting_data {
    public String strSender="";
    public String strText="";
    public String strSender_Time="";
    /**
     * The colour channels stay 0,0,0 (black) unless the RGB constructor or a setter changes them;
     * no range check is done.
     */
    public int nR=0,nG=0,nB=0;


    public Chatting_data(){
        Date currentTime = new Date(System.currentTimeMillis());
        // The "HH:mm" pattern gives 24-hour time; for example, 2:05 PM becomes "14:05".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.KOREA);
        this.strSender_Time  = formatter.format(currentTime);
    }
    public Chatting_data(int nR, int nG, int nB){
        this.nR=nR;
        this.nG=nG;
        this.nB=nB;
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.KOREA);
        this.strSender_Time  = formatter.format(currentTime);
    }
    public Chatting_data(String sender, String text){
        this.strSender=sender;
        this.strText=text;
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.KOREA);
        this.strSender_Time  = formatter.format(currentTime);
    }
    public int getnR() {
        return nR;
    }

    public void setnR(int nR) {
        this.nR = nR;
    }

    public int getnB() {
        return nB;
    }

    public void setnB(int nB) {
        this.nB = nB;
    }

    public int getnG() {
        return nG;
    }

    public void setnG(int nG) {
        this.nG = nG;
    }
}
