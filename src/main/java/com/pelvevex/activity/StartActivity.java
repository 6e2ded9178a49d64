package com.pelvevex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelvevex.command.ReplaceTo;
import com.evtavia.funnyvoicechanger.R;

/** The launcher: opens the voice changer or the recordings page. */
public class StartActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btnVoiceChanger).setOnClickListener(this);
        findViewById(R.id.btnRecordings).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ReplaceTo.MainPage(this, v.getId() == R.id.btnRecordings);
    }
}
