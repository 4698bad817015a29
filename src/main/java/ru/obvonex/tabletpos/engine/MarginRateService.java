/*
 * Singleton service for margin rates kept in the store returned by getReceiptDao. Each operation
 * takes primaryLock in try/finally; successful writes are then recorded in EventJournal, which
 * locks primaryLock again while it is still held here, so this code relies on that lock being
 * reentrant. Failed writes return false or null and log nothing. findByName resolves a commodity
 * by code, then walks its parent chain to the nearest rate.
 */
package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.catalog.RoundType;

import static ru.obvonex.tabletpos.Locks.primaryLock;

// операции над наценками
public class MarginRateService {

    private static MarginRateService instance = new MarginRateService();

    public static MarginRateService getInstance() {
        return instance;
    }

    private MarginRateService() {}

    public Cursor2<Rate> queryAll() {
        primaryLock.lock();
        try {
            return EngineProvider.getEngine().getReceiptDao().query(true);
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * Closes the cursor even when toList throws; c stays null if queryAll itself throws, hence the
     * check.
     */
    public List<Rate> listAll() {
        Cursor2<Rate> c = null;
        try {
            c = queryAll();
            return c.toList();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public Rate findById(Long id, boolean readOnly) {
        primaryLock.lock();
        try {
            return EngineProvider.getEngine().getReceiptDao().findById(id, readOnly);
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * Logs an edit, using the rate's toString, only after the store reports success.
     */
    public boolean update(Rate position) {
        primaryLock.lock();
        try {
            if (!EngineProvider.getEngine().getReceiptDao().update(position)) {
                return false;
            }
            EventJournal.logItemEdited(R.string.dict_name_margin_rate, position.toString());
            return true;
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * Deletes by id alone, so only position.getId() must be valid; the journal text still comes
     * from the passed object.
     */
    public boolean delete(Rate position) {
        primaryLock.lock();
        try {
            boolean ok = EngineProvider.getEngine().getReceiptDao().deleteById(position.getId());
            if (!ok) return false;
            EventJournal.logItemRemoved(R.string.dict_name_margin_rate, position.toString());
            return true;
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * Builds a rate from the arguments, storing maxvalue as its limit, inserts it and returns it;
     * null means the insert failed and no journal entry was written.
     */
    public Rate create(String code, BigDecimal value, RoundType roundType, BigDecimal maxvalue) {
        primaryLock.lock();
        try {
            Rate p = new Rate();
            p.setCode(code);
            p.setValue(value);
            p.setRoundType(roundType);
            p.setLimit(maxvalue);
            boolean ok = EngineProvider.getEngine().getReceiptDao().insert(p);
            if (!ok) {
                return null;
            }
            EventJournal.logItemAdded(R.string.dict_name_margin_rate, p.toString());
            return p;
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * name is matched as a commodity code; a code with no match yields null, because the
     * inherited-rate walk then starts from null.
     */
    public Rate findByName(String name) {
        primaryLock.lock();
        try {
            Commodity lineItem = EngineProvider.getEngine().getLineItemEditor().findByCode(name, false);
            Rate pos = findInheritedRate(lineItem);
            return pos;
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * Follows getParentId links until an item with a rate is found. The rate is re-read by id rather
     * than taken from the item. A null start yields null. The links must not form a cycle, or the
     * loop never ends.
     */
    public Rate findInheritedRate(Commodity lineItem) {
        primaryLock.lock();
        try {
            LineItemEditor editor = EngineProvider.getEngine().getLineItemEditor();
            Commodity li = lineItem;
            // переходит по связанным элементам до первого, у которого задана наценка
            while (li != null) {
                // Example: an item without a rate whose parent has one returns the parent's rate,
                // read again through findById with readOnly false.
                if (li.getMarginRate() != null)
                    return findById(li.getMarginRate().getId(), false);
                li = editor.findById(li.getParentId(), false);
            }
            return null;
        }
        finally {
            primaryLock.unlock();
        }
    }

}
