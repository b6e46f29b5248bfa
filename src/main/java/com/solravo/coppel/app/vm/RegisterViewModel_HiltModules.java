/*
 * Registers RegisterViewModel with Hilt's ViewModel lookup through two Dagger modules: one binds
 * the instance into a map keyed by its class name, and the other adds that same name to a key set.
 */
package com.solravo.coppel.app.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RegisterViewModel_HiltModules {
  private RegisterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Keep this key identical to the string that KeyModule returns below.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.solravo.coppel.app.vm.RegisterViewModel")
    public abstract ViewModel binds(RegisterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.solravo.coppel.app.vm.RegisterViewModel";
    }
  }
}
