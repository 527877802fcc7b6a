/*
 * Keeps one ApplicationComponent in a static field; getAppComponent returns null until
 * setAppComponent has been called.
 */
package com.pelrorel.app.dagger;

public class ComponentHolder {

    private static ApplicationComponent myAppComponent;

    public static ApplicationComponent getAppComponent(){
        return myAppComponent;
    }

    public static void setAppComponent(ApplicationComponent component){
        ComponentHolder.myAppComponent = component;
    }
    
}
