package com.bridelor.core.db.ormlite;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Base of the DAOs registered in DAO: each one names its entity's id and the column whose
 * ascending order DAO gives the rows in.
 */
public abstract class DBEntityDAOAbstract<T, ID> extends BaseDaoImpl<T, ID> {

    protected DBEntityDAOAbstract(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public abstract ID getId(T data);

    protected abstract String getDefaultOrderColumnName();
}//class DBEntityDAOAbstract
