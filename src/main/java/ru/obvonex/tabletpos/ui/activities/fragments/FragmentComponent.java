/*
 * Declares what a fragment can obtain from its host: a fragment manager, the engine, EGAIS and
 * session objects, a context, the host Activity, and several text views, buttons and a FabButton.
 * It also declares three void callbacks that ask the host to hide progress, refresh its layout and
 * reset.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;

import mbanje.kurt.fabbutton.FabButton;

import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.model2.OperationType;

public interface FragmentComponent {

    FragmentManager getFragmentManager3();

    EngineFacade getEngine();

    EgaisDocumentActions getEgaisManager();

    SessionState getSessionHolder();

    Context getContext();

    OperationType getCommodityManager();

    FabButton getFabButton();

    TextView getTitleText();

    TextView getSubtitleText();

    TextView getStatusText();

    TextView getHintText();

    Button getPositiveButton();

    TextView getCounterText();

    Button getNegativeButton();

    TextView getInfoText();

    /**
     * Unlike the getters around it, which only hand out objects, these void methods ask the host
     * to act.
     */
    void hideProgress();

    TextView getLabelText();

    Activity getHostActivity();

    TextView getValueText();

    Button getActionButton();

    void refreshLayout();

    void onReset();

}
