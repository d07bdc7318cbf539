/*
 * Publishes the running Application through a static getter, so code without a Context can reach
 * it; getInstance returns null until onCreate has run.
 */
package com.taltatec.sf9lyrics;

import android.app.Application;

public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AndromoApplication getInstance() {
        return instance;
    }
}
