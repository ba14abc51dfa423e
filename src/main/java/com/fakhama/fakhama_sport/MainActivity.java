package com.fakhama.fakhama_sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fakhama.bubble.ScoreBubbleService;

import unnamed.NotificationHelper;

public class MainActivity extends Activity {
    /**
     * The match settings that the launch intent may carry; they are handed on to the bubble as they are.
     */
    static final String[] MATCH_EXTRAS = {"api", "key", "appKey", "device", "version", "home", "away"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHelper.createChannels(this);
        Intent launch = getIntent();
        if (launch != null && launch.hasExtra("api")) {
            Intent service = new Intent(this, ScoreBubbleService.class);
            for (String name : MATCH_EXTRAS) {
                service.putExtra(name, launch.getStringExtra(name));
            }
            NotificationHelper.startForegroundService(this, service);
        }
    }
}
