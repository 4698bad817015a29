/*
 * Collects a message and hands it, with a fixed subject, to whichever app the user picks from the
 * system chooser for plain-text sending. A blank message is refused with an error on the field;
 * once the send is handed off, the activity closes whether or not the user completes it in the
 * other app.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import ru.obvonex.tabletpos.R;

/**
 * Feedback from the service menu: the message typed here is handed to a mail or messaging app.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText messageEdit = (EditText) findViewById(R.id.edit_message);
        findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that a message of only spaces counts as empty.
                String message = messageEdit.getText().toString().trim();
                if (message.isEmpty()) {
                    messageEdit.setError(getString(R.string.feedback_a_msg_empty));
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_a_subject));
                send.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(send, getString(R.string.feedback_a_caption)));
                finish();
            }
        });
    }
}
