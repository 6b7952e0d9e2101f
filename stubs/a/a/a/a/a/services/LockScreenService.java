// Stand-in for the lock-screen ad SDK's LockScreenService: there is no ad service here; the
// service starts and does nothing.
package a.a.a.a.a.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LockScreenService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
