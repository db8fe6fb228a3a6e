package com.pelvelio.db;

import java.util.ArrayList;

/**
 * Base of the row objects read by DAOTools.execSelectAutoS: the query and the rows it returned.
 */
public class BaseLogData {

	public ArrayList SKIP_retValue;

	public String SKIP_selectSql;

	public String SKIP_deleteSql;

	public String getSelectSql() {
		return SKIP_selectSql;
	}
}
