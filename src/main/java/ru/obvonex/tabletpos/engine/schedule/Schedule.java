/*
 * A Parcelable job that is started with a context and later cancelled.
 */
package ru.obvonex.tabletpos.engine.schedule;

import android.content.Context;
import android.os.Parcelable;

public interface Schedule extends Parcelable {
    void start2(Context context);

    void cancel2();
}
