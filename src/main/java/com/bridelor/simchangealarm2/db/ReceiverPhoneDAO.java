/*
 * DAO for ReceiverPhone rows on the shared DBEntityDAOAbstract base. It supplies each entity's
 * integer id, orders results by _id by default, and adds a lookup by phone number.
 */
package com.bridelor.simchangealarm2.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bridelor.core.db.ormlite.DBEntityDAOAbstract;
import com.bridelor.core.db.ormlite.DBTools;

import java.sql.SQLException;

public class ReceiverPhoneDAO extends DBEntityDAOAbstract<ReceiverPhone,Integer> {
	public ReceiverPhoneDAO (ConnectionSource connectionSource) throws SQLException {
        super(connectionSource,ReceiverPhone.class);
	}

    @Override
    public Integer getId(ReceiverPhone data) {
        return data.getId();
    }

    @Override
    protected String getDefaultOrderColumnName() {
        return ReceiverPhone.COLUMN_ID;
    }

    /**
     * Returns the first row whose phone_number equals the argument, or null when none matches; the
     * unique index allows at most one match. On SQLException the error goes to
     * DBTools.rethrowMethodException, and null is returned only if that call returns normally.
     */
    public ReceiverPhone getByPhoneNumber(String phoneNumber) {
        try {
            QueryBuilder<ReceiverPhone,Integer> builder = queryBuilder();
            builder.where().eq(ReceiverPhone.COLUMN_PHONE_NUMBER,phoneNumber);
            return builder.queryForFirst();
        } catch (SQLException e) {
            DBTools.rethrowMethodException(this, "getByPhoneNumber", e,
                    "phoneNumber="+phoneNumber);
            return null;
        }
    }//getByPhoneNumber
}//class ReceiverPhoneDAO
