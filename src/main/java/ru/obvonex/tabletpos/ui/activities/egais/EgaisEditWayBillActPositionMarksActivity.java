/*
 * Narrows the inherited mark editor to the marks passed in the launching intent under
 * EXTRA_TTN_MARKS. onCreateContent lets the parent build the screen and then refills the list from
 * that extra. checkMark consults the list first and defers to the parent only for marks found in
 * it. addMark shows an alert instead of adding when the result is NOT_IN_TTN. The list is shared
 * by both methods, so it must be filled before any scan arrives.
 */
package ru.obvonex.tabletpos.ui.activities.egais;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;

/**
 * Экран редактирования марок позиции акта прихода дополнительно проверяющий,
 * является ли сеанированная марка частью позиции в ТТН.
 */
public final class EgaisEditWayBillActPositionMarksActivity extends EgaisEditPositionMarksActivity {
    /**
     * Marks allowed for this position; an empty list makes every scan NOT_IN_TTN.
     */
    private final ArrayList<String> marks = new ArrayList<>();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // Cleared before refilling, so a repeated onCreateContent call does not duplicate entries.
        marks.clear();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The local variable shadows the field, hence this.marks below; a missing extra leaves the
        // list empty.
        ArrayList<String> marks = bundle.getStringArrayList("EXTRA_TTN_MARKS");
        if (null != marks) {
            this.marks.addAll(marks);
        }
    }


    @Override
    public void addMark(String fullMark) {
        switch (checkMark(fullMark)) {
            case NOT_IN_TTN: {
                AlertDialogFragment.newInstance()
                        .setMessage(getString(R.string.edit_egais_marks_a_mark_not_in_ttn))
                        .showIn(getSupportFragmentManager());
                break;
            }

            default:
                super.addMark(fullMark);
        }

    }

    @Override
    public ScanResult checkMark(String mark) {
        if (!marks.contains(mark)) {
            return ScanResult.NOT_IN_TTN;
        }

        return super.checkMark(mark);
    }

    private HashMap viewCache2;

    /**
     * Lazily creates an id-to-view cache; a null lookup result is stored as well, but it still
     * triggers findViewById again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache2 == null) {
            this.viewCache2 = new HashMap();
        }
        View view = (View) this.viewCache2.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache2.put(id, view);
        }
        return view;
    }


    public static final class Companion {
        private Companion() {
        }

        ;
    }

    public static final Companion companion2 = new Companion();
}
