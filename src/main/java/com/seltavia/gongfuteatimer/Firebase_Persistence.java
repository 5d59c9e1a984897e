/*
 * Application subclass that enables Firebase Realtime Database disk persistence once at process
 * start, before any database use.
 */
package com.seltavia.gongfuteatimer;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class Firebase_Persistence extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
