package solravo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that watches the coupon's expiry. The code only stops it (before the expiry
 * logout), so it does nothing while running and cannot be bound.
 */
public class ExpirationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
