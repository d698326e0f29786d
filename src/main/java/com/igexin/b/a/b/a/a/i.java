/*
 * Runs on the main looper and maps message codes 0 to 5 onto calls into the d object given at
 * construction, so every case executes on the UI thread. Any Throwable a case throws is caught and
 * dropped, so one failed message leaves the handler able to process the next.
 */
package com.igexin.b.a.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.push.core.e_2;

import java.net.Socket;

class i extends Handler
{
    final d a;

    public i(d tcpconnection)
    {
        super(Looper.getMainLooper());
        a = tcpconnection;
    }

    @Override
    public void handleMessage(Message message)
    {
        try {
            switch (message.what) {
            case 0:
                if (!a.j())
                    a.e();
                break;
            case 1:
                a.k = false;
                break;
            case 2:
                d.access$2500(a, (Socket)message.obj);
                break;
            case 3:
                if (a.i())
                    a.g();
                break;
            case 4:
                // k() runs before the null check, so the check sees j, i and h as k() left them.
                a.k();
                if (a.j == null && a.i == null && a.h == null)
                    e_2.a().h().f(false);
                else
                    if (a.i())
                        a.g();
                    else
                        a.f();
                break;
            case 5:
              if (a.i()) {
                  com.igexin.b.a.c.b.a("S-SM|tcp already close reconnect immediately");
                  // message.obj must be a Boolean here; any other object throws
                  // ClassCastException, which the outer catch drops without logging.
                  e_2.a().h().f(((Boolean) message.obj).booleanValue());
              } else {
                  com.igexin.b.a.c.b.a("S-SM|reconnect will run after close");
                  a.f();
              }
              break;
            }
        } catch (Throwable ignored) {
        }
    }
}
