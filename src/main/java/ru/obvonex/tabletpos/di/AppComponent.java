/*
 * Contract of the application-wide injection graph: it hands out activity, fragment and service
 * injectors plus the shared ExchangeFactory.
 */
package ru.obvonex.tabletpos.di;

import ru.obvonex.tabletpos.engine.exchange.document.ExchangeFactory;
import ru.obvonex.tabletpos.injection.members.activity.ActivityInjector;
import ru.obvonex.tabletpos.injection.members.fragment.FragmentInjector;
import ru.obvonex.tabletpos.injection.members.service.ServiceInjector;

public interface AppComponent {
  ActivityInjector activityComponent();
  FragmentInjector fragmentComponent();
  ServiceInjector serviceComponent();

    ExchangeFactory exchangeManager();
}
