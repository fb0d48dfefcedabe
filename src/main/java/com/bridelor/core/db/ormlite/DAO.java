/*
 * Keeps one process-wide map from entity class to its DAO and routes generic reads and writes
 * through it. Each operation first finds the DAO, by the given class for reads or by the object's
 * runtime class for writes, and throws IllegalStateException when none is registered. Reads sort
 * ascending on the DAO's default order column. An SQLException is handed to
 * DBTools.rethrowMethodException together with the method name and some context.
 */
package com.bridelor.core.db.ormlite;

import com.j256.ormlite.dao.CloseableIterator;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static access to the registered DAOs, found by their entity class. Rows are given in ascending
 * order of each DAO's default order column, so a position in a list built from them maps back to
 * the same row.
 */
public class DAO {
    /**
     * Keyed by entity class. Insertion order is kept, and it decides which DAO getDAO returns when
     * more than one matches.
     */
    private static final Map<Class<?>, DBEntityDAOAbstract<?, ?>> sDAOs =
            new LinkedHashMap<Class<?>, DBEntityDAOAbstract<?, ?>>();

    /**
     * A DAO registered for an entity class that already has one replaces it (a reopened database).
     */
    public static synchronized void registerDAO(DBEntityDAOAbstract<?, ?> dao) {
        sDAOs.put(dao.getDataClass(), dao);
    }

    /**
     * Searches by DAO type, not by entity class, and returns the first DAO in registration order
     * that is an instance of daoClass; a shared DAO superclass therefore matches the earliest one
     * registered.
     */
    public static synchronized <D> D getDAO(Class<D> daoClass) {
        for (DBEntityDAOAbstract<?, ?> dao : sDAOs.values()) {
            if (daoClass.isInstance(dao))
                return daoClass.cast(dao);
        }
        throw new IllegalStateException("DAO not registered: " + daoClass.getName());
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> DBEntityDAOAbstract<T, Object> daoFor(Class<T> entityClass) {
        DBEntityDAOAbstract<?, ?> dao = sDAOs.get(entityClass);
        if (dao == null)
            throw new IllegalStateException("No DAO registered for " + entityClass.getName());
        return (DBEntityDAOAbstract<T, Object>) dao;
    }

    @SuppressWarnings("unchecked")
    private static <T> DBEntityDAOAbstract<T, Object> daoForObject(T object) {
        // Uses the runtime class, so an instance of an entity subclass finds no DAO unless that
        // exact class was registered; a null object throws NullPointerException here.
        return daoFor((Class<T>) object.getClass());
    }

    public static <T> DBIterator<T> iterator(Class<T> entityClass) {
        DBEntityDAOAbstract<T, Object> dao = daoFor(entityClass);
        try {
            // The caller gets ORMLite's closeable iterator wrapped in a DBIterator, in the same
            // order that list uses.
            CloseableIterator<T> it = dao.iterator(
                    dao.queryBuilder().orderBy(dao.getDefaultOrderColumnName(), true).prepare());
            return new DBIterator<T>(it);
        } catch (SQLException e) {
            DBTools.rethrowMethodException(DAO.class, "iterator", e, "entityClass=" + entityClass.getName());
            // Reached only if rethrowMethodException returns, and the caller then gets null.
            return null;
        }
    }

    public static <T> List<T> list(Class<T> entityClass) {
        DBEntityDAOAbstract<T, Object> dao = daoFor(entityClass);
        try {
            return dao.queryBuilder().orderBy(dao.getDefaultOrderColumnName(), true).query();
        } catch (SQLException e) {
            DBTools.rethrowMethodException(DAO.class, "list", e, "entityClass=" + entityClass.getName());
            return null;
        }
    }

    /**
     * True when the entity's table holds at least one row.
     */
    public static boolean exists(Class<?> entityClass) {
        DBEntityDAOAbstract<?, Object> dao = daoFor(entityClass);
        try {
            // The builder has no filter, so queryForFirst returns any one row, or null when the
            // table is empty.
            return dao.queryBuilder().queryForFirst() != null;
        } catch (SQLException e) {
            DBTools.rethrowMethodException(DAO.class, "exists", e, "entityClass=" + entityClass.getName());
            return false;
        }
    }

    public static void insert(Object object) {
        DBEntityDAOAbstract<Object, Object> dao = daoForObject(object);
        try {
            dao.create(object);
        } catch (SQLException e) {
            // The object's id is added to the context so the message names the row that failed.
            DBTools.rethrowMethodException(DAO.class, "insert", e,
                    "entityClass=" + object.getClass().getName() + ", id=" + dao.getId(object));
        }
    }

    public static void update(Object object) {
        DBEntityDAOAbstract<Object, Object> dao = daoForObject(object);
        try {
            dao.update(object);
        } catch (SQLException e) {
            DBTools.rethrowMethodException(DAO.class, "update", e,
                    "entityClass=" + object.getClass().getName() + ", id=" + dao.getId(object));
        }
    }

    public static void delete(Object object) {
        DBEntityDAOAbstract<Object, Object> dao = daoForObject(object);
        try {
            dao.delete(object);
        } catch (SQLException e) {
            DBTools.rethrowMethodException(DAO.class, "delete", e,
                    "entityClass=" + object.getClass().getName() + ", id=" + dao.getId(object));
        }
    }
}//class DAO
