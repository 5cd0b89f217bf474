/*
 * Started, not bound, service that owns the two socket client wrappers. onCreate builds them
 * before any onStartCommand, each start forwards to their onStart, and onDestroy forwards to their
 * onDestroy.
 */
package com.obvevo.singleparentdatingsite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WSService extends Service {

    private MelonClientWrapper mMelonClientWrapper = null;
    private CayirClientWrapper mCayirClientWrapper = null;

    public WSService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mMelonClientWrapper.onStart();
        mCayirClientWrapper.onStart();


        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // never read, so a restart with a null intent reaches the wrappers the same way.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        mMelonClientWrapper = new MelonClientWrapper(this);
        mCayirClientWrapper = new CayirClientWrapper(this);
    }



    @Override
    public void onDestroy() {
        mMelonClientWrapper.onDestroy();
        mCayirClientWrapper.onDestroy();
        super.onDestroy();
    }

}
