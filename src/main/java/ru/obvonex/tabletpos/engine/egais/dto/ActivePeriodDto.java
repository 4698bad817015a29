/*
 * Holds one active period as identity, rank, start and last strings and writes them into a
 * JSONObject under the keys IDENTITY, RANK, START and LAST; only identity is left unchecked and
 * may be null.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActivePeriodDto {
    public static final Companion companion = new Companion(null);
    private final String identity;
    private final String rank;
    private final String start;
    private final String last;

    public final String getIdentity() {
        return identity;
    }

    public final String getRank() {
        return rank;
    }

    public final String getStart() {
        return start;
    }

    public final String getLast() {
        return last;
    }

    public ActivePeriodDto(String identity, String rank, String start, String last) {
        Intrinsics.checkParameterIsNotNull(rank, "rank");
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(last, "last");
        this.identity = identity;
        this.rank = rank;
        this.start = start;
        this.last = last;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null identity leaves IDENTITY out of
     * the result instead of writing a null.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("IDENTITY", identity);
        json.put("RANK", rank);
        json.put("START", start);
        json.put("LAST", last);
        return json;
    }

    /**
     * Has no members; the constructor taking a DefaultConstructorMarker only forwards to the
     * private one, which lets the static companion field be created.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
