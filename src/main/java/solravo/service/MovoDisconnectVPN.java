/*
 * Stops the running VPN by binding to OpenVPNService and, once the binder arrives, marking the
 * connected profile disconnected and calling stopVPN. The bind stays open until the caller calls
 * unbindService.
 */
package solravo.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.blinkt.publifon_datos.core.IOpenVPNServiceInternal;
import de.blinkt.publifon_datos.core.OpenVPNService;
import de.blinkt.publifon_datos.core.ProfileManager;
import de.blinkt.publifon_datos.core.VpnStatus;

public class MovoDisconnectVPN {

    private IOpenVPNServiceInternal mService;
    Context context;
    public MovoDisconnectVPN(Context context){
        this.context = context;

        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("de.blinkt.publifon_datos.START_SERVICE");

        // mConnection is a field initializer, so it is already set when this constructor body
        // runs, even though it is declared further down.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    //This connection stops the VPN once the service is bound
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the VPN service, cast the IBinder to its interface
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
            // Runs before the null check, so the profile is marked disconnected even when the
            // binder gives no usable interface.
            ProfileManager.setConntectedVpnProfileDisconnected(context);
            if (mService != null) {
                try {
                    mService.stopVPN(false);
                } catch (Exception e) {
                    // Failures from the remote call are logged through VpnStatus instead of being
                    // thrown out of the callback.
                    VpnStatus.logException(e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    public void unbindService(){
        if(mConnection != null){
            context.unbindService(mConnection);
        }
    }
}
