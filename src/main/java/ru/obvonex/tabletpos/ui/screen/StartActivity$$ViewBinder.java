/*
 * Attaches eight views of a StartActivity to its fields and later clears them. For each field,
 * bind looks the view up by id in the source with findRequiredView, then passes it through
 * castView to convert it to the field's declared type. The quoted description names the field so
 * that a failed lookup or cast can say which one went wrong. unbind sets the same eight fields
 * back to null, so the activity stops holding its views; bind must therefore run only after the
 * layout holding these ids exists in the source.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class StartActivity$$ViewBinder<T extends StartActivity> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // A single local is reused for every lookup, because each view is stored in its field
        // right after its cast.
        View view;
        view = finder.findRequiredView(source, R.id.button_cash_operations, "field 'buttonCashOperations'");
        target.buttonCashOperations = finder.castView(view, R.id.button_cash_operations, "field 'buttonCashOperations'");
        view = finder.findRequiredView(source, R.id.button_alcohol_operations, "field 'buttonAlcoholOperations'");
        target.buttonAlcoholOperations = finder.castView(view, R.id.button_alcohol_operations, "field 'buttonAlcoholOperations'");
        view = finder.findRequiredView(source, R.id.button_commodities_operations, "field 'buttonCommoditiesOperations'");
        target.buttonCommoditiesOperations = finder.castView(view, R.id.button_commodities_operations, "field 'buttonCommoditiesOperations'");
        view = finder.findRequiredView(source, R.id.button_reports, "field 'buttonReports'");
        target.buttonReports = finder.castView(view, R.id.button_reports, "field 'buttonReports'");
        view = finder.findRequiredView(source, R.id.button_settings, "field 'buttonSettings'");
        target.buttonSettings = finder.castView(view, R.id.button_settings, "field 'buttonSettings'");
        view = finder.findRequiredView(source, R.id.button_service, "field 'buttonService'");
        target.buttonService = finder.castView(view, R.id.button_service, "field 'buttonService'");
        view = finder.findRequiredView(source, R.id.button_external_service, "field 'buttonExternalService'");
        target.buttonExternalService = finder.castView(view, R.id.button_external_service, "field 'buttonExternalService'");
        // The version TextView uses the id version while its field is named textVersion, so the id
        // and the field name differ here.
        view = finder.findRequiredView(source, R.id.version, "field 'textVersion'");
        target.textVersion = finder.castView(view, R.id.version, "field 'textVersion'");
    }

    /**
     * Clears exactly the fields that bind set; any code touching these fields after unbind will
     * see null.
     */
    @Override
    public void unbind(T target) {
        target.buttonCashOperations = null;
        target.buttonAlcoholOperations = null;
        target.buttonCommoditiesOperations = null;
        target.buttonReports = null;
        target.buttonSettings = null;
        target.buttonService = null;
        target.buttonExternalService = null;
        target.textVersion = null;
    }
}
