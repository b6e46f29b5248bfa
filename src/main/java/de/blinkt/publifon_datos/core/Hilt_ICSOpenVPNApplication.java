package de.blinkt.publifon_datos.core;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of the @HiltAndroidApp application. It builds SingletonC on first use, and onCreate()
 * injects the application before the subclass runs its own start-up.
 */
public abstract class Hilt_ICSOpenVPNApplication extends Application implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerICSOpenVPNApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_ICSOpenVPNApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Safe only because ICSOpenVPNApplication is the one class that extends this base.
    ((ICSOpenVPNApplication_GeneratedInjector) generatedComponent()).injectICSOpenVPNApplication(UnsafeCasts.<ICSOpenVPNApplication>unsafeCast(this));
    super.onCreate();
  }
}
