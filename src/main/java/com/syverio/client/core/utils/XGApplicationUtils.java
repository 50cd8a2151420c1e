/*
 * Forwards application lifecycle events by reflection to a class loaded by name, and also passes
 * them to an object created from a second class name. onApplicationAttachBaseContext must run
 * first, because it creates both targets and caches the loaded class and its getInstance result,
 * which onApplicationCreate and onTerminate use. Every failure is caught and printed, so a missing
 * class leaves fields null and later calls fail only inside their own try blocks.
 */
package com.syverio.client.core.utils;

import android.content.Context;

import com.syverio.client.inner.XGHF;

public class XGApplicationUtils {

    private Object syverio;
    private Class<?> syverioClass;

    private XGHF hf;

    public void onApplicationAttachBaseContext(Context applicationContext) {
        initXGHF(applicationContext);
        try {
            // This target comes from the thread's context class loader, while initXGHF loads
            // through the context's own class loader.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            syverioClass = classLoader.loadClass("com.syverio.client.api.SYVERIO");
            syverio = syverioClass.getMethod("getInstance").invoke(null);
            syverioClass.getMethod("onApplicationAttachBaseContext",
                    Context.class).invoke(syverio,
                    applicationContext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onApplicationCreate(Context applicationContext) {
        try {
            syverioClass.getMethod("onApplicationCreate",
                    Context.class).invoke(syverio, applicationContext);
            hf.onApplicationCreate(applicationContext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onTerminate() {
        try {
            syverioClass.getMethod("onTerminate")
                    .invoke(syverio);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initXGHF(Context applicationContext) {
        try {
            ClassLoader loader = applicationContext.getClassLoader();
            Class<?> hfClass = loader.loadClass("com.syverio.hf.XGHFImpl");

            // newInstance needs an accessible no-argument constructor on the loaded class.
            hf = (XGHF) hfClass.newInstance();
            if (hf != null) {
                hf.onApplicationAttachBaseContext(applicationContext);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
