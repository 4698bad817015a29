/*
 * Shows a notice screen: the explanation string is parsed as HTML into a TextView whose links
 * LinkMovementMethod makes tappable, and a toolbar with a cross icon acts as the action bar, its
 * home action leading back.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class OldProgramNotificationActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_program_notification);
        toolbar = (Toolbar) findViewById(R.id.actionbar);
        // Installing the toolbar as the support action bar makes taps on its navigation icon
        // arrive in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        Spanned result = Html.fromHtml(getString(R.string.old_program_notification_a_explanation));
        TextView view = (TextView) findViewById(R.id.explanation);
        view.setText(result);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        toolbar.setNavigationIcon(R.drawable.ic_cross);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                // The cross icon behaves like the system back button.
                onBackPressed();
                result = true;
                break;
            }
            default:
                // Any other item is left to the superclass, and its result is returned.
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }
}
