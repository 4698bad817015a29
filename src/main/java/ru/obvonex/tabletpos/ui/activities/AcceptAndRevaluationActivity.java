/*
 * Hub screen with two buttons, one opening the acceptance screen and one opening the revaluation
 * journal. Each button is enabled only with its own user right. On post-init, a pending session
 * restore jumps straight to the saved activity when its source is ACCEPT or REVALUATION and its
 * permissions pass.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

public class AcceptAndRevaluationActivity extends AbstractActivity {

    private Button revaluationJournalButton;
    private Button acceptButton;

    @Override
    protected void onPostInit() {
        // The flag is cleared after the attempt, so a later onPostInit does not relaunch the
        // restored activity.
        if (hasRestoreExtra) {
            BaseActivity.RestoreSessionInfo restoreSessionInfo = this.getRestoreSessionInfo();
            Class<?> targetActivity = null;
            // Sources other than ACCEPT or REVALUATION, missing info, or failing permissions leave
            // targetActivity null, and this screen stays open.
            if (restoreSessionInfo != null && performOperations(restoreSessionInfo.permissions)) {
                switch (restoreSessionInfo.source) {
                    case ACCEPT:
                    case REVALUATION:
                        targetActivity = restoreSessionInfo.activityClass;
                        break;
                    default:
                        break;
                }
            }

            if (targetActivity != null) {
                launchActivity(targetActivity);
            }

            this.hasRestoreExtra = false;
        }
    }

    @Override
    protected void onBindControls() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcceptAndRevaluationActivity.this, AcceptActivity.class);
                startActivityForResult(intent, requestCodeFor(AcceptActivity.class));
                            }});

        revaluationJournalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcceptAndRevaluationActivity.this, RevaluationDocumentsJournalActivity.class);
                startActivityForResult(intent, requestCodeFor(RevaluationDocumentsJournalActivity.class));
            }});
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_accept_and_revaluation);

        acceptButton = (Button) findViewById(R.id.button_accept);
        revaluationJournalButton = (Button) findViewById(R.id.button_revaluation_journal);

        // Button texts are parsed with Html.fromHtml, so the string resources can carry markup.
        acceptButton.setText(Html.fromHtml(getString(R.string.accept_and_revaluation_a_button_accept)));
        revaluationJournalButton.setText(Html.fromHtml(getString(R.string.accept_and_revaluation_a_button_revaluation_journal)));
    }

    @Override
    protected boolean isEditMode() {
        boolean hasAcceptPermission = performOperation(UserRight.COMMODITIES_OPERATIONS_ACCEPT);
        boolean hasRevaluationPermission = performOperation(UserRight.COMMODITIES_OPERATIONS_REVALUATION_JOURNAL);

        acceptButton.setEnabled(hasAcceptPermission);
        revaluationJournalButton.setEnabled(hasRevaluationPermission);

        // Access is granted when either right is held. A button whose right is missing stays
        // disabled.
        return hasAcceptPermission || hasRevaluationPermission;
    }
}
