/*
 * Keeps app-wide settings in a concurrent map and returns stored objects as their toString text.
 * The two-argument getter gives the default only when the key is absent. ConcurrentHashMap rejects
 * null, so a null name or value in setProperty throws NullPointerException.
 */
package com.pelrorel.app.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App的环境变量
 */
public class AppEnvironment {

    private final Map<String,Object> properties = new ConcurrentHashMap<>();

    public String getProperty(String name){
        Object o = properties.get(name);
        return o == null ? null : o.toString();
    }

    public String getProperty(String name, String defaultValue){
        Object o = properties.get(name);
        return o == null ? defaultValue : o.toString();
    }

    public void setProperty(String name, Object value){
        properties.put(name, value);
    }

    public void removeProperty(String name){
        properties.remove(name);
    }

}
