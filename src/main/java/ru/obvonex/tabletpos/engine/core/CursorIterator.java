/*
 * Adapts an Android Cursor to Cursor2 and Iterator, forwarding navigation and counting to the
 * wrapped cursor. A subclass's getCurrent turns the row at the cursor's current position into a T,
 * so next, getItemAt and toList all move the one shared cursor before reading.
 */
package ru.obvonex.tabletpos.engine.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.NonNull;

import ru.obvonex.tabletpos.engine.data.Cursor2;

public abstract class CursorIterator <T> implements Cursor2<T> {

	protected Cursor cursor;
	protected boolean closeOnEnd;

	public CursorIterator(Cursor cursor, boolean closeOnEnd) {
		this.cursor = cursor;
		this.closeOnEnd = closeOnEnd;
	}

	@Override
	public abstract T getCurrent();

	@Override
	public void close() {
		cursor.close();
	}

	@Override
	public boolean isClosed() {
		return cursor.isClosed();
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public boolean moveToPosition(int position) {
		return cursor.moveToPosition(position);
	}

	@Override
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean moveToBeforeFirst() {
		// Position -1 sits before the first row, so the following next() moves onto row 0.
		return cursor.moveToPosition(-1);
	}

	@Override
	public long getCurrentId() {
		long id = 0;
		try {
			// Reads the ID column of the current row; an IllegalStateException from the cursor
			// leaves the result at 0.
			id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
		} catch (IllegalStateException e) {
			// do nothing
		}
		return id;
	}

	@Override
	public boolean hasNext() {
		return !cursor.isLast() && !cursor.isAfterLast();
	}

	@Override
	public T next() {
		cursor.moveToNext();
		return getCurrent();
	}

	@Override
	public T getItemAt(int position) {
		if (moveToPosition(position)) {
			return getCurrent();
		}
		return null;
	}

	@Override
	public int getPosition() {
		return cursor.getPosition();
	}

	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public List<T> toList() {
		List<T> res = new ArrayList<T>(cursor.getCount());
		// Rewinds first, so the list holds every row whatever the earlier position; afterwards the
		// cursor rests on the last row when there is one.
		moveToBeforeFirst();
		while (hasNext()) {
			res.add(next());
		}
		return res;
	}

	@NonNull
	@Override
	public Iterator<T> iterator() {
		// Returns this object, so all loops share one cursor position and a second loop resumes
		// where the first stopped.
		return this;
	}

	@Override
	public void remove() {
		throw new RuntimeException("Not implemented!");
	}

}
