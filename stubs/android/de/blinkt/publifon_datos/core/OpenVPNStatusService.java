// Stand-in for the OpenVPN client core's OpenVPNStatusService: a bindable service that keeps the
// passwords handed to it (setCachedPassword) for the profile's next start.
package de.blinkt.publifon_datos.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

public class OpenVPNStatusService extends Service {
    // Key: profile UUID + ":" + password type (2 certificate/PKCS12, 3 authentication).
    public static final HashMap<String, String> cachedPasswords = new HashMap<>();

    private final IServiceStatus.Stub mBinder = new IServiceStatus.Stub() {
        @Override
        public void setCachedPassword(String uuid, int type, String password) {
            cachedPasswords.put(uuid + ":" + type, password);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
