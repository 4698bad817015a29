/*
 * Posts the session's result to an external service through DeepLinkHandler.sendResult and turns
 * each failure kind into a localized action error. The error texts are loaded once in onInit,
 * which ActionViewBase calls from its constructor.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.content.res.Resources;

import java.io.IOException;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.deeplink.DeepLinkHandler;
import ru.obvonex.tabletpos.engine.deeplink.EmptyResponseException;
import ru.obvonex.tabletpos.engine.deeplink.HttpErrorException;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public abstract class AbstractExternalServiceAction extends AsyncAction {

    /**
     * Assigned in onInit while the superclass constructor runs. Giving these fields initializers
     * would reset them to those values after onInit.
     */
    private String emptyResponseMessage, notSuccessfulTemplate, ioErrorTemplate;

    public AbstractExternalServiceAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected void onInit() {
        super.onInit();
        Resources resources = activity.getContext().getResources();
        emptyResponseMessage = resources.getString(R.string.action_external_service_error_empty_response);
        notSuccessfulTemplate = resources.getString(R.string.action_external_service_error_not_successful_response_template);
        ioErrorTemplate = resources.getString(R.string.action_external_service_error_io_template);
    }

    @Override
    protected void configureScreen() {
        showInProgress(
                R.string.action_send_result_to_external_service_name_text,
                R.string.action_send_result_to_external_service_state_text,
                R.drawable.pic_internet);
    }

    @Override
    protected boolean updateTotals() {
        // True when the session has no external service target, meaning getExternalServiceResultTo
        // is empty.
        return dataStore.getExternalServiceResultTo().isEmpty();
    }

    @Override
    protected boolean execute() {
        boolean result = true;

        try {
            DeepLinkHandler.sendResult(dataStore);
        } catch (EmptyResponseException e) {
            dataStore.setActionError(emptyResponseMessage);
            result = false;
        } catch (HttpErrorException e) {
            // The HTTP and I/O templates are filled with the exception message by String.format;
            // an empty response uses a fixed text instead.
            dataStore.setActionError(String.format(notSuccessfulTemplate, e.getMessage()));
            result = false;
        } catch (IOException e) {
            dataStore.setActionError(String.format(ioErrorTemplate, e.getMessage()));
            result = false;
        }

        return result;
    }

}
