/*
 * Sends form-encoded POST requests over HttpURLConnection and returns the reply as text. request
 * builds the body from the given ContentValues, writes it as UTF-8, then reads the reply line by
 * line, stopping early at a line that starts with 0.
 */
package com.renvevan.tradestudy.libs.tcpClient;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RequesthttpConnection {
    /**
     * Used for URL-encoding keys and values, for the Content-Type and Accept-Charset headers, and
     * for decoding the reply; the body bytes themselves are encoded with the literal "utf-8".
     */
    String m_strEncoding = "utf-8";
    /**
     * Returns the response lines joined with no separators, "0" as soon as a line starts with 0, or
     * null if the URL is malformed or an I/O error occurs.
     */
    public String request (String strServerURL, ContentValues contentValues)
    {
        StringBuffer sbParams = new StringBuffer();
        Log.d(sbParams.toString(),"request메소드 내의 sbParam");

        String strResult = "", key, value;

        HttpURLConnection urlConnection = null;

        try
        {
            // With no values given, the POST body is empty; else key=value pairs joined by '&'.
            if(contentValues == null)
                sbParams.append("");
            else
            {
                for(Map.Entry<String,Object> item : contentValues.valueSet())
                {
                    key = item.getKey();
                    // A null value makes toString throw NullPointerException, which the handlers
                    // below do not catch.
                    value = item.getValue().toString();
                    if(sbParams.length() > 0) sbParams.append("&");
                    // Example: a="x y" and b="1" give a=x+y&b=1, in the order valueSet returns
                    // them.
                    sbParams.append(URLEncoder.encode(key, m_strEncoding)).append("=").append(URLEncoder.encode(value, m_strEncoding));
                }
            }

            URL url = new URL(strServerURL);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Accept-Charset", m_strEncoding);
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=" + m_strEncoding);

            String strParams = sbParams.toString();
            OutputStream os = urlConnection.getOutputStream();
            os.write(strParams.getBytes("utf-8"));
            os.flush();
            os.close();

            // getInputStream throws IOException for an HTTP error status, so such replies end in
            // null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), m_strEncoding));

            // toString here gives the reader's default object text, not the reply content; the
            // loop below reassigns strJson.
            String strJson = reader.toString();
            System.out.println("request메소드 test1 값 : " + strJson);

            while((strJson = reader.readLine()) != null)
            {
                strResult += strJson;
                System.out.println(strJson.substring(0,Math.min(1, strJson.length())) + "if문안에 있는 테스트 코드");

                // Example: for the lines "ok" then "0,err", the second line starts with 0, so "0"
                // is returned and "ok" is dropped. An empty line gives "" and never matches.
                if((strJson.substring(0,Math.min(1, strJson.length()))).equals("0"))
                    return "0";
           }

              return strResult;
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every exit, including the early return of "0" and the normal return.
            if(urlConnection != null)
                urlConnection.disconnect();
        }

        return null;
    }
}
