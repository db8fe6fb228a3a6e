package com.pelvelio.db;

import com.pelvelio.log.LogUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database access by logical DB id (ZDesk, z3000, z3000_ext, ZMonitor, ZQC): the JDBC url, user and
 * password of each id are the settings &lt;id&gt;.url, &lt;id&gt;.user, &lt;id&gt;.password.
 */
public class DAOTools {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public DAOTools() {
	}

	public static void initAllStatic() {
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	public static Connection getConnectionOutS(String dbId) throws Exception {
		initAllStatic();
		return DriverManager.getConnection(ConfInfo.pBase.getProperty(dbId + ".url"),
				ConfInfo.pBase.getProperty(dbId + ".user"), ConfInfo.pBase.getProperty(dbId + ".password"));
	}

	public static void releaseConnectionOutS(String dbId, Connection c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	/**
	 * Rows as Object[] in select order; an empty list when the query fails.
	 */
	public static ArrayList execSelectS(String sql, String dbId) {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		Connection c = null;
		try {
			c = getConnectionOutS(dbId);
			Statement st = c.createStatement();
			ResultSet rs = st.executeQuery(sql);
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			st.close();
		} catch (Exception e) {
			LogUtil.error(sql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseConnectionOutS(dbId, c);
		}
		return rows;
	}

	public static void execBatchS(List sqls, String dbId) {
		Connection c = null;
		try {
			c = getConnectionOutS(dbId);
			Statement st = c.createStatement();
			for (int i = 0; i < sqls.size(); i++) {
				st.addBatch(String.valueOf(sqls.get(i)));
			}
			st.executeBatch();
			st.close();
		} catch (Exception e) {
			LogUtil.error(String.valueOf(sqls), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseConnectionOutS(dbId, c);
		}
	}

	public static void execBatchS(List sqls, String dbId, boolean flag) {
		execBatchS(sqls, dbId);
	}

	public void execBatch(List sqls, String dbId) {
		execBatchS(sqls, dbId);
	}

	public static int execUpdateS(String sql, String dbId) {
		Connection c = null;
		try {
			c = getConnectionOutS(dbId);
			Statement st = c.createStatement();
			int n = st.executeUpdate(sql);
			st.close();
			return n;
		} catch (Exception e) {
			LogUtil.error(sql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return -1;
		} finally {
			releaseConnectionOutS(dbId, c);
		}
	}
}
