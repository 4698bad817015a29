package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.screen.LicensingActivity;

/**
 * Абстрактная Активити для служебного интерфейса со служебными кнопками.
 */
public abstract class AbstractServiceActivity extends AbstractActivity {

	@Override
	protected void onPostInit() {

	}

    //ЭЛЕМЕНТЫ ИНТЕРФЕЙСА
    @Bind (R.id.button_exchange) Button buttonExchange;

    @Bind (R.id.button_database) Button buttonDatabase;

    @Bind (R.id.button_licensing) Button buttonLicensing;

    @Bind (R.id.button_feedback) Button buttonFeedback;

    /**
     * Возвращает информацию о необходимости запускать Активити для управления лицензиями.
     * @return информация о необходимости запускать Активити для управления лицензиями
     */
    abstract boolean isLicensingAvailable();


	/**
	 * The bound buttons must already be set here. The licensing button is hidden when licensing is
	 * unavailable, though isEditMode still sets its enabled state.
	 */
	@Override
	protected void onBindControls() {

        //если лицензии не поддерживается, то кнопка будет скрыта
        buttonLicensing.setVisibility(isLicensingAvailable()
                ? View.VISIBLE : View.GONE);

        buttonExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(ExchangeActivity.class);
            }
        });

        buttonLicensing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(LicensingActivity.class);
            }
        });

        buttonDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(DatabaseActivity.class);
            }
        });

        buttonFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(FeedbackActivity.class);
            }
        });
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service);

	}

    /**
     * Кнопки не блокируются, а сереют в зависимости от доступных прав
     * @return true, если доступна хотя бы одна кнопка
     */
    @Override
    protected boolean isEditMode() {
        boolean exc = performOperation(UserRight.SERVICE_EXCHANGE);
        boolean db = performOperation(UserRight.SERVICE_DATABASE);
        boolean lic = performOperation(UserRight.SERVICE_LICENSING);
        boolean fb = performOperation(UserRight.SERVICE_FEEDBACK);

        buttonExchange.setEnabled(exc);
        buttonDatabase.setEnabled(db);
        buttonLicensing.setEnabled(lic);
        buttonFeedback.setEnabled(fb);

        if (exc || db || lic || fb) /*Если весь интерфейс не серый, то режим активен*/ {
            return true;
        }

        return false;
    }
}
