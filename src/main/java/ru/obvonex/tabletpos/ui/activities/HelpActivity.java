package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.app.Activity;

import ru.obvonex.tabletpos.R;

/**
 * Help from the about dialog: a page of text on how to work with the program.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
