/*
 * Stand-in for the DL plug-in framework's DLIntent (com.ryg.dynamicload), which no registry serves.
 * The real one carries a plug-in's package and activity class for the host's proxy activity; here
 * the app runs on its own, so the intent names that activity directly.
 */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {

    public DLIntent(String pluginPackage, Class<?> clazz) {
        this(pluginPackage, clazz.getName());
    }

    public DLIntent(String pluginPackage, String pluginClass) {
        setClassName(pluginPackage, pluginClass);
    }
}
