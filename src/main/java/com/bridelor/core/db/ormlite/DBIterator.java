package com.bridelor.core.db.ormlite;

import com.j256.ormlite.dao.CloseableIterator;

import java.io.IOException;

/**
 * Rows of one query; it holds a database cursor, so it must be closed when done.
 */
public class DBIterator<T> {
    private final CloseableIterator<T> mIterator;

    DBIterator(CloseableIterator<T> iterator) {
        mIterator = iterator;
    }

    public boolean hasNext() {
        return mIterator.hasNext();
    }

    public T next() {
        return mIterator.next();
    }

    public void close() {
        try {
            mIterator.close();
        } catch (IOException e) {
            DBTools.rethrowMethodException(this, "close", e, "");
        }
    }
}//class DBIterator
