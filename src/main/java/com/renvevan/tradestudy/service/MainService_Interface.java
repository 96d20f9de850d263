/*
 * Binds to MainService when constructed and forwards each call to it once the binding is up.
 * Binding completes asynchronously, so until onServiceConnected runs, every forwarding method does
 * nothing and the Send methods return false. The screen methods also update the application's
 * screen-off flag before forwarding, whether or not the service is bound.
 */
package com.renvevan.tradestudy.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.renvevan.tradestudy.libs.MyApplication;

public class MainService_Interface {
    /**
     * Null until the bind callback arrives, and null again after the service disconnects.
     */
    private MainService m_MainService;

    public MainService_Interface(Context context) {
        // setPackage limits the intent to this app's own package. BIND_AUTO_CREATE creates the
        // service if it is not running, which does not call onStartCommand.
        Intent intent = new Intent(context, MainService.class).setPackage(context.getPackageName());
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This cast only works because the service returns its local Binder to a caller in the
            // same process.
            MainService.MainServiceBinder binder = (MainService.MainServiceBinder) service;
            m_MainService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Both fields are cleared and nothing here binds again, so after a disconnect every
            // forwarding method stays a no-op.
            mServiceConnection = null;
            m_MainService = null;
        }
    };

    public void MainSocket_Start()
    {
        if (m_MainService != null) {
            m_MainService.MainSocketStart();
        }
    }

    public void MainSocket_Stop(boolean bShutdown)
    {
        if (m_MainService != null) {
            m_MainService.MainSocketStop(bShutdown);
        }
    }

    public void ScreenSocket_ScreenShow()
    {
        // The flag changes even when the service is not bound, so it records the requested screen
        // state either way.
        MyApplication.getInstance().m_bScreenOff = false;

        if (m_MainService != null) {
            m_MainService.Screen_Show();
        }
    }

    public void ScreenSocket_ScreenHide()
    {
        MyApplication.getInstance().m_bScreenOff = true;

        if (m_MainService != null) {
            m_MainService.Screen_Hide();
        }
    }

    public Boolean Send_Chatting(String strMsg)
    {
        Boolean bRet = false;

        if (m_MainService != null) {
            bRet = m_MainService.Send_Chatting(strMsg);
        }

        return bRet;
    }

    public Boolean Send_Camera()
    {
        Boolean bRet = false;

        if (m_MainService != null) {
            bRet = m_MainService.Send_Camera();
        }

        return bRet;
    }

    /**
     * Makes the same API-level choice as MainService.onStartCommand.
     */
    public void Call_Notificatoin()
    {
        if (m_MainService != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                m_MainService.call_OreoNotification();
            }
            else {
                m_MainService.call_MainNotification();
            }
        }
    }

    public void Stop_MainNotification()
    {
        if (m_MainService != null) {
            m_MainService.Stop_MainNotification();
        }
    }
}
