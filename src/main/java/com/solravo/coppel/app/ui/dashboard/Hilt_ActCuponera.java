/*
 * Gives the dashboard activity ActCuponera Hilt injection on top of AppCompatActivity.
 * Construction registers a context-available listener, and that listener triggers inject() once.
 * inject() looks up the generated component via componentManager(). componentManager() builds the
 * ActivityComponentManager on first use, with a lock, and returns the same one afterwards. View
 * models are obtained through Hilt's activity factory, which wraps the default one.
 */
package com.solravo.coppel.app.ui.dashboard;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base that the @AndroidEntryPoint ActCuponera extends. Injection runs when the context
 * becomes available, early in onCreate(), and view models come from Hilt's factory.
 */
public abstract class Hilt_ActCuponera extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the double-checked read in componentManager() never sees a partly built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guard that keeps field injection to a single run per activity instance.
   */
  private boolean injected = false;

  Hilt_ActCuponera() {
    super();
    _initHiltInternal();
  }

  /**
   * The layout id goes to AppCompatActivity, which inflates it as the content view in onCreate;
   * the Hilt listener is still registered.
   */
  Hilt_ActCuponera(int contentLayoutId) {
    super(contentLayoutId);
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Registering before onCreate runs means injection happens as soon as the activity has a
    // context.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // First check avoids the lock after creation; second check under the lock prevents a duplicate
    // manager when two threads race.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // Setting the flag before the injector call makes any nested call return without injecting
    // again.
    if (!injected) {
      injected = true;
      ((ActCuponera_GeneratedInjector) this.generatedComponent()).injectActCuponera(UnsafeCasts.<ActCuponera>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory serves Hilt view models and delegates the rest to the inherited factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
